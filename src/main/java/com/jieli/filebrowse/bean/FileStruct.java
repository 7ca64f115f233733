/*
 * Holds one entry decoded by FileBrowseUtil.parseFileStructs: its name, whether it is a file
 * rather than a folder, its cluster and its device index byte. FileBrowseManager appends the
 * cluster to a path to open a folder or play a file.
 */
package com.jieli.filebrowse.bean;

/**
 * One entry as the speaker lists it (FileBrowseUtil gives the record layout).
 */
public class FileStruct {
    private String name;
    private boolean file;
    /**
     * Read as a signed 32-bit value, so a top byte of 0x80 or more gives a negative number.
     */
    private int cluster;
    private byte devIndex;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isFile() {
        return file;
    }

    public void setFile(boolean file) {
        this.file = file;
    }

    public int getCluster() {
        return cluster;
    }

    public void setCluster(int cluster) {
        this.cluster = cluster;
    }

    public byte getDevIndex() {
        return devIndex;
    }

    public void setDevIndex(byte devIndex) {
        this.devIndex = devIndex;
    }

    @Override
    public String toString() {
        return "FileStruct{name='" + name + "', file=" + file + ", cluster=" + cluster + ", devIndex=" + devIndex + "}";
    }
}
