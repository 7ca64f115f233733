/*
 * Reads and sets whether navigation handling is switched on.
 */
package com.jieli.jlAI.interfaces;

/**
 * 功能开关接口
 */
public interface IEnableConfigFunc {
    boolean isNaviEnable();

    void setNaviEnable(boolean naviEnable);
}
