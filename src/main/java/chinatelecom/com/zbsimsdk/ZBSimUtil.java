/*
 * Drives a SIM security applet over a BLE or OMA channel and a remote HTTPS service, and combines
 * the two into PIN, key, certificate and signing flows. Card work goes through simClient.sendApdu
 * with commands from SimCommandBuilder. Each step continues inside the APDUCallBack of the step
 * before it, so a flow is a chain of nested callbacks rather than sequential code. Every server
 * call builds an ordered parameter map, signs it with appendSignature, SM4-encrypts it under a
 * fresh key k1, wraps k1 with SM2 and posts the envelope through OkGo, and ResponseDecryptor gets
 * the same k1 for the reply. The singleton keeps session state that later steps read (simClient,
 * publicKey, certStatusId, certAppId, lraInfo, pinVerifying, phone, activity), so init must run
 * first and a connect must come before any card call.
 */
package chinatelecom.com.zbsimsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import app.sim.OmaSimClass;
import app.sim.OmaSimClient;
import app.sim.SimCommandBuilder;
import app.sim.messages.ResponseMessages;
import app.network.auth.ResponseDecryptor;
import app.ui.pin.PinStyleFactory;
import app.crypto.FileLogger;
import app.crypto.SM2Crypto;
import app.crypto.SM4Crypto;

import chinatelecom.com.zbsimsdk.baseclass.SimBLEClass;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.callback.BaseCallBack;
import chinatelecom.com.zbsimsdk.callback.CheckActiveCallBack;
import chinatelecom.com.zbsimsdk.callback.CheckResetPinCallBack;
import chinatelecom.com.zbsimsdk.callback.ClientLopginCallBack;
import chinatelecom.com.zbsimsdk.callback.ConnectCallBack;
import chinatelecom.com.zbsimsdk.callback.GetBleKeyByNameCallBack;
import chinatelecom.com.zbsimsdk.callback.GetConfigValueCallBack;
import chinatelecom.com.zbsimsdk.callback.ResetPinCallBack;
import chinatelecom.com.zbsimsdk.callback.UpDatePinCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;
import chinatelecom.com.zbsimsdk.netdata.OkBaseResponse;
import chinatelecom.com.zbsimsdk.netdata.callback.ApplyCerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.CheckContanerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.DownloadCerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.NoticeCerStateCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.PrivateDecryptCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.PubEncryptCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestCerStateCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestOrderCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestSignDataCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.RequestUserinfoCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.SaveUuidPhoneNumberCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.SignCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.VerifyUuidCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.VreifySignCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.WriteCardCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.ZQReadCardCallback;
import chinatelecom.com.zbsimsdk.netdata.response.ActiveCardAppResponse;
import chinatelecom.com.zbsimsdk.netdata.response.ApplyCerResponse;
import chinatelecom.com.zbsimsdk.netdata.response.ClientLoginResponse;
import chinatelecom.com.zbsimsdk.netdata.response.DownloadCerResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetBleKeyByNameResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetConfigValueCerResponse;
import chinatelecom.com.zbsimsdk.netdata.response.GetPinCodeStateResponse;
import chinatelecom.com.zbsimsdk.netdata.response.RequestCerStateResponse;
import chinatelecom.com.zbsimsdk.netdata.response.RequestOrderResponse;
import chinatelecom.com.zbsimsdk.netdata.response.RequestSignResponse;
import chinatelecom.com.zbsimsdk.netdata.response.RequestUserinfoResponse;
import chinatelecom.com.zbsimsdk.netdata.response.VerifySignResponse;
import chinatelecom.com.zbsimsdk.netdata.response.VerifyUuidPhoneNumberResponse;
import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import com.jalnovia.sec.common.apdu.APDUUtil;
import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm4.SM4Util;
import com.jalnovia.sec.common.util.Ints;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;
import com.jalnovia.sec.common.util.TimestampUtil;
import com.fm.ble.GeneralBle;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.cookie.CookieJarImpl;
import com.lzy.okgo.cookie.store.MemoryCookieStore;
import com.lzy.okgo.https.HttpsUtils;
import com.lzy.okgo.interceptor.HttpLoggingInterceptor;
import com.lzy.okgo.model.HttpHeaders;
import com.lzy.okgo.model.HttpParams;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.PostRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import okhttp3.OkHttpClient;

/**
 * Used as a singleton through getInstance. Its public fields are read and written by its own
 * methods and also by separate callback classes through the static helpers at the end, so a
 * field's value at any moment depends on which flow last ran.
 */
public class ZBSimUtil {
    /**
     * Read only inside initHttpClient, so changing it after that call has no effect on the HTTP
     * client already installed.
     */
    public static boolean debugLogEnabled = true;
    @SuppressLint("StaticFieldLeak")
    public static volatile ZBSimUtil instance;
    /**
     * Static, so one container id is shared by every instance and every flow. Key export, signing,
     * container creation and certificate read and write all use it, so setContainerId must be
     * called before any of them.
     */
    public static String containerId;
    /**
     * Text collected by appendLog. init replaces it with a new buffer, which drops every earlier
     * entry.
     */
    public static StringBuffer logBuffer;
    /**
     * Bytes per READ BINARY or UPDATE BINARY chunk. In the hex strings that writeCertChunk slices,
     * one chunk is 200 characters.
     */
    public static final Integer chunkSize = 100;
    /**
     * Length of the certificate length header in hex characters, i.e. 2 bytes. These are the 2
     * bytes that readCard reads at offset 0 and that readCertChunk skips with its +2 offset.
     */
    public static final Integer headerLength = 4;
    /**
     * Set by init and used for toasts, channel setup and permission checks, so most methods fail
     * if init has not run.
     */
    public Context context;
    public String lraInfo;
    /**
     * Certificate status from the last getCertStatus reply. A value of "00" makes
     * downloadCertificate, applyCert and writeCard refuse to run, and both connect methods reset
     * it to "".
     */
    public String certStatusId;
    public volatile SimBaseClass simClient;
    /**
     * Only reset to false by the connect methods in this class.
     */
    public boolean busy;
    public String phone;
    public String userName;
    public String bleKey;
    /**
     * Order id that applyCertWithSignData and downloadAppliedCert send. Callback classes write it
     * through setCertAppId, and connect clears it.
     */
    public String certAppId;
    /**
     * Owner of the dialogs and PIN input screens. verify, sim_Connect, resetPIN and updatePIN set
     * it; other flows rely on an earlier setActivity.
     */
    public Activity activity;
    public String appId = "";
    public String applicationId = "";
    /**
     * Last public key the card returned from export or key generation. requestSignData sends this
     * value, and sign treats an empty value as a sign that it must export first.
     */
    public String publicKey = "";
    /**
     * Base for every endpoint path. It is read once at construction from the system property
     * simsdk.baseUrl, with a built-in fallback.
     */
    public final String baseUrl;
    /**
     * Set true when handlePinResult sees a verified PIN, and set false on every failure path and
     * on connect.
     */
    public boolean pinVerifying;
    /**
     * Starts as "0". In this class it is read and written only through getPinState and
     * setPinState.
     */
    public String pinState;
    /**
     * requestBluetoothPermissions replaces this with a list chosen by the SDK level.
     */
    public String[] permissions;

    public ZBSimUtil() {
        // System properties are read only here, so simsdk.baseUrl must be set before the first
        // getInstance call.
        baseUrl = System.getProperty("simsdk.baseUrl", "https://203.0.113.10:8443");
        pinVerifying = false;
        pinState = "0";
        permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN",
                "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN"};
    }

    /**
     * Success is decided by APDUUtil from the status word alone. Several methods instead compare
     * respCode with "9000" directly, which accepts only that exact code.
     */
    public static boolean isSuccess(BleSimResponse response) {
        return APDUUtil.isAPDUSuccess(response.respCode);
    }

    /**
     * Opens the PIN input first and then dismisses the explanatory dialog. The view argument is
     * unused and only matches the click-listener lambda.
     */
    private void onConfirmClicked(VerifyCallBack verifyCallBack, boolean renew, AlertDialog verifyAlertDialog, View view) {
        showVerifyPinInput(verifyCallBack, renew);
        verifyAlertDialog.dismiss();
    }

    /**
     * Creates the buffer on first use, so logging works even before init. The formatter is created
     * on each call because SimpleDateFormat is not thread-safe, while StringBuffer synchronizes
     * the appends. Each entry is the time, two spaces, the text and a newline.
     */
    public static void appendLog(String logInfo) {
        if (logBuffer == null) {
            logBuffer = new StringBuffer();
        }
        long l = System.currentTimeMillis();
        Date date = new Date(l);
        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        String time = format.format(date);
        logBuffer.append(time).append("  ").append(logInfo).append("\n");
    }

    /**
     * Encodes the string's bytes in the platform default charset. NO_WRAP keeps the output on one
     * line, which matters because the result goes into JSON fields and signature inputs.
     */
    public static String encodeBase64(String value) {
        return Base64.encodeToString(value.getBytes(), Base64.NO_WRAP);
    }

    /**
     * DEFAULT decoding accepts line breaks in the input. verifySignRequest uses it to turn the
     * base64 certificate text back into raw bytes.
     */
    public static byte[] decodeBase64(String value) {
        byte[] bytes = Base64.decode(value, Base64.DEFAULT);
        return bytes;
    }

    /**
     * 获取当前的操作实例(单例模式 双重校验锁)
     */
    @Keep
    public static ZBSimUtil getInstance() {
        // Double-checked locking. The outer check avoids taking the class lock once the instance
        // exists, and the inner check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (ZBSimUtil.class) {
                if (instance == null) {
                    instance = new ZBSimUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Installs the single OkHttp client that every OkGo.post in this class uses, so it must run
     * before any request. init calls it.
     */
    public final void initHttpClient(Context context) {
        HttpHeaders headers = new HttpHeaders();
        HttpHeaders.setUserAgent("zbsimcard/android");
        headers.put("Content-Type", "application/json");
        HttpParams params = new HttpParams();
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // When logging is on, full request and response bodies are printed under the tag OkGo.
        if (debugLogEnabled) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor("OkGo");
            loggingInterceptor.setPrintLevel(HttpLoggingInterceptor.Level.BODY);
            loggingInterceptor.setColorLevel(Level.INFO);
            builder.addInterceptor(loggingInterceptor);
        }
        // The 25-second limit applies separately to read, write and connect. Because the retry
        // count set below is 0, a timeout goes straight to the request's onError.
        builder.readTimeout(25000L, TimeUnit.MILLISECONDS);
        builder.writeTimeout(25000L, TimeUnit.MILLISECONDS);
        builder.connectTimeout(25000L, TimeUnit.MILLISECONDS);
        // Cookies are kept only in memory. They are shared by all requests in the process and lost
        // when the process ends.
        builder.cookieJar(new CookieJarImpl(new MemoryCookieStore()));
        HttpsUtils.SSLParams sslParams = HttpsUtils.getSslSocketFactory();
        builder.sslSocketFactory(sslParams.sSLSocketFactory, sslParams.trustManager);
        builder.hostnameVerifier(new TrustAllHostnameVerifier());
        // NO_CACHE with a cache time of -1 makes every post go to the network. The common headers
        // add the JSON content type to every request.
        OkGo.getInstance().init(context).setOkHttpClient(builder.build()).setCacheMode(CacheMode.NO_CACHE).setCacheTime(-1L).setRetryCount(0).addCommonHeaders(headers).addCommonParams(params);
        appendLog("okgo初始化完毕");
    }

    /**
     * Parses the string with the "yyyy-MM-dd HH:mm:ss" pattern in the default time zone and
     * compares it with the current time. A null parse result or a parse exception also returns
     * true, so a malformed string counts the same as a past date.
     */
    public final boolean isExpired(String str) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date = dateFormat.parse(str);
            if (date != null) {
                return date.before(new Date());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /**
     * Checks characters 6 and 7 of the PIN-verify response data, which verifyPin stores in
     * errorMessage; "01" there means the default PIN. For example, a 10-character value whose
     * seventh and eighth characters are "01" returns true, while any value shorter than 8
     * characters returns false without looking further.
     */
    public final boolean isDefaultPin(PinInfo pinInfo) {
        if (pinInfo.errorMessage.length() >= 8 && pinInfo.errorMessage.startsWith("01", 6)) {
            return true;
        }
        return false;
    }

    /**
     * Null-safe status check used by requestSignData. A missing response or body falls into the
     * error branch instead of throwing.
     */
    public final boolean checkSignResponse(Response<OkBaseResponse<RequestSignResponse>> response) {
        if (response != null && response.body() != null && response.body().statusCode == 200) {
            return true;
        }
        return false;
    }

    /**
     * Reports a fixed certStatus of "00" for the given order, using the same request envelope as
     * every other server call here.
     */
    public void noticeCerState(String phone, String orderId, NoticeCerStateCallback noticeCerStateCallback) {
        // Fresh SM4 key for this request only. It encrypts the params, is SM2-encrypted into
        // encryptKey, and is handed to ResponseDecryptor to decrypt the reply, so one key must
        // never serve two calls.
        String k1 = SM4Util.genKey();
        // LinkedHashMap keeps insertion order, and that order fixes the sequence of values that
        // appendSignature concatenates. Reordering these puts changes the signature.
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("orderId", orderId);
        params.put("certStatus", "00");
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        // keyId is the same constant in every call. encryptKey holds the base64 of the SM2 output,
        // and params holds the SM4 ciphertext.
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/noticeCertStatus").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<DownloadCerResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<DownloadCerResponse>> errorResponse) {
                super.onError(errorResponse);
                String message;
                try {
                    message = errorResponse.getException().getMessage();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                noticeCerStateCallback.onError("网络链接失败" + message);
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<DownloadCerResponse>> result) {
                OkBaseResponse<DownloadCerResponse> response = result.body();
                // Only status 200 counts as success. Any other status reports returnObj with the
                // code appended to it.
                if (response.statusCode == 200) {
                    noticeCerStateCallback.onSuccess();
                } else {
                    noticeCerStateCallback.onError(response.returnObj + response.statusCode);
                }
            }
        });
    }

    /**
     * Selects the container file and reads its certificate, passing containerId and true to the
     * select command.
     */
    public void readLocalCert(ReadCardCallback readCardCallback) {
        selectAndReadCert(containerId, true, readCardCallback);
    }

    //读卡分两步 首先读前两位 获取证书长度 再依次读取证书内容
    public final void readCard(ReadCardCallback readCardCallback) {
        // Fails at once when there is no channel. The cert buffer is created here and passed on
        // through ReadCertLengthCallback, so every chunk read later appends to this same buffer.
        if (simClient == null) {
            readCardCallback.onError("sim卡未连接");
            return;
        }
        StringBuffer cert = new StringBuffer();
        // Reads 2 bytes at offset 0, which hold the body length.
        String readLength = SimCommandBuilder.getInstance().buildReadBinary(0, 2);
        simClient.sendApdu(readLength, new ReadCertLengthCallback(this, readCardCallback, cert));
    }

    /**
     * Reads one chunk and then calls itself with count+1 from the success callback, so chunks are
     * read strictly one after another. The hex length comes from the 2-byte header, and the body
     * starts at byte offset 2, just after it.
     */
    public final void readCertChunk(String certLength, StringBuffer cert, final APDUCallBack subCallback, int count) {
        int length = SimBaseUtil.hexStrToInt(certLength);
        // Zero or a negative length aborts with 6668 before any read is sent.
        if (length <= 0) {
            subCallback.onError("6668", "读取证书长度出错长度为" + length);
            return;
        }
        // Number of chunks, rounded up. Example: a length of 250 gives 3 chunks. Count 0 reads 100
        // bytes at offset 2, count 1 reads 100 at offset 102, and count 2 equals chunks-1, so it
        // reads the remaining 250-200=50 bytes at offset 202.
        double sdcard_zone = Math.ceil((double) length / chunkSize);
        //每次读取100字节 需要进行多次读取
        String apdu;
        if (count == sdcard_zone - 1) {
            apdu = SimCommandBuilder.getInstance().buildReadBinary(chunkSize * count + 2, length - chunkSize * count);
        } else {
            apdu = SimCommandBuilder.getInstance().buildReadBinary(chunkSize * count + 2, chunkSize);
        }
        FileLogger.getInstance().info("====>第" + (count + 1) + "次读证书命令:command = " + apdu);
        simClient.sendApdu(apdu, new APDUCallBack() {
            @Override
            public void onSuccess(BleSimResponse apduResult) {
                // The status word must be exactly "9000". The returned data is appended to the
                // buffer the caller passed in.
                if ("9000".equals(apduResult.respCode)) {
                    FileLogger.getInstance().info("====>第" + (count + 1) + "次读取证书成功!");
                    cert.append(apduResult.respDesc);
                    // After the last chunk, completion is signalled with null. The caller reads
                    // the assembled certificate from its own cert buffer, not from the callback
                    // argument.
                    if (count + 1 == sdcard_zone) {
                        subCallback.onSuccess(null);
                    } else {
                        readCertChunk(certLength, cert, subCallback, count + 1);
                    }
                } else {
                    FileLogger.getInstance().info("====>第" + (count + 1) + "次读取证书失败!");
                    // Chunk number and status word go into the 8883 error so a failed chunk can be
                    // told apart from a channel error (8882).
                    subCallback.onError("8883", "====>第" + (count + 1) + "次取证书长度失败" + apduResult.respCode + apduResult.respDesc);
                }
            }

            @Override
            public void onError(String code, String desc) {
                subCallback.onError("8882", "====>第" + (count + 1) + "次取证书长度失败-" + code + desc);
            }
        });
    }

    /**
     * Tells the server the card application is now active. No result reaches any caller; errors
     * get only the ResponseDecryptor base handling.
     */
    public final void notifyCardActivated(String phone, String appId) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/activeCardAppCallBack").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<ActiveCardAppResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<ActiveCardAppResponse>> errorResponse) {
                super.onError(errorResponse);
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<ActiveCardAppResponse>> result) {
                int statusCode = result.body().statusCode;
            }
        });
    }

    /**
     * Second half of certificate issuance: it applies with the signature made by the card, using
     * certAppId as the order id, and downloads the certificate when that succeeds. An empty
     * signature stops with 5553 before any request is sent.
     */
    public final void applyCertWithSignData(VerifyCallBack verifyCallBack, String phone, String signData) {
        if (TextUtils.isEmpty(signData)) {
            verifyCallBack.onError("5553", "签名数据生成失败");
        } else {
            verifyCallBack.onProcess("签名数据获取成功...开始申请证书...");
            // Calls through getInstance, so the apply runs on the singleton and reads its
            // certStatusId.
            getInstance().applyCert(phone, signData, certAppId, new ApplyCerCallback() {
                @Override
                public void onError(String error) {
                    verifyCallBack.onError("5555", "证书申请失败" + error);
                }

                @Override
                public void onSuccess() {
                    downloadAppliedCert(verifyCallBack, phone);
                }
            });
        }
    }

    /**
     * Requests the certificate status with algorithmType "20". On success it stores certStatusId,
     * which later gates download, apply and write. It always returns true because the real result
     * arrives later through the callback.
     */
    public boolean requestCerState(String phone, RequestCerStateCallback requestCerStateCallback) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("algorithmType", "20");
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getCertStatus").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<RequestCerStateResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<RequestCerStateResponse>> errorResponse) {
                super.onError(errorResponse);
                // Network errors go to onNetError without a null check, while the success path
                // accepts a null callback.
                requestCerStateCallback.onNetError();
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<RequestCerStateResponse>> result) {
                OkBaseResponse<RequestCerStateResponse> response = result.body();
                if (response.statusCode == 200) {
                    // Stored before the callback runs, so code inside the callback already sees
                    // the new status.
                    certStatusId = response.data.certStatusId;
                    if (requestCerStateCallback != null) {
                        requestCerStateCallback.onSuccess(response.data.certList.encryptCertUser);
                    }
                } else {
                    if (requestCerStateCallback != null) {
                        requestCerStateCallback.onError("" + response.statusCode, response.returnObj);
                    }
                }
            }
        });
        return true;
    }

    /**
     * Sends a PIN code state to the server. The toasts below appear only when pinCode is "0", so
     * requestResetPin, which passes "2", gives no feedback at all.
     */
    public final void changePinCodeStateRequest(String phone, String pinCode) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("pinCodeState", pinCode);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/changePinCodeState").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<GetPinCodeStateResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<GetPinCodeStateResponse>> errorResponse) {
                        super.onError(errorResponse);
                        if (TextUtils.equals(pinCode, "0")) {
                            try {
                                showToast("申请重置pin失败,接口错误" + errorResponse.getException());
                            } catch (Exception e) {
                                showToast("申请重置pin失败,接口错误");
                            }
                        }
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<GetPinCodeStateResponse>> result) {
                        OkBaseResponse<GetPinCodeStateResponse> response = result.body();
                        if (response.statusCode == 200) {
                            if (TextUtils.equals(pinCode, "0")) {
                                showToast("申请重置pin成功");
                            }
                        } else {
                            if (TextUtils.equals(pinCode, "0")) {
                                showToast("申请重置pin失败,接口错误码" + response.statusCode);
                            }
                        }
                    }
                });
    }

    /**
     * Refuses when certStatusId is "00", i.e. after requestCerState reported an installed
     * certificate. Otherwise it fetches the encryption and signing certificates for the order.
     */
    public void downloadCertificate(String phone, String orderID, DownloadCerCallback downloadCerCallback) {
        if (TextUtils.equals(certStatusId, "00")) {
            showToast("已安装过证书,无需重复下载");
            downloadCerCallback.onError("已安装过证书,无需重复下载");
            return;
        }
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("orderId", orderID);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/downloadCer").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<DownloadCerResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<DownloadCerResponse>> errorResponse) {
                super.onError(errorResponse);
                String message;
                try {
                    message = errorResponse.getException().getMessage();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                downloadCerCallback.onError("网络链接失败" + message);
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<DownloadCerResponse>> result) {
                OkBaseResponse<DownloadCerResponse> response = result.body();
                if (result.body() != null && result.body().statusCode == 200) {
                    FileLogger.getInstance().info("下载的证书" + result.body().data.signCert);
                    // lraInfo is kept on the instance as well as passed to the callback, so later
                    // steps can read it.
                    lraInfo = result.body().data.lraInfo;
                    downloadCerCallback.onSuccess(result.body().data.encryptCert, result.body().data.signCert, lraInfo);
                } else {
                    // A null body reports a generic network message instead of throwing.
                    downloadCerCallback.onError(result.body() != null ? result.body().returnObj : "网络异常");
                }
            }
        });
    }

    /**
     * Gets the card's public key first, creating a new pair when renew is true, because that step
     * also sets publicKey, which requestSignData sends later. The order is queried only after the
     * key step succeeds.
     */
    public void requestOrderInfo(String phoneNumber, boolean renew, RequestOrderCallback requestOrderCallback) {
        exportPublicKey(containerId, phoneNumber, true, new BaseCallBack() {
            @Override
            public void onSuccess(String result) {
                String request = SM4Util.genKey();
                LinkedHashMap<String, String> params = new LinkedHashMap<>();
                params.put("appId", appId);
                params.put("phoneNumber", phoneNumber);
                // isReNew is "1" when renewing and "0" otherwise.
                params.put("isReNew", renew ? "1" : "0");
                params.put("timestamp", TimestampUtil.getTimeStamp());
                String paramsjson = buildSignedParams(request, params);
                String encodeParams = encryptParams(request, paramsjson);
                String aeskey = sm2EncryptKey(request);
                Map<String, String> ress = new HashMap<>();
                ress.put("keyId", "simbleapia");
                ress.put("encryptKey", encodeBase64(aeskey));
                ress.put("params", encodeParams);
                String json = new Gson().toJson(ress);
                ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getOrderInfo").upJson(json))
                        .execute(new ResponseDecryptor<OkBaseResponse<RequestOrderResponse>>(request) {
                            @Override
                            public void onError(Response<OkBaseResponse<RequestOrderResponse>> errorResponse) {
                                super.onError(errorResponse);
                                String message;
                                try {
                                    message = errorResponse.getException().getMessage();
                                } catch (Exception e) {
                                    throw new RuntimeException(e);
                                }
                                requestOrderCallback.onError("网络链接失败" + message);
                            }

                            @Override
                            public void onSuccess(Response<OkBaseResponse<RequestOrderResponse>> orderResult) {
                                // Takes the orderId of the first available algorithm entry. A
                                // missing data object or an empty list throws inside the try and
                                // is reported as a data error with returnObj.
                                try {
                                    String orderId = orderResult.body().data.availableAlgList.get(0).orderId;
                                    requestOrderCallback.onSuccess(orderId);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    requestOrderCallback.onError(orderResult.body().returnObj + "数据错误");
                                }
                            }
                        });
            }

            @Override
            public void onError(String str, String error) {
                // The card-side error code and text are joined and reported as one string.
                requestOrderCallback.onError(str + error);
            }
        }, renew);
    }

    /**
     * Entry into the order, sign and apply chain after a verified PIN. RequestOrderResultCallback
     * receives the order id together with phone and user name.
     */
    public final void startOrderProcess(String phone, String userName, VerifyCallBack verifyCallBack, boolean renew) {
        requestOrderInfo(phone, renew, new RequestOrderResultCallback(this, phone, userName, verifyCallBack));
    }

    /**
     * Same request shape as requestCerState, sent to getUserInfo, and returns the subject DN. The
     * boolean result is always true.
     */
    public boolean requestUserinfo(String phone, RequestUserinfoCallback requestUserinfoCallback) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("algorithmType", "20");
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getUserInfo").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<RequestUserinfoResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<RequestUserinfoResponse>> errorResponse) {
                super.onError(errorResponse);
                String message;
                try {
                    message = errorResponse.getException().getMessage();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                requestUserinfoCallback.onError("网络链接失败" + message);
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<RequestUserinfoResponse>> result) {
                OkBaseResponse<RequestUserinfoResponse> response = result.body();
                if (response.statusCode == 200) {
                    requestUserinfoCallback.onSuccess(response.data.subjectDn);
                } else {
                    requestUserinfoCallback.onError(response.returnObj);
                }
            }
        });
        return true;
    }

    /**
     * Builds the server-side check of a signature the card made over phone plus userName. The
     * certificate arrives as a hex-encoded string of base64 text: it is turned back into text,
     * base64-decoded and re-encoded as hex before it is sent.
     */
    public final void verifySignRequest(String encryptCert, String phone, String userName, VreifySignCallback vreifySignCallback, String k1, String signData) {
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("mobile", phone);
        params.put("userName", userName);
        FileLogger.getInstance().info("处理前的signCert " + encryptCert);
        String certText = SimBaseUtil.hexStringToString(encryptCert);
        FileLogger.getInstance().info("证书原文 " + certText);
        String signCert = SimBaseUtil.bytes2HexStr(decodeBase64(certText));
        params.put("signCert", signCert);
        // srcData must be the same text the card signed in verifySign, phone followed by userName,
        // base64-encoded here.
        params.put("srcData", encodeBase64(phone + userName));
        params.put("signData", signData);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        FileLogger.getInstance().info("处理后的signCert " + signCert);
        // k1 comes from the caller instead of being generated here, so verifySign chooses the key
        // for both this request and its reply.
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/verifySign").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<VerifySignResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<VerifySignResponse>> errorResponse) {
                super.onError(errorResponse);
                String message;
                try {
                    message = errorResponse.getException().getMessage();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                vreifySignCallback.onError("网络链接失败" + message);
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<VerifySignResponse>> result) {
                OkBaseResponse<VerifySignResponse> response = result.body();
                if (response.statusCode == 200) {
                    vreifySignCallback.onSuccess();
                } else {
                    vreifySignCallback.onError(response.returnObj);
                }
            }
        });
    }

    /**
     * 获取待签名数据
     */
    public boolean requestSignData(String orderId, RequestSignDataCallback cb) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        // Reads the key stored by the last export or generation. If none has run yet it is empty,
        // and appendSignature leaves empty values out of the signature input.
        String publicKey = getPublicKeyValue();
        params.put("publicKey", publicKey);
        params.put("orderId", orderId);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getDataToBeSigned").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<RequestSignResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<RequestSignResponse>> errorResponse) {
                        super.onError(errorResponse);
                        String message;
                        try {
                            message = errorResponse.getException().getMessage();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        cb.onError("网络链接失败" + message);
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<RequestSignResponse>> result) {
                        // checkSignResponse rules out a null body before data is read.
                        if (checkSignResponse(result)) {
                            String dataToBeSigned = result.body().data.dataToBeSigned;
                            cb.onSuccess(dataToBeSigned);
                        } else {
                            cb.onError(result.body().returnObj);
                        }
                    }
                });
        return true;
    }

    /**
     * Uses its own appId and applicationId arguments, not the fields with the same names.
     */
    public void saveUuidPhoneNumber(String phone, String iccId, String appId, String bleName, String applicationId, SaveUuidPhoneNumberCallback saveUuidPhoneNumberCallback) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("phoneNumber", phone);
        params.put("iccId", iccId);
        params.put("applicationId", applicationId);
        params.put("appId", appId);
        params.put("bleName", bleName);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/saveUuidPhoneNumber").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<ApplyCerResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<ApplyCerResponse>> errorResponse) {
                        super.onError(errorResponse);
                        String message;
                        try {
                            message = errorResponse.getException().getMessage();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        saveUuidPhoneNumberCallback.onError("网络链接失败" + message);
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<ApplyCerResponse>> result) {
                        OkBaseResponse<ApplyCerResponse> response = result.body();
                        if (response.statusCode == 200) {
                            saveUuidPhoneNumberCallback.onSuccess("绑定成功");
                        } else {
                            saveUuidPhoneNumberCallback.onError(response.returnObj);
                        }
                    }
                });
    }

    /**
     * init overwrites appId with the package name, so a value set here only lasts if it is set
     * after init.
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * Sends the 64-character random from checkActivation to the server.
     * ActivateCardRequestCallback holds k1 to decrypt the reply, along with phone and appId.
     */
    public void activeCardApp(String phone, String appId, String random, CheckActiveCallBack checkActiveCallBack) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("random", random);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/activeCardApp").upJson(json))
                .execute(new ActivateCardRequestCallback(this, k1, checkActiveCallBack, phone, appId));
    }

    /**
     * Reads the ICCID from the connected card, and VerifyIccidApduCallback continues the
     * verification flow from there.
     */
    public void verifyConnectedCard(String phoneNumber, VerifyCallBack verifyCallBack) {
        sendDefaultApdu(new VerifyIccidApduCallback(this, phoneNumber, verifyCallBack));
    }

    /**
     * Changes params by adding the signature as its last entry, then serializes the map. HTML
     * escaping is disabled so characters such as '=' in base64 values are sent literally, not as
     * unicode escapes. Only the key names are logged.
     */
    public final String buildSignedParams(String k1, LinkedHashMap<String, String> params) {
        appendSignature(params, k1);
        Gson gson = new GsonBuilder().disableHtmlEscaping().create();
        String paramsJson = gson.toJson(params);
        FileLogger.getInstance().info("请求体明文 " + params.keySet());
        return paramsJson;
    }

    /**
     * Asks the card to generate a key pair for the given id and stores the returned public key in
     * publicKey before reporting it.
     */
    public void generateKeyPair(String appId, BaseCallBack verifyCallBack) {
        String apdu = SimCommandBuilder.getInstance().buildGenerateKeyPair(appId);
        if (simClient == null) {
            verifyCallBack.onError("9999", "sim卡未连接");
            return;
        }
        simClient.sendApdu(apdu, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                verifyCallBack.onError("9996", "生成公钥失败-" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if (isSuccess(apduResult)) {
                    publicKey = apduResult.respDesc;
                    verifyCallBack.onSuccess(publicKey);
                } else if (apduResult.respCode.equals("6A82")) {
                    verifyCallBack.onError("9998", "请验证Pin码");
                } else {
                    verifyCallBack.onError("9997", "生成公钥失败" + apduResult.respCode);
                }
            }
        });
    }

    /**
     * Applies for a certificate with the card's signature. Like downloadCertificate, it refuses
     * when certStatusId is "00".
     */
    public void applyCert(String phone, String signatureData, String orderId, ApplyCerCallback applyCerCallback) {
        if (TextUtils.equals(certStatusId, "00")) {
            showToast("已安装过证书,无需重复申请");
            applyCerCallback.onError("已安装过证书,无需重复申请");
            return;
        }
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("signatureData", signatureData);
        params.put("orderId", orderId);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/applyCer").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<ApplyCerResponse>>(k1) {
            @Override
            public void onError(Response<OkBaseResponse<ApplyCerResponse>> errorResponse) {
                super.onError(errorResponse);
                String message;
                try {
                    message = errorResponse.getException().getMessage();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                applyCerCallback.onError("网络链接失败" + message);
            }

            @Override
            public void onSuccess(Response<OkBaseResponse<ApplyCerResponse>> result) {
                OkBaseResponse<ApplyCerResponse> response = result.body();
                if (response.statusCode == 200) {
                    applyCerCallback.onSuccess();
                } else {
                    applyCerCallback.onError(response.returnObj);
                }
            }
        });
    }

    /**
     * Shows the PIN entry UI. VerifyPinInputCallback receives the PIN and carries renew into the
     * following steps.
     */
    public final void showVerifyPinInput(final VerifyCallBack verifyCallBack, final boolean renew) {
        PinStyleFactory.create().verifyPin(activity, new VerifyPinInputCallback(this, verifyCallBack, renew), "请输入PIN码");
    }

    /**
     * Selects the target file, then writes certData with its length header through writeCertData.
     * slotHex goes to the select command and on to writeCertData.
     */
    public void writeCert(final String containerId, final String certData, final boolean slotHex, final WriteCardCallback writeCallBack) {
        if (simClient == null) {
            writeCallBack.onError("sim卡未连接");
            return;
        }
        // Converts certData to hex, then to bytes, then back to hex for writeCertData. The header
        // written later counts the bytes of this converted form.
        final byte[] importCertificate = SimBaseUtil.hexStr2Byte(SimBaseUtil.str2HexStr(certData));
        FileLogger.getInstance().info("ImportCertificate" + importCertificate.toString());
        FileLogger.getInstance().info("开始写证书 容器id为:" + containerId);
        String command = SimCommandBuilder.getInstance().buildSelectFile(containerId, slotHex);
        simClient.sendApdu(command, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                writeCallBack.onError("选择文件失败-" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                FileLogger.getInstance().info("选择文件的结果" + apduResult.respCode);
                // Writing starts only after a successful select, because UPDATE BINARY acts on the
                // currently selected file.
                if (APDUUtil.isAPDUSuccess(apduResult.respCode)) {
                    writeCertData(containerId,
                            HexStringConvert.parseByte2HexStr(importCertificate), slotHex
                            , new APDUCallBack() {
                                @Override
                                public void onError(String code, String desc) {
                                    writeCallBack.onError("写入文件失败-" + code + desc);
                                }

                                @Override
                                public void onSuccess(BleSimResponse writeResult) {
                                    if (!APDUUtil.isAPDUSuccess(writeResult.respCode)) {
                                        writeCallBack.onError("写入文件失败" + writeResult.respCode);
                                    } else {
                                        writeCallBack.onSuccess();
                                    }
                                }
                            });
                } else {
                    writeCallBack.onError(apduResult.respCode);
                }
            }
        });
    }

    /**
     * Shows an explanatory dialog with the given text. Confirm opens PIN entry; cancel only
     * dismisses, so verifyCallBack gets no call. The phone and user name arguments are not used.
     * It needs activity set and must run on the UI thread.
     */
    public final void showPinInputDialog(String phonenumber, String username, VerifyCallBack verifyCallBack, boolean renew, String description) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        View dialogView = LayoutInflater.from(activity).inflate(R.layout.certrequest_dialog_layout, null);
        ((TextView) dialogView.findViewById(R.id.input_pin)).setText(description);
        dialogBuilder.setView(dialogView);
        // Not cancelable, so the back key and outside touches cannot close it; only the two
        // buttons can.
        dialogBuilder.setCancelable(false);
        AlertDialog verifyAlertDialog = dialogBuilder.create();
        // getWindow returns a window once create has run, so the window is styled before show.
        verifyAlertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        verifyAlertDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        verifyAlertDialog.getWindow().setGravity(Gravity.CENTER);
        dialogView.findViewById(R.id.confirm_button).setOnClickListener(view -> onConfirmClicked(verifyCallBack, renew, verifyAlertDialog, view));
        dialogView.findViewById(R.id.cancle_button).setOnClickListener(view -> verifyAlertDialog.dismiss());
        verifyAlertDialog.show();
    }

    /**
     * Verifies a PIN on the card after first getting a challenge. The result is packed into
     * PinInfo with remainingRetries used as a status: 0 means success, 1 a wrong PIN (resultCode
     * then holds the tries figure), 3 locked, and 4 a channel, input or challenge failure.
     * handlePinResult reads it that way.
     */
    public void verifyPin(String pinValue, String keyId, VerifyPinCallBack cb) {
        if (simClient == null) {
            // With no channel it reconnects but still fails this attempt with status 4, whatever
            // the reconnect result, so the user has to try again.
            connectDevice(activity, true, phone, new SimBaseClass.ConnectCallBack() {
                @Override
                public void connectFail(String error) {
                    PinInfo pinInfo = new PinInfo();
                    showToast("通道被断开,重新链接失败,请重启app再试");
                    pinInfo.resultCode = 0;
                    pinInfo.remainingRetries = 4;
                    cb.onError(pinInfo);
                }

                @Override
                public void connectSuccess(String deviceName, String address) {
                    PinInfo pinInfo = new PinInfo();
                    showToast("通道被断开,已经重新连接,请重试");
                    pinInfo.resultCode = 0;
                    pinInfo.remainingRetries = 4;
                    cb.onError(pinInfo);
                }
            });
            return;
        }
        // keyId "FF" skips the six-digit check; verifyDefaultPin uses it with an empty PIN.
        if (!TextUtils.equals(keyId, "FF")) {
            if (TextUtils.isEmpty(pinValue) || pinValue.length() != 6) {
                PinInfo pinInfo = new PinInfo();
                showToast("请输入正确的pin码");
                pinInfo.resultCode = 0;
                pinInfo.remainingRetries = 4;
                cb.onError(pinInfo);
                return;
            }
        }
        // GET CHALLENGE with argument 10. The returned data goes into buildVerifyPin together with
        // the PIN and keyId.
        String challengeCmd = SimCommandBuilder.getInstance().buildGetChallenge(10);
        simClient.sendApdu(challengeCmd, new APDUCallBack() {
            @Override
            public void onSuccess(BleSimResponse apduResult) {
                String respCode = apduResult.respCode;
                String respDesc = apduResult.respDesc;
                if (("9000").equals(respCode)) {
                    String verifyPinCmd = SimCommandBuilder.getInstance().buildVerifyPin(respDesc, pinValue, keyId);
                    simClient.sendApdu(verifyPinCmd, new APDUCallBack() {
                        @Override
                        public void onError(String code, String desc) {
                            PinInfo pinInfo = new PinInfo();
                            pinInfo.resultCode = 0;
                            pinInfo.remainingRetries = 0;
                            pinInfo.errorMessage = desc;
                            cb.onError(pinInfo);
                        }

                        @Override
                        public void onSuccess(BleSimResponse verifyResult) {
                            PinInfo pinInfo = new PinInfo();
                            if (APDUUtil.isAPDUSuccess(verifyResult.respCode)) {
                                // On success errorMessage holds the response data, which
                                // isDefaultPin later examines.
                                pinInfo.remainingRetries = 0;
                                pinInfo.errorMessage = verifyResult.respDesc;
                                cb.onSuccess(pinInfo);
                            } else {
                                pinInfo.remainingRetries = 1;
                                // For 63Cx, the text after "63C" is parsed as decimal and one is
                                // added; for example 63C2 gives resultCode 3.
                                if ((("63C").equalsIgnoreCase(verifyResult.respCode.substring(0, 3)))) {
                                    int restNum = Ints.toInt(verifyResult.respCode.substring(3), 10);
                                    pinInfo.resultCode = restNum + 1;
                                } else if (("6988").equals(verifyResult.respCode)) {
                                    pinInfo.resultCode = 0;
                                    pinInfo.remainingRetries = 3;
                                } else if (TextUtils.equals(verifyResult.respCode, "6999")) {
                                    pinInfo.errorMessage = "sim卡未激活";
                                }
                                cb.onError(pinInfo);
                            }
                        }
                    });
                } else {
                    PinInfo pinInfo = new PinInfo();
                    // A non-9000 challenge reply gives status 4, with the text for 9991 placed in
                    // pinValue, which handlePinResult shows.
                    pinInfo.remainingRetries = 4;
                    pinInfo.pinValue = ResponseMessages.getMessage("9991");
                    cb.onError(pinInfo);
                }
            }

            @Override
            public void onError(String code, String desc) {
                showToast("随机数生成失败");
                PinInfo pinInfo = new PinInfo();
                pinInfo.resultCode = 0;
                pinInfo.pinValue = code + desc;
                cb.onError(pinInfo);
            }
        });
    }

    /**
     * Uses the context stored by init, so it cannot work before init.
     */
    public final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * 查询pin码状态
     */
    @Keep
    public void checkCanIResetPIN(String phone, CheckResetPinCallBack checkResetPinCard) {
        // Asks the server for the PIN code state of the phone and passes pinCodeState on exactly
        // as received.
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getPinCodeState").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<GetPinCodeStateResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<GetPinCodeStateResponse>> errorResponse) {
                        super.onError(errorResponse);
                        try {
                            checkResetPinCard.onError("服务器异常" + errorResponse.getException());
                        } catch (Exception e) {
                            checkResetPinCard.onError("查询pin状态接口服务器异常");
                        }
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<GetPinCodeStateResponse>> result) {
                        OkBaseResponse<GetPinCodeStateResponse> response = result.body();
                        if (response.statusCode == 200) {
                            checkResetPinCard.onSuccess(response.data.pinCodeState);
                        } else {
                            checkResetPinCard.onError(response.returnObj);
                        }
                    }
                });
    }

    /**
     * Concatenates the values in map order, skips empty ones, and signs the result with SM3/SM4
     * under k1. Example: appId "a", phone "138" and timestamp "t" sign "a138t"; with an empty
     * phone the input would be "at". The signature is added after it is computed, so it is never
     * part of its own input.
     */
    public final void appendSignature(LinkedHashMap<String, String> params, String k1) {
        StringBuilder builder = new StringBuilder();
        for (String value : params.values()) {
            if (ParamsEmptyChecker.isEmpty(value)) {
                continue;
            }
            builder.append(value);
        }
        FileLogger.getInstance().debug("计算sign前的参数:" + builder.toString());
        String signature = SimBaseUtil.getSM3WithSM4Base64(builder.toString(), k1);
        FileLogger.getInstance().debug("计算sign后的参数:" + signature);
        params.put("signature", signature);
    }

    /**
     * Prompts for the old PIN, and ChangePinInputCallback takes the flow on from there.
     */
    public final void promptOldPin(UpDatePinCallBack updatePinCallBack) {
        PinStyleFactory.create().verifyPin(activity, new ChangePinInputCallback(this, updatePinCallBack), "请输入旧PIN码");
    }

    /**
     * Sends CHANGE PIN with reference "01". simClient must already be set; updatePIN connects
     * first and verifyDefaultPin only gets here after a successful verify.
     */
    public final void changePinApdu(String oldPin, String pin, UpDatePinCallBack upDatePinCallBack) {
        String changeApdu = SimCommandBuilder.getInstance().buildChangePin(oldPin, pin, "01");
        simClient.sendApdu(changeApdu, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                upDatePinCallBack.onError("9998", "修改pin失败" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if (isSuccess(apduResult)) {
                    upDatePinCallBack.onSuccess("修改成功");
                } else {
                    // For 63Cx the message shows the digits after "63C"; for example 63C1 shows
                    // "1".
                    if (apduResult.respCode.startsWith("63C")) {
                        upDatePinCallBack.onError("9997", "修改pin失败,旧pin输入错误,剩余重试次数" + apduResult.respCode.substring(3));
                    } else {
                        upDatePinCallBack.onError("9997", "修改pin失败,错误码" + apduResult.respCode);
                    }
                }
            }
        });
    }

    // 交换每两位相邻字符的位置
    public final String swapPairs(String iccid) {
        // Null or odd-length input is returned unchanged. Example: "1234" becomes "2143".
        // verifyUuidPhoneNumber applies it to the iccId it sends.
        if (iccid == null || iccid.length() % 2 != 0) {
            return iccid;
        }
        char[] chars = iccid.toCharArray();
        for (int i = 0; i < chars.length; i += 2) {
            char temp = chars[i];
            chars[i] = chars[i + 1];
            chars[i + 1] = temp;
        }
        return new String(chars);
    }

    /**
     * Asks the card for its activation state. Data starting with "00" means not active, and
     * exactly 66 characters then hold a 2-character prefix and 64 characters of random, which go
     * to activeCardApp. Data starting with "01" means already active.
     */
    public void checkActivation(String phone, String appId, CheckActiveCallBack checkActiveCallBack) {
        String cmd = SimCommandBuilder.getInstance().buildSignStart();
        if (simClient == null) {
            checkActiveCallBack.onError("sim卡未连接");
            return;
        }
        simClient.sendApdu(cmd, new APDUCallBack() {
            @Override
            public void onSuccess(BleSimResponse apduResult) {
                String respDesc = apduResult.respDesc;
                if (respDesc.startsWith("00")) {
                    // A wrong length is reported as an error instead of sending a short random to
                    // the server.
                    if (apduResult.respDesc.length() == 66) {
                        String random = respDesc.substring(2);
                        activeCardApp(phone, appId, random, checkActiveCallBack);
                    } else {
                        checkActiveCallBack.onError("apdu返回随机数位数不对" + apduResult.respCode + respDesc);
                    }
                } else if (respDesc.startsWith("01")) {
                    checkActiveCallBack.onSuccess("已激活");
                } else {
                    checkActiveCallBack.onError("检测激活指令错误" + apduResult.respCode + respDesc);
                }
            }

            @Override
            public void onError(String code, String desc) {
                checkActiveCallBack.onError("apdu执行失败" + code + desc);
            }
        });
    }

    /**
     * Has the card sign phone plus userName with the container key, then sends the signature, the
     * certificate and the k1 made here to verifySignRequest.
     */
    public void verifySign(String cert, String phone, String userName, VreifySignCallback vreifySignCallback) {
        String k1 = SM4Util.genKey();
        getInstance().signData(phone + userName, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                vreifySignCallback.onError(code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if (isSuccess(apduResult)) {
                    String signData = apduResult.respDesc;
                    if (TextUtils.isEmpty(signData)) {
                        vreifySignCallback.onError("signdata为" + signData);
                    } else if (TextUtils.equals(signData, "安全条件不满足!")) {
                        vreifySignCallback.onError(signData);
                    } else {
                        FileLogger.getInstance().info("sim卡签名之后的signdata " + signData);
                        FileLogger.getInstance().info("处理前的signCert " + cert);
                        verifySignRequest(cert, phone, userName, vreifySignCallback, k1, signData);
                    }
                } else {
                    vreifySignCallback.onError(apduResult.respCode + apduResult.respDesc);
                }
            }
        });
    }

    /**
     * Every connection starts with getConfigValue, which sends the phone brand, OS release and
     * model. ConfigValueHandler then uses the server's reply to pick the channel and connect.
     */
    public void connectDevice(Activity activity, boolean inner, String phoneNumber, SimBaseClass.ConnectCallBack connectCallBack) {
        getConfigValue(phoneNumber, inner, Build.BRAND, Build.VERSION.RELEASE, Build.MODEL,
                new ConfigValueHandler(this, activity, connectCallBack, phoneNumber));
    }

    /**
     * Checks that phone, iccId and appId match the server's binding. The iccId goes through
     * swapPairs first, and on success appId, userName and bleKey are passed on.
     */
    public void verifyUuidPhoneNumber(String phone, String appId, String iccId, VerifyUuidCallback verifyUuidCallback) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("iccId", swapPairs(iccId));
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/verifyUuidPhoneNumber").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<VerifyUuidPhoneNumberResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<VerifyUuidPhoneNumberResponse>> errorResponse) {
                        super.onError(errorResponse);
                        String message;
                        try {
                            message = errorResponse.getException().getMessage();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        verifyUuidCallback.onError("网络链接失败" + message);
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<VerifyUuidPhoneNumberResponse>> result) {
                        OkBaseResponse<VerifyUuidPhoneNumberResponse> response = result.body();
                        if (response.statusCode == 200) {
                            VerifyUuidPhoneNumberResponse data = response.data;
                            verifyUuidCallback.onSuccess(data.appId, data.userName, data.bleKey);
                        } else {
                            // Unlike most requests here, the server error is also shown as a
                            // toast.
                            showToast(response.returnObj);
                            verifyUuidCallback.onError(response.returnObj);
                        }
                    }
                });
    }

    /**
     * Lists the containers and checks whether containerId appears in the reply; if not, it creates
     * it. onProcess is called before createContainer, whose result then reaches the same callback.
     * simClient must already be set.
     */
    public void checkContainer(CheckContanerCallback checkContanerCallback) {
        String cmd = SimCommandBuilder.getInstance().buildListContainers();
        simClient.sendApdu(cmd, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                checkContanerCallback.onError("checkContainer出错-" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if (isSuccess(apduResult)) {
                    // An empty reply or the generic success text counts as no containers. The
                    // check is a substring match, so an id contained in a longer id also matches.
                    if (!TextUtils.isEmpty(apduResult.respDesc)
                            && !TextUtils.equals(apduResult.respDesc, "命令执行成功!")
                            && apduResult.respDesc.contains(containerId)) {
                        checkContanerCallback.onSuccess("已创建过容器:" + apduResult.respDesc);
                    } else {
                        checkContanerCallback.onProcess("未创建过容器:开始创建容器" + apduResult.respDesc);
                        createContainer(checkContanerCallback);
                    }
                } else {
                    checkContanerCallback.onError("checkContainer出错" + apduResult.respDesc);
                }
            }
        });
    }

    /**
     * Writes one chunk of the hex string and calls itself from the success callback, so writes are
     * strictly sequential. index runs from 0 to lastIndex; each chunk is chunkSize*2 hex
     * characters written at byte offset chunkSize*index.
     */
    public final void writeCertChunk(String certHex, APDUCallBack subCallback, int totalLength, int lastIndex, int index) {
        int next = index + 1;
        // The last chunk is cut at totalLength. Example: with totalLength 304 and index 1, next is
        // 2 and 400 is not below 304, so the chunk is characters 200 to 304, written at byte
        // offset 100.
        String chunk = chunkSize * next * 2 < totalLength
                ? certHex.substring(chunkSize * index * 2, chunkSize * next * 2)
                : certHex.substring(chunkSize * index * 2, totalLength);
        String apdu = SimCommandBuilder.getInstance().buildUpdateBinary(chunk, chunkSize * index);
        FileLogger.getInstance().info("====>第" + next + "次写证书命令:command = " + apdu);
        simClient.sendApdu(apdu, new APDUCallBack() {
            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if ("9000".equals(apduResult.respCode)) {
                    FileLogger.getInstance().info("====>第" + (index + 1) + "次写入证书成功!");
                    if (index < lastIndex) {
                        writeCertChunk(certHex, subCallback, totalLength, lastIndex, index + 1);
                    } else {
                        subCallback.onSuccess(apduResult);
                    }
                } else {
                    FileLogger.getInstance().info("====>第" + (index + 1) + "次写入证书失败!");
                    subCallback.onError("8888", "第" + (index + 1) + "次写入失败" + apduResult.respCode);
                }
            }

            @Override
            public void onError(String code, String desc) {
                subCallback.onError("8888", "第" + (index + 1) + "次写入失败-" + code + desc);
            }
        });
    }

    /**
     * Requests permissions, then tries to turn Bluetooth on. requestPermissions returns
     * immediately, so the checkSelfPermission below sees the state from before the user answers.
     * It returns true only when the adapter is off and BLUETOOTH_CONNECT is not granted; a missing
     * adapter reports connectFail and returns false.
     */
    public final boolean requestBluetoothPermissions(Activity activity, SimBaseClass.ConnectCallBack connectCallBack) {
        // From API level S the runtime permissions BLUETOOTH_CONNECT and BLUETOOTH_SCAN are also
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN"};
        } else {
            permissions = new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"};
        }
        // Request code 1 is the same one connectBluetooth uses, so a result handler cannot tell
        // the two requests apart.
        activity.requestPermissions(permissions, 1);
        BluetoothAdapter defaultAdapter = BluetoothAdapter.getDefaultAdapter();
        if (defaultAdapter == null) {
            connectCallBack.connectFail("设备不支持蓝牙");
        } else if (!defaultAdapter.isEnabled()) {
            if (ContextCompat.checkSelfPermission(activity, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                return true;
            }
            defaultAdapter.enable();
        }
        return false;
    }

    /**
     * Refuses when a certificate is already installed or certData is empty, then writes to
     * containerId. connectedDev goes to the select command as slotHex.
     */
    public void writeCard(String certData, boolean connectedDev, WriteCardCallback writeCardCallback) {
        if (TextUtils.equals(certStatusId, "00")) {
            writeCardCallback.onError("已安装过证书,无需复安装");
            return;
        }
        if (TextUtils.isEmpty(certData)) {
            writeCardCallback.onError("证书未下载");
            return;
        }
        writeCert(containerId, certData, connectedDev, writeCardCallback);
    }

    /**
     * Must be called once before any other use. It stores the context, installs the HTTP client,
     * initializes FileLogger and the BLE stack, sets appId to the package name and starts a new
     * log buffer.
     */
    @Keep
    public void init(Context context) {
        this.context = context;
        initHttpClient(context);
        FileLogger.init(context);
        this.appId = context.getPackageName();
        GeneralBle.getInstance().init(context);
        logBuffer = new StringBuffer();
    }

    /**
     * Maps the status from verifyPin. With 0 it marks the PIN verified, makes sure the container
     * exists and starts the order flow with the stored phone and userName. With 1 it reports 5554
     * with the tries figure, 3 gives 5555 (locked), and any other value gives 5556 with pinValue.
     * A null PinInfo gives 5557.
     */
    public final void handlePinResult(PinInfo pinInfo, VerifyCallBack verifyCallBack, boolean renew) {
        if (pinInfo != null) {
            int status = pinInfo.remainingRetries;
            if (status == 0) {
                pinVerifying = true;
                getInstance().checkContainer(new CheckContanerCallback() {
                    @Override
                    public void onError(String error) {
                        verifyCallBack.onError("5558", "检测容器出错" + error);
                    }

                    // Progress messages from checkContainer are ignored; only its final success
                    // moves the flow on.
                    @Override
                    public void onProcess(String message) {
                    }

                    @Override
                    public void onSuccess(String message) {
                        startOrderProcess(phone, userName, verifyCallBack, renew);
                    }
                });
            } else {
                String message;
                String code;
                if (status == 1) {
                    pinVerifying = false;
                    message = "pin校验失败,重试次数:" + pinInfo.resultCode;
                    code = "5554";
                } else {
                    pinVerifying = false;
                    if (status == 3) {
                        message = "pin校验失败,pin已被锁定:" + pinInfo.resultCode;
                        code = "5555";
                    } else {
                        message = "pin校验失败," + pinInfo.pinValue;
                        code = "5556";
                    }
                }
                verifyCallBack.onError(code, message);
            }
        } else {
            verifyCallBack.onError("5557", "pin校验失败,pinInfo为空");
            pinVerifying = false;
        }
    }

    // 证书前加上长度头后分段写入
    public void writeCertData(String containerId, String certHex, boolean slotHex, APDUCallBack callBack) {
        if (simClient == null) {
            callBack.onError("9999", "sim卡未连接");
            return;
        }
        if (TextUtils.isEmpty(certHex)) {
            callBack.onError("9991", "下载证书为空");
            return;
        }
        int length = certHex.length();
        if (length <= 0) {
            callBack.onError("9992", "下载证书长度为0" + length);
            return;
        }
        String lengthHex = SimBaseUtil.intTo4HexStr(length / 2);
        int totalLength = length + headerLength;
        String exCert = lengthHex + certHex;
        FileLogger.getInstance().info("=====>新证书字符串exCert:" + exCert);
        FileLogger.getInstance().info("=====>新证书字符串长度:" + totalLength);
        // Index of the last chunk, (totalLength-1)/200. Example: 300 hex characters (150 bytes)
        // give totalLength 304 and 303/200 = 1, so chunks 0 and 1 are written. A value of 0 ends
        // with 9993, so the certificate must be at least 99 bytes, i.e. more than 200 hex
        // characters including the header.
        int writeTimes = (totalLength - 1) / (chunkSize * 2);
        FileLogger.getInstance().info("=====>需要写的次数:" + (writeTimes + 1));
        if (writeTimes <= 0) {
            callBack.onError("9993", "写入证书次数出错:" + writeTimes);
            return;
        }
        writeCertChunk(exCert, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                callBack.onError("8886", "写卡失败" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                callBack.onSuccess(apduResult);
            }
        }, totalLength, writeTimes, 0);
    }

    /**
     * Sends user name and password in the same signed and encrypted envelope. A failure reports
     * the HTTP code before the message.
     */
    public void clientLogin(String userName, String password, ClientLopginCallBack clientLopginCallBack) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("userName", userName);
        params.put("passWord", password);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/clientLogin").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<ClientLoginResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<ClientLoginResponse>> errorResponse) {
                        super.onError(errorResponse);
                        String message;
                        try {
                            message = errorResponse.getException().getMessage();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        clientLopginCallBack.onError(errorResponse.code() + message);
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<ClientLoginResponse>> result) {
                        OkBaseResponse<ClientLoginResponse> response = result.body();
                        if (response.statusCode == 200) {
                            clientLopginCallBack.onSuccess(response.data);
                        } else {
                            clientLopginCallBack.onError(response.returnObj);
                        }
                    }
                });
    }

    /**
     * Resets the session state, checks the adapter, replaces any OMA channel with a BLE one and
     * scans for the named devices. If Bluetooth is off it asks for it to be enabled and reports
     * failure, so the caller must call again once it is on.
     */
    public void connectBluetooth(List<String> nameList, String phoneNumber, Activity activity, String appId, SimBaseClass.ConnectCallBack connectCallBack) {
        lraInfo = "";
        certStatusId = "";
        certAppId = "";
        busy = false;
        pinVerifying = false;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            showToast("您的手机不支持蓝牙,无法使用蓝牙方式链接");
            connectCallBack.connectFail("您的手机不支持蓝牙,无法使用蓝牙方式链接");
            return;
        }
        if (!adapter.isEnabled()) {
            FileLogger.getInstance().info("apduclass-蓝牙关闭状态");
            // The enable request starts whether or not the permission request is answered; the
            // result arrives later at the activity with request code 1.
            Intent intent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
            if (ContextCompat.checkSelfPermission(context, "android.permission.BLUETOOTH_CONNECT") != PackageManager.PERMISSION_GRANTED) {
                FileLogger.getInstance().info("apduclass-蓝牙关闭状态-没有权限请求权限");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"}, 1);
                } else {
                    activity.requestPermissions(new String[]{"android.permission.ACCESS_COARSE_LOCATION"}, 1);
                }
            }
            activity.startActivityForResult(intent, 1);
            connectCallBack.connectFail("蓝牙未开启");
            return;
        }
        // An OMA client is dropped without disconnecting, so that a BLE client is created below.
        if (simClient instanceof OmaSimClient) {
            simClient = null;
        }
        if (simClient instanceof OmaSimClass) {
            simClient = null;
        }
        if (simClient == null) {
            // The class lock guards creation the same way getInstance does.
            synchronized (ZBSimUtil.class) {
                if (simClient == null) {
                    simClient = new SimBLEClass();
                }
            }
        }
        FileLogger.getInstance().info("apduclass-蓝牙初始化" + simClient);
        simClient.init(context);
        simClient.setActivity(activity);
        // On an exception the channel is released and the whole connect is tried once more with
        // appId "GMPKI.APP". A failure with that appId reports connectFail, which ends the
        // recursion.
        try {
            ((SimBLEClass) simClient).scanAndConnect(nameList, phoneNumber, appId, connectCallBack);
        } catch (Exception e) {
            release();
            if (TextUtils.equals(appId, "GMPKI.APP")) {
                connectCallBack.connectFail("蓝牙连接失败" + e);
            } else {
                connectBluetooth(nameList, phoneNumber, activity, "GMPKI.APP", connectCallBack);
            }
            e.printStackTrace();
        }
    }

    //OMA连接
    public void connectOma(String appid1, SimBaseClass.ConnectCallBack connectCallBack) {
        // Resets the same session state as connectBluetooth and drops a BLE client. It then
        // creates OmaSimClient from API level P and OmaSimClass below it. An existing OMA client
        // is reused and initialized again. It connects with the stored phone field, not a
        // parameter.
        lraInfo = "";
        certStatusId = "";
        certAppId = "";
        busy = false;
        pinVerifying = false;
        appendLog("oma开始初始化");
        if (simClient instanceof SimBLEClass) {
            simClient = null;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            if (simClient == null) {
                synchronized (ZBSimUtil.class) {
                    if (simClient == null) {
                        simClient = new OmaSimClient();
                    }
                }
            }
        } else {
            if (simClient == null) {
                synchronized (ZBSimUtil.class) {
                    if (simClient == null) {
                        simClient = new OmaSimClass();
                    }
                }
            }
        }
        FileLogger.getInstance().info("apduclass-oma初始化" + simClient);
        simClient.init(context);
        simClient.connectDev(phone, appid1, connectCallBack);
    }

    /**
     * Creates containerId with the name containerId+"name". With no channel it only shows a toast,
     * and the callback gets no call.
     */
    public void createContainer(CheckContanerCallback checkContanerCallback) {
        if (simClient == null) {
            showToast("sim卡未连接");
            return;
        }
        String cmd = SimCommandBuilder.getInstance().buildCreateContainer(containerId, containerId + "name");
        simClient.sendApdu(cmd, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                checkContanerCallback.onError("创建容器出错" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if (isSuccess(apduResult)) {
                    checkContanerCallback.onSuccess("创建成功");
                } else {
                    // 6982 asks for PIN verification and 6985 reports unmet conditions. Every
                    // other failure code is reported with the "not connected" text.
                    if (TextUtils.equals("6982", apduResult.respCode)) {
                        checkContanerCallback.onError(apduResult.respCode + "请验证pin");
                    } else if (TextUtils.equals("6985", apduResult.respCode)) {
                        checkContanerCallback.onError(apduResult.respCode + "使用条件不满足");
                    } else {
                        checkContanerCallback.onError(apduResult.respCode + "sim卡未连接");
                    }
                }
            }
        });
    }

    /**
     * Checks whether the card still has its default PIN by verifying with keyId "FF" and no PIN.
     * If isDefaultPin says so, the user enters a new PIN and it is changed from the hard-coded old
     * value; otherwise it reports success with "非默认pin".
     */
    public final void verifyDefaultPin(VerifyCallBack verifyCallBack) {
        getInstance().verifyPin("", "FF", new VerifyPinCallBack() {
            @Override
            public void onError(PinInfo pinInfo) {
                // The status number becomes the error code, e.g. "4" after a channel failure.
                verifyCallBack.onError("" + pinInfo.remainingRetries, "查询默认pin失败 执行指令失败" + pinInfo.errorMessage);
            }

            @Override
            public void onSuccess(PinInfo pinInfo) {
                if (pinInfo != null) {
                    if (pinInfo.remainingRetries == 0) {
                        if (isDefaultPin(pinInfo)) {
                            PinStyleFactory.create().verifyPin(activity, new VerifyPinStyle.VerifyPinRepoNativeCallback() {
                                @Override
                                public void onCancel() {
                                    showToast("PIN输入取消");
                                    verifyCallBack.onError("0000", "PIN输入取消");
                                }

                                @Override
                                public void onPinInput(String pin) {
                                    getInstance().changePinApdu("123456", pin, new UpDatePinCallBack() {
                                        @Override
                                        public void onError(String status, String error) {
                                            verifyCallBack.onError(status, "修改默认pin失败" + error);
                                        }

                                        @Override
                                        public void onSuccess(String message) {
                                            verifyCallBack.onSuccess("修改默认pin成功");
                                        }
                                    });
                                }
                            }, "请输入PIN码");
                        } else {
                            verifyCallBack.onSuccess("非默认pin");
                        }
                    } else {
                        // A non-zero status on this path also clears pinVerifying.
                        pinVerifying = false;
                        verifyCallBack.onError("" + pinInfo.remainingRetries, "查询默认pin失败" + pinInfo.errorMessage);
                    }
                } else {
                    verifyCallBack.onError("0000", "查询默认pin失败PinInfo为空");
                }
            }
        });
    }

    /**
     * Reports progress and downloads the certificate for the order in certAppId.
     * CertDownloadCallback carries on with the result.
     */
    public final void downloadAppliedCert(VerifyCallBack verifyCallBack, String phone) {
        verifyCallBack.onProcess("证书申请成功");
        getInstance().downloadCertificate(phone, certAppId, new CertDownloadCallback(this, verifyCallBack, phone));
    }

    /**
     * 私钥解密 输出解密结果
     *
     * @param enData
     * @param callBack
     */
    @Keep
    public void privateKeyDecrypt(String enData, PrivateDecryptCallback callBack) {
        // Decrypts with key reference "FF" on the card and returns the response data unchanged.
        if (simClient == null) {
            callBack.onError("sim卡未连接");
            return;
        }
        String apdu = SimCommandBuilder.getInstance().buildPrivateKeyDecrypt("FF", enData);
        simClient.sendApdu(apdu, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                callBack.onError("解密错误" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                if (isSuccess(apduResult)) {
                    callBack.onSuccess(apduResult.respDesc);
                } else {
                    callBack.onError("解密错误:" + apduResult.respCode);
                }
            }
        });
    }

    /**
     * 此接口用于临时公钥加密明文
     *
     * @param data 明文
     */
    @Keep
    public void pubKeyEncrypt(String data, PubEncryptCallback pubEncrypt) {
        // Sends three commands in a row: export the public key for "FF", then the fixed command
        // (which, by its error text, makes a temporary ECC key), then encrypt the hex form of
        // data. Each runs only after the one before it succeeds. It overwrites publicKey, so
        // requestSignData and sign see this key afterwards.
        if (simClient == null) {
            pubEncrypt.onError("sim卡未连接");
            return;
        }
        String exportPubKey = SimCommandBuilder.getInstance().buildExportPublicKey("FF", false);
        FileLogger.getInstance().info("导出公钥开始");
        simClient.sendApdu(exportPubKey, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                pubEncrypt.onError("公钥加密失败-导出公钥指令执行失败" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                FileLogger.getInstance().info("导出公钥成功" + apduResult.respCode);
                if (isSuccess(apduResult)) {
                    publicKey = apduResult.respDesc;
                    FileLogger.getInstance().info("导出的公钥为: " + publicKey);
                    String finalData = SimBaseUtil.str2HexStr(data);
                    String fixedCmd = SimCommandBuilder.getInstance().buildFixedCommand();
                    simClient.sendApdu(fixedCmd, new APDUCallBack() {
                        @Override
                        public void onSuccess(BleSimResponse apduResult) {
                            if (isSuccess(apduResult)) {
                                String writeCmd = SimCommandBuilder.getInstance().buildPublicKeyEncrypt("FF", finalData);
                                simClient.sendApdu(writeCmd, new APDUCallBack() {
                                    @Override
                                    public void onError(String code, String desc) {
                                        pubEncrypt.onError("加密失败-指令运行失败" + code + desc);
                                    }

                                    @Override
                                    public void onSuccess(BleSimResponse encryptResult) {
                                        if (isSuccess(encryptResult)) {
                                            pubEncrypt.onSuccess(encryptResult.respDesc);
                                        } else {
                                            pubEncrypt.onError("加密错误:" + encryptResult.respCode);
                                        }
                                    }
                                });
                            } else {
                                pubEncrypt.onError("加密错误:生成临时ecc秘钥错误" + apduResult.respCode);
                            }
                        }

                        @Override
                        public void onError(String code, String desc) {
                            pubEncrypt.onError("加密失败生成临时ecc指令运行失败" + code + desc);
                        }
                    });
                } else {
                    pubEncrypt.onError("公钥加密失败-导出公钥失败" + apduResult.respCode + apduResult.respDesc);
                }
            }
        });
    }

    /**
     * Selects the file for containerId and then reads the certificate with readCard. localCert
     * goes to the select command.
     */
    public void selectAndReadCert(String containerId, boolean localCert, ReadCardCallback readCardCallback) {
        if (simClient == null) {
            readCardCallback.onError("sim卡未连接");
            return;
        }
        String selectCmd = SimCommandBuilder.getInstance().buildSelectFile(containerId, localCert);
        simClient.sendApdu(selectCmd, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                readCardCallback.onError("选择文件失败-" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                FileLogger.getInstance().info("选择文件的结果" + apduResult.respCode);
                if (APDUUtil.isAPDUSuccess(apduResult.respCode)) {
                    readCard(readCardCallback);
                } else {
                    readCardCallback.onError("选择文件失败" + apduResult.respCode);
                }
            }
        });
    }

    /**
     * Reports the card's public key for the container and stores it in publicKey. generate skips
     * the export and makes a new pair; an export status of 6A83 also falls back to generation, and
     * 6A82 means there is no container. z goes to the export command. Without a channel it
     * reconnects but still reports 9999, so the caller has to retry.
     */
    public void exportPublicKey(String containerId, String phoneNumber, boolean z, BaseCallBack callBack, boolean generate) {
        if (simClient == null) {
            connectDevice(activity, true, phoneNumber, new SimBaseClass.ConnectCallBack() {
                @Override
                public void connectFail(String error) {
                    callBack.onError("9999", "通道被断开,重新连接失败,请重启app再试");
                }

                @Override
                public void connectSuccess(String deviceName, String address) {
                    callBack.onError("9999", "通道被断开,已重新连接,请重试");
                }
            });
            return;
        }
        if (generate) {
            getInstance().generateKeyPair(containerId, callBack);
            return;
        }
        String exportCmd = SimCommandBuilder.getInstance().buildExportPublicKey(containerId, z);
        FileLogger.getInstance().info("导出公钥开始");
        simClient.sendApdu(exportCmd, new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                callBack.onError("9993", "导出秘钥失败" + code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                FileLogger.getInstance().info("导出公钥成功" + apduResult.respCode);
                if (isSuccess(apduResult)) {
                    publicKey = apduResult.respDesc;
                    FileLogger.getInstance().info("导出的公钥为: " + publicKey);
                    callBack.onSuccess(publicKey);
                } else if (apduResult.respCode.equals("6A82")) {
                    callBack.onError("9995", apduResult.respCode + "容器未创建");
                } else if (apduResult.respCode.equals("6A83")) {
                    ZBSimUtil.getInstance().generateKeyPair(containerId, callBack);
                } else {
                    callBack.onError("9994", "导出秘钥失败" + apduResult.respCode);
                }
            }
        });
    }

    /**
     * Starts with the default-PIN check, and DefaultPinVerifyCallback continues toward reading the
     * certificate for the caller.
     */
    @Keep
    public void readCert(ZQReadCardCallback zqReadCardCallback) {
        verifyDefaultPin(new DefaultPinVerifyCallback(this, zqReadCardCallback));
    }

    /**
     * Disconnects and clears the channel. With no channel, it only clears the field.
     */
    @Keep
    public void release() {
        if (simClient != null) {
            simClient.DisConnectDev();
        }
        simClient = null;
    }

    /**
     * Sends PIN code state "2" to the server. The caller gets no result.
     */
    @Keep
    public void requestResetPin(String phone) {
        changePinCodeStateRequest(phone, "2");
    }

    /**
     * Makes sure a channel exists, then asks the server for the PIN code state.
     * ResetPinStateHandler carries pipValue on from there.
     */
    @Keep
    public void resetPIN(Activity activity, String pipValue, ResetPinCallBack resetPinCallBack, String phone) {
        this.activity = activity;
        if (simClient == null) {
            connectDevice(activity, true, phone, new SimBaseClass.ConnectCallBack() {
                @Override
                public void connectSuccess(String deviceName, String address) {
                    requestPinCodeState(pipValue, resetPinCallBack, phone);
                }

                @Override
                public void connectFail(String error) {
                    resetPinCallBack.onError("设备连接失败");
                }
            });
        } else {
            requestPinCodeState(pipValue, resetPinCallBack, phone);
        }
    }

    /**
     * 根据手机号和蓝牙名称获取到绑定的蓝牙密钥
     *
     * @param phone
     * @param bleNme
     * @param cb
     */
    public void getBleKeyByName(String phone, String bleNme, GetBleKeyByNameCallBack cb) {
        // No appId is sent; the lookup uses only the phone and BLE name.
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("phoneNumber", phone);
        params.put("bleName", bleNme);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getBleKeyByName").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<GetBleKeyByNameResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<GetBleKeyByNameResponse>> errorResponse) {
                        super.onError(errorResponse);
                        cb.onError("GetBleKeyByName接口异常");
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<GetBleKeyByNameResponse>> result) {
                        OkBaseResponse<GetBleKeyByNameResponse> response = result.body();
                        if (response.statusCode == 200) {
                            cb.onSuccess(response.data.bleKey);
                        } else {
                            cb.onError(response.returnObj);
                        }
                    }
                });
    }

    @Keep
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    @Keep
    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    /**
     * containerId is static, so setting it through any instance changes it for all of them.
     */
    @Keep
    public void setContainerId(String containerId) {
        ZBSimUtil.containerId = containerId;
    }

    @Keep
    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Signs data with the container key. If no public key is known yet, it exports one first
     * without generating, so the container key must already exist. The response data is returned
     * without checking the status word.
     */
    @Keep
    public void sign(String data, SignCallback verifyCallBack) {
        if (simClient == null) {
            verifyCallBack.onError("sim卡未连接");
            return;
        }
        APDUCallBack signCallBack = new APDUCallBack() {
            @Override
            public void onError(String code, String desc) {
                verifyCallBack.onError(code + desc);
            }

            @Override
            public void onSuccess(BleSimResponse apduResult) {
                verifyCallBack.onSuccess(apduResult.respDesc);
            }
        };
        // publicKey is only a marker that an export has already happened this session; its value
        // is not used in the signing command.
        if (TextUtils.isEmpty(publicKey)) {
            exportPublicKey(containerId, phone, true, new BaseCallBack() {
                @Override
                public void onSuccess(String result) {
                    signData(data, signCallBack);
                }

                @Override
                public void onError(String str, String error) {
                    verifyCallBack.onError(str + error);
                }
            }, false);
            return;
        }
        signData(data, signCallBack);
    }

    /**
     * Stores activity and phone for later flows, then connects. Success is reported with "连接成功" in
     * front of the device name.
     */
    @Keep
    public void sim_Connect(Activity activity, String phoneNumber, ConnectCallBack connectCallBack) {
        this.activity = activity;
        this.phone = phoneNumber;
        FileLogger.getInstance().info("sim 开始连接");
        connectDevice(activity, true, phoneNumber, new SimBaseClass.ConnectCallBack() {
            @Override
            public void connectFail(String error) {
                FileLogger.getInstance().info("连接失败" + error);
                connectCallBack.connectFail(error);
            }

            @Override
            public void connectSuccess(String deviceName, String address) {
                connectCallBack.connectSuccess("连接成功" + deviceName);
                FileLogger.getInstance().info("连接成功" + deviceName + address);
            }
        });
    }

    /**
     * With normalPinReset false it sends a fixed application id instead of appId; connectDevice
     * always passes true. The whole response, not just its data, is handed to the callback.
     */
    public void getConfigValue(String phone, boolean normalPinReset, String phoneBrand, String systemVersion, String phoneModel, GetConfigValueCallBack cb) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", !normalPinReset ? "chinatelecom.com.cardapp" : appId);
        params.put("phoneNumber", phone);
        params.put("phoneBrand", phoneBrand);
        params.put("systemVersion", systemVersion);
        params.put("phoneModel", phoneModel);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getConfigValue").upJson(json))
                .execute(new ResponseDecryptor<OkBaseResponse<GetConfigValueCerResponse>>(k1) {
                    @Override
                    public void onError(Response<OkBaseResponse<GetConfigValueCerResponse>> errorResponse) {
                        super.onError(errorResponse);
                        String message;
                        try {
                            message = errorResponse.getException().getMessage();
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                        cb.onError("网络链接失败" + message);
                    }

                    @Override
                    public void onSuccess(Response<OkBaseResponse<GetConfigValueCerResponse>> result) {
                        OkBaseResponse<GetConfigValueCerResponse> response = result.body();
                        if (response.statusCode == 200) {
                            cb.onSuccess(result);
                        } else {
                            cb.onError(response.returnObj);
                        }
                    }
                });
    }

    /**
     * SM2-encrypts the raw bytes of k1 with the server public key from the system property
     * simsdk.serverPublicKey, or else the built-in key. On failure it returns an empty string, and
     * the request is still sent.
     */
    public final String sm2EncryptKey(String k1) {
        String encryptKey;
        try {
            encryptKey = SM2Crypto.encrypt(HexStringConvert.parseHexStr2Byte(System.getProperty("simsdk.serverPublicKey", "0442285E18EEA554491198582195AD7750D9283555CB7985013A085C9EC51304BD7648B128B5CFF91FFD20CDA2E5F3DB6910442A42927DE00CB6ABAF84B66CE3D0")),
                    HexStringConvert.parseHexStr2Byte(k1));
        } catch (Exception e) {
            e.printStackTrace();
            encryptKey = "";
        }
        return encryptKey;
    }

    /**
     * Connects if needed, then prompts for the old PIN.
     */
    @Keep
    public void updatePIN(Activity activity, String phonenumber, UpDatePinCallBack updataPinCallback) {
        this.activity = activity;
        if (simClient == null) {
            connectDevice(activity, true, phonenumber, new SimBaseClass.ConnectCallBack() {
                @Override
                public void connectFail(String error) {
                    updataPinCallback.onError("9999", "修改pin失败-设备连接失败" + error);
                }

                @Override
                public void connectSuccess(String deviceName, String address) {
                    promptOldPin(updataPinCallback);
                }
            });
        } else {
            promptOldPin(updataPinCallback);
        }
    }

    /**
     * Reads the ICCID without a null check, so simClient must already be connected, as the callers
     * of verifyConnectedCard ensure.
     */
    public void sendDefaultApdu(APDUCallBack apduCallBack) {
        String initSim = SimCommandBuilder.getInstance().buildGetIccid();
        simClient.sendApdu(initSim, apduCallBack);
    }

    /**
     * 连接sim卡并开始校验流程
     */
    @Keep
    public void verify(Activity activity, String phoneNumber, VerifyCallBack verifyCallBack) {
        // Stores activity and phone, connects, then verifies the card. A connect error of exactly
        // "3" is also treated as usable and goes on to verification; any other error ends with
        // 9999.
        this.activity = activity;
        verifyCallBack.onProcess("开始连接");
        this.phone = phoneNumber;
        connectDevice(activity, true, phoneNumber, new SimBaseClass.ConnectCallBack() {
            @Override
            public void connectSuccess(String deviceName, String address) {
                verifyCallBack.onProcess("连接成功" + deviceName + address);
                FileLogger.getInstance().info("连接成功" + deviceName + address);
                verifyConnectedCard(phoneNumber, verifyCallBack);
            }

            @Override
            public void connectFail(String error) {
                FileLogger.getInstance().info("连接失败" + error);
                if (TextUtils.equals(error, "3")) {
                    verifyConnectedCard(phoneNumber, verifyCallBack);
                } else {
                    verifyCallBack.onError("9999", "设备连接失败" + error);
                }
            }
        });
    }

    /**
     * SM4-encrypts the JSON under k1. If encryption throws, the result stays empty and the request
     * still goes out.
     */
    public final String encryptParams(String k1, String paramsJson) {
        String encodeParams = "";
        try {
            encodeParams = SM4Crypto.encrypt(paramsJson, k1);
            FileLogger.getInstance().info("本地加密前的paramsJson");
            FileLogger.getInstance().info("本地加密后的params " + encodeParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String decodeParams = SM4Crypto.decrypt(encodeParams, k1);
            FileLogger.getInstance().info("本地解密的params");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return encodeParams;
    }

    /**
     * Same envelope and endpoint as checkCanIResetPIN, but the reply goes to ResetPinStateHandler
     * with k1, pinValue and phone.
     */
    public void requestPinCodeState(String pinValue, ResetPinCallBack resetPinCallBack, String phone) {
        String k1 = SM4Util.genKey();
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        params.put("appId", appId);
        params.put("phoneNumber", phone);
        params.put("timestamp", TimestampUtil.getTimeStamp());
        String encryptedParams = encryptParams(k1, buildSignedParams(k1, params));
        String encryptKey = sm2EncryptKey(k1);
        Map<String, String> requestBody = new HashMap<>();
        requestBody.put("keyId", "simbleapia");
        requestBody.put("encryptKey", encodeBase64(encryptKey));
        requestBody.put("params", encryptedParams);
        String json = new Gson().toJson(requestBody);
        ((PostRequest) OkGo.post(baseUrl + "/bleinterface/ble/sdk/nfc/getPinCodeState").upJson(json))
                .execute(new ResetPinStateHandler(this, k1, pinValue, resetPinCallBack, phone));
    }

    /**
     * Sends a sign command built from containerId and signData. The raw APDU result is passed on
     * unchecked, so callers must look at the status word themselves.
     */
    public void signData(String signData, APDUCallBack apduCallBack) {
        appendLog("getp10Data开始");
        if (simClient == null) {
            showToast("sim卡连接失败,请重试");
            apduCallBack.onError("9999", "sim卡未连接");
            appendLog("getp10Data失败 - apduclass为null");
            return;
        }
        String cmd = SimCommandBuilder.getInstance().buildAuthWithHash(containerId, signData);
        simClient.sendApdu(cmd, apduCallBack);
    }

    /**
     * 获取公钥
     */
    public String getPublicKeyValue() {
        // Returns the last exported or generated key, which is empty until one of those runs.
        return publicKey;
    }

    // static access helpers the callback classes use
    public static SimBaseClass getSimClient(ZBSimUtil u) {
        // Plain field access with no locking, so the callback classes see whatever the current
        // flow last wrote.
        return u.simClient;
    }

    public static void setSimClient(ZBSimUtil u, SimBaseClass c) {
        u.simClient = c;
    }

    public static String getPinState(ZBSimUtil u) {
        return u.pinState;
    }

    public static void setPinState(ZBSimUtil u, String s) {
        u.pinState = s;
    }

    public static boolean isPinVerifying(ZBSimUtil u) {
        return u.pinVerifying;
    }

    public static void setPinVerifying(ZBSimUtil u, boolean b) {
        u.pinVerifying = b;
    }

    public static Activity getActivity(ZBSimUtil u) {
        return u.activity;
    }

    public static String getAppId(ZBSimUtil u) {
        return u.appId;
    }

    public static String getApplicationId(ZBSimUtil u) {
        return u.applicationId;
    }

    public static String getCertAppId(ZBSimUtil u) {
        return u.certAppId;
    }

    public static void setCertAppId(ZBSimUtil u, String s) {
        u.certAppId = s;
    }

    public static String getPhone(ZBSimUtil u) {
        return u.phone;
    }

    public static void setPhone(ZBSimUtil u, String s) {
        u.phone = s;
    }

    public static void setUserName(ZBSimUtil u, String s) {
        u.userName = s;
    }

    /**
     * Writes the bleKey field.
     */
    public static void setCachedValue(ZBSimUtil u, String s) {
        u.bleKey = s;
    }

    public static void showToastOf(ZBSimUtil u, String msg) {
        u.showToast(msg);
    }

    /**
     * Same check as isSuccess, under another name for the callback classes.
     */
    public static boolean isResponseSuccess(BleSimResponse response) {
        return isSuccess(response);
    }

    public static void readCertChunkOf(ZBSimUtil u, String len, StringBuffer buf, APDUCallBack cb, int count) {
        u.readCertChunk(len, buf, cb, count);
    }

    public static byte[] base64Decode(String value) {
        return decodeBase64(value);
    }

    public static void activateCardApp(ZBSimUtil u, String phone, String appId) {
        u.notifyCardActivated(phone, appId);
    }

    public static void applyCertWithSignature(ZBSimUtil u, VerifyCallBack cb, String phone, String signData) {
        u.applyCertWithSignData(cb, phone, signData);
    }

    public static void changePin(ZBSimUtil u, String oldPin, String pin, UpDatePinCallBack cb) {
        u.changePinApdu(oldPin, pin, cb);
    }

    public static void changePinCodeState(ZBSimUtil u, String phone, String pinCode) {
        u.changePinCodeStateRequest(phone, pinCode);
    }

    public static boolean initBluetoothPermissionsOf(ZBSimUtil u, Activity activity, SimBaseClass.ConnectCallBack cb) {
        return u.requestBluetoothPermissions(activity, cb);
    }

    public static void notifyCertApplied(ZBSimUtil u, VerifyCallBack cb, String phone) {
        u.downloadAppliedCert(cb, phone);
    }

    public static void requestOrderAndVerify(ZBSimUtil u, String phone, String userName, VerifyCallBack cb, boolean renew) {
        u.startOrderProcess(phone, userName, cb, renew);
    }

    public static void showPinDialog(ZBSimUtil u, VerifyCallBack cb, boolean renew) {
        u.showVerifyPinInput(cb, renew);
    }

    public static void showPinDialogWithHint(ZBSimUtil u, String phone, String userName, VerifyCallBack cb, boolean renew, String hint) {
        u.showPinInputDialog(phone, userName, cb, renew, hint);
    }

    public static void handlePinVerifyResult(ZBSimUtil u, PinInfo pinInfo, VerifyCallBack cb, boolean renew) {
        u.handlePinResult(pinInfo, cb, renew);
    }

    public static boolean isCertExpired(ZBSimUtil u, String date) {
        return u.isExpired(date);
    }

    /**
     * Despite its name, it passes every check to the platform default hostname verifier.
     */
    public class TrustAllHostnameVerifier implements HostnameVerifier {
        public TrustAllHostnameVerifier() {
        }

        @Override
        public boolean verify(String hostName, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostName, session);
        }
    }
}
