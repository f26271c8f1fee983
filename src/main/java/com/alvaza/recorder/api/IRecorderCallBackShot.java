package com.alvaza.recorder.api;

/**
 * Also told when a shot to file is saved (1 and the path) or fails (-7).
 */
public interface IRecorderCallBackShot extends IRecorderCallBack {

    void onScreenShot(int result, String msg);
}
