/*
 * Holds the path of one playlist entry, fixed at construction.
 */
package com.jieli.audio.base;

/**
 * m3u8播放列表里的一项
 */
public class PlaylistFile {
    private final String filePath;

    public PlaylistFile(String filePath) {
        this.filePath = filePath;
    }

    public String getFilePath() {
        return filePath;
    }
}
