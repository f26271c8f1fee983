/* Part of the WeBank face-verification stand-in (the SDK is not served from Maven Central): told the outcome of a check. */
package com.webank.facelight.listerners;

import com.webank.facelight.contants.WbFaceVerifyResult;

public interface WbCloudFaceVeirfyResultListener {
    void onFinish(WbFaceVerifyResult result);
}
