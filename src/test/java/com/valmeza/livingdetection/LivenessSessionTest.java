/*
 * Robolectric tests that run whole face liveness sessions against a ServiceStandIn and
 * DeviceStandIn camera frames. start sets the actions and English prompts, starts a session with a
 * token and launches the face screen. The first argument of frames sets the frames' brightness, as
 * the dark (25) and too-bright (255) cases show. The tests follow prompts and steps to the upload
 * result, and check the result without auto upload. They cover strict mode's colour flashes and
 * how dark or bright frames restart them, token and second-start errors, each way a session can
 * end early, the preview geometry, failed uploads reaching the service log, and voice prompts.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.widget.BreadcrumbsView;
import com.valmeza.livingdetection.widget.CameraView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class LivenessSessionTest {
    private ServiceStandIn service;
    private Sdk sdk;

    @Before
    public void setUp() throws Exception {
        service = new ServiceStandIn();
        // A new Sdk per test, with the camera permission granted.
        sdk = new Sdk(true);
    }

    @After
    public void tearDown() {
        service.close();
    }

    private FaceAuthActivity start(int actions, String token) {
        sdk.manager.verifyInit(actions, EsTitleLanguage.EN);
        sdk.manager.startLivingDetect(token, sdk.results::add);
        // Returns the launched screen so tests can read its views.
        return DeviceStandIn.launch(FaceAuthActivity.class).get();
    }

    private static String text(FaceAuthActivity activity) {
        return ((TextView) activity.findViewById(R.id.tv_face_status)).getText().toString();
    }

    private static BreadcrumbsView steps(FaceAuthActivity activity) {
        return (BreadcrumbsView) ((LinearLayout) activity.findViewById(R.id.LivingNavigationBar)).getChildAt(0);
    }

    @Test
    public void actionsMovePromptsAndStepsThenTheUploadGivesTheRecordId() {
        FaceAuthActivity activity = start(23, service.token("s1"));
        // One frame brings the blink prompt. Three more finish it and move the step bar to step 1
        // with the head-shake prompt, and two more end the session.
        DeviceStandIn.frames(128, 1);
        DeviceStandIn.waitFor(() -> text(activity).equals("Please blink"));
        DeviceStandIn.frames(128, 3);
        DeviceStandIn.waitFor(() -> steps(activity).getCurrentStep() == 1 && text(activity).equals("Please shake your head slowly"));
        DeviceStandIn.frames(128, 2);
        EsLivingDetectResult result = sdk.awaitResult();
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        // On upload the data is a 32-character lowercase hex record id, and the result echoes the
        // session token.
        assertTrue(result.getData().matches("[0-9a-f]{32}"));
        assertEquals(service.token("s1"), result.getToken());
    }

    @Test
    public void withoutAutoUploadTheResultIsTheVerifyMsgOfTheSession() {
        // A static flag, so it holds for the session started next.
        EsLivingDetectionManager.s_isAutoUploadVerifyMsg = false;
        start(2, service.token("s2"));
        DeviceStandIn.frames(128, 3);
        EsLivingDetectResult result = sdk.awaitResult();
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        // Without the upload the data is Base64 of a JSON verify message, whose token field is the
        // one the session was started with.
        JSONObject verifyMsg = JSONObject.parseObject(new String(Base64.getDecoder().decode(result.getData()), StandardCharsets.UTF_8));
        assertEquals("s2", verifyMsg.getString("token"));
    }

    /**
     * Frames until the session ends, noting each background colour of the screen.
     */
    private Set<Integer> coloursUntilResult(FaceAuthActivity activity) {
        Set<Integer> colours = new HashSet<>();
        // Frames at brightness 128 keep coming until the callback has a result; each one samples
        // the background colour first.
        DeviceStandIn.framesUntil(128, () -> {
            colours.add(((ColorDrawable) activity.findViewById(R.id.linearLayout).getBackground()).getColor());
            return !sdk.results.isEmpty();
        });
        return colours;
    }

    @Test
    public void strictModeFlashesTheColoursThenSucceeds() {
        EsLivingDetectionManager.s_isUseStrictMode = true;
        FaceAuthActivity activity = start(2, service.token("s4"));
        Set<Integer> colours = coloursUntilResult(activity);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, sdk.awaitResult().getCode());
        // Red and green must both have shown; the set's text becomes the failure message.
        assertTrue(colours.toString(), colours.contains(0xFFFF0000) && colours.contains(0xFF00FF00));
    }

    @Test
    public void darkFramesDuringTheColoursRestartThemAndTheSessionEndsOnce() {
        EsLivingDetectionManager.s_isUseStrictMode = true;
        // After three frames the test waits for the red background, when the colours are running.
        FaceAuthActivity activity = start(6, service.token("s3"));
        DeviceStandIn.frames(128, 3);
        DeviceStandIn.waitFor(() -> ((ColorDrawable) activity.findViewById(R.id.linearLayout).getBackground()).getColor() == 0xFFFF0000);
        // two dark frames while red shows; the third, and the lit frame that restarts the colours,
        // come while red is held for those two
        DeviceStandIn.sleep(80);
        DeviceStandIn.frames(25, 1);
        DeviceStandIn.sleep(70);
        DeviceStandIn.frames(25, 1);
        DeviceStandIn.sleep(30);
        DeviceStandIn.frames(25, 1);
        coloursUntilResult(activity);
        // The colours run again from the start and the session still succeeds.
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, sdk.awaitResult().getCode());
        DeviceStandIn.sleep(1100);
        // Restarting must not end the session twice: a second later there is still one result.
        assertEquals(1, sdk.results.size());
    }

    @Test
    public void aTooBrightColourFrameRestartsTheColoursInStrictModeAndSkipsThemOtherwise() {
        EsLivingDetectionManager.s_isUseStrictMode = true;
        FaceAuthActivity activity = start(2, service.token("s5"));
        // the colours start after the action's three frames
        DeviceStandIn.frames(128, 6);
        // A frame at 255 brings the too-strong-light prompt.
        DeviceStandIn.frames(255, 1);
        DeviceStandIn.waitFor(() -> text(activity).equals("The light is too strong"));
        DeviceStandIn.frames(128, 4);
        // Four ordinary frames after it give no result yet, because strict mode restarted the
        // colours.
        assertTrue("the colours start again", sdk.results.isEmpty());

        // With strict mode off mid-session, the next bright frame is passed over and two more
        // frames end the session.
        EsLivingDetectionManager.s_isUseStrictMode = false;
        DeviceStandIn.frames(255, 1);
        DeviceStandIn.frames(128, 2);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, sdk.awaitResult().getCode());
    }

    @Test
    public void tokenErrorsAndASecondStartThatLeavesTheRunningSessionItsToken() {
        sdk.manager.verifyInit(2);
        // A blank token, a string that is not Base64 JSON, and JSON with only a baseURL each fail
        // at once with ELD_PARAME_ERROR.
        sdk.manager.startLivingDetect(" ", sdk.results::add);
        sdk.manager.startLivingDetect("not a token", sdk.results::add);
        sdk.manager.startLivingDetect(Base64.getEncoder().encodeToString("{\"baseURL\":\"x\"}".getBytes()), sdk.results::add);
        sdk.manager.startLivingDetect(service.token("liv-first-A1"), sdk.results::add);
        DeviceStandIn.launch(FaceAuthActivity.class);
        // A start while a session runs fails with ELD_FAILED and leaves that session alone.
        sdk.manager.startLivingDetect(service.token("liv-second-B2"), sdk.results::add);
        assertEquals(4, sdk.results.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(EsLivingDetectErrorCode.ELD_PARAME_ERROR, sdk.results.get(i).getCode());
        }
        assertEquals(EsLivingDetectErrorCode.ELD_FAILED, sdk.results.get(3).getCode());
        DeviceStandIn.frames(128, 3);
        DeviceStandIn.waitFor(() -> sdk.results.size() == 5);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, sdk.results.get(4).getCode());
        // The running session finishes with the first token, not the one from the refused start.
        assertEquals(service.token("liv-first-A1"), sdk.results.get(4).getToken());
        assertTrue(sdk.results.get(4).getData().matches("[0-9a-f]{32}"));
    }

    @Test
    public void refusedCameraBackButtonLeavingAndStopEndTheSession() {
        sdk.manager.verifyInit(2);
        sdk.manager.startLivingDetect(service.token("s8"), sdk.results::add);
        ActivityController<FaceAuthActivity> screen = DeviceStandIn.launch(FaceAuthActivity.class);
        // Request code 1 with CAMERA denied ends the session with ELD_PERMISSION; after a second
        // the screen is finishing.
        screen.get().onRequestPermissionsResult(1, new String[]{"android.permission.CAMERA"}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(EsLivingDetectErrorCode.ELD_PERMISSION, sdk.awaitResult().getCode());
        DeviceStandIn.sleep(1100);
        assertTrue(screen.get().isFinishing());

        List<EsLivingDetectResult> ends = new CopyOnWriteArrayList<>();
        sdk.manager.startLivingDetect(service.token("s9"), ends::add);
        screen = DeviceStandIn.launch(FaceAuthActivity.class);
        // The back button cancels; leaving the screen afterwards adds no second result.
        screen.get().findViewById(R.id.btn_back).performClick();
        screen.pause().stop();
        sdk.manager.startLivingDetect(service.token("s10"), ends::add);
        screen = DeviceStandIn.launch(FaceAuthActivity.class);
        // Leaving the screen without the back button ends the session with ELD_EXIT.
        screen.pause().stop();
        sdk.manager.startLivingDetect(service.token("s11"), ends::add);
        screen = DeviceStandIn.launch(FaceAuthActivity.class);
        // stopCurrentLDT reports true while a session runs and finishes the screen with an exit
        // result; it reports false once nothing runs.
        assertTrue(sdk.manager.stopCurrentLDT());
        assertTrue(screen.get().isFinishing());
        assertFalse(EsLivingDetectionManager.isRunning);
        assertFalse(sdk.manager.stopCurrentLDT());
        screen.pause().stop();
        // Three results for three sessions: none of the later pause and stop calls adds one.
        assertEquals(3, ends.size());
        assertEquals(EsLivingDetectErrorCode.ELD_CANCEL, ends.get(0).getCode());
        assertEquals("用户主动取消", ends.get(0).getMsg());
        assertEquals(EsLivingDetectErrorCode.ELD_EXIT, ends.get(1).getCode());
        assertEquals(EsLivingDetectErrorCode.ELD_EXIT, ends.get(2).getCode());
    }

    @Test
    public void aBrokenFrameOrACameraErrorEndsTheSessionOnceAsAnException() {
        FaceAuthActivity activity = start(2, service.token("s12"));
        // Ten bytes cannot hold a WIDTH by HEIGHT frame, so the session ends with ELD_EXCEPTION.
        activity.onImageData(new byte[10], DeviceStandIn.WIDTH, DeviceStandIn.HEIGHT);
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, sdk.awaitResult().getCode());

        List<EsLivingDetectResult> ends = new CopyOnWriteArrayList<>();
        sdk.manager.startLivingDetect(service.token("s14"), ends::add);
        ActivityController<FaceAuthActivity> screen = DeviceStandIn.launch(FaceAuthActivity.class);
        screen.get().onCameraError(new IllegalStateException("camera 1 error 4"));
        screen.pause().stop();
        DeviceStandIn.sleep(1100);
        // Leaving after the camera error adds nothing: there is one exception result only.
        assertEquals(1, ends.size());
        assertEquals(EsLivingDetectErrorCode.ELD_EXCEPTION, ends.get(0).getCode());
    }

    @Test
    public void thePreviewKeepsItsSizeWhenTheCameraOpensAgainAndStaysRoundAndCentred() {
        FaceAuthActivity activity = start(2, service.token("s15"));
        CameraView camera = activity.findViewById(R.id.main_camera_view);
        View preview = activity.findViewById(R.id.texture_preview);
        // The preview is two thirds of the camera view's width, and stays so after the camera
        // closes and opens again.
        DeviceStandIn.waitFor(() -> camera.getWidth() > 0 && preview.getWidth() == camera.getWidth() * 2 / 3);
        camera.stop();
        camera.start();
        DeviceStandIn.frames(128, 1);
        assertEquals(camera.getWidth() * 2 / 3, preview.getWidth());

        for (View round : new View[]{preview, activity.findViewById(R.id.m_roundMaskView)}) {
            // Measured at 640×480, each round view's outline has the bounds of a centred square of
            // side 480: (640 − 480) / 2 = 80 gives left 80 and right 560.
            round.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
            Outline outline = new Outline();
            round.getOutlineProvider().getOutline(round, outline);
            Rect circle = new Rect();
            // getRect gives the bounds of a rectangle or rounded-rectangle outline, so the circle
            // is checked through its bounds.
            assertTrue(outline.getRect(circle));
            assertEquals(new Rect(80, 0, 560, 480), circle);
        }
    }

    @Test
    public void aRefusedOrUnreadableUploadKeepsTheVerifyMsgAndItsErrorReachesTheServiceLog() {
        sdk.manager.setUploadLogFlag(true);
        // The service never issued this token, so it refuses the upload.
        JSONObject unknown = new JSONObject().fluentPut("token", "never-issued").fluentPut("baseURL", service.url());
        String token = Base64.getEncoder().encodeToString(unknown.toJSONString().getBytes(StandardCharsets.UTF_8));
        start(2, token);
        DeviceStandIn.frames(128, 3);
        EsLivingDetectResult result = sdk.awaitResult();
        // The refusal still gives a success result whose data is the Base64 verify message
        // carrying the token.
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, result.getCode());
        assertTrue(new String(Base64.getDecoder().decode(result.getData()), StandardCharsets.UTF_8).contains("never-issued"));
        DeviceStandIn.waitFor(() -> !service.logs().isEmpty());
        assertEquals(token, service.logs().get(0).getString("businessId"));
        // The log entry names the whole Base64 token as businessId, and its msg includes 1001.
        assertTrue(service.logs().get(0).getString("msg").contains("1001"));

        // A baseURL under /error-page gives an upload answer that cannot be read; the result is
        // again the verify message.
        JSONObject errorPage = new JSONObject().fluentPut("token", "s16").fluentPut("baseURL", service.url() + "/error-page");
        start(2, Base64.getEncoder().encodeToString(errorPage.toJSONString().getBytes(StandardCharsets.UTF_8)));
        DeviceStandIn.frames(128, 3);
        DeviceStandIn.waitFor(() -> sdk.results.size() == 2);
        assertEquals(EsLivingDetectErrorCode.ELD_SUCCESS, sdk.results.get(1).getCode());
        assertTrue(new String(Base64.getDecoder().decode(sdk.results.get(1).getData()), StandardCharsets.UTF_8).contains("s16"));
    }

    @Test
    public void voicePromptsPlayFromTheLanguagesFolder() throws Exception {
        List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            // Each prepared source is recorded and given a 300 ms duration.
            return new ShadowMediaPlayer.MediaInfo(300, 0);
        });
        EsLivingDetectionManager.s_isPlayAudio = true;
        // the prompts are decided on pool threads: only which ones play is certain, not their order
        FaceAuthActivity activity = start(2, service.token("s13"));
        DeviceStandIn.frames(128, 3);
        sdk.awaitResult();
        for (String prompt : new String[]{"blink", "complete"}) {
            // Each prompt has a wav file under voice/ in the assets, and the test waits until it
            // has been played.
            try (AssetFileDescriptor afd = activity.getAssets().openFd("voice/" + prompt + ".wav")) {
                DataSource source = DataSource.toDataSource(afd);
                DeviceStandIn.waitFor(() -> played.contains(source));
            }
        }
    }
}
