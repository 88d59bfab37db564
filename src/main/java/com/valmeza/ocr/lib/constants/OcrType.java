package com.valmeza.ocr.lib.constants;

/**
 * OCR types: 0 ID card front, 1 ID card back, 2 bank card, 666 the picture only.
 */
public class OcrType {
    /**
     * Only these four numbers pass. Any other value, such as 5, is refused.
     */
    public static boolean checkOcrType(int ocrType) {
        return ocrType == 0 || ocrType == 1 || ocrType == 2 || ocrType == 666;
    }
}
