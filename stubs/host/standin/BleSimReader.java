// Stand-in for a BLE SIM card reader: the peer of com.fm.ble's DeviceMirror, speaking SimDataChannel's frames in plain mode.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.fm.ble.GeneralBle;
import com.fm.ble.core.DeviceMirror;
import com.fm.ble.utils.CRC16;

import java.io.ByteArrayOutputStream;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.function.UnaryOperator;

/**
 * Frames: 0x23 || ESC(FN || CTRL || payload || CRC16) || 0x32. CTRL 80 (native) is GET RANDOM, answered with
 * type 00 (plain mode); CTRL 00 carries an APDU for the card. A bad CRC is answered with CTRL 10 (send again).
 * Answers go out as notifications of at most 20 bytes, each posted to the main looper.
 */
public class BleSimReader implements DeviceMirror.Peer {

    private final UnaryOperator<byte[]> card;
    private final ByteArrayOutputStream in = new ByteArrayOutputStream();

    public BleSimReader(UnaryOperator<byte[]> card) {
        this.card = card;
    }

    /** Turns Bluetooth on, registers the reader under name and puts it in the LE scanner's results. */
    public static BluetoothDevice present(String name, BleSimReader reader) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(device).setName(name);
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(new ScanResult(device, null, -50, 0L));
        GeneralBle.PEERS.put(name, reader);
        return device;
    }

    @Override
    public void onWrite(DeviceMirror mirror, byte[] data) {
        for (byte b : data) {
            in.write(b);
            if (b == 0x32) {
                answer(mirror, unescape(in.toByteArray()));
                in.reset();
            }
        }
    }

    private void answer(DeviceMirror mirror, byte[] body) {
        int n = body.length - 2;
        short crc = new CRC16().get_crc16(body, n);
        byte[] reply;
        if (n < 2 || body[n] != (byte) (crc >> 8) || body[n + 1] != (byte) crc) {
            reply = new byte[] {body[0], 0x10};
        } else if (body[1] == (byte) 0x80) {
            reply = new byte[14];
            new SecureRandom().nextBytes(reply);
            reply[1] = reply[2] = reply[3] = 0;
            reply[12] = (byte) 0x90;
            reply[13] = 0;
        } else {
            byte[] resp = card.apply(Arrays.copyOfRange(body, 2, n));
            reply = new byte[2 + resp.length];
            System.arraycopy(resp, 0, reply, 2, resp.length);
        }
        reply[0] = body[0];
        byte[] frame = frame(reply);
        Handler main = new Handler(Looper.getMainLooper());
        for (int i = 0; i < frame.length; i += 20) {
            byte[] chunk = Arrays.copyOfRange(frame, i, Math.min(frame.length, i + 20));
            main.post(() -> mirror.notifyData(chunk));
        }
    }

    private static byte[] frame(byte[] body) {
        short crc = new CRC16().get_crc16(body, body.length);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x23);
        byte[] all = Arrays.copyOf(body, body.length + 2);
        all[body.length] = (byte) (crc >> 8);
        all[body.length + 1] = (byte) crc;
        for (byte b : all) {
            int code = ESCAPED.indexOf(b & 0xFF);
            if (code >= 0) {
                out.write(0xC0);
                out.write(code);
            } else {
                out.write(b);
            }
        }
        out.write(0x32);
        return out.toByteArray();
    }

    // the byte each escape code 0xC0 nn stands for
    private static final String ESCAPED = "\u00C0#2\r\n";

    // drops the 0x23 and 0x32 markers, undoes the escapes
    private static byte[] unescape(byte[] frame) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 1; i < frame.length - 1; i++) {
            out.write(frame[i] == (byte) 0xC0 ? ESCAPED.charAt(frame[++i]) : frame[i]);
        }
        return out.toByteArray();
    }
}
