// Stand-in for SIMalliance Open Mobile API's SEService (a platform library of older devices, served
// nowhere): one reader, "SIM1", whose secure element is the SIM card applet the host sets in `card`.
package org.simalliance.openmobileapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.function.UnaryOperator;

public class SEService {
    /** The SIM card applet: a command APDU in, data||SW out; null means no SIM is present. */
    public static UnaryOperator<byte[]> card;

    public interface CallBack {
        void serviceConnected(SEService service);
    }

    private final Reader[] readers = {new Reader(this, "SIM1")};
    /**
     * The service counts as connected from construction, before the listener is called, unlike the
     * real service, which reports false until binding completes.
     */
    private boolean connected = true;

    /** Binds at once; the listener hears of it later on the main thread, as from a bound service. */
    public SEService(Context context, CallBack listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.serviceConnected(this));
    }

    public boolean isConnected() {
        return connected;
    }

    public Reader[] getReaders() {
        if (!connected) {
            throw new IllegalStateException("service not connected to system");
        }
        return readers;
    }

    public String getVersion() {
        return "3.3";
    }

    public void shutdown() {
        for (Reader reader : readers) {
            reader.closeSessions();
        }
        connected = false;
    }

    static byte[] send(byte[] apdu) throws IOException {
        UnaryOperator<byte[]> applet = card;
        if (applet == null) {
            throw new IOException("Secure Element is not present");
        }
        return applet.apply(apdu);
    }
}
