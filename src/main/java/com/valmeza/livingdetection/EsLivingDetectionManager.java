/*
 * Holds the shared state of the living-detection flow and drives it. verifyInit merges a caller
 * config into g_config, loads the blink model and the native session, and switches the app's
 * resource locale to the requested title language. startLivingDetect checks the native library,
 * the token and the isRunning flag, stores the token and the caller's callback in static fields,
 * and opens either the user-info or the face-auth activity. Those activities report back through
 * the private __esLivingDetectCallback, which may upload the verify message before forwarding a
 * result to the caller and clearing isRunning. All state is static, so every instance shares one
 * session, and the constructor must run first to set the context.
 */
package com.valmeza.livingdetection;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.activity.InputUserInfoActivity;
import com.valmeza.livingdetection.bean.EsLDTInitConfig;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsLivingTitle;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.bean.LDTToken;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.HTTPClient;
import com.valmeza.livingdetection.util.LogManager;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.util.StringUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class EsLivingDetectionManager {

    /**
     * Keeps the raw token JSON accepted by the last successful startLivingDetect; it stays an
     * empty string until then.
     */
    public static String _token = new String();
    /**
     * Shared by every method here and by the video lookups; only the constructor sets it, so a
     * manager must exist before verifyInit or startLivingDetect reach resources.
     */
    public static Context context;
    /**
     * Replaced by the three-argument startLivingDetect and kept for later calls that use the
     * two-argument form.
     */
    public static String cameraID = "1";
    /**
     * verifyInit updates it to the locale it applied to the app resources.
     */
    public static Locale currentLocale = Locale.SIMPLIFIED_CHINESE;
    /**
     * Makes startLivingDetect refuse a second session; the internal callback clears it when a
     * detection finishes, and stopCurrentLDT clears it too.
     */
    public static boolean isRunning = false;
    public static int isExitButtonVisible = 0;
    /**
     * verifyInit overwrites it with the config's living type, and it is passed to FaceAuthActivity
     * when the face-auth path starts.
     */
    public static int sg_currentLivingType = 2;
    public static boolean s_isAutoUploadVerifyMsg = true;     // 是否自动上传 verifyMsg
    public static boolean s_isOpenVideoRecorder = false;      // 是否开启视屏录制，默认 关闭
    public static boolean s_isDeleteVideoInNextAuth = true;   // 是否在下一次验证时删除前一次验证视频，默认 删除
    public static boolean s_isUseStrictMode = true;           // 是否采用 严格模式
    public static boolean s_isPlayAudio = false;              // 实人认证过程是否播放语音，默认 不开启
    /**
     * Merged configuration: verifyInit folds each new config into it, and startLivingDetect reads
     * its mode to choose the first activity.
     */
    public static EsLDTInitConfig g_config = new EsLDTInitConfig();
    /**
     * Replaced by the token's base URL whenever the parsed token carries one.
     */
    public static String service_base_url= "https://service.example";

    /**
     * The internal callback forwards the final result here, so it must be set before any detection
     * activity finishes.
     */
    public static EsLivingDetectCallback __currentCallback;   // 代理 对象
    /**
     * Used by the non-upload branch of the internal callback to find the recorded video.
     */
    public static String __currentToken;  //当前的token

    public static String __ossPolicy;     //OSS policy

    /**
     * Copied from g_config.navigate on each verifyInit.
     */
    public static boolean navigate = false;


    /**
     * Native initialisation runs on the network executor so the calling thread is not blocked. The
     * method returns at once, and if the library failed to load it only logs an error.
     */
    public static void Init () {
        //  在 子线程中 初始化
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                if (EsLivingDetection.loadLibrarySuccess) {
                    EsLivingDetection.init();
                }else {
                    MyLog.error("so 库加载失败");
                }
            }
        });
    }

    /**
     * The same object as {@link LivingViewStyle#Instance()}.
     */
    public static LivingViewStyle LivingViewStyleInstance() {
        return LivingViewStyle.Instance();
    }

    public EsLivingDetectionManager(Context context) {
        EsLivingDetectionManager.context = context;
    }

    /**
     * 设置是否自动上传日志
     * @param upload true：开启自动上传日志，false：关闭自动上传日志
     */
    public void setUploadLogFlag(boolean upload){
        // Uses the static context, so the constructor must have run first.
        LogManager.init(context,upload);
    }

    /**
     * 验证初始化
     *
     * @param livingType 检测动作
     * @return
     */
    public EsLivingDetectResult verifyInit(int livingType, EsTitleLanguage esTitleLanguage) {
        // Builds a config from the language and type and delegates, so results and side effects
        // match the config overload.
        EsLDTInitConfig config = new EsLDTInitConfig(esTitleLanguage, livingType);
        return this.verifyInit(config);
    }

    public EsLivingDetectResult verifyInit(int livingType) {
        // Defaults the title language to CN.
        return  verifyInit(livingType, EsTitleLanguage.CN);
    }

    /**
     * 验证初始化
     *
     * @param config 实人认证的初始值
     * @return
     */
    public EsLivingDetectResult verifyInit (EsLDTInitConfig config) {
        // Returns a result instead of throwing: any exception, including one from a null context,
        // becomes ELD_EXCEPTION carrying the exception message.
        EsLivingDetectResult result = new EsLivingDetectResult();

        try {
            if (!EsLivingDetection.loadLibrarySuccess) {
                result.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, "so库加载失败","");
                return result;
            }
            // 配置与当前的配置进行融合，提取 融合后的配置 设置为 当前的配置
            g_config.updateValues(config);
            navigate = g_config.navigate;
            // Starts with process 0, so a failed blink-model load falls through to ELD_FAILED
            // below with its own message.
            LDTResult ldtResult = new LDTResult(0,"","");
            // Only a return of 1 counts as a loaded blink model; any other value skips the native
            // verifyInit.
            int nRet = EsLivingDetection.initBlinkModel();
            if (nRet == 1) {
                // The native call reads the caller's config rather than the merged g_config.
                ldtResult = EsLivingDetection.verifyInit(context, config.getLivingType(), config.getKeyType(), config.isTakePhotoEveryType());
            }else {
                ldtResult.msg = "眨眼模型初始化失败";
            }


            // Recorded even when initialisation fails, so a later startLivingDetect uses this type
            // either way.
            sg_currentLivingType = config.getLivingType();
            // Only a process value of 100 maps to success; for example, the default 0 left by a
            // failed blink model gives ELD_FAILED.
            if (ldtResult.process == 100){
                result.initWithCode(EsLivingDetectErrorCode.ELD_SUCCESS,ldtResult.msg,ldtResult.data) ;
            }else {
                result.initWithCode(EsLivingDetectErrorCode.ELD_FAILED,ldtResult.msg,ldtResult.data);
            }
            /*
                修改用户自定义的语言
             */
            EsTitleLanguage esTitleLanguage = config.getTitleLanguage();
            Resources resources = context.getResources();//获得res资源对象
            Configuration config1 = resources.getConfiguration();//获得设置对象
            DisplayMetrics dm = resources.getDisplayMetrics();//获得屏幕参数：主要是分辨率，像素等。
            // The locale switch runs after the result is chosen, so the UI language changes even
            // when initialisation failed. An exception here replaces that result with
            // ELD_EXCEPTION.
            if(esTitleLanguage== EsTitleLanguage.CN){//汉语
                config1.locale = Locale.SIMPLIFIED_CHINESE;
            }else if(esTitleLanguage== EsTitleLanguage.JP){//日本
                config1.locale = Locale.JAPANESE;
            }else if(esTitleLanguage== EsTitleLanguage.KR){//韩语
                config1.locale = Locale.KOREAN;
            }else if (esTitleLanguage == EsTitleLanguage.EN) {
                config1.locale = Locale.ENGLISH;
            }else if (esTitleLanguage == EsTitleLanguage.TCN) {
                config1.locale = Locale.TAIWAN;
            }else if (esTitleLanguage == EsTitleLanguage.THA) {
                config1.locale = new Locale("th","TH");
            }else{
                // Any language not listed keeps the device's default locale.
                config1.locale = Locale.getDefault();
            }
            currentLocale = config1.locale;
            // Changes the app-wide Resources, so later string lookups anywhere in the app use this
            // locale.
            resources.updateConfiguration(config1,dm);
        } catch (Exception e) {
            e.printStackTrace();
            result.initWithCode(EsLivingDetectErrorCode.ELD_EXCEPTION, "异常 ： " + e.getMessage(),"");
        }

        return result;
    }

    /**
     * Sets the static camera ID before delegating, so later sessions keep this choice.
     */
    public void startLivingDetect (String cameraID, String token, EsLivingDetectCallback callback) {
        EsLivingDetectionManager.cameraID = cameraID;
        startLivingDetect(token, callback);
    }

    /**
     * 开始活体检测
     *
     * @param token    Token中含有 baseUrl
     * @param callback
     */
    public void startLivingDetect (String token, final EsLivingDetectCallback callback) {

        // Each early exit calls the caller's callback synchronously instead of throwing. The order
        // of checks matters: an empty token with the library missing reports ELD_EXCEPTION, not
        // ELD_PARAME_ERROR.
        if (!EsLivingDetection.loadLibrarySuccess) {
            callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXCEPTION, "so库加载失败",""));
            return;
        }
        // 1. 判断 token 是否为空, 若为空则直接返回
        if (token == null || token.trim().equals("")) {
            callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PARAME_ERROR, "传入的token为空",""));
            return;
        }
        // 1.1 判断 活体检测是否正在运行, 正在运行时不改动当前会话的任何设置
        if (isRunning) {
            callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_FAILED, "活体检测正在执行",""));
            return;
        }
        // 2. 尝试解析 token, 若失败直接返回
        try {
            // 2.1 按 UTF-8 重新编码 token
            token = new String(token.getBytes(StandardCharsets.UTF_8));
            // 2.2 转换成 token 对象， 若有异常，会触发 catch
            LDTToken tempToken = LDTToken.fromJsonStr(token);
            // The base URL is applied before the token field is checked, so a token JSON with a
            // base URL but no token still changes service_base_url even though the call fails.
            if (tempToken.getBaseURL() != null) {
                service_base_url = tempToken.getBaseURL();
            }
            // A JSON that parses but lacks a token field is reported the same way as one that
            // cannot be parsed.
            if (tempToken.getToken() == null) {
                callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PARAME_ERROR, "传入的token解析失败",""));
                return;
            }
            // 2.3 保存外面传入的 token
            _token = token;
        } catch (Exception e) {
            e.printStackTrace();
            callback.onFinish(new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PARAME_ERROR, "传入的token解析失败",""));
            return;
        }
        // 3. 配置当前 框架需要的 business_id
        LogManager.setBusinessId(token);
        //4.  代理 设置为 外部调用者提供的 回调对象
        __currentToken = token;
        // The activity receives the internal callback rather than the caller's, and that callback
        // forwards to this field, so it must be stored first.
        __currentCallback = callback;
        // Mode 1 starts with the user-info screen, which receives the token; any other mode goes
        // straight to face authentication with the type from the last verifyInit.
        if (g_config.mode == 1) {
            InputUserInfoActivity.startInputUserInfoActivity(context, token, __esLivingDetectCallback);
        }else {
            FaceAuthActivity.startFaceAuthActivity(context, sg_currentLivingType,__esLivingDetectCallback);
        }

    }

    /**
     * 静态 的私有对象，仅供 验证 使用，因为需要添加自动上传 verifyMsg
     */
    private static EsLivingDetectCallback __esLivingDetectCallback = new EsLivingDetectCallback() {

        // A success with auto-upload enabled is handled asynchronously: the caller's callback
        // fires later on the network thread. Its data is the server's recID if the upload was
        // accepted, otherwise the original verify message. Any other outcome is forwarded at once
        // on the current thread. isRunning is cleared at the end of both branches, before the
        // background upload completes.
        @Override
        public void onFinish(final EsLivingDetectResult result) {
            // 1. 尝试上传 verifyMsg
            if (EsLivingDetectErrorCode.ELD_SUCCESS == result.getCode() && s_isAutoUploadVerifyMsg) {
                // 1.1 主动上报 verifyMsg
                final EsLivingDetectErrorCode code = result.getCode();
                final String msg = result.getMsg();
                final String verifyMsg = result.getData();
                final String token = result.getToken();
                // Shows the title for key "100" while uploading; key "101" is shown once the
                // upload attempt ends.
                FaceAuthActivity.currentInstance.updateTitle(100, EsLivingTitle.getTitleWithTitleEnum("100"));
                AppExecutors.getInstance().networkIO().execute(new Runnable() {
                    @Override
                    public void run() {
                        EsLivingDetectResult newResult = new EsLivingDetectResult(code, msg,verifyMsg);
                        newResult.setToken(token);
                        String response = HTTPClient.postVerifyMsg(token, verifyMsg);
                        // A blank response leaves the data as the verify message.
                        if (StringUtil.isBlank(response)) {
                            MyLog.error("上传verifyMsg 失败， 服务器超时或异常");
                        }else {
                            JSONObject responseJson;
                            try {
                                responseJson = JSONObject.parseObject(response);
                            } catch (JSONException e) {
                                // 应答不是 JSON（如网关错误页），按上传失败处理
                                responseJson = new JSONObject();
                            }
                            // Only code "0000" counts as accepted; a missing code, including the
                            // empty object from a non-JSON reply, goes to the failure log.
                            String _code = responseJson.getString("code");
                            String _msg = responseJson.getString("msg");
                            if (!"0000".equals(_code)) {
                                MyLog.error(String.format("上传verifyMsg 失败 code:%s msg:%s", _code, _msg));
                            }else {
                                // 1.2 上传 verifyMsg 成功
                                String recID = responseJson.getString("recID");
                                // On acceptance the server's recID replaces the verify message as
                                // data.
                                newResult.setData(recID);
                            }
                        }
                        FaceAuthActivity.currentInstance.updateTitle(100, EsLivingTitle.getTitleWithTitleEnum("101"));
                        // 1.3 关闭活体检测页面
                        FaceAuthActivity.currentInstance.close();
                        // 1.4 触发 代理调用对象
                        if (s_isOpenVideoRecorder) {
                            // Looks up the video by the result's token here, but by __currentToken
                            // in the other branch; the value is null when no file exists.
                            File video = EsVideoManager.getLDTVideo(EsLivingDetectionManager.context, token);
                            newResult.setVideo(video);
                        }
                        __currentCallback.onFinish(newResult);
                    }
                });
            } else {
                if (s_isOpenVideoRecorder) {
                    File video = EsVideoManager.getLDTVideo(EsLivingDetectionManager.context, __currentToken);
                    result.setVideo(video);
                }
                // 1.5 回调结果并关闭活体检测页面
                __currentCallback.onFinish(result);
                // The face-auth screen may not exist at this point, so close is skipped when its
                // instance is null.
                if (FaceAuthActivity.currentInstance != null) {
                    FaceAuthActivity.currentInstance.close();
                }
            }
            isRunning = false;
        }
    };

    /**
     * 停止当前正在运行的 活体检测
     * @return
     */
    public boolean stopCurrentLDT() {
        // Returns true only when a session was running and the face-auth activity still existed;
        // that activity is finished directly.
        if (!isRunning) {
            MyLog.error("当前没有执行活体检测");
        }else {
            if (FaceAuthActivity.currentInstance == null) {
                MyLog.error("FaceAuthActivity 实例已被销毁");
            }else {
                // 销毁 FaceAuthActivity 实例
                FaceAuthActivity.currentInstance.finish();
                isRunning = false;
                return true;
            }
        }
        return false;
    }

    public File getVideoFile(String token) {

        // Null when no recorded video exists for this token.
        return EsVideoManager.getLDTVideo(context, token);
    }

}
