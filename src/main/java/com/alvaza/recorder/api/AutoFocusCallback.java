/*
 * Told whether an auto focus run succeeded or was refused.
 */
package com.alvaza.recorder.api;

public interface AutoFocusCallback {

    void onAutoFocus(boolean success);
}
