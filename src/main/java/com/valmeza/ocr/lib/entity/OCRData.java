/*
 * Holds the ID-card front data of an OCR result; fromJsonStr fills it from a JSON string through
 * fastjson's property mapping.
 */
package com.valmeza.ocr.lib.entity;

import com.alibaba.fastjson.JSONObject;

public class OCRData {

    private IDFront front;

    public IDFront getFront() {
        return front;
    }

    public void setFront(IDFront front) {
        this.front = front;
    }

    public static OCRData fromJsonStr(String str) {
        return JSONObject.parseObject(str, OCRData.class);
    }

}
