package com.dalrivio.api;

import com.dalrivio.api.manager.CameraConfiguration;

/**
 * Entry to the SDK's UI services. The service keeps the configuration the app gives it, for the
 * recorder screens that read it.
 */
public class BaseSdkEntry {
    private static final SdkService sService = new SdkService();

    public static SdkService getSdkService() {
        return sService;
    }

    public static class SdkService {
        private CameraConfiguration mCameraConfiguration;

        public void initConfiguration(CameraConfiguration configuration) {
            mCameraConfiguration = configuration;
        }

        public CameraConfiguration getCameraConfiguration() {
            return mCameraConfiguration;
        }
    }
}
