/*
 * Read-only holder for a call request: the number to dial and the contact's name.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 打电话(200802)的参数
 */
public class Phone {
    private String number;
    private String name;

    public String getNumber() {
        return number;
    }

    public String getName() {
        return name;
    }
}
