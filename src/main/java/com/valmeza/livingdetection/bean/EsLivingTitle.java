/*
 * Turns status codes, given as decimal strings, into prompt text shown to the user and into a
 * smaller enum of prompt kinds. getTitleWithTitleEnum maps each code to a string resource and
 * reads it through getLanguage. getLanguage uses the locale chosen in EsLivingDetectionManager,
 * not the device's. transEnum sorts the same codes into action and warning kinds. Both rely on the
 * manager's static context and currentLocale being set first.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.ifaa.esfaceauth.R;

public class EsLivingTitle {
    /**
     * transEnum can return every constant here except GOOD.
     */
    public enum LivingTitleEnum {
        NONE,BLINK,CLOSE_SCREEN,FARAWAY_SCREEN,GOOD,MUCH_FACE,NOD,OPEN_MOUSE,SHAKE_HEAD,STAY,ENV_LIGHT;
    }
    /**
     * Matching is exact string equality, so "01" or " 1" falls to default; a null type throws
     * NullPointerException, as any switch on a null String does.
     */
    public static String getTitleWithTitleEnum(String type){
        switch (type){
            case "0": //初始化
                return getLanguage(R.string.living_title_initializing);
            // Where default sits doesn't matter: Java checks every case label before it, so codes
            // listed further down still match, and an unlisted code such as "16" or "22" gets the
            // error text.
            default:
                return getLanguage(R.string.living_title_error);
            case "1"://防止抖动
                return getLanguage(R.string.living_title_stay);
            case "2"://无人脸
                return getLanguage(R.string.living_title_no_face);
            case "3"://多人脸
                return getLanguage(R.string.living_title_much_face);
            case "4"://环境明亮
                return getLanguage(R.string.living_title_more_light);
            case "5"://环境昏暗
                return getLanguage(R.string.living_title_less_light);
            case "7"://正在检测
                return getLanguage(R.string.living_title_detecting);
            case "6"://人脸全屏
                return getLanguage(R.string.living_title_face_screen);
            case "8"://距离过近
                return getLanguage(R.string.living_title_close_screen);
            case "9"://距离过远
                return getLanguage(R.string.living_title_faraway_screen);
            case "10"://正在眨眼
                return getLanguage(R.string.living_title_blink);
            case "11"://正在摇头
                return getLanguage(R.string.living_title_shake_head);
            case "12"://正在点头
                return getLanguage(R.string.living_title_nod);
            case "13"://正在张嘴
                return getLanguage(R.string.living_title_open_mouse);
            case "14"://活体检测成功
                return getLanguage(R.string.living_title_living_success);
            case "15"://检测环境光源过量
                return getLanguage(R.string.living_title_envir_too_bright);
            case "17"://闭嘴
                return getLanguage(R.string.living_title_close_mouse);
            case "18"://睁眼
                return getLanguage(R.string.living_title_open_eye);
            case "19"://移动到中央
                return getLanguage(R.string.living_title_move_to_center);
            case "100"://处理中
                return getLanguage(R.string.living_title_process);
            case "101"://完成
                return getLanguage(R.string.living_title_done);
            case "20": //彩光检测
                return getLanguage(R.string.living_title_colorful_detecting);
            case "21": //彩光检测前
                return getLanguage(R.string.living_title_before_colorful_detecting);
        }
    }

    /**
     * Copies the app's current configuration, replaces only the locale, and reads the string from
     * a context made for that configuration. The text therefore follows the language chosen for
     * the session even when the device uses another. A new context is created on every call.
     */
    public static String getLanguage(int rId) {
        Context c = EsLivingDetectionManager.context;
        Configuration config = new Configuration(c.getResources().getConfiguration());
        config.setLocale(EsLivingDetectionManager.currentLocale);
        Context context = c.createConfigurationContext(config);
        Resources resources = context.getResources();
        return resources.getString(rId);
    }

    /**
     * Codes without a label here, such as "2", "14" or "100", stay NONE.
     */
    public static LivingTitleEnum transEnum(String type) {
        LivingTitleEnum _enum = LivingTitleEnum.NONE;
        switch (type) {
            case "1"://防止抖动
                _enum = LivingTitleEnum.STAY;
                break;
            case "3"://多人脸
                _enum = LivingTitleEnum.MUCH_FACE;
                break;
            case "8"://距离过近
                _enum = LivingTitleEnum.CLOSE_SCREEN;
                break;
            case "9"://距离过远
                _enum = LivingTitleEnum.FARAWAY_SCREEN;
                break;
            case "10"://正在眨眼
                _enum = LivingTitleEnum.BLINK;
                break;
            case "11"://正在摇头
                _enum = LivingTitleEnum.SHAKE_HEAD;
                break;
            case "12"://正在点头
                _enum = LivingTitleEnum.NOD;
                break;
            case "13"://正在张嘴
                _enum = LivingTitleEnum.OPEN_MOUSE;
                break;
            case "15"://检测环境光源过量
                // Falls through to default, which only breaks, so ENV_LIGHT is what gets returned.
                _enum = LivingTitleEnum.ENV_LIGHT;
            default:
                break;
        }
        return _enum;
    }
}
