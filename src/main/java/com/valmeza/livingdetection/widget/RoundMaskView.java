package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.RelativeLayout;

/**
 * 自定义的圆形mask，特点是：圆角半径为宽与高中最小值的一半
 */
public class RoundMaskView extends RelativeLayout {

    public RoundMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOutlineProvider( new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // Uses measured size, so before the first measure pass both are 0 and the outline
                // is an empty rect with radius 0.
                int curHeight = view.getMeasuredHeight();
                int curWidth = view.getMeasuredWidth();

				int smallEdge = 0;  //短边
				
				// When width equals height the else branch runs, which gives the same result.
				if(curWidth > curHeight)
				{	
					smallEdge = curHeight;
				}
				else
				{		
					smallEdge = curWidth;
				}

                // Centres a square of the short edge along the long axis. Example: 300x500 gives
                // top 100, bottom 400, radius 150; 500x300 gives left 100, right 400.
                int outlineYTop = (curHeight - smallEdge) /2;
                int outlineXLeft = (curWidth - smallEdge) /2;
                int outlineXRight = outlineXLeft + smallEdge;
                int outlineYBottom = outlineYTop + smallEdge;
                int outlineRadius = smallEdge / 2;

                outline.setRoundRect(new Rect(outlineXLeft, outlineYTop, outlineXRight, outlineYBottom), outlineRadius);
           
            }
        } );

        // Without this the outline only affects the shadow; clipping is what makes the content
        // round.
        setClipToOutline(true);
    }
    //call to remove and rerun the getOutline method again
    public void turnRound(){
        invalidateOutline();
    }
}
