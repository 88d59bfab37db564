/*
 * Stand-in for the native liveness engine (libEsLivingDetection), which can't be had here: a
 * Robolectric shadow of jni.EsLivingDetection, listed in robolectric.properties. It is not the
 * engine's algorithm; it answers each frame from the frame's brightness and the session's state:
 *  - verifyInit takes the actions (digits 1 to 6) and, from JNIUtil.getInitMsg, the strict mode;
 *  - an action ends after FRAMES_PER_ACTION usable frames (-98 when another follows);
 *  - a frame too dark or too bright gives the matching title_ prompt and no progress;
 *  - in strict mode a colour step follows (-97 with the colours); each frame tagged as a new colour
 *    passes one colour; a dark colour frame is unusable (-96), three in a row restart the colours
 *    (-95), a bright one gives -94;
 *  - then 100 with a verifyMsg signed over the session token and the frames seen.
 */
package standin;

import android.content.Context;
import com.alibaba.fastjson.JSONObject;
import com.valmeza.livingdetection.jni.EsLivingDetection;
import com.valmeza.livingdetection.jni.JNIUtil;
import com.valmeza.livingdetection.jni.LDTResult;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

@Implements(EsLivingDetection.class)
public class NativeEngineStandIn {
    public static final int FRAMES_PER_ACTION = 3;
    public static final int DARK = 50;
    public static final int BRIGHT = 210;
    public static final String COLORS = "#FF0000,#00FF00,#0000FF";
    private static final String[] ACTION_PROMPTS = {"", "9", "10", "11", "12", "13", "8"};

    private static String actions = "";
    private static boolean strict;
    private static String sessionToken;
    private static int action, framesInAction, framesSeen, colorsPassed, unusableColorFrames;
    private static boolean colorAnnounced, colorSkipped;
    private static MessageDigest frameDigest;

    @Resetter
    public static synchronized void reset() {
        actions = "";
        sessionToken = null;
    }

    @Implementation
    protected static void init() {
    }

    @Implementation
    protected static int initBlinkModel() {
        return 1;
    }

    @Implementation
    protected static synchronized LDTResult verifyInit(Context context, int livingType, String license, boolean isStrictMode) {
        String digits = String.valueOf(livingType);
        if (!digits.matches("[1-6]+")) {
            return new LDTResult(0, "不支持的活体类型：" + livingType, "");
        }
        String initMsg = JNIUtil.getInitMsg(context);
        actions = digits;
        strict = JSONObject.parseObject(initMsg).getIntValue("useStrictMode") == 1;
        sessionToken = null;
        return new LDTResult(100, "初始化成功", initMsg);
    }

    @Implementation
    protected static synchronized LDTResult startDetect(Context context, String token, byte[] rgbData, int imgwidth, int imgheight, boolean isColorDetect) {
        if (actions.isEmpty()) {
            return new LDTResult(0, "未初始化", "");
        }
        if (token == null || rgbData == null || rgbData.length != imgwidth * imgheight * 3 / 2) {
            return new LDTResult(0, "图像数据异常", "");
        }
        if (!token.equals(sessionToken)) {
            startSession(token);
        }
        framesSeen++;
        frameDigest.update(rgbData);
        int luma = meanLuma(rgbData, imgwidth * imgheight);
        if (action < actions.length()) {
            if (luma < DARK || luma > BRIGHT) {
                return answer(progress(), luma < DARK ? "title_5" : "title_4", 1);
            }
            if (++framesInAction < FRAMES_PER_ACTION) {
                return answer(progress(), "title_" + prompt(), 0);
            }
            framesInAction = 0;
            if (++action < actions.length()) {
                return answer(-98, "title_" + prompt(), 0);
            }
        }
        if (strict && !colorSkipped && colorsPassed < COLORS.split(",").length) {
            return colorFrame(luma, isColorDetect);
        }
        LDTResult done = new LDTResult(100, "title_14", verifyMsg());
        sessionToken = null;
        return done;
    }

    private static LDTResult colorFrame(int luma, boolean nextColor) {
        if (!colorAnnounced) {
            colorAnnounced = true;
            return new LDTResult(-97, "title_21", COLORS);
        }
        if (luma > BRIGHT) {
            return answer(-94, "title_15", 1);
        }
        if (luma < DARK) {
            return ++unusableColorFrames < 3 ? answer(-96, "title_5", 1) : answer(-95, "title_21", 1);
        }
        unusableColorFrames = 0;
        if (nextColor) {
            colorsPassed++;
        }
        return answer(progress(), "color", 0);
    }

    @Implementation
    protected static synchronized void stopDetect(Context context) {
        sessionToken = null;
    }

    @Implementation
    protected static synchronized void resetColorDetect(Context context) {
        colorAnnounced = false;
        colorsPassed = 0;
        unusableColorFrames = 0;
    }

    @Implementation
    protected static synchronized void skipColorfulDetect(Context context) {
        colorSkipped = true;
    }

    private static void startSession(String token) {
        sessionToken = token;
        action = framesInAction = framesSeen = colorsPassed = unusableColorFrames = 0;
        colorAnnounced = colorSkipped = false;
        try {
            frameDigest = MessageDigest.getInstance("SHA-256");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String prompt() {
        int type = actions.charAt(action) - '0';
        return type == 6 && framesInAction > 0 ? "1" : ACTION_PROMPTS[type];
    }

    private static int progress() {
        int total = actions.length() * FRAMES_PER_ACTION + (strict ? COLORS.split(",").length : 0);
        int done = Math.min(action, actions.length()) * FRAMES_PER_ACTION + framesInAction + colorsPassed;
        return 1 + 98 * done / total;
    }

    private static LDTResult answer(int process, String msg, int showFaceOutline) {
        return new LDTResult(process, msg, "", null, null, null, showFaceOutline);
    }

    private static int meanLuma(byte[] nv21, int pixels) {
        long sum = 0;
        for (int i = 0; i < pixels; i++) {
            sum += nv21[i] & 0xff;
        }
        return (int) (sum / pixels);
    }

    private static String verifyMsg() {
        JSONObject msg = new JSONObject(true);
        msg.put("token", sessionToken);
        msg.put("actions", actions);
        msg.put("frames", framesSeen);
        msg.put("digest", Base64.getEncoder().encodeToString(frameDigest.digest()));
        msg.put("sign", sign(msg));
        return Base64.getEncoder().encodeToString(msg.toJSONString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The signature the service checks: SHA-256 over token, actions, frames and digest.
     */
    public static String sign(JSONObject msg) {
        try {
            String text = msg.getString("token") + "|" + msg.getString("actions") + "|" + msg.getString("frames") + "|" + msg.getString("digest");
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
