package com.valmeza.livingdetection.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Step indicator of a multi-action session: one dot per action joined by separators; the steps up
 * to the current one are drawn in the visited colours, the rest in the next colours.
 */
public class BreadcrumbsView extends View {
    int nSteps;
    int visitedStepBorderDotColor;
    int visitedStepFillDotColor;
    int nextStepBorderDotColor;
    int nextStepFillDotColor;
    int visitedStepSeparatorColor;
    int nextStepSeparatorColor;
    int radius;
    int sizeDotBorder;
    int heightSeparator;

    private int currentStep = 0;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * livingTypeList holds one decimal digit per action, so 231 gives three steps.
     */
    public BreadcrumbsView(Context context, int livingTypeList) {
        super(context);
        // One step per decimal digit: 231 becomes "231", length 3, so three steps. A value of 0
        // still gives one step.
        nSteps = String.valueOf(livingTypeList).length();
        PropertiesHelper.init(this);
    }

    public BreadcrumbsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        PropertiesHelper.init(this, attrs);
    }

    public int getCurrentStep() {
        return currentStep;
    }

    /**
     * Moves to the next action; stays on the last one.
     */
    public void nextStep() {
        // Keeps currentStep within 0..nSteps-1. postInvalidate lets this be called off the main
        // thread.
        if (currentStep < nSteps - 1) {
            currentStep++;
            postInvalidate();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is always the dot diameter plus vertical padding, whatever heightMeasureSpec
        // asks. The width follows the parent.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), 2 * radius + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cy = getPaddingTop() + radius;
        float left = getPaddingLeft() + radius;
        // This is the gap between dot centres. For example, width 300, no padding, radius 10 and
        // three steps give (300 - 20) / 2 = 140, so the centres sit at 10, 150 and 290. A single
        // step gives 0 and one dot at the left.
        float step = nSteps > 1 ? (getWidth() - getPaddingLeft() - getPaddingRight() - 2f * radius) / (nSteps - 1) : 0;
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < nSteps - 1; i++) {
            // Separator i joins dot i and dot i + 1. The separator leading into the current dot is
            // already visited.
            paint.setColor(i < currentStep ? visitedStepSeparatorColor : nextStepSeparatorColor);
            // Each separator runs from the edge of one dot to the edge of the next, centred on the
            // dots.
            canvas.drawRect(left + i * step + radius, cy - heightSeparator / 2f, left + (i + 1) * step - radius, cy + heightSeparator / 2f, paint);
        }
        for (int i = 0; i < nSteps; i++) {
            // The current dot is drawn as visited.
            boolean visited = i <= currentStep;
            paint.setColor(visited ? visitedStepBorderDotColor : nextStepBorderDotColor);
            canvas.drawCircle(left + i * step, cy, radius, paint);
            paint.setColor(visited ? visitedStepFillDotColor : nextStepFillDotColor);
            // The fill is drawn over the border circle, smaller by sizeDotBorder, so only a ring
            // of the border colour shows.
            canvas.drawCircle(left + i * step, cy, radius - sizeDotBorder, paint);
        }
    }
}
