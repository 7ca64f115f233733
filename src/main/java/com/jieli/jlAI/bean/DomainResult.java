/*
 * Holds a semantic result's domain, intent and the engine's own result object. The score can be
 * set but has no getter, so nothing here reads it.
 */
package com.jieli.jlAI.bean;

/**
 * 语义领域结果：领域、意图、可信度和引擎的原始结果对象
 */
public class DomainResult {
    private String domain;
    private String intent;
    private double score;
    /**
     * The field is untyped, so callers have to cast it to the engine's result type themselves.
     */
    private Object object;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getIntent() {
        return intent;
    }

    public void setIntent(String intent) {
        this.intent = intent;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
