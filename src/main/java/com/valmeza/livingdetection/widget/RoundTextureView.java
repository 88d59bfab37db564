/*
 * A TextureView clipped to a circle whose diameter is the shorter of its measured width and
 * height, centred in the view. The outline comes from one shared stateless provider that
 * RoundMaskView also uses. Because the provider reads measured sizes, callers invoke turnRound
 * once layout has produced the final size.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * 自定义的圆形texture，特点是：圆角半径为宽与高中最小值的一半
 */
public class RoundTextureView extends TextureView {
    private static final String TAG = "CustomTextureView";

    private int ratioW = 0;
    private int ratioH = 0;

    /**
     * A circle on the short edge, centred on both axes; all three constructors and RoundMaskView
     * use it.
     */
    static final ViewOutlineProvider ROUND_OUTLINE = new ViewOutlineProvider() {
        @Override
        public void getOutline(View view, Outline outline) {
            // Measured sizes are 0 before the first measure pass, which gives an empty rectangle
            // with radius 0 until the outline is invalidated again.
            int curHeight = view.getMeasuredHeight();
            int curWidth = view.getMeasuredWidth();

				int smallEdge = 0;  //短边
				
				// A square view takes the else branch, and both edges are equal there anyway.
				if(curWidth > curHeight)
				{	
					smallEdge = curHeight;
				}
				else
				{		
					smallEdge = curWidth;
				}

            // The short-edge square is centred along the long edge. Example: measured 640x480
            // gives a square from (80,0) to (560,480) with radius 240.
            int outlineYTop = (curHeight - smallEdge) /2;
            int outlineXLeft = (curWidth - smallEdge) /2;
            int outlineXRight = outlineXLeft + smallEdge;
            int outlineYBottom = outlineYTop + smallEdge;
            int outlineRadius = smallEdge / 2;

            // With the radius equal to half the side of the square, the rounded rectangle becomes
            // a full circle.
            outline.setRoundRect(new Rect(outlineXLeft, outlineYTop, outlineXRight, outlineYBottom), outlineRadius);
        }
    };

    public RoundTextureView(Context context) {
        super(context);
        setOutlineProvider(ROUND_OUTLINE);

        // Clipping is what makes the outline crop the drawn frames; without it the outline would
        // only shape shadows.
        setClipToOutline(true);
    }

    public RoundTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider(ROUND_OUTLINE);

        setClipToOutline(true);
    }

    public RoundTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(ROUND_OUTLINE);

        setClipToOutline(true);
    }

    /**
     * Makes the framework call ROUND_OUTLINE again with the current measured size.
     */
    public void turnRound(){
        invalidateOutline();

    }
}
