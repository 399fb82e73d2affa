/*
 * Encrypts and decrypts UTF-8 text with SM4 in CBC mode with padding. It uses a hex-encoded key
 * and the same fixed IV in both directions, so encrypt's output can be read back by decrypt.
 * Ciphertext travels as Base64 without whitespace.
 */
package app.crypto;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.encrypt.sm4.SM4;
import com.jalnovia.sec.common.encrypt.sm4.SM4Context;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SM4Crypto {
    public static String decrypt(String crytoData, String symmetricKey) throws Exception {
        SM4Context ctx = new SM4Context();
        ctx.isPadding = true;
        ctx.mode = 0; // 解密

        // Decrypt must use the same IV value as encrypt, or the first decrypted block comes out
        // wrong.
        String iv = "92F326B9F1DDB7F55BB29460E4AD27DA";
        byte[] initvBytes = HexStringConvert.parseHexStr2Byte(iv);
        // symmetricKey is hex text and is parsed into the raw key bytes here.
        byte[] keyBytes = HexStringConvert.parseHexStr2Byte(symmetricKey);

        SM4 sm4Bc = new SM4();
        sm4Bc.sm4_setkey_dec(ctx, keyBytes);

        // Blank input makes Base64Util.decode return null, which is then what sm4_crypt_cbc
        // receives.
        byte[] decryptData = sm4Bc.sm4_crypt_cbc(ctx, initvBytes, Base64Util.decode(crytoData));
        return new String(decryptData, "UTF-8");
    }

    public static String encrypt(String rawData, String symmetricKey) throws Exception {
        SM4Context ctx = new SM4Context();
        ctx.isPadding = true;
        ctx.mode = 1; // 加密

        String iv = "92F326B9F1DDB7F55BB29460E4AD27DA";
        byte[] initvBytes = HexStringConvert.parseHexStr2Byte(iv);
        byte[] keyBytes = HexStringConvert.parseHexStr2Byte(symmetricKey);

        SM4 sm4Bc = new SM4();
        sm4Bc.sm4_setkey_enc(ctx, keyBytes);
        byte[] encrypted = sm4Bc.sm4_crypt_cbc(ctx, initvBytes, rawData.getBytes("UTF-8"));
        String result = Base64Util.encode(encrypted);
        // Any whitespace is stripped from the Base64 text; a null result is returned unchanged.
        if (result != null && result.trim().length() > 0) {
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(result);
            result = m.replaceAll("");
        }
        return result;
    }
}
