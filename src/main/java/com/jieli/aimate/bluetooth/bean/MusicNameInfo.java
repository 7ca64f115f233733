/*
 * Immutable pair of a cluster number and a song name, decoded by CallbackManager from a payload of
 * at least four bytes, with the name taken as the UTF-8 text after them.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * 设备音乐名称(音乐属性1): 簇号和歌名
 */
public class MusicNameInfo {
    private final int cluster;
    private final String name;

    public MusicNameInfo(int cluster, String name) {
        this.cluster = cluster;
        this.name = name;
    }

    public int getCluster() {
        return cluster;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "MusicNameInfo{cluster=" + cluster + ", name='" + name + "'}";
    }
}
