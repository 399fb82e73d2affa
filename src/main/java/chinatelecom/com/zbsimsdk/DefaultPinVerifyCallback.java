/*
 * Reacts to the default PIN check during certificate reading. On success it opens a PIN entry
 * prompt handled by PinInputCallback; on failure it reports the code and message to the
 * ZQReadCardCallback.
 */
package chinatelecom.com.zbsimsdk;

import app.ui.pin.PinStyleFactory;

import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.netdata.callback.ZQReadCardCallback;

public class DefaultPinVerifyCallback implements VerifyCallBack {
        public final ZBSimUtil zbSimUtil;
        public final ZQReadCardCallback callback;

        public DefaultPinVerifyCallback(ZBSimUtil zbSimUtil, ZQReadCardCallback callback) {
            this.zbSimUtil = zbSimUtil;
            this.callback = callback;
        }

        @Override
        public void onProcess(String name) {

        }

        @Override
        public void onSuccess(String var) {
            // The activity comes from zbSimUtil. PinInputCallback receives this object so later
            // steps can reach zbSimUtil and callback through it.
            PinStyleFactory.create().verifyPin(ZBSimUtil.getActivity(zbSimUtil), new PinInputCallback(this), "请输入PIN码");
        }

        @Override
        public void onError(String errorCode, String message) {
            callback.onError("读取证书失败-校验默认pin失败" + errorCode + message);
        }
    }
