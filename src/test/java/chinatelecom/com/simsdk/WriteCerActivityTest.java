/*
 * Tests the certificate screen from the state it finds on opening through applying, writing,
 * verifying, showing the certificate and changing the PIN. setUp reaches it through
 * Screens.writeCer and waits for its opening state query; progress is then read from descText,
 * which keeps a running log. The certState values seen are "1" after a write, "2" for a phone not
 * bound to the card and "3" for a certificate issued but not written. PINs go in through two
 * dialog kinds: a text field with a confirm button, and a digit keypad titled for each step.
 */
package chinatelecom.com.simsdk;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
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
import standin.StandIns;

import static org.junit.Assert.*;

/** The certificate screen, opened by log in, bind and the write button. */
@RunWith(RobolectricTestRunner.class)
public class WriteCerActivityTest {
    static final String PIN = "123456";
    WriteCerActivity screen;

    @Before
    public void setUp() {
        StandIns.start(true);
        screen = Screens.writeCer();
        // The opening state query moves certState off "0", so every test starts after the screen
        // has chosen its layout.
        StandIns.waitFor(() -> !screen.certState.equals("0"));
    }

    private String log() {
        return screen.descText.getText().toString();
    }

    private void waitLog(String text) {
        StandIns.waitFor(() -> log().contains(text));
    }

    /** Presses the request button and types the PIN into its dialog. */
    private void enterPin(String pin) {
        screen.requestButton.performClick();
        // Read right after the click, so the click must show the PIN dialog synchronously.
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_pin)).setText(pin);
        d.findViewById(R.id.confirm_button).performClick();
    }

    private void apply() {
        enterPin(PIN);
        // certState "1" marks a certificate applied for and written.
        StandIns.waitFor(() -> screen.certState.equals("1"));
    }

    /** Types a PIN on the keypad dialog that shows the title. */
    private void keypad(String title, String pin) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(title, ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        for (char c : pin.toCharArray()) {
            // Key ids are found by name, so '6' finds ivNum6. The title check above makes sure the
            // digits go into the keypad of the expected step.
            d.findViewById(screen.getResources().getIdentifier("ivNum" + c, "id", screen.getPackageName())).performClick();
        }
    }

    @Test
    public void opensWithRequestLayoutThenAppliesAndWrites() {
        assertTrue(log().contains("无有效证书"));
        assertEquals(View.VISIBLE, screen.requestLayout.getVisibility());
        assertEquals(View.GONE, screen.verifyLayout.getVisibility());
        apply();
        assertTrue(log().contains("证书申请成功"));
        assertTrue(log().contains("证书写入成功,写入流程结束"));
        assertEquals(View.GONE, screen.requestLayout.getVisibility());
        assertEquals(View.VISIBLE, screen.verifyLayout.getVisibility());
    }

    @Test
    public void unboundPhoneIsOfferedTheRequest() {
        // The screen from setUp is replaced by one built directly with the second employee's phone
        // and name as extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WriteCerActivity.class)
                .putExtra("phone", "13900000002").putExtra("userName", "李四");
        screen = Robolectric.buildActivity(WriteCerActivity.class, intent).setup().get();
        StandIns.waitFor(() -> screen.certState.equals("2"));
        assertTrue(log().contains("该手机号未绑定SIM卡"));
        assertEquals(View.VISIBLE, screen.requestLayout.getVisibility());
    }

    @Test
    public void emptyAndWrongPinsStopBeforeTheOrder() {
        enterPin("");
        // An empty PIN is refused on the spot: a toast asks for the PIN and the dialog stays open.
        assertEquals("请输入pin码", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        enterPin("111111");
        waitLog("pin校验失败,发生错误");
        assertFalse(screen.pinVerified);
        // No order number was ever logged, so the failed PIN check stopped the application before
        // the order step.
        assertFalse(log().contains("订单号"));
    }

    @Test
    public void verifyExportsAndVerifiesTheCertificate() {
        apply();
        screen.verifyButton.performClick();
        waitLog("认证成功,流程结束");
        assertTrue(log().contains("导出成功"));
        assertEquals("认证成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void issuedButNotWrittenIsWrittenAgain() {
        enterPin(PIN);
        StandIns.waitFor(() -> {
            boolean applied = log().contains("证书申请成功");
            if (applied) {
                // Clearing simClient as soon as the application is logged makes the following
                // write fail while the certificate stays issued.
                ZBSimUtil.getInstance().simClient = null; // the card is lost before the write
            }
            return applied;
        });
        waitLog("证书写入失败");
        // Reopening with the same intent makes the screen query its state again, which now reports
        // "3".
        screen = Robolectric.buildActivity(WriteCerActivity.class, screen.getIntent()).setup().get();
        StandIns.waitFor(() -> screen.certState.equals("3"));
        screen.requestButton.performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.cancle_button) != null);
        assertEquals("上一次证书写入失败,是否重新写入?",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.input_pin)).getText().toString());
        // Accepting the rewrite offer leads to the keypad titled for PIN entry.
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        keypad("请输入PIN码", PIN);
        StandIns.waitFor(() -> screen.certState.equals("1"));
        assertTrue(log().contains("重新写入成功,流程结束"));
    }

    @Test
    public void showsCertificateInfo() {
        apply();
        screen.showCertButton.performClick();
        StandIns.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_encryptCert) != null);
        String text = ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_encryptCert)).getText().toString();
        // The subject shows one attribute per line: "CN=张三" ends in a newline and no comma
        // separators remain.
        assertTrue(text, text.contains("CN=张三\n"));
        assertFalse(text.contains(","));
    }

    @Test
    public void changesPinOnTheKeypad() {
        apply();
        screen.changePinButton.performClick();
        keypad("请输入旧PIN码", PIN);
        keypad("请输入新PIN码", "654321");
        keypad("请再次输入新PIN码", "654321");
        waitLog("pin修改成功");
        // After the change the old PIN fails and the new one passes. A passing check goes on to
        // authentication, which ends with the flow-finished line.
        screen.verifyPin(PIN);
        waitLog("pin校验失败");
        screen.verifyPin("654321");
        waitLog("pin校验成功");
        waitLog("认证成功,流程结束");
    }

    @Test
    public void twoDifferentNewPinsAreRefused() {
        apply();
        screen.changePinButton.performClick();
        keypad("请输入旧PIN码", PIN);
        keypad("请输入新PIN码", "654321");
        // The repeat differs only in its last digit, so the change is refused and 654321 never
        // becomes the PIN.
        keypad("请再次输入新PIN码", "654320");
        waitLog("pin修改失败两次输入pin不一致");
        screen.verifyPin("654321");
        waitLog("pin校验失败");
    }
}
