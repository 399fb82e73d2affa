/*
 * Checks RsaUtils' PKCS#10 pieces and PKCS1EncodingV15 against the JDK, using one 1024-bit key
 * from CertTest.rsaKeys. PKCS1EncodingV15 only pads and unpads, and rsa applies the bare
 * exponentiation. Each block built here is raised with the private or public exponent and handed
 * to the JDK's Signature or Cipher, and JDK output is raised back and unpadded.
 * malformedBlocksAreRejected pins the exception message for each hand-made bad block.
 */
package com.jalnovia.sec.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;

import javax.crypto.Cipher;

import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.util.BigIntegers;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

// RSA structures and PKCS#1 v1.5 blocks, checked against the JDK
public class RsaPkcs1Test {
    private static final KeyPair KP = CertTest.rsaKeys();
    private static final RSAPublicKey PUB = (RSAPublicKey) KP.getPublic();
    private static final BigInteger D = ((RSAPrivateKey) KP.getPrivate()).getPrivateExponent();

    private static byte[] rsa(BigInteger exp, byte[] in) {
        // asUnsignedByteArray left-pads to the 128-byte modulus length. Without it, a PKCS#1
        // block, which starts with a zero byte, would come back one byte short.
        return BigIntegers.asUnsignedByteArray(128, new BigInteger(1, in).modPow(exp, PUB.getModulus()));
    }

    @Test
    public void p10CarriesSubjectAndKey() throws Exception {
        // Only the modulus is passed, so the key-info equality below holds only if RsaUtils
        // encodes the same public exponent the JDK generator chose.
        String n = Hex.toHexString(BigIntegers.asUnsignedByteArray(PUB.getModulus()));
        byte[] p10 = RsaUtils.getP10(n, "CN=Tester,O=Org");
        CertificationRequestInfo info = CertificationRequestInfo.getInstance(p10);
        assertEquals(new X500Name("CN=Tester,O=Org"), info.getSubject());
        assertArrayEquals(PUB.getEncoded(), info.getSubjectPublicKeyInfo().getEncoded());
        // getCertificationRequestInfo takes subject and modulus in the opposite order to getP10,
        // and must encode exactly the same bytes.
        assertArrayEquals(p10, RsaUtils.getCertificationRequestInfo("CN=Tester,O=Org", n).getEncoded());
        assertEquals(SubjectPublicKeyInfo.getInstance(PUB.getEncoded()).getAlgorithm(), RsaUtils.getAlgorithmIdentifier(n));
    }

    @Test
    public void signatureBlocksVerifyWithJdk() throws Exception {
        byte[] msg = "message".getBytes();
        String[] algs = {"MD2", "MD5", "SHA1", "SHA-224", "SHA-256", "SHA-384", "SHA-512", "SHA-512/224", "SHA-512/256"};
        for (String alg : algs) {
            byte[] hash = MessageDigest.getInstance(alg).digest(msg);
            // The hash is padded as a signature block and raised with D. The JDK then verifies
            // this against the message, which it hashes itself, so the block must carry alg's
            // DigestInfo around the hash.
            byte[] sig = rsa(D, new PKCS1EncodingV15(1024, true, true, alg).processBlock(hash, 0, hash.length));
            // Removing the hyphens maps, for example, "SHA-512/224" to "SHA512/224withRSA", the
            // JDK's signature name.
            Signature v = Signature.getInstance(alg.replace("-", "") + "withRSA");
            v.initVerify(PUB);
            v.update(msg);
            assertTrue(alg, v.verify(sig));
            // Raising the signature with the public exponent and unpadding with the false, false
            // flags must give back only the hash, without the DigestInfo prefix.
            assertArrayEquals(alg, hash, new PKCS1EncodingV15(1024, false, false, alg).processBlock(rsa(PUB.getPublicExponent(), sig), 0, 128));
        }
    }

    @Test
    public void encryptionBlocksInteroperateWithJdk() throws Exception {
        byte[] data = "secret".getBytes();
        Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        c.init(Cipher.DECRYPT_MODE, KP.getPrivate());
        // With a null algorithm the block is built for encryption. After raising it with the
        // public exponent, the JDK's private-key decryption must recover the data.
        byte[] block = new PKCS1EncodingV15(1024, true, false, null).processBlock(data, 0, data.length);
        assertArrayEquals(data, c.doFinal(rsa(PUB.getPublicExponent(), block)));
        c.init(Cipher.ENCRYPT_MODE, PUB);
        // The reverse direction: JDK public-key encryption, the raw private exponent, then
        // unpadding all 128 bytes.
        assertArrayEquals(data, new PKCS1EncodingV15(1024, false, true, null).processBlock(rsa(D, c.doFinal(data)), 0, 128));
    }

    private static void rejects(String why, boolean forEncryption, byte[] in) {
        PKCS1EncodingV15 p = new PKCS1EncodingV15(1024, forEncryption, true, null);
        assertEquals(why, assertThrows(InvalidCipherTextException.class, () -> p.processBlock(in, 0, in.length)).getMessage());
    }

    @Test
    public void malformedBlocksAreRejected() {
        // A 1024-bit key means a 128-byte block, and PKCS#1 v1.5 needs 11 bytes of overhead. At
        // most 117 bytes fit, so 118 must fail.
        rejects("input data too large", true, new byte[118]);
        // Both this 100-byte input and the 127-byte one below are shorter than the block, but each
        // is expected to give its own message.
        rejects("block truncated", false, new byte[100]);
        byte[] b = new byte[128];
        // Byte 0 stays zero and byte 1 holds the block type; 3 is neither type 1 nor type 2.
        b[1] = 3;
        rejects("unknown block type", false, b);
        b[1] = 1;
        // Type 1 padding must be 0xFF bytes, so a 5 right after the type byte is rejected.
        b[2] = 5;
        rejects("block padding incorrect", false, b);
        b[1] = 2;
        // A type 2 block with nothing but zero bytes after the type byte.
        b[2] = 0;
        rejects("no data in block", false, b);
        b = new byte[127];
        b[1] = 2;
        rejects("block incorrect size", false, b);
    }
}
