/* Part of the WeBank face-verification stand-in (the SDK is not served from Maven Central): told how initSdk went. */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceError;

public interface WbCloudFaceVeirfyLoginListner {
    void onLoginSuccess();

    void onLoginFailed(WbFaceError error);
}
