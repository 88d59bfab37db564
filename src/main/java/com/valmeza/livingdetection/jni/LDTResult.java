/*
 * Carries one native detection result: progress, message, data, an optional upload policy string,
 * and outline point coordinates with a show flag. The constructors that take a policy also publish
 * it to the static EsLivingDetectionManager.__ossPolicy.
 */
package com.valmeza.livingdetection.jni;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.util.MyLog;

public class LDTResult {
    public int process;
    public String msg;
    public String data;
    public String ossPolicy;    // 云上传 policy
    /**
     * Point coordinates stored as the passed arrays; only the seven-argument constructor sets
     * them, the others leave x and y null.
     */
    public int[] x;
    public int[] y;
    public int isShowFaceOutline;

    public int getProcess() {
        return process;
    }

    public void setProcess(int process) {
        this.process = process;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public int[] getX() {
        return x;
    }

    public void setX(int[] x) {
        this.x = x;
    }

    public int[] getY() {
        return y;
    }

    public void setY(int[] y) {
        this.y = y;
    }

    public LDTResult(int process, String msg, String data) {
        this.process = process;
        this.msg = msg;
        this.data = data;
    }

    public LDTResult(int process, String msg, String data, String ossPolicy) {
        // Written for every call, null included and before the length check, so the static value
        // tracks the newest result even when this instance drops the policy.
        EsLivingDetectionManager.__ossPolicy = ossPolicy;

        this.process = process;
        this.msg = msg;
        this.data = data;
        // The field keeps the policy only when it is longer than 32 characters; a 20-character
        // string leaves it null.
        if (ossPolicy != null && ossPolicy.length() > 32) {
            this.ossPolicy = ossPolicy;
        }
    }

    /**
     * isShowPolygonFrame is stored as isShowFaceOutline.
     */
    public LDTResult(int process, String msg, String data, String ossPolicy, int[] x, int[] y, int isShowPolygonFrame) {
        EsLivingDetectionManager.__ossPolicy = ossPolicy;

        this.process = process;
        this.msg = msg;
        this.data = data;
        this.x = x;
        this.y = y;
        this.isShowFaceOutline = isShowPolygonFrame;
        if (ossPolicy != null && ossPolicy.length() > 32) {
            this.ossPolicy = ossPolicy;
        }
    }

    @Override
    public String toString() {
        String s = String.format("process=%d\nmsg=%s\ndata=%s\nossPolicy=%s\n", this.process, this.msg, this.data, this.ossPolicy);
        MyLog.debug(s);
        return s;
    }
}
