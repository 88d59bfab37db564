/*
 * Holds the fields of a request to an OCR verification service and serializes them to JSON with
 * fastjson. The no-argument constructor sets bizNo to a random UUID, act to a fixed action path,
 * appCode to a fixed string and timestamp to the current time. The other constructor runs it first
 * and then adds bizContent. Neither constructor sets sign, and ocrType has no accessors.
 */
package com.valmeza.ocr.lib.constants;

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

/**
 * @Title: EsandCloudOcrRequest
 */
public class EsandCloudOcrRequest {

    private String bizNo;
    private String act;
    private String appCode;
    private String bizContent;
    private String timestamp;
    private String sign;
    private String ocrType;

    public EsandCloudOcrRequest() {
        // Removing the hyphens leaves the UUID's 32 hex characters.
        this.bizNo = UUID.randomUUID().toString().replaceAll("-", "");
        this.act = "ocr/verification";
        this.appCode = "YOUR_APP_CODE";
        // Gives 17 digits, from the year down to milliseconds, in the device's default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        this.timestamp = format.format(new Date(System.currentTimeMillis()));
    }

    public EsandCloudOcrRequest(String bizContent) {
        this();
        this.bizContent = bizContent;
    }


    public String getBizNo() {
        return bizNo;
    }

    public void setBizNo(String bizNo) {
        this.bizNo = bizNo;
    }

    public String getAct() {
        return act;
    }

    public void setAct(String act) {
        this.act = act;
    }

    public String getAppCode() {
        return appCode;
    }

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    /**
     * fastjson writes properties through their getters, so ocrType, which has no getter, is left
     * out, and by default null fields such as an unset sign are skipped.
     */
    public String toJson() {
        return JSONObject.toJSONString(this);
    }
}
