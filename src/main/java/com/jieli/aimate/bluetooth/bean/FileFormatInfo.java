/*
 * Wraps the format string that CallbackManager decodes as ASCII from the whole attribute payload.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * 设备支持的文件格式(公共属性4), 如 "MP3,WMA,WAV,FLAC"
 */
public class FileFormatInfo {
    private final String format;

    public FileFormatInfo(String format) {
        this.format = format;
    }

    public String getFormat() {
        return format;
    }
}
