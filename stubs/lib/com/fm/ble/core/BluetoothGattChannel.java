// Stand-in for the fmsh BLE library's com.fm.ble.core.BluetoothGattChannel (served nowhere): one bound characteristic.
package com.fm.ble.core;

import android.bluetooth.BluetoothGatt;

import com.fm.ble.common.PropertyType;

import java.util.UUID;

public class BluetoothGattChannel {
    public final BluetoothGatt bluetoothGatt;
    public final PropertyType propertyType;
    public final UUID serviceUUID;
    public final UUID characteristicUUID;
    public final UUID descriptorUUID;

    private BluetoothGattChannel(Builder b) {
        bluetoothGatt = b.bluetoothGatt;
        propertyType = b.propertyType;
        serviceUUID = b.serviceUUID;
        characteristicUUID = b.characteristicUUID;
        descriptorUUID = b.descriptorUUID;
    }

    public String getGattInfoKey() {
        return serviceUUID + "-" + characteristicUUID + "-" + descriptorUUID + "-" + propertyType;
    }

    public static class Builder {
        private BluetoothGatt bluetoothGatt;
        private PropertyType propertyType;
        private UUID serviceUUID;
        private UUID characteristicUUID;
        private UUID descriptorUUID;

        public Builder setBluetoothGatt(BluetoothGatt bluetoothGatt) {
            this.bluetoothGatt = bluetoothGatt;
            return this;
        }

        public Builder setPropertyType(PropertyType propertyType) {
            this.propertyType = propertyType;
            return this;
        }

        public Builder setServiceUUID(UUID serviceUUID) {
            this.serviceUUID = serviceUUID;
            return this;
        }

        public Builder setCharacteristicUUID(UUID characteristicUUID) {
            this.characteristicUUID = characteristicUUID;
            return this;
        }

        public Builder setDescriptorUUID(UUID descriptorUUID) {
            this.descriptorUUID = descriptorUUID;
            return this;
        }

        public BluetoothGattChannel builder() {
            return new BluetoothGattChannel(this);
        }
    }
}
