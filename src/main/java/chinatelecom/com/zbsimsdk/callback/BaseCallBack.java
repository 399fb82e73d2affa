/*
 * Result listener whose error method takes a message string first and an error-code string second.
 */
package chinatelecom.com.zbsimsdk.callback;

public interface BaseCallBack {
    void onSuccess(String data);
    void onError(String message,String errCode);

}
