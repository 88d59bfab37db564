/*
 * Runs one liveness-detection session on screen: it collects the camera permission, feeds each
 * preview frame to the native detector, and turns the detector's status results into titles,
 * progress, voice prompts and background-colour flashes. The static launcher stores the requested
 * action list and the result callback in static fields before the activity exists. After the first
 * layout pass the activity asks for permissions and then starts the camera, whose frames come back
 * through onImageData. onStatus handles each result, and every way out ends with one onFinish on
 * the stored callback. A later close() stops the camera and finishes the activity one second
 * afterwards. UI work from background threads is posted to the main thread through AppExecutors or
 * the Handler field.
 */
package com.valmeza.livingdetection.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.camera2.CameraDevice;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.biz.EsLivingDetectProcessCallback;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.DeviceUtils;
import com.valmeza.livingdetection.util.LDTVoiceHelper;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.widget.BreadcrumbsView;
import com.valmeza.livingdetection.widget.CameraView;
import com.ifaa.esfaceauth.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Serves as its own layout listener, camera listener and detection-progress callback, so
 * mCameraView and mEsLivingDetection both report straight back into this instance.
 */
public class FaceAuthActivity extends Activity implements ViewTreeObserver.OnGlobalLayoutListener, CameraListener, EsLivingDetectProcessCallback {
    /**
     * Time of the last voice prompt in milliseconds, or 0 before any prompt; it is read and
     * written on the AppExecutors networkIO executor inside playVoiceByLDTResult.
     */
    private long lastPlayVoiceTime;
    private CameraView mCameraView;
    private LinearLayout linearLayout;
    private TextView textView;
    BreadcrumbsView breadcrumbsView;
    /**
     * 用于检查权限
     */
    private static final int ACTION_REQUEST_PERMISSIONS = 0x001;
    /**
     * Filled in onGlobalLayout so that checkPermissions and requestPermissions get the same array:
     * the camera alone, or the camera plus audio when video recording is enabled.
     */
    private static String[] NEEDED_PERMISSIONS;

    long OVER_TIME = 30000;
    /**
     * Set in onCreate and cleared in onStop once a session is reported as cancelled or exited, so
     * other code can reach the running instance through this static.
     */
    public static FaceAuthActivity currentInstance = null;
    private ImageButton btn_back;
    private LinearLayout livingNavigationBar;
    private boolean navigate;
    private boolean isExitButtonClick = false;
    // 是否正在进行活体检测识别
    private boolean isExecutingLiveDetectProc = true;
    /**
     * Voice player bound in onCreate to one asset folder chosen from the device language.
     */
    private LDTVoiceHelper ldtVoiceHelper;

    /**
     * Gate for voice prompts: a prompt plays only while this is true, and it is reset to true
     * after "good", after the light prompt, or once more than 4 seconds have passed since the last
     * prompt.
     */
    private Boolean mIsFirstPlay = true;
    /**
     * Last prompt played for action type 1 or 6; type 6 uses it to let STAY play once right after
     * CLOSE_SCREEN.
     */
    private EsLivingTitle.LivingTitleEnum mLastPlayVoice = EsLivingTitle.LivingTitleEnum.NONE;
    /**
     * Static, so the callback handed to startFaceAuthActivity survives until the activity is
     * created; all onFinish calls go through it.
     */
    private static EsLivingDetectCallback esLivingDetectCallback;
    private LivingViewStyle livingViewStyle;
    private EsLivingDetection mEsLivingDetection;
    /**
     * sg_livingTypeList packs one action type per decimal digit, and livingCount is its digit
     * count; both are static because they are set before the instance exists.
     */
    private static int sg_livingTypeList, livingCount;
    int CircularProgressViewCartoonTime = 500;// 圆形进度条的动画时间
    /**
     * Runs the colour-flash sequence off the main thread, one sequence at a time, so its sleeps
     * never block the UI.
     */
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();// 单线程线程池
    private Boolean mIsReColorPlay = false;// 是否重新开始变色
    private int mNotAvailableImageNumber = 0;// 阻碍显示图像的帧数
    private Boolean mIsPauseColorDetect = false;// 是否暂停颜色检测

    /**
     * 开启活体检测
     *
     * @param context
     * @param livingTypeList
     * @param esLivingDetectCallback
     */
    public static void startFaceAuthActivity(Context context, int livingTypeList, EsLivingDetectCallback esLivingDetectCallback) {
        MyLog.debug("FaceAuthActivity startFaceAuthActivity");
        // Raised before launch; nothing in this class lowers it again.
        EsLivingDetectionManager.isRunning = true;
        Intent intent = new Intent(context, FaceAuthActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

        // startActivity only queues the launch, so when it is called from the main thread these
        // statics are in place before onCreate and initView read them.
        sg_livingTypeList = livingTypeList;
        FaceAuthActivity.esLivingDetectCallback = esLivingDetectCallback;

        // The count comes from the decimal digits, for example 123 gives "123" and a count of 3,
        // with one action per digit.
        livingCount = String.valueOf(livingTypeList).length();// 计算用户需要做几次活体检测
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MyLog.debug("FaceAuthActivity onCreate");
        super.onCreate(savedInstanceState);
        // Publishes this instance through the static field; onStop clears it only on the path that
        // reports a result.
        currentInstance = this;
        livingViewStyle = EsLivingDetectionManager.LivingViewStyleInstance();
        setContentView(R.layout.activity_face_living_auth);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//常亮
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);// 锁定当前屏幕方向
        initView();

        Configuration config = getResources().getConfiguration();  // 获取设置的配置信息
        // Only the language part of the locale is compared, to pick the voice asset set; all
        // other languages fall back to "voice".
        if (config.locale.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage())) {
            ldtVoiceHelper = new LDTVoiceHelper(this, "voice_cn");
        } else if (config.locale.getLanguage().equals(Locale.JAPANESE.getLanguage())) {
            ldtVoiceHelper = new LDTVoiceHelper(this, "voice_jp");
        } else if (config.locale.getLanguage().equals(Locale.KOREA.getLanguage())) {
            ldtVoiceHelper = new LDTVoiceHelper(this, "voice_kr");
        } else {
            ldtVoiceHelper = new LDTVoiceHelper(this, "voice");
        }
        // The native detector is created only after initView, but it is first used from
        // onImageData, which needs the camera that onGlobalLayout starts later.
        mEsLivingDetection = new EsLivingDetection();
    }

    /**
     * 检查某权限是否授予
     *
     * @param neededPermissions
     * @return
     */
    protected boolean checkPermissions(String[] neededPermissions) {
        MyLog.debug("BaseActivity checkPermissions");
        // A null or empty list counts as fully granted, so the camera is started without asking.
        if (neededPermissions == null || neededPermissions.length == 0) {
            return true;
        }
        // The &= keeps checking every permission, and a single denial makes the whole result
        // false.
        boolean allGranted = true;
        for (String neededPermission : neededPermissions) {
            allGranted &= ContextCompat.checkSelfPermission(this, neededPermission) == PackageManager.PERMISSION_GRANTED;
        }
        return allGranted;
    }

    /**
     * 权限申请响应
     *
     * @param requestCode  请求码
     * @param permissions  权限数组
     * @param grantResults 授权结果数组
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        MyLog.debug("BaseActivity onRequestPermissionsResult");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (String permission : permissions) {
            MyLog.debug("permissions：" + permission);
        }
        // An empty grantResults, which happens when the request is interrupted, counts as refused.
        boolean succeed = grantResults.length > 0;
        for (int grantResult : grantResults) {
            MyLog.debug("授权结果：" + grantResult);
            succeed &= grantResult == PackageManager.PERMISSION_GRANTED;
        }
        // Passes the combined verdict on; only ACTION_REQUEST_PERMISSIONS is acted on there.
        onRequestPermissionResult(requestCode, succeed);
    }

    private void initView() {
        MyLog.debug("FaceAuthActivity initView");
        mIsFirstPlay = true;
        linearLayout = findViewById(R.id.linearLayout);
        mCameraView = findViewById(R.id.main_camera_view);
        // Permission checks and camera start wait for the first layout pass, when the camera view
        // has been measured; the listener removes itself there so this happens once.
        mCameraView.getViewTreeObserver().addOnGlobalLayoutListener(this);

        livingNavigationBar = findViewById(R.id.LivingNavigationBar);

        textView = findViewById(R.id.tv_face_status);
        btn_back = findViewById(R.id.btn_back);
        // The manager field holds a View visibility constant such as VISIBLE or GONE and is
        // applied as it is.
        btn_back.setVisibility(EsLivingDetectionManager.isExitButtonVisible);

        textView.getPaint().setFakeBoldText(true);
        textView.setTextColor(livingViewStyle.getTextColor());
        textView.setText(EsLivingTitle.getTitleWithTitleEnum("0"));

        linearLayout.setBackgroundColor(livingViewStyle.getBackGroundColor());
        btn_back.setBackgroundColor(livingViewStyle.getBackGroundColor());
        // An exit icon is shown when either a bitmap or a raw resource id other than -1 is
        // configured; if both are set, the bitmap wins.
        if (livingViewStyle.getExitIcon() != null || livingViewStyle.getExitIconID() != -1) {
            Bitmap bitmap;
            // Only a resource id is set here, so the raw stream is decoded into a bitmap and
            // closed; a failure on close is ignored because the bitmap is already decoded.
            if (livingViewStyle.getExitIcon() == null) {
                InputStream exitButtonStream = getResources().openRawResource(livingViewStyle.getExitIconID());
                bitmap = BitmapFactory.decodeStream(exitButtonStream);
                try {
                    exitButtonStream.close();
                } catch (IOException ignored) {
                }
            } else {
                bitmap = livingViewStyle.getExitIcon();
            }
            btn_back.setImageBitmap(bitmap);
        }

        DeviceUtils.setScreenBrightness(this, 255);

        // Two or more digits mean several actions, for example 123 gives three, so a breadcrumb
        // bar is added to show the steps; a single action such as 1 gets no bar.
        if (sg_livingTypeList >= 10) {
            breadcrumbsView = new BreadcrumbsView(this, sg_livingTypeList);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.setLayoutDirection(LinearLayout.HORIZONTAL);
            layoutParams.gravity = Gravity.CENTER;
            breadcrumbsView.setLayoutParams(layoutParams);
            livingNavigationBar.addView(breadcrumbsView);

            // The bar is still created when navigation is off, only hidden, because
            // playVoiceByLDTResult reads its current step for multi-action sessions.
            navigate = EsLivingDetectionManager.navigate;
            if (!navigate) {
                breadcrumbsView.setVisibility(View.GONE);
            }
        }

        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded so that onStop, which runs after this finish, reports ELD_CANCEL
                // instead of ELD_EXIT.
                isExitButtonClick = true;
                EsLivingDetection.stopDetect(FaceAuthActivity.this);// 停止活体检测
                finish();
            }
        });
    }

    /**
     * 权限申请回应
     *
     * @param requestCode 请求码
     * @param succeed     是否已经全部授予
     */
    protected void onRequestPermissionResult(int requestCode, boolean succeed) {

        MyLog.debug("FaceAuthActivity onRequestPermissionResult");
        // 再次检查是否已经授权所需权限
        if (requestCode == ACTION_REQUEST_PERMISSIONS) {
            // On success the camera starts just as on the already-granted path in onGlobalLayout;
            // on refusal the session closes and reports ELD_PERMISSION.
            if (succeed) {
                int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
                mCameraView.initCamera(EsLivingDetectionManager.cameraID, this, displayRotation);
            } else {
                // 申请摄像头权限被拒绝。
                close();
                // 接口返回结果
                EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PERMISSION, "申请摄像头权限被拒绝，请在设置中手动添加相机权限", "");

                // The callback is static and may have been cleared elsewhere, so a missing
                // callback is only logged.
                if (esLivingDetectCallback != null) {
                    esLivingDetectCallback.onFinish(livingDetectResult);
                } else {
                    MyLog.error("onRequestPermissionResult esLivingDetectCallback 已经被释放");
                }
            }
        }
    }

    @Override
    public void onGlobalLayout() {
        MyLog.debug("FaceAuthActivity onGlobalLayout");

        mCameraView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        if (EsLivingDetectionManager.s_isOpenVideoRecorder) {
            List<String> permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
            permissions.add(Manifest.permission.RECORD_AUDIO);
            NEEDED_PERMISSIONS = new String[permissions.size()];
            for (int i = 0; i < permissions.size(); i++) {
                NEEDED_PERMISSIONS[i] = permissions.get(i);
            }
        } else {
            NEEDED_PERMISSIONS = new String[]{Manifest.permission.CAMERA};
        }
        if (!checkPermissions(NEEDED_PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, NEEDED_PERMISSIONS, ACTION_REQUEST_PERMISSIONS);
        } else {
            int displayRotation = getWindowManager().getDefaultDisplay().getRotation();
            mCameraView.initCamera(EsLivingDetectionManager.cameraID, this, displayRotation);
        }
    }

    @Override
    public void onCameraOpened(CameraDevice camera, String cameraId, Size previewSize, int displayOrientation, boolean isMirrorPreview) {
        MyLog.debug("FaceAuthActivity onCameraOpened");
    }

    @Override
    public void onCameraClosed() {

    }

    @Override
    public void onCameraError(Exception e) {
        e.printStackTrace();
        MyLog.debug("FaceAuthActivity onCameraError:" + e.getMessage());
        // 关闭活体检测
        isExecutingLiveDetectProc = false;
        // isExecutingLiveDetectProc is cleared first so that onStop, which runs during the finish
        // close() schedules, does not send a second onFinish.
        close();
        // 接口返回结果
        EsLivingDetectResult livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION, e.getMessage(), "");

        if (esLivingDetectCallback != null) {
            esLivingDetectCallback.onFinish(livingDetectResult);
        } else {
            MyLog.error("onCameraError esLivingDetectCallback 已经被释放");
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onImageData(byte[] nv21, final int previewWidth, final int previewHeight) {
        // Each preview frame goes to the native detector together with this activity as the
        // progress callback, so results come back through onStatus and the other callback methods.
        mEsLivingDetection.processLivingDetection(this, nv21, previewWidth, previewHeight, this);
    }

    @Override
    public void onStatus(final LDTResult ldtResult) {
        // Results are dropped once the session has ended or while colour detection is paused, so a
        // late frame cannot start new prompts or a second onFinish.
        if (!isExecutingLiveDetectProc || mIsPauseColorDetect) {
            return;
        }

        // The voice prompt is chosen from the raw result before any branching, so control results
        // with a negative process can trigger prompts too.
        if (EsLivingDetectionManager.s_isPlayAudio) {
            playVoiceByLDTResult(ldtResult);
        }

        // A negative process is a control signal, not a progress value; each value is handled
        // below and the method returns without touching progress or the face outline.
        if (ldtResult.process < 0) {
            // 通知下一动作
            if (ldtResult.process == -98) {
                // -98 moves the breadcrumb bar to the next action, which also changes the action
                // type that playVoiceByLDTResult works out.
                breadcrumbsView.nextStep();
            }
            // -97 starts the colour sequence; data carries the colours as a comma-separated list,
            // for example "#ff0000,#00ff00", and each item must be in a form Color.parseColor
            // accepts.
            if (ldtResult.process == -97) {// 开始炫彩检测
                String[] colorArray = ldtResult.data.split(",");// 解析颜色数据
                mIsReColorPlay = false;// 初始化颜色更改为不重新播放
                mNotAvailableImageNumber = 0;// 初始化阻碍显示图像的帧数

                // arg1 1 makes the Handler raise window brightness to full before the flashes
                // start.
                Message message = new Message();
                message.arg1 = 1;
                handler.sendMessage(message);
                // The sequence runs on the single-thread executor; its loop reads mIsReColorPlay
                // and mNotAvailableImageNumber, which onStatus changes from the detection side.
                singleThreadExecutor.submit(new Runnable() {
                    @Override
                    public void run() {
                        // The detector's colour state is reset before the first colour is shown.
                        mEsLivingDetection.initColorDetect();
                        setBackBtnVisible(false);// 隐藏返回按钮
                        // One colour is shown per step; the loop ends early when a -95 or
                        // strict-mode -94 result sets mIsReColorPlay.
                        for (int i = 0; i < colorArray.length && !mIsReColorPlay; i++) {
                            // From the second colour on, the title turns white, while the first
                            // colour is shown with the configured text colour.
                            if (i == 1) {
                                setTitleColor(Color.parseColor("#ffffff"));// 设置提示语为白色
                            }
                            Message message = new Message();
                            message.arg1 = 2;
                            message.obj = colorArray[i];
                            handler.sendMessage(message);

                            // Each colour is held for colorDelayTime, so for example 3 colours at
                            // 500 ms take at least 1.5 s.
                            try {
                                Thread.sleep(EsLivingDetection.colorDelayTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // Each frame reported unusable by -96 stretches the current colour by
                            // one image-flush interval; for example two -96 results during one
                            // colour add two extra flush waits before the next colour.
                            while (true) {
                                if (mNotAvailableImageNumber <= 0 || mIsReColorPlay) {
                                    break;
                                }
                                try {
                                    Thread.sleep(mEsLivingDetection.getImageFlushTime());
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                mNotAvailableImageNumber--;
                            }
                            // The flag is cleared as the loop exits so the next -97 sequence
                            // starts clean; onStatus also clears it when a -97 arrives.
                            if (mIsReColorPlay) {
                                mIsReColorPlay = false;
                                break;
                            }
                        }
                        // The configured title colour, background and back button are restored
                        // whether the sequence ran to the end or was cut short.
                        setTitleColor(livingViewStyle.getTextColor());// 设置提示语为配置的颜色
                        Message message2 = new Message();
                        message2.arg1 = 3;
                        message2.obj = livingViewStyle.getBackGroundColor();
                        handler.sendMessage(message2);
                        setBackBtnVisible(true);// 显示返回按钮
                    }
                });
            }
            // 图像不可用，记录需要等待的帧数
            if (ldtResult.process == -96) {
                // The count is raised here for the waiting loop above and in the detector through
                // addNotAvailableImageNumber, and the title shows the message with progress 10.
                mNotAvailableImageNumber++;
                mEsLivingDetection.addNotAvailableImageNumber(1);
                updateTitle(10, ldtResult.msg);
            }

            // -95 stops colour detection and sets mIsReColorPlay so a running flash loop ends at
            // its next check.
            if (ldtResult.process == -95) {
                mIsReColorPlay = true;
                mNotAvailableImageNumber = 0;
                updateTitle(10, ldtResult.msg);
                mEsLivingDetection.stopColorDetect(this);// 停止颜色检测
            }

            // -94 is handled like -95 only in strict mode; otherwise the detector skips the colour
            // step and carries on.
            if (ldtResult.process == -94) {
                if(EsLivingDetectionManager.s_isUseStrictMode){
                    mIsReColorPlay = true;
                    mNotAvailableImageNumber = 0;
                    updateTitle(10, ldtResult.msg);
                    mEsLivingDetection.stopColorDetect(this);// 停止颜色检测
                }else{
                    mEsLivingDetection.skipColorfulDetectJ(this);
                }
            }
            // Nothing below runs for control signals.
            return;
        }
        // From here on, process 0 means failure, 100 or more means success, and anything else is
        // progress to show.
        if (ldtResult.isShowFaceOutline == 1) {
            mCameraView.showFaceImage();
        } else {
            mCameraView.hideFaceImage();
        }

        // The callback is copied before posting to the main thread, so the runnable uses the
        // callback that was set when this result arrived.
        final EsLivingDetectCallback callBack = esLivingDetectCallback;
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                final EsLivingDetectResult result = new EsLivingDetectResult();
                // Process 0 ends the session with ELD_EXCEPTION and the detector's message;
                // close() stops the camera and finishes the activity one second later.
                if (ldtResult.process == 0) {
                    // 关闭活体检测
                    close();
                    // Cleared so that onStop does not report a second result for this session.
                    isExecutingLiveDetectProc = false;

                    result.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, ldtResult.msg, "");
                    if (callBack != null) {
                        callBack.onFinish(result);
                    } else {
                        MyLog.error("onStatus esLivingDetectCallback 已经被释放");
                    }
                } else if (ldtResult.process >= 100) {
                    // 关闭活体检测
                    isExecutingLiveDetectProc = false;
                    // On success the camera view shows the waiting animation and stops, while the
                    // progress animates to the final value over CircularProgressViewCartoonTime.
                    mCameraView.showWaitingAni();
                    mCameraView.stop();
                    mCameraView.setProgress(ldtResult.process, CircularProgressViewCartoonTime);
                    textView.setText(EsLivingTitle.getTitleWithTitleEnum("14"));
                    // The detector's data string becomes the success payload, and the manager's
                    // token is attached before onFinish.
                    result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS, "前端活体检测完成", ldtResult.data);
                    MyLog.info("ldtResult.data:" + ldtResult.data);
                    // The activity is not finished on success; isExecutingLiveDetectProc is
                    // already false, so a later onStop sends nothing more.
                    result.setToken(EsLivingDetectionManager._token);
                    if (callBack != null) {
                        callBack.onFinish(result);
                    } else {
                        MyLog.error("onStatus 1 esLivingDetectCallback 已经被释放");
                    }
                } else {
                    // Values from 1 to 99 only update the progress ring and the title.
                    updateTitle(ldtResult.process, ldtResult.msg);
                }
            }
        });
    }

    /**
     * 更新Title
     *
     * @param process 进度
     * @param msg     提示信息
     */
    public void updateTitle(final int process, final String msg) {
        // 切主线程
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                mCameraView.setProgress(process, CircularProgressViewCartoonTime);
                // A message such as "title_3" is a key: the text after the first underscore, here
                // "3", is looked up in EsLivingTitle; any other text is shown as it is.
                if (msg.startsWith("title_")) {
                    String title = msg.substring(msg.indexOf("_") + 1);
                    String tip = EsLivingTitle.getTitleWithTitleEnum(title);
                    textView.setText(tip);
                } else if (!msg.equals("color")) {
                    textView.setText(msg);
                }
            }
        });
    }

    @Override
    public void setTitleColor(final int color) {
        // 切主线程
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Posted to the main thread because the colour sequence calls this from the
                // executor thread.
                textView.setTextColor(color);
            }
        });
    }

    /**
     * 根据LDTResult状态播放语音提示
     *
     * @param result 活体信息
     */
    public void playVoiceByLDTResult(final LDTResult result) {
        final String titleStr = result.msg;

        final int live_type;
        // For a multi-action session the current action is the digit of sg_livingTypeList matching
        // the breadcrumb step, counted from the most significant digit.
        if (livingCount != 1) {
            // tempNum is the number of digits to the right of the current action; for example 123
            // with current step 0 gives 3 - 1 = 2.
            int tempNum = livingCount - (breadcrumbsView.getCurrentStep() + 1);
            // Dividing by 10^tempNum moves that digit into the ones place: 123 / 100 = 1.23, and %
            // 10 cast to int gives 1; step 1 gives 12.3 and 2, and step 2 gives 3.
            live_type = (int) ((sg_livingTypeList / Math.pow(10, tempNum)) % 10);
        } else {
            // A single action uses the whole list value as its type.
            live_type = sg_livingTypeList;
        }

        final EsLivingTitle.LivingTitleEnum titleEnum;
        // The same "title_" key form as in updateTitle is turned into an enum; any other message
        // counts as NONE and never starts an action prompt.
        if (titleStr.startsWith("title_")) {
            String title = titleStr.substring(titleStr.indexOf("_") + 1);
            titleEnum = EsLivingTitle.transEnum(title);
        } else
            titleEnum = EsLivingTitle.LivingTitleEnum.NONE;

        // Playback and its timing run on the AppExecutors networkIO executor, which keeps audio
        // work off the caller's thread.
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The first call only starts the clock; after that, more than 4000 ms without a
                // prompt re-arms mIsFirstPlay, so a prompt the user has not acted on is repeated
                // about every 4 seconds.
                if (lastPlayVoiceTime == 0) {
                    lastPlayVoiceTime = System.currentTimeMillis();
                } else if (System.currentTimeMillis() - lastPlayVoiceTime > 4000) {
                    lastPlayVoiceTime = System.currentTimeMillis();
                    mIsFirstPlay = true;
                }

                // Completion, next action (-98) and light warning (-94) play regardless of the
                // action type, and the last two also re-arm the gate for the next prompt.
                if (result.process == 100) {
                    ldtVoiceHelper.playByName("complete");
                    lastPlayVoiceTime = System.currentTimeMillis();
                } else if (result.process == -98) {
                    ldtVoiceHelper.playByName("good");
                    lastPlayVoiceTime = System.currentTimeMillis();
                    mIsFirstPlay = true;
                } else if (result.process == -94) {
                    ldtVoiceHelper.playByTitleEnum(EsLivingTitle.LivingTitleEnum.ENV_LIGHT);
                    lastPlayVoiceTime = System.currentTimeMillis();
                    mIsFirstPlay = true;
                } else {
                    // Each action type plays only its own prompt and only while the gate is open,
                    // then closes the gate so repeated frames with the same title stay silent.
                    switch (live_type) {
                        case 1: {
                            // Type 1 answers only the CLOSE_SCREEN and FARAWAY_SCREEN titles and
                            // remembers which one it played.
                            if (mIsFirstPlay) {
                                if (titleEnum == EsLivingTitle.LivingTitleEnum.CLOSE_SCREEN
                                        || titleEnum == EsLivingTitle.LivingTitleEnum.FARAWAY_SCREEN) {
                                    mIsFirstPlay = false;
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    mLastPlayVoice = titleEnum;
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                }
                            }
                            break;
                        }
                        case 2: {
                            if (mIsFirstPlay) {
                                if (titleEnum == EsLivingTitle.LivingTitleEnum.BLINK) {
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                    mIsFirstPlay = false;
                                }
                            }
                            break;
                        }
                        case 3: {
                            if (mIsFirstPlay) {
                                if (titleEnum == EsLivingTitle.LivingTitleEnum.SHAKE_HEAD) {
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                    mIsFirstPlay = false;
                                }
                            }
                            break;
                        }
                        case 4: {
                            if (mIsFirstPlay) {
                                if (titleEnum == EsLivingTitle.LivingTitleEnum.NOD) {
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                    mIsFirstPlay = false;
                                }
                            }
                            break;
                        }
                        case 5: {
                            if (mIsFirstPlay) {
                                if (titleEnum == EsLivingTitle.LivingTitleEnum.OPEN_MOUSE) {
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                    mIsFirstPlay = false;
                                }
                            }
                            break;
                        }
                        case 6: {
                            // Type 6 plays CLOSE_SCREEN once; a following STAY is let through
                            // because the last prompt was CLOSE_SCREEN, so each step of that flow
                            // gets one prompt.
                            if (titleEnum == EsLivingTitle.LivingTitleEnum.CLOSE_SCREEN) {
                                if (mIsFirstPlay) {
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    mIsFirstPlay = false;
                                    mLastPlayVoice = titleEnum;
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                }
                            } else if (titleEnum == EsLivingTitle.LivingTitleEnum.STAY) {
                                // mIsFirstPlay is forced open only when the previous prompt was
                                // CLOSE_SCREEN, so STAY after STAY waits for the 4-second re-arm.
                                if (mLastPlayVoice == EsLivingTitle.LivingTitleEnum.CLOSE_SCREEN)
                                    mIsFirstPlay = true;
                                if (mIsFirstPlay) {
                                    ldtVoiceHelper.playByTitleEnum(titleEnum);
                                    mLastPlayVoice = titleEnum;
                                    mIsFirstPlay = false;
                                    lastPlayVoiceTime = System.currentTimeMillis();
                                }
                            }
                            break;
                        }
                        default:
                            break;
                    }
                }
            }
        });

    }

    /**
     * The back button is hidden with INVISIBLE, not GONE, which keeps its space in the layout
     * during the colour sequence.
     */
    public void setBackBtnVisible(final boolean visible) {
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread because the colour-sequence executor calls this method.
                if (visible) {
                    btn_back.setVisibility(View.VISIBLE);
                } else {
                    btn_back.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Can be called from any thread: the body is posted to the main thread, where the Handler
     * created there posts the finish one second later, after any last progress or title has been
     * shown.
     */
    public void close() {
        //切回主线程
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                //关闭活体检测
                isExecutingLiveDetectProc = false;
                //关闭相机
                if (mCameraView != null) {
                    // The camera is stopped right away, so no new frames reach the detector during
                    // the one-second delay.
                    mCameraView.stop();
                }
                //延迟1秒关闭整个Activity
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FaceAuthActivity.this.finish();
                    }
                }, 1 * 1000);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // True only if no other path has ended the session: success, failure, camera error and
        // permission refusal all clear it first, so a result is reported at most once.
        if (isExecutingLiveDetectProc == true) {
            close();
            EsLivingDetectResult livingDetectResult;
            // The exit button sets this flag before its finish leads here, so the user's cancel is
            // told apart from the activity being hidden or left.
            if (isExitButtonClick) {
                livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_CANCEL, "用户主动取消", "");
            } else {
                livingDetectResult = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXIT, "程序退出/页面被置于后台 （页面不可见）", "");
            }


            // The result is sent while the activity is still stopping; the finish that close()
            // scheduled follows about one second later.
            if (esLivingDetectCallback != null) {
                esLivingDetectCallback.onFinish(livingDetectResult);
            } else {
                MyLog.error("onStop esLivingDetectCallback 已经被释放");
            }

            // Clearing the flag here also makes onStatus ignore any results still in flight.
            isExecutingLiveDetectProc = false;
            currentInstance = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera restarts on every resume, including the first one before permission is
        // granted, so CameraView is expected to cope with start before initCamera.
        if (null != mCameraView) {
            mCameraView.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // shutdown lets a colour sequence that is already running finish but accepts no new ones.
        singleThreadExecutor.shutdown();
    }

    /**
     * Created when the activity is built on the main thread, so every message below runs there;
     * arg1 chooses the action: 1 for full brightness, 2 for a colour string and 3 for an integer
     * colour.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Brightness goes to the maximum through the window attributes, which affects only
            // this window while it is shown.
            if (msg.arg1 == 1) {
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.screenBrightness = 1.0f;
                getWindow().setAttributes(lp);
            } else if (msg.arg1 == 2) {
                linearLayout.setBackgroundColor(Color.parseColor((String) msg.obj));
                MyLog.debug("设置新颜色:" + msg.obj);
            } else if (msg.arg1 == 3) {
                linearLayout.setBackgroundColor((Integer) msg.obj);
                MyLog.debug("设置新颜色:" + msg.obj);
            }
        }
    };
}
