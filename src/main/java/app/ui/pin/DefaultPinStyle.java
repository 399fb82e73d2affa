/*
 * Shows a six-digit PIN entry dialog with its own on-screen keypad and reports the result through
 * a VerifyPinRepoNativeCallback. verifyPin builds the dialog, while PinKeypad wires the layout's
 * buttons, keeps the typed digits and fills one dot per digit. The keypad's callback first
 * dismisses the dialog and then forwards the cancel or the PIN to the caller, so the dialog is
 * closed before the caller hears of either.
 */
package app.ui.pin;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import chinatelecom.com.zbsimsdk.R;
import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;

import com.jalnovia.sec.common.log.CLog;

import java.util.ArrayList;
import java.util.List;

public class DefaultPinStyle extends VerifyPinStyle {

    @Override
    public void verifyPin(Context context, VerifyPinRepoNativeCallback callback, String title) {
        final String TAG = "VerifyPinStyleDefault";
        CLog.d(TAG, "show");
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            View view = LayoutInflater.from(context).inflate(R.layout.inputpc_dialog_six, null);
            builder.setView(view);
            final Dialog dialog = builder.create();//创建
            // 服务中调用AlertDialog 这里需要判断 使用这句代码
            if (!(context instanceof Activity)) {
                // From a Service or application context, the dialog needs an overlay window type,
                // which on Android also requires the overlay permission. API 26 and later accept
                // only TYPE_APPLICATION_OVERLAY.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY);
                } else {
                    dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                }
            }
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //始终隐藏软键盘
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            PinKeypad keypad = new PinKeypad(view, title);
            keypad.setCallback(new VerifyPinRepoNativeCallback() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    callback.onCancel();
                }

                @Override
                public void onPinInput(String pin) {
                    dialog.dismiss();
                    callback.onPinInput(pin);
                }
            });
            // Back presses and outside taps cannot close the dialog; the close button or a sixth
            // digit ends it.
            dialog.setCancelable(false);
            dialog.show();
        } catch(Exception e) {
            // Any failure while building or showing the dialog is reported as a cancel, so the
            // caller still gets an answer.
            CLog.e(TAG, e.getMessage(), e);
            callback.onCancel();
        }
    }

    /**
     * Holds the keypad views and the digits typed so far in sb; sb.length() is the number of
     * filled dots and never exceeds six. setCallback must be called before the close button or a
     * submission can report anything.
     */
    public static class PinKeypad {
        public ImageView close, ivflag, ivflag1, ivflag2, ivflag3, ivflag4, ivflag5, ivflag6, ivflag7, ivflag8, IvOne, IvTwo, IvThree, IvFour, IvFive, IvSix, IvSeven, IvEight, IvNine, IvZero, IvOk, IvDe;
        public TextView tv_title;
        public VerifyPinStyle.VerifyPinRepoNativeCallback callback;
        public List<ImageView> imageViewList = new ArrayList<>();
        public StringBuilder sb = new StringBuilder();

        public PinKeypad(View rootView, String title) {
            close = rootView.findViewById(R.id.ivClose);
            tv_title = rootView.findViewById(R.id.tvTitle);
            ivflag = rootView.findViewById(R.id.ivDoc0);
            ivflag1 = rootView.findViewById(R.id.ivDoc1);
            ivflag2 = rootView.findViewById(R.id.ivDoc2);
            ivflag3 = rootView.findViewById(R.id.ivDoc3);
            ivflag4 = rootView.findViewById(R.id.ivDoc4);
            ivflag5 = rootView.findViewById(R.id.ivDoc5);
            ivflag6 = rootView.findViewById(R.id.ivDoc6);
            ivflag7 = rootView.findViewById(R.id.ivDoc7);
            IvOne = rootView.findViewById(R.id.ivNum1);
            IvTwo = rootView.findViewById(R.id.ivNum2);
            IvThree = rootView.findViewById(R.id.ivNum3);
            IvFour = rootView.findViewById(R.id.ivNum4);
            IvFive = rootView.findViewById(R.id.ivNum5);
            IvSix = rootView.findViewById(R.id.ivNum6);
            IvSeven = rootView.findViewById(R.id.ivNum7);
            IvEight = rootView.findViewById(R.id.ivNum8);
            IvNine = rootView.findViewById(R.id.ivNum9);
            IvZero = rootView.findViewById(R.id.ivNum0);
            IvDe = rootView.findViewById(R.id.ivNumDel);
            IvOk = rootView.findViewById(R.id.ivOK);

            tv_title.setText(title);

            // Only ivDoc0 to ivDoc5 are driven, one per PIN digit; ivflag6 and ivflag7 keep
            // whatever image the layout gives them.
            imageViewList.add(ivflag);
            imageViewList.add(ivflag1);
            imageViewList.add(ivflag2);
            imageViewList.add(ivflag3);
            imageViewList.add(ivflag4);
            imageViewList.add(ivflag5);

            // sb is empty here, so every dot starts unchecked.
            refreshDots();
            bindListeners();
        }

        /**
         * Each listener captures its own digit value.
         */
        public final void bindDigitButton(ImageView btn, int value) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onDigitClick(value);
                }
            });
        }

        /**
         * Digits beyond six are ignored. With five digits typed, a sixth press checks dot index 5
         * and submits at once, for example "123456". sb is not cleared, so later presses do
         * nothing.
         */
        public final void onDigitClick(int value) {
            if (sb.length() < 6) {
                sb.append(value);
                updateDot(sb.length() - 1, true);
                if (sb.length() == 6) {
                    submitPin();
                }
            }
        }

        /**
         * Without a callback this does nothing, and the six digits stay in sb.
         */
        public final void submitPin() {
            if (callback == null) return;
            String pin = sb.toString();
            callback.onPinInput(pin);
        }

        /**
         * Sets every dot from the current length: indexes below sb.length() are checked and the
         * rest unchecked.
         */
        public final void refreshDots() {
            int filled = sb.length();
            for (int i = 0; i < imageViewList.size(); i++) {
                imageViewList.get(i).setImageResource(
                        i < filled
                                ? R.mipmap.default_input_6_checked
                                : R.mipmap.default_input_6_unchecked);
            }
        }

        /**
         * index must be below six, the size of imageViewList.
         */
        public final void updateDot(int index, boolean isChecked) {
            imageViewList.get(index).setImageResource(
                    isChecked
                            ? R.mipmap.default_input_6_checked
                            : R.mipmap.default_input_6_unchecked);
        }

        public final void bindListeners() {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) callback.onCancel();
                }
            });

            bindDigitButton(IvOne, 1);
            bindDigitButton(IvTwo, 2);
            bindDigitButton(IvThree, 3);
            bindDigitButton(IvFour, 4);
            bindDigitButton(IvFive, 5);
            bindDigitButton(IvSix, 6);
            bindDigitButton(IvSeven, 7);
            bindDigitButton(IvEight, 8);
            bindDigitButton(IvNine, 9);
            bindDigitButton(IvZero, 0);

            IvDe.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deleting from length 3 leaves 2 digits and unchecks dot index 2, the dot the
                    // removed digit had filled. An empty sb is left alone.
                    if (sb.length() > 0) {
                        sb.deleteCharAt(sb.length() - 1);
                        updateDot(sb.length(), false);
                    }
                }
            });
        }

        public void setCallback(VerifyPinRepoNativeCallback callback) {
            this.callback = callback;
        }
    }
}
