/*
 * Listener that reports either a string named json on success or a single error string.
 */
package chinatelecom.com.zbsimsdk.callback;

public interface GetBleKeyByNameCallBack {
    void onSuccess(String json);
    void onError(String e);
}
