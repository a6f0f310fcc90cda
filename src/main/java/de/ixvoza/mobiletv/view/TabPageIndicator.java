package de.ixvoza.mobiletv.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The tab indicator under the app's own name; the widget is com.viewpagerindicator's, with one tab
 * per page titled by the adapter's getPageTitle.
 */
public class TabPageIndicator extends com.viewpagerindicator.TabPageIndicator {

    private boolean delayTabs;

    public TabPageIndicator(Context context) {
        super(context);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Binds the pager at once and builds the tabs from its adapter on the next loop, so a pager
     * with many pages (or one whose adapter was just replaced) does not hold up the caller.
     */
    public void setViewPagerDelay(ViewPager view) {
        delayTabs = true;
        setViewPager(view);
        delayTabs = false;
        post(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public void notifyDataSetChanged() {
        if (!delayTabs) {
            super.notifyDataSetChanged();
        }
    }
}
