/*
 * Runs the whole Demo2Activity flow after a bind: request a certificate, check its state and the
 * data to sign, show its details, verify, then change the PIN.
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

import standin.StandIns;

import static chinatelecom.com.simsdk.VerifyUuidPhoneActivityTest.dialogWith;
import static chinatelecom.com.simsdk.VerifyUuidPhoneActivityTest.keypad;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class Demo2ActivityTest {
    Demo2Activity screen;

    @Before
    public void setUp() {
        StandIns.start(true);
        // Binding once sets up the card and its binding, and the page is then closed so only
        // Demo2Activity is in front.
        Screens.bind().finish();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Demo2Activity.class)
                .putExtra("phone", "13900000001").putExtra("userName", "张三");
        screen = Robolectric.buildActivity(Demo2Activity.class, intent).setup().get();
    }

    void waitLog(String text) {
        StandIns.waitFor(() -> screen.descText.getText().toString().contains(text));
    }

    @Test
    public void requestThenShowInfoThenVerify() {
        screen.requestButton.performClick();
        Dialog dialog = dialogWith(R.id.input_pin);
        ((EditText) dialog.findViewById(R.id.input_pin)).setText("123456");
        dialog.findViewById(R.id.confirm_button).performClick();
        // After the PIN, the log first reports no valid certificate; a second request then reports
        // it valid.
        waitLog("证书状态......无有效证书");
        screen.requestButton.performClick();
        waitLog("证书状态......证书有效");
        // Once the certificate is valid, the verify section is shown and the data to sign holds
        // 128 characters.
        assertEquals(View.VISIBLE, screen.verifyLayout.getVisibility());
        assertEquals(128, screen.signData.length());
        screen.showCerButton.performClick();
        String info = ((TextView) dialogWith(R.id.text_encryptCert).findViewById(R.id.text_encryptCert)).getText().toString();
        assertTrue(info, info.contains("CN=张三\n"));
        screen.verifyButton.performClick();
        // Verification takes the PIN through the keypad dialog.
        keypad("123456");
        waitLog("认证成功,流程结束");
        screen.changePinButton.performClick();
        // Changing the PIN asks for the old PIN, then the new one, then the new one again.
        keypad("123456");
        keypad("654321");
        keypad("654321");
        waitLog("pin修改成功修改成功");
    }
}
