package com.ds.utils.aliutils;

/**
 * Standard Base64 (RFC 4648 alphabet, with padding, no line breaks) for the DES and payment texts.
 */
public final class Base64 {

    private Base64() {
    }

    public static String encode(byte[] data) {
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    /** Decodes Base64 text; line breaks and other whitespace in it are skipped. */
    public static byte[] decode(String text) {
        return java.util.Base64.getMimeDecoder().decode(text);
    }
}
