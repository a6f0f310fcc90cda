/*
 * A HorizontalScrollView that reports its scroll position to an optional listener and can be told
 * to stop intercepting touches. init turns on the scrolling drawing cache and enables scrolling by
 * default.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import de.ixvoza.mobiletv.interfaces.ScrollChangeInterface;

public class CustomHorizontalScrollView extends HorizontalScrollView
{
	private boolean canScroll;
	/**
	 * Optional; while it is null, scroll changes are not reported.
	 */
	private ScrollChangeInterface scrollChangeListener;

	public CustomHorizontalScrollView(Context context)
	{
		super(context);
		init();
	}

	public CustomHorizontalScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	private void init()
	{
		// set up a drawing cache
		setPersistentDrawingCache(HorizontalScrollView.PERSISTENT_SCROLLING_CACHE);
		setAlwaysDrawnWithCacheEnabled(true);
		setDrawingCacheEnabled(true);
		canScroll = true;
	}
	
	public void setScrollChangeInterface( final ScrollChangeInterface scrollChangeInterface ){
		   this.scrollChangeListener = scrollChangeInterface;
	}


	// reports the maximum and the current horizontal scroll position to the listener
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt)
	{
		// The largest reachable scroll x. For example, a 1200px child in a 400px view gives 800,
		// with l running from 0 to 800.
		int maxX = getChildAt(0).getWidth() - getWidth();
		if (null != scrollChangeListener)
		{
			scrollChangeListener.onScrollChanged(this,  maxX, l);
		}

		// call to the superclass
		super.onScrollChanged(l, t, oldl, oldt);
	}

	// touch events are only intercepted while scrolling is enabled
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// When scrolling is disabled, the touch stream is left to the children instead of being
		// taken over by the scroll view.
		return (getCanScroll() ? super.onInterceptTouchEvent(ev) : false);
	}

	public boolean getCanScroll()
	{
		return this.canScroll;
	}


	/**
	 * Only affects interception, because onTouchEvent is not overridden.
	 */
	public void setCanScroll(boolean flag)
	{
		this.canScroll = flag;
	}
}
