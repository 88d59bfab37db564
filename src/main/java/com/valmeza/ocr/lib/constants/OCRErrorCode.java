/*
 * Lists the OCR result codes, each with a fixed string from getValue: "0000" for success, "L1xx"
 * for failures.
 */
package com.valmeza.ocr.lib.constants;

public enum OCRErrorCode {

    SUCCESS("0000"),

    INVALID_PARAM("L101"),
    SERVER_ERROR("L102"),
    EXCEPTION("L103"),
    CANCEL("L104"),
    CAMERA_PERMISSION_EXCEPTION("L105");

    String value;

    OCRErrorCode(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

}
