/*
 * An ImageView clipped to a circle whose diameter is the shorter measured edge. All constructors
 * delegate to the three-argument one, which installs a provider for this instance and turns
 * clipping on. Unlike RoundTextureView's outline, the circle keeps its left edge at x 0 and shifts
 * only vertically. turnRound re-runs the outline calculation after a size change.
 */
package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

public class XCRoundImageView extends ImageView {

    private Paint paint;

    public XCRoundImageView(Context context) {
        this(context, null);
    }

    public XCRoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public XCRoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Example: measured 480 wide and 640 high gives small edge 480 and large edge 640. The
        // square runs from (0,80) to (480,560) with radius 240, centred vertically.
        setOutlineProvider( new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                int curHeight = view.getMeasuredHeight();
                int curWidth = view.getMeasuredWidth();

                int smallEdge = 0;  //短边
                int largeEdge = 0;	//长边

                if(curWidth > curHeight)
                {
                    smallEdge = curHeight;
                    largeEdge = curWidth;
                }
                else
                {
                    smallEdge = curWidth;
                    largeEdge = curHeight;
                }

                // The offset between the long and short edges is always applied on the y axis,
                // even when the width is the longer edge.
                int outlineYTop = (largeEdge - smallEdge) /2;
                int outlineXLeft = 0;
                int outlineXRight = smallEdge;
                int outlineYBottom = outlineYTop + smallEdge;
                int outlineRadius = smallEdge / 2;

                outline.setRoundRect(new Rect(outlineXLeft, outlineYTop, outlineXRight, outlineYBottom), outlineRadius);
            }
        } );

        // Clipping is required for the outline to crop the image rather than only shape its
        // shadow.
        setClipToOutline(true);
    }
    //call to remove and rerun the getOutline method again
    public void turnRound(){
        invalidateOutline();
    }



}
