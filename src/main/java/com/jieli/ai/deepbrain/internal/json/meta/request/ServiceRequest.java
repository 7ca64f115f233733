/*
 * Top-level body of a semantic request, assembled through setters and then serialized by Gson.
 * With Gson's default settings, object fields left unset are omitted from the JSON, while the
 * primitive simpleView is always written, as false unless set. extParams is typed Object, so Gson
 * writes whatever runtime type is stored in it.
 */
package com.jieli.ai.deepbrain.internal.json.meta.request;

import java.util.Set;

/**
 * 语义请求
 */
public class ServiceRequest {
    private RequestHead requestHead;
    private NlpData nlpData;
    private RequestLocation location;
    private boolean simpleView;
    private Object extParams;
    private Set<String> functionCodes;

    public void setRequestHead(RequestHead requestHead) {
        this.requestHead = requestHead;
    }

    public void setNlpData(NlpData nlpData) {
        this.nlpData = nlpData;
    }

    public void setLocation(RequestLocation location) {
        this.location = location;
    }

    public void setSimpleView(boolean simpleView) {
        this.simpleView = simpleView;
    }

    public void setExtParams(Object extParams) {
        this.extParams = extParams;
    }

    public void setFunctionCodes(Set<String> functionCodes) {
        this.functionCodes = functionCodes;
    }
}
