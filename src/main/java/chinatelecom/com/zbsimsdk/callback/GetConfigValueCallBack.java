/*
 * Listener that hands success the whole OkGo Response wrapping an OkBaseResponse of
 * GetConfigValueCerResponse, so the receiver reads the status and payload itself; failure gets one
 * string.
 */
package chinatelecom.com.zbsimsdk.callback;

import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetConfigValueCerResponse;

import com.lzy.okgo.model.Response;

public interface GetConfigValueCallBack {
    void onSuccess(Response<OkBaseResponse<GetConfigValueCerResponse>> response);
    void onError(String e);
}
