/*
 * Checks DESUtil against a fixed ciphertext, round-trips ASCII and Chinese text, and shows which
 * part of the key decides the result.
 */
package com.ds.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

/** DESUtil: the DES text MobileData.desEncrypt/desDecrypt exchange with the server. */
public class DESUtilTest {
    /**
     * Sixteen characters, of which DES uses only the first eight.
     */
    private static final String KEY = "DES_KEY_16_CHARS";

    @Test
    public void encryptsToStandardBase64AndBack() throws Exception {
        // DES/ECB/PKCS5 with the key's first 8 bytes "DES_KEY_", as openssl gives it.
        assertEquals("wqvzKCDt01ipQwyHiygfLQ==", DESUtil.encryptDES("hello world", KEY));
        assertEquals("hello world", DESUtil.decryptDES("wqvzKCDt01ipQwyHiygfLQ==", KEY));
        String text = "{\"tid\":\"GetOthersData\",\"name\":\"语音精灵\"}";
        // The round trip covers non-ASCII text as well.
        assertEquals(text, DESUtil.decryptDES(DESUtil.encryptDES(text, KEY), KEY));
    }

    @Test
    public void onlyTheKeysFirstEightBytesCountAndAWrongKeyFails() throws Exception {
        String secret = DESUtil.encryptDES("pay 100", KEY);
        // This key shares only the first eight bytes with KEY, and it still decrypts.
        assertEquals("pay 100", DESUtil.decryptDES(secret, "DES_KEY_other"));
        // Different first eight bytes give a different key, and decryption throws instead of
        // returning garbage.
        assertThrows(Exception.class, () -> DESUtil.decryptDES(secret, "OTHERKEY"));
    }
}
