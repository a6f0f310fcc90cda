/*
 * Lays out ViewPager pages as a cover flow, using each page's position relative to the centred
 * page (0). Pages are rotated, shifted, lowered, shrunk and faded more the farther they are from
 * the centre, and pages beyond visibleRange are hidden. All settings are read once, from the
 * CoverFlowPager styled attributes.
 */
package de.ixvoza.mobiletv.transformations;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import de.ixvoza.mobiletv.R;

public class CoverFlowTransformer implements ViewPager.PageTransformer {

	private int horizontalSpacing;
	private int extraSpacing;
	private int visibleRange;

	private float rotationFactor;
	private float maxRotation;
	private float alphaFactor;
	private float scaleFactor;
	private float verticalFactor;
	private float depthDivisor;

	public CoverFlowTransformer(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CoverFlowPager, 0, 0);

		// Attributes are read by index, so the order in the CoverFlowPager styleable must match
		// these indices; recycle must come after the last read.
		horizontalSpacing = a.getDimensionPixelSize(1, 0);
		extraSpacing = a.getDimensionPixelSize(2, 0);
		visibleRange = a.getInt(0, 4);

		rotationFactor = a.getFloat(3, 0);
		maxRotation = a.getFloat(4, 0f);
		alphaFactor = a.getFloat(5, 0f);
		scaleFactor = a.getFloat(6, 0f);
		verticalFactor = a.getFloat(7, 0f);
		depthDivisor = a.getFloat(8, 1f);

		depthDivisor *= depthDivisor; // use squared value

		a.recycle();
	}

	@Override
	public void transformPage(View view, float position) {
		// Pages are set VISIBLE again because a hidden view can scroll back into range.
		if(position < -visibleRange || position > visibleRange) {
			view.setVisibility(View.GONE);
			return;
		}

		view.setVisibility(View.VISIBLE);

		if(rotationFactor != 0) {
			// With rotationFactor 30, maxRotation 60 and position -1.5, the value is |30 * -1.5| =
			// 45, which is under the cap, so rotationY is 45; at +1.5 it is -45.
			float rotation = Math.min(maxRotation, Math.abs(rotationFactor * position));
			view.setRotationY(position < 0 ? rotation : -rotation);
		}

		if(horizontalSpacing != 0) {
			float spacing = position * horizontalSpacing;

			if(extraSpacing != 0) {
				// With horizontalSpacing 100, extraSpacing 20 and position 0.5, spacing is 50 plus
				// min(20, 10) = 60.
				float offset = Math.min(extraSpacing, Math.abs(extraSpacing * position));
				spacing = spacing + (position > 0 ? offset : -offset);
			}

			System.out.println(spacing);
			view.setTranslationX(spacing);
		}

		// With verticalFactor 40, a squared divisor of 4 and position 2, translationY is 4 * 40 /
		// 4 = 40.
		view.setTranslationY((position * position * verticalFactor) / depthDivisor);

		if(scaleFactor != 0) {
			// With scaleFactor 0.2, position 2 gives 0.6, while position 4 gives 0.2, which is
			// raised to the 0.3 floor; alpha uses the same floor.
			float scale = Math.max(0.3f, 1 - Math.abs(scaleFactor * position));
			view.setScaleX(scale);
			view.setScaleY(scale);
		}

		if(alphaFactor != 0) {
			float alpha = Math.max(0.3f, 1 - Math.abs(alphaFactor * position));
			view.setAlpha(alpha);
		}
	}

}
