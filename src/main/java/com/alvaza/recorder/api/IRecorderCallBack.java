package com.alvaza.recorder.api;

/**
 * Recorder events: preparation, camera, permission and the record run. Begin, end, failure and
 * status arrive on the main thread (begin from the simulated path on the caller's thread).
 */
public interface IRecorderCallBack {

    void onPrepared(int result, String msg);

    void onCamera(int result, String msg);

    void onPermissionFailed(int result, String msg);

    void onRecordBegin(int result, String msg);

    void onRecordEnd(int result, String msg);

    void onRecordFailed(int result, String msg);

    void onGetRecordStatus(int position, int value, int extra);
}
