/*
 * Stand-in for WeBank's cloud face-verification SDK (not served from Maven Central). There is no
 * identity service and no camera check here: initSdk logs in when the bundle's InputData has every
 * field filled (else onLoginFailed with the parameters domain), and a check started after a login
 * finishes unverified. Callbacks come on the main thread, as the SDK's screens give them.
 */
package com.webank.facelight.tools;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.webank.facelight.contants.WbFaceError;
import com.webank.facelight.contants.WbFaceVerifyResult;
import com.webank.facelight.listerners.WbCloudFaceVeirfyLoginListner;
import com.webank.facelight.listerners.WbCloudFaceVeirfyResultListener;
import com.webank.facelight.ui.FaceVerifyStatus;

import java.io.Serializable;

public class WbCloudFaceVerifySdk {
    private static final WbCloudFaceVerifySdk INSTANCE = new WbCloudFaceVerifySdk();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private InputData loggedIn;

    public static WbCloudFaceVerifySdk getInstance() {
        return INSTANCE;
    }

    /** What a check is about, in the order the caller passes it. */
    public static class InputData implements Serializable {
        final String[] fields;
        final FaceVerifyStatus.Mode mode;

        public InputData(String userName, String idNumber, String appId, String appVersion, String nonce,
                         String userId, String sign, FaceVerifyStatus.Mode mode, String keyLicence) {
            fields = new String[]{userName, idNumber, appId, appVersion, nonce, userId, sign, keyLicence};
            this.mode = mode;
        }
    }

    public void initSdk(Context context, Bundle extras, WbCloudFaceVeirfyLoginListner listener) {
        loggedIn = null;
        InputData data = (InputData) extras.getSerializable("inputData");
        boolean complete = data != null && data.mode != null;
        for (int i = 0; complete && i < data.fields.length; i++) {
            complete = data.fields[i] != null && !data.fields[i].isEmpty();
        }
        if (!complete) {
            mainHandler.post(() -> listener.onLoginFailed(new WbFaceError(WbFaceError.WBFaceErrorDomainParams,
                    "11000", "input data incomplete")));
            return;
        }
        loggedIn = data;
        mainHandler.post(listener::onLoginSuccess);
    }

    public void startWbFaceVeirifySdk(Context context, WbCloudFaceVeirfyResultListener listener) {
        WbFaceError error = loggedIn == null
                ? new WbFaceError(WbFaceError.WBFaceErrorDomainParams, "11001", "not logged in")
                : new WbFaceError(WbFaceError.WBFaceErrorDomainNativeProcess, "41000", "no face verification service here");
        loggedIn = null;
        mainHandler.post(() -> listener.onFinish(new WbFaceVerifyResult(false, error)));
    }
}
