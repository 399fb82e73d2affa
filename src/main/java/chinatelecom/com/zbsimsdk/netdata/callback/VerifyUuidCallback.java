/*
 * Listener that delivers applicationId, bleKey and containerId as three strings, or one error
 * string.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface VerifyUuidCallback {
    void onSuccess(String applicationId, String bleKey, String containerId);
    void onError(String str);
}
