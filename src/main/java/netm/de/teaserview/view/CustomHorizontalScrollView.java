/*
 * Horizontal scroll view that reports each scroll position, together with the largest reachable
 * offset, to an optional listener. It can also be told to stop claiming touch gestures from its
 * children. init runs from both constructors, turning on drawing caches and allowing scrolling by
 * default.
 */
package netm.de.teaserview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

import netm.de.teaserview.interfaces.ScrollChangeInterface;

public class CustomHorizontalScrollView extends HorizontalScrollView {

    private boolean canScroll;
    private ScrollChangeInterface scrollListener;

    public CustomHorizontalScrollView(Context context) {
        super(context);
        init();
    }

    public CustomHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        setPersistentDrawingCache(PERSISTENT_SCROLLING_CACHE);
        setAlwaysDrawnWithCacheEnabled(true);
        setDrawingCacheEnabled(true);
        canScroll = true;
    }

    public void setScrollChangeInterface(ScrollChangeInterface scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The scroll range is content width minus visible width, e.g. 1200 - 800 = 400, so x runs
        // from 0 to 400; this needs the view to hold a child.
        int maxScroll = getChildAt(0).getWidth() - getWidth();
        if (scrollListener != null) {
            scrollListener.scrollChange(this, maxScroll, x);
        }
        super.onScrollChanged(x, y, oldx, oldy);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (canScroll()) {
            return super.onInterceptTouchEvent(ev);
        } else {
            // Returning false never intercepts the gesture, which leaves drags to the child views
            // while scrolling is switched off.
            return false;
        }
    }

    public boolean canScroll() {
        return canScroll;
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }
}
