// Stand-in for the fmsh BLE library's com.fm.ble.GeneralBle (served nowhere): connects to a reader by name and carries
// APDUs over com.fm.ble.Sim.SimDataChannel. Readers are found in PEERS, where the host registers them by name.
package com.fm.ble;

import android.content.Context;

import com.fm.ble.Sim.Const;
import com.fm.ble.Sim.SimDataChannel;
import com.fm.ble.callback.OnResultCallback;
import com.fm.ble.core.DeviceMirror;
import com.fm.ble.model.BluetoothLeDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GeneralBle {

    /** The readers in range, by advertised name. */
    public static final Map<String, DeviceMirror.Peer> PEERS = new ConcurrentHashMap<>();

    private static final GeneralBle instance = new GeneralBle();

    private DeviceMirror mirror;

    public static GeneralBle getInstance() {
        return instance;
    }

    // nothing to set up: readers are reached through PEERS
    public void init(Context context) {
    }

    public void connectByName(String name, String key, int keyType, OnResultCallback callback) {
        DeviceMirror.Peer peer = PEERS.get(name);
        if (peer == null) {
            callback.onFailure(Const.ERROR_DEVICE_CONNECT);
            return;
        }
        disconnect(); // a new connection drops the last one: the channel is one for all
        mirror = new DeviceMirror(new BluetoothLeDevice(name), peer);
        SimDataChannel.getSimDataChannel().init(mirror, key, keyType, callback);
    }

    public void handleSendData(String apdu, final OnResultCallback callback) {
        if (mirror == null) {
            callback.onFailure(Const.ERROR_BLE_DISCONNECT);
            return;
        }
        final SimDataChannel channel = SimDataChannel.getSimDataChannel();
        channel.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onSuccess(String frame) {
                String result = channel.parseApdu(frame);
                if (result != null) {
                    callback.onSuccess(result);
                } else if (frame.charAt(4) != '1' && frame.charAt(4) != '2') {
                    // (CTRL 1x / 2x asks for the frame again: parseApdu has resent it, the answer follows)
                    callback.onFailure(Const.ERROR_CODE);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                callback.onFailure(errorCode);
            }
        });
        channel.sendSocketAPDUCommand(apdu);
    }

    public void disconnect() {
        if (mirror != null) {
            SimDataChannel.getSimDataChannel().clearDataFlag();
        }
    }
}
