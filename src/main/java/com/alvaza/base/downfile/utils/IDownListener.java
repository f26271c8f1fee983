package com.alvaza.base.downfile.utils;

/**
 * An {@link IDownFileListener} that is also told when a download fails because the device is
 * offline ({@link DownLoadUtils#RESULT_NET_UNCONNECTED}) instead of getting Canceled.
 */
public interface IDownListener extends IDownFileListener {

    void onFailed(long taskId, int result);
}
