package com.velvozo.util;

import com.velvozo.log.Logger;

import java.io.InputStream;
import java.security.MessageDigest;

/**
 * MD5 digests and their hex text, and the two log channels the screens write to.
 */
public final class Md5 {
    public static byte[] digest(String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lowercase hex of the stream's MD5; the stream is read to its end. */
    public static String digestStream(InputStream in) throws Exception {
        MessageDigest md = MessageDigest.getInstance("MD5");
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            md.update(buf, 0, n);
        }
        return toHex(md.digest());
    }

    public static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(Character.forDigit(b >> 4 & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }

    public static byte[] hexToBytes(String hex) {
        byte[] out = new byte[hex.length() / 2];
        for (int i = 0; i < out.length; i++) {
            out[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return out;
    }

    public static void logAppTexrt(String text) {
        Logger.log(5, "APP", text);
    }

    public static void logNetReturn(String text) {
        Logger.log(4, "NET", text);
    }
}
