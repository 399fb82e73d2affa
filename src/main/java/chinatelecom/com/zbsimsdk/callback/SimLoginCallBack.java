/*
 * Listener with three notifications: a success string, an error given as code then message, and
 * progress strings.
 */
package chinatelecom.com.zbsimsdk.callback;

public interface SimLoginCallBack {
    void onSuccess(String json);
    void onError(String errCode,String e);
    void onProcess(String process);
}
