/*
 * Receives the data to be signed from the server. A failure is reported as "5554" with the reason
 * appended. On success, progress is reported and the data goes to the card for signing.
 */
package chinatelecom.com.zbsimsdk;

import chinatelecom.com.zbsimsdk.netdata.callback.RequestSignDataCallback;

public class VerifySignDataCallback implements RequestSignDataCallback {
    public final RequestOrderResultCallback orderResult;

    public VerifySignDataCallback(RequestOrderResultCallback orderResult) {
        this.orderResult = orderResult;
    }

    @Override
    public void onError(String s) {
        orderResult.callback.onError("5554", "待签名数据获取失败" + s);
    }

    @Override
    public void onSuccess(String signData) {
        orderResult.callback.onProcess("待签名数据获取成功");
        // Passing this lets SignApduCallback reach orderResult and its callback when the card
        // answers.
        orderResult.util.signData(signData, new SignApduCallback(this));
    }
}
