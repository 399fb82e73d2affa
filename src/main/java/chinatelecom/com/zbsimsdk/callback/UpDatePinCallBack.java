/*
 * Listener that reports a success string, or an error given as a code followed by a message.
 */
package chinatelecom.com.zbsimsdk.callback;

public interface UpDatePinCallBack {
    void onSuccess(String json);
    void onError(String errCode,String e);
}
