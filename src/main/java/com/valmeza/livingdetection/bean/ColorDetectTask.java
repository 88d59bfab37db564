/*
 * A Runnable that runs one detection step on a single frame. run parses the shared token JSON held
 * in EsLivingDetectionManager._token. It then passes the token, the raw image bytes, the frame
 * size and the nextColor flag to EsLivingDetection.startDetect. The LDTResult goes to the
 * callback's onStatus on whatever thread runs the task.
 */
package com.valmeza.livingdetection.bean;

import android.content.Context;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.biz.EsLivingDetectProcessCallback;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.LDTResult;

public class ColorDetectTask implements Runnable {
    Context context;
    byte[] imageData;
    EsLivingDetectProcessCallback callback;
    boolean nextColor;
    int mImgWidth;
    int mImgHeight;

    public ColorDetectTask(Context context, byte[] imageData, int mImgWidth, int mImgHeight, boolean nextColor, EsLivingDetectProcessCallback callback) {
        this.context = context;
        this.imageData = imageData;
        this.nextColor = nextColor;
        this.callback = callback;
        this.mImgWidth = mImgWidth;
        this.mImgHeight = mImgHeight;
    }

    @Override
    public void run() {
        // The token is parsed again on every run, so a token changed in the manager between frames
        // is picked up by the next task.
        LDTToken token = LDTToken.fromJsonStr(EsLivingDetectionManager._token);
        LDTResult result = EsLivingDetection.startDetect(context, token.getToken(), imageData, mImgWidth, mImgHeight, nextColor);
        callback.onStatus(result);
    }
}
