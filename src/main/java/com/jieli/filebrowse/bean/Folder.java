package com.jieli.filebrowse.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder being browsed: its entries read so far, page by page.
 */
public class Folder extends File {
    private final String name;
    private final int cluster;
    private final Folder parent;
    private final List<FileStruct> childFileStructs = new ArrayList<>();
    private boolean loadFinished;

    public Folder(String name, int cluster, Folder parent) {
        this.name = name;
        this.cluster = cluster;
        this.parent = parent;
    }

    public int getCluster() {
        return cluster;
    }

    public Folder getParent() {
        return parent;
    }

    /**
     * @return the card name for a root, else "card/folder/.../name"
     */
    public String getPathString() {
        return parent == null ? name : parent.getPathString() + "/" + name;
    }

    /**
     * @return a copy of the entries read so far; the list the caller shows is its own
     */
    public List<FileStruct> getChildFileStructs() {
        return new ArrayList<>(childFileStructs);
    }

    public void addChildFileStructs(List<FileStruct> list) {
        childFileStructs.addAll(list);
    }

    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
    }

    @Override
    public boolean isLoadFinished(boolean reload) {
        return loadFinished;
    }

    /**
     * @return the 1-based index of the next entry to read
     */
    @Override
    public int getStartIndex() {
        return childFileStructs.size() + 1;
    }
}
