/*
 * Encrypts bytes with an SM2 public key and returns hex text laid out as C1, C3, C2: the
 * uncompressed ephemeral point, a 32-byte hash and the ciphertext. The Cipher is set up with
 * Init_enc, fed with Encrypt and finished with Dofinal, called in that order. Empty or null
 * arguments give null.
 */
package app.crypto;

import com.jalnovia.sec.common.encrypt.sm2.Cipher;
import com.jalnovia.sec.common.encrypt.sm2.SM2;
import com.jalnovia.sec.common.encrypt.sm2.Util;

import java.io.IOException;

import org.bouncycastle.math.ec.ECPoint;

public class SM2Crypto {
    /**
     * SM2加密
     */
    public static String encrypt(byte[] publicKey, byte[] data) throws IOException {
        if (publicKey == null || publicKey.length == 0) {
            return null;
        }
        if (data == null || data.length == 0) {
            return null;
        }
        // enc is a copy, so the caller's data array is not the one handed to Encrypt.
        byte[] enc = new byte[data.length];

        System.arraycopy(data, 0, enc, 0, data.length);
        Cipher cipher = new Cipher();
        SM2 sm2 = SM2.Instance();
        ECPoint userKey = sm2.ecc_curve.decodePoint(publicKey);

        ECPoint ephemeralPoint = cipher.Init_enc(sm2, userKey);

        cipher.Encrypt(enc);

        byte[] hash = new byte[32];

        cipher.Dofinal(hash);

        //C1 C3 C2拼装成加密字串
        String encryptedStr = Util.byteToHex(ephemeralPoint.getEncoded(false)) + Util.byteToHex(hash) + Util.byteToHex(enc);

        return encryptedStr;
    }
}
