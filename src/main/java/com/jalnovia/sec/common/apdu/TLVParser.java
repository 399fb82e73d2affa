/*
 * Splits a hex string of consecutive TLV items into one hex string per item and reads the value of
 * a single item. Tags and lengths are one byte each by default. split walks the bytes as a state
 * machine: one tag byte, then the length bytes, then as many value bytes as the length gives.
 * Items are not parsed recursively; main reaches a nested value by calling parserValue twice.
 */
package com.jalnovia.sec.common.apdu;

import com.jalnovia.sec.common.encrypt.HexStringConvert;
import com.jalnovia.sec.common.util.ParamsEmptyChecker;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析TLV(tag,length,value)格式
 */
public class TLVParser {
    private String type;
    private String length;
    private String value;


    private int typeSize = 1;//type占用字节数目
    /**
     * The number of bytes split reads as the length after each tag byte.
     */
    private int lengthSize = 1;//length占用字节数目

    public TLVParser() {
    }

    private TLVParser(int typeSize, int lengthSize) {
        this.typeSize = typeSize;
        this.lengthSize = lengthSize;
    }

    /**
     * Each 61 item in the sample wraps a 4F item, so two parserValue calls give the inner value,
     * for example "610D4F0B464D…" to "4F0B464D…" and then to "464D…".
     */
    public static void main(String[] args) {
        String str = "610D4F0B464D53482E44432E415052610D4F0B464D53482E44432E415050610B4F09A00000015141434C00610E4F0CA000000485FF00010000000161124F10D156000040100020000000010000000061124F10D156000040100030000000010000000061124F10D1560000400000235900010100000000610E4F0CA000000063504B43532D313561104F0E325041592E5359532E4444463031610E4F0CA00000015143414944535750610B4F09A0000001514352530061124F10A0000000871002FF86FF0389FFFFFFFF61124F10A0000003431002FF86FF0389FFFFFFFF610B4F09A000000062322214019000";
        TLVParser parser = new TLVParser();
        List<String> partList = parser.split(str);
        for (String part : partList) {
            System.out.println(parser.parserValue(parser.parserValue(part)));
        }
    }

    /**
     * 返回指定tlv的value
     */
    public String parserValue(String data) {
        // There must be more than a tag and a length byte, so "4F00" or "9000" gives "".
        if (data.length() <= 4) {
            return "";
        }
        // The length is read from characters 2 to 4 as one byte, so "4F0B…" gives 0x0B = 11 bytes,
        // that is characters 4 to 26.
        return data.substring(4, Integer.parseInt(data.substring(2, 4), 16) * 2 + 4);
    }

    /**
     * 将数据进行tlv分包,默认所有的tag之间都是独立的
     */
    public List<String> split(String data) {
        List<String> tlvSegments = new ArrayList<>();
        byte[] apdus = HexStringConvert.parseHexStr2Byte(data);
        // With the initial value of 1, the first byte of the data is taken as a tag.
        int tagState = 1;//非0表示当前字节是新tag的type
        int lengthState = 0;//剩余的length字节数
        int valueState = 0;//剩余的value字节数
        StringBuilder apduBuf = new StringBuilder();
        // For the sample, 61 is a tag, 0D sets 13 value bytes, those bytes are copied, and the
        // next 61 starts a new segment.
        for (int i = 0; i < apdus.length; i++) {
            if (lengthState > 0) {//自身的长度值
                lengthState--;
                apduBuf.append(HexStringConvert.parseByte2HexStr(apdus[i]));
                // valueState starts at 1, so with one length byte it becomes that byte, read
                // unsigned.
                valueState *= apdus[i] & 0xFF;
            } else if (valueState > 0) {//自身的值部分
                valueState -= 1;
                apduBuf.append(HexStringConvert.parseByte2HexStr(apdus[i]));
            } else {//遇到新tag的type
                // The finished segment is stored only when the next tag byte arrives; on the first
                // byte the buffer is empty and nothing is added.
                if (!ParamsEmptyChecker.isEmpty(apduBuf.toString())) {
                    tlvSegments.add(apduBuf.toString());
                }
                apduBuf.setLength(0);
                tagState = 1;
            }
            if (tagState != 0) {//新tag的type部分范围,紧接着就是length部分了
                apduBuf.append(HexStringConvert.parseByte2HexStr(apdus[i]));
                // Resets the counters so that the next lengthSize bytes are read as the length.
                lengthState = lengthSize;
                valueState = 1;
                tagState = 0;
            }
        }
        // The segment still open when the data ends is not added, so in the sample the trailing
        // "9000", read as tag 90 with length 00, is left out.
        return tlvSegments;
    }

    @Override
    public String toString() {
        return type + length + value;
    }
}
