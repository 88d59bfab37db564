/*
 * A RelativeLayout clipped to the centred short-edge circle from RoundTextureView.ROUND_OUTLINE;
 * turnRound recomputes that circle after the size changes.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 自定义的圆形mask，特点是：圆角半径为宽与高中最小值的一半
 */
public class RoundMaskView extends RelativeLayout {

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(RoundTextureView.ROUND_OUTLINE);

        setClipToOutline(true);
    }
    //call to remove and rerun the getOutline method again
    public void turnRound(){
        invalidateOutline();
    }
}
