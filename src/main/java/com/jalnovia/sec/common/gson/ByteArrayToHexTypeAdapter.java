/*
 * Gson adapter that stores byte arrays as hex strings through HexStringConvert. A JSON null reads
 * as a null array and a null array writes as JSON null, so null fields round-trip.
 */
package com.jalnovia.sec.common.gson;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.jalnovia.sec.common.encrypt.HexStringConvert;

import java.io.IOException;

/**
 * byte[] 与十六进制字符串互转
 */
public class ByteArrayToHexTypeAdapter extends TypeAdapter<byte[]> {

    @Override
    public void write(JsonWriter out, byte[] value) throws IOException {
        if (value == null) {
            out.nullValue();
        } else {
            out.value(HexStringConvert.parseByte2HexStr(value));
        }
    }

    @Override
    public byte[] read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            // The null token must be consumed, or the reader stays stuck on it.
            in.nextNull();
            return null;
        }
        return HexStringConvert.parseHexStr2Byte(in.nextString());
    }
}
