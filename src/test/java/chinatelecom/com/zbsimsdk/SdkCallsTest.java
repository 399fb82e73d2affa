/*
 * Calls the ZBSimUtil SDK directly and checks each call through its callbacks. The calls cover
 * reading the certificate (with default-PIN replacement and renewal), signing checked with Bouncy
 * Castle SM2, a public-key encryption round trip, PIN reset permission, card-link failures, the
 * keypad's cancel path and what login writes to the log. Most tests first write a certificate
 * through the certificate screen, or bind through Screens, then connect the SDK to that activity
 * for the first employee's phone. One Rec gathers every outcome in order, and its next and error
 * methods wait for the first one and assert its kind.
 */
package chinatelecom.com.zbsimsdk;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;


import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import app.crypto.FileLogger;
import app.ui.pin.PinStyleFactory;
import chinatelecom.com.simsdk.Screens;
import chinatelecom.com.simsdk.WriteCerActivity;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.callback.BaseCallBack;
import chinatelecom.com.zbsimsdk.callback.CheckResetPinCallBack;
import chinatelecom.com.zbsimsdk.callback.ClientLopginCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyCallBack;
import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;
import chinatelecom.com.zbsimsdk.netdata.callback.CheckContanerCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.PrivateDecryptCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.PubEncryptCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.ReadCardCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.SignCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.WriteCardCallback;
import chinatelecom.com.zbsimsdk.netdata.callback.ZQReadCardCallback;
import chinatelecom.com.zbsimsdk.netdata.response.ClientLoginResponse;
import chinatelecom.com.zbsimsdk.pinchagedialog.VerifyPinStyle;
import chinatelecom.com.zbsimsdk.util.CardSDKException;
import standin.StandIns;

import static org.junit.Assert.*;

// SDK calls no screen makes, made after a bind and a connectDevice, results read from their callbacks
@RunWith(RobolectricTestRunner.class)
public class SdkCallsTest {
    static final String PHONE = "13900000001";
    /**
     * Index is the digit, so NUM[7] is the key for 7.
     */
    static final int[] NUM = {R.id.ivNum0, R.id.ivNum1, R.id.ivNum2, R.id.ivNum3, R.id.ivNum4, R.id.ivNum5, R.id.ivNum6, R.id.ivNum7, R.id.ivNum8, R.id.ivNum9};

    /** Records what any of the SDK's callbacks hands back. */
    static class Rec implements ZQReadCardCallback, ReadCardCallback, SignCallback, PubEncryptCallback, PrivateDecryptCallback,
            CheckResetPinCallBack, CheckContanerCallback, BaseCallBack, VerifyPinCallBack, SimBaseClass.ConnectCallBack,
            VerifyCallBack, WriteCardCallback, ClientLopginCallBack {
        /**
         * Both lists keep results in arrival order. A PIN error adds "pin" plus its resultCode,
         * and a two-argument error joins the message and the code.
         */
        final List<String> ok = new ArrayList<>(), err = new ArrayList<>();
        public void onSuccess(String s) { ok.add(s); }
        public void onSuccess() { ok.add(""); }
        /**
         * Login success records only the marker "login", not the response.
         */
        public void onSuccess(ClientLoginResponse r) { ok.add("login"); }
        public void onError(String s) { err.add(s); }
        /**
         * Progress reports are dropped, so they never end a wait.
         */
        public void onProcess(String s) { }
        public void onError(String s, String code) { err.add(s + code); }
        public void onSuccess(PinInfo p) { ok.add("pin"); }
        public void onError(PinInfo p) { err.add("pin" + p.resultCode); }
        public void connectSuccess(String s, String d) { ok.add("connected"); }
        public void connectFail(String s) { err.add(s); }

        /**
         * Waits for any result and fails, listing the errors, if any error has arrived, even
         * alongside a success. Otherwise it removes and returns the oldest success.
         */
        String next() {
            StandIns.waitFor(() -> !ok.isEmpty() || !err.isEmpty());
            assertTrue(err.toString(), err.isEmpty());
            return ok.remove(0);
        }

        /**
         * The mirror of next: any queued success fails the test, otherwise the oldest error is
         * removed and returned.
         */
        String error() {
            StandIns.waitFor(() -> !ok.isEmpty() || !err.isEmpty());
            assertTrue(ok.toString(), ok.isEmpty());
            return err.remove(0);
        }
    }

    ZBSimUtil u;
    /**
     * JUnit makes a new test object for each test method, so every test starts with an empty Rec.
     */
    Rec rec = new Rec();

    @Before
    public void setUp() {
        StandIns.start(true);
    }

    /**
     * Points the shared SDK at the activity and phone before connectDevice, then requires
     * "connected" as the first result. The instance is kept in u for the rest of the test.
     */
    ZBSimUtil connect(Activity activity) {
        u = ZBSimUtil.getInstance();
        u.setActivity(activity);
        u.setPhone(PHONE);
        u.connectDevice(activity, true, PHONE, rec);
        assertEquals("connected", rec.next());
        return u;
    }

    /** Types a PIN on the SDK's keypad dialog. */
    static void type(String pin) {
        Dialog keypad = ShadowDialog.getLatestDialog();
        for (char c : pin.toCharArray()) {
            keypad.findViewById(NUM[c - '0']).performClick();
        }
    }

    /** Applies for and writes a certificate from the certificate screen, issued for the given days. */
    static WriteCerActivity writeCert(long days) throws Exception {
        // The backend's certValidDays sets the lifetime of the next issued certificate, so -1
        // gives one already expired. It is set back to 365 once the write is done.
        StandIns.backend.config.addProperty("certValidDays", days);
        WriteCerActivity screen = Screens.writeCer();
        TextView log = screen.findViewById(R.id.text_desc);
        StandIns.waitFor(() -> log.getText().toString().contains("无有效证书"));
        screen.findViewById(R.id.btn_request).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.input_pin)).setText("123456");
        dialog.findViewById(R.id.confirm_button).performClick();
        // Waits for the write to finish and the state line after it, so the screen is done with
        // the card before the SDK uses it.
        StandIns.waitFor(() -> log.getText().toString().contains("写入流程结束\n证书状态"));
        StandIns.backend.config.addProperty("certValidDays", 365);
        return screen;
    }

    /** The showing dialog holding the view id, once there is one. */
    static Dialog dialog(int id) {
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static Certificate cert(String base64) {
        // The MIME decoder allows line breaks inside the base64 text.
        return Certificate.getInstance(Base64.getMimeDecoder().decode(base64));
    }

    @Test
    public void readCertReplacesDefaultPinAndRenewsExpiredCertificate() throws Exception {
        connect(writeCert(-1)).readCert(rec);
        // The same PIN is typed on two keypads to replace the default PIN before the expired
        // certificate is renewed.
        type("654321");
        type("654321");
        Certificate renewed = cert(rec.next());
        assertTrue(renewed.getEndDate().getDate().after(new Date()));
        assertTrue(renewed.getSubject().toString().contains(PHONE));
        // "04" is prefixed because the certificate holds the uncompressed point, and it is
        // compared with the card's public key value.
        assertArrayEquals(Hex.decode("04" + u.getPublicKeyValue()), renewed.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
        assertEquals(renewed, cert(rec.next())); // read again once the server has heard of the write
    }

    @Test
    public void readCertStopsOnCancelWrongPinEmptyCardAndUnboundPhone() {
        // Four failures on one connection: closing the keypad, a wrong PIN, a card holding no
        // certificate, and a phone not bound to the card's ICCID.
        connect(Screens.bind()).readCert(rec);
        ShadowDialog.getLatestDialog().findViewById(R.id.ivClose).performClick();
        assertEquals("读取证书失败-校验默认pin失败0000PIN输入取消", rec.error());
        u.readCert(rec);
        type("654321");
        // The first keypad replaces the default PIN with 654321; the second asks for the PIN to
        // authenticate and gets a wrong one.
        type("111111");
        assertTrue(rec.error().startsWith("读取证书失败-认证pin失败"));
        u.readCert(rec);
        // With the default PIN already replaced, one keypad shows. The PIN is right, but the bound
        // card holds no certificate, so its length reads 0.
        type("654321");
        assertTrue(rec.error().contains("读取证书长度出错长度为0"));
        u.setPhone("13900000002");
        u.readCert(rec);
        type("654321");
        assertTrue(rec.error().startsWith("读取证书失败-ICCID与手机号验证失败"));
    }

    @Test
    public void keypadThatCannotShowIsACancel() throws Exception {
        Activity activity = Screens.login();
        // no dialog can be made off the main thread: the caller hears a cancel
        Thread worker = new Thread(() -> PinStyleFactory.create().verifyPin(activity, new VerifyPinStyle.VerifyPinRepoNativeCallback() {
            public void onCancel() { rec.onError("cancel"); }
            public void onPinInput(String pin) { rec.onSuccess(pin); }
        }, "请输入PIN码"));
        worker.start();
        // Joining before the assertion makes sure verifyPin ran and answered entirely on the
        // worker thread.
        worker.join();
        assertEquals("cancel", rec.error());
    }

    /** Checks an SM2 signature of "data to sign" (r||s, default ID) against an uncompressed public key. */
    static boolean verifies(byte[] key, String signature) {
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE, new SM3Digest());
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        // false puts the signer in verify mode; decodePoint takes the key's uncompressed bytes as
        // read from the certificate.
        verifier.init(false, new ECPublicKeyParameters(sm2.getCurve().decodePoint(key),
                new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN())));
        byte[] data = "data to sign".getBytes();
        verifier.update(data, 0, data.length);
        return verifier.verifySignature(Hex.decode(signature));
    }

    @Test
    public void signIsVerifiableAndEncryptDecryptRoundTrips() throws Exception {
        WriteCerActivity screen = writeCert(365);
        // a new start, as MyApp makes the SDK: connect and sign at once, before any key was exported
        ZBSimUtil.instance = null;
        // Clearing the static instance makes getInstance build a new one, so nothing from
        // writeCert carries over before init.
        ZBSimUtil.getInstance().init(RuntimeEnvironment.getApplication());
        connect(screen).sign("data to sign", rec);
        String signature = rec.next();
        u.readLocalCert(rec);
        // readLocalCert answers with the hex of the certificate's base64 text, so it is
        // hex-decoded to a string and then base64-decoded.
        byte[] key = cert(new String(Hex.decode(rec.next()))).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        assertTrue(verifies(key, signature));
        u.sign("data to sign", rec);
        // A second signature with the same card key also verifies.
        assertTrue(verifies(key, rec.next()));
        u.verifyPin("123456", "01", rec);
        assertEquals("pin", rec.next());
        u.pubKeyEncrypt("secret", rec);
        // The ciphertext from pubKeyEncrypt goes straight into privateKeyDecrypt, so the round
        // trip must give back "secret".
        u.privateKeyDecrypt(rec.next(), rec);
        // The plaintext comes back as hex, so both sides are upper-cased and hex case does not
        // matter.
        assertEquals(Hex.toHexString("secret".getBytes()).toUpperCase(), rec.next().toUpperCase());
        u.privateKeyDecrypt("00112233", rec);
        // Bytes that were never encrypted with the card's key end in an error and not in garbage
        // plaintext.
        assertTrue(rec.error().startsWith("解密错误:"));
    }

    @Test
    public void requestResetPinSetsServerPinCodeState() {
        connect(Screens.bind()).checkCanIResetPIN(PHONE, rec);
        // The state is "1" before any request and "2" once the request has reached the server.
        assertEquals("1", rec.next());
        u.requestResetPin(PHONE);
        StandIns.waitFor(() -> {
            u.checkCanIResetPIN(PHONE, rec);
            // requestResetPin gives no callback, so the check is repeated until the state changes.
            return "2".equals(rec.next());
        });
        u.checkCanIResetPIN("13900000009", rec);
        // An unknown phone gets the server's "user does not exist" message as an error.
        assertEquals("用户不存在", rec.error());
    }

    @Test
    public void readLocalCertReadsTheWrittenCertificate() throws Exception {
        connect(writeCert(365)).readLocalCert(rec);
        Certificate cert = cert(new String(Hex.decode(rec.next())));
        assertArrayEquals(Hex.decode("04" + u.getPublicKeyValue()), cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
    }

    @Test
    public void cardFailuresEndPubKeyEncryptAndWriteCertOnce() {
        connect(Screens.bind()).pubKeyEncrypt("secret", rec); // the container holds no key yet
        assertTrue(rec.error().startsWith("公钥加密失败-导出公钥失败6A82"));
        // After the link is closed, writeCert fails at its first step, selecting the file, with
        // code 9999.
        ZBSimUtil.getSimClient(u).DisConnectDev();
        u.writeCert("01", "certificate", false, rec);
        assertTrue(rec.error().startsWith("选择文件失败-9999"));
    }

    @Test
    public void verifyEndsWhenPinIsCancelledOrSigningFails() {
        u = ZBSimUtil.getInstance();
        u.verify(Screens.bind(), PHONE, rec);
        // The first dialog offers renewal; confirming it brings up the keypad, whose close button
        // cancels with code 0000.
        dialog(R.id.cancle_button).findViewById(R.id.confirm_button).performClick();
        dialog(R.id.ivClose).findViewById(R.id.ivClose).performClick();
        assertEquals("0000PIN输入取消", rec.error());
        u.verify(u.activity, PHONE, rec);
        dialog(R.id.cancle_button).findViewById(R.id.confirm_button).performClick();
        // type reads the latest dialog without waiting, so the keypad is waited for first.
        dialog(R.id.ivNum0);
        type("123456");
        ZBSimUtil.getSimClient(u).DisConnectDev(); // the link drops while the server is asked for the order
        String error = rec.error();
        // Only the start of the error is checked; the message shows if the check fails.
        assertTrue(error, error.startsWith("66649999"));
    }

    @Test
    public void loginWritesNoPasswordToTheLog() throws Exception {
        ZBSimUtil.getInstance().clientLogin("admin", "123456", rec);
        assertEquals("login", rec.next());
        String log = new String(Files.readAllBytes(new File(FileLogger.logDir, FileLogger.logFileName).toPath()), "UTF-8");
        // The log does hold the plaintext request body, yet the password field with its value is
        // not in it.
        assertTrue(log.contains("请求体明文"));
        assertFalse(log.contains("\"passWord\":\"123456\""));
    }

    @Test
    public void cardSdkExceptionWithIntCodePrintsThatCode() {
        // toString shows the int code in decimal and the message, as "(code:message)".
        assertEquals("(999999:Session is null)", new CardSDKException(999999, "Session is null").toString());
    }
}
