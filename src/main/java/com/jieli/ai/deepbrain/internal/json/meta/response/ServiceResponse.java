/*
 * Parsed response; Gson fills the head and command, and either is null when missing from the JSON.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

/**
 * 语义应答
 */
public class ServiceResponse {
    private ResponseHead responseHead;
    private CommandData commandData;

    public ResponseHead getResponseHead() {
        return responseHead;
    }

    public CommandData getCommandData() {
        return commandData;
    }
}
