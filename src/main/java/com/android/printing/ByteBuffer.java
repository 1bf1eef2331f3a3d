package com.android.printing;

import java.io.ByteArrayOutputStream;

/**
 * A growing array of bytes, filled one byte at a time.
 */
public class ByteBuffer {

    private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

    public void appendByte(byte b) {
        bytes.write(b);
    }

    /** A copy of the bytes appended so far. */
    public byte[] getBuffer() {
        return bytes.toByteArray();
    }
}
