package com.jieli.filebrowse.bean;

/**
 * An entry of the speaker's storage: a folder or a regular file.
 */
public abstract class File {

    public abstract boolean isLoadFinished(boolean reload);

    public abstract int getStartIndex();
}
