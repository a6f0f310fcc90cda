/*
 * Extends ScrollView so that each scroll position is reported to a listener together with the
 * maximum scroll distance, and so that the parent cannot steal touches during a drag. Both
 * constructors end in initView, which registers the view as its own touch listener and turns on
 * the drawing cache. onTouch then switches parent interception on or off for each gesture before
 * handing the event to the normal ScrollView handling.
 */
package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import de.ixvoza.mobiletv.interfaces.ScrollChangeInterface;

public class CustomScrollView extends ScrollView implements View.OnTouchListener {

	/**
	 * This listener is optional; while it is null, scroll changes are not reported.
	 */
	private ScrollChangeInterface scrollChangeListener;

	public CustomScrollView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		setOnTouchListener(this);
		initView();
	}

	public CustomScrollView(final Context context) {

		super(context);
		initView();
	}

	private void initView() {
		setOnTouchListener(this);

		setPersistentDrawingCache(ViewGroup.PERSISTENT_SCROLLING_CACHE);
		setAlwaysDrawnWithCacheEnabled(true);
		setDrawingCacheEnabled(true);
	}

	public void setScrollChangeInterface(ScrollChangeInterface listener) {
		this.scrollChangeListener = listener;
	}

	@Override
    protected void onScrollChanged(int l, int t, int oldx, int oldy) {

		// Needs an attached child, since getChildAt(0) returns null without one; reports child
		// height minus own height.
		int max = getChildAt(0).getHeight() - getHeight();

		if (scrollChangeListener != null)
			scrollChangeListener.onScrollChanged(this, max, t);
		super.onScrollChanged(l, t, oldx, oldy);
	}

	// Implement the OnTouchListener callback
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// A drag stops enclosing containers from intercepting mid-gesture, and an up or cancel
		// event gives them control back.
		if (event.getAction() == MotionEvent.ACTION_MOVE) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
			getParent().requestDisallowInterceptTouchEvent(false);
		}
		return super.onTouchEvent(event);
	}

}
