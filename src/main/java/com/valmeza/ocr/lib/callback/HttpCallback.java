package com.valmeza.ocr.lib.callback;

/**
 * HTTPUtil.post calls this on its network thread, not the main thread.
 */
public interface HttpCallback {
    /**
     * stateCode is the HTTP status, or -1 when the service could not be reached.
     */
    void onCompeleted(int stateCode, String repStr);
}
