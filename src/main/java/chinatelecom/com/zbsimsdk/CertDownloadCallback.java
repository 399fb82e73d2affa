/*
 * Writes a certificate downloaded from the server to the card and reports progress and download
 * failure through the VerifyCallBack. The phone and zbSimUtil kept here are read later by
 * CertWriteCallback for the state notice.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.netdata.callback.DownloadCerCallback;

public class CertDownloadCallback implements DownloadCerCallback {
    public final VerifyCallBack callback;
    public final String phone;
    public final ZBSimUtil zbSimUtil;

    public CertDownloadCallback(ZBSimUtil zbSimUtil, VerifyCallBack callback, String phone) {
        this.zbSimUtil = zbSimUtil;
        this.callback = callback;
        this.phone = phone;
    }

    @Override
    public void onError(String errorCode) {
        callback.onError("5557", "证书下载失败...." + errorCode);
    }

    @Override
    public void onSuccess(String userPin, String cert, String iv) {
        callback.onProcess("证书下载成功....开始写入证书");
        // Only the cert argument is written; userPin and iv are not used here. CertWriteCallback
        // receives this instance to reach callback, phone and zbSimUtil.
        ZBSimUtil.getInstance().writeCard(cert, true, new CertWriteCallback(this));
    }
}
