package com.jieli.filebrowse.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A browse or play request: type 0 lists readNum entries of the folder from startIndex
 * (1-based), type 1 plays the file; path holds the clusters from the root (0) down.
 */
public class PathData {
    private byte type;
    private byte readNum;
    private short startIndex;
    private int devHandler;
    private List<Integer> path = new ArrayList<>();

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public byte getReadNum() {
        return readNum;
    }

    public void setReadNum(byte readNum) {
        this.readNum = readNum;
    }

    public short getStartIndex() {
        return startIndex;
    }

    public void setStartIndex(short startIndex) {
        this.startIndex = startIndex;
    }

    public int getDevHandler() {
        return devHandler;
    }

    public void setDevHandler(int devHandler) {
        this.devHandler = devHandler;
    }

    public List<Integer> getPath() {
        return path;
    }

    public void setPath(List<Integer> path) {
        this.path = path == null ? new ArrayList<Integer>() : path;
    }
}
