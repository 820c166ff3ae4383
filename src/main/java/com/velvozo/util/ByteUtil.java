package com.velvozo.util;

/**
 * Reads and writes the protocol's integers. Every field on the wire is little-endian.
 */
public final class ByteUtil {
    /** Copies at most length bytes: a shorter source (a name in a fixed-width field) leaves the rest zero. */
    public static void copyBytes(byte[] src, byte[] dst, int srcOffset, int dstOffset, int length) {
        System.arraycopy(src, srcOffset, dst, dstOffset, Math.min(length, src.length - srcOffset));
    }

    public static int readUnsignedShort(byte[] buf, int offset) {
        return (buf[offset] & 0xff) | (buf[offset + 1] & 0xff) << 8;
    }

    public static long readUnsignedInt(byte[] buf, int offset) {
        return (readUnsignedShort(buf, offset) | (long) readUnsignedShort(buf, offset + 2) << 16) & 0xffffffffL;
    }

    public static long readLongLE(byte[] buf, int offset) {
        return readUnsignedInt(buf, offset) | readUnsignedInt(buf, offset + 4) << 32;
    }

    public static long readLong(byte[] buf, int offset) {
        return readLongLE(buf, offset);
    }

    public static void writeShort(byte[] buf, int offset, long value) {
        buf[offset] = (byte) value;
        buf[offset + 1] = (byte) (value >> 8);
    }

    public static void writeInt(byte[] buf, int offset, long value) {
        writeShort(buf, offset, value);
        writeShort(buf, offset + 2, value >> 16);
    }

    public static void writeUnsignedInt(byte[] buf, int offset, long value) {
        writeInt(buf, offset, value);
    }

    public static void writeLong(byte[] buf, int offset, long value) {
        writeInt(buf, offset, value);
        writeInt(buf, offset + 4, value >> 32);
    }
}
