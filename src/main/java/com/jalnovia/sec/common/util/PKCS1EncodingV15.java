/*
 * Applies and strips PKCS#1 v1.5 block padding for RSA-sized blocks, optionally prefixing the data
 * with a fixed hex header chosen by the hash algorithm name. Each instance is fixed to one
 * direction at construction. When encrypting, processBlock prepends the header via addOID, and
 * encodeBlock lays out a type 1 block (0xFF padding, when forPrivateKey) or a type 2 block (random
 * non-zero padding). When decrypting, decodeBlock validates and strips the padding, then removeOID
 * deletes the header. Block sizes come from the key bit length in the constructor, and the random
 * source is used only for type 2 padding.
 */
package com.jalnovia.sec.common.util;

import com.jalnovia.sec.common.encrypt.HexStringConvert;

import java.security.SecureRandom;

/**
 * 实现 PKCS1 padding(即填充)
 */
public class PKCS1EncodingV15 {

    /**
     * Reserved bytes. An encoder accepts at most inblockSize minus 10 bytes, and a decoder
     * requires the zero separator at index 9 or later.
     */
    private static final int HEADER_LENGTH = 10;

    private SecureRandom random;
    private int bitSize;
    private boolean forPrivateKey;
    private boolean forEncryption;
    private String hashAlgorithm;

    /**
     * 输入块的大小
     */
    private int inblockSize;
    /**
     * 输出块的大小
     */
    private int outblockSize;

    /**
     * Headers are stored as lowercase hex text and parsed to bytes when used; removeOID relies on
     * the lowercase form when it matches them.
     */
    private static final String MD5_OID = "3020300c06082a864886f70d020505000410";
    private static final String SHA1_OID = "3021300906052b0e03021a05000414";
    private static final String SHA256_OID = "3031300d060960864801650304020105000420";
    private static final String SHA384_OID = "3041300d060960864801650304020205000430";
    private static final String SHA512_OID = "3051300d060960864801650304020305000440";

    private static final String MD2_OID = "3020300c06082a864886f70d020205000410";
    private static final String SHA224_OID = "302d300d06096086480165030402040500041c";
    private static final String SHA_512_224_OID = "302d300d06096086480165030402050500041c";
    private static final String SHA_512_256_OID = "3031300d060960864801650304020605000420";

    /**
     * hashAlgorithm is compared to these names with exact equals; null or any other name means no
     * header is added or removed.
     */
    public static final String MD5 = "MD5";
    public static final String SHA1 = "SHA1";
    public static final String SHA_256 = "SHA-256";
    public static final String SHA_384 = "SHA-384";
    public static final String SHA_512 = "SHA-512";
    public static final String SHA_512_256 = "SHA-512/256";
    public static final String SHA_512_224 = "SHA-512/224";
    public static final String SHA_224 = "SHA-224";
    public static final String MD2 = "MD2";

    //added oid
    private byte[] addOID(byte[] data) {
        // Returns a new array with the header first and the data after it. Null data stays null,
        // and a null or unrecognised hashAlgorithm returns the same array.
        if (data == null) {
            return null;
        }

        if (hashAlgorithm == null) {
            return data;
        }

        if (MD5.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(MD5_OID), data);

        } else if (SHA1.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA1_OID), data);

        } else if (SHA_256.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA256_OID), data);

        } else if (SHA_384.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA384_OID), data);

        } else if (SHA_512.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA512_OID), data);

        } else if (MD2.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(MD2_OID), data);

        } else if (SHA_224.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA224_OID), data);

        } else if (SHA_512_224.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA_512_224_OID), data);

        } else if (SHA_512_256.equals(hashAlgorithm)) {
            data = appendBytes(HexStringConvert.parseHexStr2Byte(SHA_512_256_OID), data);

        }

        return data;
    }

    //removed oid
    private byte[] removeOID(byte[] data) {
        // Works on hex text: the block is converted to hex, lowercased, every occurrence of the
        // selected header's hex is removed, and the remainder is parsed back to bytes. A null or
        // unknown hashAlgorithm returns the block untouched.
        String strData = HexStringConvert.parseByte2HexStr(data);
        if (strData == null) {
            return data;
        }
        strData = strData.toLowerCase();

        if (MD5.equals(hashAlgorithm)) {
            strData = strData.replace(MD5_OID, "");

        } else if (SHA1.equals(hashAlgorithm)) {
            strData = strData.replace(SHA1_OID, "");

        } else if (SHA_256.equals(hashAlgorithm)) {
            strData = strData.replace(SHA256_OID, "");

        } else if (SHA_384.equals(hashAlgorithm)) {
            strData = strData.replace(SHA384_OID, "");

        } else if (SHA_512.equals(hashAlgorithm)) {
            strData = strData.replace(SHA512_OID, "");

        } else if (MD2.equals(hashAlgorithm)) {
            strData = strData.replace(MD2_OID, "");

        } else if (SHA_224.equals(hashAlgorithm)) {
            strData = strData.replace(SHA224_OID, "");

        } else if (SHA_512_224.equals(hashAlgorithm)) {
            strData = strData.replace(SHA_512_224_OID, "");

        } else if (SHA_512_256.equals(hashAlgorithm)) {
            strData = strData.replace(SHA_512_256_OID, "");

        } else {
            return data;
        }

        return HexStringConvert.parseHexStr2Byte(strData);

    }

    /**
     * Result is data1 followed by data2; neither argument may be null.
     */
    private static byte[] appendBytes(byte[] data1, byte[] data2) {
        byte[] data = new byte[data1.length + data2.length];
        for (int i = 0; i < data1.length; i++) {
            data[i] = data1[i];
        }
        for (int i = 0; i < data2.length; i++) {
            data[data1.length + i] = data2[i];
        }
        return data;
    }


    public PKCS1EncodingV15(int bitSize, boolean forEncryption, boolean forPrivateKey,
            String hashAlgorithm) {
        this.bitSize = bitSize;
        this.random = new SecureRandom();
        this.forPrivateKey = forPrivateKey;
        this.forEncryption = forEncryption;
        this.hashAlgorithm = hashAlgorithm;

        // Both branches round bits up to whole bytes: 2048 bits gives 256. An encoder then takes
        // 255 and emits 256; a decoder takes 256 and reports 255. The missing byte is the leading
        // zero of the block.
        int padByte = 0;
        if (forEncryption) {
            //加密
            padByte=7;
            inblockSize = (bitSize+padByte)/8 -1 ;
            outblockSize = (bitSize+padByte)/8;
        } else {
            padByte=7;
            inblockSize = (bitSize+padByte)/8 ;
            outblockSize = (bitSize+padByte)/8 - 1;
        }
    }

    /**
     * 返回输入块的大小
     */
    public int getInputBlockSize() {
        if (forEncryption) {
            // For 2048 bits this is 255 - 10 = 245 bytes, and any header counts against it.
            return inblockSize - HEADER_LENGTH;
        } else {
            return inblockSize;
        }
    }

    /**
     * 返回输出块的大小
     *
     */
    public int getOutputBlockSize() {
        if (forEncryption) {
            return outblockSize;
        } else {
            // For 2048 bits a decoder reports 255 - 10 = 245 as the largest payload.
            return outblockSize - HEADER_LENGTH;
        }
    }

    /**
     * 处理数据块，返回处理后的数据
     */
    public byte[] processBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        if (forEncryption) {
            byte[] withOid = addOID(in);
            // The header lengthens the array, so inLen grows by the same amount: a p-byte header
            // turns inLen n into n + p.
            inLen = withOid.length - in.length + inLen;

            return encodeBlock(withOid, inOff, inLen);

        } else {
            // Padding is removed first, then the header, reversing the encoding order.
            return removeOID(decodeBlock(in, inOff, inLen));
        }
    }

    /**
     * 加密的时候，每个block的padding的规则
     */
    private byte[] encodeBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        // The limit applies to the header plus the data together.
        if (inLen > getInputBlockSize()) {
            throw new InvalidCipherTextException("input data too large");
        }

        // The block spans the full modulus length (inblockSize + 1), with the data right-aligned
        // at its end.
        byte[] block = new byte[inblockSize + 1];

        if (forPrivateKey) {
            block[0] = 0x00;
            block[1] = 0x01;

            // With 2048 bits and 245 input bytes, the padding covers indexes 2-9 (8 bytes), the
            // separator is at 10 and the data starts at 11.
            for (int i = 2; i != block.length - inLen - 1; i++) {
                block[i] = (byte) 0xFF;
            }
        } else {
            // The whole block is first filled at random; the type bytes are set next and the data
            // region is overwritten by the copy below.
            random.nextBytes(block); // random fill

            block[0] = 0x00;
            block[1] = 0x02;

            for (int i = 2; i != block.length - inLen - 1; i++) {
                // Redraws any zero padding byte, so the first zero after index 1 is always the
                // separator that decodeBlock searches for.
                while (block[i] == 0) {
                    block[i] = (byte) random.nextInt();
                }
            }
        }

        block[block.length - inLen - 1] = 0x00;       // mark the end of the padding
        System.arraycopy(in, inOff, block, block.length - inLen, inLen);

        return block;
    }

    private byte[] decodeBlock(byte[] in, int inOff, int inLen) throws InvalidCipherTextException {
        // Together with the size check below, the input must be exactly outblockSize + 1 bytes,
        // for example 256 for a 2048-bit key.
        if (in.length < getOutputBlockSize()) {
            throw new InvalidCipherTextException("block truncated");
        }

        // Byte 1 holds the block type; only types 1 and 2 are accepted.
        byte type = in[1];

        if ((type != 1) && (type != 2)) {
            throw new InvalidCipherTextException("unknown block type");
        }

        if (in.length != outblockSize + 1) {
            throw new InvalidCipherTextException("block incorrect size");
        }

        //
        // 解密
        //
        int start = 2;

        // Scans from index 2 for the first zero. Type 1 demands 0xFF in every byte before it,
        // while type 2 accepts any non-zero byte.
        while (start != in.length) {
            byte pad = in[start];

            if (pad == 0) {
                break;
            }

            if ((type == 1) && (pad != (byte) 0xff)) {
                throw new InvalidCipherTextException("block padding incorrect");
            }

            start++;
        }

        // Steps past the separator. If no zero was found, start becomes in.length + 1, which the
        // check below rejects.
        start++;        //忽略0

        //校验
        if (start > in.length || start < HEADER_LENGTH) {
            // Also thrown when the separator sits before index 9, meaning fewer than seven padding
            // bytes.
            throw new InvalidCipherTextException("no data in block");
        }

        //获取输出的字串
        byte[] output = new byte[in.length - start];
        // The output is everything after the separator; a separator in the last byte yields an
        // empty array.
        System.arraycopy(in, start, output, 0, output.length);

        return output;
    }

}
