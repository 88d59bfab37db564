/*
 * Feeds camera preview frames (NV21 bytes) to native liveness detection on a cached thread pool,
 * in one of two modes chosen by mIsStartColorDetect. In normal mode each frame runs startDetect
 * with the session token parsed from EsLivingDetectionManager._token, and the result goes to the
 * callback. In color mode each frame becomes a ColorDetectTask, flagged true when a 250 ms color
 * window has elapsed. initColorDetect switches color mode on and resets its timers, while
 * stopColorDetect and skipColorfulDetectJ switch it off; the static initializer loads the native
 * library and records the outcome in loadLibrarySuccess.
 */
package com.valmeza.livingdetection.jni;

import android.content.Context;
import android.util.Log;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.ColorDetectTask;
import com.valmeza.livingdetection.bean.LDTToken;
import com.valmeza.livingdetection.biz.EsLivingDetectProcessCallback;
import com.valmeza.livingdetection.util.MyLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class EsLivingDetection {
    private String TAG = "EsLivingDetection";

    public static boolean loadLibrarySuccess = false;

    /**
     * Each frame gets its own task here, so several frames can be processed at once.
     */
    private ExecutorService cachedThreadPool = Executors.newCachedThreadPool();
    private ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();

    private boolean mIsStartColorDetect = false;
    private long mColorDetectStartTime = 0;
    private long mNewColorStartTime = 0;
    private int mNotAvailableImageNumber = 0;
    /**
     * Running average of the gap between processLivingDetection calls in milliseconds; it stays 0
     * until two frames have arrived.
     */
    private long mImageFlushTime = 0;
    private int mColorIndex = 0;
    private long mLastDetectTime = 0;

    /**
     * Length in milliseconds of each color window; processLivingDetection advances mColorIndex
     * once per window.
     */
    public static final int colorDelayTime = 250;

    public long getImageFlushTime() {
        return mImageFlushTime;
    }

    /**
     * Acts only while color mode is on, so repeated calls reach resetColorDetect once; it clears
     * the same timing state that initColorDetect sets.
     */
    public void stopColorDetect(Context context) {
        if (mIsStartColorDetect == true) {
            mIsStartColorDetect = false;
            resetColorDetect(context);
            mColorIndex = 0;
            mNewColorStartTime = 0;
            mNotAvailableImageNumber = 0;
            mImageFlushTime = 0;
        }
    }

    /**
     * Stores n, replacing any earlier value, as the frame count that the next color-mode frame
     * turns into extra window delay.
     */
    public void addNotAvailableImageNumber(int n) {
        this.mNotAvailableImageNumber = n;
    }

    public void processLivingDetection(Context context, final byte[] nv21, final int imgWidth, final int imgHeight, final EsLivingDetectProcessCallback callback) {
        long currTime = System.currentTimeMillis();
        // Gap since the previous frame; the first call, with mLastDetectTime still 0, yields 0.
        long time = currTime - (mLastDetectTime == 0 ? currTime : mLastDetectTime);
        mLastDetectTime = currTime;

        // A zero average takes the new gap as is, otherwise the two are averaged: gaps of 0, 40
        // and 60 ms give averages of 0, 40, then (40+60)/2 = 50.
        mImageFlushTime = mImageFlushTime == 0 ? time : (mImageFlushTime + time) / 2;

        if (mIsStartColorDetect == true) {
            // wait 70 ms after the color detection started before handling frames
            if (System.currentTimeMillis() - mColorDetectStartTime >= 70) {
                if(mNewColorStartTime == 0) {
                    // The first window starts where the 70 ms wait ends; after that the start only
                    // moves forward.
                    mNewColorStartTime = mColorDetectStartTime + 70;
                }

                if (mNotAvailableImageNumber != 0) {
                    // Pushes the window back by the time the unusable frames covered, e.g. 3
                    // frames at a 50 ms average add 150 ms, then clears the count so it is applied
                    // once.
                    mNewColorStartTime += mNotAvailableImageNumber * mImageFlushTime;
                    mNotAvailableImageNumber = 0;
                }

                ColorDetectTask task;
                // Once the current window has run 250 ms, the index steps and the start moves
                // exactly 250 ms rather than to now, so later windows keep even spacing; only this
                // frame's task gets the true flag.
                if (System.currentTimeMillis() - mNewColorStartTime >= colorDelayTime) {
                    ++mColorIndex;
                    mNewColorStartTime += colorDelayTime;
                    task = new ColorDetectTask(context, nv21, imgWidth, imgHeight, true, callback);
                } else {
                    task = new ColorDetectTask(context, nv21, imgWidth, imgHeight, false, callback);
                }

                Log.e(TAG, String.format("%d", mColorIndex));
                cachedThreadPool.submit(task);
            }
        } else {
            Runnable task = new Runnable() {
                @Override
                public void run() {
                    // The token is parsed anew for every frame, so a change to _token applies from
                    // the next frame on.
                    LDTToken tk = LDTToken.fromJsonStr(EsLivingDetectionManager._token);
                    String sessionToken = tk.getToken();
                    LDTResult rs = startDetect(context, sessionToken, nv21, imgWidth, imgHeight, false);
                    // When progress reaches 100 or more with video recording on, a status with
                    // progress 98 is sent ahead of the real result.
                    if (rs.process >= 100) {
                        if (EsLivingDetectionManager.s_isOpenVideoRecorder) {
                            callback.onStatus(new LDTResult(98, "请稍后", ""));
                        }
                    }

                    callback.onStatus(rs);
                }
            };
            cachedThreadPool.submit(task);
        }
    }

    public void initColorDetect() {
        mIsStartColorDetect = true;
        mColorDetectStartTime = System.currentTimeMillis();
        mColorIndex = 0;
        mNewColorStartTime = 0;
        mNotAvailableImageNumber = 0;
        mImageFlushTime = 0;
    }

    /**
     * Leaves color mode on the Java side first, then calls the native skip.
     */
    public void skipColorfulDetectJ(Context context) {
        stopColorDetect(context);
        skipColorfulDetect(context);
    }

    static {
        // Runs once when the class loads; init is called only after the library loads, and on a
        // link error loadLibrarySuccess stays false and the native methods below cannot run.
        try {
            System.loadLibrary("EsLivingDetection");
            MyLog.debug("EsLivingDetection2");
            EsLivingDetection.init();
            MyLog.debug("EsLivingDetection load success");
            loadLibrarySuccess = true;

        } catch (UnsatisfiedLinkError e) {
            MyLog.error("EsLivingDetection load failed" + e.getMessage());
        }
    }

    public static native void init();

    public static native LDTResult verifyInit(Context context, int livingType, String license, boolean isStrictMode);
    public static native LDTResult startDetect(Context context, String token, byte[] nv21, int imgwidth, int imgheight, boolean isColorDetect);
    public static native void stopDetect(Context context);
    public static native int initBlinkModel();
    public static native void resetColorDetect(Context context);
    public static native void skipColorfulDetect(Context context);

}
