/*
 * Stand-in for the uni-app (weex) host's module base class: not part of the SDK. The host sets
 * mWXSDKInstance on each module it creates for a page.
 */
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

/**
 * Only the instance field is here; the weex WXModule also has the activity lifecycle and result
 * callbacks that a module can override.
 */
public abstract class WXModule {
    public WXSDKInstance mWXSDKInstance;
}
