/*
 * Describes one storage device as the speaker reports it. FileBrowseManager keys each card's
 * current folder by devHandler and keeps only the online cards in its list.
 */
package com.jieli.filebrowse.bean;

/**
 * A storage device of the speaker: index 0..4, type 0 SD, 1 USB, 2 flash, 3 line-in.
 */
public class SDCardBean {
    /**
     * FileBrowseManager also builds an entry with index and type 5, which serves as the
     * clear-cache item.
     */
    private int index;
    private String name;
    private int type;
    private boolean online;
    /**
     * Written into every PATH_DATA request, and used as the map key for the card's current folder.
     */
    private int devHandler;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public int getDevHandler() {
        return devHandler;
    }

    public void setDevHandler(int devHandler) {
        this.devHandler = devHandler;
    }

    @Override
    public String toString() {
        return "SDCardBean{index=" + index + ", name='" + name + "', type=" + type + ", online=" + online
                + ", devHandler=" + devHandler + "}";
    }
}
