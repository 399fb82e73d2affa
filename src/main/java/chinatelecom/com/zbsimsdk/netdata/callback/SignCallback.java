/*
 * Listener that reports either a string named json on success or a single error string.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface SignCallback {
        void onSuccess(String json);
        void onError(String str);
}
