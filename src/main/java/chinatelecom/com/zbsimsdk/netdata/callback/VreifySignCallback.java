/*
 * Listener with an argument-less success signal and an error that carries a string.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface VreifySignCallback {
    void onSuccess();
    void onError(String str);
}
