/*
 * Lets an engine take and return its Config parameter set.
 */
package com.jieli.jlAI.interfaces;

/**
 * 参数设置接口
 */
public interface ParamConfigAction {
    void setParams(Config config);

    Config getParams();
}
