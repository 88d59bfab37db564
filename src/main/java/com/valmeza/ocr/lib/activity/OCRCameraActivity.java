/*
 * Shows a landscape camera preview with an outline of the card to capture, takes one photo, crops
 * it to that outline and reports it as Base64 through an OCRCallback. Callers start it with
 * navToCameraActivity, which puts the callback and context in static fields that every handler
 * here reads. onCreate records which callback it began with, so onDestroy clears the static field
 * only if no newer screen has replaced it. Camera permission is requested at the end of onCreate:
 * a grant starts the preview and attaches the click handlers, and a denial reports an error and
 * closes. Cancel by the close button or back key, a cropped photo, and an undecodable photo each
 * report through that same static callback and release the preview.
 */
package com.valmeza.ocr.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.utils.ImageUtil;
import com.valmeza.ocr.lib.utils.MyLog;
import com.valmeza.ocr.lib.view.CustomCameraPreview;
import com.ifaa.esfaceauth.R;

/**
 * @Title: OCR拍照
 */
public class OCRCameraActivity extends Activity implements View.OnClickListener {

    // view 容器
    private View containerView;
    // 身份证图片尺寸容器
    private View optionView;
    // 图片
    private ImageView cropView;

    private ImageView imgClose, imgTakePhoto;

    RelativeLayout.LayoutParams layoutParams;

    private CustomCameraPreview customCameraPreview;

    private static OCRCallback mOCRCallback;

    private static final int MY_PERMISSIONS_REQUEST = 1;

    public static Context mcontext;

    public static OCRCameraActivity currentActivity;

    public static String[] permissions = new String[]{
            android.Manifest.permission.CAMERA
    };

    private int type;

    // The callback this screen was started with.
    private OCRCallback startedWith;

    /**
     * The callback and context are kept in static fields because an Intent cannot carry them, so a
     * second call before the first screen ends replaces the callback that both screens read; the
     * NEW_TASK flag lets a non-activity context start the screen.
     */
    public static void navToCameraActivity(Context context, int type, OCRCallback callback) {
        mcontext = context;
        mOCRCallback = callback;
        Intent intent = new Intent(context, OCRCameraActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("type", type);
        MyLog.debug("navToCameraActivity : " + type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyLog.debug("OCRCameraActivity.onCreate");
        type = getIntent().getIntExtra("type", 0);
        // Captures the static callback as it is now, so onDestroy can tell whether a later
        // navToCameraActivity call has replaced it.
        startedWith = mOCRCallback;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setContentView(R.layout.activity_ocr_camera);

        containerView = findViewById(R.id.camera_crop_container);
        cropView = findViewById(R.id.camera_crop);
        optionView = findViewById(R.id.camera_option);
        customCameraPreview = findViewById(R.id.ocr_camera_surface);
        imgClose = findViewById(R.id.camera_close);
        imgTakePhoto = findViewById(R.id.camera_take);

        // Sorting the display sides into short and long keeps the sizes right whether the metrics
        // are read before or after the landscape request takes effect.
        float width = getResources().getDisplayMetrics().widthPixels;
        float height = getResources().getDisplayMetrics().heightPixels;
        float smallMeasure,largeMeasure;
        if (width > height) {
            smallMeasure = height;
            largeMeasure = width;
        } else {
            smallMeasure = width;
            largeMeasure = height;
        }

        // The buttons are square, at the smaller of a quarter of the width and a sixth of the
        // height: on 2400x1080 that is min(600, 180) = 180 px, with the shutter at y = (1080 -
        // 180) / 2 = 450 and the close button 240 px below it, padded 60 px on each side.
        int img_size = (int) Math.min(width / 4, height / 6);
        RelativeLayout.LayoutParams img_layoutParams = new RelativeLayout.LayoutParams(img_size, img_size);
        imgTakePhoto.setLayoutParams(img_layoutParams);
        imgTakePhoto.setY((smallMeasure - img_size) / 2);
        RelativeLayout.LayoutParams img_close_layoutParams = new RelativeLayout.LayoutParams(img_size, img_size);
        imgClose.setPadding(img_size / 3, img_size / 3, img_size / 3, img_size / 3);
        imgClose.setLayoutParams(img_close_layoutParams);
        imgClose.setY(imgTakePhoto.getY() + img_size * 4 / 3);
        imgClose.setX(imgTakePhoto.getX());

        // The preview is sized to the full long by short extent of the display and centred in its
        // parent.
        layoutParams = new RelativeLayout.LayoutParams((int) largeMeasure, (int) smallMeasure);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 设置指定身份证尺寸，高 = 短边 * 0.75，宽 = 高 * 75 / 47
        int optionHeight = (int) (smallMeasure * 0.75);
        // With a 1080 px short side the outline is 810 px high and 810 * 75 / 47 = 1292 px wide
        // after truncation; the container gets that width and the full parent height.
        int optionWidth = (int) ((float) optionHeight * 75 / 47);
        LinearLayout.LayoutParams optionLayoutParams = new LinearLayout.LayoutParams(optionWidth, LinearLayout.LayoutParams.MATCH_PARENT);
        containerView.setLayoutParams(optionLayoutParams);
        // 设置裁剪尺寸，指定身份证图片的尺寸
        LinearLayout.LayoutParams cropLayoutParams = new LinearLayout.LayoutParams(optionWidth, optionHeight);
        cropView.setLayoutParams(cropLayoutParams);

        // Types 0, 1 and 2 load the front, back and bank outline drawables, and 666 keeps no
        // outline. Any other value returns here, before the preview layout, the click listeners
        // and the permission request are set up.
        switch (type) {
            case 0:
                cropView.setImageResource(R.drawable.ocr_camera_front);
                break;
            case 1:
                cropView.setImageResource(R.drawable.ocr_camera_back);
                break;
            case 2:
                cropView.setImageResource(R.drawable.ocr_bank);
                break;
            case 666:
                MyLog.debug("自定义OCR");
                break;
            default:
                return;
        }
        customCameraPreview.setLayoutParams(layoutParams);
        customCameraPreview.setOnClickListener(this);
        imgClose.setOnClickListener(this);
        imgTakePhoto.setOnClickListener(this);

        // The answer arrives in onRequestPermissionsResult, which starts the preview on a grant.
        ActivityCompat.requestPermissions(OCRCameraActivity.this, permissions, MY_PERMISSIONS_REQUEST);

        // currentActivity is set here and in onResume, and cleared in onStop.
        currentActivity = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MyLog.debug("OCRCameraActivity : " + "onResume");
        // Restarts the preview each time the screen comes to the front. On first launch this runs
        // before the permission answer, and a grant then calls created() again.
        customCameraPreview.created();
        currentActivity = this;
    }

    @Override
    protected void onStop() {
        MyLog.debug("OCRCameraActivity.onStop");
        super.onStop();
        currentActivity = null;
    }

    @Override
    public void onClick(View view) {
        // A tap on the preview asks the camera to focus.
        if (view.getId() == R.id.ocr_camera_surface) {
            customCameraPreview.focus();
        } else if (view.getId() == R.id.camera_close) {
            // The close button reports CANCEL, releases the camera and finishes the screen.
            OcrResult ocrResult = new OcrResult(OCRErrorCode.CANCEL.getValue(), "用户取消");
            mOCRCallback.onError(ocrResult);
            customCameraPreview.release();
            finish();
        } else if (view.getId() == R.id.camera_take) {
            takePhoto();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports CANCEL and releases the camera, then passes the key to the default
        // handling, which closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            OcrResult ocrResult = new OcrResult(OCRErrorCode.CANCEL.getValue(), "用户取消");
            mOCRCallback.onError(ocrResult);
            customCameraPreview.release();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void takePhoto() {
        MyLog.debug("OCRCameraActivity.takePhoto");
        // All three controls are disabled so that no second capture or cancel starts while a
        // picture is pending. They are re-enabled only if takePhoto throws; otherwise the screen
        // finishes.
        imgTakePhoto.setEnabled(false);
        customCameraPreview.setEnabled(false);
        imgClose.setEnabled(false);
        try {
            customCameraPreview.takePhoto(new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera camera) {
                    // Decoding, cropping and encoding run on a new thread, not on the thread of
                    // the camera callback. Both the success path and the decode-failure path end
                    // by releasing the camera and finishing.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            MyLog.debug("onPictureTaken");
                            Bitmap bitmap = null;
                            if (data != null) {
                                bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                            }
                            if (bitmap != null) {
                                // The crop rectangle is worked out as fractions of the preview
                                // size and then scaled to the bitmap. A 2400 px preview with the
                                // container spanning 554 to 1846 gives 0.231 to 0.769, so a 4000
                                // px bitmap is cut from x = 923 with width 2153. The negated test
                                // also resets a NaN value to 0.
                                float rectLeft = (float) (containerView.getLeft() - customCameraPreview.getLeft()) / (float) customCameraPreview.getWidth();
                                if (!(rectLeft >= 0)) {
                                    rectLeft = 0;
                                }
                                float rectTop = (float) cropView.getTop() / (float) customCameraPreview.getHeight();
                                float rectRight = (float) containerView.getRight() / (float) customCameraPreview.getWidth();
                                float rectBottom = (float) cropView.getBottom() / (float) customCameraPreview.getHeight();
                                Bitmap b = Bitmap.createBitmap(bitmap, (int) (bitmap.getWidth() * rectLeft), (int) (bitmap.getHeight() * rectTop), (int) (bitmap.getWidth() * (rectRight - rectLeft)), (int) (bitmap.getHeight() * (rectBottom - rectTop)));

                                // The cropped bitmap is encoded and reported before either bitmap
                                // is recycled, so the callback receives only the string.
                                String base64 = ImageUtil.bitmapToBase64(b);
                                OcrResult result = new OcrResult( OCRErrorCode.SUCCESS.getValue(), "拍照成功");
                                result.setImage(base64);
                                mOCRCallback.onSuccess( result);

                                if (bitmap != null && !bitmap.isRecycled()) {
                                    bitmap.recycle();
                                }
                                if (b != null && !b.isRecycled()) {
                                    b.recycle();
                                }
                            } else {
                                // A photo that does not decode ends the scan as an exception.
                                mOCRCallback.onError(new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "照片无法解码"));
                            }
                            customCameraPreview.release();
                            finish();
                        }
                    }).start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            MyLog.error("异常：" + e.getMessage());
            imgTakePhoto.setEnabled(true);
            customCameraPreview.setEnabled(true);
            imgClose.setEnabled(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MyLog.debug("OCRCameraActivity.onRequestPermissionsResult");
        if (requestCode == MY_PERMISSIONS_REQUEST) {
            // permissions and grantResults are parallel arrays.
            for (int i = 0; i < grantResults.length; i++) {
                int result = grantResults[i];
                String permission = permissions[i];
                if (result == PackageManager.PERMISSION_DENIED) {
                    if (permission.equals(android.Manifest.permission.CAMERA)) {
                        MyLog.info("PERMISSION:" + permission);
                        Toast.makeText(this, permission + "权限被拒绝了，请手动添加", Toast.LENGTH_SHORT).show();
                        OcrResult ocrResult = new OcrResult(OCRErrorCode.CAMERA_PERMISSION_EXCEPTION.getValue(), "相机权限被拒绝了，请手动添加");
                        mOCRCallback.onError(ocrResult);
                        customCameraPreview.release();
                        finish();
                    }
                } else {
                    if (permission.equals(android.Manifest.permission.CAMERA)) {
                        customCameraPreview.created();
                        customCameraPreview.setOnClickListener(this);
                        imgClose.setOnClickListener(this);
                        imgTakePhoto.setOnClickListener(this);
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        MyLog.debug("OCRCameraActivity.onDestroy");
        // Drops the static callback and context so they do not outlive the activity; a callback
        // set since for a newer screen stays.
        if (mOCRCallback != null && mOCRCallback == startedWith) {
            mOCRCallback = null;
        }
        // Unlike the callback, the static context is cleared whatever screen set it.
        if (mcontext != null) {
            mcontext = null;
        }
        super.onDestroy();
    }
}
