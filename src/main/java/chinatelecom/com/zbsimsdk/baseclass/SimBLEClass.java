/*
 * Runs the Bluetooth LE path to the SIM: scan, match a device name, fetch a key, connect, then
 * exchange APDUs. scanByNameFilter starts a scan whose results pass through leScanCallback to the
 * current scanCallback. A matching name stops the scan and calls queryKeyAndConnect, which fetches
 * the key through ZBSimUtil and connects with GeneralBle; ConnectResultCallback then selects the
 * AID. The connecting flag is shared by these steps and by the callback classes. It is set before
 * the key lookup and cleared on every failure path and on disconnect, and while it is set a second
 * attempt is refused.
 */
package chinatelecom.com.zbsimsdk.baseclass;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import app.crypto.FileLogger;
import app.sim.messages.ResponseMessages;

import chinatelecom.com.zbsimsdk.ZBSimUtil;
import chinatelecom.com.zbsimsdk.callback.APDUCallBack;
import chinatelecom.com.zbsimsdk.callback.GetBleKeyByNameCallBack;
import chinatelecom.com.zbsimsdk.util.BleSimResponse;

import com.jalnovia.sec.common.util.ParamsEmptyChecker;
import com.fm.ble.GeneralBle;
import com.fm.ble.Sim.Const;
import com.fm.ble.callback.OnResultCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimBLEClass implements SimBaseClass {

    /**
     * Set to null by DisConnectDev.
     */
    public volatile static SimBLEClass instance;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothLeScanner leScanner;

    /**
     * True from the start of a scan until the timeout or stopScan.
     */
    public boolean scanning;
    //连接成功标记
    public boolean connecting = false;
    //扫描回调
    public BluetoothScanCallback scanCallback;
    /**
     * Holds the application context stored by the first init call; DisConnectDev clears it.
     */
    public Context context;
    public Activity activity;
    public Map<String, String> extras = new HashMap<>();
    /**
     * A no-argument Handler binds to the Looper of the thread that constructs this object, so the
     * scan timeout runs on that thread.
     */
    public Handler handler = new Handler();

    /**
     * Receives every device reported during a scan, including repeats of the same device, and scan
     * failures as text.
     */
    public interface BluetoothScanCallback {
        void onDeviceFound(BluetoothDevice device);

        void onScanFailed(String result);
    }

    /**
     * The one platform callback passed to both startScan and stopScan; the platform stops a scan
     * only when given this same instance. It forwards to whatever scanCallback holds at that
     * moment, so results go to the most recent caller of startScan.
     */
    public final ScanCallback leScanCallback =
            new ScanCallback() {
                @Override
                public void onScanFailed(int errorCode) {
                    super.onScanFailed(errorCode);
                    scanCallback.onScanFailed(errorCode + "");
                }

                @Override
                public void onScanResult(int callbackType, ScanResult result) {
                    super.onScanResult(callbackType, result);
                    scanCallback.onDeviceFound(result.getDevice());
                }
            };

    /**
     * Requires a device with Bluetooth, because the default adapter is used at once. leScanner is
     * null if Bluetooth is off at this point, which stopScan checks for.
     */
    public SimBLEClass() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        leScanner = bluetoothAdapter.getBluetoothLeScanner();
    }

    /**
     * Stores the callback, schedules a 10000 ms timeout, and starts a low-latency scan. Every call
     * posts a new timeout. Pending timeouts are removed only by stopScan, which clears every post
     * on the handler.
     */
    @SuppressLint("MissingPermission")
    public void startScan(final BluetoothScanCallback callback) {
        scanCallback = callback;
        new ScanCallback() {
            @Override
            public void onScanFailed(int errorCode) {
                super.onScanFailed(errorCode);
                callback.onScanFailed(errorCode + "");
            }

            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                super.onScanResult(callbackType, result);
                callback.onDeviceFound(result.getDevice());
            }

            @Override
            public void onBatchScanResults(List<ScanResult> results) {
                super.onBatchScanResults(results);
                FileLogger.getInstance().info("蓝牙:扫描到的结果数" + results.size() + "个");
            }
        };

        // Stops scanning after 10 seconds.

        handler.postDelayed(() -> stopScanOnTimeout(callback), 10000);

        scanning = true;
        ScanSettings settings =
                new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();

        // With no filters every advertising device is reported; matching by name happens in
        // scanByNameFilter.
        leScanner.startScan(
                null,
                settings,
                leScanCallback);
    }

    //蓝牙扫描结束后回调
    private void stopScanOnTimeout(BluetoothScanCallback callback) {
        // Failure is reported only when no connection is under way. A scan that has already led to
        // a connection attempt ends quietly.
        scanning = false;
        leScanner.stopScan(leScanCallback);
        if (!connecting) {
            callback.onScanFailed("超时,未扫描到sim卡");
        }
    }

    @Override
    public void closeAll() {

    }

    @SuppressLint("MissingPermission")
    public void stopScan() {
        // Passing null removes every pending post on this handler, including all scan timeouts. A
        // device match that stops the scan therefore never triggers a later timeout failure.
        handler.removeCallbacksAndMessages(null);
        if (leScanner != null) {
            leScanner.stopScan(leScanCallback);
        }

        scanning = false;
    }

    //遍历扫描到的蓝牙设备名称，匹配相应ble模块，查密钥并连接，
    public void scanByNameFilter(List<String> filterNames, String appId, String aid, ConnectCallBack callback) {
        if (filterNames == null || filterNames.size() == 0) {
            filterNames = new ArrayList<>();
            filterNames.add("AF4");
        }

        final List<String> finalFilterNames = filterNames;
        // Returns success with empty data instead of scanning. Because the flag is set before the
        // key lookup, this also happens while an earlier attempt is still pending.
        if (connecting) {
            callback.connectSuccess("蓝牙通道已连接", "");
            return;
        }

        FileLogger.getInstance().info("蓝牙-开始扫描: ");
        startScan(new BluetoothScanCallback() {
            @Override
            @SuppressLint("MissingPermission")
            public void onDeviceFound(BluetoothDevice device) {
                if (device.getName() != null) {
                    FileLogger.getInstance().info("蓝牙-扫描到设备 " + device.getName() + "\n" + "Device address: " + device.getAddress());
                }

                // Runs for every result, unnamed devices included. A missing BLUETOOTH_CONNECT
                // grant only produces a progress notice; processing goes on.
                if (ContextCompat.checkSelfPermission(getActivity(SimBLEClass.this), Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    callback.onprocess("蓝牙连接权限不足,可能影响蓝牙配对");
                }
                if (device.getName() == null) {
                    return;
                }
                String deviceName = device.getName();
                for (String filterName : finalFilterNames) {
                    if (!TextUtils.isEmpty(deviceName) && deviceName.contains(filterName)) {
                        callback.onprocess(deviceName);
                        //判断是否正在连接中
                        if (isConnecting(SimBLEClass.this)) {
                            return;
                        }
                        // The scan and its timeout are stopped before the key lookup, so the
                        // timeout cannot report failure during the connection.
                        stopScan();
                        queryKeyAndConnect(appId, deviceName, aid, callback);
                        break;
                    }
                }
            }

            @Override
            public void onScanFailed(String result) {
                callback.connectFail("蓝牙扫描失败" + result);

            }
        });
    }

    /**
     * Sets connecting before the asynchronous key lookup, so repeat matches and repeat calls are
     * ignored until a failure path or DisConnectDev clears it. On success the key is passed to
     * connectByName; on error the flag is cleared and the caller is told.
     */
    public void queryKeyAndConnect(String appId, String deviceName, String aid, ConnectCallBack callback) {
        FileLogger.getInstance().info("蓝牙-开始链接到设备 准备开始连接" + connecting);
        if (connecting) {
            return;
        }
        connecting = true;
        FileLogger.getInstance().info("蓝牙-开始链接到设备 开始查询key");
        ZBSimUtil.getInstance().getBleKeyByName(appId, deviceName, new GetBleKeyByNameCallBack() {
            @Override
            public void onSuccess(String keyBle) {
                FileLogger.getInstance().info("蓝牙-已查询到key");
                connectWithKey(SimBLEClass.this, deviceName, keyBle, aid, callback);
            }

            @Override
            public void onError(String msg) {
                connecting = false;
                callback.connectFail("请求蓝牙key接口错误" + msg);
            }
        });
    }

    /**
     * Does exactly what scanByNameFilter does with the same arguments.
     */
    public void scanAndConnect(List<String> filterNames, String appId, String aid, ConnectCallBack callBack) {
        scanByNameFilter(filterNames, appId, aid, callBack);
    }


    /**
     * The connection outcome arrives in a ConnectResultCallback bound to this instance, the AID
     * and the device name. That callback then selects the AID before success is reported.
     */
    public final void connectByName(String name, String key, String aid, ConnectCallBack callback) {
        FileLogger.getInstance().info("蓝牙-开始链接到设备name " + name);
        GeneralBle.getInstance().connectByName(name, key, 0, new ConnectResultCallback(this, aid, callback, name));
    }


    /**
     * Splits a raw reply into its last four characters, stored as respCode, and the rest, stored
     * as respDesc. For "01029000" respCode is "9000" and respDesc is "0102". For a bare "9000"
     * respDesc comes from ResponseMessages. Null or empty input gives code "1000". Input shorter
     * than four characters throws inside substring; the exception is caught and the code stays
     * "9999" with no description.
     */
    public BleSimResponse parseApduResponse(String result) {
        BleSimResponse response = new BleSimResponse();
        response.respCode = "9999";
        if (ParamsEmptyChecker.isEmpty(result)) {
            response.respCode = "1000";
            response.respDesc = ResponseMessages.getMessage("1000");
            return response;
        }
        try {
            if (!ParamsEmptyChecker.isEmpty(result)) {
                response.respCode = result.substring(result.length() - 4);
                response.respDesc = result.substring(0, result.length() - 4);
                if (!ParamsEmptyChecker.isEmpty(response.respDesc)) {
                    return response;
                }
                response.respDesc = ResponseMessages.getMessage(response.respCode);
            } else {
                response.respCode = "9997";
                response.respDesc = ResponseMessages.getMessage("9997");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }


    @Override
    public void connectDev(String name, String blekey, ConnectCallBack callBack) {
    }

    /**
     * Clears the connecting flag, the static instance and the context before disconnecting, so a
     * later init stores a fresh context and a new scan is allowed.
     */
    @Override
    public void DisConnectDev() {
        connecting = false;
        instance = null;
        context = null;
        GeneralBle.getInstance().disconnect();
    }

    @Override
    public void init(Context context) {
        // Only the first context is kept, as its application context, so no Activity is held here.
        // Later calls change nothing until DisConnectDev clears it.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
    }

    @Override
    public void sendApdu(String apdu, APDUCallBack callBack) {
        FileLogger.getInstance().info("蓝牙+执行apdu:" + apdu);
        GeneralBle.getInstance().handleSendData(apdu, new OnResultCallback() {
            @Override
            public void onFailure(int errorNo) {
                FileLogger.getInstance().info("蓝牙+handleSendData-失败" + errorNo);
                callBack.onError("1111", "蓝牙+执行apdu-失败" + errorNo);
                if (errorNo==Const.ERROR_BLE_WRITE_DATA_FAILED) {
                    ZBSimUtil.getInstance().release();
                }

            }

            @Override
            public void onSuccess(String result) {
                FileLogger.getInstance().info("蓝牙+执行apdu成功-结果" + result);
                callBack.onSuccess(parseApduResponse(result));
            }
        });

    }

    @Override
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * These static accessors let the anonymous callbacks reach this instance's fields and methods.
     */
    public static Activity getActivity(SimBLEClass simBLEClass) {
        return simBLEClass.activity;
    }

    public static boolean isConnecting(SimBLEClass simBLEClass) {
        return simBLEClass.connecting;
    }

    /**
     * Delegates to connectByName with the key fetched from ZBSimUtil.
     */
    public static void connectWithKey(SimBLEClass simBLEClass, String name, String key, String aid, ConnectCallBack connectCallBack) {
        simBLEClass.connectByName(name, key, aid, connectCallBack);
    }

    public static BluetoothScanCallback getScanCallback(SimBLEClass simBLEClass) {
        return simBLEClass.scanCallback;
    }

}
