package com.valmeza.livingdetection.bean;

import android.util.Base64;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * The token a caller hands to startLivingDetect: Base64 text of a JSON object with the session
 * token and the service's base URL.
 */
public class LDTToken {
    /**
     * Set only by fromJsonStr; there are no setters.
     */
    private String token;
    private String baseURL;

    /**
     * Throws on text that is not Base64 or not a JSON object.
     */
    public static LDTToken fromJsonStr(String str) {
        JSONObject json = JSONObject.parseObject(new String(Base64.decode(str, Base64.DEFAULT), StandardCharsets.UTF_8));
        LDTToken ldtToken = new LDTToken();
        // A missing key leaves that field null rather than throwing.
        ldtToken.token = json.getString("token");
        ldtToken.baseURL = json.getString("baseURL");
        return ldtToken;
    }

    public String getToken() {
        return token;
    }

    public String getBaseURL() {
        return baseURL;
    }
}
