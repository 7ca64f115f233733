/*
 * Plain file entry that always reports as fully loaded, starting at index 0.
 */
package com.jieli.filebrowse.bean;

public class RegFile extends File {
    @Override
    public boolean isLoadFinished(boolean reload) {
        return true;
    }

    @Override
    public int getStartIndex() {
        return 0;
    }
}
