/*
 * Builds the parts of a signed request credential: a random nonce, a UTC creation time, and a
 * digest over both plus a secret.
 */
package com.jieli.ai.deepbrain.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 请求签名：摘要 = Base64(SHA-1(nonce + createdTime + secret))
 */
public class SecretUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final SecureRandom random = new SecureRandom();

    /**
     * Each character is drawn from the 62 letters and digits; length 0 gives an empty string, and
     * a negative length throws from the StringBuilder.
     */
    public static String generateNonceStr(int length) {
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    /**
     * @return UTC时间，如 2020-01-01T08:00:00Z
     */
    public static String getCreatedTime() {
        // Uses a new formatter per call, because SimpleDateFormat is not thread-safe; precision is
        // whole seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    public static String doPasswordDigest(String nonce, String createdTime, String secret) {
        try {
            MessageDigest sha1 = MessageDigest.getInstance("SHA-1");
            byte[] digest = sha1.digest((nonce + createdTime + secret).getBytes(StandardCharsets.UTF_8));
            // SHA-1 yields 20 bytes, so the result is always 28 characters ending in one '=' pad,
            // and NO_WRAP keeps line breaks out.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
