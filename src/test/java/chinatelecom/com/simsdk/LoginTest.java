/*
 * Checks the three outcomes of the login screen. Right credentials open the person-choosing page,
 * with its four spinners filled from the server's answer. A wrong password leaves no next screen
 * and shows the server's message as a toast. A stopped backend gives a network-error toast. Each
 * test starts StandIns afresh in setUp and logs in through Screens.logIn, which returns null when
 * no next screen was started.
 */
package chinatelecom.com.simsdk;

import android.os.Looper;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;

import app.crypto.FileLogger;
import standin.StandIns;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() {
        StandIns.start(true);
    }

    /**
     * Joins each entry's string form with a trailing ';', so entries "A" and "B" give "A;B;" and
     * an empty spinner gives "". One assertEquals then checks both the order and the count of
     * entries.
     */
    private static String items(Spinner spinner) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            s.append(spinner.getItemAtPosition(i)).append(';');
        }
        return s.toString();
    }

    @Test
    public void rightPasswordListsCompaniesCardAppsAppsAndEmployees() throws Exception {
        ChoosePersionPage page = Screens.logIn("admin", "123456");
        // Runs the main looper's pending tasks so the spinners' adapters are filled before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("天翼测试公司 S001;示例科技公司 S002;", items(page.systemSpinner));
        assertEquals("签名卡应用 A000000003454E5401;门禁卡应用 A000000003454E5402;", items(page.cardAppSpinner));
        assertEquals("移动办公 0;考勤打卡 1;", items(page.applicationSpinner));
        assertEquals("张三 13900000001;李四 13900000002;", items(page.userSpinner));
        // the answer reaches the log file only as the server sent it, encrypted
        assertFalse(new String(Files.readAllBytes(Paths.get(FileLogger.logDir, FileLogger.logFileName)), UTF_8).contains("天翼测试公司"));
    }

    @Test
    public void wrongPasswordStaysWithServerMessage() {
        // Null means no activity start was recorded, so the user is still on the login screen.
        assertNull(Screens.logIn("admin", "111111"));
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerShowsNetworkError() {
        // With the backend stopped the request cannot connect. Only the start of the toast is
        // checked, since its text goes on past "Failed to connect".
        StandIns.backend.stop();
        assertNull(Screens.logIn("admin", "123456"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("-1Failed to connect"));
    }
}
