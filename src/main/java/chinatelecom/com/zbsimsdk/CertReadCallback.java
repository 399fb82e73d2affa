/*
 * Continues a verification once the order step has read the card: the certificate is logged and
 * sent for signature verification with the phone and user name kept in RequestOrderResultCallback,
 * and SignVerifyCallback reports that outcome through the same VerifyCallBack.
 */
package chinatelecom.com.zbsimsdk;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;

public class CertReadCallback implements ReadCardCallback {
    public final RequestOrderResultCallback orderResult;

    public CertReadCallback(RequestOrderResultCallback orderResult) {
        this.orderResult = orderResult;
    }

    @Override
    public void onError(String s) {
        orderResult.callback.onError("6661", "证书导出失败:" + s);
    }

    @Override
    public void onSuccess(String s) {
        FileLogger.getInstance().info("读取出来的证书:" + s);
        ZBSimUtil.getInstance().verifySign(s, orderResult.phone, orderResult.userName, new SignVerifyCallback(this));
    }
}
