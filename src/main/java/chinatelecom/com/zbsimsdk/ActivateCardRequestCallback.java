/*
 * Turns the server reply to a card activation request into a SIM command and hands the SIM's
 * answer to ActivateApduCallback, which reads this object's public fields. secretKey is used only
 * by the superclass constructor. Nearly every outcome ends at the CheckActiveCallBack supplied by
 * the caller: a network failure, a non-200 status, a missing SIM client, or the APDU result.
 */
package chinatelecom.com.zbsimsdk;

import app.network.auth.ResponseDecryptor;
import app.sim.SimCommandBuilder;

import chinatelecom.com.zbsimsdk.callback.CheckActiveCallBack;
import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.response.ActiveCardAppResponse;

import com.lzy.okgo.model.Response;

/**
 * Handles the card-activation server reply. On status 200 it builds a sign-data APDU from pkiData
 * and sends it to the SIM. phone and appId are kept for the follow-up activation call.
 */
public class ActivateCardRequestCallback extends ResponseDecryptor<OkBaseResponse<ActiveCardAppResponse>> {
    public final String phone;
    public final String appId;
    public final ZBSimUtil util;
    public final CheckActiveCallBack callback;
    public ActivateCardRequestCallback(ZBSimUtil util, String secretKey, CheckActiveCallBack callback, String phone, String appId) {
        super(secretKey);
        this.util = util;
        this.callback = callback;
        this.phone = phone;
        this.appId = appId;
    }

    @Override
    public void onError(Response<OkBaseResponse<ActiveCardAppResponse>> error) {
        // super.onError runs first. If reading the message throws, for example because
        // getException() returns null, the exception is rethrown wrapped in RuntimeException and
        // callback is never told.
        super.onError(error);
        try {
            callback.onError(error.getException().getMessage());
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onSuccess(Response<OkBaseResponse<ActiveCardAppResponse>> success) {
        OkBaseResponse<ActiveCardAppResponse> okResponse = success.body();
        ActiveCardAppResponse response;
        if (okResponse.statusCode == 200) {
            response = okResponse.data;
            // 组装apdu指令，发送给sim卡
            SimCommandBuilder builder = SimCommandBuilder.getInstance();
            // The APDU is built before the client check, so buildSignData runs even when no SIM
            // client is available.
            String apdu = builder.buildSignData(response.pkiData);

            if (ZBSimUtil.getSimClient(util) != null) {
                ZBSimUtil.getSimClient(util).sendApdu(apdu, new ActivateApduCallback(this));
            } else {
                callback.onError("sim卡未连接");
            }

        } else {
            // For any status other than 200, the server's returnObj is passed to the caller as the
            // error text.
            callback.onError(okResponse.returnObj);
        }
    }
}
