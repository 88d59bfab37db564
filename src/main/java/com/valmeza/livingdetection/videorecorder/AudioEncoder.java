/*
 * startEncodeAACData starts a thread that fills codec input from the microphone and drains all
 * ready output to MediaUtil: the format goes to addTrack and the samples to putStream.
 * stopEncodeAAC clears the volatile flag and waits for that thread. Only after that does it
 * release the recorder and codec.
 */
package com.valmeza.livingdetection.videorecorder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * 音频编码: records the microphone and encodes it to AAC on a thread of its own, handing the audio
 * track and its samples to MediaUtil.
 */
public class AudioEncoder {
    /**
     * Mono 44.1 kHz, used for both the codec format and AudioRecord so that input and encoder
     * agree.
     */
    private static final int SAMPLE_RATE = 44100;
    private static final int BIT_RATE = 64000;

    private volatile boolean mIsEncoding = false;
    private AudioRecord mAudioRecord;
    private MediaCodec mMediaCodec;
    private Thread mThread;

    @SuppressLint("MissingPermission")
    public void startEncodeAACData() {
        try {
            mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaCodec.start();
        // The smallest buffer for mono 16-bit audio at this rate; it is doubled below to give the
        // recorder headroom.
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize * 2);
        mAudioRecord.startRecording();
        // Set before the thread starts, so its first loop check sees true.
        mIsEncoding = true;
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                while (mIsEncoding) {
                    // Waits up to 10 ms, since the timeout is in microseconds; on timeout the loop
                    // goes on to drain output.
                    int inputIndex = mMediaCodec.dequeueInputBuffer(10000);
                    if (inputIndex >= 0) {
                        ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
                        inputBuffer.clear();
                        // Blocks until the microphone has filled the buffer.
                        int read = mAudioRecord.read(inputBuffer, inputBuffer.remaining());
                        // Presentation time is in microseconds from the monotonic clock. A
                        // negative read result, an error code, queues an empty buffer instead of a
                        // negative length.
                        mMediaCodec.queueInputBuffer(inputIndex, 0, Math.max(read, 0), System.nanoTime() / 1000, 0);
                    }
                    // A timeout of 0 returns at once; the inner loop drains until no more output
                    // is ready.
                    int outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    while (outputIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaUtil.getDefault().addTrack(mMediaCodec.getOutputFormat(), false);
                        } else if (outputIndex >= 0) {
                            MediaUtil.getDefault().putStream(mMediaCodec.getOutputBuffer(outputIndex), bufferInfo, false);
                            mMediaCodec.releaseOutputBuffer(outputIndex, false);
                        }
                        outputIndex = mMediaCodec.dequeueOutputBuffer(bufferInfo, 0);
                    }
                }
            }
        }, "AudioEncoder");
        mThread.start();
    }

    /**
     * Waits for the encoding thread, then releases the microphone and the codec.
     */
    public void stopEncodeAAC() {
        // Cleared first, so the loop exits after its current pass; a microphone read that is in
        // progress still finishes.
        mIsEncoding = false;
        if (mThread == null) {
            return;
        }
        try {
            // Waits so that the recorder and codec are not released while the thread still uses
            // them.
            mThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        mThread = null;
        mAudioRecord.stop();
        mAudioRecord.release();
        mMediaCodec.stop();
        mMediaCodec.release();
    }
}
