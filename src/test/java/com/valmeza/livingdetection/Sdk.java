package com.valmeza.livingdetection;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.activity.InputUserInfoActivity;
import com.valmeza.livingdetection.bean.EsLDTInitConfig;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.util.LogManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;

/**
 * A fresh SDK for each test: the SDK keeps its settings in statics, which outlive a test in
 * Robolectric's sandbox.
 */
public class Sdk {
    public final List<EsLivingDetectResult> results = new CopyOnWriteArrayList<>();
    public final EsLivingDetectionManager manager;

    public Sdk(boolean cameraAllowed) {
        EsLivingDetectionManager.isRunning = false;
        EsLivingDetectionManager.s_isAutoUploadVerifyMsg = true;
        EsLivingDetectionManager.s_isOpenVideoRecorder = false;
        EsLivingDetectionManager.s_isDeleteVideoInNextAuth = true;
        EsLivingDetectionManager.s_isUseStrictMode = false;
        EsLivingDetectionManager.s_isPlayAudio = false;
        EsLivingDetectionManager.g_config = new EsLDTInitConfig();
        ReflectionHelpers.setStaticField(EsLivingDetectionManager.class, "livingViewStyleInstance", null);
        FaceAuthActivity.currentInstance = null;
        InputUserInfoActivity.__currentPage = null;
        LogManager.init(RuntimeEnvironment.getApplication(), false);
        DeviceStandIn.cameras();
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        manager = new EsLivingDetectionManager(RuntimeEnvironment.getApplication());
    }

    public EsLivingDetectResult awaitResult() {
        DeviceStandIn.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }
}
