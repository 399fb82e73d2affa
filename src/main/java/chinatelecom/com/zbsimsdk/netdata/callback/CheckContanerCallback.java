/*
 * Listener with three notifications: a success string, an error string and progress strings.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface CheckContanerCallback {
    void onSuccess(String json);
    void onError(String str);
    void onProcess(String process);
}
