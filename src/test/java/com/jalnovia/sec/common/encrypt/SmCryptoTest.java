/*
 * Checks the SM3, SM4 and SM2 helpers: known SM3 and SM4 answers, and CBC output against ECB of
 * the first block XORed with the fixed IV. It also checks the error results, SM2 ciphertexts
 * decrypted by Bouncy Castle's SM2Engine in C1C3C2 order, and SimBaseUtil's encrypted digest. KEY
 * is a 16-byte SM4 key in hex. IV is the fixed CBC vector the helpers use, which the tests show by
 * reproducing their output with it.
 */
package com.jalnovia.sec.common.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.crypto.SM2Crypto;
import app.crypto.SM4Crypto;

import chinatelecom.com.zbsimsdk.baseclass.SimBaseUtil;

import com.jalnovia.sec.common.encrypt.sm2.SM2UtilsC132No04;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;
import com.jalnovia.sec.common.encrypt.sm4.SM4;
import com.jalnovia.sec.common.encrypt.sm4.SM4Context;
import com.jalnovia.sec.common.encrypt.sm4.SM4Util;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// SM2/SM3/SM4 as SM2Crypto, SM4Crypto, SM4Util and SimBaseUtil use them
@RunWith(RobolectricTestRunner.class)
public class SmCryptoTest {
    private static final String KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final byte[] IV = Hex.decode("92F326B9F1DDB7F55BB29460E4AD27DA");

    @Test
    public void knownAnswers() {
        assertEquals("66C7F0F462EEEDD9D1F2D46BDC10E4E24167C4875CF2F7A2297DA02B8F4BA8E0",
                HexStringConvert.parseByte2HexStr(SM3Digest.hash("abc".getBytes())));
        assertEquals("681EDF34D206965E86B3E94F536E4246",
                HexStringConvert.parseByte2HexStr(SM4Util.encryptData_ECB(Hex.decode(KEY), KEY, false)));
        // padded ECB: the plain block, then a whole block of padding
        String padded = SM4Util.encryptECBHexStrHexStr(KEY, KEY);
        // 16 plain bytes plus a full padding block make 32 bytes, shown as 64 hex digits.
        assertEquals(64, padded.length());
        assertEquals(KEY, SM4Util.decryptECBHexStr(padded, KEY));
    }

    @Test
    public void cbcWithPaddingRoundTrips() throws Exception {
        String text = "SM4 CBC text, 32 bytes long.....";
        String b64 = SM4Crypto.encrypt(text, KEY);
        assertEquals(b64, SM4Util.encryptData_CBC(text, KEY));
        byte[] c = Base64.decode(b64);
        // 32 bytes of text grow to 48: a full block of padding is added even when the text already
        // fills whole blocks.
        assertEquals(48, c.length);
        // first block = E(P1 xor IV)
        byte[] p1 = Arrays.copyOf(text.getBytes(), 16);
        for (int i = 0; i < 16; i++) {
            p1[i] ^= IV[i];
        }
        // Rebuilding the first block from ECB and IV shows that the CBC helpers use IV and no
        // other vector.
        assertArrayEquals(SM4Util.encryptData_ECB(p1, KEY, false), Arrays.copyOf(c, 16));
        assertEquals(text, SM4Crypto.decrypt(b64, KEY));
        // Line breaks and spaces inside the Base64 are skipped on decryption.
        assertEquals(text, SM4Util.decryptData_CBC(b64.substring(0, 20) + "\n " + b64.substring(20), KEY));
    }

    @Test
    public void sm4ErrorsGiveNullOrEmpty() {
        // Errors come back as null or an empty string rather than as exceptions, and each case
        // below fails a different check.
        String b64 = SM4Util.encryptData_CBC("text", KEY);
        assertNull(SM4Util.decryptData_CBC(b64, "00112233445566778899AABBCCDDEEFF")); // bad padding
        assertNull(SM4Util.decryptData_CBC("%%%", KEY));
        assertEquals("", SM4Util.decryptECBHexStr("0011", KEY)); // not whole blocks
        assertNull(SM4Util.encryptData_ECB(new byte[16], "0011")); // short key
    }

    @Test
    public void sm2CipherTextDecryptsWithBouncyCastle() throws Exception {
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        // A random 250-bit scalar plus one is never zero and stays below the curve order.
        BigInteger d = new BigInteger(250, new SecureRandom()).add(BigInteger.ONE);
        byte[] pub = x9.getG().multiply(d).getEncoded(false);
        // SM3 gives 32 bytes per KDF block, so 100 bytes need four blocks.
        byte[] msg = new byte[100]; // several KDF blocks
        new SecureRandom().nextBytes(msg);
        SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
        engine.init(false, new ECPrivateKeyParameters(d, new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN())));
        // SM2Crypto returns hex that starts with the 04 point byte, which SM2Engine expects.
        byte[] c = Hex.decode(SM2Crypto.encrypt(pub, msg));
        assertArrayEquals(msg, engine.processBlock(c, 0, c.length));
        // SM2UtilsC132No04 leaves out that 04 byte, so it is prepended before decryption.
        c = Arrays.prepend(SM2UtilsC132No04.encrypt(pub, msg), (byte) 4);
        assertArrayEquals(msg, engine.processBlock(c, 0, c.length));
        // An empty message and a null key both give null.
        assertNull(SM2Crypto.encrypt(pub, new byte[0]));
        assertNull(SM2Crypto.encrypt(null, msg));
    }

    @Test
    public void simBaseUtilEncryptsTheSm3Digest() throws Exception {
        String b64 = SimBaseUtil.getSM3WithSM4Base64("user info", KEY);
        SM4Context ctx = new SM4Context();
        SM4 sm4 = new SM4();
        sm4.sm4_setkey_dec(ctx, Hex.decode(KEY));
        // Plain SM4 CBC decryption with IV yields exactly the 32-byte SM3 digest, so the helper
        // adds no padding to it.
        assertArrayEquals(SM3Digest.hash("user info".getBytes()), sm4.sm4_crypt_cbc(ctx, IV, Base64.decode(b64)));
    }
}
