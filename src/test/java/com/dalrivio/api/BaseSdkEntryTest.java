package com.dalrivio.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrivio.api.manager.CameraConfiguration;
import com.dalrivio.pro.R;
import com.ds.cocos.authpack;
import com.ds.utils.ConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The recorder's settings handed to the SDK's service, built from the app's ConfigData the way
 * VideoEdit.initCameraConfig builds them (VideoEdit enters the build with the web block).
 */
@RunWith(RobolectricTestRunner.class)
public class BaseSdkEntryTest {

    private static CameraConfiguration initCameraConfig(Context context, ConfigData configData, int uiType) {
        CameraConfiguration.Builder builder = new CameraConfiguration.Builder();
        builder.enableMultiMerge(configData.enableMultiMerge);
        builder.enableMultiRecordSaveToAlbum(configData.enableMultiRecordSaveToAlbum);
        builder.setVideoMinTime(configData.cameraMinTime)
                .setVideoMaxTime(configData.cameraMaxTime)
                .useMultiShoot(configData.useMultiShoot)
                .setCameraUIType(uiType).setSingleCameraSaveToAlbum(configData.isSaveToAlbum).setAudioMute(false)
                .enableFaceu(configData.isDefaultFace)
                .setPack(authpack.A())
                .setDefaultRearCamera(configData.isDefaultRearCamera).enableAlbum(configData.enableAlbum)
                .hideMV(configData.hideMV)
                .hidePhoto(configData.hidePhoto)
                .hideRec(configData.hideRec)
                .setCameraMVMinTime(configData.cameraMVMinTime)
                .setCameraMVMaxTime(configData.cameraMVMaxTime)
                .enableFrontMirror(configData.enableFrontMirror)
                .setOrientation(configData.mRecordOrientation)
                .enablePlayMusic(configData.enablePlayMusic)
                .enableBeauty(configData.enableBeauty)
                .setFilterUrl(configData.enableNewApi ? configData.customApi : "");
        if (configData.enableNewApi) {
            builder.setCloudMusicUrl(ConfigData.TYPE_URL, ConfigData.SOUND_URL, "Jason Shaw",
                    "audionautix.com", "https://audionautix.com", context.getString(R.string.yunmusic_sign),
                    "http://d.56show.com/accredit/accredit.jpg");
        }
        BaseSdkEntry.getSdkService().initConfiguration(builder.get());
        return BaseSdkEntry.getSdkService().getCameraConfiguration();
    }

    @Test
    public void theRecorderGetsTheAppsSettings() {
        Context context = RuntimeEnvironment.getApplication();
        ConfigData data = new ConfigData();
        data.cameraMaxTime = 30;
        data.hidePhoto = true;
        CameraConfiguration config = initCameraConfig(context, data, 1);
        assertEquals(3, config.videoMinTime, 0);
        assertEquals(30, config.videoMaxTime, 0);
        assertEquals(15, config.cameraMVMaxTime, 0);
        assertEquals(1, config.cameraUIType);
        assertTrue(config.useMultiShoot);
        assertTrue(config.hidePhoto);
        assertFalse(config.hideRec);
        // no key: the beauty pack is empty, so the recorder's licence check refuses
        assertArrayEquals(new byte[0], config.pack);
        assertEquals("", config.filterUrl);
        assertNull(config.cloudMusic);

        // the cloud filters and music come with the new API only
        data.enableNewApi = true;
        data.customApi = "http://127.0.0.1/filters";
        config = initCameraConfig(context, data, 1);
        assertEquals("http://127.0.0.1/filters", config.filterUrl);
        assertEquals(context.getString(R.string.yunmusic_sign), config.cloudMusic[5]);
    }
}
