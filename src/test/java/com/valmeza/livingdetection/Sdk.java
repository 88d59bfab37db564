/*
 * Prepares a test's SDK. The constructor returns the manager's static settings, config, view style
 * and last screens to a known state. It then registers the two cameras, grants or denies camera
 * and microphone, and only after that builds the manager. Results arrive in the results list, and
 * awaitResult waits for the first one. The static helpers open the OCR camera screen with an
 * answer to its permission request, and copy a test resource to a temporary JPEG.
 */
package com.valmeza.livingdetection;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.activity.InputUserInfoActivity;
import com.valmeza.livingdetection.bean.EsLDTInitConfig;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.util.LogManager;
import com.valmeza.ocr.lib.activity.OCRCameraActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;

/**
 * A fresh SDK for each test: the SDK keeps its settings in statics, which outlive a test in
 * Robolectric's sandbox.
 */
public class Sdk {
    /**
     * Copy-on-write, so the test thread can poll it while another thread adds to it; clear it
     * before each session so awaitResult sees the new result.
     */
    public final List<EsLivingDetectResult> results = new CopyOnWriteArrayList<>();
    public final EsLivingDetectionManager manager;

    public Sdk(boolean cameraAllowed) throws Exception {
        EsLivingDetectionManager.isRunning = false;
        EsLivingDetectionManager.s_isAutoUploadVerifyMsg = true;
        EsLivingDetectionManager.s_isOpenVideoRecorder = false;
        EsLivingDetectionManager.s_isDeleteVideoInNextAuth = true;
        EsLivingDetectionManager.s_isUseStrictMode = false;
        EsLivingDetectionManager.s_isPlayAudio = false;
        // A new config, so nothing an earlier verifyInit set remains.
        EsLivingDetectionManager.g_config = new EsLDTInitConfig();
        ReflectionHelpers.setStaticField(LivingViewStyle.class, "instance", null);
        ReflectionHelpers.setStaticField(InputUserInfoActivity.class, "cameraPermissionRequested", false);
        FaceAuthActivity.currentInstance = null;
        InputUserInfoActivity.__currentPage = null;
        LogManager.init(RuntimeEnvironment.getApplication(), false);
        // Adds back camera "0" and front camera "1" only when no camera is registered yet.
        DeviceStandIn.cameras();
        if (cameraAllowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        } else {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        }
        // Built last, on the reset statics and the permissions set above.
        manager = new EsLivingDetectionManager(RuntimeEnvironment.getApplication());
    }

    /**
     * The system opens the OCR camera screen and the user answers its camera permission request.
     */
    public static OCRCameraActivity ocrCameraScreen(boolean allowed) {
        OCRCameraActivity screen = DeviceStandIn.launch(OCRCameraActivity.class).get();
        // Granting before the callback keeps later permission checks in line with the answer
        // passed below.
        if (allowed) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        }
        screen.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA},
                new int[]{allowed ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        return screen;
    }

    /**
     * A picture of the tests' resources, as a file.
     */
    public static File picture(String name) throws Exception {
        File file = File.createTempFile("picture", ".jpg");
        // The leading slash resolves the name from the classpath root; REPLACE_EXISTING is needed
        // because createTempFile has already made the file, and without it the copy fails.
        try (InputStream in = Sdk.class.getResourceAsStream("/" + name)) {
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return file;
    }

    public EsLivingDetectResult awaitResult() {
        // Polls every 10 ms while advancing the main looper, and fails after about 10 seconds.
        DeviceStandIn.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }
}
