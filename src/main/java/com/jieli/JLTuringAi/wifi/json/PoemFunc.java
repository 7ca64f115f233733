/*
 * Read-only holder for a requested poem's title and author.
 */
package com.jieli.JLTuringAi.wifi.json;

/**
 * 古诗词(20009)的内容
 */
public class PoemFunc {
    private String title;
    private String author;

    public String getTitle() {
        return title;
    }

    public String getAuthor() {
        return author;
    }
}
