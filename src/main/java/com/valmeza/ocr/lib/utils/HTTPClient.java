package com.valmeza.ocr.lib.utils;

import com.valmeza.livingdetection.EsLivingDetectionManager;

public class HTTPClient {

    public static String post(String data) {
        MyLog.info("请求数据 ： " + data);
        // The body is form-style "req=" plus the data, sent without URL encoding, to /clc/push
        // under the living-detection service base URL.
        return HTTPUtil.doPost(EsLivingDetectionManager.service_base_url + "/clc/push", "req=" + data);
    }

}
