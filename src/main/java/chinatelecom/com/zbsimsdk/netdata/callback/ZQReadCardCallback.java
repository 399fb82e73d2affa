/*
 * Listener whose onProcess defaults to a no-op, so implementers need only handle success and
 * error.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface ZQReadCardCallback {
    void onSuccess(String json);
    void onError(String error);
    default void onProcess(String process){
    }
}
