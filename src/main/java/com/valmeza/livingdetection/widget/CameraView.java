/*
 * Shows a circular camera preview, passes the camera's open, close, error and frame callbacks on
 * to a parent CameraListener, and can record frames plus microphone audio to a video file.
 * initCamera must run first: it builds a CameraHelper with this view as listener, and the later
 * onCameraOpened sizes the preview and its overlay views on the UI thread and builds the animators
 * that showFaceImage, hideFaceImage and showWaitingAni use. Recording state lives in
 * mAudioEncoder: startRecord sets it, onImageData feeds frames to the shared VideoEncoder only
 * while it is set, and stop clears it after releasing the camera.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.hardware.camera2.CameraDevice;
import android.util.AttributeSet;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.EsVideoManager;
import com.valmeza.livingdetection.camera.CameraHelper;
import com.valmeza.livingdetection.camera.CameraListener;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.livingdetection.videorecorder.AudioEncoder;
import com.valmeza.livingdetection.videorecorder.EncoderParams;
import com.valmeza.livingdetection.videorecorder.MediaUtil;
import com.valmeza.livingdetection.videorecorder.VideoEncoder;
import com.ifaa.esfaceauth.R;

public class CameraView extends RelativeLayout implements CameraListener {
    private RoundMaskView mRoundMaskView;
    private CircularProgressView mCircleProgressView;
    private RoundTextureView mCameraTextureView;
    private Context mContext;
    private CameraHelper mCameraHelper;
    private ImageView mFaceOutLineView;
    /**
     * Starts true, so the first showFaceImage does nothing and the first hideFaceImage fades the
     * outline out.
     */
    private boolean mIsFaceOutLineShow = true;
    private XCRoundImageView mWaitProgressImageView;
    private ObjectAnimator mShowFaceOutlineAni;
    private ObjectAnimator mHideFaceOutlineAni;
    private ObjectAnimator mShowCircleProgressAni;
    private CameraListener mParentCameraListener;
    private boolean mIsOpenCamera;
    /**
     * Rotation given to initCamera, passed both to CameraHelper and to every frame handed to the
     * H.264 encoder.
     */
    private int mRotation;
    // Set while the session's video is recorded.
    private AudioEncoder mAudioEncoder;

    /**
     * Result of initCamera: NO_CAMERA when CameraHelper reports the id unusable, FAIL when any
     * exception is thrown while building or starting the helper.
     */
    public enum OPEN_CAMERA_STATE {
        SUCCESS,
        FAIL,
        NO_CAMERA
    }

    /**
     * This constructor inflates no layout and stores no context, so the child views and mContext
     * stay null when it is used.
     */
    public CameraView(Context context) {
        super(context);

    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        LayoutInflater.from(context).inflate(R.layout.camera_view_layout, this);
        mCameraTextureView = findViewById(R.id.texture_preview);
        mCircleProgressView = findViewById(R.id.m_CircularProgressView);
        mRoundMaskView = findViewById(R.id.m_roundMaskView);
        mFaceOutLineView = findViewById(R.id.face_outline_mask);
        mWaitProgressImageView = findViewById(R.id.wait_progress);


    }

    /**
     * Width and height must already be oriented to the screen. The preview is sized to two thirds
     * of this view's width, keeping the camera's aspect ratio, e.g. width 900 and camera 480x640
     * give 600x800, however often the camera opens.
     */
    private void adjustViewSize(int width, int height) {
        ViewGroup.LayoutParams p = mCameraTextureView.getLayoutParams();
        p.width = getWidth() * 2 / 3;
        p.height = (int) (p.width * ((float) height / width));
        mCameraTextureView.setLayoutParams(p);
        mRoundMaskView.setLayoutParams(p);
        mCircleProgressView.setLayoutParams(p);
        mRoundMaskView.turnRound();
        mFaceOutLineView.setLayoutParams(p);
        mWaitProgressImageView.setLayoutParams(p);
        mWaitProgressImageView.turnRound();
        // The alpha animators are rebuilt on every resize and fade the outline over 500 ms.
        mShowFaceOutlineAni = ObjectAnimator.ofFloat(mFaceOutLineView, "alpha", 0, 1f);
        mHideFaceOutlineAni = ObjectAnimator.ofFloat(mFaceOutLineView, "alpha", 1f, 0f);
        mShowFaceOutlineAni.setDuration(500);
        mHideFaceOutlineAni.setDuration(500);
        // The old spinner is cancelled before it is replaced, because an infinite animator left
        // running would keep turning the image with no reference left to stop it.
        if (mShowCircleProgressAni != null) {
            mShowCircleProgressAni.cancel();
        }
        // One full turn per second, repeated forever, with a linear interpolator so the speed
        // stays even across repeats.
        mShowCircleProgressAni = ObjectAnimator.ofFloat(mWaitProgressImageView, "rotation", 0f, 360f);
        mShowCircleProgressAni.setInterpolator(new LinearInterpolator());
        mShowCircleProgressAni.setRepeatCount(ObjectAnimator.INFINITE);

        mShowCircleProgressAni.setDuration(1000);

    }

    public CameraView.OPEN_CAMERA_STATE initCamera(String cameraID, CameraListener cameraListener, int rotation) {
        MyLog.debug("CameraView initCamera");
        try {
            boolean cameraCanUse = CameraHelper.isCameraCanUse(mContext, cameraID);
            MyLog.debug("cameraCanUse ： " + cameraCanUse);
            if (!cameraCanUse) {
                return OPEN_CAMERA_STATE.NO_CAMERA;
            }
            // Listener and rotation are stored before the helper starts, so callbacks from the
            // helper already find them.
            mParentCameraListener = cameraListener;
            mRotation = rotation;

            mCameraHelper = new CameraHelper.Builder()
                    .cameraListener(this)
                    .specificCameraId(cameraID)
                    .context(mContext)
                    .previewOn(mCameraTextureView)
                    .rotation(rotation)
                    .build();
            MyLog.debug("即将打开摄像头");
            mCameraHelper.start();
            // Set only when start returns; the exception branch leaves the previous value.
            mIsOpenCamera = true;
        } catch (Exception e) {

            return OPEN_CAMERA_STATE.FAIL;
        }

        return OPEN_CAMERA_STATE.SUCCESS;
    }

    public void setProgress(int progress, int duration) {

        // The duration becomes the animation time; a duration of 0 or less sets the progress at
        // once.
        mCircleProgressView.setProgress(progress, duration);
    }

    @Override
    public void onCameraOpened(CameraDevice camera, String cameraId, final Size previewSize, final int displayOrientation, boolean isMirror) {
        if (mParentCameraListener != null) {
            mParentCameraListener.onCameraOpened(camera, cameraId, previewSize, displayOrientation, isMirror);
        }
        // Recording starts before the resize is posted, and the encoder gets the preview size
        // without the orientation swap.
        if (EsLivingDetectionManager.s_isOpenVideoRecorder) {
            startRecord(previewSize);
        }
        MyLog.debug("choice Size" + previewSize.getWidth() + "," + previewSize.getHeight());
        mCameraTextureView.post(() -> {
            // The resize is posted to the UI thread; at an orientation that is a multiple of 180
            // the size is used as is, otherwise width and height swap, e.g. a 640x480 preview at
            // 90 degrees is laid out as 480x640.
            if (displayOrientation % 180 == 0) {
                adjustViewSize(previewSize.getWidth(), previewSize.getHeight());
            } else {
                adjustViewSize(previewSize.getHeight(), previewSize.getWidth());
            }
        });
    }

    @Override
    public void onCameraClosed() {
        if (mParentCameraListener != null) {
            mParentCameraListener.onCameraClosed();
        }
    }

    @Override
    public void onCameraError(Exception e) {
        MyLog.error("打开摄像头失败：" + e.getMessage());
        if (mParentCameraListener != null) {
            mParentCameraListener.onCameraError(e);
        }
    }

    /**
     * Records the camera frames and the microphone to the session token's video file.
     */
    private void startRecord(Size previewSize) {
        // Older detection videos are removed only when the manager flag asks for it.
        if (EsLivingDetectionManager.s_isDeleteVideoInNextAuth) {
            EsVideoManager.RemoveAllLDTVideo(mContext);
        }
        // The file path comes from the current session token, and the muxer is set up on it before
        // either encoder starts.
        MediaUtil.getDefault().setPath(EsVideoManager.getLivingDetectVideoPath(mContext, EsLivingDetectionManager._token));
        MediaUtil.getDefault().initMuxer();
        VideoEncoder.getInstance().setEncoderParams(new EncoderParams(previewSize.getWidth(), previewSize.getHeight(), 1000000, 25)).StartEncodeH264Data();
        // The audio encoder is created last, so mAudioEncoder becomes non-null only after video
        // encoding has started, which is the condition onImageData checks.
        mAudioEncoder = new AudioEncoder();
        mAudioEncoder.startEncodeAACData();
    }

    @Override
    public void onImageData(byte[] data, int width, int height) {
        // Frames are encoded only while recording, and before they are handed to the parent
        // listener.
        if (mAudioEncoder != null) {
            VideoEncoder.getInstance().encoderH264(data, mRotation);
        }
        if (mParentCameraListener != null) {
            mParentCameraListener.onImageData(data, width, height);
        }
    }

    /**
     * Stops the camera, then closes the video file, so it is complete once this returns.
     */
    public void stop() {
        // The camera is released before the encoders stop so no new frames reach the H.264
        // encoder, and the muxer is released last, after both streams have stopped.
        if (mCameraHelper != null) {
            mCameraHelper.release();
        }
        if (mAudioEncoder != null) {
            mAudioEncoder.stopEncodeAAC();
            mAudioEncoder = null;
            VideoEncoder.getInstance().stopEncodeH264();
            MediaUtil.getDefault().release();
        }
    }

    /**
     * Restarts the existing helper; does nothing before initCamera has built one.
     */
    public void start() {
        if (mCameraHelper != null) {
            mCameraHelper.start();
        }
    }

    public void showFaceImage() {
        // The flag changes at once on the calling thread while the fade is posted, so repeated
        // calls before it runs queue only one fade.
        if (mIsFaceOutLineShow) {
            return;
        }
        mIsFaceOutLineShow = true;
        mFaceOutLineView.post(new Runnable() {
            @Override
            public void run() {
                if (mShowFaceOutlineAni.isRunning()) {
                    return;
                }

                // Ending the opposite fade jumps it to its final alpha so the two animators don't
                // fight over the same property.
                mHideFaceOutlineAni.end();
                mShowFaceOutlineAni.start();

            }
        });
    }

    public void hideFaceImage() {
        if (!mIsFaceOutLineShow) {
            return;
        }
        mIsFaceOutLineShow = false;
        mFaceOutLineView.post(new Runnable() {
            @Override
            public void run() {
                if (mHideFaceOutlineAni.isRunning()) {
                    return;
                }
                // Same as in showFaceImage: the fade-in is finished first so only the fade-out
                // drives the alpha.
                mShowFaceOutlineAni.end();
                mHideFaceOutlineAni.start();
            }
        });
    }

    /**
     * No flag guards this; each call shows the spinner and restarts its rotation from 0 degrees.
     */
    public void showWaitingAni() {
        mWaitProgressImageView.post(new Runnable() {
            @Override
            public void run() {
                mWaitProgressImageView.setVisibility(VISIBLE);
                mShowCircleProgressAni.start();
            }
        });
    }
}
