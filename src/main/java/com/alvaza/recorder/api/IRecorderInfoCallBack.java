package com.alvaza.recorder.api;

/**
 * Renderer messages, handed on as they come.
 */
public interface IRecorderInfoCallBack {

    void onInfo(int what, int extra, Object obj);
}
