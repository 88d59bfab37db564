/*
 * Stand-in for the device's camera sensor, display and microphone, which Robolectric does not
 * have. Its shadows are listed in robolectric.properties:
 *  - Preview: a TextureView is available at once, as once the display has drawn it;
 *  - Session: remembers the surfaces of the camera's repeating request;
 *  - Frame: gives the images of an ImageReader the planes of the frame handed to deliver();
 *  - OldCamera: the old camera API's takePicture hands back the JPEG set with picture()
 *    (Robolectric's own hands back no bytes).
 * deliver() hands one NV21 frame to the repeating request's ImageReader the way the sensor does,
 * so that the camera code reads it through ImageReader and Image as on a device, and waits until it
 * was read (a sensor at the rate the camera code keeps up with). cameras() adds
 * the back camera "0" and the front camera "1"; launch() starts the screen the SDK asked the system
 * for; recorder() gives Robolectric's video codec room for a frame and a microphone that records
 * silence at the real rate (Robolectric's own returns at once). Time passes for the SDK's threads
 * and the main looper's clock together (sleep, waitFor).
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.media.Image;
import android.media.ImageReader;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.TextureView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowTextureView;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

public class DeviceStandIn {
    private static final Map<ImageReader, List<byte[]>> frames = Collections.synchronizedMap(new WeakHashMap<>());
    private static final Map<ImageReader, Integer> read = new WeakHashMap<>();
    private static volatile Collection<Surface> targets = Collections.emptyList();

    public static final int WIDTH = 640;
    public static final int HEIGHT = 480;

    public static void cameras() throws CameraAccessException {
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        if (manager.getCameraIdList().length > 0) {
            return;
        }
        shadowOf(manager).addCamera("0", characteristics(CameraCharacteristics.LENS_FACING_BACK, 90));
        shadowOf(manager).addCamera("1", characteristics(CameraCharacteristics.LENS_FACING_FRONT, 270));
    }

    private static CameraCharacteristics characteristics(int facing, int orientation) {
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, facing);
        shadowOf(characteristics).set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        return characteristics;
    }

    /**
     * Starts the activity that the SDK last asked the system for, which must be of this type.
     */
    public static <T extends Activity> ActivityController<T> launch(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new IllegalStateException("the SDK started " + intent + ", not " + type.getName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    public static void recorder() {
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, new ShadowMediaCodec.CodecConfig(WIDTH * HEIGHT * 3 / 2, WIDTH * HEIGHT * 3 / 2, (in, out) -> out.put(in)));
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInDirectBuffer(ByteBuffer buffer, int sizeInBytes, boolean isBlocking) {
                int bytes = Math.min(buffer.remaining(), sizeInBytes);
                try {
                    Thread.sleep(bytes * 1000L / (44100 * 2));
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                buffer.position(buffer.position() + bytes);
                return bytes;
            }
        });
    }

    /**
     * Hands the camera frames of one grey level, one each 40 ms, once the camera streams.
     */
    public static void frames(int luma, int count) {
        byte[] frame = frame(luma);
        waitFor(() -> deliver(frame));
        for (int i = 1; i < count; i++) {
            sleep(40);
            deliver(frame);
        }
        sleep(40);
    }

    /**
     * Hands camera frames of one grey level, one each 40 ms, until the condition holds; once a
     * session ends, the camera stops streaming before its result comes, and frames find no camera.
     */
    public static void framesUntil(int luma, BooleanSupplier condition) {
        byte[] frame = frame(luma);
        waitFor(() -> {
            deliver(frame);
            sleep(40);
            return condition.getAsBoolean();
        });
    }

    public static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new IllegalStateException("timed out");
            }
            sleep(10);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Hands one NV21 frame to the camera; returns false when no camera is streaming.
     */
    public static boolean deliver(byte[] nv21) {
        boolean delivered = false;
        for (Surface surface : targets) {
            if (!surface.getClass().getName().startsWith(ShadowImageReader.class.getName())) {
                continue;
            }
            ImageReader reader = ReflectionHelpers.getField(ReflectionHelpers.getField(surface, "this$0"), "imageReader");
            List<byte[]> sent = frames.computeIfAbsent(reader, r -> Collections.synchronizedList(new ArrayList<>()));
            sent.add(nv21);
            Canvas canvas = surface.lockCanvas(null);
            surface.unlockCanvasAndPost(canvas);
            delivered = true;
            synchronized (read) {
                long deadline = System.nanoTime() + 2_000_000_000L;
                while (read.getOrDefault(reader, 0) < sent.size() && System.nanoTime() < deadline) {
                    try {
                        read.wait(10);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        return delivered;
    }

    /**
     * An NV21 frame of one grey level, at the camera's preview size.
     */
    public static byte[] frame(int luma) {
        byte[] nv21 = new byte[WIDTH * HEIGHT * 3 / 2];
        Arrays.fill(nv21, 0, WIDTH * HEIGHT, (byte) luma);
        Arrays.fill(nv21, WIDTH * HEIGHT, nv21.length, (byte) 128);
        return nv21;
    }

    @Implements(Camera.class)
    public static class OldCamera extends ShadowCamera {
        private static byte[] picture = new byte[0];

        @RealObject
        private Camera camera;

        /**
         * What the old camera's sensor sees: a JPEG.
         */
        public static void picture(byte[] jpeg) {
            picture = jpeg;
        }

        @Implementation
        @Override
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
            if (shutter != null) {
                shutter.onShutter();
            }
            if (jpeg != null) {
                jpeg.onPictureTaken(picture, camera);
            }
        }
    }

    @Implements(TextureView.class)
    public static class Preview extends ShadowTextureView {
        private SurfaceTexture texture;

        @Implementation
        protected boolean isAvailable() {
            // Always true in this stub; a real TextureView reports available only once its
            // SurfaceTexture exists after it has been attached and drawn.
            return true;
        }

        @Implementation
        protected SurfaceTexture getSurfaceTexture() {
            if (texture == null) {
                texture = new SurfaceTexture(false);
            }
            return texture;
        }
    }

    @Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
    public static class Session extends ShadowCameraCaptureSessionImpl {
        @Resetter
        public static void reset() {
            targets = Collections.emptyList();
            frames.clear();
            synchronized (read) {
                read.clear();
            }
        }

        private Collection<Surface> streaming = Collections.emptyList();

        @Implementation(minSdk = 28)
        @Override
        protected int setRepeatingRequest(CaptureRequest request, CameraCaptureSession.CaptureCallback callback, Handler handler) {
            streaming = ReflectionHelpers.callInstanceMethod(request, "getTargets");
            targets = streaming;
            return 1;
        }

        @Implementation(minSdk = 28)
        @Override
        protected void close() {
            if (targets == streaming) {
                targets = Collections.emptyList();
            }
            super.close();
        }
    }

    @Implements(className = "android.media.ImageReader$SurfaceImage")
    public static class Frame extends ShadowImageReader.ShadowSurfaceImage {
        @RealObject
        private Image image;

        /**
         * The planes of a semi-planar device: Y, then U and V interleaved with a pixel stride of 2.
         */
        @Implementation
        protected Image.Plane[] getPlanes() {
            ImageReader reader = ReflectionHelpers.getField(image, "this$0");
            byte[] nv21 = frames.get(reader).get((int) image.getTimestamp() - 1);
            synchronized (read) {
                read.put(reader, (int) image.getTimestamp());
                read.notifyAll();
            }
            int size = reader.getWidth() * reader.getHeight();
            return new Image.Plane[]{
                    plane(ByteBuffer.wrap(nv21, 0, size), reader.getWidth(), 1),
                    plane(ByteBuffer.wrap(nv21, size + 1, size / 2 - 1), reader.getWidth(), 2),
                    plane(ByteBuffer.wrap(nv21, size, size / 2 - 1), reader.getWidth(), 2)};
        }

        private static Image.Plane plane(final ByteBuffer buffer, final int rowStride, final int pixelStride) {
            final ByteBuffer slice = buffer.slice();
            return new Image.Plane() {
                @Override
                public int getRowStride() {
                    return rowStride;
                }

                @Override
                public int getPixelStride() {
                    return pixelStride;
                }

                @Override
                public ByteBuffer getBuffer() {
                    return slice;
                }
            };
        }
    }
}
