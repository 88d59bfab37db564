package com.valmeza.livingdetection.util;

import android.app.Activity;
import android.view.WindowManager;

public class DeviceUtils {
    /**
     * Sets the brightness of the activity's window only, from 0 (darkest) to 255 (brightest).
     */
    public static void setScreenBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // 128 gives about 0.5; a negative value makes the window use the user's own brightness
        // setting.
        lp.screenBrightness = brightness / 255f;
        activity.getWindow().setAttributes(lp);
    }
}
