/*
 * Told when a lyric read starts, when it fails, and when it ends with the path of the saved .lrc
 * file.
 */
package com.jieli.filebrowse.interfaces.lrc;

public interface LrcReadObserver {

    void onLrcReadStart();

    void onLrcReadStop(String filePath);

    void onLrcReadFailed(int reason);
}
