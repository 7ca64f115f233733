/*
 * Contract for a semantic result code: a numeric value and its description.
 */
package com.jieli.JLTuringAi;

/**
 * 语义结果代码
 */
public interface Code {
    int getCode();

    String getDesc();
}
