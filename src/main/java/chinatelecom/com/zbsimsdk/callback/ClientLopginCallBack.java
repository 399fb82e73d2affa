/*
 * Listener that delivers a parsed ClientLoginResponse on success or one error string on failure.
 */
package chinatelecom.com.zbsimsdk.callback;

import chinatelecom.com.zbsimsdk.netdata.response.ClientLoginResponse;

public interface ClientLopginCallBack {
    void onSuccess(ClientLoginResponse clientLoginResponse);
    void onError(String e);
}
