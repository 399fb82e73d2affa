/*
 * Reports the outcome of the certificate-state notice, sent after a card write, to the
 * VerifyCallBack reached through the write and download callbacks; each outcome is carried in the
 * message text.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.NoticeCerStateCallback;

public class CertWriteNoticeCallback implements NoticeCerStateCallback {
    public final CertWriteCallback certWriteCallback;

    public CertWriteNoticeCallback(CertWriteCallback certWriteCallback) {
        this.certWriteCallback = certWriteCallback;
    }

    @Override
    public void onError(String errorCode) {
        // On a failed notice, the error code is appended to the message text.
        certWriteCallback.certDownloadCallback.callback.onSuccess("证书写入接口请求失败" + errorCode);
    }

    @Override
    public void onSuccess() {
        certWriteCallback.certDownloadCallback.callback.onSuccess("证书写入接口请求成功");
    }
}
