/*
 * Listener marked @Keep so shrinking leaves it intact; it reports a connected device address or a
 * failure string.
 */
package chinatelecom.com.zbsimsdk.callback;

import androidx.annotation.Keep;

@Keep
public interface ConnectCallBack {
    void connectSuccess(String deviceAddress);

    void connectFail(String e);
}
