/*
 * Writes timestamped log lines to three places: logcat under one tag, the in-memory logBuffer that
 * callers may read and clear, and an appended file in the app's files directory. init sets the
 * directory and creates the buffer, so it must run before any other method. Each level method
 * prefixes the current time and passes the line to write2File.
 */
package com.valmeza.ocr.lib.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MyLog {

    private static final String logTag = "eSandOcr";

    private static String logPath;

    //保存的日志信息
    public static StringBuilder logBuffer;

    /**
     * Until this runs, logBuffer is null and every logging call or resetLogBuffer throws on the
     * buffer.
     */
    public static void init(Context context) {
        logPath = getFilePath(context);
        logBuffer = new StringBuilder();
        Log.w(logTag, "logPath:" + logPath);
    }

    public static void resetLogBuffer() {
        logBuffer.setLength(0);
    }

    private static String getFilePath(Context context) {
        File path = null;
        // Uses the app's external files directory when primary external storage is not removable,
        // otherwise internal storage. A null directory leaves logPath null.
        if (!Environment.isExternalStorageRemovable()) {
            path = context.getExternalFilesDir(null);
        } else {
            path = context.getFilesDir();
        }
        return path != null ? path.getPath() : null;
    }

    private static void write2File(String infoStr) {
        // Appended before the path check, so lines still collect in memory when no file can be
        // written; the buffer grows until resetLogBuffer clears it.
        logBuffer.append(infoStr);
        if (logPath == null) return;
        String logFile = logPath + "/" + logTag + ".log";
        File path = new File(logPath);
        if (!path.exists()) {
            path.mkdirs();
        }
        BufferedWriter writer = null;
        FileOutputStream fos = null;
        try {
            // Opens in append mode for each message and closes afterwards, so nothing is held open
            // between calls.
            fos = new FileOutputStream(logFile, true);
            writer = new BufferedWriter(new OutputStreamWriter(fos));
            writer.write(infoStr + "\n");
        } catch (IOException e) {
            // Logged to logcat only: going through error would call write2File again.
            Log.e(logTag, "MyLog write2File error:" + e.getMessage());
        } finally {
            try {
                if (writer != null) writer.close();
                if (fos != null) fos.close();
            } catch (IOException e) {
                Log.e(logTag, "MyLog write2File error:" + e.getMessage());
            }
        }
    }

    /**
     * Unlike the other levels, this sends to logcat before writing the file.
     */
    public static void error(String strErr) {
        strErr = "[" + getCurrentTime() + "]---> " + strErr;
        Log.e(logTag, strErr);
        write2File(strErr);
    }

    public static void warn(String strInfo) {
        strInfo = "[" + getCurrentTime() + "]---> " + strInfo;
        write2File(strInfo);
        Log.w(logTag, strInfo);
    }

    public static void info(String strinfo) {
        strinfo = "[" + getCurrentTime() + "]---> " + strinfo;
        write2File(strinfo);
        Log.i(logTag, strinfo);
    }

    /**
     * Debug lines go to logcat at warning level.
     */
    public static void debug(String strInfo) {
        strInfo = "[" + getCurrentTime() + "]---> " + strInfo;
        write2File(strInfo);
        Log.w(logTag, strInfo);
    }

    /**
     * 获得当前时间
     */
    public static String getCurrentTime() {

        Date date = new Date(System.currentTimeMillis());
        // A new formatter is made on each call. The time part uses hyphens, for example
        // 14-05-09-123.
        SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss-SSS", Locale.getDefault());
        return timeFormat.format(date);
    }


}
