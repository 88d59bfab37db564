/*
 * Static settings for error-log upload. init sets the upload flag and the app id, and
 * setBusinessId sets the id. upload, reached from MyLog.error, posts a JSON object with
 * businessId, appId and msg to the service's /clc/log path. It posts on the networkIO pool, so the
 * caller never waits on the network.
 */
package com.valmeza.livingdetection.util;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.ocr.lib.utils.HTTPUtil;

/**
 * Uploads error logs, with the business id of the current session, to the service when the host
 * turned upload on.
 */
public class LogManager {
    /**
     * Stays false until init turns it on, so errors logged before init are not uploaded.
     */
    private static boolean uploadOnError = false;
    private static String businessId;
    private static String appId;

    public static void init(Context context, boolean upload) {
        uploadOnError = upload;
        appId = context.getPackageName();
    }

    public static void setBusinessId(String token) {
        businessId = token;
    }

    static void upload(final String msg) {
        if (!uploadOnError) {
            return;
        }
        final JSONObject log = new JSONObject();
        log.put("businessId", businessId);
        log.put("appId", appId);
        log.put("msg", msg);
        AppExecutors.getInstance().networkIO().execute(new Runnable() {
            @Override
            public void run() {
                // The base URL is read when the task runs, not when it is queued.
                HTTPUtil.doPost(EsLivingDetectionManager.service_base_url + "/clc/log", log.toJSONString());
            }
        });
    }
}
