package com.jalnovia.sec.common.util;

import com.jalnovia.sec.common.encrypt.HashUtil;
import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;

import java.io.ByteArrayInputStream;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.x509.X509CertificateStructure;
import org.bouncycastle.util.encoders.Base64;
import org.bouncycastle.util.encoders.Hex;

public class CerHashUtils {

    private static final String TAG = "CerHashUtils";

    //判断证书签名算法是否为国密SM2(SM3withSM2)
    public static boolean check(String certBase64){
        byte[] tempbyte = Base64.decode(certBase64);
        ByteArrayInputStream certStream = new ByteArrayInputStream(tempbyte);
        boolean ret = false;
        try {
            ASN1InputStream aIn = new ASN1InputStream(certStream);
            ASN1Sequence certSeq = (ASN1Sequence) aIn.readObject();
            X509CertificateStructure tbsCert = new X509CertificateStructure(certSeq);
            String sigalgName = tbsCert.getSignatureAlgorithm().getAlgorithm().toString();
            if (("1.2.156.10197.1.501").equals(sigalgName)) {
                ret = true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;

    }

    //对字符串进行摘要：国密证书用sm3，否则用SHA1
    public static byte[] getMPlain(String message,String certBase64)
    {
        String M;
        if(check(certBase64)){
            //国密
            String pubkey = getPubkey(certBase64);
            System.out.println(pubkey);
            byte[] md = new byte [32];
            byte msg1[] = message.getBytes();

            SM3Digest sm3 = new SM3Digest();
            sm3.update(msg1, 0, msg1.length);
            sm3.doFinal(md, 0);

            String mdHex=new String(Hex.encode(md));

            M = PrivSignPreProccess.sm3WithPreProccess(
                    HexStringConvert.parseHexStr2Byte(mdHex), pubkey);
        }else{

            M = HashUtil.getDigest(message, "SHA1");
        }

        byte[] retByteArr = HexStringConvert.parseHexStr2Byte(M);
        return retByteArr;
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
            String pubkey = tbsCert.getSubjectPublicKeyInfo().getPublicKeyData().toString().substring(7);
            return pubkey;
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    public static void main (String args[])
    {
        System.out.println("TEST__________");
        String sm2CertHex = "308203F73082039CA003020102020869E30033000D3B2B300C06082A811CCF5501837505003076310B300906035504061302434E310E300C06035504080C05416E487569310E300C06035504070C05486546656931263024060355040A0C1D416E4875692043657274696669636174696F6E20417574686F72697479310D300B060355040B0C04414843413110300E06035504030C0741484341534D32301E170D3138303731383136303030305A170D3139303731393135353935395A3066310B300906035504061302434E31353033060355040A0C2C763575516A2B44532F4B58486C7636686843356A713163706750732B53446F677A497A34505A62795841553D310C300A060355040B0C033332333112301006035504030C09E982B9E5AE81626C653059301306072A8648CE3D020106082A811CCF5501822D03420004507149BD254E992C08E21EA00BC09C202FA9BFC7659F90EDF4C8E66005D80B6F03E783F73A5D8E85EEF17E80A190FA78377BE5ED9A6721DEFA09DAD61C9306A7A38202203082021C300C0603551D1304053003010100301D0603551D250416301406082B0601050507030206082B06010505070304300B0603551D0F0404030200C0301F0603551D230418301680144699BC6162E2BA53A90C88D2CD5D96C0C830BACF3081CA0603551D1F0481C23081BF3081BCA081B9A081B686818E6C6461703A2F2F6C6461702E61686563612E636E3A3338392F434E3D41484341534D322C434E3D41484341534D322C204F553D43524C44697374726962757465506F696E74732C206F3D616863613F63657274696669636174655265766F636174696F6E4C6973743F626173653F6F626A656374636C6173733D63524C446973747269627574696F6E506F696E748623687474703A2F2F7777772E61686563612E636E2F63726C2F41484341534D322E63726C3081D206082B060105050701010481C53081C230818B06082B06010505073002867F6C6461703A2F2F6C6461702E61686563612E636E3A3338392F434E3D41484341534D322C434E3D41484341534D322C204F553D63414365727469666963617465732C206F3D616863613F634143657274696669636174653F626173653F6F626A656374436C6173733D63657274696669636174696F6E417574686F72697479303206082B060105050730028626687474703A2F2F7777772E61686563612E636E2F6361636572742F41484341534D322E636572301D0603551D0E0416041466EF93A6BD4739F590EF4A98C0AD78875A813D80300C06082A811CCF550183750500034700304402202CCC2A5A5FD90F67A94839C0422CB7ABFB63D291744361C53E4BA0B45E03BC2F02207DECD46CD29CE89F6C0E78743A02A82343B5F660167CB42212F96CAFAA369109";
        System.out.println("SM2:" + HexStringConvert.parseByte2HexStr(getMPlain("1234567890",
                Base64.toBase64String(HexStringConvert.parseHexStr2Byte(sm2CertHex)))));
        String rsaCertBase64 = "MIIDXTCCAwGgAwIBAgIPBwACIBgGKREAAAACYhlwMAwGCCqBHM9VAYN1BQAwYDELMAkGA1UEBhMCQ04xMjAwBgNVBAoMKUdVQU5HIERPTkcgQ0VSVElGSUNBVEUgQVVUSE9SSVRZIENPLixMVEQuMR0wGwYDVQQDDBRHRENBIFRydXN0QVVUSCBFMSBDQTAeFw0xODA2MjgxNjAwMDBaFw0xOTA2MjkwNjIxNTdaMIHhMQ0wCwYDVQQGHgQAQwBOMQ0wCwYDVQQIHgQARwBEMQ0wCwYDVQQHHgQAWgBIMREwDwYDVQQKHghz4G13ZT9SoTERMA8GA1UECx4Ic+Btd2U/UqExcTBvBgNVBAseaABCAEAAOAAyAEAAUwBGADIARAB4AGkAbQBZACsAawB0AHAASQBWAFMAYQA5ADkAQwBSAFIATABKAE8AQgB3AGwALwBoAGEAcgAyAHoAYQBLAEgAKwBwAFgAawAvAEcARwBMAFgAawA9MRkwFwYDVQQDHhBPVV/XmJYAMgAobUuL1QApMFkwEwYHKoZIzj0CAQYIKoEcz1UBgi0DQgAEXANNR8dSzQ3SAAREsQUUPzwP5kFxR9b9sdF5bjhrcOaSNlwxW93izwKpujY+YBAXZjz1VaPdZ2eZ8+B9wLLuMKOCARgwggEUMB8GA1UdIwQYMBaAFBGP4/05GR2cGR9JN26sRIxV6hS9MB0GA1UdDgQWBBQWKGTHA7b1s0eet4PlncQ1HdGFiDBrBgNVHSAEZDBiMGAGCiqBHIbvLwEBAgEwUjAiBggrBgEFBQcCARYWTm90aWNlIFRleHQ9RmFjZVRvRmFjZTAsBggrBgEFBQcCARYgaHR0cHM6Ly93d3cuZ2RjYS5jb20uY24vY3BzL2NwczIwCwYDVR0PBAQDAgbAMDkGBSpWCwcBBDAxLoAsRHhpbVkra3RwSVZTYTk5Q1JSTEpPQndsL2hhcjJ6YUtIK3BYay9HR0xYaz0wHQYFKlYVAQMEFAwSMDA3MDEyMDE4MDYyOTU4NjM4MAwGCCqBHM9VAYN1BQADSAAwRQIgbdM6B+8/f8LOwdtqGWr5J0qEc1geDdYpgxLJ3sqGeqECIQDBjjfjq2kTiMPiWDhFFO/MMM5RVRzdG6KI4E/u0Hgn8w==";
        System.out.println("RSA:" + HexStringConvert.parseByte2HexStr(getMPlain("1234567890", rsaCertBase64)));
    }

}
