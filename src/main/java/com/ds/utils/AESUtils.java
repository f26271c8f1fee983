package com.ds.utils;

import com.ds.utils.aliutils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES with an explicit transformation, IV and key, as MobileData uses it: text in the given
 * encoding in, Base64 text out (and back).
 */
public class AESUtils {

    /**
     * @param algorithm a transformation such as "AES/CBC/PKCS5Padding"
     * @param iv        16 characters
     * @param key       16, 24 or 32 characters
     */
    public static String aesEncrypt(String content, String encoding, String algorithm, String iv, String key) throws Exception {
        Cipher cipher = cipher(Cipher.ENCRYPT_MODE, encoding, algorithm, iv, key);
        return Base64.encode(cipher.doFinal(content.getBytes(encoding)));
    }

    public static String aesDecrypt(String encrypted, String encoding, String algorithm, String iv, String key) throws Exception {
        Cipher cipher = cipher(Cipher.DECRYPT_MODE, encoding, algorithm, iv, key);
        return new String(cipher.doFinal(Base64.decode(encrypted)), encoding);
    }

    private static Cipher cipher(int mode, String encoding, String algorithm, String iv, String key) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        cipher.init(mode, new SecretKeySpec(key.getBytes(encoding), "AES"), new IvParameterSpec(iv.getBytes(encoding)));
        return cipher;
    }
}
