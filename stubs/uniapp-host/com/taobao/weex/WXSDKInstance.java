/*
 * Stand-in for the uni-app (weex) host's page instance: not part of the SDK. The host program
 * creates one per page; the SDK's module only asks it for the page's Context.
 */
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {
    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
