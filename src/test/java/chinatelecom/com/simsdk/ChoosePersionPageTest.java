/*
 * Exercises ChoosePersionPage with StandIns.start(true), where the card is reached without
 * Bluetooth. The tests cover the summary text as the spinners change, binding and rebinding, the
 * extras handed to WriteCerActivity, a bind the backend refuses, and a write refused after the
 * phone was bound to another card.
 */
package chinatelecom.com.simsdk;

import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSecureElementService;
import org.robolectric.shadows.ShadowToast;

import app.pair.LabelPair;
import standin.SimCard;
import standin.StandIns;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoosePersionPageTest {

    @Before
    public void setUp() {
        StandIns.start(true);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Idling the main looper lets the spinner's selection listener run before the test reads
        // the page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitForToast(String text) {
        // Toasts come from background work, so the latest one is polled.
        StandIns.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void choosingUpdatesSummaryAndHidesWriteButton() {
        ChoosePersionPage page = Screens.bind();
        select(page.userSpinner, 1);
        // The summary lists company and code, system and number, card app and AID, then employee
        // and phone, one per line.
        assertEquals("您选择了\n天翼测试公司 S001\n移动办公 0\n签名卡应用 A000000003454E5401\n李四 13900000002", page.summaryText.getText().toString());
        // A new selection hides the write button until the next bind.
        assertEquals(View.GONE, page.writeSimButton.getVisibility());
        select(page.cardAppSpinner, 1);
        assertTrue(page.summaryText.getText().toString().contains("门禁 0\n门禁卡应用 A000000003454E5402\n"));
        // Choosing another system resets the card app and the employee to that system's first
        // entries, as the expected text shows.
        select(page.systemSpinner, 1);
        assertEquals("您选择了\n示例科技公司 S002\n电子签章 0\n签名卡应用 A000000003454E5401\n王五 13900000003", page.summaryText.getText().toString());
    }

    @Test
    public void bindActivatesCardSavesBindingAndBindsAgain() {
        ChoosePersionPage page = Screens.bind();
        // The Bluetooth name is empty because the card was not reached over Bluetooth.
        assertEquals("iccid为: " + SimCard.DEFAULT_ICCID + "\n蓝牙名称为:", page.connectStateText.getText().toString());
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        select(page.userSpinner, 1);
        // Clearing toasts lets the wait see the second bind's own message.
        ShadowToast.reset();
        page.findViewById(R.id.button).performClick();
        waitForToast("绑定成功");
        assertEquals(View.VISIBLE, page.writeSimButton.getVisibility());
        assertEquals("13900000002", page.uuid);
    }

    @Test
    public void writeButtonOpensCertificateScreenWithBoundEmployee() {
        WriteCerActivity screen = Screens.writeCer();
        // Waiting until certState leaves "0" lets the screen finish its first query before its
        // intent is checked.
        StandIns.waitFor(() -> !screen.certState.equals("0"));
        assertEquals("13900000001", screen.getIntent().getStringExtra("phone"));
        assertEquals("张三", screen.getIntent().getStringExtra("userName"));
        assertEquals("10001", screen.getIntent().getStringExtra("appId"));
        assertEquals("", screen.getIntent().getStringExtra("bleKey"));
    }

    @Test
    public void backendRefusingBindShowsItsMessage() {
        ChoosePersionPage page = Screens.logIn("admin", "123456");
        shadowOf(Looper.getMainLooper()).idle();
        // A stale employee list: on the server 王五 belongs to the other company, so the save is refused.
        page.userOptions.set(0, new LabelPair<>("王五", "13900000003"));
        // Binding the replaced entry makes the backend refuse the save.
        page.findViewById(R.id.button).performClick();
        waitForToast("绑定失败卡应用与应用不匹配");
        assertEquals(View.GONE, page.writeSimButton.getVisibility());
    }

    @Test
    public void writeButtonRefusedWhenPhoneWasBoundToAnotherCard() {
        ChoosePersionPage page = Screens.bind();
        ShadowToast.reset();
        ChoosePersionPage other = Screens.bind();
        // Another screen binds the phone to a new card: its second bind releases the link and reconnects.
        ShadowSecureElementService.reset();
        for (String aid : StandIns.AIDS) {
            SimCard.install(new SimCard("98683012325476981099", SimCard.DEFAULT_PIN), aid);
        }
        other.findViewById(R.id.button).performClick();
        StandIns.waitFor(() -> "98683012325476981099".equals(other.cardId));
        page.writeSimButton.performClick();
        // The first page still holds the old binding, so its write is refused with a toast and no
        // screen starts.
        waitForToast("SIM卡与绑定信息不符");
        assertNull(Screens.peekStarted());
    }
}
