package com.valmeza.livingdetection.camera;

import android.hardware.camera2.CameraDevice;
import android.util.Size;

public interface CameraListener {
    /**
     * displayOrientation is in degrees, a multiple of 90; isMirror is true for a front camera.
     */
    void onCameraOpened(CameraDevice cameraDevice, String cameraId, Size previewSize, int displayOrientation, boolean isMirror);

    /**
     * Called after every close of the device, whatever caused it.
     */
    void onCameraClosed();

    void onCameraError(Exception e);

    /**
     * One preview frame in NV21, previewSize wide and high; called on the camera thread.
     */
    void onImageData(byte[] nv21, int width, int height);
}
