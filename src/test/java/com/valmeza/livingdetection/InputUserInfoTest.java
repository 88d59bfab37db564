/*
 * Robolectric tests for the web form screen that can scan ID cards before the face session. Each
 * test starts a ServiceStandIn and points OCRManager.URL at it. form configures the manager for
 * mode 1 with OCR, starts a session and launches the form; bridge fetches the JavaScript interface
 * the page talks to, and page reads the last URL the WebView loaded. The tests cover the camera
 * permission flow, which page comes first and next, an unknown scan type, a refused camera and
 * leaving the form.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.activity.InputUserInfoActivity;
import com.valmeza.livingdetection.bean.EsLDTInitConfig;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.ocr.lib.OCRManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land")
public class InputUserInfoTest {
    private static final String PAGES = "file:///android_asset/html/";
    private ServiceStandIn service;
    private Sdk sdk;

    @Before
    public void setUp() throws Exception {
        service = new ServiceStandIn();
        // OCRManager.URL is static, so each test sets it before any scan.
        OCRManager.URL = service.url() + "/ocr/verification";
    }

    @After
    public void tearDown() {
        service.close();
    }

    private ActivityController<InputUserInfoActivity> form(boolean cameraAllowed, boolean ocrFirst) throws Exception {
        sdk = new Sdk(cameraAllowed);
        EsLDTInitConfig config = new EsLDTInitConfig(EsTitleLanguage.EN, 2);
        config.mode = 1;
        config.withOCR = true;
        // ocrFirst picks the first page: the back-side page when true, input_user_info.html when
        // false.
        config.ocrFirst = ocrFirst;
        sdk.manager.verifyInit(config);
        sdk.manager.startLivingDetect(service.token("f1"), sdk.results::add);
        return DeviceStandIn.launch(InputUserInfoActivity.class);
    }

    private static InputUserInfoActivity bridge(ActivityController<InputUserInfoActivity> form) {
        WebView page = form.get().findViewById(R.id.wv_input_user_info);
        // The interface registered as InputUserInfo is the activity itself, so its bridge methods
        // are called directly.
        return (InputUserInfoActivity) shadowOf(page).getJavascriptInterface("InputUserInfo");
    }

    private static String page(ActivityController<InputUserInfoActivity> form) {
        return shadowOf((WebView) form.get().findViewById(R.id.wv_input_user_info)).getLastLoadedUrl();
    }

    @Test
    public void aFirstTimeUserIsAskedForTheCameraScansTheCardThenTheFaceSessionReachesTheCallerOnce() throws Exception {
        ActivityController<InputUserInfoActivity> form = form(false, false);
        InputUserInfoActivity bridge = bridge(form);
        assertTrue(JSONObject.parseObject(bridge.getConfig()).getBooleanValue("withOCR"));
        assertEquals(service.token("f1"), bridge.getCurrentToken());

        // The DeviceStandIn camera will deliver this ID card front photo when the picture is
        // taken.
        DeviceStandIn.OldCamera.picture(Files.readAllBytes(Sdk.picture("id_front.jpg").toPath()));
        bridge.toOCR(0);
        form.pause().stop();
        // The argument is the answer to the camera permission request on the scan screen; true
        // lets the photo be taken.
        Sdk.ocrCameraScreen(true).findViewById(R.id.camera_take).performClick();
        DeviceStandIn.waitFor(() -> bridge.getOCRResult() != null);
        // The OCR result and image are read after the form comes back to the front.
        form.restart().resume();
        assertTrue(bridge.getOCRResult().contains("ZHANG SAN"));
        assertTrue(bridge.getOCRImg().startsWith("data:image/png;base64,/9j/"));

        bridge.RPVAuthn();
        form.pause().stop().destroy();
        DeviceStandIn.launch(FaceAuthActivity.class);
        DeviceStandIn.frames(128, 3);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, sdk.awaitResult().getCode());
        // After waiting past a second, no late second result has arrived.
        DeviceStandIn.sleep(1100);
        assertEquals(1, sdk.results.size());
    }

    @Test
    public void theFirstPageFollowsTheConfigAndTheNextOneTheScan() throws Exception {
        assertEquals(PAGES + "input_user_info_back.html", page(form(true, true)));
        form(true, true).destroy();
        ActivityController<InputUserInfoActivity> form = form(true, false);
        assertEquals(PAGES + "input_user_info.html", page(form));
        // A scan of type 0 leads to the back-side page, and a scan of type 1 to the front-side
        // page.
        bridge(form).toOCR(0);
        assertEquals(PAGES + "input_user_info_back.html", InputUserInfoActivity.__currentPage);
        bridge(form).toOCR(1);
        assertEquals(PAGES + "input_user_info_front.html", InputUserInfoActivity.__currentPage);
    }

    @Test
    public void anUnknownScanARefusedCameraAndLeavingThePage() throws Exception {
        InputUserInfoActivity bridge = bridge(form(true, false));
        bridge.toOCR(5);
        DeviceStandIn.sleep(10);
        // 5 is outside the accepted types, so the scan is refused with two toasts.
        assertTrue(ShadowToast.showedToast("不支持OCR类型 5"));
        assertTrue(ShadowToast.showedToast("识别失败，请重新识别"));
        assertEquals("错误", bridge.getIsError());
        // The error is read once; the second call finds it cleared.
        assertNull(bridge.getIsError());

        ActivityController<InputUserInfoActivity> form = form(false, false);
        bridge(form).toOCR(0);
        form.pause().stop();
        // Refusing the permission ends the flow at once with one result.
        Sdk.ocrCameraScreen(false);
        assertEquals(1, sdk.results.size());
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, sdk.results.get(0).getCode());
        // refused for good: the next scan ends the flow without asking
        sdk.manager.startLivingDetect(service.token("f2"), sdk.results::add);
        bridge(DeviceStandIn.launch(InputUserInfoActivity.class)).toOCR(0);
        assertEquals(2, sdk.results.size());
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, sdk.results.get(1).getCode());

        form = form(true, false);
        // logout followed by leaving the form ends the session with an exit.
        bridge(form).logout();
        form.pause().stop();
        assertEquals(EsLivingDetectErrorCode.ELD_EXIT, sdk.awaitResult().getCode());
    }
}
