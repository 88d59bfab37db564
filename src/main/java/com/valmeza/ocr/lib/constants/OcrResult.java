package com.valmeza.ocr.lib.constants;

/**
 * OCR answer: code ("0000" on success), msg, the text read in data, and the picture as Base64 in
 * image.
 */
public class OcrResult {
    private String code;
    private String msg;
    private String data;
    private String image;

    /**
     * Every field stays null until a setter fills it, as a bean-style JSON parser does.
     */
    public OcrResult() {
    }

    /**
     * data and image stay null here. OCRPickPictureActivity sets image only on success.
     */
    public OcrResult(String code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
