package com.valmeza.livingdetection.biz;

import com.valmeza.livingdetection.jni.LDTResult;

/**
 * Receives each answer of the detection engine, on the thread that ran the frame.
 */
public interface EsLivingDetectProcessCallback {
    /**
     * Work done here delays the thread that runs the frames.
     */
    void onStatus(LDTResult ldtResult);
}
