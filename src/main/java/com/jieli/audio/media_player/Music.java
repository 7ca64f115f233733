/*
 * Plain data holder for one song, filled by the media store loader and by the history and collect
 * database through its setters. No value is checked when set.
 */
package com.jieli.audio.media_player;

/**
 * 歌曲
 */
public class Music {
    /**
     * The media store _ID for phone songs, or the stored music_id column for database rows.
     */
    private long id;
    private String title;
    private String artist;
    private String url;
    private String coverUrl;
    /**
     * Milliseconds for media store songs, because it is read from the DURATION column.
     */
    private int duration;
    /**
     * 0 手机本地文件, 1 AI/网络歌曲, 2 图灵推送
     */
    private int local;
    /**
     * 网络歌曲请求头Authorization
     */
    private String auth;
    /**
     * Set from the table a row was read from in JL_MusicDbManager.find; it is not stored as a
     * column.
     */
    private boolean collect;
    private boolean selected;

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

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getLocal() {
        return local;
    }

    public void setLocal(int local) {
        this.local = local;
    }

    public String getAuth() {
        return auth;
    }

    public void setAuth(String auth) {
        this.auth = auth;
    }

    public boolean isCollect() {
        return collect;
    }

    public void setCollect(boolean collect) {
        this.collect = collect;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Leaves out the cover URL, auth, collect and selected.
     */
    @Override
    public String toString() {
        return "Music{id=" + id + ", title='" + title + "', artist='" + artist + "', url='" + url
                + "', duration=" + duration + ", local=" + local + '}';
    }
}
