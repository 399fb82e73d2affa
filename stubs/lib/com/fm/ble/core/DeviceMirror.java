// Stand-in for the fmsh BLE library's com.fm.ble.core.DeviceMirror (served nowhere): a connected reader's GATT table,
// bound channels and notifications. Writes go to the reader's Peer, which answers through notifyData.
package com.fm.ble.core;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import com.fm.ble.callback.IBleCallback;
import com.fm.ble.common.PropertyType;
import com.fm.ble.model.BluetoothLeDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class DeviceMirror {

    /** The reader at the other end: gets every write, answers later through {@link DeviceMirror#notifyData}. */
    public interface Peer {
        void onWrite(DeviceMirror mirror, byte[] data);
    }

    private final BluetoothLeDevice device;
    private final Peer peer;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<String, BluetoothGattChannel> channels = new HashMap<>();
    private final Map<String, IBleCallback> notifyListeners = new HashMap<>();
    private boolean notifying;

    public DeviceMirror(BluetoothLeDevice device, Peer peer) {
        this.device = device;
        this.peer = peer;
        // services[1] carries the data: characteristic [0] notifies, [1] is written
        services.add(new BluetoothGattService(uuid(0x1800), BluetoothGattService.SERVICE_TYPE_PRIMARY));
        BluetoothGattService data = new BluetoothGattService(uuid(0xFFF0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        data.addCharacteristic(new BluetoothGattCharacteristic(uuid(0xFFF1), BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        data.addCharacteristic(new BluetoothGattCharacteristic(uuid(0xFFF2), BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        services.add(data);
    }

    private static UUID uuid(int shortId) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortId));
    }

    public List<BluetoothGattService> getGattServiceList() {
        return services;
    }

    public List<BluetoothGattCharacteristic> getGattCharacteristicList(UUID serviceUUID) {
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(serviceUUID)) {
                return service.getCharacteristics();
            }
        }
        return new ArrayList<>();
    }

    // no platform GATT object: the reader is reached through its Peer
    public BluetoothGatt getBluetoothGatt() {
        return null;
    }

    public void bindChannel(final IBleCallback callback, final BluetoothGattChannel channel) {
        channels.put(channel.getGattInfoKey(), channel);
        new Handler(Looper.getMainLooper()).post(() -> callback.onSuccess(new byte[0], channel, device));
    }

    public void unbindChannel(BluetoothGattChannel channel) {
        if (channel != null) {
            channels.remove(channel.getGattInfoKey());
        }
    }

    public void registerNotify(boolean isIndication) {
        notifying = true;
    }

    public void unregisterNotify(boolean isIndication) {
        notifying = false;
    }

    public void setNotifyListener(String key, IBleCallback callback) {
        notifyListeners.put(key, callback);
    }

    // the reader sends notifications only; nothing is there to read
    public void readData() {
    }

    public boolean writeData(byte[] data) {
        for (BluetoothGattChannel channel : channels.values()) {
            if (channel.propertyType == PropertyType.PROPERTY_WRITE) {
                peer.onWrite(this, data.clone());
                return true;
            }
        }
        return false;
    }

    /** Called by the peer: one notification on the bound notify channel. */
    public void notifyData(byte[] data) {
        for (BluetoothGattChannel channel : new ArrayList<>(channels.values())) {
            IBleCallback listener = notifyListeners.get(channel.getGattInfoKey());
            if (notifying && channel.propertyType == PropertyType.PROPERTY_NOTIFY && listener != null) {
                listener.onSuccess(data, channel, device);
            }
        }
    }
}
