/*
 * Listener that reports an int result on success, or an error code followed by an error message.
 */
package chinatelecom.com.zbsimsdk.callback;

public interface WriteCertCallBack {
    void onSuccess(int result);
    void onError(String errCode,String errMessage);
}
