/*
 * Keeps at most one hint popup on screen, with a title and message from a layout, placed at the
 * top center of the window that holds the given view. A new call closes any earlier popup first.
 * The dismiss listener resets the static reference and asks the anchor's parent to lay out again.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ifaa.esfaceauth.R;

public class PopupView {
    private static PopupWindow activePopup;
    /**
     * popUpWidth is used as the popup width in pixels; any earlier popup is dismissed first so
     * only one is active.
     */
    public static void showPopup(Context context, String titleStr, String hint, View mView, int popUpWidth) {
        // Dismiss the active popup if exists
        dismissActive();

        View popupView = LayoutInflater.from(context).inflate(R.layout.popup_permission_hint, null);
        TextView tv_title = popupView.findViewById(R.id.tv_title);
        TextView tv_msg = popupView.findViewById(R.id.tv_msg);

        tv_title.setText(titleStr);
        tv_msg.setText(hint);

        // The final true makes the window focusable; together with outside touch, a tap outside
        // closes it.
        activePopup = new PopupWindow(popupView, popUpWidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        activePopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        activePopup.setOutsideTouchable(true);
        activePopup.setFocusable(true);

        activePopup.setAnimationStyle(R.style.PopupAnimation);

        // mView supplies the window token, so it must be attached; zero offsets place the popup
        // flush at the top.
        activePopup.showAtLocation(mView, Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 0);

        // This runs on every dismiss, including one from dismissActive, so activePopup is reset
        // however the popup closes.
        activePopup.setOnDismissListener(() -> {
            activePopup = null;

            // 确保解除所有锁定状态
            if (mView != null && mView.getParent() instanceof ViewGroup) {
                ViewGroup parent = (ViewGroup) mView.getParent();
                parent.requestLayout();
            }

        });
    }

    public static void dismissActive() {
        if (activePopup != null && activePopup.isShowing()) {
            View contentView = activePopup.getContentView();
            if (contentView != null) {
                contentView.clearFocus();
                contentView.setFocusable(false);
                contentView.setFocusableInTouchMode(false);
            }
            activePopup.dismiss();
        }
    }


    private static void measureTextViewHeight(TextView textView, int textViewWidth) {
        // Measures at an exact width with unbounded height, so getMeasuredHeight afterwards gives
        // the height the text needs at that width.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(textViewWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        textView.measure(widthMeasureSpec, heightMeasureSpec);
    }
}
