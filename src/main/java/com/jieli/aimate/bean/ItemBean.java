/*
 * Plain data holder for one entry on the skills page, with type choosing grid or list
 * presentation. Title, resId and content have setters, while text and value have only getters, so
 * here they keep their defaults of null and 0.
 */
package com.jieli.aimate.bean;

/**
 * 技能页的一项: type 0 为网格项, 1 为列表项
 */
public class ItemBean {
    private int type;
    private String title;
    private int resId;
    private String content;
    private String text;
    private int value;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getText() {
        return text;
    }

    public int getValue() {
        return value;
    }
}
