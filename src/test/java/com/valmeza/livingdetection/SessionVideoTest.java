/*
 * Runs full face sessions with the camera and microphone allowed, and checks the recorded video.
 * With recording on, the file sits at the path EsVideoManager derives from the token, holds the
 * encoded frames, and is deleted by the next session. With recording off, there is no file. The
 * last test drives VideoEncoder directly to check how an NV21 frame is reordered before it reaches
 * the codec.
 */
package com.valmeza.livingdetection;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Surface;

import com.valmeza.livingdetection.activity.FaceAuthActivity;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.bean.EsTitleLanguage;
import com.valmeza.livingdetection.videorecorder.EncoderParams;
import com.valmeza.livingdetection.videorecorder.MediaUtil;
import com.valmeza.livingdetection.videorecorder.VideoEncoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import standin.DeviceStandIn;
import standin.ServiceStandIn;

@RunWith(RobolectricTestRunner.class)
public class SessionVideoTest {
    private ServiceStandIn service;
    private Sdk sdk;

    @Before
    public void setUp() throws Exception {
        service = new ServiceStandIn();
        sdk = new Sdk(true);
        // Registers an AVC encoder that copies each input to its output, and a microphone that
        // records silence in real time, for sessions that record.
        DeviceStandIn.recorder();
    }

    @After
    public void tearDown() {
        service.close();
    }

    /**
     * One session: verifyInit comes before startLivingDetect, and the face screen can only be
     * launched once the SDK has asked for it. Three grey frames of level 128 then drive the
     * session to its result.
     */
    private EsLivingDetectResult session(String token) {
        sdk.results.clear();
        sdk.manager.verifyInit(2, EsTitleLanguage.EN);
        sdk.manager.startLivingDetect(token, sdk.results::add);
        DeviceStandIn.launch(FaceAuthActivity.class);
        DeviceStandIn.frames(128, 3);
        return sdk.awaitResult();
    }

    @Test
    public void aSessionWithVideoRecordsTheTokensFileAndTheNextSessionRemovesIt() throws Exception {
        // Turned on after setUp, since the Sdk constructor resets it to false.
        EsLivingDetectionManager.s_isOpenVideoRecorder = true;
        String token = service.token("v1");
        File video = session(token).getVideo();
        assertEquals(new File(EsVideoManager.getLivingDetectVideoPath(RuntimeEnvironment.getApplication(), token)), video);
        assertEquals(video, sdk.manager.getVideoFile(token));
        // The encoder copies frames unchanged and every frame byte is 128, so one encoded frame
        // alone adds 640 * 480 * 3 / 2 = 460800 such bytes.
        long frameBytes = 0;
        for (byte b : Files.readAllBytes(video.toPath())) {
            frameBytes += b == (byte) 128 ? 1 : 0;
        }
        assertTrue("holds an encoded frame", frameBytes >= DeviceStandIn.WIDTH * DeviceStandIn.HEIGHT * 3 / 2);

        // The second session must keep its own file and remove the first one's, as the Sdk
        // constructor leaves s_isDeleteVideoInNextAuth on.
        File next = session(service.token("v2")).getVideo();
        assertTrue(next.exists());
        assertFalse(video.exists());
    }

    @Test
    public void aSessionWithoutVideoRecordsNothing() {
        String token = service.token("v3");
        assertNull(session(token).getVideo());
        assertFalse(new File(EsVideoManager.getLivingDetectVideoPath(RuntimeEnvironment.getApplication(), token)).exists());
    }

    @Test
    public void framesAreTurnedToNv12AndRotatedBeforeEncoding() throws Exception {
        // 12 = 4 * 2 * 3 / 2, the size of one 4x2 frame; this codec also copies its input out
        // unchanged.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(12, 12, (in, out) -> out.put(in)));
        // The muxer gets a temporary file and is opened before the encoder starts; it is released
        // only after the encoder stops.
        MediaUtil.getDefault().setPath(File.createTempFile("video", ".mp4").getPath());
        MediaUtil.getDefault().initMuxer();
        List<byte[]> encoded = new ArrayList<>();
        VideoEncoder encoder = VideoEncoder.getInstance().setEncoderParams(new EncoderParams(4, 2, 1000, 25));
        encoder.setEncoderListener(encoded::add);
        encoder.StartEncodeH264Data();
        // 4x2 NV21: Y rows 0 1 2 3 / 4 5 6 7, then V U V U
        byte[] nv21 = {0, 1, 2, 3, 4, 5, 6, 7, 20, 10, 21, 11};
        encoder.encoderH264(nv21, Surface.ROTATION_0);
        encoder.encoderH264(nv21, Surface.ROTATION_0);
        encoder.stopEncodeH264();
        MediaUtil.getDefault().release();
        // turned clockwise to 2x4, chroma as U V U V
        assertArrayEquals(new byte[]{4, 0, 5, 1, 6, 2, 7, 3, 10, 20, 11, 21}, encoded.get(0));
    }
}
