/*
 * Listener that delivers an untyped list on success, so the receiver must cast its elements;
 * failure gets an error string.
 */
package chinatelecom.com.zbsimsdk.callback;

import java.util.List;

public interface GetSysSystemListCallBack {
    void onSuccess(List<?> sysSystemList);
    void onError(String e);
}
