/*
 * Opens one camera with camera2, built through Builder, with start() to open it and release() to
 * stop it. start() creates a HandlerThread, and every camera2 and ImageReader callback runs on its
 * handler. Opening waits for the TextureView's surface if that surface is not ready yet. Once the
 * device opens, createSession sends each frame both to the preview and to an ImageReader, whose
 * images are converted to NV21 and passed to CameraListener.onImageData. cameraThread doubles as
 * the started flag: start() sets it, release() clears it first, and the callbacks check it under
 * the lock so that late ones back off.
 */
package com.valmeza.livingdetection.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * Opens one camera with camera2, shows its preview on a TextureView and hands every preview frame
 * to the listener as NV21, on a camera thread of its own.
 */
public class CameraHelper implements TextureView.SurfaceTextureListener {
    /**
     * One size for both the preview buffer and the ImageReader, so every NV21 frame is 640x480,
     * which is 460800 bytes.
     */
    private static final Size PREVIEW_SIZE = new Size(640, 480);

    private final CameraListener cameraListener;
    private final String cameraId;
    private final Context context;
    private final TextureView previewView;
    /**
     * A Surface.ROTATION_ constant, 0 to 3; it is multiplied by 90 when the display orientation is
     * worked out.
     */
    private final int rotation;

    private HandlerThread cameraThread;
    private Handler cameraHandler;
    private CameraDevice cameraDevice;
    private CameraCaptureSession captureSession;
    private ImageReader imageReader;
    private Surface previewSurface;

    private CameraHelper(Builder builder) {
        cameraListener = builder.cameraListener;
        cameraId = builder.cameraId;
        context = builder.context;
        previewView = builder.previewView;
        rotation = builder.rotation;
    }

    /**
     * True only when the id is in the system's camera list; a CameraAccessException counts as not
     * usable.
     */
    public static boolean isCameraCanUse(Context context, String cameraId) {
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            return Arrays.asList(manager.getCameraIdList()).contains(cameraId);
        } catch (CameraAccessException e) {
            return false;
        }
    }

    /**
     * Opens the camera once the preview's surface exists; does nothing while it is open.
     */
    public synchronized void start() {
        // A second start() while open returns here, so there is only ever one camera thread and
        // one open request.
        if (cameraThread != null) {
            return;
        }
        cameraThread = new HandlerThread("CameraHelper");
        cameraThread.start();
        cameraHandler = new Handler(cameraThread.getLooper());
        // If the surface already exists, the camera opens now; otherwise onSurfaceTextureAvailable
        // opens it when the surface appears.
        if (previewView.isAvailable()) {
            openCamera(previewView.getSurfaceTexture());
        } else {
            previewView.setSurfaceTextureListener(this);
        }
    }

    /**
     * Stops the camera thread first, so no frame arrives after this returns, then closes the camera.
     */
    public void release() {
        HandlerThread thread;
        // Taking and clearing the field under the lock makes a second release() return at once and
        // tells pending callbacks to back off.
        synchronized (this) {
            thread = cameraThread;
            cameraThread = null;
        }
        if (thread == null) {
            return;
        }
        // quitSafely lets messages already due run, and join waits for them, so no frame or
        // session callback runs on that thread after this point.
        thread.quitSafely();
        try {
            thread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        // Closed only once the thread is gone, so no frame callback can touch a closed reader or
        // device.
        synchronized (this) {
            if (captureSession != null) {
                captureSession.close();
                captureSession = null;
            }
            if (cameraDevice != null) {
                cameraDevice.close();
                cameraDevice = null;
            }
            if (imageReader != null) {
                imageReader.close();
                imageReader = null;
            }
            if (previewSurface != null) {
                previewSurface.release();
                previewSurface = null;
            }
        }
    }

    @SuppressLint("MissingPermission")
    private synchronized void openCamera(final SurfaceTexture surfaceTexture) {
        // release() ran before the surface appeared, so opening is skipped.
        if (cameraThread == null) {
            return;
        }
        try {
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            manager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override
                public void onOpened(CameraDevice camera) {
                    synchronized (CameraHelper.this) {
                        // The camera opened after release(), so it is closed at once instead of
                        // kept.
                        if (cameraThread == null) {
                            camera.close();
                            return;
                        }
                        cameraDevice = camera;
                        try {
                            createSession(surfaceTexture);
                        } catch (Exception e) {
                            cameraListener.onCameraError(e);
                        }
                    }
                }

                @Override
                public void onClosed(CameraDevice camera) {
                    cameraListener.onCameraClosed();
                }

                @Override
                public void onDisconnected(CameraDevice camera) {
                    // close() leads to onClosed, so a disconnect reaches the listener as
                    // onCameraClosed and not as an error.
                    camera.close();
                }

                @Override
                public void onError(CameraDevice camera, int error) {
                    camera.close();
                    cameraListener.onCameraError(new IllegalStateException("camera " + cameraId + " error " + error));
                }
            }, cameraHandler);
        } catch (Exception e) {
            cameraListener.onCameraError(e);
        }
    }

    private void createSession(SurfaceTexture surfaceTexture) throws CameraAccessException {
        surfaceTexture.setDefaultBufferSize(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight());
        previewSurface = new Surface(surfaceTexture);
        // Holds at most two images; acquireLatestImage below drops the older frames when the
        // listener lags behind.
        imageReader = ImageReader.newInstance(PREVIEW_SIZE.getWidth(), PREVIEW_SIZE.getHeight(), ImageFormat.YUV_420_888, 2);
        imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
            @Override
            public void onImageAvailable(ImageReader reader) {
                Image image = reader.acquireLatestImage();
                if (image == null) {
                    return;
                }
                try {
                    cameraListener.onImageData(toNV21(image), image.getWidth(), image.getHeight());
                } finally {
                    // Closing in finally frees a reader slot even if the listener throws; with two
                    // slots, unclosed images would stall the stream.
                    image.close();
                }
            }
        }, cameraHandler);
        final CaptureRequest.Builder request = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
        request.addTarget(previewSurface);
        // Both surfaces are targets, so every frame is drawn and is also delivered to the reader.
        request.addTarget(imageReader.getSurface());
        cameraDevice.createCaptureSession(Arrays.asList(previewSurface, imageReader.getSurface()), new CameraCaptureSession.StateCallback() {
            @Override
            public void onConfigured(CameraCaptureSession session) {
                synchronized (CameraHelper.this) {
                    // Stored before the cameraThread check, so that a release() waiting on this
                    // thread still finds the session and closes it.
                    captureSession = session;
                    if (cameraThread == null) {
                        return;
                    }
                    try {
                        session.setRepeatingRequest(request.build(), null, cameraHandler);
                        CameraCharacteristics characteristics = ((CameraManager) context.getSystemService(Context.CAMERA_SERVICE)).getCameraCharacteristics(cameraId);
                        boolean front = characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_FRONT;
                        int sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                        int degrees = rotation * 90;
                        // The front lens is mirrored, so its sum is reversed. For example, a front
                        // sensor at 270 with rotation 0 gives (360-270)%360 = 90. A back sensor at
                        // 90 with rotation 1 gives (90-90+360)%360 = 0.
                        int displayOrientation = front ? (360 - (sensorOrientation + degrees) % 360) % 360 : (sensorOrientation - degrees + 360) % 360;
                        cameraListener.onCameraOpened(cameraDevice, cameraId, PREVIEW_SIZE, displayOrientation, front);
                    } catch (Exception e) {
                        cameraListener.onCameraError(e);
                    }
                }
            }

            @Override
            public void onConfigureFailed(CameraCaptureSession session) {
                cameraListener.onCameraError(new IllegalStateException("camera " + cameraId + " session configure failed"));
            }
        }, cameraHandler);
    }

    /**
     * YUV_420_888 to NV21: the Y rows, then V and U interleaved at half resolution.
     */
    private static byte[] toNV21(Image image) {
        int width = image.getWidth();
        int height = image.getHeight();
        Image.Plane[] planes = image.getPlanes();
        // The Y plane takes width*height bytes and chroma half that; 640x480 gives 307200 + 153600
        // = 460800.
        byte[] nv21 = new byte[width * height * 3 / 2];
        ByteBuffer y = planes[0].getBuffer();
        int pos = 0;
        for (int row = 0; row < height; row++) {
            // Seeks to each row's start, so any padding past width in the row stride is dropped.
            y.position(row * planes[0].getRowStride());
            y.get(nv21, pos, width);
            pos += width;
        }
        ByteBuffer u = planes[1].getBuffer();
        ByteBuffer v = planes[2].getBuffer();
        int rowStride = planes[1].getRowStride();
        int pixelStride = planes[1].getPixelStride();
        for (int row = 0; row < height / 2; row++) {
            for (int col = 0; col < width / 2; col++) {
                // One V,U pair per 2x2 pixel block, and the same index is read from both buffers.
                // For example, rowStride 640, pixelStride 2, row 1, col 3 gives 640 + 6 = 646.
                int i = row * rowStride + col * pixelStride;
                nv21[pos++] = v.get(i);
                nv21[pos++] = u.get(i);
            }
        }
        return nv21;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        openCamera(surface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself; stopping the
        // camera is left to release().
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * build() checks nothing; a missing listener, id, context or view fails only when the helper
     * first uses it.
     */
    public static final class Builder {
        private CameraListener cameraListener;
        private String cameraId;
        private Context context;
        private TextureView previewView;
        private int rotation;

        public Builder cameraListener(CameraListener cameraListener) {
            this.cameraListener = cameraListener;
            return this;
        }

        public Builder specificCameraId(String cameraId) {
            this.cameraId = cameraId;
            return this;
        }

        public Builder context(Context context) {
            this.context = context;
            return this;
        }

        public Builder previewOn(TextureView previewView) {
            this.previewView = previewView;
            return this;
        }

        /**
         * The display rotation, one of Surface.ROTATION_0 to ROTATION_270.
         */
        public Builder rotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public CameraHelper build() {
            return new CameraHelper(this);
        }
    }
}
