/*
 * A ViewPager whose swiping can be switched off at runtime by a flag, which both touch entry
 * points check before using the standard pager behaviour.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomViewPager extends ViewPager {

	private boolean	touchEnabled	= true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTouchEnabled(boolean touchEnabled) {
		this.touchEnabled = touchEnabled;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// When the flag is off, the pager neither intercepts nor consumes touches, and the
		// short-circuit skips the superclass call entirely.
		return this.touchEnabled && super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return this.touchEnabled && super.onTouchEvent(event);
	}
}
