/*
 * Lets the user pick an image from the system gallery and reports it as Base64 through an
 * OCRCallback. navToActivity stores the callback in a static field before starting the activity,
 * and onCreate opens the picker. onActivityResult turns the outcome into an OcrResult with a
 * cancel, exception or success code, finishes the activity, and then calls onSuccess or onError on
 * that stored callback.
 */
package com.valmeza.ocr.lib.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;

import com.valmeza.ocr.lib.callback.OCRCallback;
import com.valmeza.ocr.lib.constants.OCRErrorCode;
import com.valmeza.ocr.lib.constants.OcrResult;
import com.valmeza.ocr.lib.utils.ImageUtil;
import com.valmeza.ocr.lib.utils.MyLog;

import java.io.InputStream;

/**
 * Lets the user pick a picture in the gallery and hands it back as Base64 in OcrResult.image.
 */
public class OCRPickPictureActivity extends Activity {
    private static final int PICK_PICTURE_REQUEST = 1;
    /**
     * Shared by every instance: navToActivity sets it and onActivityResult reads it, so
     * navToActivity has to run first.
     */
    private static OCRCallback mOCRCallback;

    public static void navToActivity(Context context, OCRCallback callback) {
        mOCRCallback = callback;
        Intent intent = new Intent(context, OCRPickPictureActivity.class);
        // A context that is not an Activity can start an activity only with this flag.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the picker only on first creation; a recreated instance waits for the result of
        // the picker it already opened.
        if (savedInstanceState == null) {
            Intent pick = new Intent(Intent.ACTION_PICK);
            pick.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(pick, PICK_PICTURE_REQUEST);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_PICTURE_REQUEST) {
            return;
        }
        OcrResult result;
        // A back press, or an answer without a content URI, counts as a cancel.
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            result = new OcrResult(OCRErrorCode.CANCEL.getValue(), "用户取消");
        } else {
            Bitmap bitmap = null;
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                MyLog.error("读取图片失败：" + e.getMessage());
            }
            // Null both when the picture can't be decoded and when opening the stream threw.
            if (bitmap == null) {
                result = new OcrResult(OCRErrorCode.EXCEPTION.getValue(), "读取图片失败");
            } else {
                result = new OcrResult(OCRErrorCode.SUCCESS.getValue(), "选图成功");
                result.setImage(ImageUtil.bitmapToBase64(bitmap));
            }
        }
        finish();
        if (OCRErrorCode.SUCCESS.getValue().equals(result.getCode())) {
            mOCRCallback.onSuccess(result);
        } else {
            mOCRCallback.onError(result);
        }
    }
}
