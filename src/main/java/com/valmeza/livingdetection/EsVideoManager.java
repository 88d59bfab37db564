/*
 * Maps a detection token to a per-session video file in the app's external Movies directory, and
 * finds or deletes those files. The file name is a fixed prefix plus the hex MD5 of the
 * Base64-decoded token, so the same token always resolves to the same path. The shared prefix lets
 * RemoveAllLDTVideo delete every session's video while leaving other files in place.
 */
package com.valmeza.livingdetection;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.valmeza.livingdetection.device.ByteUtils;
import com.valmeza.livingdetection.device.HashUtils;
import com.valmeza.livingdetection.util.StringUtil;

import java.io.File;

public class EsVideoManager {
    static final String videoPrefixName = "ES_LDT_VIDEO";

    /**
     * 将 token  转成 符合 安卓系统的 名字
     * @param token
     * @return
     */
    private static String token2SafeString(String token) {
        // A token that cannot be decoded yields an empty string, so its path becomes the bare
        // prefix plus suffix, the same path for every such token.
        try {
            return ByteUtils.toHexString(HashUtils.digest(HashUtils.HashAlgorithm.MD5.getAlgorithm(), Base64.decode(token, Base64.DEFAULT)));
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 获取活体检测 服务的 Video 的全路径名，默认后缀名为 mp4
     * @param context : 必传
     * @param token : 必传
     * @return
     */
    public static String getLivingDetectVideoPath(Context context, String token) {
        return getLivingDetectVideoPath(context, token, "mp4");
    }
    public static String getLivingDetectVideoPath(Context context, String token, String suffix) {
        try {
            String safeToken = token2SafeString(token);
            // For example, suffix "mp4" gives <Movies dir>/ES_LDT_VIDEO<32 hex chars>.mp4. If the
            // external directory is unavailable this throws, and the method returns an empty
            // string.
            return String.format("%s/%s%s.%s", context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath(), videoPrefixName,safeToken, suffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    public static File getLDTVideo(Context context, String token) {
        String videoName = getLivingDetectVideoPath(context, token);
        // Returns null both when no path could be built and when the file does not exist.
        if (StringUtil.isBlank(videoName)) {
            return null;
        }
        File videoFile = new File(videoName);
        if (videoFile.exists()) {
            return videoFile;
        }
        return null;
    }

    public static void RemoveAllLDTVideo(Context context) {
        // Movies 文件夹
        File moviesDIR = new File(context.getExternalFilesDir(Environment.DIRECTORY_MOVIES).getPath());
        if (moviesDIR.exists() && moviesDIR.isDirectory()) {
            File[] items = moviesDIR.listFiles();
            for (int i = 0; i < items.length; i++) {
                // Only names starting with the prefix are removed, and delete results are ignored.
                if (items[i].getName().startsWith(videoPrefixName)) {
                    items[i].delete();
                }
            }
        }
    }
}
