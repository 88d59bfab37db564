/*
 * Turns a Bitmap into a single-line Base64 JPEG string. bitmapToBase64 first passes the image
 * through imageZoom. imageZoom measures a full-quality JPEG encoding and, only when that exceeds
 * 50 KB, shrinks both pixel dimensions via zoomImage, keeping the shorter side at no less than 300
 * pixels. Sizes and elapsed time are logged through MyLog along the way.
 */
package com.valmeza.ocr.lib.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 类描述： 公共方法类
 */
public class ImageUtil {
    public static String bitmapToBase64(Bitmap bitmap) {

        String result = null;
        ByteArrayOutputStream baos = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                // This is the raw in-memory pixel byte count, not a compressed size, so it is
                // logged only for comparison with the JPEG size below.
                int size = bitmap.getRowBytes() * bitmap.getHeight();
                Date currentTime = new Date();
                MyLog.info("压缩前图片大小:" + size / 1024 + "KB");

                bitmap = imageZoom(bitmap);
                // Quality stays at 100, so any shrinking of the output comes only from the pixel
                // reduction done by imageZoom.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);

                baos.flush();
                baos.close();

                byte[] bitmapBytes = baos.toByteArray();
                MyLog.info("压缩后图片大小:" + bitmapBytes.length / 1024 + "KB");
                MyLog.info("图片压缩用时：" + (new Date().getTime() - currentTime.getTime()));
                result = Base64.encodeToString(bitmapBytes, Base64.NO_WRAP);
            }

        } catch (IOException e) {
            MyLog.error("Utils bitmapToBase64 error:" + e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    MyLog.error("Utils bitmapToBase64 error:" + ex);

                }
            }
        }
        // Stays null when the bitmap is null or an IOException was caught.
        return result;
    }

    /**
     * 图片按比例大小压缩方法
     *
     * @param image （根据Bitmap图片压缩）
     */
    private static Bitmap imageZoom(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        double targetKb = 50;
        // Integer division truncates before the value becomes a double, so 51,199 bytes gives 49
        // and the image is left unscaled.
        double sizeKb = baos.toByteArray().length / 1024;

        if (sizeKb > targetKb) {
            // Dividing each side by the square root of the size ratio divides the pixel area by
            // that ratio. For example, 200 KB gives a ratio of 4 and a scale of 2, which halves
            // width and height.
            double scale = Math.sqrt(sizeKb / targetKb);

            double newWidth = image.getWidth() / scale;
            double newHeight = image.getHeight() / scale;

            // The shorter side is raised back to 300 when scaling would go below it, and the other
            // side follows the original aspect ratio. For example, 1000x2000 at scale 5 gives
            // 200x400, which becomes 300x600.
            if (newWidth < newHeight) {
                if (newWidth < 300) {
                    newWidth = 300.00;
                    double ratio = newWidth / image.getWidth();
                    newHeight = image.getHeight() * ratio;
                }
            } else {
                if (newHeight < 300) {
                    newHeight = 300.00;
                    double ratio = newHeight / image.getHeight();
                    newWidth = image.getWidth() * ratio;
                }
            }

            image = zoomImage(image, newWidth, newHeight);
            MyLog.info("压缩后图片像素:" + image.getHeight() + "*" + image.getWidth());
        }
        return image;
    }

    /***
     * 图片的缩放方法
     *
     * @param bgimage ：源图片资源
     * @param newWidth ：缩放后宽度
     * @param newHeight ：缩放后高度
     */
    public static Bitmap zoomImage(Bitmap bgimage, double newWidth, double newHeight) {
        // 获取这个图片的宽和高
        float width = bgimage.getWidth();
        float height = bgimage.getHeight();
        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 计算宽高缩放率
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // 缩放图片动作
        matrix.postScale(scaleWidth, scaleHeight);
        // Scales the whole source region with filtering enabled, producing a new bitmap of roughly
        // newWidth by newHeight.
        return Bitmap.createBitmap(bgimage, 0, 0, (int) width, (int) height, matrix, true);
    }

}
