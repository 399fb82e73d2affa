/*
 * Builds APDU commands as hex strings: CLA and INS, P1 and P2, then a length byte and any data.
 * Most commands are fixed strings; others put a slot, PIN id, offset or length into the header.
 * Some encrypt PINs or hash data first through SimBaseUtil and SignatureHelper. One shared
 * instance comes from getInstance.
 */
package app.sim;

import android.text.TextUtils;

import app.crypto.FileLogger;
import app.crypto.SlotCodeMapper;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.util.StringAppend;

public class SimCommandBuilder {
    public volatile static SimCommandBuilder instance;

    // 双重校验锁实现单例
    public static SimCommandBuilder getInstance() {
        // The double check under the class lock, with the volatile field, means at most one
        // instance is ever published.
        if (instance == null) {
            synchronized (SimCommandBuilder.class) {
                if (instance == null) {
                    instance = new SimCommandBuilder();
                }
            }
        }
        return instance;
    }


    public String buildChangePin(String oldPin, String newPin, String pinId) {
        // Lc 20 declares 32 data bytes: the old and new PIN padded and encrypted with the old PIN.
        String cmdPreFix = "80" + "16" + pinId + "0020";

        String oldPin_hex16 = SimBaseUtil.convertHex16(oldPin);

        String newPin_hex16 = SimBaseUtil.convertHex16(newPin);

        String plaintextMixPin = oldPin_hex16 + newPin_hex16;

        String ciphertextMixPIN = SimBaseUtil.encryptPinHex32(plaintextMixPin, oldPin_hex16);
        FileLogger.getInstance().debug("ciphertextMixPIN====>" + ciphertextMixPIN.length());

        return cmdPreFix + ciphertextMixPIN;
    }


    public String buildSelectFile(String slot, boolean isSlotHex) {
        // The header fixes Lc at 01, so the mapped slot code is the single data byte.
        return StringAppend.joinDirect("00A4000001", isSlotHex ? SlotCodeMapper.toSlotHexCode(slot) : SlotCodeMapper.toSlotCode(slot));
    }

    public String buildFixedCommand() {
        return "8021000040";
    }

    public String buildCreateContainer(String slot, String tlv) {
        // The TLV string's bytes become hex, so slot "01" with tlv "AB" gives data "014142" and a
        // length of 3 bytes.
        String code = HexStringConvert.parseByte2HexStr(tlv.getBytes());
        String data = slot + code;
        int length = data.length() / 2;

        return "80400000" + SimBaseUtil.intTo2HexStr(length) + data;
    }

    public String buildExportPublicKey(String slot, boolean isTrue) {
        // isTrue selects P2 00, otherwise 01; Le 40 asks for 64 bytes.
        return "8073" + slot + (isTrue ? "00" : "01") + "40";
    }

    public String buildGenerateKeyPair(String slot) {
        return "8071" + slot + "0040";
    }

    public String buildGetIccid() {
        return "800B000000";
    }

    public String buildGetChallenge(int modLen) {
        // Le 10 asks for sixteen bytes.
        return "0084" + "0000" + "10";
    }


    public String buildListContainers() {
        return "8046000000";
    }

    public String buildResetPin(String newPin, String theMgr) {
        // The manager PIN's raw bytes, as hex, go to encryptPin with the padded new PIN; Lc 10
        // declares 16 bytes.
        String theMgrPin_hex = HexStringConvert.parseByte2HexStr(theMgr.getBytes());

        String newPin_16hex = SimBaseUtil.convertHex16(newPin);
        String pin = SimBaseUtil.encryptPin(newPin_16hex, theMgrPin_hex);
        return "801A000010" + pin;
    }

    /**
     * 检验密码的指令构建器
     *
     * @param pin         交互密码
     */

    public String buildVerifyPin(String appInstance, String pin, String pinId) {
        String verifyCmd = "";

        // PIN id FF sends a bare header with Lc 00 and no PIN data; any other id sends 16
        // encrypted bytes.
        if (TextUtils.equals(pinId, "FF")) {
            verifyCmd = "8020" + "FF" + "0000";
        } else {
            String cmdPreFix = "8020" + pinId + "0010";
            String hexPlaintextPin = HexStringConvert.parseByte2HexStr(pin.getBytes());

            String ciphertextPin = SimBaseUtil.encryptPin(appInstance, hexPlaintextPin);
            FileLogger.getInstance().info("verifyPin=========>ciphertextPin length: " + ciphertextPin.length());

            verifyCmd = cmdPreFix + ciphertextPin;
        }

        return verifyCmd;
    }


    public String buildSignData(String hash) {
        // Lc 40 is fixed, so hash must be 64 bytes, 128 hex digits.
        return "80AC010040" + hash;
    }

    public String buildSelectAid(String aidCode) {
        // Lc is the AID length in bytes: "A000000003" has 10 digits, so 5; the cast keeps only the
        // low eight bits.
        int aidLength = aidCode.length() / 2;
        String aidNewResult = "00A40400" + HexStringConvert.parseByte2HexStr((byte) aidLength) + aidCode;
        FileLogger.getInstance().info("蓝牙-buildChooseAid " + aidNewResult);
        return aidNewResult;
    }

    public String buildSignStart() {
        // Four header bytes only, with no length or data.
        return "80AC" + "00" + "00" + "00";
    }

    public String buildAuthWithHash(String pinId, String value) {
        String hashData = SignatureHelper.computeSign(value);
        return "8074" + pinId + "0020" + hashData;
    }

    public String buildPrivateKeyDecrypt(String pinId, String data) {
        String tPinId = TextUtils.isEmpty(pinId) ? "FF" : pinId;
        // A null or empty pinId falls back to FF. The length byte is the data size in bytes.
        return "8077" + tPinId + "00" + SimBaseUtil.intTo2HexStr(data.length() / 2) + data;
    }

    public String buildPublicKeyEncrypt(String pinId, String data) {
        String tPinId = TextUtils.isEmpty(pinId) ? "FF" : pinId;
        // Same layout as buildPrivateKeyDecrypt with INS 76: 256 hex digits of data give a length
        // of 128.
        return "8076" + tPinId + "00" + SimBaseUtil.intTo2HexStr(data.length() / 2) + data;
    }

    public String buildReadBinary(int offset, int modLen) {
        // The offset fills P1 and P2 as four hex digits, and modLen is the number of bytes
        // expected back.
        return "00B0" + SimBaseUtil.intTo4HexStr(offset) + SimBaseUtil.intTo2HexStr(modLen);
    }

    public String buildUpdateBinary(String data, int offset) {
        // Same offset layout as buildReadBinary, followed by the data length in bytes and the
        // data.
        return "00D6" + SimBaseUtil.intTo4HexStr(offset) + SimBaseUtil.intTo2HexStr(data.length() / 2) + data;
    }
}
