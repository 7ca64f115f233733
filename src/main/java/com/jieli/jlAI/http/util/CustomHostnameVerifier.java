/*
 * Checks that the TLS peer certificate matches the requested host name by passing every call to
 * OkHttp's built-in verifier.
 */
package com.jieli.jlAI.http.util;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import okhttp3.internal.tls.OkHostnameVerifier;

/**
 * 域名校验：按证书中的主机名校验
 */
public class CustomHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
    }
}
