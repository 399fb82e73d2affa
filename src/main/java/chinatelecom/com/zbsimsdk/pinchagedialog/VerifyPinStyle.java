package chinatelecom.com.zbsimsdk.pinchagedialog;

import android.content.Context;

/**
 * 支持给SDK注入PIN码输入的逻辑
 */
public abstract class VerifyPinStyle {

    /**
     * 输出PIN码输入界面
     *
     * @param context  目标context
     * @param callback 操作回调
     * @param tips     提示信息
     */
    public abstract void verifyPin(Context context, VerifyPinRepoNativeCallback callback, String tips);

    /**
     * PIN码输入界面的操作回调，返回当前输入的PIN码或取消输入PIN码
     */
    public interface VerifyPinRepoNativeCallback {
        /**
         * 返回输入的PIN码
         *
         * @param pin PIN
         */
        void onPinInput(String pin);

        /**
         * 取消PIN码输入流程
         */
        void onCancel();
    }
}
