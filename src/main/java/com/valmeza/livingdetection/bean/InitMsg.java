/*
 * Collects device and app facts through write-only setters, and toJson turns them into one JSON
 * object keyed by the field names. Because no getters exist, serialisation has to read the fields
 * directly. The int and boolean fields always appear in the output, as 0 or false when they were
 * never set. String fields left null are left out, which is fastjson's default.
 */
package com.valmeza.livingdetection.bean;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializeConfig;

/**
 * Device and configuration description that the engine asks for at verifyInit.
 */
public class InitMsg {
    private String sdkVersion;
    private String osVersion;
    private String deviceModel;
    private String appName;
    private String bundleId;
    private String deviceId;
    private String isRoot;
    private int useStrictMode;
    private boolean needVideo;
    private boolean withOCR;

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setBundleId(String bundleId) {
        this.bundleId = bundleId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setIsRoot(String isRoot) {
        this.isRoot = isRoot;
    }

    public void setUseStrictMode(int useStrictMode) {
        this.useStrictMode = useStrictMode;
    }

    public void setNeedVideo(boolean needVideo) {
        this.needVideo = needVideo;
    }

    public void setWithOCR(boolean withOCR) {
        this.withOCR = withOCR;
    }

    public String toJson() {
        // Serialised from the fields, which have no getters.
        return JSON.toJSONString(this, new SerializeConfig(true));
    }
}
