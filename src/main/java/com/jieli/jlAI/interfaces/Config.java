/*
 * Plain map of named engine parameters. setParam with an existing key replaces its value, and
 * getParam returns null for an unknown key.
 */
package com.jieli.jlAI.interfaces;

import java.util.HashMap;
import java.util.Map;

/**
 * 引擎参数集合，getParams返回可直接修改的参数表
 */
public class Config {
    private final Map<String, Object> params = new HashMap<>();

    public void setParam(String key, Object value) {
        params.put(key, value);
    }

    public Object getParam(String key) {
        return params.get(key);
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
