// Stand-in for the PAX card terminal SDK (a device), written for this project.
package com.pax.jemv.clcommon;

/** Output buffer of the kernel reads: the first {@code length} bytes of {@code data} are the result. */
public class ByteArray {
    public byte[] data = new byte[256];
    public int length;
}
