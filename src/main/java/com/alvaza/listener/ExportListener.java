package com.alvaza.listener;

/**
 * Progress and result of an export (VirtualVideo, VirtualAudio).
 */
public interface ExportListener {

    void onExportStart();

    /**
     * @param progress the part done so far, out of max
     * @param max      the whole
     * @return false to cancel the export
     */
    boolean onExporting(int progress, int max);

    /**
     * @param result 0 (BaseVirtual.RESULT_SUCCESS) or more on success, a negative code otherwise
     * @param extra  a second code, such as the raw engine code behind -101
     * @param info   a message, or null
     */
    void onExportEnd(int result, int extra, String info);
}
