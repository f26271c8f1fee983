package com.alvaza.base.downfile.utils;

/**
 * What {@link DownLoadUtils} reports, on the main thread.
 */
public interface IDownFileListener {

    /**
     * The file is complete at path.
     */
    void Finished(int taskId, String path);

    /**
     * Percent received so far.
     */
    void onProgress(int taskId, int progress);

    /**
     * Stopped: cancelled, a bad URL or status, or retries used up.
     */
    void Canceled(int taskId);
}
