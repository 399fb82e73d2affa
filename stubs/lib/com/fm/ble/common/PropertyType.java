// Stand-in for the fmsh BLE library's com.fm.ble.common.PropertyType (served nowhere): the values the code uses.
package com.fm.ble.common;

public enum PropertyType {
    PROPERTY_READ, PROPERTY_WRITE, PROPERTY_NOTIFY
}
