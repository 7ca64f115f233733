/*
 * Holds a knowledge-base reply; emotion and action are strings, so they are compared as text
 * rather than numbers.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 知识库(100302)的回复：emotion为"0"时action "0"-"3"为播放控制
 */
public class Faq {
    private String text;
    private String emotion;
    private String action;

    public String getEmotion() {
        return emotion;
    }

    public String getAction() {
        return action;
    }
}
