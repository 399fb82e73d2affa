package chinatelecom.com.zbsimsdk.callback;

import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetConfigValueCerResponse;

import d.c.a.i.a;

public interface GetConfigValueCallBack {
    /**
     * The type argument nests OkBaseResponse of GetConfigValueCerResponse, and implementers must
     * match it exactly.
     */
    void onSuccess(a<OkBaseResponse<GetConfigValueCerResponse>> response);
    void onError(String e);
}
