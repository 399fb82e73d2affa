/*
 * Checks the OMA-based APDU senders against a fake card installed in the static SEService.card
 * hook, and also the TLV and status-word helpers. insertCard records each command in sent and
 * answers by its header: a SELECT by AID gets 6F00 9000 for A0000001 and 6A82 for any other AID,
 * and every other command gets 01 9000. Because the hook is static, removeCard clears it after
 * every test, and the two no-SIM tests rely on it being null.
 */
package com.jalnovia.sec.common.apdu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import app.sim.OmaSimClass;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;
import chinatelecom.com.zbsimsdk.util.CISSException;

import com.jalnovia.sec.common.encrypt.HexStringConvert;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simalliance.openmobileapi.SEService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** TLVParser, APDUUtil, and OMAAPDUSender / OmaSimClass over org.simalliance.openmobileapi. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApduTest {
    /**
     * Commands as the card saw them, in upper-case hex, which shows how each sender rewrote its
     * input.
     */
    private final List<String> sent = new ArrayList<>();

    /** A tiny card: SELECT by AID A0000001 answers 6F00 9000, another AID 6A82, anything else 01 9000. */
    private void insertCard() {
        SEService.card = apdu -> {
            String hex = HexStringConvert.parseByte2HexStr(apdu);
            sent.add(hex);
            return HexStringConvert.parseHexStr2Byte(hex.startsWith("00A404")
                    ? (hex.endsWith("A0000001") ? "6F009000" : "6A82") : "019000");
        };
    }

    @After
    public void removeCard() {
        SEService.card = null;
    }

    @Test
    public void omaSenderOpensAChannelOnSelectByAidAndTransmitsSelectFile() throws Exception {
        insertCard();
        OMAAPDUSender sender = new OMAAPDUSender(RuntimeEnvironment.getApplication());
        // Lower-case input reaches the card upper-cased in sent, so the sender accepts either
        // case.
        assertEquals("6F009000", sender.sendAPDU("00a4040004a0000001"));
        assertEquals("019000", sender.sendAPDU("00A4000001C1"));
        assertEquals("019000", sender.sendAPDU("00B0000064"));
        assertEquals(Arrays.asList("00A4040004A0000001", "00A4000001C1", "00B0000064"), sent);
        // an unknown applet maps to 300002
        CISSException e = assertThrows(CISSException.class, () -> sender.sendAPDU("00A4040002A001"));
        assertEquals(300002, e.getCode());
        // closing the link and selecting again opens a new session
        sender.closeBluetooth();
        // After closeBluetooth, the card answers the new SELECT with the same 6F009000 as the
        // first one.
        assertEquals("6F009000", sender.sendAPDU("00A4040004A0000001"));
    }

    @Test
    public void omaSenderWithoutSimFailsWith999999() {
        SEService.card = null;
        // With no card hook there is no reader, and the sender reports 999999 instead of a status
        // word.
        CISSException e = assertThrows(CISSException.class,
                () -> new OMAAPDUSender(RuntimeEnvironment.getApplication()).sendAPDU("00A4040004A0000001"));
        assertEquals(999999, e.getCode());
    }

    @Test
    public void omaSimClassSelectsTheHexAidAndTransmitsSelectFile() {
        insertCard();
        OmaSimClass oma = new OmaSimClass();
        oma.init(RuntimeEnvironment.getApplication());
        StringBuilder out = new StringBuilder();
        // The AID is passed as hex; the first command in sent shows it wrapped as 00A4040004 plus
        // the four AID bytes, where 04 is its length.
        oma.connectDev("", "A0000001", new SimBaseClass.ConnectCallBack() {
            public void connectSuccess(String s, String t) { out.append("connected;"); }
            public void connectFail(String code) { out.append("fail ").append(code).append(';'); }
        });
        // connectDev reports through the main looper, so the callback has run only after the
        // looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        oma.sendApdu("00A4000001C1", new APDUCallBack() {
            // respDesc and respCode split 019000 into 01 and 9000, the same split APDUUtil makes
            // below.
            public void onSuccess(BleSimResponse r) { out.append(r.respDesc).append(' ').append(r.respCode); }
            public void onError(String code, String desc) { out.append("error ").append(code); }
        });
        assertEquals("connected;01 9000", out.toString());
        assertEquals(Arrays.asList("00A4040004A0000001", "00A4000001C1"), sent);
    }

    @Test
    public void omaSimClassWithoutSimReportsTheFailure() {
        OmaSimClass oma = new OmaSimClass();
        oma.init(RuntimeEnvironment.getApplication());
        StringBuilder out = new StringBuilder();
        oma.connectDev("", "A0000001", new SimBaseClass.ConnectCallBack() {
            public void connectSuccess(String s, String t) { out.append("connected"); }
            public void connectFail(String code) { out.append("fail ").append(code); }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The connection failure arrives through connectFail as message text, not as a numeric
        // code.
        assertEquals("fail oma链接失败,没有可用的reader通道", out.toString());
    }

    @Test
    public void tlvSplitReadsLengthsFrom0x80Unsigned() {
        // Tag 61 with length byte 80: read as a signed byte it would be -128, read unsigned it is
        // 128 bytes of AB, which is 256 hex digits.
        StringBuilder big = new StringBuilder("6180");
        for (int i = 0; i < 0x80; i++) big.append("AB");
        TLVParser parser = new TLVParser();
        // The trailing 9000 status word comes back as no part, so split yields only the two TLV
        // items.
        List<String> parts = parser.split(big + "4F03A000019000");
        assertEquals(Arrays.asList(big.toString(), "4F03A00001"), parts);
        assertEquals(256, parser.parserValue(parts.get(0)).length());
        assertEquals("A00001", parser.parserValue(parts.get(1)));
    }

    @Test
    public void apduUtilSplitsTheStatusWord() {
        assertEquals("9000", APDUUtil.parseAPDUResultCode("6F009000"));
        assertEquals("6F00", APDUUtil.parseAPDUResultDesc("6F009000"));
        // A string shorter than four digits has no description part and gives an empty string.
        assertEquals("", APDUUtil.parseAPDUResultDesc("900"));
        assertTrue(APDUUtil.isAPDUSuccess("9000"));
        // Success means the whole string is 9000, not just its last four digits.
        assertFalse(APDUUtil.isAPDUSuccess("6F009000"));
    }
}
