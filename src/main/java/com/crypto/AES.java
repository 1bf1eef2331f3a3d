package com.crypto;

import com.telrero.utils.HexUtil;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES for the socket messages: the key is the server's hex key string (IEK or session key),
 * the cipher text travels as upper-case hex.
 */
public class AES {

    public static String encrypt(String plain, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(HexUtil.hexStringToByteArray(key), "AES"));
        return HexUtil.byteArrayToHexString(cipher.doFinal(plain.getBytes("UTF-8")));
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(HexUtil.hexStringToByteArray(key), "AES"));
        return new String(cipher.doFinal(HexUtil.hexStringToByteArray(cipherText.trim())), "UTF-8");
    }
}
