/*
 * Ends the card-read path of RequestOrderResultCallback. A passed signature check reports success;
 * a failed one reports 9999 with the server's text appended.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.VreifySignCallback;

public class SignVerifyCallback implements VreifySignCallback {
    public final CertReadCallback certRead;

    public SignVerifyCallback(CertReadCallback certRead) {
        this.certRead = certRead;
    }

    @Override
    public void onError(String string) {
        certRead.orderResult.callback.onError("9999", "认证失败" + string);
    }

    @Override
    public void onSuccess() {
        certRead.orderResult.callback.onSuccess("认证成功");
    }
}
