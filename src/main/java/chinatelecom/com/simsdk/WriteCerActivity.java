/*
 * Runs the certificate workflow for a SIM card through the ZBSimUtil singleton, logging each step
 * to descText. onCreate reads the intent extras and binds the buttons, then passes the activity
 * and phone to the singleton before connecting. A successful connection triggers checkCertState,
 * which sets certState and shows either the request or the verify layout. A button tap then runs
 * PIN verification, the container check and an order request, and branches on certState. State "1"
 * exports the card's certificate and verifies it, state "2" signs, applies for, downloads, writes
 * and reports a certificate, and state "3" downloads, writes and reports one. The asynchronous
 * steps pass data through shared fields (certState, orderNo, signData, pinVerified), so each step
 * depends on the fields set by the step before it.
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
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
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

/**
 * The public fields are the workflow's shared state, and nested callbacks read and overwrite them
 * between asynchronous steps.
 */
public class WriteCerActivity extends BaseActivity {
    /**
     * 连接
     */
    public TextView connectOmaView;

    /**
     * 动画
     */
    public LottieAnimationView animationView;

    /**
     * checkCertState toggles these two layouts so that only one of them is visible after each
     * state answer.
     */
    public RelativeLayout requestLayout;
    public RelativeLayout verifyLayout;
    /**
     * All four buttons get their listeners in bindListeners, but checkCertState replaces the
     * requestButton listener when the state code is "462".
     */
    public MaterialButton requestButton;
    public MaterialButton verifyButton;
    public MaterialButton showCertButton;
    public MaterialButton changePinButton;

    public TextView descText;
    /**
     * Becomes true only after a PIN check whose remainingRetries is 0, or after a successful PIN
     * change. The click handlers use it to skip the PIN dialog and go straight to requestOrder.
     */
    public boolean pinVerified;
    /**
     * phone
     **/
    public String phone;
    public String bleKey;
    public String userName;
    /**
     * Set only in the remainingRetries 0 branch of verifyPin, so it holds the last PIN that
     * passed.
     */
    public String pin;
    /**
     * 证书状态
     **/
    public String certState = "0";
    /**
     * orderNo
     **/
    public String orderNo;
    /**
     * signData
     **/
    public String signData;
    public String appId;


    /**
     * Must run after onCreate has resolved the views, or the button references are still null.
     * Three buttons delegate to private handlers, and the view-cert button fetches user info keyed
     * by the current phone.
     */
    public final void bindListeners() {
        /**
         * 申请证书写入
         */
        requestButton.setOnClickListener(v -> onRequestClick(v));

        /**
         * 重新认证
         */
        verifyButton.setOnClickListener(v -> onVerifyClick(v));

        /**
         * 修改pin
         */
        changePinButton.setOnClickListener(v -> onChangePinClick(v));

        /**
         * 查看证书
         */
        showCertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                //获取证书信息
                ZBSimUtil.getInstance().requestUserinfo(phone, new RequestUserinfoCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        // A failure only lands in the log, and no dialog opens.
                        appendLogText(errorMessage);
                    }

                    @Override
                    public void onSuccess(String encryptCert) {
                        try {
                            // Commas become line breaks so each comma-separated field shows on its
                            // own line, for example "a,b,c" is shown as three lines.
                            String formatEncryptCert = encryptCert.replace(",", "\n");
                            showCertDialog(formatEncryptCert);
                        } catch (Exception e) {
                            showCertDialog(e.getMessage());
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    public final void showCertDialog(String formatEncryptCert) {
        // The dialog is built inside runOnUiThread because this method is reached from a network
        // callback, and views and dialogs must be created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(WriteCerActivity.this);
                View dialogView = LayoutInflater.from(WriteCerActivity.this).inflate(R.layout.dialog_layout, null);
                TextView encryptCert = dialogView.findViewById(R.id.text_encryptCert);
                TextView signCert = dialogView.findViewById(R.id.text_signCert);
                TextView lraInfo = dialogView.findViewById(R.id.text_lraInfo);
                View btnConfirm = dialogView.findViewById(R.id.confirm_button);
                encryptCert.setText(formatEncryptCert);
                builder.setView(dialogView);
                // Not cancelable, so back presses and outside taps do nothing, and only the
                // confirm button closes the dialog.
                builder.setCancelable(false);
                AlertDialog alertDialog = builder.create();
                Window alertDialogWindow = alertDialog.getWindow();
                // A transparent window background lets the inflated layout's own background and
                // shape show. Full width with wrapped height keeps the dialog centred across the
                // screen.
                alertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alertDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                alertDialogWindow.setGravity(Gravity.CENTER);
                alertDialog.show();
                // The listener captures alertDialog, which is why it is attached after create
                // rather than before.
                btnConfirm.setOnClickListener(v -> alertDialog.dismiss());
            }
        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views below must be looked up after setContentView, because findViewById only
        // searches the inflated layout.
        setContentView(R.layout.activity_demo2);
        connectOmaView = findViewById(R.id.connect_oma);
        animationView = findViewById(R.id.animation_oma);
        requestLayout = findViewById(R.id.layout_request);
        verifyLayout = findViewById(R.id.layout_verfy);
        descText = findViewById(R.id.text_desc);
        requestButton = findViewById(R.id.btn_request);
        verifyButton = findViewById(R.id.btn_verfy);
        showCertButton = findViewById(R.id.btn_showcer);
        changePinButton = findViewById(R.id.btn_changepin);

        // getStringExtra returns null for a missing extra, and these values are passed on
        // unchecked to the singleton calls.
        phone = getIntent().getStringExtra("phone");
        userName = getIntent().getStringExtra("userName");
        appId = getIntent().getStringExtra("appId");
        bleKey = getIntent().getStringExtra("bleKey");

        bindListeners();
        //初始化操作
        ZBSimUtil.getInstance().setActivity(this);

        // The singleton receives the activity and phone before connectSim, so its later calls run
        // with this context.
        ZBSimUtil.getInstance().setPhone(phone);

        //连接操作
        connectSim();

    }

    /**
     * 开启连接
     *
     */
    public final void connectSim() {
        // Both results are posted to the UI thread because the handlers change views whatever
        // thread the SDK reports on.
        ZBSimUtil.getInstance().connectDevice(this, true, phone, new SimBaseClass.ConnectCallBack() {

            @Override
            public void connectFail(String errorCode) {
                runOnUiThread(() -> showConnectFailed(errorCode));
            }

            @Override
            public void connectSuccess(String type, String message) {
                runOnUiThread(() -> showConnectSuccess(type));
            }
        });
    }

    /**
     * Only a successful connection starts the certificate flow, through checkCertState. A failed
     * connection stops at logging.
     */
    private void showConnectSuccess(String type) {
        playLoadingAnimation(animationView);
        connectOmaView.setVisibility(View.VISIBLE);
        connectOmaView.setText("sim卡\n已连接");
        appendLogText(type);
        checkCertState();
    }

    private void showConnectFailed(String errorCode) {
        playFailAnimation(animationView);
        connectOmaView.setText("sim卡\n未连接");
        connectOmaView.setVisibility(View.VISIBLE);

        appendLogText("sim卡连接失败" + errorCode);
        // Error code "3" is reported as a link that already exists. Any other code gets the
        // generic insert-the-SIM message with the code appended.
        if (TextUtils.equals(errorCode, "3")) {
            appendLogText("  已经建立过链接,无法再次建立");
        } else {
            appendLogText("  链接sim卡失败,请确认已插入sim卡,错误码: " + errorCode);
        }
    }


    /**
     * 检测容器,完成后请求订单号
     */
    public final void checkContainer() {
        // Both the error and success callbacks continue to requestOrder, so a failed container
        // check is logged but does not stop the flow.
        ZBSimUtil.getInstance().checkContainer(new CheckContanerCallback() {
            @Override
            public void onError(String errMsg) {
                appendLogText("检测容器失败: " + errMsg);
                requestOrder();
            }

            @Override
            public void onProcess(String msg) {
                appendLogText("正在检测容器:.. " + msg);

            }

            @Override
            public void onSuccess(String sucMsg) {
                appendLogText("检测容器完成:" + sucMsg);
                requestOrder();
            }
        });
    }

    /**
     * nextstep
     * 证书状态: 0 初始状态 1证书有效 2未获取过证书 需要申请证书 3已下载未写入
     */
    public final void checkCertState() {
        // Maps server answers to certState. Success gives "1". Error codes "460" or "375" give
        // "2", and "462" gives "3". A network error gives "0". Error code "422" and any other code
        // leave certState and the layouts unchanged.
        requestCertState(phone, new RequestCerStateCallback() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                if (TextUtils.equals(errorCode, "422")) {
                    appendLogText(errorCode + errorMessage + "证书过期,写卡流程正常不应该出现此状态");
                } else if (TextUtils.equals(errorCode, "460") || TextUtils.equals(errorCode, "375")) {
                    certState = "2";
                    requestLayout.setVisibility(View.VISIBLE);
                    verifyLayout.setVisibility(View.GONE);
                    showCertButton.setVisibility(View.GONE);
                    appendLogText("证书状态......无有效证书" + errorMessage);
                } else if (TextUtils.equals(errorCode, "462")) {
                    certState = "3";
                    requestLayout.setVisibility(View.VISIBLE);
                    verifyLayout.setVisibility(View.GONE);
                    showCertButton.setVisibility(View.GONE);
                    appendLogText("证书状态......上次未成功写入,请重新申请写入" + errorMessage);

                    requestButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ZBSimUtil.getInstance().verify(WriteCerActivity.this, phone, new VerifyCallBack() {
                                @Override
                                public void onProcess(String msg) {

                                }

                                @Override
                                public void onError(String errCode, String errMsg) {
                                    appendLogText("认证失败" + errCode + errMsg);
                                }

                                @Override
                                public void onSuccess(String msg) {
                                    appendLogText("重新写入成功,流程结束");
                                    // After a successful verify, the state is queried again so the
                                    // layouts match the card's new status.
                                    checkCertState();
                                }
                            });

                        }
                    });

                } else {
                    // Unrecognised codes are only logged, and the layouts keep their previous
                    // visibility.
                    appendLogText(errorCode + errorMessage);
                }
            }

            @Override
            public void onSuccess(String sucMsg) {
                // A valid certificate hides the request layout and shows the verify layout and the
                // view-cert button.
                certState = "1";
                requestLayout.setVisibility(View.GONE);
                verifyLayout.setVisibility(View.VISIBLE);
                showCertButton.setVisibility(View.VISIBLE);
                appendLogText("证书状态......证书有效,无需申请证书");
            }

            @Override
            public void onNetError() {
                // Resetting to "0" makes the next requestOrder fall into its else branch and query
                // the state again.
                certState = "0";
                appendLogText("证书状态接口异常......");
            }
        });
    }

    /**
     * nextstep =========下载证书
     */
    public final void downloadCert(String phone, String orderNo) {
        // Part of the state "2" chain (applyCert → downloadCert → writeCard → noticeCertState).
        // The downloaded cert text is handed unchanged to writeCard.
        ZBSimUtil.getInstance().downloadCertificate(phone, orderNo, new DownloadCerCallback() {
            @Override
            public void onError(String errorMessage) {
                appendLogText("证书下载失败...." + errorMessage);
            }

            @Override
            public void onSuccess(String msg, String cert, String lraInfo) {
                appendLogText("证书下载成功....开始写入证书");
                writeCard(cert);
            }
        });
    }

    /**
     * nextstep--获取签名数据
     */
    public final void requestSignData() {
        // Works in two stages: the server supplies the data to be signed for orderNo, then the
        // card signs it through an APDU call. Only a card-side failure calls checkCertState again,
        // while a server failure is only logged.
        ZBSimUtil.getInstance().requestSignData(orderNo, new RequestSignDataCallback() {
            @Override
            public void onError(String errorMessage) {
                appendLogText("待签名数据获取失败" + errorMessage);
            }

            @Override
            public void onSuccess(String signData) {
                appendLogText("待签名数据获取成功");
                //获取签名数据
                ZBSimUtil.getInstance().signData(signData, new APDUCallBack() {
                    @Override
                    public void onError(String errCode, String errMsg) {
                        appendLogText("待签名数据获取失败-" + errCode + errMsg);
                        checkCertState();

                    }

                    @Override
                    public void onSuccess(BleSimResponse response) {
                        // isSuccessResponse comes from BaseActivity. When it passes, respDesc
                        // carries the signature.
                        if (isSuccessResponse(response)) {
                            // The qualified name is needed because the callback parameter signData
                            // shadows the field. applyCert reads the field, not a parameter.
                            WriteCerActivity.this.signData = response.respDesc;
                            appendLogText("签名数据获取成功...");
                            appendLogText("开始申请证书...");

                            applyCert(orderNo, phone);
                        } else {
                            appendLogText("签名数据生成失败");
                            checkCertState();

                        }
                    }
                });
            }
        });
    }

    /**
     * nextstep===============申请证书
     *
     * @param orderNo orderNo
     * @param phone   phone
     */
    public final void applyCert(String orderNo, String phone) {
        // Sends the signData field, so requestSignData must have stored it first. An application
        // failure calls checkCertState again to refresh the layouts.
        ZBSimUtil.getInstance().applyCert(phone, signData, orderNo, new ApplyCerCallback() {
            @Override
            public void onError(String errorMessage) {
                appendLogText("证书申请失败" + errorMessage);
                checkCertState();

            }

            @Override
            public void onSuccess() {
                appendLogText("证书申请成功");
                downloadCert(phone, orderNo);
            }
        });
    }

    /**
     * Rebuilds the whole log string on every call, so the text only grows. Each entry is prefixed
     * with a newline: "" then "a" becomes "\na". The method touches a view, so it must run on the
     * UI thread.
     */
    public final void appendLogText(String text) {
        String msg = descText.getText().toString() + "\n" + text;
        descText.setText(msg);
    }

    /**
     * 请求证书状态 信息
     */
    public final void requestCertState(String phone, RequestCerStateCallback callBack) {
        // A thin wrapper, so checkCertState can hand its own callback straight to the SDK.
        ZBSimUtil.getInstance().requestCerState(phone, callBack);
    }

    /**
     * nextStep--获取订单号===================
     */
    public final void requestOrder() {
        // Both click handlers end here, so the branch is chosen from certState and not from which
        // button was tapped.
        ZBSimUtil.getInstance().requestOrderInfo(phone, false, new RequestOrderCallback() {
            @Override
            public void onError(String errorMessage) {
                appendLogText(errorMessage);
            }

            @Override
            public void onSuccess(String order) {

                // The order number is saved to the field before branching because every branch
                // reads orderNo from the field, not from this parameter.
                orderNo = order;
                appendLogText("订单号请求成功,订单号为:" + orderNo);

                // Branches on certState: "1" leads to exportCert, "2" to requestSignData and "3"
                // to downloadAndWriteCert. "0" or any other value calls checkCertState and stops,
                // so the user must tap again.
                if (TextUtils.equals(certState, "1")) {
                    //证书已经申请过,执行证书导出操作
                    exportCert();
                } else if (TextUtils.equals(certState, "2")) {
                    //证书尚未申请,执行证书申请操作
                    requestSignData();
                } else if (TextUtils.equals(certState, "3")) {
                    //证书已生成,但是未写入,进行下载与写入操作
                    downloadAndWriteCert();
                } else {
                    appendLogText("证书状态获取失败,重新获取中..." + certState);
                    //需要重新获取证书状态
                    checkCertState();
                }
            }
        });
    }

    /**
     * 已下载证书写入
     */
    public final void downloadAndWriteCert() {
        // Runs the same download, write and notice steps as downloadCert, writeCard and
        // noticeCertState, but inline. It does not post to the UI thread, and it ends without a
        // final checkCertState, so the layouts keep their state "3" visibility after a successful
        // notice.
        ZBSimUtil.getInstance().downloadCertificate(phone, orderNo, new DownloadCerCallback() {
            @Override
            public void onError(String errorMessage) {
                appendLogText("证书下载失败...." + errorMessage);
            }

            @Override
            public void onSuccess(String msg, String cert, String lraInfo) {
                appendLogText("证书下载成功....开始写入证书");
                ZBSimUtil.getInstance().writeCard(cert, true, new WriteCardCallback() {
                    @Override
                    public void onError(String errorMessage) {
                        appendLogText("证书写入失败" + errorMessage);
                    }

                    @Override
                    public void onSuccess() {

                        appendLogText("证书写入成功");

                        //证书写入后告知证书写入状态
                        ZBSimUtil.getInstance().noticeCerState(phone, WriteCerActivity.this.orderNo, new NoticeCerStateCallback() {
                            @Override
                            public void onError(String errorMessage) {
                                appendLogText("证书写入接口请求失败" + errorMessage);

                            }

                            @Override
                            public void onSuccess() {
                                appendLogText("证书写入接口请求成功");

                            }
                        });
                    }
                });
            }
        });
    }

    /**
     * 导出证书与认证
     */

    public final void exportCert() {
        // State "1" path: reads the certificate off the card, then passes it to verifySign on the
        // UI thread.
        ZBSimUtil.getInstance().readCard(new ReadCardCallback() {
            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLogText("导出失败:" + errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess(String cert) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the certificate's length is logged, and the full text goes to
                        // verifySign.
                        appendLogText("导出成功,证书长度" + cert.length());
                        verifySign(cert);
                    }
                });

            }
        });
    }

    /**
     * nextstep==============修改pin
     *
     * @param showDialog
     */
    public final void changePin(boolean showDialog) {
        // onChangePinClick is the only shown caller and passes true, so a successful change only
        // sets pinVerified. A false argument would also continue into checkContainer and the order
        // flow.
        ZBSimUtil.getInstance().updatePIN(this, phone, new UpDatePinCallBack() {
            @Override
            public void onError(String errorCode, String errorMessage) {
                appendLogText("pin修改失败" + errorMessage);
            }

            @Override
            public void onSuccess(String result) {
                appendLogText("pin修改成功\n  请勿遗忘(正式版本不会显示此信息)" + result);
                pinVerified = true;
                if (!showDialog) {
                    checkContainer();
                }
            }
        });
    }


    /**
     * pin弹窗
     */
    public final void showPinDialog() {

        // Built directly on the calling thread, which is the click handler on the UI thread.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        View dialogView = LayoutInflater.from(this).inflate(R.layout.pin_dialog_layout, null);
        EditText inputPin = dialogView.findViewById(R.id.input_pin);


        builder.setView(dialogView);
        builder.setCancelable(false);
        AlertDialog alertDialog = builder.create();

        Window alertDialogWindow = alertDialog.getWindow();
        alertDialogWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        alertDialogWindow.setGravity(Gravity.CENTER);

        alertDialog.show();

        View btnConfirm = dialogView.findViewById(R.id.confirm_button);
        btnConfirm.setOnClickListener(v -> {
            // An empty field shows a toast and keeps the dialog open. Otherwise verification
            // starts and the dialog closes at once, whatever the result, so a wrong PIN means
            // tapping the button again.
            if (TextUtils.isEmpty(inputPin.getText())) {
                showToast("请输入pin码");
            } else {
                verifyPin(inputPin.getText().toString());
                alertDialog.dismiss();

            }

        });
    }


    /**
     * 认证
     *
     * @param data      data
     */
    public final void verifySign(String data) {
        ZBSimUtil.getInstance().verifySign(data, phone, userName, new VreifySignCallback() {
            @Override
            public void onError(String errorMessage) {
                showToast("认证失败" + errorMessage);
                appendLogText("认证失败" + errorMessage);
            }

            @Override
            public void onSuccess() {
                showToast("认证成功");
                appendLogText("认证成功,流程结束");
            }
        });
    }

    /**
     * pin码校验
     *
     * @param pin Pin码
     */
    public final void verifyPin(String pin) {
        // On success, the branch is chosen by remainingRetries, and only 0 continues the flow.
        ZBSimUtil.getInstance().verifyPin(pin, "01", new VerifyPinCallBack() {

            @Override
            public void onError(PinInfo pinInfo) {
                appendLogText("pin校验失败,发生错误" + pinInfo.errorMessage);
                pinVerified = false;
            }

            @Override
            public void onSuccess(PinInfo pinInfo) {
                // The success callback still checks for a null PinInfo and logs a retry message in
                // that case.
                if (pinInfo != null) {
                    switch (pinInfo.remainingRetries) {
                        // Value 0 stores the PIN, sets the flag and starts checkContainer. The
                        // return skips the reset to false at the end.
                        case 0:
                            appendLogText("pin校验成功,pin正确");
                            WriteCerActivity.this.pin = pin;
                            pinVerified = true;
                            checkContainer();
                            return;
                        // Values 3 and 1 log resultCode, then break out to the shared pinVerified
                        // = false below.
                        case 3:
                            appendLogText("pin校验失败,pin已被锁定:" + pinInfo.resultCode);
                            break;
                        case 1:
                            appendLogText("pin校验失败,重试次数:" + pinInfo.resultCode);
                            break;
                        // Any other count, for example 2, clears the flag and logs pinValue,
                        // returning before the shared reset.
                        default:
                            pinVerified = false;
                            appendLogText("pin校验失败," + pinInfo.pinValue);
                            return;
                    }
                } else {
                    appendLogText("pin校验失败,发生错误,请重试");
                }
                pinVerified = false;
            }
        });
    }


    /**
     * 写卡操作
     */
    public final void writeCard(String cert) {
        // The true flag is passed to the SDK as is. On success, the UI thread logs and moves on to
        // noticeCertState.
        ZBSimUtil.getInstance().writeCard(cert, true, new WriteCardCallback() {
            @Override
            public void onError(String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLogText("证书写入失败" + errorMessage);
                    }
                });
            }

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        appendLogText("证书写入成功");
                        noticeCertState();
                    }
                });
            }
        });
    }

    /**
     * 通知证书写入状态
     */
    public final void noticeCertState() {
        // Reports the written certificate to the server for this phone and orderNo. Success calls
        // checkCertState, so a state "1" answer then hides the request layout and shows the verify
        // layout.
        ZBSimUtil.getInstance().noticeCerState(phone, orderNo, new NoticeCerStateCallback() {
            @Override
            public void onError(String errorMessage) {
                appendLogText("证书写入失败" + errorMessage);
            }

            @Override
            public void onSuccess() {
                appendLogText("证书写入成功,写入流程结束");
                checkCertState();
            }
        });
    }


    /**
     * Taps before PIN verification go to the dialog. There, a PIN with remainingRetries 0 leads on
     * through checkContainer to requestOrder, so both routes reach the same branch.
     */
    private void onVerifyClick(View v) {
        if (pinVerified) {
            requestOrder();
        } else {
            showPinDialog();
        }
    }

    /**
     * 执行写卡操作请求订单，先获取pin信息 如果pin未校验则需要重新校验pin。Pin校验成功后才可以进行下一步的操作
     */

    private void onRequestClick(View v) {
        // Same logic as onVerifyClick: certState, not the button, decides what requestOrder does
        // next.
        if (pinVerified) {
            requestOrder();
        } else {
            //pin未校验,重新校验
            showPinDialog();
        }
    }


    /**
     * Passes true, so a successful PIN change does not continue into the order flow.
     */
    private void onChangePinClick(View v) {
        changePin(true);
    }

}
