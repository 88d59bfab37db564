/*
 * Stand-in for the uni-app (weex) host's callback into page JavaScript: not part of the SDK.
 */
package com.taobao.weex.bridge;

/**
 * Only invoke is here; the weex JSCallback also has invokeAndKeepAlive, which keeps the callback
 * usable after a call.
 */
public interface JSCallback {
    void invoke(Object data);
}
