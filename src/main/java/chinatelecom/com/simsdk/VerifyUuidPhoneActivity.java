/*
 * Screen that collects a phone value and an app id, asks for Bluetooth and location permissions
 * when created, and runs ZBSimUtil verification and PIN operations. onCreate sets up focus
 * animations and three button handlers, then requests a permission set chosen by API level under
 * request code 1. onRequestPermissionsResult handles that code: if any permission is denied, a
 * dialog either asks again with the same array and code, which comes back to the same handler, or
 * closes the activity. The verify button checks both fields, stores the app id on the shared
 * ZBSimUtil instance, then calls startVerify, whose callbacks write progress and the outcome into
 * iccidView.
 */
package chinatelecom.com.simsdk;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.callback.ResetPinCallBack;
import chinatelecom.com.zbsimsdk.callback.UpDatePinCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;

public class VerifyUuidPhoneActivity extends BaseActivity {

    public EditText mPhoneEdit;
    public EditText mAppidEdit;
    public TextView iccidView;
    public Button button,changePin,resetPin;

    /**
     * Default set. onCreate replaces it in both branches before requesting, and the retry dialog
     * reads this field, so it holds the array that was last requested.
     */
    public String[] permissions = new String[]{Manifest.permission.BLUETOOTH,
            Manifest.permission.BLUETOOTH_ADMIN,
            Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN};


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verifyuuid);
        mPhoneEdit = findViewById(R.id.editTextPhone);
        mAppidEdit = findViewById(R.id.editappid);
        iccidView = findViewById(R.id.iccidtext);
        button = findViewById(R.id.button);
        changePin = findViewById(R.id.changepin);
        resetPin = findViewById(R.id.resetepin);

        // 设置焦点变化监听器
        mPhoneEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // 当获取焦点时，增大 EditText 的尺寸
            if (hasFocus) {
                // Focus scales the field to 110% over 200 ms, and losing focus returns it to 100%.
                // Scaling changes drawing only, not layout, so nearby views do not move.
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
            }
        });

        // 设置焦点变化监听器
        mAppidEdit.setOnFocusChangeListener((v, hasFocus) -> {
            // 当获取焦点时，增大 EditText 的尺寸
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
            }
        });


        button.setOnClickListener(view -> {
            // 获取输入内容
            String phoneNumber = mPhoneEdit.getText().toString();
            String appId = mAppidEdit.getText().toString();
            // 验证输入内容的合法性
            if (!isInputValid(phoneNumber, appId)) {
                Toast.makeText(this, "请输入正确的账户信息!", Toast.LENGTH_SHORT).show();
                return;
            }

            // 输入验证通过，继续处理...
            ZBSimUtil.getInstance().setAppId(appId);
            startVerify(phoneNumber);

        });
        resetPin.setOnClickListener(v -> {
            // The phone text is read at click time and passed as the last argument, and either
            // callback result is shown as a toast.
            ZBSimUtil.getInstance().resetPIN(VerifyUuidPhoneActivity.this,"123456", new ResetPinCallBack() {
                @Override
                public void onError(String err) {
                    showToast(err);
                }

                @Override
                public void onSuccess(String message) {
                    showToast(message);
                }
            },mPhoneEdit.getText().toString());
        });

        changePin.setOnClickListener(v -> {
            // The phone text is read at click time and passed with no emptiness check. Only
            // errorMessage is displayed, and errorCode is not shown.
            String phone = mPhoneEdit.getText().toString();
            ZBSimUtil.getInstance().updatePIN(VerifyUuidPhoneActivity.this,phone, new UpDatePinCallBack() {
                @Override
                public void onError(String errorCode, String errorMessage) {
                    showToast(errorMessage);
                }

                @Override
                public void onSuccess(String result) {
                    showToast(result);
                }
            });
        });

        //如果是sdk版本大于等于31，就使用如下的权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S){
            permissions = new String[]{Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.BLUETOOTH_SCAN};
        }else {
            permissions = new String[]{Manifest.permission.BLUETOOTH,
                    Manifest.permission.BLUETOOTH_ADMIN,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION};
        }
        //请求权限
        requestPermissions(permissions, 1);

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i("蓝牙", "onRequestPermissionsResult ....." + requestCode);
        switch (requestCode) {
            case 1:
                boolean allPermissionsGranted = true;
                // If grantResults is empty, the loop does not run and the flag stays true, so no
                // dialog appears. For example, results {GRANTED, DENIED} set the flag to false at
                // the second entry.
                for (int grantResult : grantResults) {
                    Log.i("蓝牙", "申请权限结果====" + grantResult);
                    // One denial is enough to stop checking.
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        allPermissionsGranted = false;
                        break;
                    }
                }

                if (allPermissionsGranted) {
                    Log.i("蓝牙", "同意所有权限 ..onRequestPermissionsResult...");
                } else {
                    Log.i("蓝牙", "反对权限 ..onRequestPermissionsResult...");
                    // Confirm requests the same array again under code 1, so the result returns
                    // here and another denial shows this dialog again. Cancel closes the activity.
                    AlertDialog.Builder builder = new AlertDialog.Builder(VerifyUuidPhoneActivity.this);
                    builder.setMessage("使用蓝牙需要允许权限, 是否再次开启?")
                            .setTitle("提示")
                            .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ActivityCompat.requestPermissions(VerifyUuidPhoneActivity.this, VerifyUuidPhoneActivity.this.permissions, 1);
                                }
                            }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    finish();
                                }
                            });
                    builder.create().show();
                }
                break;

        }
    }

    /**
     * 验证输入内容的合法性
     */
    public final boolean isInputValid(String phoneNumber, String appId) {
        // TextUtils.isEmpty is true for null or zero length, so "" fails but " " passes.
        return !TextUtils.isEmpty(phoneNumber) && !TextUtils.isEmpty(appId);

    }

    /**
     * 开始验证
     *
     * @param phoneNumber 账户uuid
     */
    public final void startVerify(String phoneNumber) {
        // The phone value is passed as the account identifier, and results arrive through the
        // three callbacks.
        ZBSimUtil.getInstance().verify(VerifyUuidPhoneActivity.this, phoneNumber, new VerifyCallBack() {
            @Override
            public void onError(String errCode, String errMsg) {
                // The error text is posted through runOnUiThread, so the view is changed on the
                // main thread whichever thread delivers the error.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        iccidView.setText("认证失败" + errMsg);
                    }
                });
            }

            @Override
            public void onProcess(String msg) {
                // Each progress message replaces the previous text, so only the latest step is
                // visible.
                iccidView.setText("认证中:"+msg);
            }

            @Override
            public void onSuccess(String iccid) {
                // The returned iccid is shown after the success prefix.
                iccidView.setText("认证成功:"+iccid);
            }
        });
    }


}
