/*
 * Drives the uni-app module's JSON interface. verifyInit takes an options object and returns a
 * code, startLivingDetect reports through a callback, and getLivingDetectVideo looks up a token's
 * video. The first test runs a full recorded session on the rear camera and checks the prompt's
 * text and colour. The second checks failure codes and messages, and how each option lands in the
 * manager's statics.
 */
package com.valmeza.livingdetection.uniappmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ifaa.esfaceauth.R;
import com.taobao.weex.WXSDKInstance;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.Sdk;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingTitle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class UniAppModuleTest {
    private ServiceStandIn service;
    private EsLivingDetectionModule module;
    /**
     * Every object the module passes to its callbacks, in order; copy-on-write so results can
     * arrive while the test polls.
     */
    private final List<Object> callbacks = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        service = new ServiceStandIn();
        // Built only to reset the SDK's statics and to grant camera and microphone; the instance
        // itself is dropped.
        new Sdk(true);
        module = new EsLivingDetectionModule();
        // Gives the module a Weex instance built on a started plain activity.
        module.mWXSDKInstance = new WXSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @After
    public void tearDown() {
        service.close();
    }

    private JSONObject start(String options) {
        module.startLivingDetect(JSONObject.parseObject(options), callbacks::add);
        // Returns the newest callback, or null when none has come yet; errors found before a
        // session starts arrive at once, so they show up here.
        return callbacks.isEmpty() ? null : (JSONObject) callbacks.get(callbacks.size() - 1);
    }

    @Test
    public void verifyInitThenStartRunsTheSessionOnTheRearCamera() {
        DeviceStandIn.recorder();
        JSONObject init = module.verifyInit(JSONObject.parseObject("{livingType: 2, language: 'EN', textColor: '#FF0000', isRecordVideo: true}"));
        assertEquals("ELD_SUCCESS", init.getString("code"));
        String token = service.token("u1");
        start("{cameraID: 'REAR', token: '" + token + "'}");
        // 'REAR' maps to "0", the id DeviceStandIn.cameras() gives the back camera.
        assertEquals("0", EsLivingDetectionManager.cameraID);
        FaceAuthActivity face = DeviceStandIn.launch(FaceAuthActivity.class).get();
        // One frame first, so the screen shows its first prompt before the other two frames are
        // sent.
        DeviceStandIn.frames(128, 1);
        TextView prompt = face.findViewById(R.id.tv_face_status);
        DeviceStandIn.waitFor(() -> prompt.getText().toString().equals("Please blink"));
        // '#FF0000' read with a full alpha byte gives 0xFFFF0000.
        assertEquals(0xFFFF0000, prompt.getCurrentTextColor());
        DeviceStandIn.frames(128, 2);
        DeviceStandIn.waitFor(() -> !callbacks.isEmpty());
        JSONObject result = (JSONObject) callbacks.get(0);
        assertEquals("ELD_SUCCESS", result.getString("code"));
        assertEquals(token, result.getString("token"));
        assertTrue(new File(result.getString("videoPath")).exists());
        assertEquals(result.getString("videoPath"), module.getLivingDetectVideo(new JSONObject().fluentPut("token", token)).getString("data"));
    }

    @Test
    public void optionsAndMissingInitLivingTypeOrToken() {
        JSONObject uninitialised = start("{token: 'x'}");
        assertEquals("ELD_FAILED", uninitialised.getString("code"));
        assertEquals("请先执行初始化", uninitialised.getString("msg"));
        JSONObject init = module.verifyInit(new JSONObject());
        assertEquals("ELD_PARAME_ERROR", init.getString("code"));
        assertEquals("缺少livingType字段数据", init.getString("msg"));

        // Of these options, only isAutoUploadVerifyMsg, takeMultiImg (as
        // g_config.takePhotoEveryType), navigate and the JP language are checked below.
        module.verifyInit(JSONObject.parseObject("{livingType: 23, language: 'JP', isAutoUploadVerify: false, isAutoUploadVerifyMsg: false, takeMultiImg: false, navigate: true}"));
        assertFalse(EsLivingDetectionManager.s_isAutoUploadVerifyMsg);
        assertFalse(EsLivingDetectionManager.g_config.takePhotoEveryType);
        // A token that never ran a session has no video, so this lookup fails.
        assertEquals("ELD_FAILED", module.getLivingDetectVideo(new JSONObject().fluentPut("token", service.token("u3"))).getString("code"));
        assertTrue(EsLivingDetectionManager.navigate);
        assertEquals("まばたきしてください", EsLivingTitle.getTitleWithTitleEnum("10"));
        // A start without a token is a parameter error, even once initialised.
        assertEquals("ELD_PARAME_ERROR", start("{cameraID: 'REAR'}").getString("code"));
        start("{cameraID: 'FRONT', token: '" + service.token("u2") + "'}");
        assertEquals("1", EsLivingDetectionManager.cameraID);
    }
}
