/*
 * Drives GeneralBle end to end without a radio. Each connect step registers a write handler under
 * the device name in GeneralBle.PEERS; the handler copies every outgoing write into wire and
 * writes, then hands it to a BleSimReader whose card echoes the APDU and appends 90 00. Answers
 * reach the tests only through callback, which collects them in results. Every step idles the main
 * looper so queued work has run before the assertions. The connect step clears results, wire and
 * writes, so each test sees only its own traffic.
 */
package com.fm.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fm.ble.callback.OnResultCallback;
import com.fm.ble.utils.Util;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BleSimReader;

// SimDataChannel's framing through GeneralBle, against the reader stand-in with a card that echoes the APDU + 9000
@RunWith(RobolectricTestRunner.class)
public class GeneralBleTest {
    // data with every byte that needs escaping; 25 bytes, so frames span several 20-byte writes
    private static final String APDU = "00D6000014" + "2332C00D0A2332C00D0A2332C00D0A2332C00D0A";

    /**
     * Successes are added as the raw string and failures as "failure " plus the code, so the order
     * and count of callbacks can be compared as one list.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * Each APDU the card actually received, in hex; a frame the reader rejects never lands here.
     */
    private final List<String> card = new ArrayList<>();
    private final ByteArrayOutputStream wire = new ByteArrayOutputStream();
    private final List<Integer> writes = new ArrayList<>();
    /**
     * A test sets this to damage only the next write, after that write has been recorded in wire,
     * so wire keeps what GeneralBle sent while the reader sees a changed byte.
     */
    private boolean corruptNext;

    private final OnResultCallback callback = new OnResultCallback() {
        @Override
        public void onSuccess(String result) {
            results.add(result);
        }

        @Override
        public void onFailure(int errorCode) {
            results.add("failure " + errorCode);
        }
    };

    @Before
    public void connect() {
        BleSimReader reader = new BleSimReader(apdu -> {
            card.add(Util.byteToHex(apdu));
            // copyOf pads with zeros, so only 0x90 needs setting: 0084000010 comes back as
            // 00840000109000.
            byte[] answer = Arrays.copyOf(apdu, apdu.length + 2);
            answer[apdu.length] = (byte) 0x90;
            return answer;
        });
        GeneralBle.PEERS.put("AF4-SIM01", (mirror, data) -> {
            wire.write(data, 0, data.length);
            writes.add(data.length);
            if (corruptNext) {
                // Flips the low bit of the fourth byte of the first write; the flag is reset at
                // once, so the resend goes through untouched.
                data[3] ^= 1;
                corruptNext = false;
            }
            reader.onWrite(mirror, data);
        });
        GeneralBle.getInstance().connectByName("AF4-SIM01", "00112233445566778899AABBCCDDEEFF", 0, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(List.of("0"), results); // GET RANDOM answered with type 00: plain mode
        results.clear();
        wire.reset();
        writes.clear();
    }

    @After
    public void disconnect() {
        GeneralBle.getInstance().disconnect();
    }

    private void send(String apdu) {
        GeneralBle.getInstance().handleSendData(apdu, callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void escapedFramesInWritesOf20BytesCarryTheApduAndItsAnswer() {
        send(APDU);
        assertEquals(List.of(APDU), card);
        assertEquals(List.of(APDU + "9000"), results);
        // More than two writes and none over 20 bytes, so the escaped frame cannot fit in one or
        // two writes.
        assertTrue(writes.size() > 2 && writes.stream().allMatch(n -> n <= 20));
        String hex = Util.byteToHex(wire.toByteArray());
        assertTrue(hex.startsWith("23") && hex.endsWith("32") && hex.contains("C001C002C000C003C004"));
        // Steps one byte (two hex digits) at a time over every byte but the first and last, so the
        // opening and closing bytes appear nowhere inside the frame.
        for (int i = 2; i < hex.length() - 2; i += 2) {
            assertTrue(!hex.startsWith("23", i) && !hex.startsWith("32", i));
        }
    }

    @Test
    public void frameWithBadCrcIsSentAgainWhenTheReaderAsks() {
        corruptNext = true;
        send(APDU);
        // The damaged frame never reaches the card and the answer arrives once, so the resend is
        // invisible to the caller.
        assertEquals(List.of(APDU), card);
        assertEquals(List.of(APDU + "9000"), results);
    }

    @Test
    public void writeAfterDisconnectFails() {
        GeneralBle.getInstance().disconnect();
        send("0084000010");
        // Failure code 101 comes back through the same callback, and nothing is written to the
        // reader.
        assertEquals(List.of("failure 101"), results);
        assertTrue(card.isEmpty());
    }
}
