/*
 * Writes encoded audio and video samples into one MPEG-4 file through a single shared MediaMuxer.
 * Callers set the path and call initMuxer, then each encoder registers its track with addTrack,
 * and the muxer starts only once both tracks exist. Until then putStream drops every sample.
 * release stops the muxer if it was started, frees it and clears the shared instance, so the next
 * getDefault returns a fresh object with empty track state.
 */
package com.valmeza.livingdetection.videorecorder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaUtil {
    private static MediaUtil instance;
    private static String TAG="MediaUtil";

    private MediaMuxer mMuxer;
    private boolean mIsAddAudioTrack=false;
    /**
     * Both track indexes stay -1 until addTrack registers that track, and putStream and release
     * test them to know whether the muxer has started.
     */
    private int mAudioTrackIndex=-1;//记录音频轨
    private int mVideoTrackIndex=-1;//记录视频轨
    private MediaFormat mVideoFormat=null;
    private MediaFormat mAudioFormat=null;
    private String path;
    /**
     * Creates the instance lazily with no lock; release sets it back to null so a new recording
     * starts from clean state.
     */
    public static MediaUtil getDefault(){
        if(instance==null){
            instance=new MediaUtil();
        }
        return instance;
    }
    MediaUtil(){
    }
    public boolean isAddAudioTrack(){
        return mIsAddAudioTrack;
    }
    //添加媒体轨 true视频轨 false音频轨
    public synchronized void addTrack(MediaFormat mediaFormat, boolean isVideo){
        // A repeated call for a track that is already registered is ignored, so a second format
        // change cannot add a duplicate track.
        if(!isVideo&&mAudioTrackIndex!=-1){
            return;
        }
        if(isVideo&&mVideoTrackIndex!=-1){
            return;
        }
        Log.e(TAG, String.format("添加音频轨和视频轨 :%d",isVideo?1:0));
        int index=mMuxer.addTrack(mediaFormat);
        if(isVideo) {
            this.mVideoFormat = mediaFormat;
            mVideoTrackIndex=index;
        }else{
            this.mAudioFormat=mediaFormat;
            mAudioTrackIndex=index;
        }
        // MediaMuxer needs every track added before start, so it starts only when the second of
        // the two tracks arrives.
        if(mVideoTrackIndex!=-1&&mAudioTrackIndex!=-1){
            mMuxer.start();
        }

    }
    public synchronized void putStream(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo,boolean isVideo) {
        // Samples that arrive before both tracks are registered are discarded, not buffered.
        if(mAudioTrackIndex==-1||mVideoTrackIndex==-1){
            Log.e(TAG,"音频轨和视频轨没有添加");
            return;
        }
        // Empty buffers and codec-config buffers are skipped; the muxer gets codec setup data from
        // the track format passed to addTrack.
        if (bufferInfo.size != 0 && (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
            // Restricts the buffer to the valid sample; for offset 0 and size 1200 the muxer reads
            // bytes 0 to 1199.
            buffer.position(bufferInfo.offset);
            buffer.limit(bufferInfo.offset+bufferInfo.size);
            mMuxer.writeSampleData(isVideo?mVideoTrackIndex:mAudioTrackIndex, buffer, bufferInfo);
        }
    }
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void initMuxer(){
        try {
            // The path must be set first; an IOException is rethrown unchecked.
            mMuxer = new MediaMuxer(path, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

    }
    public void release() {
        try{
            // stop() is only called when both tracks were added, since the muxer was only started
            // then; the muxer is released either way.
            if(mMuxer!=null) {
                try {
                    if(mAudioTrackIndex!=-1&&mVideoTrackIndex!=-1) {
                        mMuxer.stop();
                    }
                } finally {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
        }catch (Exception e){
            Log.e("ERROR", "关闭 mp4 编辑失败");
        }
        instance=null;

    }
}
