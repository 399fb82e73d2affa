/*
 * Static Triple DES helpers fixed to CBC mode with no padding, taking keys as raw bytes or hex and
 * an IV supplied by the caller. encryptByKeyHexNopadding is the hex-in, hex-out path: it widens a
 * double-length key, uses an all-zero IV and encrypts through des3EncodeCBC. Without padding, data
 * lengths must be multiples of 8 bytes, and the ciphertext is exactly as long as the plaintext.
 */
package com.jalnovia.sec.common.encrypt;

import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ThreeDESUtil {
  public static final String KEY_ALGORITHM = "desede";
  public static final String CIPHER_ALGORITHM = "desede/CBC/NoPadding";

  /**
   * Reads two characters per byte, high digit first, so "0aF" yields {0x0A} and the last character
   * is dropped.
   */
  public static byte[] HexString2Bytes(String src) {
    byte[] ret = new byte[src.length() / 2];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = (byte) ((parse(src.charAt(i * 2)) << 4) | parse(src.charAt(i * 2 + 1)));
    }
    return ret;
  }

  public static byte[] des3DecodeCBC(byte[] keybyte, byte[] keyiv, byte[] message) throws Exception

  {
    byte[] result = null;
    Key deskey = keyGenerator(keybyte);
    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
    // The IV must be 8 bytes, the DES block size; any other length makes init throw
    // InvalidAlgorithmParameterException.
    cipher.init(Cipher.DECRYPT_MODE, deskey, new IvParameterSpec(keyiv));// IvParameterSpec
    result = cipher.doFinal(message);
    return result;
  }

  public static byte[] des3EncodeCBC(byte[] keybyte, byte[] keyiv, byte[] message)
      throws Exception {
    // Registering an already installed provider has no effect, so calling this every time adds no
    // duplicates.
    Security.addProvider(new BouncyCastleProvider());
    byte[] bOut = null;

    Key deskey = keyGenerator(keybyte);
    Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);

    cipher.init(Cipher.ENCRYPT_MODE, deskey, new IvParameterSpec(keyiv));// IvParameterSpec
    // With NoPadding, a message whose length is not a multiple of 8 makes doFinal throw
    // IllegalBlockSizeException.
    bOut = cipher.doFinal(message);
    // Prints the ciphertext hex to standard output as a side effect.
    System.out.println(HexStringConvert.parseByte2HexStr(bOut));
    return bOut;
  }

  public static String encryptByKeyHexNopadding(String strHex, String strKey) throws Exception {
    // A 32-character key is taken as K1K2 and extended to K1K2K1 by repeating its first 16
    // characters, giving the 24 bytes DESedeKeySpec needs. Keys of other lengths are passed on
    // unchanged.
    if (strKey.length() == 32)
      strKey = strKey + strKey.substring(0, 16);
    byte[] bkey = HexStringConvert.parseHexStr2Byte(strKey);
    // The IV is fixed at zero, so the same key and data always produce the same hex output.
    byte[] bkeyiv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    byte[] bHex = HexStringConvert.parseHexStr2Byte(strHex);
    System.out.println("data.length=" + bHex.length);
    System.out.println("CBC加密解密");
    bHex = des3EncodeCBC(bkey, bkeyiv, bHex);

    // Returns uppercase hex, twice as long as the ciphertext in bytes.
    return HexStringConvert.parseByte2HexStr(bHex);
  }

  /**
   * 生成3DES的秘钥
   * 
   * @return HEX格式的密钥
   */
  public static final String generatorHexKey() throws Exception {
    // 为我们选择的DES算法生成一个KeyGenerator对象
    KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
    // 生成一个密钥
    byte[] keybyte = kg.generateKey().getEncoded();
    // The encoded key passes through DESedeKeySpec and the factory. The result is 48 hex
    // characters, which encryptByKeyHexNopadding accepts as is because only a 32-character key
    // gets widened.
    DESedeKeySpec dks = new DESedeKeySpec(keybyte);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
    SecretKey secretKey = keyFactory.generateSecret(dks);

    byte[] bytes = secretKey.getEncoded();
    return HexStringConvert.parseByte2HexStr(bytes);
  }

  private static Key keyGenerator(byte keyStr[]) throws Exception {
    // At least 24 key bytes are required; only the first 24 are used.
    DESedeKeySpec dks = new DESedeKeySpec(keyStr);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
    return keyFactory.generateSecret(dks);

  }

  /**
   * Encrypts a 16-byte block with a 24-byte key and a zero IV, then decrypts it. The ciphertext is
   * printed twice, once inside des3EncodeCBC, and the last line printed equals the input in
   * uppercase.
   */
  public static void main(String[] arges) throws Exception {
    byte[] keybyte =
        HexStringConvert.parseHexStr2Byte("404142434445464748494a4b4c4d4e4f4041424344454647");

    byte[] keyiv = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    byte[] bHex =
        HexStringConvert.parseHexStr2Byte("01820016000000000000000000000000");
    System.out.println("data.length=" + bHex.length);
    System.out.println("CBC加密解密");
    bHex = des3EncodeCBC(keybyte, keyiv, bHex);
    System.out.println(HexStringConvert.parseByte2HexStr(bHex));
    bHex = des3DecodeCBC(keybyte, keyiv, bHex);

    System.out.println(HexStringConvert.parseByte2HexStr(bHex));
    return;
  }

  /**
   * Uses the same nibble mapping as HexString2Bytes needs, for example 'c' gives 12 and '9' gives
   * 9; the mask keeps every result within 0..15.
   */
  private static int parse(char c) {
    if (c >= 'a') {
      return (c - 'a' + 10) & 0x0f;
    } else if (c >= 'A') {
      return (c - 'A' + 10) & 0x0f;
    } else {
      return (c - '0') & 0x0f;
    }
  }
}
