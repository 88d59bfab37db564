/*
 * Exposes the liveness SDK to a Weex JavaScript bridge, turning JSON option objects into manager
 * calls and answering with JSON that holds code, msg and, on success, data. verifyInit must come
 * first: it copies style and behaviour options into static manager state, builds the
 * EsLivingDetectionManager kept in the manager field, and runs its verification. startLivingDetect
 * and getLivingDetectVideo refuse to run until that field is set. The first reports through a
 * JSCallback on the UI thread, and the second returns directly. Codes are the names of
 * EsLivingDetectErrorCode constants.
 */
package com.valmeza.livingdetection.uniappmodule;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLDTInitConfig;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.util.MyLog;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.bridge.JSCallback;
import com.taobao.weex.common.WXModule;

import java.io.File;

public class EsLivingDetectionModule extends WXModule {
    String TAG = "EsLivingDetectionModule";
    /**
     * Null until verifyInit reaches its construction step; each later verifyInit replaces it, so
     * detection and video lookup use the newest manager.
     */
    EsLivingDetectionManager manager;

    @JSMethod(uiThread = false)
    public void Init() {
        MyLog.info("EsLivingDetectionManager.Init()");
        try {
            EsLivingDetectionManager.Init();
        } catch (Exception e) {
            MyLog.debug(e.getMessage());
        }
    }

    @JSMethod(uiThread = false)
    public JSONObject verifyInit(JSONObject options) {
        MyLog.info("verifyInit options:" + options.toJSONString());
        JSONObject result = new JSONObject();

        try {
            // Without livingType no other option is read and no manager is built.
            if(!options.containsKey("livingType")){
                result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.name());
                result.put("msg", "缺少livingType字段数据");
            } else {
                int livingType = options.getIntValue("livingType");

                EsLDTInitConfig config = new EsLDTInitConfig();

                // Each option below is applied only if its key is present, so absent keys keep
                // whatever the static flags or the shared style object held from earlier calls.
                if (options.containsKey("isRecordVideo")) {
                    EsLivingDetectionManager.s_isOpenVideoRecorder = options.getBoolean("isRecordVideo");
                }

                if (options.containsKey("isAutoUploadVerify")) {
                    EsLivingDetectionManager.s_isAutoUploadVerifyMsg = options.getBoolean("isAutoUploadVerify");
                }

                if (options.containsKey("textColor")) {
                    // Style values go to the shared LivingViewStyleInstance, not to config, so
                    // they outlast this call.
                    EsLivingDetectionManager.LivingViewStyleInstance().setTextColor(options.getString("textColor"));
                }

                if (options.containsKey("progressBgColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setProgressBgColor(options.getString("progressBgColor"));
                }

                if (options.containsKey("progressStaGradient")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setProgressStaGradient(options.getString("progressStaGradient"));
                }

                if (options.containsKey("backGroundColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setBackGroundColor(options.getString("backGroundColor"));
                }

                if (options.containsKey("progressEndGradient")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setProgressEndGradient(options.getString("progressEndGradient"));
                }

                if (options.containsKey("circleBackWidth")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setCircleBackWidth(options.getInteger("circleBackWidth"));
                }

                if (options.containsKey("progressColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setProgressColor(options.getString("progressColor"));
                }

                if (options.containsKey("visitedStepBorderDotColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setVisitedStepBorderDotColor(options.getString("visitedStepBorderDotColor"));
                }

                if (options.containsKey("visitedStepFillDotColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setVisitedStepFillDotColor(options.getString("visitedStepFillDotColor"));
                }

                if (options.containsKey("nextStepBorderDotColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setNextStepBorderDotColor(options.getString("nextStepBorderDotColor"));
                }

                if (options.containsKey("nextStepFillDotColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setNextStepFillDotColor(options.getString("nextStepFillDotColor"));
                }

                if (options.containsKey("visitedStepSeparatorColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setVisitedStepSeparatorColor(options.getString("visitedStepSeparatorColor"));
                }

                if (options.containsKey("nextStepSeparatorColor")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setNextStepSeparatorColor(options.getString("nextStepSeparatorColor"));
                }

                if (options.containsKey("exitIcon")) {
                    EsLivingDetectionManager.LivingViewStyleInstance().setExitIcon(options.getString("exitIcon"));
                }

                // This sets the same flag as isAutoUploadVerify; when both keys are given, this
                // later one decides the value.
                if (options.containsKey("isAutoUploadVerifyMsg")) {
                    EsLivingDetectionManager.s_isAutoUploadVerifyMsg = options.getBooleanValue("isAutoUploadVerifyMsg");
                }


                // Besides livingType, language, keyType and navigate, this is the only option
                // stored in the per-call config.
                if (options.containsKey("takeMultiImg")) {
                    config.setTakePhotoEveryType(options.getBooleanValue("takeMultiImg"));
                }

                // The bridge context is cast to Activity; a context of another type throws and
                // ends in ELD_EXCEPTION. The field is assigned before verification runs, so a
                // manager exists even when the verification result reports failure.
                manager =  new EsLivingDetectionManager((Activity) mWXSDKInstance.getContext());

                // getBoolean yields null for an absent key, which leaves the manager's log-upload
                // setting untouched.
                Boolean uploadLogFlag = options.getBoolean("uploadLogOnError");
                if(uploadLogFlag != null) {
                    manager.setUploadLogFlag(uploadLogFlag);
                }

                config.setLivingType(livingType);

                //设置语言

                if (options.containsKey("language")) {
                    // Matching ignores case, and any unknown value falls back to CN: "jp" gives JP
                    // and "FR" gives CN. Without the key, setTitleLanguage is never called.
                    String language = options.getString("language");
                    EsTitleLanguage type = EsTitleLanguage.CN;
                    if ("JP".equalsIgnoreCase(language)) {
                        type = EsTitleLanguage.JP;
                    } else if ("KR".equalsIgnoreCase(language)) {
                        type = EsTitleLanguage.KR;
                    } else if ("CN".equalsIgnoreCase(language)) {
                        type = EsTitleLanguage.CN;
                    } else if ("EN".equalsIgnoreCase(language)) {
                        type = EsTitleLanguage.EN;
                    } else if ("TCN".equalsIgnoreCase(language)) {
                        type = EsTitleLanguage.TCN;
                    }
                    config.setTitleLanguage(type);
                }

                if (options.containsKey("keyType")) {
                    config.setKeyType(options.getString("keyType"));
                }
                if (options.containsKey("navigate")) {
                    config.setNavigate(options.getBoolean("navigate"));
                }

                // The manager's result is copied field by field, with its code turned into a
                // string.
                EsLivingDetectResult initResult = manager.verifyInit(config);

                result.put("code", initResult.getCode().toString());
                result.put("msg", initResult.getMsg());
                result.put("data", initResult.getData());
            }
        } catch (Exception e) {
            result.put("code", EsLivingDetectErrorCode.ELD_EXCEPTION.name());
            result.put("msg", e.getMessage());
        }

        MyLog.info("verifyInit result: " + result.toJSONString());
        return result;
    }

    @JSMethod(uiThread = true)
    public void startLivingDetect(JSONObject options, final JSCallback callback) {
        MyLog.info("startLivingDetect options: " + options.toJSONString());
        final JSONObject result = new JSONObject();
        String token = options.getString("token");
        // The token is checked before the manager, so a call with neither reports
        // ELD_PARAME_ERROR.
        if(token == null) {
            result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.toString());
            result.put("msg", "传入token为空");
            callback.invoke(result);
            return;
        }

        if (manager == null) {
            result.put("code", EsLivingDetectErrorCode.ELD_FAILED.toString());
            result.put("msg", "请先执行初始化");
            callback.invoke(result);
            return;
        }

        String flag = options.getString("cameraID");
        String cameraParam = "1";

        // Missing or "FRONT" maps to "1" and "REAR" to "0"; any other value, including lowercase
        // "rear", keeps the default "1".
        if (flag == null || "FRONT".equals(flag)) {
            cameraParam = "1";
        } else if ("REAR".equals(flag)) {
            cameraParam = "0";
        }

        // result is final and captured here, and is filled only when the manager finishes; each
        // startLivingDetect call has its own result object.
        manager.startLivingDetect(cameraParam, token, new EsLivingDetectCallback() {
            @Override
            public void onFinish(EsLivingDetectResult r) {
                String videoPath = "";
                // A failure while reading the video path is logged and leaves videoPath as the
                // empty string, so the result is still delivered.
                try {
                    if(r.getVideo() != null) {
                        videoPath = r.getVideo().getAbsolutePath();
                    }
                } catch (Exception e){
                    e.printStackTrace();
                    MyLog.error("发生异常 : " + e .getMessage());
                }

                result.put("code", r.getCode().toString());
                result.put("msg", r.getMsg());
                result.put("data", r.getData());
                result.put("token", r.getToken());
                result.put("videoPath", videoPath);
                MyLog.info("startLivingDetect result: " + result.toJSONString());
                callback.invoke(result);
            }
        });
    }

    @JSMethod(uiThread = false)
    public JSONObject getLivingDetectVideo(JSONObject options) {
        JSONObject result = new JSONObject();

        try {
            String token = options.getString("token");
            if(token == null) {
                result.put("code", EsLivingDetectErrorCode.ELD_PARAME_ERROR.toString());
                result.put("msg", "传入token为空");
            } else if (manager == null) {
                result.put("code", EsLivingDetectErrorCode.ELD_FAILED.toString());
                result.put("msg", "请先执行初始化");
            } else {
                File video = manager.getVideoFile(token);
                String videoPath = video == null ? null : video.getAbsolutePath();
                if(videoPath == null) {
                    result.put("code", EsLivingDetectErrorCode.ELD_FAILED.toString());
                    result.put("msg", "获取失败");
                } else {
                    result.put("code", EsLivingDetectErrorCode.ELD_SUCCESS.toString());
                    result.put("msg", "获取成功");
                    result.put("data", videoPath);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        MyLog.info("verifyInit result: " + result.toJSONString());
        return result;
    }

}
