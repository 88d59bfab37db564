/*
 * Fills a BreadcrumbsView's drawing fields in place. Colours always come from the shared
 * LivingViewStyle returned by EsLivingDetectionManager, so every breadcrumb view follows the same
 * style. Dot radius, dot border size and separator height come either from dimension resources
 * alone or from XML attributes that fall back to those resources. Only the attribute overload sets
 * the step count.
 */
package com.valmeza.livingdetection.widget;

import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.valmeza.livingdetection.EsLivingDetectionManager;
import com.valmeza.livingdetection.bean.LivingViewStyle;
import com.ifaa.esfaceauth.R;

/**
 * 配置加载辅助类，可以从xml以及配置文件中直接加载样式，更加快捷设置样式
 */
final class PropertiesHelper {

	/**
	 * Used when there are no XML attributes; nSteps is left as it is, so the caller must set the
	 * step count some other way.
	 */
	static void init(BreadcrumbsView view) {
		LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();
		view.visitedStepBorderDotColor = style.getVisitedStepBorderDotColor();
		view.visitedStepFillDotColor = style.getVisitedStepFillDotColor();
		view.nextStepBorderDotColor = style.getNextStepBorderDotColor();
		view.nextStepFillDotColor = style.getNextStepFillDotColor();
		view.visitedStepSeparatorColor = style.getVisitedStepSeparatorColor();
		view.nextStepSeparatorColor = style.getNextStepSeparatorColor();

		// Sizes are fixed pixel values taken from the library's default dimension resources.
		view.radius = view.getResources().getDimensionPixelSize(R.dimen.def_radius_dot);
		view.sizeDotBorder = view.getResources().getDimensionPixelSize(R.dimen.def_size_dot_border);
		view.heightSeparator = view.getResources().getDimensionPixelSize(R.dimen.def_height_separator);
	}

	/**
	 * Reads the BreadcrumbsView styleable with no default style attribute or resource, then copies
	 * the step count, the shared colours and the sizes into the view.
	 */
	static void init(BreadcrumbsView view, AttributeSet attrs) {

		// 定义专用的attrs
		TypedArray a = view.getContext().getTheme().obtainStyledAttributes(
				attrs, R.styleable.BreadcrumbsView, 0, 0);
		try {
			view.nSteps = a.getInt(R.styleable.BreadcrumbsView_numberOfSteps, 0);

			// Only 0 is rejected, and 0 is also the value used when the attribute is absent. The
			// throw happens inside the try, so the TypedArray is still recycled.
			if (view.nSteps == 0)
				throw new IllegalStateException("You must set a number of steps. " +
						"Use 'numberOfSteps' attribute " +
						"to supply a value greater than 1");

			LivingViewStyle style = EsLivingDetectionManager.LivingViewStyleInstance();
			view.visitedStepBorderDotColor = style.getVisitedStepBorderDotColor();
			view.visitedStepFillDotColor = style.getVisitedStepFillDotColor();
			view.nextStepBorderDotColor = style.getNextStepBorderDotColor();
			view.nextStepFillDotColor = style.getNextStepFillDotColor();
			view.visitedStepSeparatorColor = style.getVisitedStepSeparatorColor();
			view.nextStepSeparatorColor = style.getNextStepSeparatorColor();

			// Each size uses the XML value when it is present, and the matching default dimension
			// resource otherwise.
			view.radius = a.getDimensionPixelSize(R.styleable.BreadcrumbsView_radiusDot,
					view.getResources().getDimensionPixelSize(R.dimen.def_radius_dot));

			view.sizeDotBorder = a.getDimensionPixelSize(R.styleable.BreadcrumbsView_sizeDotBorder,
					view.getResources().getDimensionPixelSize(R.dimen.def_size_dot_border));

			view.heightSeparator = a.getDimensionPixelSize(R.styleable.BreadcrumbsView_heightSeparator,
					view.getResources().getDimensionPixelSize(R.dimen.def_height_separator));

		} finally {
			// The TypedArray must be recycled once, after every read from it; reading from it
			// afterwards is not allowed.
			a.recycle();
		}
	}
}
