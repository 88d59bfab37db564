package com.valmeza.ocr.lib.constants;

/**
 * Answer of the liveness service's /clc/push: bizContent is the JSON text of an OcrResult.
 */
public class EsandCloudOcrResponse {
    private String code;
    /**
     * Parse this text again as an OcrResult to get its code, msg, data and image.
     */
    private String bizContent;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getBizContent() {
        return bizContent;
    }

    public void setBizContent(String bizContent) {
        this.bizContent = bizContent;
    }
}
