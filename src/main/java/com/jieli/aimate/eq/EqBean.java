/*
 * Plain holder pairing a display name with a mode number, with unchecked getters and setters for
 * both.
 */
package com.jieli.aimate.eq;

/**
 * EQ模式块: 名称和模式号(0..6)
 */
public class EqBean {
    private String name;
    private int mode;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }
}
