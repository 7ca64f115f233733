package com.jieli.filebrowse.interfaces;

import com.jieli.filebrowse.bean.PathData;

/**
 * Sends browse and play requests to the speaker.
 */
public interface FileBrowseOperator {

    /**
     * @return false when the request could not be sent
     */
    boolean sendPathData(PathData pathData);
}
