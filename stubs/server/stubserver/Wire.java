// Stand-in for the service's wire format: part of the stub server (see StubServer.java).
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The client's packet format: a 16-byte little-endian header
 * (dataLen u16, version u8, userIdType u8, sigType u16, seqNo u16, userId u64) followed by the
 * body. Text is GBK, fixed-width fields are zero-padded.
 */
final class Wire {
    static final Charset GBK = Charset.forName("GBK");
    static final int HEADER = 16;

    private Wire() {
    }

    static int u8(byte[] b, int off) {
        return b[off] & 0xff;
    }

    static int u16(byte[] b, int off) {
        return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8;
    }

    static long u32(byte[] b, int off) {
        return (u16(b, off) | (long) u16(b, off + 2) << 16) & 0xffffffffL;
    }

    static long u64(byte[] b, int off) {
        return u32(b, off) | u32(b, off + 4) << 32;
    }

    /** A zero-padded GBK field of n bytes, cut at its first NUL and trimmed. */
    static String str(byte[] b, int off, int n) {
        int end = off;
        while (end < off + n && end < b.length && b[end] != 0) {
            end++;
        }
        return new String(b, off, end - off, GBK).trim();
    }

    static int sig(byte[] packet) {
        return u16(packet, 4);
    }

    static long userId(byte[] packet) {
        return u64(packet, 8);
    }

    /** Reads one whole packet (header included, dataLen bytes), or null at the end of the stream. */
    static byte[] read(InputStream in) throws IOException {
        DataInputStream din = new DataInputStream(in);
        byte[] head = new byte[HEADER];
        try {
            din.readFully(head);
        } catch (java.io.EOFException e) {
            return null;
        }
        int len = u16(head, 0);
        if (len < HEADER) {
            throw new IOException("bad dataLen " + len);
        }
        byte[] packet = Arrays.copyOf(head, len);
        din.readFully(packet, HEADER, len - HEADER);
        return packet;
    }

    /** Builds one outgoing packet; the header's dataLen is set from the bytes written. */
    static final class Out {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();
        private final int sigType;
        private final long userId;

        Out(int sigType) {
            this(sigType, 0);
        }

        Out(int sigType, long userId) {
            this.sigType = sigType;
            this.userId = userId;
        }

        Out u8(int v) {
            body.write(v);
            return this;
        }

        Out u16(int v) {
            return u8(v).u8(v >> 8);
        }

        Out u32(long v) {
            return u16((int) v).u16((int) (v >> 16));
        }

        Out u64(long v) {
            return u32(v).u32(v >> 32);
        }

        Out bytes(byte[] b) {
            body.write(b, 0, b.length);
            return this;
        }

        /** Writes text into a fixed field of n bytes, cut or zero-padded. */
        Out str(String s, int n) {
            return bytes(Arrays.copyOf(s == null ? new byte[0] : s.getBytes(GBK), n));
        }

        Out zeros(int n) {
            return bytes(new byte[n]);
        }

        int size() {
            return body.size();
        }

        byte[] build() {
            byte[] b = body.toByteArray();
            byte[] p = new byte[HEADER + b.length];
            int len = p.length;
            p[0] = (byte) len;
            p[1] = (byte) (len >> 8);
            p[4] = (byte) sigType;
            p[5] = (byte) (sigType >> 8);
            p[6] = 13;
            for (int i = 0; i < 8; i++) {
                p[8 + i] = (byte) (userId >> (8 * i));
            }
            System.arraycopy(b, 0, p, HEADER, b.length);
            return p;
        }
    }
}
