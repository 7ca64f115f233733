package com.jieli.filebrowse.interfaces.lrc;

/**
 * Asks the speaker for the lyric of a file.
 */
public interface LrcReadOperator {

    /**
     * @return false when the request could not be sent
     */
    boolean startLrcRead(String fileName);
}
