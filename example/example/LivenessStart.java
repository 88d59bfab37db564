/*
 * Runs two Robolectric tests, each driving one liveness session end to end and printing what comes
 * back. Each test opens a ServiceStandIn to get the session token and prepares the device with
 * device(). It then initialises and starts detection with a callback that sets the done flag.
 * Last, faceScreen() launches FaceAuthActivity and feeds camera frames until that flag is set.
 * host() calls EsLivingDetectionManager directly, while uniApp() passes JSON options to
 * EsLivingDetectionModule and then asks it for the recorded video.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.uniappmodule.EsLivingDetectionModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

/**
 * The README's start: a host app's part of a liveness session, under Robolectric, against the
 * service, camera and engine stand-ins. host() calls the SDK as an Android app does; uniApp() as
 * the uni-app host drives EsLivingDetectionModule.
 */
@RunWith(RobolectricTestRunner.class)
public class LivenessStart {

    @Test
    public void host() throws Exception {
        // The service is closed when the block ends, after faceScreen has returned, so it stays up
        // for the whole session.
        try (ServiceStandIn service = new ServiceStandIn()) {
            device();
            AtomicBoolean done = new AtomicBoolean();
            EsLivingDetectionManager manager = new EsLivingDetectionManager(RuntimeEnvironment.getApplication());
            // Static switch, set before startLivingDetect so that this session records; the
            // callback then prints the result's video.
            EsLivingDetectionManager.s_isOpenVideoRecorder = true;
            EsLivingDetectResult init = manager.verifyInit(23, EsTitleLanguage.EN);
            System.out.println("verifyInit: " + init.getCode() + " " + init.getMsg());
            manager.startLivingDetect(service.token("session-1"), result -> {
                System.out.println("result: " + result.getCode() + " " + result.getMsg() + " data=" + result.getData() + " video=" + result.getVideo());
                // Ends the frame loop in faceScreen, which polls this flag.
                done.set(true);
            });
            faceScreen(done);
        }
    }

    @Test
    public void uniApp() throws Exception {
        try (ServiceStandIn service = new ServiceStandIn()) {
            device();
            AtomicBoolean done = new AtomicBoolean();
            EsLivingDetectionModule module = new EsLivingDetectionModule();
            Activity page = Robolectric.buildActivity(Activity.class).setup().get();
            // The module gets a WXSDKInstance built on a live Activity before any of its calls.
            module.mWXSDKInstance = new WXSDKInstance(page);
            System.out.println("verifyInit: " + module.verifyInit(JSONObject.parseObject("{livingType: 2, language: 'EN', textColor: '#FF0000', isRecordVideo: true}")));
            String token = service.token("session-1");
            // The token is computed at run time, so it is added with fluentPut rather than written
            // into the parsed text.
            module.startLivingDetect(JSONObject.parseObject("{cameraID: 'REAR'}").fluentPut("token", token), result -> {
                System.out.println("startLivingDetect: " + result);
                done.set(true);
            });
            faceScreen(done);
            // Asked only after faceScreen has returned, once the callback has fired.
            System.out.println("getLivingDetectVideo: " + module.getLivingDetectVideo(new JSONObject().fluentPut("token", token)));
        }
    }

    /**
     * The device and the user: cameras, both permissions allowed, and a recorder.
     */
    private static void device() throws Exception {
        DeviceStandIn.cameras();
        DeviceStandIn.recorder();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * The system opens the face screen; the camera sees a well-lit face until the session ends.
     */
    private static void faceScreen(AtomicBoolean done) {
        DeviceStandIn.launch(FaceAuthActivity.class);
        // Stops as soon as done::get returns true.
        DeviceStandIn.framesUntil(128, done::get);
    }
}
