/*
 * Wraps a configurable Triple DES transformation. The constructor records the transformation and
 * decides whether an IV is needed. Each encode or decode call builds a DESede key from raw bytes
 * and runs the whole message through one Cipher. The IV is instance state: des3DecodeCBC stores
 * its argument, while des3EncodeCBC uses whatever setIV or an earlier decode left behind. For
 * non-ECB modes an IV must therefore be set before the first encode, or IvParameterSpec receives
 * null and throws.
 */
package com.jalnovia.sec.common.encrypt;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.Security;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.bouncycastle.jce.provider.BouncyCastleProvider;

public class ThreeDES {
  public static final String KEY_ALGORITHM = "desede";
  public static final String TDES_CBC_NOPADDING = "desede/CBC/NoPadding";
  public static final String TDES_CBC_P5PADDING = "desede/CBC/PKCS5Padding";
  public static final String TDES_ECB_NOPADDING = "desede/ECB/NoPadding";
  private final String cipherAlgorithm;
  private byte[] keyiv;
  private boolean needIV;

  public ThreeDES(String cipherAlgorithm) {
    needIV = false;
    this.cipherAlgorithm = cipherAlgorithm;
    // The check ignores case, so TDES_ECB_NOPADDING gives needIV false, and both CBC constants
    // give true.
    if (cipherAlgorithm.toUpperCase().contains("ECB"))
      needIV = false;
    else
      needIV = true;
  }

  private void initCipher(Key key, Cipher cipher, int mode)
      throws InvalidKeyException, InvalidAlgorithmParameterException {
    if (needIV)
      cipher.init(mode, key, new IvParameterSpec(keyiv));// IvParameterSpec
    else
      cipher.init(mode, key);
  }

  private Key keyGenerator(byte keyStr[]) throws Exception {
    // DESedeKeySpec uses the first 24 bytes and throws InvalidKeyException if fewer are given.
    DESedeKeySpec dks = new DESedeKeySpec(keyStr);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
    return keyFactory.generateSecret(dks);
  }

  /**
   * Maps a hex character to its value: 'f' gives 15, 'B' gives 11, '7' gives 7. The mask keeps the
   * result within 0..15 for any character.
   */
  private int parse(char c) {
    if (c >= 'a') {
      return (c - 'a' + 10) & 0x0f;
    } else if (c >= 'A') {
      return (c - 'A' + 10) & 0x0f;
    } else {
      return (c - '0') & 0x0f;
    }
  }

  public byte[] HexString2Bytes(String src) {
    // A trailing odd character is dropped, so "a5F" yields the single byte 0xA5.
    byte[] ret = new byte[src.length() / 2];
    for (int i = 0; i < ret.length; i++) {
      ret[i] = (byte) ((parse(src.charAt(i * 2)) << 4) | parse(src.charAt(i * 2 + 1)));
    }
    return ret;
  }

  public byte[] des3DecodeCBC(byte[] keybyte, byte[] keyiv, byte[] message) throws Exception {
    byte[] result = null;
    Key deskey = keyGenerator(keybyte);
    // NoPadding modes need a message length that is a multiple of 8, or doFinal throws
    // IllegalBlockSizeException.
    Cipher cipher = Cipher.getInstance(cipherAlgorithm);
    // Storing the argument in the field means later encode calls reuse this IV.
    this.keyiv = keyiv;
    initCipher(deskey, cipher, Cipher.DECRYPT_MODE);
    result = cipher.doFinal(message);
    return result;
  }

  public byte[] des3EncodeCBC(byte[] keybyte, byte[] message) throws Exception {
    // addProvider does nothing if the provider is already installed, so repeated calls add no
    // duplicates.
    Security.addProvider(new BouncyCastleProvider());
    byte[] bOut = null;
    Key deskey = keyGenerator(keybyte);
    Cipher cipher = Cipher.getInstance(cipherAlgorithm);
    initCipher(deskey, cipher, Cipher.ENCRYPT_MODE);
    bOut = cipher.doFinal(message);
    // Prints the ciphertext hex to standard output as a side effect.
    System.out.println(HexStringConvert.parseByte2HexStr(bOut));
    return bOut;
  }

  /**
   * Generates a random DESede key, passes it through DESedeKeySpec and SecretKeyFactory, and
   * returns its encoded bytes as uppercase hex; a 24-byte key gives 48 characters.
   */
  public final String generatorHexKey() throws Exception {
    // 为我们选择的DES算法生成一个KeyGenerator对象
    KeyGenerator kg = KeyGenerator.getInstance(KEY_ALGORITHM);
    // 生成一个密钥
    byte[] keybyte = kg.generateKey().getEncoded();
    DESedeKeySpec dks = new DESedeKeySpec(keybyte);
    SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_ALGORITHM);
    SecretKey secretKey = keyFactory.generateSecret(dks);

    byte[] bytes = secretKey.getEncoded();
    return HexStringConvert.parseByte2HexStr(bytes);
  }

  public void main(String[] arges) throws Exception {

  }

  /**
   * Sets the IV that the next encode uses; each decode call overwrites it.
   */
  public void setIV(byte[] keyiv) {
    this.keyiv = keyiv;
  }

}
