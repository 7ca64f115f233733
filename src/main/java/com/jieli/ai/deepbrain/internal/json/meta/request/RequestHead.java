/*
 * Groups the account and credential objects at the top of a request; Gson names them apiAccount
 * and accessToken, so these field names are the wire format.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

import com.jieli.ai.deepbrain.internal.json.meta.ApiAccount;
import com.jieli.ai.deepbrain.internal.json.meta.SecurityToken;

/**
 * 请求头
 */
public class RequestHead {
    private ApiAccount apiAccount;
    private SecurityToken accessToken;

    public void setApiAccount(ApiAccount apiAccount) {
        this.apiAccount = apiAccount;
    }

    public void setAccessToken(SecurityToken accessToken) {
        this.accessToken = accessToken;
    }
}
