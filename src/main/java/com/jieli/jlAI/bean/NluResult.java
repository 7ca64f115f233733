/*
 * Pairs the raw JSON of a semantic result, which can only be written here, with its parsed form of
 * the caller's type T.
 */
package com.jieli.jlAI.bean;

/**
 * 语义理解结果：原始数据和解析后的结果
 */
public class NluResult<T> {
    private String originalJson;
    private T parseResult;

    public void setOriginalJson(String originalJson) {
        this.originalJson = originalJson;
    }

    public T getParseResult() {
        return parseResult;
    }

    public void setParseResult(T parseResult) {
        this.parseResult = parseResult;
    }
}
