package com.valmeza.livingdetection.util;

import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.ocr.lib.utils.HTTPUtil;

public class HTTPClient {

    public static String post(String data) {
        MyLog.info("请求数据 ： " + data);
        // The body is form-style "req=" plus the data, sent without URL encoding, to /clc/push
        // under the living-detection service base URL.
        return HTTPUtil.doPost(EsLivingDetectionManager.service_base_url + "/clc/push", "req=" + data);
    }

    /**
     * Hands the engine's verifyMsg, with the session token, to the service; returns its JSON answer
     * (code, msg, recID), or "" when the service can't be reached.
     */
    public static String postVerifyMsg(String token, String verifyMsg) {
        JSONObject req = new JSONObject();
        req.put("token", token);
        req.put("verifyMsg", verifyMsg);
        return HTTPUtil.doPost(EsLivingDetectionManager.service_base_url + "/clc/verify", req.toJSONString());
    }

}
