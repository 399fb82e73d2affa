/*
 * Reads X.509 certificates passed as hex or Base64 text to check whether they are still valid by
 * date, to extract the public key, and to pass an SM3 digest of a message with that key to
 * PrivSignPreProccess. The two date checks parse the certificate differently: CheckSM2 uses
 * BouncyCastle ASN.1 structures and checkDate uses the platform CertificateFactory. Both compare
 * the expiry with the current time through TimeUtils.differentDays. getMPlain relies on getPubkey,
 * so a certificate whose key cannot be read reaches PrivSignPreProccess as a null key.
 */
package com.jalnovia.sec.common.util;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.encoders.Base64;

public class CerUtils {
    public static String TAG = "CRUtils";

    /**
     * sm2
     * 检测证书是否过期 true 有效 false 过期
     * @return
     */
    public static boolean CheckSM2(String certHex) {
        byte[] tempbyte = HexStringConvert.parseHexStr2Byte(certHex);
        ByteArrayInputStream pathBase64ByteArr = new ByteArrayInputStream(tempbyte);
        SimpleDateFormat simpF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            ASN1InputStream aIn = new ASN1InputStream(pathBase64ByteArr);
            ASN1Sequence certSeq = (ASN1Sequence) aIn.readObject();
            X509CertificateStructure tbsCert = new X509CertificateStructure(certSeq);
            System.out.println(tbsCert.getEndDate());
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddhhmmssz", Locale.ENGLISH);
            // Holds the certificate's end date, parsed from the ASN.1 time's text with the pattern
            // above.
            Date start = sdf.parse(tbsCert.getEndDate().toString());
            Date end = null;
            try {
                end = simpF.parse(TimeUtils.getCurrentTime());
                // True only when TimeUtils.differentDays from now to the expiry is positive; any
                // decoding or parse failure falls through to false.
                if(TimeUtils.differentDays(end,start)>0){
                    return true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

            System.out.print(TimeUtils.differentDays(end,start));

        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;

    }



    /**
     * sha1
     * 传入证书的16进制串，用于读取证书
     * @param certHex
     * @return
     */
    public static X509Certificate byteCer(String certHex){
        byte[] tempbyte = HexStringConvert.parseHexStr2Byte(certHex);
        ByteArrayInputStream bais = new ByteArrayInputStream(tempbyte);
        CertificateFactory cf = null;
        X509Certificate cert = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        try {
            // A certificate that cannot be parsed is reported on the console and leaves null as
            // the result.
            cert = (X509Certificate)cf.generateCertificate(bais);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        return cert;
    }

    /**
     *sha1
     * 检查证书是否过期
     * @param certNew
     * @return
     */
    public static boolean checkDate(String certNew){
        byte[] tempbyte = HexStringConvert.parseHexStr2Byte(certNew);
        ByteArrayInputStream bais = new ByteArrayInputStream(tempbyte);
        SimpleDateFormat simpF=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        CertificateFactory cf = null;
        X509Certificate cert = null;
        try {
            cf = CertificateFactory.getInstance("X.509");
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        try {
            cert = (X509Certificate)cf.generateCertificate(bais);
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        // Unlike CheckSM2, unreadable input does not yield false here: cert stays null and
        // getNotAfter throws NullPointerException to the caller.
        Date end=cert.getNotAfter();
        Date current = null;
        try {
            current = simpF.parse(TimeUtils.getCurrentTime());
            if(TimeUtils.differentDays(current,end)>0){
                return true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }


        System.out.print(TimeUtils.differentDays(current,end));
        return false;
    }

    /**
     * 对字符串进行sm3摘要
     * @param message
     * @param certBase64
     * @return
     */
    public static byte[] getMPlain(String message,String certBase64)
    {
        //国密
        String pubkey = getPubkey(certBase64);
        // SM3 produces 32 bytes. md receives the digest of the message bytes in the platform
        // default charset, so non-ASCII text hashes differently across charsets.
        byte[] md = new byte [32];
        byte msgBytes[] = message.getBytes();

        SM3Digest sm3 = new SM3Digest();
        sm3.update(msgBytes, 0, msgBytes.length);
        sm3.doFinal(md, 0);

        // PrivSignPreProccess returns a hex string, which is turned back into bytes.
        String M = PrivSignPreProccess.sm3WithPreProccess(md, pubkey);
        return HexStringConvert.parseHexStr2Byte(M);
    }

    /**
     * 获取公钥
     * @param CertBase64
     * @return
     */
    public static String getPubkey(String CertBase64){
        byte[] tempbyte = Base64.decode(CertBase64);
        ByteArrayInputStream certStream = new ByteArrayInputStream(tempbyte);
        try {
            ASN1InputStream aIn = new ASN1InputStream(certStream);
            ASN1Sequence certSeq = (ASN1Sequence) aIn.readObject();
            X509CertificateStructure tbsCert = new X509CertificateStructure(certSeq);
            // Uses the text form of the key's bit string with its first 7 characters cut off; any
            // failure, including Base64 or cast errors, returns null.
            System.out.println("公钥为："+tbsCert.getSubjectPublicKeyInfo().getPublicKeyData().toString().substring(7));
            return tbsCert.getSubjectPublicKeyInfo().getPublicKeyData().toString().substring(7);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void main(String args[]) {
    }

}
