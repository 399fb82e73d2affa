/*
 * Drives a demo of a SIM-card certificate flow through ZBSimUtil, chaining each SDK callback into
 * the next call and logging every step into descText. The request button first checks a PIN
 * (verifyPin, then checkContainer), and then requestOrder branches on certState. With "1" it reads
 * the stored certificate from the card and verifies a signature with it. With "2" it fetches data
 * to sign, has the card sign it, applies for a certificate, downloads it, writes it to the card,
 * reports the write and queries the state again. The fields orderId, signData, certState and
 * pinVerified carry results between these steps. certState starts at "0" and only requestCerState
 * changes it, so the first order request just queries the state again instead of reading or
 * issuing.
 */
package chinatelecom.com.simsdk;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.crypto.FileLogger;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.callback.UpDatePinCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;
import chinatelecom.com.zbsimsdk.netdata.callback.ApplyCerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.CheckContanerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.DownloadCerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.NoticeCerStateCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestCerStateCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestOrderCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestSignDataCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestUserinfoCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.VreifySignCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.WriteCardCallback;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.material.button.MaterialButton;

public class Demo2Activity extends BaseActivity {

    public TextView connectText;
    public LottieAnimationView animationView;
    public RelativeLayout requestLayout;
    public RelativeLayout verifyLayout;
    public MaterialButton requestButton;
    public MaterialButton verifyButton;
    public TextView descText;
    public MaterialButton showCerButton;
    public MaterialButton changePinButton;

    public String containerId = "";
    public String userName;
    /**
     * Set by the latest requestOrder success; requestSignData, applyCer, downloadCer and
     * noticeCerState all use this value, so a new order replaces it for any step still pending.
     */
    public String orderId;
    public String phone;
    /**
     * The card's signature from requestSignData; applyCer reads it from this field rather than
     * taking it as an argument, and it is reset to "" when the card response is not a success.
     */
    public String signData;
    public String certState = "0"; //0查询中 ,1有效,2无效
    /**
     * Set true only by a successful verifyPin and false on any failed check; while it is true, the
     * request button skips both the PIN dialog and the container check.
     */
    public boolean pinVerified;
    public String bleKey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demo2);
        connectText = findViewById(R.id.connect_oma);
        animationView = findViewById(R.id.animation_oma);
        requestLayout = findViewById(R.id.layout_request);
        verifyLayout = findViewById(R.id.layout_verfy);
        descText = findViewById(R.id.text_desc);
        requestButton = findViewById(R.id.btn_request);
        verifyButton = findViewById(R.id.btn_verfy);
        showCerButton = findViewById(R.id.btn_showcer);
        changePinButton = findViewById(R.id.btn_changepin);

        // getStringExtra gives null for a missing extra, and these values go unchecked into every
        // SDK call that takes a phone or user name.
        phone = getIntent().getStringExtra("phone");
        userName = getIntent().getStringExtra("userName");
        bleKey = getIntent().getStringExtra("bleKey");
        // Must run after the findViewById calls, since the listeners are set on those button
        // fields.
        bindClickListeners();
    }

    private void onRequestClick(View v) {
        // Once the PIN is verified, go straight to ordering; otherwise the PIN dialog leads
        // through verifyPin and checkContainer to the same requestOrder(true).
        if (pinVerified) requestOrder(true);
        else {
            showPinDialog(true);
        }
    }

    private void onVerifyClick(View v) {
        // A separate path from the request button: the SDK verify call with this Activity and
        // phone, independent of certState and orderId; progress messages are ignored.
        ZBSimUtil.getInstance().verify(this, phone, new VerifyCallBack() {
            @Override
            public void onError(String errorCode, String errorMsg) {
                appendLog("认证失败" + errorCode + errorMsg);
            }

            @Override
            public void onSuccess(String msg) {
                appendLog("认证成功,流程结束");
            }

            @Override
            public void onProcess(String msg) {

            }
        });
    }

    private void onPinConfirm(EditText editText, boolean isRequestFlow, AlertDialog dialog, View v) {
        // An empty PIN only shows a toast and leaves the non-cancelable dialog open for another
        // try.
        if (TextUtils.isEmpty(editText.getText())) showToast("请输入pin码");
        else {
            verifyPin(editText.getText().toString(), isRequestFlow);
            dialog.dismiss();
        }
    }

    public final void checkContainer(String containerId, boolean isRequestFlow) {
        // Both outcomes continue to requestOrder, so a failed container check is logged but does
        // not stop the flow.
        ZBSimUtil.getInstance().checkContainer(new CheckContanerCallback() {
            @Override
            public void onError(String msg) {
                appendLog("检测容器失败: " + msg);
                requestOrder(isRequestFlow);
            }

            @Override
            public void onSuccess(String msg) {
                appendLog("检测容器完成:" + msg);
                requestOrder(isRequestFlow);
            }

            @Override
            public void onProcess(String msg) {
                appendLog("正在检测容器:.. " + msg);
            }
        });

    }

    public final void downloadCer(String phone, String orderId) {
        ZBSimUtil.getInstance().downloadCertificate(phone, orderId, new DownloadCerCallback() {
            @Override
            public void onError(String errMsg) {
                appendLog("证书下载失败...." + errMsg);
            }

            @Override
            public void onSuccess(String s, String encryptCert, String lraInfo) {
                appendLog("证书下载成功....开始写入证书");
                // Only encryptCert is passed on to be written to the card.
                writeCard(encryptCert);
            }
        });
    }

    public final void requestSignData() {
        ZBSimUtil.getInstance().requestSignData(orderId, new RequestSignDataCallback() {
            @Override
            public void onError(String errMsg) {
                appendLog("待签名数据获取失败" + errMsg);
            }

            @Override
            public void onSuccess(String signText) {
                appendLog("待签名数据获取成功");
                // The card signs the server's data; its signature is what applyCer sends.
                ZBSimUtil.getInstance().signData(signText, new APDUCallBack() {
                    @Override
                    public void onError(String errCode, String errMsg) {
                        appendLog("签名数据生成失败" + errCode + errMsg);
                    }

                    @Override
                    public void onSuccess(BleSimResponse response) {
                        // signData is cleared unless isSuccessResponse accepts the response, so a
                        // failed card response and an empty description both end in the failure
                        // branch below.
                        signData = isSuccessResponse(response) ? response.respDesc : "";
                        if (TextUtils.isEmpty(signData)) {
                            appendLog("签名数据生成失败");
                        } else {
                            appendLog("签名数据获取成功...");
                            appendLog("开始申请证书...");
                            applyCer(orderId, phone);
                        }
                    }
                });
            }
        });
    }

    public final void noticeCerState() {
        ZBSimUtil.getInstance().noticeCerState(phone, orderId, new NoticeCerStateCallback() {
            @Override
            public void onError(String errMsg) {
                appendLog("证书写入失败" + errMsg);
            }

            @Override
            public void onSuccess() {
                appendLog("证书写入成功");
                showToast("写入成功,开始认证流程");
                showCerButton.setVisibility(View.VISIBLE);
                // Queries again so that certState becomes "1" on success, which switches the
                // layouts to verification and sends the next order request down the readCard
                // branch.
                requestCerState();
            }
        });
    }

    public final void readCard() {
        ZBSimUtil.getInstance().readCard(new ReadCardCallback() {
            @Override
            public void onError(String errMsg) {
                // Moves to the UI thread before appending, since appendLog updates a view.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLog("导出失败:" + errMsg);
                    }
                });

            }

            @Override
            public void onSuccess(String encryptCert) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the length goes to the screen, e.g. a 1200-character certificate
                        // logs 1200; the full text goes to FileLogger before verifySign runs.
                        appendLog("导出成功,证书长度" + encryptCert.length());
                        FileLogger.getInstance().info("读取出来的证书:" + encryptCert);
                        verifySign(encryptCert);
                    }
                });

            }
        });
    }

    public final void applyCer(String orderId, String phone) {
        // Precondition: requestSignData has already stored signData, because this call sends
        // whatever the field holds.
        ZBSimUtil.getInstance().applyCert(phone, signData, orderId, new ApplyCerCallback() {
            @Override
            public void onError(String errMsg) {
                appendLog("证书申请失败" + errMsg);
            }

            @Override
            public void onSuccess() {
                appendLog("证书申请成功");
                downloadCer(phone, orderId);
            }
        });

    }


    public final void requestCerState() {
        // Maps the three outcomes onto certState: success gives "1" and shows the verify layout, a
        // server error gives "2", shows the request layout and hides the cert button, and a
        // network error gives "0" and leaves the layouts as they are, so requestOrder will ask
        // again.
        queryCerState(phone, new RequestCerStateCallback() {
            @Override
            public void onSuccess(String msg) {
                certState = "1";
                requestLayout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.VISIBLE);
                appendLog("证书状态......证书有效");
            }

            @Override
            public void onNetError() {
                certState = "0";
                appendLog("证书状态接口异常......");
            }

            @Override
            public void onError(String msg, String resultCode) {
                certState = "2";
                requestLayout.setVisibility(View.VISIBLE);
                verifyLayout.setVisibility(View.GONE);
                showCerButton.setVisibility(View.GONE);
                appendLog("证书状态......无有效证书");
            }
        });
    }

    public final void queryCerState(String phoneNo, RequestCerStateCallback callback) {
        ZBSimUtil.getInstance().requestCerState(phoneNo, callback);
    }

    public final void requestOrder(boolean hasCer) {
        ZBSimUtil.getInstance().requestOrderInfo(phone, hasCer, new RequestOrderCallback() {
            @Override
            public void onError(String errMsg) {
                appendLog(errMsg);
            }

            @Override
            public void onSuccess(String orderId) {
                // The callback parameter shadows the field, hence the qualified assignment.
                Demo2Activity.this.orderId = orderId;
                appendLog("订单号请求成功,订单号为:" + Demo2Activity.this.orderId);
                // Branches on the last known state; with the initial "0" this falls to the else
                // branch, which only queries the state again and does not retry the order.
                if (TextUtils.equals(certState, "1")) {
                    readCard();
                } else if (TextUtils.equals(certState, "2")) {
                    requestSignData();
                } else {
                    appendLog("证书状态获取失败,重新获取中...");
                    requestCerState();
                }
            }
        });


    }

    public final void appendLog(String msg) {
        // Rebuilds the whole text on each call, so every message lands on its own line: text ""
        // with msg "a" gives "\na", and a second call with "b" gives "\na\nb".
        String log = descText.getText() + "\n" + msg;
        descText.setText(log);
    }

    public final void bindClickListeners() {
        requestButton.setOnClickListener(v -> onRequestClick(v));
        verifyButton.setOnClickListener(v -> onVerifyClick(v));
        changePinButton.setOnClickListener(v -> {
            // The PIN change goes through the SDK with this Activity and phone; the result is only
            // logged, and pinVerified is left unchanged.
            ZBSimUtil.getInstance().updatePIN(this, phone, new UpDatePinCallBack() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    appendLog("pin修改失败" + errorMessage);
                }

                @Override
                public void onSuccess(String result) {
                    appendLog("pin修改成功" + result);
                }
            });
        });
        showCerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZBSimUtil.getInstance().requestUserinfo(phone, new RequestUserinfoCallback() {
                    @Override
                    public void onError(String errMsg) {
                        appendLog(errMsg);
                    }

                    @Override
                    public void onSuccess(String info) {
                        String text;

                        try {
                            // Puts each comma-separated item on its own line, e.g. "name:x,id:y"
                            // becomes two lines; a null info throws here, and the dialog then
                            // shows the exception message instead.
                            text = info.replace(",", "\n");
                            showInfoDialog(text);
                        } catch (Exception e) {
                            showInfoDialog(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
    }

    public final void showInfoDialog(String info) {
        // Posted to the UI thread because it is called from an SDK callback and builds views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(Demo2Activity.this);

                View dialogView = LayoutInflater.from(Demo2Activity.this).inflate(R.layout.dialog_layout, null);
                TextView encryptCertText = dialogView.findViewById(R.id.text_encryptCert);
                TextView signCertText = dialogView.findViewById(R.id.text_signCert);
                TextView lraInfoText = dialogView.findViewById(R.id.text_lraInfo);

                // Only the first of the three text views looked up above is filled.
                encryptCertText.setText(info);

                builder.setView(dialogView);
                builder.setCancelable(false); // Dialog不可关闭

                AlertDialog dialog = builder.create();
                // Window settings are applied after create() and before show(): a transparent
                // background so only the inflated layout is visible, full width and centered.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                dialog.getWindow().setGravity(Gravity.CENTER);
                dialog.show();

                View confirmButton = dialogView.findViewById(R.id.confirm_button);
                // Because the dialog is non-cancelable, this button is the only way to close it.
                confirmButton.setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
        });


    }

    /**
     * isRequestFlow is carried through onPinConfirm and verifyPin into checkContainer, and from
     * there into requestOrder as its hasCer argument.
     */
    public final void showPinDialog(boolean isRequestFlow) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Demo2Activity.this);

        View dialogView = LayoutInflater.from(Demo2Activity.this).inflate(R.layout.pin_dialog_layout, null);

        EditText editText = dialogView.findViewById(R.id.input_pin);

        builder.setView(dialogView);
        builder.setCancelable(false); // Dialog不可关闭

        AlertDialog dialog = builder.create();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();

        View confirmButton = dialogView.findViewById(R.id.confirm_button);
        confirmButton.setOnClickListener(v -> {
            // Dismissal is left to onPinConfirm, so an empty entry keeps the dialog up.
            onPinConfirm(editText, isRequestFlow, dialog, v);
        });

    }

    public final void verifySign(String encryptCert) {
        // Checks a signature using the certificate read from the card together with phone and
        // userName; success reveals the cert-info button.
        ZBSimUtil.getInstance().verifySign(encryptCert, phone, userName, new VreifySignCallback() {
            @Override
            public void onError(String errMsg) {
                showToast("认证失败" + errMsg);
                appendLog("认证失败" + errMsg);
            }

            @Override
            public void onSuccess() {
                showToast("认证成功");
                appendLog("认证成功,流程结束");
                showCerButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public final void verifyPin(String pin, boolean isRequestFlow) {
        ZBSimUtil.getInstance().verifyPin(pin, "01", new VerifyPinCallBack() {
            @Override
            public void onSuccess(PinInfo pinInfo) {
                if (pinInfo != null) {
                    // Only remainingRetries 0 is handled as success: it sets pinVerified,
                    // continues to checkContainer and returns before the reset below. A value of 3
                    // or 1 logs resultCode, and any other value logs pinValue.
                    switch (pinInfo.remainingRetries) {
                        case 0:
                            appendLog("pin校验成功,pin正确");
                            pinVerified = true;
                            checkContainer(containerId, isRequestFlow);
                            return;
                        case 3:
                            appendLog("pin校验失败,pin已被锁定:" + pinInfo.resultCode);
                            break;
                        case 1:
                            appendLog("pin校验失败,重试次数:" + pinInfo.resultCode);
                            break;
                        default:
                            appendLog("pin校验失败," + pinInfo.pinValue);
                    }
                } else {
                    appendLog("pin校验失败,发生错误");
                }
                // Reached by every path except case 0, including a null PinInfo.
                pinVerified = false;
            }

            @Override
            public void onError(PinInfo pinInfo) {

            }
        });
    }

    public final void writeCard(String encryptCert) {
        ZBSimUtil.getInstance().writeCard(encryptCert, true, new WriteCardCallback() {
            @Override
            public void onError(String reason) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLog("证书写入失败" + reason);
                    }
                });

            }

            @Override
            public void onSuccess() {
                // Runs on the UI thread, then reports the write through noticeCerState, which
                // queries certState again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLog("证书写入成功");
                        noticeCerState();
                    }
                });

            }
        });
    }
}
