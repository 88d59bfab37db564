/*
 * Encodes camera preview frames to H.264 with a synchronous MediaCodec and passes each encoded
 * sample both to the MediaUtil muxer and to an optional listener. setEncoderParams creates,
 * configures and starts the codec. StartEncodeH264Data then enables encoding. Each encoderH264
 * call converts an NV21 frame to NV12, rotates it 90 degrees, queues it if an input buffer is
 * free, and drains every output buffer that is ready. stopEncodeH264 releases the codec, so
 * setEncoderParams must run again before encoding can resume.
 */
package com.valmeza.livingdetection.videorecorder;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**   视频编码
 * H.264
 */
public class VideoEncoder{
    /**标识是否正在进行编码**/
    private boolean mIsEncoding = false;
    private MediaCodec mMediaCodec;
    private EncoderListener mEncoderListener;
    /**
     * Source frame size in camera orientation; the conversion and rotation methods read it.
     */
    private int mFrameWidth, mFrameHeight;
    public interface EncoderListener{
        void h264(byte[] data);

    }

    private static VideoEncoder mVideoEncoder;
    private VideoEncoder(){

    }
    /**
     * Double-checked locking, so only one encoder is created even if the first calls race.
     */
    public static VideoEncoder getInstance(){
        if (mVideoEncoder == null){
            synchronized(VideoEncoder.class) {
                if(mVideoEncoder == null) {
                    mVideoEncoder = new VideoEncoder();
                }
            }
        }
        return mVideoEncoder;
    }

    public VideoEncoder setEncoderParams(EncoderParams params){
        try {

            mFrameWidth = params.getFrameWidth();
            mFrameHeight = params.getFrameHeight();
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
            // Width and height are swapped because every frame is rotated 90 degrees before
            // encoding; a 640x480 preview reaches the encoder as 480 wide and 640 high.
            MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, params.getFrameHeight(), params.getFrameWidth());
            format.setInteger(MediaFormat.KEY_BIT_RATE, params.getVideoQuality());
            format.setInteger(MediaFormat.KEY_FRAME_RATE, params.getFrameRate());
            // Semi-planar YUV420 is the NV12 layout, which is why frames are converted from NV21
            // first.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar);
            // Requests a key frame every 5 seconds.
            format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 5);
            mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            //直接调用stop停止的MediaCodec,直接start会报异常IllegalStateException
            //需要调用mMediaCodec.configure让其停止状态变为配置状态
            mMediaCodec.start();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return this;
    }

    /**
     * 开启编码
     * */
    public void StartEncodeH264Data() {
        mIsEncoding = true;
    }

    /**  Camera设备回调回来的任何数据帧NV21--->转换成NV12--->编码H264裸流
     * @param nv21
     * @param rotate
     */
    public void encoderH264(byte[] nv21,int rotate) {
        // Frames arriving before StartEncodeH264Data or after stopEncodeH264 are dropped.
        if(!mIsEncoding){
            return;
        }
        byte[] nv12 = NV21ToNV12(nv21, mFrameWidth, mFrameHeight);
        // ROTATION_90 turns the frame counterclockwise and any other value turns it clockwise;
        // both give a height-by-width picture.
        if (rotate == Surface.ROTATION_90)
            nv12 = rotateNV12Left(nv12, mFrameWidth, mFrameHeight);
        else
            nv12 = rotateNV21Right(nv12, mFrameWidth, mFrameHeight);
        int inputIndex;
        ByteBuffer[] inputBuffers;
        ByteBuffer[] outputBuffers;
        try {
            inputBuffers = mMediaCodec.getInputBuffers();
            outputBuffers = mMediaCodec.getOutputBuffers();
            // A timeout of 0 means no waiting; if no input buffer is free, this frame is not
            // encoded.
            inputIndex = mMediaCodec.dequeueInputBuffer(0);
            if (inputIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputIndex];
                inputBuffer.clear();
                inputBuffer.put(nv12);
                // The second clear resets position after put; the codec reads from the offset 0
                // and length passed to queueInputBuffer.
                inputBuffer.clear();
                // Presentation time is in microseconds, taken from System.nanoTime.
                mMediaCodec.queueInputBuffer(inputIndex, 0, nv12.length, System.nanoTime()/1000, MediaCodec.BUFFER_FLAG_KEY_FRAME);
            }

            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            // This status comes before the first encoded sample and registers the video track; the
            // muxer starts only once the audio track is added too.
            if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                MediaUtil.getDefault().addTrack(mMediaCodec.getOutputFormat(),true);
            }

            // Negative status codes end the loop, so after a format change draining resumes on the
            // next frame.
            while(outputIndex>=0){
                ByteBuffer buffer=outputBuffers[outputIndex];
                byte[] h264Data = new byte[bufferInfo.size];
                // get advances the buffer position, but putStream resets position and limit from
                // bufferInfo, so the muxer still receives the whole sample.
                buffer.get(h264Data);
                MediaUtil.getDefault().putStream(buffer,bufferInfo,true);
                //写数据
                if (null != mEncoderListener){
                    mEncoderListener.h264(h264Data);
                }
                // The buffer goes back to the codec only after both the muxer and the listener
                // have used it.
                mMediaCodec.releaseOutputBuffer(outputIndex, false);
                outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Throwable t) {
            // Any failure is printed and only this frame is lost; the next call tries again.
            t.printStackTrace();
        }
    }

    /**  把NV21格式转换成NV12格式yuv转换，Yuv420sp 从NV21转NV12
     * @param nv21
     * @param width
     * @param height
     * @return NV12格式
     */
    private byte[] NV21ToNV12(byte[] nv21, int width, int height) {
        // Y plane of w*h bytes plus half as many interleaved chroma bytes; 640x480 gives 307200 +
        // 153600 = 460800.
        byte[] nv12 = new byte[width * height * 3 / 2];
        int frameSize = width * height;
        System.arraycopy(nv21, 0, nv12, 0, frameSize);
        //UV互换
        for (int j = 0; j < frameSize / 2; j += 2) {
            nv12[frameSize + j + 1] = nv21[j + frameSize];
        }
        for (int j = 0; j < frameSize / 2; j += 2) {
            nv12[frameSize + j] = nv21[j + frameSize + 1];
        }
        return nv12;
    }

    /*************************** 旋转 *****
     *************************************/

    /** 把nv21格式图像向右(顺时针)旋转90度
     * @param nv21
     * @param width
     * @param height
     * @return rotate_90_nv21
     */
    private byte[] rotateNV21Right(byte[] nv21, int width, int height) {
        byte[] rotate_90_nv21 = new byte[width * height * 3 / 2];
        int y_offset = 0;
        // Output row j is input column j read from bottom to top; for width 4 and height 2 the
        // output begins nv21[4], nv21[0].
        for (int j = 0; j < width; j++) {
            for (int i = height - 1; i >= 0; i--) {
                rotate_90_nv21[y_offset++] = nv21[i * width + j];
            }
        }
        int offset = width * height;
        //UV从末尾倒序写入
        int uv_offset = rotate_90_nv21.length - 1;
        // Chroma pairs are taken from the rightmost column pair leftward and written from the
        // array end backward.
        for (int j = width - 1; j > 0; j -= 2) {
            for (int i = 0; i < height / 2; i++) {
                int index = offset + i * width + j;
                rotate_90_nv21[uv_offset] = nv21[index];
                rotate_90_nv21[uv_offset - 1] = nv21[index - 1];
                uv_offset -= 2;
            }
        }
        return rotate_90_nv21;
    }

    /** 把nv21格式图像向左(逆时针)旋转90度
     * @param nv12
     * @param width
     * @param height
     * @return rotated
     */
    public byte[] rotateNV12Left(byte[] nv12, int width, int height) {
        byte[] rotated = new byte[width * height * 3 / 2];
        int y_offset = 0;
        // Y plane: input columns from right to left, each read top to bottom; it uses the size
        // fields, which equal the parameters at the call site.
        for (int j = mFrameWidth - 1; j >= 0; j--) {
            for (int i = 0; i < mFrameHeight; i++) {
                rotated[y_offset++] = nv12[i * mFrameWidth + j];
            }
        }
        int uv_offset = width * height;
        //NV12布局格式：Y Y Y Y U V U V ... 即UV交错存放，UV成对按列旋转
        for (int j = width - 2; j >= 0; j = j - 2) {
            for (int i = 0; i < height / 2; i++) {
                rotated[y_offset] = nv12[uv_offset + i * width + j];//偶数列U
                rotated[y_offset + 1] = nv12[uv_offset + i * width + j + 1];//奇数列V
                y_offset += 2;
            }
        }
        return rotated;
    }

    public void setEncoderListener(EncoderListener mEncoderListener) {
        this.mEncoderListener = mEncoderListener;
    }
    /**
     * 停止编码
     * */
    public void stopEncodeH264() {
        // The flag is cleared first so encoderH264 stops before the codec is released and set to
        // null.
        mIsEncoding = false;

        if(mMediaCodec!=null){
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec=null;
        }
    }
}
