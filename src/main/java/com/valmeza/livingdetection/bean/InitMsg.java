package com.valmeza.livingdetection.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * Device and configuration description that the engine asks for at verifyInit.
 */
public class InitMsg {
    private String SdkVersion;
    private String OsVersion;
    private String DeviceModel;
    private String AppName;
    private String BundleId;
    private String DeviceId;
    private String IsRoot;
    private int UseStrictMode;
    private boolean NeedVideo;
    private boolean WithOCR;

    public void setSdkVersion(String sdkVersion) {
        SdkVersion = sdkVersion;
    }

    public void setOsVersion(String osVersion) {
        OsVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        DeviceModel = deviceModel;
    }

    public void setAppName(String appName) {
        AppName = appName;
    }

    public void setBundleId(String bundleId) {
        BundleId = bundleId;
    }

    public void setDeviceId(String deviceId) {
        DeviceId = deviceId;
    }

    public void setIsRoot(String isRoot) {
        IsRoot = isRoot;
    }

    public void setUseStrictMode(int useStrictMode) {
        UseStrictMode = useStrictMode;
    }

    public void setNeedVideo(boolean needVideo) {
        NeedVideo = needVideo;
    }

    public void setWithOCR(boolean withOCR) {
        WithOCR = withOCR;
    }

    public String toJson() {
        // Serialised from the fields, which have no getters.
        return JSON.toJSONString(this, new SerializeConfig(true));
    }
}
