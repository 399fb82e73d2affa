/*
 * Handles the SIM's answer to a certificate length query. On success it starts the data read
 * through readCertChunkOf and passes along the same StringBuffer that ReadCertDataCallback later
 * reports. The buffer is therefore shared by reference across both steps. Any failure goes to the
 * ReadCardCallback.
 */
package chinatelecom.com.zbsimsdk;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class ReadCertLengthCallback implements APDUCallBack {
    public final ZBSimUtil util;
    public final ReadCardCallback callback;
    public final StringBuffer buffer;

    public ReadCertLengthCallback(ZBSimUtil util, ReadCardCallback callback, StringBuffer buffer) {
        this.util = util;
        this.callback = callback;
        this.buffer = buffer;
        }

        @Override
        public void onError(String errorCode, String message) {
            callback.onError("读取证书长度失败" + errorCode + message);
        }

        @Override
        public void onSuccess(BleSimResponse response) {
            if (ZBSimUtil.isResponseSuccess(response)) {
                // respDesc holds the length the card reported. It is logged and passed on as the
                // certificate length.
                String certLength = response.respDesc;
                FileLogger.getInstance().info("文件长度为" + certLength);
                // This local callback shadows the field only inside the if block. The failure
                // report below still reaches the ReadCardCallback field.
                ReadCertDataCallback callback = new ReadCertDataCallback(this);
                ZBSimUtil.readCertChunkOf(util, certLength, buffer, callback, 0);
                return;
            }
            // This branch covers a reply that arrived but failed the success check, so no code or
            // description is appended.
            callback.onError("读取证书长度失败");
        }
    }
