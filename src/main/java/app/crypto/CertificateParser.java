/*
 * Parses a DER-encoded X.509 certificate with Bouncy Castle and flattens it into a string map: the
 * serial number and public key as hex, the issuer and subject DNs, validity dates formatted as
 * "yyyy-MM-dd HH:mm:ss", and one entry per subject DN attribute. The Bouncy Castle provider is
 * registered once, when the class loads. A parsing failure is printed and swallowed, so callers
 * get the entries stored before it, or an empty map for null input.
 */
package app.crypto;

import com.jalnovia.sec.common.encrypt.HexStringConvert;

import java.io.ByteArrayInputStream;
import java.security.Security;
import java.util.HashMap;
import java.util.Map;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class CertificateParser {

    static {
        try {
            Security.addProvider(new BouncyCastleProvider());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析数字证书
     */
    public static Map<String, Object> parseCertificate(byte[] signCert) {
        Map<String, Object> parseCertResult = new HashMap<>();
        if (signCert != null) {
            try {
                ByteArrayInputStream certInput = new ByteArrayInputStream(signCert);
                ASN1InputStream asn1Input = new ASN1InputStream(certInput);
                Certificate cert = Certificate.getInstance(asn1Input.readObject());//得到X509证书结构

                //签名证书SN
                String certSN = BigIntegerUtil.bigIntegerToHex(cert.getSerialNumber().getValue());
                //签名证书公钥
                byte[] bpublicKey = cert.getSubjectPublicKeyInfo().getPublicKeyData().getEncoded();
                // The hex holds two characters per byte. Cutting six characters later drops the
                // BIT STRING tag, a one-byte length and the unused-bit count, which matches DER
                // only while the key data is under 128 bytes.
                String spublicKey = HexStringConvert.parseByte2HexStr(bpublicKey);
                //去掉前3个字节的位串编码头，取原始公钥
                spublicKey = spublicKey.substring(6);
                FileLogger.getInstance().info("======" + spublicKey);

                //签名证书颁发者DN
                String issueDN = cert.getIssuer().toString();
                //签名证书主题项DN
                String userDN = cert.getSubject().toString();
                //签名证书有效期
                String begintime = DateFormatter.getInstance().format(cert.getStartDate().getDate(), "yyyy-MM-dd HH:mm:ss");
                String endtime = DateFormatter.getInstance().format(cert.getEndDate().getDate(), "yyyy-MM-dd HH:mm:ss");
                parseCertResult.put("publicKey",spublicKey);
                parseCertResult.put("certIssuer",issueDN);
                parseCertResult.put("certUser",userDN);
                parseCertResult.put("EffectiveDateTime",begintime);
                parseCertResult.put("ExpireDateTime",endtime);
                parseCertResult.put("serialNumber",certSN);

                //主题项DN的各个组成部分
                String[] certUserDN = userDN.split(",");
                // Each "key=value" part of the subject becomes its own entry; for example,
                // "CN=abc,O=xyz" adds CN with abc and O with xyz. A part without "=" throws, which
                // ends parsing.
                for (int i = 0; i < certUserDN.length; i++) {
                    parseCertResult.put(certUserDN[i].split("=")[0],certUserDN[i].split("=")[1]);
                }
                asn1Input.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return parseCertResult;
    }
}
