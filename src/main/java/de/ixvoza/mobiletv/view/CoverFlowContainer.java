/*
 * A FrameLayout that holds a ViewPager as its first child so that pages can be drawn beyond the
 * pager's own bounds. It routes every touch on the container to the pager. After inflation the
 * container registers itself as the pager's page change listener, and it redraws itself while a
 * scroll is in progress.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class CoverFlowContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

	public CoverFlowContainer(Context context) {
		super(context);
		init();
	}

	private ViewPager viewPager;

	public CoverFlowContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CoverFlowContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		// Disabling child clipping lets neighbouring pages show outside the pager area.
		setClipChildren(false);
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	@Override
	protected void onFinishInflate() {
		try {
			viewPager = (ViewPager) getChildAt(0);
			viewPager.addOnPageChangeListener(this);
		} catch (Exception e) {
			// Thrown when child 0 is missing (null) or is not a ViewPager.
			throw new IllegalStateException("The root child of PagerContainer must be a ViewPager");
		}

	}

	public ViewPager getViewPager() {
		return viewPager;
	}

	private Point center = new Point();
	private Point lastTouch = new Point();

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// This center point is where forwarded touches appear to start on the pager side.
		center.x = w / 2;
		center.y = h / 2;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The down position is kept so that every later event of the gesture is shifted by
				// the same amount. For example, with center (200,100) a down at (50,80) gives an
				// offset of (150,20), and a move to (60,80) reaches the pager as (210,100).
				lastTouch.x = (int) ev.getX();
				lastTouch.y = (int) ev.getY();
				break;
		}

		// forward the touch to the pager as if it started at its center
		ev.offsetLocation(center.x - lastTouch.x, center.y - lastTouch.y);

		return viewPager.dispatchTouchEvent(ev);
	}

	boolean scrolling = false;

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		// Invalidating only while the pager is not idle keeps the pages drawn outside the pager
		// repainted as they move.
		if (scrolling) {
			invalidate();
		}

	};

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// state 0 means the pager is idle
		scrolling = state != 0;
	}

}
