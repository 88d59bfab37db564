/*
 * Shows the back camera's preview on this SurfaceView with the old Camera API. The camera and the
 * surface can become ready in either order. created opens the camera and starts the preview if the
 * surface exists, and surfaceCreated starts it if the camera is already open. Losing the surface
 * releases the camera, so created has to be called again to reopen it.
 */
package com.valmeza.ocr.lib.view;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.valmeza.ocr.lib.utils.MyLog;

/**
 * Preview of the back camera for the OCR camera screen, on the old camera API.
 */
public class CustomCameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera camera;
    /**
     * True between surfaceCreated and surfaceDestroyed; tells created whether it can start the
     * preview at once.
     */
    private boolean hasSurface;

    public CustomCameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /**
     * Opens the camera and starts its preview; does nothing while the camera is open or before the
     * camera permission is granted.
     */
    public void created() {
        if (camera != null || getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        try {
            camera = Camera.open();
            if (hasSurface) {
                startPreview(getHolder());
            }
        } catch (Exception e) {
            MyLog.error("打开相机失败：" + e.getMessage());
            // If the preview fails to start, the open camera is released and the field cleared, so
            // a later created call can try again.
            release();
        }
    }

    private void startPreview(SurfaceHolder holder) throws Exception {
        camera.setPreviewDisplay(holder);
        camera.startPreview();
    }

    public void focus() {
        if (camera != null) {
            // No callback is passed, so the focus result is not reported.
            camera.autoFocus(null);
        }
    }

    /**
     * Throws when the camera is not open.
     */
    public void takePhoto(Camera.PictureCallback callback) {
        camera.takePicture(null, null, callback);
    }

    public void release() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        hasSurface = true;
        if (camera != null) {
            try {
                startPreview(holder);
            } catch (Exception e) {
                MyLog.error("相机预览失败：" + e.getMessage());
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        hasSurface = false;
        release();
    }
}
