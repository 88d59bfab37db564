/*
 * Delivers an OcrResult: onSuccess for the success code, onError otherwise.
 */
package com.valmeza.ocr.lib.callback;

import com.valmeza.ocr.lib.constants.OcrResult;

public interface OCRCallback {
    void onSuccess(OcrResult result);

    void onError(OcrResult result);
}
