/*
 * Plain holder for a song's id, title, artist, url and duration, with a getter and a setter for
 * each and a toString that prints all five.
 */
package com.jieli.jlAI.bean;

/**
 * 语义结果或推送中的歌曲
 */
public class JL_Music {
    private long id;
    private String title;
    private String artist;
    /**
     * The url is kept as a plain string and is not parsed or checked.
     */
    private String url;
    /**
     * The duration is stored as given; this class does not fix a unit.
     */
    private long duration;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    @Override
    public String toString() {
        return "JL_Music{id=" + id + ", title='" + title + "', artist='" + artist + "', url='" + url
                + "', duration=" + duration + "}";
    }
}
