package com.dalviria.shanghai.model;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Reads the line service's binary body in order: bytes, big-endian ints, and strings written as
 * an int byte length followed by UTF-8 bytes.
 */
public class Reader {
    private final ByteBuffer mBuffer;

    public Reader(byte[] data) {
        mBuffer = ByteBuffer.wrap(data);
    }

    public byte readByte() {
        return mBuffer.get();
    }

    public int readInt() {
        return mBuffer.getInt();
    }

    public String readString() {
        byte[] bytes = new byte[readInt()];
        mBuffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
