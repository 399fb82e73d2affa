// Stand-in for the fmsh BLE library's com.fm.ble.utils.SM4Utils (served nowhere): SM4 with PKCS#7 padding over BouncyCastle.
package com.fm.ble.utils;

import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.nio.charset.StandardCharsets;

public class SM4Utils {
    public String secretKey = "";
    public String iv = "";
    // key, IV and plain text given in hex (else as text); cipher text is hex
    public boolean hexString = false;

    public String encryptData_ECB(String plainText) {
        return Util.byteToHex(EncryUtils.crypt(new SM4Engine(), true, true, new KeyParameter(bytes(secretKey)), bytes(plainText)));
    }

    public String decryptData_ECB(String cipherText) {
        return text(EncryUtils.crypt(new SM4Engine(), true, false, new KeyParameter(bytes(secretKey)), Util.hexStringToBytes(cipherText)));
    }

    public String encryptData_CBC(String plainText) {
        return Util.byteToHex(EncryUtils.crypt(new CBCBlockCipher(new SM4Engine()), true, true,
                new ParametersWithIV(new KeyParameter(bytes(secretKey)), bytes(iv)), bytes(plainText)));
    }

    public String decryptData_CBC(String cipherText) {
        return text(EncryUtils.crypt(new CBCBlockCipher(new SM4Engine()), true, false,
                new ParametersWithIV(new KeyParameter(bytes(secretKey)), bytes(iv)), Util.hexStringToBytes(cipherText)));
    }

    private byte[] bytes(String s) {
        return hexString ? Util.hexStringToBytes(s) : s.getBytes(StandardCharsets.UTF_8);
    }

    private String text(byte[] data) {
        return hexString ? Util.byteToHex(data) : new String(data, StandardCharsets.UTF_8);
    }
}
