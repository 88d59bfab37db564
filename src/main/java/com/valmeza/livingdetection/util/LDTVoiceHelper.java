package com.valmeza.livingdetection.util;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import com.valmeza.livingdetection.bean.EsLivingTitle;

import java.util.Locale;

/**
 * Plays the voice prompts in one assets folder (voice_cn, voice_jp, voice_kr or voice), one file a
 * prompt, named after the prompt in lower case; a new prompt cuts the one playing.
 */
public class LDTVoiceHelper {
    private final Context context;
    private final String assetFolder;
    private MediaPlayer player;

    public LDTVoiceHelper(Context context, String assetFolder) {
        // The application context, so the helper keeps no activity alive.
        this.context = context.getApplicationContext();
        this.assetFolder = assetFolder;
    }

    public void playByTitleEnum(EsLivingTitle.LivingTitleEnum titleEnum) {
        // Locale.ROOT keeps the lower-casing, and so the file name, the same on every device
        // locale.
        playByName(titleEnum.name().toLowerCase(Locale.ROOT));
    }

    public synchronized void playByName(String name) {
        // Releasing the old player is what cuts the prompt playing.
        if (player != null) {
            player.release();
        }
        player = new MediaPlayer();
        // openFd works only on assets stored uncompressed, so the .wav files must not be
        // compressed in the package.
        try (AssetFileDescriptor afd = context.getAssets().openFd(assetFolder + "/" + name + ".wav")) {
            player.setDataSource(afd);
            player.prepare();
            player.start();
        } catch (Exception e) {
            MyLog.error("播放语音失败 " + name + " : " + e.getMessage());
        }
    }
}
