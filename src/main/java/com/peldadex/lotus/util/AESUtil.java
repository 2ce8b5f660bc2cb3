/*
 * Encrypts and decrypts strings with AES/ECB/PKCS5Padding and wraps the ciphertext in Base64 so it
 * can travel as text. The key bytes come straight from the key string in the default charset, so
 * the string must encode to 16, 24 or 32 bytes for AES to accept it.
 */
package com.peldadex.lotus.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtil {

    public static byte[] encrypt(String content, String privateKey) {
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.ENCRYPT_MODE, key);// 初始化
            result = cipher.doFinal(content.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return Base64.encode(result, Base64.DEFAULT);
    }


    public static String decrypt(String encryptedContent, String privateKey) {
        byte[] result = null;
        try {
            SecretKeySpec key = new SecretKeySpec(privateKey.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");// 创建密码器
            cipher.init(Cipher.DECRYPT_MODE, key);// 初始化
            // Reverses encrypt in the opposite order: Base64 is decoded first, then the cipher
            // runs, and the plaintext is rebuilt with the default charset.
            result = cipher.doFinal(Base64.decode(encryptedContent, Base64.DEFAULT));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new String(result);
    }
}
