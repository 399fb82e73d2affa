/*
 * Checks the symmetric helpers against reference results: 3DES from ThreeDESUtil and ThreeDES
 * against the JDK Cipher through jdk, the byte-rotating ShiftCryptogram, the seeded RandomKey, and
 * PKCSUtil's key loading from a PKCS#12 store and an X.509 certificate. MSG is exactly two 8-byte
 * DES blocks, so every NoPadding mode encrypts it without padding.
 */
package com.jalnovia.sec.common.encrypt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalnovia.sec.common.util.CertTest;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.interfaces.RSAPrivateKey;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// 3DES, shift cipher, RandomKey, PKCS#12/X.509 keys
@RunWith(RobolectricTestRunner.class)
public class DesShiftPkcsTest {
    /**
     * 24 bytes made of three different 8-byte DES keys, so the 3DES here does not reduce to single
     * DES.
     */
    private static final byte[] KEY = Hex.decode("0123456789ABCDEFFEDCBA987654321089ABCDEF01234567");
    private static final byte[] IV = Hex.decode("1122334455667788");
    private static final byte[] MSG = "16 bytes of data".getBytes();

    /**
     * Reference encryption of MSG with the JDK's own DESede; a null IV selects the init without
     * parameters, which ECB needs.
     */
    private static byte[] jdk(String alg, byte[] key, byte[] iv) throws Exception {
        Cipher c = Cipher.getInstance(alg);
        SecretKeySpec k = new SecretKeySpec(key, "DESede");
        if (iv == null) {
            c.init(Cipher.ENCRYPT_MODE, k);
        } else {
            c.init(Cipher.ENCRYPT_MODE, k, new IvParameterSpec(iv));
        }
        return c.doFinal(MSG);
    }

    @Test
    public void threeDesMatchesJdk() throws Exception {
        byte[] c = jdk("DESede/CBC/NoPadding", KEY, IV);
        assertArrayEquals(c, ThreeDESUtil.des3EncodeCBC(KEY, IV, MSG));
        assertArrayEquals(MSG, ThreeDESUtil.des3DecodeCBC(KEY, IV, c));
        ThreeDES tdes = new ThreeDES(ThreeDES.TDES_CBC_NOPADDING);
        tdes.setIV(IV);
        // The ThreeDES object takes its IV from setIV, so this encode call has no IV argument.
        assertArrayEquals(c, tdes.des3EncodeCBC(KEY, MSG));
        // decoding takes the IV it is given
        assertArrayEquals(MSG, new ThreeDES(ThreeDES.TDES_CBC_NOPADDING).des3DecodeCBC(KEY, IV, c));
        // ECB takes no IV
        byte[] e = jdk("DESede/ECB/NoPadding", KEY, null);
        // In ECB mode the method named des3EncodeCBC still matches the JDK's ECB output.
        assertArrayEquals(e, new ThreeDES(ThreeDES.TDES_ECB_NOPADDING).des3EncodeCBC(KEY, MSG));
        // a 16-byte key is used as K1 K2 K1, with a zero IV
        byte[] k16 = Arrays.copyOf(KEY, 16);
        // The reference key is k16 followed by its first 8 bytes, that is K1 K2 K1, and the
        // reference IV is eight zero bytes; the helper's hex output is lower-cased for the
        // comparison.
        assertEquals(Hex.toHexString(jdk("DESede/CBC/NoPadding", Arrays.concatenate(k16, Arrays.copyOf(KEY, 8)), new byte[8])),
                ThreeDESUtil.encryptByKeyHexNopadding(Hex.toHexString(MSG), Hex.toHexString(k16)).toLowerCase());
    }

    @Test
    public void shiftCipherRotatesEachByteByItsIndex() {
        byte[] plain = Hex.decode("818181818181818181");
        // Byte i is rotated left by i bits: 81 stays 81 at index 0, becomes 03 at index 1 and 06
        // at index 2, and at index 8 a full rotation brings it back to 81.
        assertEquals("8103060c183060c081", Hex.toHexString(ShiftCryptogram.encrypt(plain)));
        assertArrayEquals(plain, ShiftCryptogram.decrypt(ShiftCryptogram.encrypt(plain)));
        assertArrayEquals(MSG, ShiftCryptogram.decryptWithBase64(ShiftCryptogram.encryptWithBase64(MSG)));
        // A null input gives null instead of an exception.
        assertNull(ShiftCryptogram.encrypt(null));
    }

    @Test
    public void randomKeyFollowsItsSeed() {
        String k = RandomKey.random("seed");
        // The key is 32 lower-case hex digits and is the same for the same seed; an empty seed
        // behaves exactly like null.
        assertTrue(k.matches("[0-9a-f]{32}"));
        assertEquals(k, RandomKey.random("seed"));
        assertNotEquals(k, RandomKey.random("seed2"));
        assertEquals(RandomKey.random(""), RandomKey.random(null));
    }

    @Test
    public void pkcsUtilLoadsKeys() throws Exception {
        KeyPair kp = CertTest.rsaKeys();
        byte[] der = CertTest.cert(kp, false, 365);
        Certificate cert = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        // The store is built in memory with the BC provider and saved under password pw, so
        // PKCSUtil reads real PKCS#12 bytes.
        KeyStore ks = KeyStore.getInstance("PKCS12", "BC");
        ks.load(null, null);
        ks.setKeyEntry("k", kp.getPrivate(), "pw".toCharArray(), new Certificate[] {cert});
        ByteArrayOutputStream pfx = new ByteArrayOutputStream();
        ks.store(pfx, "pw".toCharArray());
        // Private keys are compared by exponent, since the loaded key is a different object.
        assertEquals(((RSAPrivateKey) kp.getPrivate()).getPrivateExponent(),
                PKCSUtil.loadPriKeyFromPfx(pfx.toByteArray(), "pw").getPrivateExponent());
        assertEquals(kp.getPublic(), PKCSUtil.loadubKeyFromCert(der));
        // A wrong password, and bytes that are no certificate, both give null instead of an
        // exception.
        assertNull(PKCSUtil.loadPriKeyFromPfx(pfx.toByteArray(), "wrong"));
        assertNull(PKCSUtil.loadubKeyFromCert(new byte[3]));
    }
}
