// Starts the stand-ins of stubs/host for one run under Robolectric: the backend stand-in (its base URL and
// public key become the SDK's two settings) and the SIM card stand-in, on the OMA service or a BLE reader.
package standin;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import chinatelecom.com.zbsimsdk.ZBSimUtil;

import static org.robolectric.Shadows.shadowOf;

public class StandIns {
    /** The card applications of backend.json: the card answers a SELECT of either. */
    public static final String[] AIDS = {"A000000003454E5401", "A000000003454E5402"};
    public static final String BLE_NAME = "AF4000001";

    public static Backend backend;
    public static SimCard card;

    /** A fresh backend and card; the card sits on the OMA service, or else behind a BLE reader. */
    public static void start(boolean oma) {
        if (backend != null) {
            backend.stop();
        }
        backend = Backend.start();
        System.setProperty("simsdk.baseUrl", backend.baseUrl());
        System.setProperty("simsdk.serverPublicKey", backend.publicKeyHex());
        card = new SimCard(SimCard.DEFAULT_ICCID, SimCard.DEFAULT_PIN);
        if (oma) {
            for (String aid : AIDS) {
                SimCard.install(card, aid);
            }
        } else {
            BleSimReader.present(BLE_NAME, new BleSimReader(card::transmit));
        }
        // The SDK reads its settings when it is made: make it again, as MyApp does, now that they are set.
        ZBSimUtil.instance = null;
        ZBSimUtil.getInstance().init(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (the backend and the reader answer from other threads). */
    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
