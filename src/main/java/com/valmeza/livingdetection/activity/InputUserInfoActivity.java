/*
 * Hosts a full-screen WebView that shows local HTML asset pages for entering user info. It exposes
 * its own @JavascriptInterface methods to the page as "InputUserInfo", so the page can start OCR,
 * read the OCR result, image and config, and move on to face authentication. The static token and
 * callback must be set by startInputUserInfoActivity before the activity starts. The static
 * __currentPage picks the page to load. onStop reports ELD_EXIT through the callback unless
 * callFinish marks the stop as a deliberate transition.
 */
package com.valmeza.livingdetection.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.EsLivingDetectResult;
import com.valmeza.livingdetection.biz.EsLivingDetectCallback;
import com.valmeza.livingdetection.constants.EsLivingDetectErrorCode;
import com.valmeza.livingdetection.util.AppExecutors;
import com.valmeza.livingdetection.util.MyLog;
import com.valmeza.ocr.lib.OCRManager;
import com.valmeza.ocr.lib.activity.OCRCameraActivity;
import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.ifaa.esfaceauth.R;

import java.nio.charset.StandardCharsets;

public class InputUserInfoActivity extends Activity {
    /**
     * Asset URL for the next load. Null means onCreate picks the default. Because it is static, a
     * new instance after OCR reopens the back or front page that toOCR chose. onDestroy and
     * RPVAuthn reset it.
     */
    public static String __currentPage = null;
    private static final int MY_PERMISSIONS_REQUEST = 1;
    private static Context mContext;
    private static EsLivingDetectCallback esLivingDetectCallback;
    /**
     * Set to true before a deliberate finish or OCR launch so the next onStop skips the exit
     * report. onStop clears it, so it covers one stop only.
     */
    public boolean callFinish = false;
    private WebView mWebView;
    /**
     * Pending toast message; showError shows it once and then clears it.
     */
    private String mError;
    private OcrResult ocrResult;
    /**
     * One-shot failure flag that getIsError reads and clears.
     */
    private boolean isError = false;
    /**
     * Static, so the "asked before" state outlives this instance and toOCR can tell a permanent
     * denial from a first request.
     */
    private static boolean cameraPermissionRequested = false;
    private static String mToken;

    public static void startInputUserInfoActivity(Context context, String currentToken,EsLivingDetectCallback callback) {
        Intent intent = new Intent(context, InputUserInfoActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Stores a copy through a UTF-8 byte round trip in a static field that toOCR and
        // getCurrentToken read.
        mToken = new String(currentToken.getBytes(StandardCharsets.UTF_8));

        // Shared by all instances; every reported outcome goes through this callback.
        InputUserInfoActivity.esLivingDetectCallback = callback;
        context.startActivity(intent);
        InputUserInfoActivity.mContext = context;
    }

    final OCRCallback ocrCallback = new OCRCallback() {

        @Override
        public void onSuccess(OcrResult result) {
            // Kept for getOCRResult and getOCRImg, which the page polls after returning.
            ocrResult = result;
        }

        @Override
        public void onError(OcrResult result) {
            mError = "识别失败，请重新识别";
            isError = true;
            // A camera-permission failure ends the whole flow with ELD_PERMISSION; any other error
            // only shows a toast, so the page can retry.
            if(result.getCode().equals(OCRErrorCode.CAMERA_PERMISSION_EXCEPTION.getValue())){
                EsLivingDetectResult elr = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PERMISSION, "申请摄像头权限被拒绝", "");
                if (esLivingDetectCallback != null) {
                    esLivingDetectCallback.onFinish(elr);
                } else {
                    MyLog.error("onRequestPermissionResult esLivingDetectCallback 已经被释放");
                }
                // Set before finish so the coming onStop does not report ELD_EXIT as well.
                callFinish = true;
                finish();
                onStop();
            } else {
                showError();
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(__currentPage == null){
            // The back-side page is the default only when both ocrFirst and withOCR are set;
            // otherwise the plain input page is used.
            if(EsLivingDetectionManager.g_config.ocrFirst && EsLivingDetectionManager.g_config.withOCR){
                __currentPage = "file:///android_asset/html/input_user_info_back.html";
            } else {
                __currentPage = "file:///android_asset/html/input_user_info.html";
            }
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_input_user_info);
        initWebView();
        if (mError != null) {
            showToast(mError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows any OCR error message left while the OCR screen covered this activity.
        showError();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Example: toOCR sets callFinish to true, the OCR camera covers the activity, and onStop
        // only resets the flag. Leaving the app with the flag false reports ELD_EXIT.
        if(callFinish){
            callFinish = false;
        } else {
                EsLivingDetectResult elr = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_EXIT, "程序退出/页面被置于后台 （页面不可见）", "");
                if (esLivingDetectCallback != null) {
                    esLivingDetectCallback.onFinish(elr);
                } else {
                    MyLog.error("onStop esLivingDetectCallback 已经被释放");
                }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing this makes the next launch start again from the default page.
        __currentPage = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        com.valmeza.ocr.lib.utils.MyLog.debug("InputUserInfoActivity.onRequestPermissionsResult");
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST:
                for (int i = 0; i < grantResults.length; i++) {
                    int permission = grantResults[i];
                    String requestPermission = permissions[i];
                    // Only a denied CAMERA entry closes the activity; other denied permissions are
                    // ignored.
                    if (permission == PackageManager.PERMISSION_DENIED && requestPermission.equals(Manifest.permission.CAMERA)) {
                        finish();
                    }
                }
                break;
        }
    }

    // 加载页面
    private void initWebView() {
        MyLog.debug("__currentPage : "+__currentPage);
        // Sets up the WebView once per instance.
        if(mWebView == null){
            mWebView = findViewById(R.id.wv_input_user_info);
            mWebView.getSettings().setJavaScriptEnabled(true);
            mWebView.loadUrl(__currentPage);
            mWebView.setWebChromeClient(new WebChromeClient());
            // The page reaches the annotated methods of this activity as window.InputUserInfo.
            mWebView.addJavascriptInterface(this, "InputUserInfo");
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Local asset links stay inside the WebView and all other URLs go to an
                    // external ACTION_VIEW handler. Returning true stops the WebView from loading
                    // any URL by itself.
                    if (isLocalAssetUrl(url)) {
                        view.loadUrl(url);
                    } else {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                        } catch (ActivityNotFoundException e) {
                            MyLog.error("no activity for url : " + url);
                        }
                    }
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                }
            });
        }
    }

    private static boolean isLocalAssetUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return "file".equalsIgnoreCase(uri.getScheme())
                && (uri.getAuthority() == null || uri.getAuthority().isEmpty())
                && path != null
                && path.startsWith("/android_asset/")
                && !path.contains("..");
    }

    @JavascriptInterface
    public void RPVAuthn() {
        // Hands the same callback to face authentication. callFinish keeps the following onStop
        // from reporting ELD_EXIT, and clearing the page makes the next launch start at the
        // default.
        FaceAuthActivity.startFaceAuthActivity(EsLivingDetectionManager.context, EsLivingDetectionManager.sg_currentLivingType, esLivingDetectCallback);
        callFinish = true;
        __currentPage = null;
        finish();
    }

    @JavascriptInterface
    public void showError() {
        // Calls from JavaScript arrive on a WebView background thread, so the toast work is posted
        // to the main thread.
        AppExecutors.getInstance().mainThread().execute(new Runnable() {
            @Override
            public void run() {
                if(mError == "用户取消") {
                    mError = null;
                }
                if (mError != null) {
                    showToast(mError);
                    mError = null;
                }
            }
        });
    }

    @JavascriptInterface
    public String getIsError() {
        // Returns the marker once per OCR failure, then null until the next failure.
        if (isError) {
            isError = false;
            return "错误";
        }
        return null;
    }

    @JavascriptInterface
    public String getOCRResult() {
        if (ocrResult != null) {
            return ocrResult.getData();
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public String getOCRImg() {
        if (ocrResult != null) {
            // Builds a PNG data URI by prefixing the stored image string, so the page can use it
            // directly as an image source.
            return "data:image/png;base64," + ocrResult.getImage();
        } else {
            return null;
        }
    }

    @JavascriptInterface
    public void toOCR(int ocrType) {
        try {
            // Drops the previous result so the page cannot read stale data from an earlier scan.
            ocrResult = null;
            OCRManager ocrManager = new OCRManager(getApplicationContext());
            // Fails the flow without asking when the camera was asked for before, is denied and no
            // rationale would be shown, i.e. blocked for good; a first-time user is asked.
            if (cameraPermissionRequested && !ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)
                    && ContextCompat.checkSelfPermission(InputUserInfoActivity.this,
                    Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED){
                EsLivingDetectResult elr = new EsLivingDetectResult(EsLivingDetectErrorCode.ELD_PERMISSION, "申请摄像头权限被拒绝，请在设置中手动添加相机权限", "");
                if (esLivingDetectCallback != null) {
                    esLivingDetectCallback.onFinish(elr);
                } else {
                    MyLog.error("onRequestPermissionResult esLivingDetectCallback 已经被释放");
                }
                callFinish = true;
                finish();
                return;
            } else {
                // The request is asynchronous: OCR below starts without waiting for the answer,
                // and onRequestPermissionsResult handles a camera denial.
                ActivityCompat.requestPermissions(this,
                        OCRCameraActivity.permissions
                        ,MY_PERMISSIONS_REQUEST);
                cameraPermissionRequested = true;
            }
            ocrManager.processOcr(ocrType, mToken, 0, ocrCallback);
            // Type 0 remembers the back page and type 1 the front page for when this activity is
            // shown again. Other types only show a toast and keep the current page.
            if (ocrType == 0) {
                __currentPage = "file:///android_asset/html/input_user_info_back.html";
            } else if (ocrType == 1) {
                __currentPage = "file:///android_asset/html/input_user_info_front.html";
            } else {
                showToast("不支持OCR类型 " + ocrType);
            }
            // Marks the upcoming stop caused by the OCR screen as deliberate.
            callFinish = true;
        } catch (Exception e){
            // Any failure while starting OCR is shown as a toast, and the user stays on the page.
            showToast(e.getMessage());
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public String getConfig() {
        String jsonStr = EsLivingDetectionManager.g_config.toJsonStr();
        MyLog.info(jsonStr);
        return jsonStr;
    }

    @JavascriptInterface
    public void logout() {
        // callFinish is not set here, so the resulting onStop reports ELD_EXIT.
        finish();
    }

    @JavascriptInterface
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
    }

    @JavascriptInterface
    public String getCurrentToken() {
        MyLog.info("current Token requested");
        return mToken;
    }

}
