/*
 * Holds the options for starting a living-detection session and turns them into JSON for the
 * detection layer. Every constructor sets the same defaults: CN language, the default key type,
 * all booleans false and mode 0. They differ only in which of language, key type and livingType
 * the caller supplies, and livingType stays at Java's default 0 when it isn't given. updateValues
 * copies one config into another. toJsonStr adds the manager's shared token to the settings.
 */
package com.valmeza.livingdetection.bean;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.util.MyLog;

import org.json.JSONException;
import org.json.JSONObject;

public class EsLDTInitConfig {
    EsTitleLanguage titleLanguage;//界面语言配置
    String keyType;
    int livingType;
    public boolean navigate;//活体动作引导动画
    public int mode=0;
    public boolean takePhotoEveryType;//每种动作都采图
    public boolean withOCR;// OCR
    public boolean ocrFirst;// OCR优先处理
    public boolean ocrIncFront;
    /**
     * livingType is left at 0 here because this constructor has no parameter for it.
     */
    public EsLDTInitConfig() {
        titleLanguage = EsTitleLanguage.CN;
        keyType = EsCryptKeyType.DEFAULT;
        takePhotoEveryType = false;
        mode=0;
        withOCR=false;
        navigate=false;
        ocrFirst = false ;
        ocrIncFront = false;
    }

    public EsLDTInitConfig(int livingType) {
        titleLanguage = EsTitleLanguage.CN;
        keyType = EsCryptKeyType.DEFAULT;
        takePhotoEveryType = false;
        mode=0;
        withOCR=false;
        navigate=false;
        ocrFirst = false;
        ocrIncFront = false;
        this.livingType=livingType;
    }

    public EsLDTInitConfig(EsTitleLanguage titleLanguage, int livingType) {
        this.titleLanguage = titleLanguage;
        keyType = EsCryptKeyType.DEFAULT;
        takePhotoEveryType = false;
        mode=0;
        withOCR=false;
        navigate=false;
        ocrFirst = false;
        ocrIncFront=false;
        this.livingType=livingType;
    }

    public EsLDTInitConfig(EsTitleLanguage titleLanguage, String keyType, int livingType) {
        this.titleLanguage = titleLanguage;
        this.keyType = keyType;
        takePhotoEveryType = false;
        mode=0;
        withOCR=false;
        navigate=false;
        ocrFirst = false;
        ocrIncFront=false;
        this.livingType=livingType;
    }

    /**
     * Copies the nine values field by field, so later changes to aConfig don't reach this
     * instance; aConfig must be non-null or the first getter call throws.
     */
    public void updateValues(EsLDTInitConfig aConfig){
        this.titleLanguage = aConfig.getTitleLanguage();
        this.keyType = aConfig.getKeyType();
        this.livingType=aConfig.getLivingType();
        this.takePhotoEveryType = aConfig.takePhotoEveryType;
        this.mode=aConfig.mode;
        this.withOCR = aConfig.withOCR;
        this.navigate=aConfig.navigate;
        this.ocrFirst = aConfig.ocrFirst;
        this.ocrIncFront = aConfig.ocrIncFront;
    }

    public EsTitleLanguage getTitleLanguage() {
        return titleLanguage;
    }

    public void setTitleLanguage(EsTitleLanguage titleLanguage) {
        this.titleLanguage = titleLanguage;
    }

    public String getKeyType() {
        return keyType;
    }

    public boolean isTakePhotoEveryType() {
        return takePhotoEveryType;
    }

    public void setTakePhotoEveryType(boolean takePhotoEveryType) {
        this.takePhotoEveryType = takePhotoEveryType;
    }

    public void setKeyType(String keyType) {
        this.keyType = keyType;
    }

    public int getLivingType() {
        return livingType;
    }

    public void setLivingType(int livingType) {
        this.livingType = livingType;
    }

    public boolean isNavigate() {
        return navigate;
    }

    public void setNavigate(boolean navigate) {
        this.navigate = navigate;
    }

    /**
     * The returned JSON keeps the manager's token, and the logged copy omits it.
     */
    public String toJsonStr() {
        JSONObject obj = new JSONObject();
        try {
            // If _token is null, no token key is written, because org.json's put with a null value
            // removes the name.
            obj.put("token",EsLivingDetectionManager._token);
            // The enum is written as its name text, for example "CN".
            obj.put("titleLanguage", titleLanguage);
            obj.put("livingType", livingType);
            obj.put("keyType", keyType);
            obj.put("takePhotoEveryType", takePhotoEveryType);
            obj.put("mode", mode);
            obj.put("withOCR",withOCR );
            obj.put("ocrFirst" ,ocrFirst );
            obj.put("ocrIncFront" ,ocrIncFront );
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The string is taken first, so the returned JSON still holds the token even though obj is
        // stripped of it afterwards.
        String jsonStr = obj.toString();
        // keep the token out of the log
        obj.remove("token");
        MyLog.info("配置信息 ： "+obj);
        return jsonStr;
    }
}
