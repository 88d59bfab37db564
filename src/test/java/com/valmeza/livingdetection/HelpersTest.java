/*
 * Robolectric tests for helpers around the liveness screens: the brightness dialog, the hint
 * popup, the gyroscope shake detector, the camera foreground service, the view style applied to
 * the face screen and the timestamp format. Each test drives a helper through its public calls on
 * a plain host activity. It then checks the visible result or what reached the callback.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ifaa.esfaceauth.R;
import com.valmeza.livingdetection.Service.CameraForegroundService;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.util.CommUtil;
import com.valmeza.livingdetection.util.GyroscopeShakeDetector;
import com.valmeza.livingdetection.widget.BrightnessDialogView;
import com.valmeza.livingdetection.widget.CircularProgressView;
import com.valmeza.livingdetection.widget.PopupView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {
    /**
     * A fresh host activity per test, since JUnit builds a new instance of the class for each test
     * method.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void theBrightnessDialogShowsOnceAndAnswersEachButton() {
        List<Boolean> answers = new CopyOnWriteArrayList<>();
        BrightnessDialogView.show(host, 3, answers::add);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A second show while the first dialog is open leaves that dialog in place, still with the
        // count 3 of the first call.
        BrightnessDialogView.show(host, 2, answers::add);
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertEquals("剩余认证次数 3", ((TextView) dialog.findViewById(R.id.es_living_detection_brightness_count)).getText().toString());
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertFalse(dialog.isShowing());

        // After dismissal, show opens the dialog again and cancel answers false.
        BrightnessDialogView.show(host, 2, answers::add);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Exactly one answer per click, and none from the show that was ignored.
        assertEquals(List.of(true, false), answers);
    }

    @Test
    public void thePopupShowsTheHintUntilDismissed() {
        PopupView.showPopup(host, "相机权限", "用于人脸识别", host.getWindow().getDecorView(), 300);
        // The popup is found through the application shadow, which keeps the latest PopupWindow
        // shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("相机权限", ((TextView) popup.getContentView().findViewById(R.id.tv_title)).getText().toString());
        assertEquals("用于人脸识别", ((TextView) popup.getContentView().findViewById(R.id.tv_msg)).getText().toString());
        PopupView.dismissActive();
        assertFalse(popup.isShowing());
    }

    @Test
    public void aShakePassesTheThresholdAtMostOnceIn100Ms() {
        SensorManager sensors = host.getSystemService(SensorManager.class);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensors).addSensor(gyroscope);
        int[] shakes = {0};
        // The lambda counts each shake the detector reports.
        GyroscopeShakeDetector detector = new GyroscopeShakeDetector(host, () -> shakes[0]++);
        detector.init();
        detector.start();
        // The readings differ only in the z value, and the wait before each is 150 ms except for
        // the third, which gets 50 ms. So 0.4 adds no shake and the first 0.6 adds one. The -0.6
        // arriving 50 ms later adds none, and the last 0.6, after 150 ms, adds the second.
        float[][] readings = {{1f, 1f, 0.4f}, {1f, 1f, 0.6f}, {1f, 1f, -0.6f}, {1f, 1f, 0.6f}};
        int[] shakesAfter = {0, 1, 1, 2};
        for (int i = 0; i < readings.length; i++) {
            DeviceStandIn.sleep(i == 2 ? 50 : 150);
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(gyroscope, readings[i]).build());
            assertEquals("after reading " + i, shakesAfter[i], shakes[0]);
        }
        detector.stop();
        // stop has to unregister the detector from the sensor manager.
        assertFalse(shadowOf(sensors).hasListener(detector));
    }

    @Test
    public void theCameraServiceRunsInTheForegroundWithItsNotification() {
        CameraForegroundService service = Robolectric.buildService(CameraForegroundService.class).create().get();
        assertEquals("正在使用摄像头", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
        assertEquals("人脸识别中", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        // The notification channel is created as well, under the id channel_id.
        assertNotNull(service.getSystemService(NotificationManager.class).getNotificationChannel("channel_id"));

        // With SDK_INT at 25, below the API level that has notification channels, the service must
        // still start in the foreground; finally puts the level back even when creation throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            service = Robolectric.buildService(CameraForegroundService.class).create().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        assertEquals("正在使用摄像头", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentTitle());
    }

    @Test
    public void aStyleSetBeforeASessionShowsOnTheFaceScreenAndIllegalColoursAreIgnored() throws Exception {
        // The flag is the camera permission answer, as in InputUserInfoTest, where form passes its
        // cameraAllowed to Sdk.
        Sdk sdk = new Sdk(true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // #GGGGGG is not a colour and is ignored, so the status text shows the green set just
        // before it.
        LivingViewStyle.Instance().setTextColor("#00FF00").setTextColor("#GGGGGG").setProgressColor("#fa0");
        // Both style accessors feed the same face screen: the text colour above and this
        // background both appear on it.
        EsLivingDetectionManager.LivingViewStyleInstance().setBackGroundColor("#000000")
                .setExitIcon(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        try (ServiceStandIn service = new ServiceStandIn()) {
            sdk.manager.verifyInit(2);
            sdk.manager.startLivingDetect(service.token("h1"), sdk.results::add);
            FaceAuthActivity face = DeviceStandIn.launch(FaceAuthActivity.class).get();
            assertEquals(0xFF00FF00, ((TextView) face.findViewById(R.id.tv_face_status)).getCurrentTextColor());
            assertEquals(0xFF000000, ((ColorDrawable) face.findViewById(R.id.linearLayout).getBackground()).getColor());
            // A width of 8 shows that the decoded 8×8 PNG became the back button's icon.
            assertEquals(8, ((BitmapDrawable) ((ImageButton) face.findViewById(R.id.btn_back)).getDrawable()).getBitmap().getWidth());

            // a solid progress colour replaces the style's gradient, also after the next measure
            CircularProgressView progress = face.findViewById(R.id.m_CircularProgressView);
            progress.setProgColor(android.R.color.holo_orange_dark);
            // Measured at 300×300 so the view goes through its size handling after the colour
            // change.
            progress.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
            assertNull(ReflectionHelpers.<Paint>getField(progress, "mProgPaint").getShader());
        }
    }

    @Test
    public void theTimestampHasFourteenDigitsAndFourRandomCharacters() {
        // Eighteen characters: fourteen digits, then four letters or digits.
        assertTrue(CommUtil.generateFormattedTimestampWithRandom().matches("\\d{14}[A-Za-z0-9]{4}"));
    }
}
