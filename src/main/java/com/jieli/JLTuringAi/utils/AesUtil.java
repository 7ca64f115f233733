/*
 * Encrypts UTF-8 text with AES in CBC mode with PKCS5 padding and returns the ciphertext as
 * single-line Base64.
 */
package com.jieli.JLTuringAi.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding加密，结果为Base64文本
 */
public class AesUtil {

    public static String encrypt(String key, String iv, String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // The key and IV are the strings' UTF-8 bytes; AES needs 16, 24 or 32 key bytes and CBC
        // needs a 16-byte IV, otherwise init throws.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(iv.getBytes(StandardCharsets.UTF_8)));
        return Base64.encodeToString(cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }
}
