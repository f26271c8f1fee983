/* Part of the WeBank face-verification stand-in (the SDK is not served from Maven Central): the kinds of check. */
package com.webank.facelight.ui;

public class FaceVerifyStatus {
    public enum Mode {
        GRADE
    }
}
