/*
 * Draws a 300-degree ring, with a background arc under a progress arc, both starting at 120
 * degrees, so progress from 0 to 100 maps to a sweep from 0 to 300 degrees. Stroke widths and
 * colours come from the shared LivingViewStyle at construction, and the starting progress comes
 * from the XML progress attribute. onMeasure fits a square arc rectangle into the padded area and
 * rebuilds the gradient shader from mColorArray. The setters change the paints or the value and
 * redraw, and progress can move at once or through a ValueAnimator.
 */
package com.valmeza.livingdetection.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import androidx.annotation.ColorRes;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.ifaa.esfaceauth.R;

public class CircularProgressView extends View {
    // 画笔 -- 背部圆环
    private Paint mBackPaint;
    // 画笔 -- 进度条圆环
    private Paint mProgPaint;

    // 圆环的外包矩形
    private RectF mRectF;

    // 进度条颜色渐变数组
    private int[] mColorArray;

    // 进度
    private int mProgress;

    // 进度动画
    private ValueAnimator mAnimator;

    private LivingViewStyle style;

    public CircularProgressView(Context context) {
        this(context, null);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attributes are read only for the starting progress and recycled at the end of the
        // constructor.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.CircularProgressView);

        style = EsLivingDetectionManager.LivingViewStyleInstance();

        // 初始化画笔 -- 背部圆环
        mBackPaint = new Paint();
        mBackPaint.setStyle(Paint.Style.STROKE);
        mBackPaint.setStrokeCap(Paint.Cap.ROUND);
        mBackPaint.setAntiAlias(true);
        mBackPaint.setDither(true);
        // 宽度
        mBackPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, style.getCircleBackWidth(), getResources().getDisplayMetrics()));
        // 颜色
        mBackPaint.setColor(style.getProgressBgColor());


        // 初始化画笔 -- 进度条圆环
        mProgPaint = new Paint();
        mProgPaint.setStyle(Paint.Style.STROKE);
        mProgPaint.setStrokeCap(Paint.Cap.ROUND);
        mProgPaint.setAntiAlias(true);
        mProgPaint.setDither(true);
        // 宽度
        mProgPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, style.getCircleBackWidth(), getResources().getDisplayMetrics()));
        // 颜色
        mProgPaint.setColor(style.getProgressColor());
        int progressStaGradient = style.getProgressStaGradient();
        int progressEndGradient = style.getProgressEndGradient();
        // A value of -1 for either gradient colour turns the gradient off and leaves the solid
        // progress colour.
        if (progressStaGradient == -1 || progressEndGradient == -1) {
            mColorArray = null;
        } else {
            mColorArray = new int[]{progressStaGradient,
                    progressEndGradient};
        }
        // 进度
        mProgress = array.getInteger(R.styleable.CircularProgressView_progress, 0);

        array.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

        // The smaller padded side, less the thicker stroke, keeps the stroke inside the view, e.g.
        // 600x800 with no padding and a 10 px stroke gives a 590 px diameter at left 5 and top
        // 105.
        int diameter = width > height ? height : width;
        float stroke = mBackPaint.getStrokeWidth() > mProgPaint.getStrokeWidth() ?
                mBackPaint.getStrokeWidth() : mProgPaint.getStrokeWidth();

        diameter -= stroke;

        int left = getPaddingLeft() + (width - diameter) / 2;
        int top = getPaddingTop() + (height - diameter) / 2;
        mRectF = new RectF(left, top, left + diameter, top + diameter);

        if (mColorArray != null && mColorArray.length > 1) {
            // The gradient runs vertically from y 0 to the measured width and is mirrored beyond
            // that.
            mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(),
                    mColorArray, null, Shader.TileMode.MIRROR));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 绘制背部圆环
        canvas.drawArc(mRectF, 120, 300, false, mBackPaint);
        // 绘制进度条圆环
        float sweepAngle = mProgress / 100f * 300;
        // Progress is a percentage of the 300-degree arc, e.g. 50 sweeps 150 degrees; values above
        // 100 sweep further.
        canvas.drawArc(mRectF, 120, sweepAngle, false, mProgPaint);
    }

    // 获取当前进度值
    public int getProgress() {
        return mProgress;
    }

    // 设置当前进度值
    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    // 设置当前进度值
    public void setProgress(final int progress, final long animTime) {
        // An animTime of zero or less sets the value at once and redraws.
        if (animTime <= 0) {
            setProgress(progress);
        } else {
            // The animation starts from the current value, which may be mid-animation, so a new
            // call continues from where the ring is drawn now.
            ValueAnimator animator = ValueAnimator.ofInt(mProgress, progress);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    mProgress = value;
                    invalidate();
                }
            });

            // The overshoot interpolator carries the value briefly past the target before it
            // settles.
            animator.setInterpolator(new OvershootInterpolator());
            animator.setDuration(animTime);
            // The previous animator is cancelled so two update listeners don't take turns writing
            // mProgress.
            if (mAnimator != null) {
                mAnimator.cancel();
            }
            mAnimator = animator;
            animator.start();
        }
    }

    // 设置背景圆环宽度
    public void setBackWidth(int width) {
        // Width is in raw pixels here, unlike the dp conversion in the constructor, and the arc
        // rectangle only accounts for it at the next measure.
        mBackPaint.setStrokeWidth(width);
        invalidate();
    }

    // 设置背景圆环颜色
    public void setBackColor(@ColorRes int color) {
        mBackPaint.setColor(ContextCompat.getColor(getContext(), color));
        invalidate();
    }

    // 设置进度圆环宽度
    public void setProgWidth(int width) {
        mProgPaint.setStrokeWidth(width);
        invalidate();
    }

    // 设置进度圆环颜色
    public void setProgColor(@ColorRes int color) {
        mProgPaint.setColor(ContextCompat.getColor(getContext(), color));
        // Clearing the shader and the kept gradient is required, otherwise an earlier gradient
        // would hide the solid colour, at once or after the next measure.
        mColorArray = null;
        mProgPaint.setShader(null);
        invalidate();
    }

    // 设置进度圆环颜色 -- 开始颜色、结束颜色，中间线性渐变
    public void setProgColor(@ColorRes int startcolor, @ColorRes int endcolor) {
        mColorArray = new int[2];
        mColorArray[0] = ContextCompat.getColor(getContext(), startcolor);
        mColorArray[1] = ContextCompat.getColor(getContext(), endcolor);
        // getMeasuredWidth is 0 before the first measure, and onMeasure then rebuilds the shader
        // from mColorArray.
        mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(),
                mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }

    // 设置进度圆环颜色
    public void setProgColor(@ColorRes int[] colors) {
        // Fewer than two colours are ignored because a LinearGradient needs at least two.
        if (colors == null || colors.length < 2) {
            return;
        }

        mColorArray = new int[colors.length];

        for (int i = 0; i < colors.length; i++) {
            mColorArray[i] = ContextCompat.getColor(getContext(), colors[i]);
        }
        mProgPaint.setShader(new LinearGradient(0, 0, 0, getMeasuredWidth(),
                mColorArray, null, Shader.TileMode.MIRROR));
        invalidate();
    }
}
