package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;

/**
 * Result of checking the user-entered PIN. Success sends the ICCID APDU, and failure reports the
 * message and the remaining retries.
 */
public class PinVerifyCallback implements VerifyPinCallBack {
    public final PinInputCallback outer;

    public PinVerifyCallback(PinInputCallback outer) {
        this.outer = outer;
    }

    @Override
    public void onError(PinInfo pinInfo) {
        this.outer.outer.callback.onError("读取证书失败-认证pin失败" + pinInfo.errorMessage + pinInfo.remainingRetries);
    }

    @Override
    public void onSuccess(PinInfo pinInfo) {
        outer.outer.util.sendDefaultApdu(new IccidApduCallback(this));
    }
}
