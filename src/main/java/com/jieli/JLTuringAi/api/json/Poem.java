/*
 * Read-only holder for a requested poem: its title, author and year, with the year kept as text.
 */
package com.jieli.JLTuringAi.api.json;

/**
 * 古诗词(200401)的参数
 */
public class Poem {
    private String name;
    private String author;
    private String year;

    public String getName() {
        return name;
    }

    public String getAuthor() {
        return author;
    }

    public String getYear() {
        return year;
    }
}
