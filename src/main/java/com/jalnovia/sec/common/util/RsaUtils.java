/*
 * Builds BouncyCastle ASN.1 structures for an RSA public key, given as a hex modulus with the
 * public exponent fixed at 65537. Each method converts the modulus on its own, with no shared
 * state. getAlgorithmIdentifier returns the algorithm identifier paired with NULL parameters.
 * getCertificationRequestInfo and getP10 go further: they wrap the DER-reparsed key in a
 * SubjectPublicKeyInfo and combine it with an X.500 subject name into a CertificationRequestInfo.
 * getCertificationRequestInfo returns that object, while getP10 returns its DER bytes, or null on
 * any encoding error.
 */
package com.jalnovia.sec.common.util;

import com.jalnovia.sec.common.encrypt.HexStringConvert;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;

import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERObjectIdentifier;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

public class RsaUtils {

    private final static String TAG = "RsaUtils";

    public RsaUtils() {

    }

    /**
     * "1.2.840.113549.1.1.1"
     *
     * @param n
     * @return
     */
    public static AlgorithmIdentifier getAlgorithmIdentifier(String n) {
        // Signum 1 reads the bytes as an unsigned magnitude, so a hex modulus starting with "80"
        // stays positive instead of becoming negative.
        BigInteger modulus = new BigInteger(1, HexStringConvert.parseHexStr2Byte(n));
        // 65537 is passed as the RSA public exponent of the key structure.
        BigInteger publicExponent = new BigInteger("65537");

        org.bouncycastle.asn1.x509.RSAPublicKeyStructure keyStructure = new org
                .bouncycastle.asn1.x509.RSAPublicKeyStructure
                (modulus,
                        publicExponent);

        org.bouncycastle.asn1.ASN1Sequence informationSequence = null;
        try {
            org.bouncycastle.asn1.ASN1InputStream asnInputStream = new org.bouncycastle.asn1.ASN1InputStream(new ByteArrayInputStream
                    (keyStructure
                            .getEncoded()));
            informationSequence = (org.bouncycastle.asn1.ASN1Sequence) asnInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // OID 1.2.840.113549.1.1.1 is the PKCS#1 rsaEncryption identifier.
        DERObjectIdentifier derObjectIdentifier = new DERObjectIdentifier("1.2.840.113549.1.1.1");
        // rsaEncryption requires explicit NULL parameters, which is why DERNull is paired with the
        // OID.
        DERNull derNull = new DERNull();
        return new AlgorithmIdentifier(derObjectIdentifier, derNull);
    }

    public static CertificationRequestInfo getCertificationRequestInfo(String certBase, String n) {

        BigInteger modulus = new BigInteger(1, HexStringConvert.parseHexStr2Byte(n));
        BigInteger publicExponent = new BigInteger("65537");

        org.bouncycastle.asn1.x509.RSAPublicKeyStructure keyStructure = new org
                .bouncycastle.asn1.x509.RSAPublicKeyStructure
                (modulus,
                        publicExponent);

        org.bouncycastle.asn1.ASN1Sequence informationSequence = null;
        try {
            org.bouncycastle.asn1.ASN1InputStream asnInputStream = new org.bouncycastle.asn1.ASN1InputStream(
                    new ByteArrayInputStream
                            (keyStructure
                                    .getEncoded()));
            // The DER encoding of the RSAPublicKey is read back as a generic sequence, because the
            // SubjectPublicKeyInfo constructor below takes an ASN.1 sequence as the key.
            informationSequence = (org.bouncycastle.asn1.ASN1Sequence) asnInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
        }
        DERObjectIdentifier derObjectIdentifier =
                new DERObjectIdentifier("1.2.840.113549.1.1.1");
        DERNull derNull = new DERNull();
        AlgorithmIdentifier PublicKeyAlgIdentifier =
                new AlgorithmIdentifier(derObjectIdentifier, derNull);
        // If the SubjectPublicKeyInfo constructor throws, this stays null and is passed on as the
        // public key.
        SubjectPublicKeyInfo PublicKey = null;
        try {
            PublicKey = new SubjectPublicKeyInfo(PublicKeyAlgIdentifier
                    , informationSequence);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // certBase is parsed as an X.500 distinguished name string such as "CN=name,O=org".
        X500Name x500Name = new X500Name(certBase);

        // null is passed as the request attributes.
        return new CertificationRequestInfo
                (x500Name, PublicKey, null);
    }

    /**
     * Same steps as getCertificationRequestInfo, but every IOException returns null at once. Note
     * the argument order: modulus first, subject second.
     */
    public static byte[] getP10(String n, String certBase) {

        BigInteger modulus = new BigInteger(1, HexStringConvert.parseHexStr2Byte(n));
        BigInteger publicExponent = new BigInteger("65537");

        org.bouncycastle.asn1.x509.RSAPublicKeyStructure keyStructure = new org
                .bouncycastle.asn1.x509.RSAPublicKeyStructure
                (modulus,
                        publicExponent);

        org.bouncycastle.asn1.ASN1Sequence informationSequence ;
        try {
            org.bouncycastle.asn1.ASN1InputStream asnInputStream = new org.bouncycastle.asn1.ASN1InputStream
                    (new ByteArrayInputStream
                            (keyStructure
                                    .getEncoded()));
            informationSequence = (org.bouncycastle.asn1.ASN1Sequence) asnInputStream.readObject();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        DERObjectIdentifier derObjectIdentifier =
                new DERObjectIdentifier("1.2.840.113549.1.1.1");
        DERNull derNull = new DERNull();
        AlgorithmIdentifier PublicKeyAlgIdentifier = new AlgorithmIdentifier(derObjectIdentifier, derNull);
        SubjectPublicKeyInfo PublicKey ;
        try {
            PublicKey = new SubjectPublicKeyInfo(PublicKeyAlgIdentifier, informationSequence);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        X500Name x500Name = new X500Name(certBase);

        CertificationRequestInfo certificationRequestInfo = new CertificationRequestInfo(x500Name, PublicKey, null);

        byte[] infoByte = null;
        try {
            // Returns only the DER of the certification request info, the unsigned body of a
            // PKCS#10 request; no signature is added here.
            infoByte = certificationRequestInfo.getEncoded();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

        return infoByte;
    }
}
