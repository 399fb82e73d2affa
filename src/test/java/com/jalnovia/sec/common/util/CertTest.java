/*
 * Creates one SM2 key pair and a self-signed SM3withSM2 certificate when the class loads, then
 * checks the certificate helpers against them. CertificateParser must read the certificate's
 * fields. CerHashUtils and CerUtils must extract its key and the SM2 preprocessed digest, and both
 * PrivSignPreProccess classes must produce the same digest from the bare key. A real BouncyCastle
 * signature, checked with a hand-written SM2 equation, confirms that digest. RSA certificates and
 * past end dates cover the fallback and expiry paths, and rsaKeys and cert are also used by
 * RsaPkcs1Test.
 */
package com.jalnovia.sec.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.crypto.CertificateParser;
import app.crypto.FileLogger;

import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Security;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Date;
import java.util.Map;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Certificates (CertificateParser, CerUtils, CerHashUtils, both PrivSignPreProccess)
@RunWith(RobolectricTestRunner.class)
public class CertTest {
    static {
        // Static initializers run in textual order, so this registers the "BC" provider before the
        // fields below call sm2Keys and cert, which ask for it by name.
        Security.addProvider(new BouncyCastleProvider());
    }

    /**
     * Milliseconds in a day (24*60*60*1000). Because this is a long, multiplying an int day count
     * by it gives a long product, so large counts don't overflow.
     */
    private static final long DAY = 86400000L;
    private static final KeyPair SM2 = sm2Keys();
    private static final byte[] SM2_CERT = cert(SM2, true, 365);
    private static final String SM2_B64 = Base64.toBase64String(SM2_CERT);
    /**
     * The raw public point from the key's BIT STRING, as uppercase hex. BouncyCastle encodes EC
     * keys uncompressed, so this is 04 followed by X and Y, 130 characters in all;
     * preprocessRejectsBadInput edits its prefix to build a malformed key.
     */
    private static final String PUB = Hex.toHexString(SubjectPublicKeyInfo.getInstance(SM2.getPublic().getEncoded()).getPublicKeyData().getBytes()).toUpperCase();

    public static KeyPair rsaKeys() {
        try {
            KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
            // 1024 bits gives a 128-byte modulus, the block size that RsaPkcs1Test hard-codes in
            // its raw RSA helper and PKCS1EncodingV15 calls.
            g.initialize(1024);
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static KeyPair sm2Keys() {
        try {
            // SM2 keys come from the "BC" EC generator on the named curve sm2p256v1, so this
            // depends on the provider registered in the static block.
            KeyPairGenerator g = KeyPairGenerator.getInstance("EC", "BC");
            g.initialize(new ECGenParameterSpec("sm2p256v1"));
            return g.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // a self-signed X.509 certificate (SM3withSM2 or SHA256withRSA), valid from 1970 for the given days from now
    public static byte[] cert(KeyPair kp, boolean sm2, int days) {
        try {
            // The SM2 identifier carries no parameters, while the RSA one carries an explicit
            // NULL; these are the usual encodings for the two algorithms.
            AlgorithmIdentifier alg = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
                    : new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
            X500Name name = new X500Name("CN=Tester,O=Org,C=CN");
            V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
            // certificateParserReadsSm2Certificate expects this serial back as the hex string
            // "1A2B".
            g.setSerialNumber(new ASN1Integer(0x1A2B));
            g.setSignature(alg);
            g.setIssuer(name);
            g.setSubject(name);
            // The start date is epoch 0, so every certificate is valid from 1970 whatever the day
            // count; the parser test checks that year.
            g.setStartDate(new Time(new Date(0)));
            // A negative day count puts the end date in the past. For example, -2 gives now minus
            // 172800000 ms, which the expiry tests use as an expired but otherwise identical
            // certificate.
            g.setEndDate(new Time(new Date(System.currentTimeMillis() + days * DAY)));
            g.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(kp.getPublic().getEncoded()));
            TBSCertificate tbs = g.generateTBSCertificate();
            // The signature name must match alg above. Signing with the private key of the same
            // pair whose public key is in the TBS makes the certificate self-signed.
            Signature s = Signature.getInstance(sm2 ? "SM3withSM2" : "SHA256withRSA", "BC");
            s.initSign(kp.getPrivate());
            s.update(tbs.getEncoded());
            // Builds the X.509 Certificate SEQUENCE of TBS, algorithm and signature BIT STRING,
            // and returns its DER bytes.
            return new DERSequence(new ASN1Encodable[] {tbs, alg, new DERBitString(s.sign())}).getEncoded();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // the SM2 verification equation with a given e: r == (e + x1) mod n, (x1, y1) = sG + (r + s)P
    private static boolean sm2Verifies(byte[] e, byte[] sig) {
        // sig must be the DER SEQUENCE of r and s that BouncyCastle's SM3withSM2 produces. e is
        // read as unsigned, and P is always decoded from PUB, so only signatures by the class key
        // SM2 can pass.
        X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
        ASN1Sequence rs = ASN1Sequence.getInstance(sig);
        BigInteger r = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue();
        BigInteger s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();
        ECPoint p = x9.getCurve().decodePoint(Hex.decode(PUB));
        // (r + s) mod n is formed first. The sum sG + tP is normalized so that its affine x
        // coordinate can be read as x1.
        ECPoint x1 = x9.getG().multiply(s).add(p.multiply(r.add(s).mod(x9.getN()))).normalize();
        return new BigInteger(1, e).add(x1.getAffineXCoord().toBigInteger()).mod(x9.getN()).equals(r);
    }

    @Test
    public void certificateParserReadsSm2Certificate() {
        // Points FileLogger at the JVM temp directory before parsing, so anything it writes lands
        // there.
        FileLogger.logDir = System.getProperty("java.io.tmpdir");
        Map<String, Object> m = CertificateParser.parseCertificate(SM2_CERT);
        assertEquals(PUB, m.get("publicKey"));
        assertEquals("1A2B", m.get("serialNumber"));
        assertEquals("Tester", m.get("CN"));
        assertEquals("CN", m.get("C"));
        assertEquals("1970", ((String) m.get("EffectiveDateTime")).substring(0, 4));
        // Two arbitrary bytes are not a certificate; the parser is expected to return an empty map
        // rather than throw.
        assertTrue(CertificateParser.parseCertificate(new byte[] {1, 2}).isEmpty());
    }

    @Test
    public void sm2PreprocessedDigestsVerify() throws Exception {
        assertTrue(CerHashUtils.check(SM2_B64));
        assertEquals(PUB, CerHashUtils.getPubkey(SM2_B64).toUpperCase());
        assertEquals(PUB, CerUtils.getPubkey(SM2_B64).toUpperCase());
        // e is the value an SM2 signer puts into the equation for this message. The three helpers
        // reach it by different routes: twice from the Base64 certificate and once from the bare
        // hex key. They must agree byte for byte.
        byte[] e = CerHashUtils.getMPlain("1234567890", SM2_B64);
        assertArrayEquals(e, CerUtils.getMPlain("1234567890", SM2_B64));
        assertEquals(Hex.toHexString(e).toUpperCase(),
                com.jalnovia.sec.common.encrypt.PrivSignPreProccess.sm3WithPreProccess("1234567890", PUB));
        // BouncyCastle signs SM3("1234567890") with the default ID 1234567812345678
        Signature s = Signature.getInstance("SM3withSM2", "BC");
        s.initSign(SM2.getPrivate());
        // Because the message is hashed first, BouncyCastle's signing input is SM3(message). The
        // signature therefore verifies against e only if the helpers hash the same ID-derived
        // prefix plus SM3(message) that BouncyCastle hashes internally.
        s.update(SM3Digest.hash("1234567890".getBytes()));
        assertTrue(sm2Verifies(e, s.sign()));
    }

    @Test
    public void rsaCertificateTakesSha1() throws Exception {
        String b64 = Base64.toBase64String(cert(rsaKeys(), false, 365));
        // For an RSA certificate, check is false and getMPlain falls back to the plain 20-byte
        // SHA-1 of the message.
        assertFalse(CerHashUtils.check(b64));
        assertArrayEquals(MessageDigest.getInstance("SHA1").digest("1234567890".getBytes()), CerHashUtils.getMPlain("1234567890", b64));
    }

    @Test
    public void preprocessRejectsBadInput() {
        // Replacing the leading 04 with 03 keeps the length but marks a compressed point, so the
        // key no longer fits the 65-byte uncompressed form.
        String odd = "03" + PUB.substring(2);
        // Each bad input must yield an empty string rather than an exception, in both
        // PrivSignPreProccess classes. The bad inputs are a malformed key, empty or null data, a
        // null key and blank text.
        assertEquals("", PrivSignPreProccess.sm3WithPreProccess(new byte[32], odd));
        assertEquals("", PrivSignPreProccess.sm3WithPreProccess(new byte[0], PUB));
        assertEquals("", PrivSignPreProccess.sm3WithPreProccess(null, PUB));
        assertEquals("", PrivSignPreProccess.sm3WithPreProccess(new byte[32], null));
        assertEquals("", com.jalnovia.sec.common.encrypt.PrivSignPreProccess.sm3WithPreProccess(" ", PUB));
        assertEquals("", com.jalnovia.sec.common.encrypt.PrivSignPreProccess.sm3WithPreProccess("text", odd));
        assertFalse(CerHashUtils.check(Base64.toBase64String(new byte[] {5, 0})));
    }

    @Test
    public void expiryChecks() {
        // CheckSM2 and checkDate take hex, not Base64. Each pair sets a 365-day certificate
        // against one whose end date is two days past.
        assertTrue(CerUtils.CheckSM2(Hex.toHexString(SM2_CERT)));
        assertFalse(CerUtils.CheckSM2(Hex.toHexString(cert(SM2, true, -2))));
        KeyPair rsa = rsaKeys();
        String live = Hex.toHexString(cert(rsa, false, 365));
        assertTrue(CerUtils.checkDate(live));
        assertFalse(CerUtils.checkDate(Hex.toHexString(cert(rsa, false, -2))));
        // byteCer parses the hex back into a certificate whose public key must equal the generated
        // one.
        assertEquals(rsa.getPublic(), CerUtils.byteCer(live).getPublicKey());
    }
}
