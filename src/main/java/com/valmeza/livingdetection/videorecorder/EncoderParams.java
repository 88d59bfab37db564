package com.valmeza.livingdetection.videorecorder;

/**
 * Size of the camera frames handed to VideoEncoder, and the bit rate and frame rate to encode at.
 */
public class EncoderParams {
    private final int frameWidth;
    private final int frameHeight;
    private final int videoQuality;
    private final int frameRate;

    /**
     * Stored as given; nothing here checks the values or matches them to the camera's frame size.
     */
    public EncoderParams(int frameWidth, int frameHeight, int videoQuality, int frameRate) {
        this.frameWidth = frameWidth;
        this.frameHeight = frameHeight;
        this.videoQuality = videoQuality;
        this.frameRate = frameRate;
    }

    public int getFrameWidth() {
        return frameWidth;
    }

    public int getFrameHeight() {
        return frameHeight;
    }

    public int getVideoQuality() {
        return videoQuality;
    }

    public int getFrameRate() {
        return frameRate;
    }
}
