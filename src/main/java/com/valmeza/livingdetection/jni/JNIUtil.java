/*
 * Gathers device, app and SDK-setting details and returns them as the JSON text of an InitMsg.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.InitMsg;
import com.valmeza.livingdetection.device.DeviceUtil;

public class JNIUtil {

    public static String getDeviceID(Context context){
       return  DeviceUtil.getDeviceId(context);
    }


    public static  String  getInitMsg(Context context){

        InitMsg initMsg = new InitMsg();
        initMsg.setSdkVersion("1.18.0");
        initMsg.setOsVersion(DeviceUtil.getSystemVersion());
        initMsg.setDeviceModel(DeviceUtil.getModel());
        initMsg.setAppName(DeviceUtil.getAppName(context));
        initMsg.setBundleId(DeviceUtil.getPackageName(context));
        initMsg.setDeviceId(DeviceUtil.getDeviceId(context));
        // The root flag goes in as the string "1" or "0", while strict mode goes in as the int 1
        // or 0.
        initMsg.setIsRoot(String.valueOf(DeviceUtil.isDeviceRooted() ? 1 : 0));
        // These read static manager flags, so those must be set (for example by the module's
        // verifyInit) before this call for them to take effect.
        initMsg.setUseStrictMode(EsLivingDetectionManager.s_isUseStrictMode ? 1 : 0);
        initMsg.setNeedVideo(EsLivingDetectionManager.s_isOpenVideoRecorder);
        // withOCR is set only when a config exists and its mode is 1; otherwise it keeps whatever
        // InitMsg holds.
        if (EsLivingDetectionManager.g_config != null) {
            if (EsLivingDetectionManager.g_config.mode == 1) {
                // ocr模式
                initMsg.setWithOCR(true);
            }
        }
        return initMsg.toJson();

    }
}
