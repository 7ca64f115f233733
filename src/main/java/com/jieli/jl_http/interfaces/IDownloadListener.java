/*
 * Reports a download's progress: a start, progress updates, then either a stop with the output
 * path or an error.
 */
package com.jieli.jl_http.interfaces;

public interface IDownloadListener {
    void onStart(String startPath);

    /**
     * @param progress 0到1
     */
    void onProgress(float progress);

    void onStop(String outputPath);

    void onError(int code, String message);
}
