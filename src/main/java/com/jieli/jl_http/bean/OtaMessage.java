/*
 * Firmware update record read from a server reply. It has getters only, so its private fields can
 * be set only by reflection such as Gson parsing. toString prints version, url, size and md5.
 */
package com.jieli.jl_http.bean;

/**
 * 服务器上可升级的固件: 版本、下载地址、文件大小和MD5
 */
public class OtaMessage {
    private String version;
    private String url;
    private long size;
    private String md5;

    public String getVersion() {
        return version;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public String getMd5() {
        return md5;
    }

    @Override
    public String toString() {
        return "OtaMessage{version='" + version + "', url='" + url + "', size=" + size + ", md5='" + md5 + "'}";
    }
}
