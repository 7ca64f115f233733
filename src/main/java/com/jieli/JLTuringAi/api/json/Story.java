/*
 * Read-only holder for a requested story: name, author, audio address, id and duration, all left
 * at their defaults until filled by deserialization.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 讲故事(200201)的参数
 */
public class Story {
    private String name;
    private String author;
    private String url;
    private long id;
    private long duration;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getUrl() {
        return url;
    }

    public long getId() {
        return id;
    }

    public long getDuration() {
        return duration;
    }
}
