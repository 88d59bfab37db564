/*
 * Drives the OCR flows end to end against the local service. One flow takes a camera shot through
 * the old camera API; the other reads a picture picked from the gallery. Each becomes an OcrResult
 * that one callback files under read or errors. Every processOcr call is followed by opening the
 * screen it asked for, and the test then presses that screen's controls or hands it a picture.
 * Results come asynchronously and are awaited by polling. The last test checks which error code
 * each kind of failure produces: wrong requests, cancellations, refused permission and service
 * failures.
 */
package com.valmeza.ocr.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.widget.ImageView;

import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.Sdk;
import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.activity.OCRPickPictureActivity;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.constants.ServiceType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowInstrumentation;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;
import standin.GalleryStandIn;
import standin.ServiceStandIn;

/**
 * A landscape 640x360 dp screen and native graphics, so the camera screen lays out in landscape
 * and bitmaps hold real pixels for cropping and reading.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OcrTest {
    private ServiceStandIn service;
    private final List<OcrResult> read = new CopyOnWriteArrayList<>();
    private final List<OcrResult> errors = new CopyOnWriteArrayList<>();
    private final OCRCallback callback = new OCRCallback() {
        @Override
        public void onSuccess(OcrResult result) {
            read.add(result);
        }

        @Override
        public void onError(OcrResult result) {
            errors.add(result);
        }
    };

    @Before
    public void setUp() throws Exception {
        service = new ServiceStandIn();
        // Points both the OCR endpoint and the base URL used by the cloud service type at the
        // local service; tests change them later, so each setUp sets them again.
        OCRManager.URL = service.url() + "/ocr/verification";
        EsLivingDetectionManager.service_base_url = service.url();
    }

    @After
    public void tearDown() {
        service.close();
    }

    /**
     * Fails with the error list as its message if any error came, and removes the read result so
     * the next call waits for a new one.
     */
    private OcrResult awaitRead() {
        DeviceStandIn.waitFor(() -> !read.isEmpty() || !errors.isEmpty());
        assertTrue(errors.toString(), errors.isEmpty());
        return read.remove(0);
    }

    @Test
    public void theCameraShotIsCroppedAndReadThroughBothServices() throws Exception {
        // Every takePicture from the old camera API hands back this JPEG until it is replaced.
        DeviceStandIn.OldCamera.picture(Files.readAllBytes(Sdk.picture("id_front_full.jpg").toPath()));
        OCRCameraActivity previous = null;
        for (ServiceType serviceType : ServiceType.values()) {
            // The screen can only be launched after processOcr has asked for it, so this call
            // comes first in each round.
            new OCRManager(RuntimeEnvironment.getApplication(), serviceType).processOcr(0, service.token("o1"), 0, callback);
            OCRCameraActivity screen = Sdk.ocrCameraScreen(true);
            // the screen of the earlier scan goes only now
            if (previous != null) {
                ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(previous);
            }
            previous = screen;
            // The crop overlay must be the front-side picture for these arguments.
            assertEquals(R.drawable.ocr_camera_front, shadowOf(((ImageView) screen.findViewById(R.id.camera_crop)).getDrawable()).getCreatedFromResId());
            screen.findViewById(R.id.camera_take).performClick();
            OcrResult result = awaitRead();
            // Both service types must read the same name and number from the same shot.
            assertTrue(serviceType + ": " + result.getData(), result.getData().contains("ZHANG SAN") && result.getData().contains("110101199001011234"));
            assertNotNull(result.getImage());
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void theGalleryPictureIsReadAndType666ReturnsItUnsent() throws Exception {
        OCRManager manager = new OCRManager(RuntimeEnvironment.getApplication());
        // With these arguments the SDK asks for the gallery screen, which GalleryStandIn answers
        // with the picture.
        manager.processOcr(1, service.token("o2"), 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("id_back_full.jpg"));
        assertTrue(awaitRead().getData().contains("PUBLIC SECURITY"));

        // Type 666 with an empty token: the result carries the picture and no read text.
        manager.processOcr(666, "", 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("id_back_full.jpg"));
        OcrResult picture = awaitRead();
        assertNull(picture.getData());
        assertTrue(picture.getImage().length() > 100);
    }

    @Test
    public void wrongRequestsCancelsRefusalsAndServiceErrorsReachOnError() throws Exception {
        // the log file can't be written
        new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "eSandOcr.log").mkdirs();
        OCRManager manager = new OCRManager(RuntimeEnvironment.getApplication());
        manager.processOcr(3, service.token("o3"), 0, callback);
        manager.processOcr(0, "", 0, callback);
        manager.processOcr(0, service.token("o3"), 2, callback);
        // These three fail before any screen opens, so they are counted without waiting.
        assertEquals(3, errors.size());
        for (OcrResult error : errors) {
            assertEquals(OCRErrorCode.EXCEPTION.getValue(), error.getCode());
        }
        errors.clear();

        manager.processOcr(0, service.token("o3"), 0, callback);
        // Closing and the back key each cancel; the third screen below is refused permission.
        Sdk.ocrCameraScreen(true).findViewById(R.id.camera_close).performClick();
        manager.processOcr(0, service.token("o3"), 0, callback);
        Sdk.ocrCameraScreen(true).onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        manager.processOcr(0, service.token("o3"), 0, callback);
        Sdk.ocrCameraScreen(false);
        // With this three-byte picture the shot cannot be read, and the screen must still finish.
        DeviceStandIn.OldCamera.picture(new byte[]{(byte) 0xFF, (byte) 0xD8, 0});
        manager.processOcr(0, service.token("o3"), 0, callback);
        OCRCameraActivity screen = Sdk.ocrCameraScreen(true);
        screen.findViewById(R.id.camera_take).performClick();
        // Waits for the shot's error, the fourth one.
        DeviceStandIn.waitFor(() -> errors.size() == 4);
        assertEquals(OCRErrorCode.CANCEL.getValue(), errors.get(0).getCode());
        assertEquals(OCRErrorCode.CANCEL.getValue(), errors.get(1).getCode());
        assertEquals(OCRErrorCode.CAMERA_PERMISSION_EXCEPTION.getValue(), errors.get(2).getCode());
        assertEquals(OCRErrorCode.EXCEPTION.getValue(), errors.get(3).getCode());
        assertTrue(screen.isFinishing());
        errors.clear();

        // Five service failures, each expected as SERVER_ERROR: a token the service never issued,
        // a blank picture, an OCR URL on port 1 of the loopback address, a cloud base URL there
        // too, and a base URL ending in /error-page.
        manager.processOcr(1, "not-issued", 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("id_back_full.jpg"));
        manager.processOcr(1, service.token("o3"), 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("blank.jpg"));
        OCRManager.URL = "http://127.0.0.1:1/ocr/verification";
        manager.processOcr(1, service.token("o3"), 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("id_back_full.jpg"));
        EsLivingDetectionManager.service_base_url = "http://127.0.0.1:1";
        new OCRManager(RuntimeEnvironment.getApplication(), ServiceType.ESAND_CLOUD).processOcr(1, service.token("o3"), 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("id_back_full.jpg"));
        // The fourth request has to reach its failure before the base URL changes, or it could
        // pick up the next address instead.
        DeviceStandIn.waitFor(() -> errors.size() == 4);
        EsLivingDetectionManager.service_base_url = service.url() + "/error-page";
        new OCRManager(RuntimeEnvironment.getApplication(), ServiceType.ESAND_CLOUD).processOcr(1, service.token("o3"), 1, callback);
        GalleryStandIn.pick(DeviceStandIn.launch(OCRPickPictureActivity.class).get(), Sdk.picture("id_back_full.jpg"));
        DeviceStandIn.waitFor(() -> errors.size() == 5);
        for (OcrResult error : errors) {
            assertEquals(OCRErrorCode.SERVER_ERROR.getValue(), error.getCode());
        }
    }
}
