/*
 * Tests the connect button of WriteCapActivity. For a bound phone it opens an OMA link to the
 * card, after which the default APDU returns the card's default ICCID and a success toast shows.
 * For a phone unknown to the server it only toasts the server's message. It also checks that a
 * link closed with DisConnectDev fails a later connectDev with code "4".
 */
package chinatelecom.com.simsdk;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.sim.OmaSimClient;
import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;
import standin.SimCard;
import standin.StandIns;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class WriteCapActivityTest {

    @Before
    public void setUp() {
        StandIns.start(true);
    }

    /**
     * Fills in the phone and presses sm3Button, which starts the connection. It does not wait;
     * callers wait for the effects they need.
     */
    static void connect(String phone) {
        WriteCapActivity screen = Robolectric.buildActivity(WriteCapActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WriteCapActivity.class)).setup().get();
        screen.phoneEdit.setText(phone);
        screen.sm3Button.performClick();
    }

    @Test
    public void connectOpensTheCard() {
        connect("13900000001");
        ZBSimUtil util = ZBSimUtil.getInstance();
        // Checking the type first keeps the cast from failing while simClient is still null or
        // another kind of client.
        StandIns.waitFor(() -> util.simClient instanceof OmaSimClient && ((OmaSimClient) util.simClient).connected);
        String[] iccid = {null};
        util.sendDefaultApdu(new APDUCallBack() {
            public void onSuccess(BleSimResponse r) { iccid[0] = r.respDesc; }
            public void onError(String code, String desc) { iccid[0] = code; }
        });
        // Asserted right after sendDefaultApdu, so the callback must have run before that call
        // returned.
        assertEquals(SimCard.DEFAULT_ICCID, iccid[0]);
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("连接成功"));
        // a closed link is not reported as connected
        OmaSimClient oma = (OmaSimClient) util.simClient;
        oma.DisConnectDev();
        // The same array holds the outcome, and it is asserted at once, so connectDev on a closed
        // client must report before it returns.
        oma.connectDev("", StandIns.AIDS[0], new SimBaseClass.ConnectCallBack() {
            public void connectSuccess(String s, String t) { iccid[0] = "connected"; }
            public void connectFail(String code) { iccid[0] = code; }
        });
        assertEquals("4", iccid[0]);
    }

    @Test
    public void failureShowsToast() {
        // A phone the server does not know gets the server's "user does not exist" message as the
        // toast.
        connect("13800000009");
        StandIns.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }
}
