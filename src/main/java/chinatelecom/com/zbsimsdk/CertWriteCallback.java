/*
 * After a downloaded certificate has been written to the card, reports success to the
 * VerifyCallBack and then notifies the server of the new state, using the stored phone and the
 * cert app id held by zbSimUtil. A failed write reports a fixed error code with the card's error
 * appended.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.WriteCardCallback;

public class CertWriteCallback implements WriteCardCallback {
    public final CertDownloadCallback certDownloadCallback;

    public CertWriteCallback(CertDownloadCallback certDownloadCallback) {
        this.certDownloadCallback = certDownloadCallback;
    }

    @Override
    public void onError(String errorCode) {
        certDownloadCallback.callback.onError("5558", "证书写入失败" + errorCode);
    }

    @Override
    public void onSuccess() {
        // The caller is told that the write succeeded before the notice request is sent. The
        // notice's own outcome then arrives as a later message from CertWriteNoticeCallback.
        certDownloadCallback.callback.onSuccess("证书写入成功");
        ZBSimUtil.getInstance().noticeCerState(certDownloadCallback.phone, ZBSimUtil.getCertAppId(certDownloadCallback.zbSimUtil), new CertWriteNoticeCallback(this));
    }
}
