/*
 * Drives the demo screens with StandIns.start(false) under Robolectric, so the card is reached
 * over Bluetooth LE. Scan, connect and location permissions are granted before each test. Each
 * test changes one condition: the full bind and certificate flow, the adapter switched off with
 * and without the connect permission, a backend missing the device's key, and a scan that throws.
 * The steps run on background work, so results are polled with StandIns.waitFor.
 */
package chinatelecom.com.simsdk;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.provider.Settings;
import android.widget.EditText;

import com.google.gson.JsonElement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.baseclass.SimBaseClass;
import standin.SimCard;
import standin.StandIns;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** No OMA reader: the card behind the BLE reader stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BleFallbackTest {
    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    @Before
    public void setUp() {
        app.grantPermissions(BLUETOOTH_SCAN, BLUETOOTH_CONNECT, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        StandIns.start(false);
    }

    @Test
    public void bindAndCertificateFlowRunOverBle() {
        ChoosePersionPage page = Screens.bind();
        // The bind text names the Bluetooth device, which shows that the Bluetooth path was taken.
        assertTrue(page.connectStateText.getText().toString().contains("蓝牙名称为:" + StandIns.BLE_NAME));
        // Empties the queue of started activities, so the later peek sees only the certificate
        // screen.
        while (app.getNextStartedActivity() != null) {
            // drops the permission requests of the BLE connect
        }
        page.writeSimButton.performClick();
        StandIns.waitFor(() -> Screens.peekStarted() != null);
        WriteCerActivity screen = (WriteCerActivity) Screens.next(WriteCerActivity.class);
        // The card holds no certificate yet, so the screen first reports that none is valid.
        StandIns.waitFor(() -> screen.descText.getText().toString().contains("无有效证书"));
        screen.requestButton.performClick();
        // Request opens the PIN dialog, and entering the card's default PIN starts the certificate
        // request.
        Dialog pin = ShadowDialog.getLatestDialog();
        ((EditText) pin.findViewById(R.id.input_pin)).setText(SimCard.DEFAULT_PIN);
        pin.findViewById(R.id.confirm_button).performClick();
        StandIns.waitFor(() -> screen.descText.getText().toString().contains("证书有效"));
        // The log also records that the Bluetooth channel was connected.
        assertTrue(screen.descText.getText().toString().contains("蓝牙通道连接成功"));
    }

    @Test
    public void bluetoothOffWithoutConnectPermissionFailsWithItsMessage() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // Without the connect permission the adapter cannot be switched on, so binding stops with
        // this exact text.
        app.denyPermissions(BLUETOOTH_CONNECT);
        ChoosePersionPage page = Screens.logIn("admin", "123456");
        page.findViewById(R.id.button).performClick();
        StandIns.waitFor(() -> page.connectStateText.getText().toString().startsWith("sim卡连接失败"));
        assertEquals("sim卡连接失败蓝牙未开启", page.connectStateText.getText().toString());
    }

    @Test
    public void bluetoothOffWithConnectPermissionIsTurnedOnAndBinds() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        Screens.bind();
        // With the permission granted, binding turns the adapter on.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void connectBluetoothAfterAFailedKeyRequestConnectsAnew() {
        List<String> results = new ArrayList<>();
        SimBaseClass.ConnectCallBack callback = new SimBaseClass.ConnectCallBack() {
            public void connectSuccess(String result, String data) { results.add(result); }
            public void connectFail(String error) { results.add(error); }
        };
        // The device's key is taken out of the backend config so that the key request fails, and
        // it is kept to put back afterwards.
        JsonElement key = StandIns.backend.config.getAsJsonObject("bleKeys").remove(StandIns.BLE_NAME);
        ZBSimUtil.getInstance().connectBluetooth(null, "13900000001", Screens.login(), StandIns.AIDS[0], callback);
        StandIns.waitFor(() -> results.size() == 1);
        StandIns.backend.config.getAsJsonObject("bleKeys").add(StandIns.BLE_NAME, key);
        ZBSimUtil.getInstance().connectBluetooth(null, "13900000001", Screens.login(), StandIns.AIDS[0], callback);
        StandIns.waitFor(() -> results.size() == 2);
        // The first attempt fails at the key request and the second succeeds, so the failed
        // attempt left nothing that blocks a new connect.
        assertTrue(results.get(0).startsWith("请求蓝牙key接口错误"));
        assertEquals("蓝牙通道连接成功", results.get(1));
    }

    @Test
    public void bleScanThatThrowsEndsInConnectFail() {
        // in airplane mode the host's adapter hands out no LE scanner, so every scan throws
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 1);
        ChoosePersionPage page = Screens.logIn("admin", "123456");
        page.findViewById(R.id.button).performClick();
        // The scan error arrives through connectFail as this failure text rather than escaping the
        // flow.
        StandIns.waitFor(() -> page.connectStateText.getText().toString().startsWith("sim卡连接失败蓝牙连接失败"));
    }
}
