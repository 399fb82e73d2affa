/*
 * Listener that delivers signCert, encCert and caInfo strings on success, or one error string.
 */
package chinatelecom.com.zbsimsdk.netdata.callback;

public interface DownloadCerCallback {
    void onSuccess(String signCert,String encCert,String caInfo);
    void onError(String error);
}
