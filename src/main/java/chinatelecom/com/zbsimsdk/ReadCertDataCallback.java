/*
 * Ends a certificate read. ReadCertLengthCallback hands it to readCertChunkOf, and it reports to
 * that object's ReadCardCallback.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

public class ReadCertDataCallback implements APDUCallBack {
    public final ReadCertLengthCallback outer;

    public ReadCertDataCallback(ReadCertLengthCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(String errorCode, String message) {
       this.outer.callback.onError("读卡失败" + errorCode + message);
    }

    @Override
    public void onSuccess(BleSimResponse response) {
        // The response itself is not read; the result is whatever the shared StringBuffer holds at
        // this point.
        String ret = this.outer.buffer.toString();
        this.outer.callback.onSuccess(ret);
    }
}
