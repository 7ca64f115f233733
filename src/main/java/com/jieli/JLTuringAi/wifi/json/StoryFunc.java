/*
 * Read-only holder for a story request: title, author, audio address, id and duration, all read
 * through getters only.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 讲故事(20008)的内容
 */
public class StoryFunc {
    private String title;
    private String author;
    private String url;
    private long id;
    private long duration;

    public String getTitle() {
        return title;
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
