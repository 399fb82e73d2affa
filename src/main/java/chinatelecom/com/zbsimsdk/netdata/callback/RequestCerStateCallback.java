/*
 * Listener that separates errors with a code and text from a parameterless onNetError
 * notification.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface RequestCerStateCallback {
    void onSuccess(String json);
    void onError(String code,String str);
    void onNetError();
}
