/*
 * Shows one modal dialog, held in a static field, that displays the remaining attempt count and
 * reports a confirm or cancel choice through a callback. show returns early if a dialog is already
 * showing; otherwise it builds one from a layout and sizes it to 80 percent of the screen width.
 * Once the dialog is shown, a one-second animation stretches a thumb view across its track, with
 * an image riding its right edge. Each button reports its result and then dismisses, which clears
 * the static field.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.valmeza.livingdetection.util.MyLog;
import com.ifaa.esfaceauth.R;

public class BrightnessDialogView {
    /**
     * Static so that the showing check and dismiss work across calls; it holds the latest
     * context's dialog until dismissed.
     */
    private static Dialog brightnessDialog;
    public static void show(Context context,int count, final Callback callback) {
        // 如果弹窗已经显示，则不重复显示
        if (brightnessDialog != null&&brightnessDialog.isShowing()) {
            MyLog.debug("亮度提示：已显示则不重复弹");
            return;
        }
        View customView = LayoutInflater.from(context).inflate(R.layout.dialog_brightness, null);
        // 获取弹窗中的按钮
        Button btnCancel = customView.findViewById(R.id.btn_cancel);
        Button btnConfirm = customView.findViewById(R.id.btn_confirm);
        TextView es_living_detection_brightness_count = customView.findViewById(R.id.es_living_detection_brightness_count);
        View es_living_detection_brightness_animation_thumb=customView.findViewById(R.id.es_living_detection_brightness_animation_thumb);
        View es_living_detection_brightness_animation_track = customView.findViewById(R.id.es_living_detection_brightness_animation_track);
        ImageView icon1 = customView.findViewById(R.id.icon1);
        ImageView icon2 = customView.findViewById(R.id.icon2);
        ImageView thumb_image = customView.findViewById(R.id.thumb_image);

        // 创建弹窗
        brightnessDialog = new Dialog(context, R.style.CustomDialogStyle);
        brightnessDialog.setContentView(customView);
        brightnessDialog.setCancelable(false); // 不可通过点击外部或返回键关闭

        // 设置弹窗大小和位置
        Window window = brightnessDialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.CENTER); // 设置弹窗居中
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); // 设置透明背景
            WindowManager.LayoutParams params = window.getAttributes();
            // On a screen 1080 pixels wide this gives 864.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8); // 设置宽度为屏幕宽度的 80%
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
            window.setGravity(Gravity.CENTER); // 再次设置以确保居中
        }

        // 确保弹窗显示后立即启动动画
        brightnessDialog.setOnShowListener(dialogInterface -> {
            startStretchThumbAnimation(es_living_detection_brightness_animation_thumb,es_living_detection_brightness_animation_track, thumb_image);
        });
        es_living_detection_brightness_count.setText("剩余认证次数 " + count);
        // 设置按钮点击事件
        btnConfirm.setOnClickListener(v -> {
            if (callback != null) {
                callback.onResult(true);
            }
            dismiss();
        });

        btnCancel.setOnClickListener(v -> {
            if (callback != null) {
                callback.onResult(false);
            }
            dismiss();
        });

        // 显示弹窗
        brightnessDialog.show();

    }

    private static void startStretchThumbAnimation(View thumbView, View trackBg, ImageView thumb_image) {
        // The nested posts run after layout, so getWidth returns measured sizes rather than zero.
        trackBg.post(() -> {
            thumbView.post(() -> {
                int maxWidth = trackBg.getWidth();
                int thumbHeight = thumbView.getHeight();
                int initialWidth = thumbView.getWidth();

                ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
                animator.setDuration(1000);
                animator.addUpdateListener(animation -> {
                    float fraction = (float) animation.getAnimatedValue();
                    // Width grows linearly from the thumb's starting width to the track width;
                    // with 40 and 400 pixels, fraction 0.5 gives 220.
                    int newWidth = (int) (initialWidth + (maxWidth - initialWidth) * fraction);

                    ViewGroup.LayoutParams params = thumbView.getLayoutParams();
                    params.width = newWidth;
                    thumbView.requestLayout();

                    // 确保滑块固定在滑轨左侧并向右伸展
                    thumbView.setX(trackBg.getX());

                    // Centers the image on the thumb's right edge: with thumb x 0, width 220 and
                    // an image 48 wide, x becomes 196.
                    thumb_image.setX(thumbView.getX()+newWidth-thumb_image.getWidth()/2.0f);
                });
                animator.start();
            });
        });
    }

    public interface Callback {
        void onResult(boolean isConfirmed);
    }

    public static void dismiss() {
        // Does nothing when no dialog is showing, and the field is cleared only after an actual
        // dismiss.
        if (brightnessDialog != null && brightnessDialog.isShowing()) {
            brightnessDialog.dismiss();
            brightnessDialog = null;
        }
    }

}
