// Stand-in for the fmsh BLE library's com.fm.ble.utils.CRC16 (served nowhere): CRC-16/XMODEM (poly 0x1021, init 0).
package com.fm.ble.utils;

public class CRC16 {
    public short get_crc16(byte[] buf, int len) {
        int crc = 0;
        for (int i = 0; i < len; i++) {
            crc ^= (buf[i] & 0xFF) << 8;
            for (int bit = 0; bit < 8; bit++) {
                crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
            }
        }
        return (short) crc;
    }
}
