/*
 * Holds the nonce, creation time and digest string that Gson writes into a request head as
 * accessToken; getters let the values be read back after they are set.
 */
package com.jieli.ai.deepbrain.internal.json.meta;

/**
 * 请求安全凭证：随机串、创建时间和摘要
 */
public class SecurityToken {
    private String nonce;
    private String createdTime;
    private String privateKey;

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getCreatedTime() {
        return createdTime;
    }

    public void setCreatedTime(String createdTime) {
        this.createdTime = createdTime;
    }

    public String getPrivateKey() {
        return privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
