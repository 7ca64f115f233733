/*
 * Parse target for the command part of a response, with getters only. A field absent from the JSON
 * stays null, so callers must check params and linkResources before using them.
 */
package com.jieli.ai.deepbrain.internal.json.meta.response;

import java.util.List;
import java.util.Map;

/**
 * 技能指令：技能、指令、播报文字、参数和资源列表
 */
public class CommandData {
    private String functionCode;
    private String commandCode;
    private String text;
    private Map<String, String> params;
    private List<LinkResource> linkResources;

    public String getFunctionCode() {
        return functionCode;
    }

    public String getCommandCode() {
        return commandCode;
    }

    public String getText() {
        return text;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public List<LinkResource> getLinkResources() {
        return linkResources;
    }
}
