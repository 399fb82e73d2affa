/*
 * Provides stateless static helpers for hex and text conversion, plus SM-family cryptography: SM3
 * hashing, SM4 encryption of PINs and digests, and SM2 public-key encryption through BouncyCastle.
 * The helpers do not call one another, except intTo4HexStr, which builds on intToByteArray and
 * bytes2HexStr. The hand-written hex encoders produce uppercase digits. Most conversions return
 * null on empty input instead of throwing; hexStrToInt and the PIN and SM2 methods let their
 * exceptions propagate.
 */
package chinatelecom.com.zbsimsdk.baseclass;

import androidx.annotation.Keep;

import app.crypto.FileLogger;

import com.jalnovia.sec.common.encrypt.BASE64Encoder;
import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm3.SM3Digest;
import com.jalnovia.sec.common.encrypt.sm4.SM4;
import com.jalnovia.sec.common.encrypt.sm4.SM4Context;
import com.jalnovia.sec.common.encrypt.sm4.SM4Util;
import com.jalnovia.sec.common.log.CLog;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Security;
import java.security.spec.X509EncodedKeySpec;

import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.interfaces.ECPublicKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.util.encoders.Base64;

@Keep
public class SimBaseUtil {


    /**
     * Formats cycle as uppercase hex exactly len characters long, keeping the rightmost digits or
     * padding with leading zeros. (255, 4) gives "00FF" and 0x12345 with len 4 gives "2345". A
     * negative value starts from eight two's-complement digits, so (-1, 4) gives "FFFF".
     */
    public static String Int2HexStr(int cycle, int len) {
        String chineseYearStr = Integer.toHexString(cycle).toUpperCase();
        int chineseYearLen = chineseYearStr.length();
        if (chineseYearLen > len)
            return chineseYearStr.substring(chineseYearLen - len, chineseYearLen);
        else if (chineseYearLen == len) {
            return chineseYearStr;
        } else {
            StringBuffer tmp = new StringBuffer(chineseYearStr);
            for (int i = 0; i < len - chineseYearLen; i++) {
                tmp.insert(0, '0');
            }
            return tmp.toString();
        }
    }

    /**
     * Removes spaces, turns hex pairs into bytes and decodes them as GBK, so "4142" gives "AB".
     * Null or empty input gives null. A trailing odd character is ignored, and a pair that is not
     * hex leaves a zero byte. If GBK decoding throws, the space-stripped hex is returned
     * unchanged.
     */
    public static String hexStringToString(String hexString) {
        if ((hexString == null) || hexString.equals("")) {
            return null;
        }
        hexString = hexString.replace(" ", "");

        byte[] baKey = new byte[hexString.length() / 2];
        for (int i = 0; i < baKey.length; i++) {
            try {
                baKey[i] = (byte) (0xff & Integer.parseInt(
                        hexString.substring(i * 2, i * 2 + 2), 16));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            hexString = new String(baKey, "gbk");

            new String();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return hexString;
    }

    /**
     * Writes each byte as two uppercase digits, high nibble first. Masking before the shift keeps
     * negative bytes correct: (byte) 0xAB gives "AB". Null or empty input gives null.
     */
    public static String bytes2HexStr(byte[] b) {
        // 将转换结果存入字符串StringBuilder对象中
        StringBuilder stringBuilder = new StringBuilder("");
        if (b == null || b.length <= 0)
            return null;
        String hexString = "0123456789ABCDEF";
        // 将字符串转为字符数组
        char[] hexChars = hexString.toCharArray();

        for (int i = 0; i < b.length; i++) {

            // 取出字节的高四位 作为索引得到相应的十六进制标识符
            stringBuilder.append(hexChars[(b[i] & 0xf0) >> 4]);

            // 取出字节的低四位 作为索引得到相应的十六进制标识符
            stringBuilder.append(hexChars[b[i] & 0x0f]);

        }

        return stringBuilder.toString().trim();
    }

    /**
     * Throws NumberFormatException for non-hex text and for values above 7FFFFFFF, such as
     * "FFFFFFFF".
     */
    public static int hexStrToInt(String hex) {
        return Integer.parseInt(hex, 16);
    }

    /**
     * Pads only to a minimum of two digits: 5 gives "05", 300 gives "12C", and a negative value
     * gives eight digits.
     */
    public static String intTo2HexStr(int n) {
        String hex = Integer.toHexString(n).toUpperCase();
        if (hex.length() == 1)
            hex = '0' + hex;
        return hex;
    }

    /**
     * Takes the eight-digit big-endian hex of n and drops the first four digits, leaving the low
     * 16 bits. 0x1234 gives "1234" and 70000 (0x11170) gives "1170".
     */
    public static String intTo4HexStr(int n) {
        byte[] b = intToByteArray(n);
        String res = bytes2HexStr(b).substring(4);
        return res;
    }

    /**
     * ByteBuffer writes big-endian by default, so the most significant byte comes first.
     */
    static public byte[] intToByteArray(int a) {
        return ByteBuffer.allocate(4).putInt(a).array();
    }

    /**
     * Parses one nibble at a time, so "0AFF" gives {0x0A, (byte) 0xFF}. A trailing odd character
     * is ignored. Empty input, null input (the exception is caught) and any non-hex character all
     * give null.
     */
    public static byte[] hexStr2Byte(String hexStr) {
        try {
            if (hexStr.length() < 1) {
                return null;
            }
            byte[] result = new byte[hexStr.length() / 2];
            for (int i = 0; i < hexStr.length() / 2; i++) {
                int high = Integer.parseInt(
                        hexStr.substring(i * 2, i * 2 + 1), 16);
                int low = Integer.parseInt(
                        hexStr.substring(i * 2 + 1, i * 2 + 2), 16);
                result[i] = (byte) (high * 16 + low);
            }
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * hexStr转换为字节数组后再转为十六进制字符串
     */
    public static String hexStr2Str(String hexStr) {
        int n;
        if (hexStr != null && hexStr.length() > 0) {
            String str = "0123456789ABCDEF";
            char[] hexs = hexStr.toUpperCase().toCharArray();
            byte[] bytes = new byte[hexStr.length() / 2];
            for (int i = 0; i < bytes.length; i++) {
                n = str.indexOf(hexs[2 * i]) * 16;
                n += str.indexOf(hexs[2 * i + 1]);
                bytes[i] = (byte) (n & 0xff);
            }
            return HexStringConvert.parseByte2HexStr(bytes);
        } else
            return null;
    }

    /**
     * 字符串转十六进制，不足32位时以FF补足
     */
    public static String convertHex16(String key) {

        StringBuffer sb = new StringBuffer();
        int iLen;
        String pwd = HexStringConvert.parseByte2HexStr(key.getBytes());
        iLen = pwd.length();
        sb.append(pwd);

        if (iLen != 32) {
            while (sb.length() < 32) {
                sb.append("FF");
            }
        }
        String hex_data = sb.toString();
        FileLogger.getInstance().debug("convertHex16====>result: " + hex_data);
        return hex_data;
    }

    /**
     * 加密密码
     *
     * @param pin  密码
     * @param seed 安全随机因子
     */
    public static String encryptPin(String pin, String seed) {

        byte[] msg = HexStringConvert.parseHexStr2Byte(seed);
        byte[] byte_data = SM3Digest.hash(msg);
        FileLogger.getInstance().debug("-------->byte_data.length-->" + byte_data.length);
        String hex_data = HexStringConvert.parseByte2HexStr(byte_data);
        FileLogger.getInstance().debug("-------->hex_data-->" + hex_data.length());
        String key_16 = hex_data.substring(0, 32);
        FileLogger.getInstance().debug("-------->key_16-->" + key_16.length());

        String ciphertextPin = SM4Util.encryptECBHexStrHexStr(pin, key_16);
        FileLogger.getInstance().debug("-------->ciphertextPin-->" + ciphertextPin.length() + ":" + ciphertextPin);
        String result = ciphertextPin.substring(0, 32);
        FileLogger.getInstance().debug("-------->result-->" + result);
        return result;
    }

    /**
     * Uses the given key directly and keeps the first 64 hex characters, 32 bytes, of the
     * ciphertext; a shorter ciphertext makes substring throw.
     */
    public static String encryptPinHex32(String pin, String key) {
        String ciphertextPin = SM4Util.encryptECBHexStrHexStr(pin, key);
        FileLogger.getInstance().debug("-------->ciphertextPin-->" + ciphertextPin.length() + ":" + ciphertextPin);
        String result = ciphertextPin.substring(0, 64);
        FileLogger.getInstance().debug("-------->result-->" + result);
        return result;
    }


    /**
     * 使用sm4对数据sm3hash后加密数据(加密数据使用base64)
     * plaintext 明文
     * key sm4key
     */
    public static String getSM3WithSM4Base64(String plaintext, String sm4Key) {
        String resultBase64 = "";
        try {
            CLog.d("getSha1WithSM4Base64", plaintext);

            byte[] retSha1Data = SM3Digest.hash(plaintext.getBytes("UTF-8"));
            CLog.d("sha1", HexStringConvert.parseByte2HexStr(retSha1Data));
            SM4Context ctx = new SM4Context();
            ctx.isPadding = true;
            ctx.mode = 1;//加密
            byte[] key = HexStringConvert.parseHexStr2Byte(sm4Key);
            // The IV is a fixed constant, so the same plaintext and key always give the same
            // output.
            byte[] keyiv = HexStringConvert.parseHexStr2Byte("92F326B9F1DDB7F55BB29460E4AD27DA");

            SM4 sm4 = new SM4();
            sm4.sm4_setkey_enc(ctx, key);
            byte[] encrypted = sm4.sm4_crypt_cbc(ctx, keyiv, retSha1Data);
            CLog.d("sha1WithSM4", HexStringConvert.parseByte2HexStr(encrypted));
            resultBase64 = new BASE64Encoder().encode(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return resultBase64;
    }

    /**
     * 字符串str的字节数组转十六进制字符串
     */
    public static String str2HexStr(String s) {

        char[] chars = "0123456789ABCDEF".toCharArray();
        StringBuilder sb = new StringBuilder("");
        int bit;

        if (s != null && s.length() > 0) {
            byte[] bs = s.getBytes();
            for (int i = 0; i < bs.length; i++) {
                bit = (bs[i] & 0x0f0) >> 4;
                sb.append(chars[bit]);
                bit = bs[i] & 0x0f;
                sb.append(chars[bit]);
            }
            return sb.toString().trim();
        } else
            return null;
    }

    /**
     * Expects publicKey to be a Base64 X.509 public key. The key supplies only its point Q; curve
     * parameters always come from the named curve sm2p256v1. Adding the provider again on later
     * calls has no effect, since Java does not install a provider twice. SM2Engine's default
     * C1C2C3 layout with an uncompressed C1 point produces 65 + n + 32 bytes for n input bytes, so
     * 16 bytes of data give 113. ParametersWithRandom supplies fresh randomness, so each call
     * returns different ciphertext for the same data.
     */
    public static byte[] sm2Encrypt(String data, String publicKey) throws Exception {
        Security.addProvider(new BouncyCastleProvider());
        byte[] publicKeyBytes = Base64.decode(publicKey);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicKeyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance("EC", "BC");
        PublicKey publicKey2 = keyFactory.generatePublic(keySpec);

        ECParameterSpec spec = ECNamedCurveTable.getParameterSpec("sm2p256v1");
        ECDomainParameters domainParameters = new ECDomainParameters(
                spec.getCurve(),
                spec.getG(),
                spec.getN()
        );
        ECPublicKeyParameters publicKeyParameters = new ECPublicKeyParameters(((ECPublicKey) publicKey2).getQ(), domainParameters);

        SM2Engine sm2Engine = new SM2Engine();
        sm2Engine.init(true, new ParametersWithRandom(publicKeyParameters));
        byte[] sourceData = data.getBytes(StandardCharsets.UTF_8);

        return sm2Engine.processBlock(sourceData, 0, sourceData.length);
    }
}
