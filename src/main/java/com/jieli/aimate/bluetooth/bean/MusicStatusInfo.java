/*
 * Immutable playback snapshot decoded from a payload of at least ten bytes; the two times are read
 * from the 4-byte groups at offsets 2 and 6, in the same unit.
 */
package com.jieli.aimate.bluetooth.bean;

/**
 * 设备音乐状态(音乐属性0): 播放状态、当前设备序号、当前时间和总时间(ms)
 */
public class MusicStatusInfo {
    private final boolean play;
    private final byte currentDev;
    /**
     * Nothing here checks that the current position stays within totalTime.
     */
    private final int currentTime;
    private final int totalTime;

    public MusicStatusInfo(boolean play, byte currentDev, int currentTime, int totalTime) {
        this.play = play;
        this.currentDev = currentDev;
        this.currentTime = currentTime;
        this.totalTime = totalTime;
    }

    public boolean isPlay() {
        return play;
    }

    public byte getCurrentDev() {
        return currentDev;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    @Override
    public String toString() {
        return "MusicStatusInfo{play=" + play + ", currentDev=" + currentDev + ", currentTime=" + currentTime
                + ", totalTime=" + totalTime + "}";
    }
}
