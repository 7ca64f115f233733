/*
 * Hashing and request-signing helpers: md5 returns a lowercase hex MD5 digest, getJLTimestamp
 * builds a time-based value with random low digits, and getJLNonce hashes an app key, secret and
 * timestamp together.
 */
package com.jieli.jl_http.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

public class JL_MD5 {

    public static String md5(String string) {
        String result = null;
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; a null string throws, since only
            // NoSuchAlgorithmException is caught.
            byte[] digestBytes = md.digest(string.getBytes());
            StringBuilder sb = new StringBuilder();
            for (byte digestByte : digestBytes) {
                // OR-ing 0x100 forces three hex digits and substring(1, 3) keeps the low two, so
                // byte 0x0A becomes "0a" and the digest always yields 32 characters.
                sb.append(Integer.toHexString((digestByte & 0xFF) | 0x100).substring(1, 3));
            }
            result = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static String getJLTimestamp(){
        //相对固定起始时间的毫秒差
        long diff = System.currentTimeMillis() - 1522738400396L;
        long random = new SecureRandom().nextInt(9999);
        // Shifting by 10000 reserves the last four digits for random, which nextInt(9999) keeps in
        // 0 to 9998; diff 5 with random 42 gives "50042".
        long timestamp = diff*10000+random;
        return Long.toString(timestamp);
    }

    public static String getJLNonce(String appKey, String appSecure, String timestamp){
        String jl_nonce = null;
        // Returns null unless both key and secret are non-empty; a null timestamp is concatenated
        // as the text "null".
        if(appKey != null && appKey.length() > 0 && appSecure != null && appSecure.length() > 0){
            String nonceInput = appKey + appSecure + timestamp;
            jl_nonce = md5(nonceInput);
        }
        return jl_nonce;
    }
}
