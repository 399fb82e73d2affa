// Stand-in for the fmsh BLE library's com.fm.ble.utils.EncryUtils (served nowhere): 3DES over BouncyCastle, hex in and out.
package com.fm.ble.utils;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.CipherParameters;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.DESedeEngine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

import java.util.Arrays;

public class EncryUtils {

    public enum Encryption { DES3 }

    public enum EncryptMode { ECB }

    // 3DES-ECB with PKCS#5 padding; the third argument ("08", the DES block length) needs no use here
    public static String AesDesEncrypt(String data, String key, String blockLength, Encryption encryption, EncryptMode mode) {
        return Util.byteToHex(crypt(new DESedeEngine(), true, true, new KeyParameter(Util.hexStringToBytes(key)), Util.hexStringToBytes(data)));
    }

    public static String AesDesDecrypt(String data, String key, String blockLength, Encryption encryption, EncryptMode mode) {
        return Util.byteToHex(crypt(new DESedeEngine(), true, false, new KeyParameter(Util.hexStringToBytes(key)), Util.hexStringToBytes(data)));
    }

    // 3DES-CBC, zero IV, no padding (the caller pads)
    public static String encryptCBC3Des(String key, String data) {
        return Util.byteToHex(crypt(new CBCBlockCipher(new DESedeEngine()), false, true,
                new ParametersWithIV(new KeyParameter(Util.hexStringToBytes(key)), new byte[8]), Util.hexStringToBytes(data)));
    }

    public static String decryptCBC3Des(String key, String data) {
        return Util.byteToHex(crypt(new CBCBlockCipher(new DESedeEngine()), false, false,
                new ParametersWithIV(new KeyParameter(Util.hexStringToBytes(key)), new byte[8]), Util.hexStringToBytes(data)));
    }

    static byte[] crypt(BlockCipher engine, boolean padded, boolean encrypt, CipherParameters key, byte[] in) {
        BufferedBlockCipher cipher = padded ? new PaddedBufferedBlockCipher(engine, new PKCS7Padding()) : new BufferedBlockCipher(engine);
        cipher.init(encrypt, key);
        byte[] out = new byte[cipher.getOutputSize(in.length)];
        int n = cipher.processBytes(in, 0, in.length, out, 0);
        try {
            n += cipher.doFinal(out, n);
        } catch (InvalidCipherTextException e) {
            throw new IllegalArgumentException(e);
        }
        return Arrays.copyOf(out, n);
    }
}
