/*
 * Tests PIN change, PIN reset and certificate verification on the phone-and-appid screen, all
 * through its numeric keypad dialogs. setUp binds the card through the login flow, finishes that
 * page, and opens the screen with the first employee's phone and an appid filled in. After each
 * action a test waits for a toast, for text in iccidView or for a dialog. It then checks the
 * card's PIN directly through ZBSimUtil.verifyPin.
 */
package chinatelecom.com.simsdk;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.callback.VerifyPinCallBack;
import chinatelecom.com.zbsimsdk.entity.PinInfo;
import standin.StandIns;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class VerifyUuidPhoneActivityTest {
    /**
     * Index is the digit, so KEYS[3] is the id of the key for 3.
     */
    static final int[] KEYS = {R.id.ivNum0, R.id.ivNum1, R.id.ivNum2, R.id.ivNum3, R.id.ivNum4,
            R.id.ivNum5, R.id.ivNum6, R.id.ivNum7, R.id.ivNum8, R.id.ivNum9};
    VerifyUuidPhoneActivity screen;

    @Before
    public void setUp() {
        StandIns.start(true);
        // The bind runs before this screen opens, so the first employee's phone is bound to the
        // card. The returned page is finished because the tests never use it.
        Screens.bind().finish();
        screen = Robolectric.buildActivity(VerifyUuidPhoneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), VerifyUuidPhoneActivity.class)).setup().get();
        screen.mPhoneEdit.setText("13900000001");
        screen.mAppidEdit.setText("10001");
    }

    /** The showing dialog holding the view id, once there is one. */
    static Dialog dialogWith(int id) {
        // Requires the latest dialog to be showing and to hold the id, so a dialog of another
        // kind, or one already dismissed, is not taken.
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }

    static void keypad(String pin) {
        Dialog keypad = dialogWith(R.id.ivNum0);
        for (char c : pin.toCharArray()) {
            // c - '0' turns the character into an index, so "654321" clicks the 6 key first. A
            // character that is not a digit would index outside KEYS.
            keypad.findViewById(KEYS[c - '0']).performClick();
        }
    }

    static boolean pinVerifies(String pin) {
        // A one-element array lets the anonymous callback store a result that the waiting lambda
        // can read. Null means no answer has arrived yet.
        Boolean[] ok = {null};
        ZBSimUtil.getInstance().verifyPin(pin, "01", new VerifyPinCallBack() {
            public void onSuccess(PinInfo pinInfo) { ok[0] = true; }
            public void onError(PinInfo pinInfo) { ok[0] = false; }
        });
        StandIns.waitFor(() -> ok[0] != null);
        // Unboxing is safe here because the wait only ends once ok[0] is non-null.
        return ok[0];
    }

    void waitText(TextView view, String text) {
        StandIns.waitFor(() -> view.getText().toString().contains(text));
    }

    static void waitToast(String text) {
        StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    void changePin(String old, String pin, String again) {
        // Three keypads follow the click in order: the old PIN, the new PIN and the new PIN again.
        screen.changePin.performClick();
        keypad(old);
        keypad(pin);
        keypad(again);
    }

    @Test
    public void changePinOnKeypad() {
        changePin("123456", "654321", "654321");
        waitToast("修改成功");
        assertTrue(pinVerifies("654321"));
        // The change took effect on the card, so the old PIN no longer verifies.
        assertFalse(pinVerifies("123456"));
    }

    @Test
    public void changePinRefusesUnequalNewPinsAndWrongOldPin() {
        changePin("123456", "111111", "222222");
        waitToast("两次输入pin不一致");
        // The second attempt passes a wrong old PIN; the toast reports the retries left.
        changePin("999999", "111111", "111111");
        waitToast("修改pin失败,旧pin输入错误,剩余重试次数5");
        // Neither refused change altered the card's PIN.
        assertTrue(pinVerifies("123456"));
    }

    @Test
    public void verifyWithoutCertificateRenewsThenVerifies() {
        screen.button.performClick();
        // With no certificate on the card, verifying first offers renewal in a confirm dialog,
        // whose text is checked before it is accepted.
        Dialog offer = dialogWith(R.id.cancle_button);
        assertEquals("证书过期,是否重新申请?", ((TextView) offer.findViewById(R.id.input_pin)).getText().toString());
        offer.findViewById(R.id.confirm_button).performClick();
        keypad("123456");
        waitText(screen.iccidView, "证书写入接口请求成功");
        // Once the certificate is written, a second press verifies with the same PIN.
        screen.button.performClick();
        keypad("123456");
        waitText(screen.iccidView, "认证成功:认证成功");
    }

    @Test
    public void verifyWithWrongPinFails() {
        screen.button.performClick();
        dialogWith(R.id.cancle_button).findViewById(R.id.confirm_button).performClick();
        // The offer is accepted as before, but the keypad gets a wrong PIN, so the authentication
        // is refused.
        keypad("000000");
        waitText(screen.iccidView, "认证失败pin认证失败");
    }

    @Test
    public void verifyOfUnboundPhoneFails() {
        // The second employee's phone is not bound to the card, so verification stops at the ICCID
        // check and no keypad is shown.
        screen.mPhoneEdit.setText("13900000002");
        screen.button.performClick();
        waitText(screen.iccidView, "认证失败iccid验证接口异常");
    }

    @Test
    public void resetPinOnlyWhenServerAllows() {
        // The PIN is changed first so the reset can be seen: afterwards the original 123456
        // verifies again.
        changePin("123456", "111111", "111111");
        screen.resetPin.performClick();
        waitToast("此账号不允许重置pin,请先与管理员联系");
        // Setting the server's PIN code state to "0" through changePinCodeState is what lets the
        // next reset request succeed.
        ZBSimUtil.changePinCodeState(ZBSimUtil.getInstance(), "13900000001", "0");
        waitToast("申请重置pin成功");
        screen.resetPin.performClick();
        waitToast("pin重置成功");
        assertTrue(pinVerifies("123456"));
    }
}
