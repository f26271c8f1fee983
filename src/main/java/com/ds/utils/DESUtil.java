/*
 * Encrypts and decrypts strings with DES in ECB mode with PKCS5 padding, turning text into Base64
 * ciphertext and back. Both directions derive the 8-byte key through getKey, so the same key
 * string must be passed to encryptDES and decryptDES. The text is encoded as UTF-8 on both sides.
 * main runs one round trip on a sample request body and prints each stage.
 */
package com.ds.utils;

import com.ds.utils.aliutils.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DESUtil {

    // 算法密钥，只用到前8个字节
    public static final String KEY = "YOUR_DES_KEY_HERE";

    /**
     * 加密
     * @param encryptString 明文
     * @param encryptKey 密钥
     * @return 密文
     */
    public static String encryptDES(String encryptString, String encryptKey) throws Exception {
        // ECB with PKCS5 padding encrypts each 8-byte block on its own and always appends 1 to 8
        // padding bytes, so a 10-byte UTF-8 input becomes 16 cipher bytes and a 16-byte input
        // becomes 24.
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(getKey(encryptKey), "DES"));
        // Encoding as UTF-8 here matches the decoding in decryptDES; a null encryptString throws
        // at this call.
        byte[] encryptedData = cipher.doFinal(encryptString.getBytes("UTF-8"));
        return  Base64.encode(encryptedData);
    }

    /**
     * 获取加密密钥
     * key 字符串密钥
     * return byte数组密钥
     */
    public static byte[] getKey(String encryptKey){
        // Uses the platform default charset, unlike the UTF-8 used for the data, so a non-ASCII
        // key may give different bytes on platforms with different defaults.
        byte[] rawKey = encryptKey.getBytes();
        // The new array starts all zero, so a short key is padded with zero bytes: a 5-byte key
        // gives its 5 bytes followed by 3 zeros, while a 12-byte key keeps just bytes 0 to 7.
        byte[] result = new byte[8];
        for (int i = 0; i < 8 && i < rawKey.length; i++) {
            result[i] = rawKey[i];
        }
        // Wrapping in SecretKeySpec and calling getEncoded hands back the same 8 bytes, which the
        // callers then wrap in a new SecretKeySpec.
        return new SecretKeySpec(result, "DES").getEncoded();
    }

    /**
     * 解密
     * @param decryptString 密文
     * @param decryptKey 密钥
     * @return 明文
     */
    public static String decryptDES(String decryptString, String decryptKey) throws Exception {
        // Reverses the last step of encryptDES, turning the Base64 text back into cipher bytes,
        // whose length must be a multiple of 8 for doFinal to accept them.
        byte[] byteMi = Base64.decode(decryptString);
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(getKey(decryptKey), "DES"));
        // A wrong key or altered ciphertext usually makes doFinal throw on the padding check
        // instead of returning wrong text.
        byte[] decryptedData = cipher.doFinal(byteMi);
        return  new String(decryptedData, "UTF-8");
    }

    /**
     * Round-trip demonstration: encrypts the sample JSON with KEY, prints the Base64 result, then
     * decrypts it with the same key, so the last printed text should equal the plaintext.
     */
    public static void main(String[] args) throws Exception {
        String sss = "{\n  \"data\": {\n    \"DeductionVolume\": \"\",\n    \"RedEnvelopesCount\": \"\",\n    \"RedEnvelopesMoney\": \"\",\n"
                + "    \"accountnumber\": \"\",\n    \"accountsSwitch\": \"\",\n    \"address\": \"\",\n    \"authentication\": \"\",\n"
                + "    \"authenticationCode\": \"\",\n    \"authenticationVideoSwith\": \"\",\n    \"authenticationvideo\": \"\",\n"
                + "    \"autograph\": \"\",\n    \"birthday\": \"\",\n    \"channel\": \"web\",\n    \"cid\": \"\",\n    \"city\": \"\",\n"
                + "    \"citytype\": \"\",\n    \"clientdate\": \"\",\n    \"clienttime\": \"\",\n    \"content\": \"\",\n"
                + "    \"coverdsuid\": \"10000002\",\n    \"cwmoney\": \"\",\n    \"deviceName\": \"\",\n    \"did\": \"\",\n"
                + "    \"discountMoney\": \"\",\n    \"distance\": \"\",\n    \"dsuid\": \"10000001\",\n    \"endtime\": \"\",\n"
                + "    \"evaluate\": \"\",\n    \"expect\": \"\",\n    \"expectobject\": \"\",\n    \"femaleSeeRequest\": \"\",\n"
                + "    \"giftdata\": \"\",\n    \"goddessStatusSwitch\": \"0\",\n    \"goonlineremind\": \"\",\n    \"headimgurl\": \"\",\n"
                + "    \"height\": \"\",\n    \"huaweiSwitch\": \"0\",\n    \"id\": \"\",\n    \"idfa\": \"YOUR_IDFA\",\n    \"imtoken\": \"\",\n"
                + "    \"language\": \"\",\n    \"lbs\": \"30.000000000000000|120.000000000000000\",\n    \"logintype\": \"\",\n"
                + "    \"maleRedEnvelopesPhoto\": \"\",\n    \"maleSeeRequest\": \"\",\n    \"maleSeeSocialContact\": \"\",\n"
                + "    \"maleSendOutSocialAccount\": \"\",\n    \"messgeUid\": \"\",\n    \"month\": \"\",\n    \"monthmoney\": \"\",\n"
                + "    \"name\": \"\",\n    \"networkingInfo\": \"\",\n    \"newappointment\": \"\",\n    \"nocomment\": \"\",\n"
                + "    \"nummoney\": \"\",\n    \"occupation\": \"\",\n    \"oid\": \"\",\n    \"onlinestatus\": \"\",\n    \"openid\": \"\",\n"
                + "    \"order\": \"\",\n    \"out_trade_no\": \"\",\n    \"page\": 1,\n    \"pageSize\": 10,\n    \"parklist\": \"\",\n"
                + "    \"payMoney\": \"\",\n    \"paymentmoney\": \"\",\n    \"paymoney\": \"\",\n    \"paytype\": \"\",\n    \"pdsuid\": \"\",\n"
                + "    \"phone\": \"\",\n    \"phoneType\": \"android\",\n    \"picturetype\": \"\",\n    \"price\": \"\",\n"
                + "    \"privatechat\": \"\",\n    \"program\": \"\",\n    \"qq\": \"\",\n    \"rand\": \"\",\n    \"range\": \"\",\n"
                + "    \"registrationID\": \"\",\n    \"reportreason\": \"\",\n    \"rptype\": \"\",\n    \"rsid\": \"\",\n    \"rstype\": \"\",\n"
                + "    \"samesurname\": \"\",\n    \"saydsuid\": \"\",\n    \"search\": \"\",\n    \"sex\": \"1\",\n    \"sextype\": \"\",\n"
                + "    \"startime\": \"\",\n    \"status\": \"\",\n    \"supplement\": \"\",\n    \"switch\": \"\",\n    \"systemVersion\": \"9\",\n"
                + "    \"tdetails\": \"\",\n    \"tdsuid\": \"\",\n    \"timetype\": \"\",\n    \"transfertype\": \"\",\n    \"type\": \"\",\n"
                + "    \"userget\": [\n      \n    ],\n    \"version\": \"1.1.8\",\n    \"weight\": \"\",\n    \"withinDistance\": \"\",\n"
                + "    \"wx\": \"\",\n    \"wxzfbnummoney\": \"\",\n    \"yid\": \"\",\n    \"ytype\": \"\",\n    \"zfbname\": \"\",\n"
                + "    \"zfbnumber\": \"\"\n  },\n  \"ftoken\": \"YOUR_FTOKEN\",\n  \"tid\": \"GetOthersData\"\n}";
        String s = "明文："+sss;

        String key = KEY;
        System.out.println(s + "\n密钥：" + key);

        //加密
        String encryptString = encryptDES(sss, key);
        System.out.println("加密后：" + encryptString);

        //解密
        String decryptString = decryptDES(encryptString, key);
        System.out.println("解密后：" + decryptString);
    }
}
