/*
 * Draws a horizontally scrolling row of channel logo tabs, one per page of a ViewPager whose
 * adapter must be a PlayerPageAdapter, and keeps the selected tab in step with the pager.
 * setViewPager makes this view the pager's page-change listener and calls populate to build the
 * tabs; each page selection goes through setCurrentItem, which marks the matching tab and posts a
 * scroll that centers it, while a tab tap moves the pager. Page events are forwarded to a listener
 * set through setOnPageChangeListener. selectedIndex keeps the selection across rebuilds and
 * resizes, and tabWidth caps each tab's width.
 */
package de.ixvoza.libraries.epgcarusel.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.squareup.picasso.Picasso;
import com.viewpagerindicator.PageIndicator;

import de.ixvoza.libraries.epgcarusel.R;
import de.ixvoza.libraries.epgcarusel.adapter.PlayerPageAdapter;
import de.ixvoza.libraries.epgcarusel.model.Channel;

public class TabIconPageIndicator extends HorizontalScrollView implements PageIndicator {
    private static final CharSequence emptyText = "";

    /**
     * Listener for taps on the tab that is already selected.
     */
    public interface OnTabReselectedListener {
        /**
         * <p>Callback when a tab that is already selected is chosen again by the user.</p>
         *
         * @param position Position of the reselected tab.
         */
        public void onTabReselected(int position);
    }

    /**
     * Child index equals page position, which setCurrentItem relies on when marking tabs.
     */
    private final IcsLinearLayout tabContainer;
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageListener;
    private OnTabReselectedListener reselectedListener;
    /**
     * Upper bound on a tab's measured width; zero or -1 means no cap.
     */
    private int tabWidth;
    /**
     * Last selected position, reapplied after populate and after a width change.
     */
    private int selectedIndex;
    /**
     * The pending centering scroll; null once it has run or when none was scheduled.
     */
    private Runnable scrollRunnable;

    public TabIconPageIndicator(Context context) {
        this(context, null);
    }

    public TabIconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);

        tabContainer = new IcsLinearLayout(context, R.attr.vpiTabPageIndicatorStyle);
        // Wrap-content width lets the row grow wider than this view, which is what makes it
        // scrollable.
        addView(tabContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        reselectedListener = listener;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an exact width, fill-viewport stretches the row to at least the view's width when
        // the tabs are narrower.
        final boolean lockedExpanded = widthMode == MeasureSpec.EXACTLY;
        setFillViewport(lockedExpanded);

        final int childCount = tabContainer.getChildCount();
        // Caps tabs at 40% of the width when there are more than two, otherwise at half: 1000 px
        // gives 400 for three tabs and 500 for two; one tab or an unspecified width removes the
        // cap.
        if (childCount > 1 &&
                (widthMode == MeasureSpec.EXACTLY || widthMode == MeasureSpec.AT_MOST)) {
            if(childCount > 2) {
                tabWidth = (int) (MeasureSpec.getSize(widthMeasureSpec) * 0.4f);
            } else {
                tabWidth = MeasureSpec.getSize(widthMeasureSpec) / 2;
            }
        } else {
            tabWidth = -1;
        }

        final int oldWidth = getMeasuredWidth();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int newWidth = getMeasuredWidth();

        // A changed width moves where the selected tab must sit, so it is re-centered.
        if (lockedExpanded && oldWidth != newWidth) {
            // Recenter the tab display if we're at a new (scrollable) size.
            setCurrentItem(selectedIndex);
        }
    }

    /**
     * Moves the given tab to the middle of the visible area, replacing any scroll still pending.
     */
    private void scrollToTab(int tabIndex) {
        final View tabView = tabContainer.getChildAt(tabIndex);
        if (scrollRunnable != null) {
            // Re-post the selection scroll to stop any in-progress scroll when
            // tab changes occur rapidly.
            removeCallbacks(scrollRunnable);
        }

        // Prepare the scroll runnable for later execution.
        scrollRunnable = new Runnable() {
            @Override
            public void run() {
                // Measured in the runnable because positions are only valid after layout: left
                // 800, width 200, view width 1000 gives 800 - 400 = 400.
                final int scrollPos = tabView.getLeft() - (getWidth() - tabView.getWidth()) / 2;
                smoothScrollTo(scrollPos, 0);
                scrollRunnable = null;
            }
        };

        // Post the scroll runnable.
        post(scrollRunnable);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Re-posts a scroll that onDetachedFromWindow removed from the queue but left pending.
        if (scrollRunnable != null) {
            post(scrollRunnable);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrollRunnable != null) {
            // Keeps the scroll from running while detached; the field stays set so attaching posts
            // it again.
            removeCallbacks(scrollRunnable);
        }
    }

    private final View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            TabView tabView = (TabView) view;
            // Read before moving the pager so a tap on the already selected tab can be told apart.
            final int oldSelected = viewPager.getCurrentItem();
            final int newSelected = tabView.getPosition();
            viewPager.setCurrentItem(newSelected);
            if (oldSelected == newSelected && reselectedListener != null) {
                reselectedListener.onTabReselected(newSelected);
            }
        }
    };

    /**
     * Builds one icon tab for the page at index and appends it, so calls must come in index order.
     */
    private void addTab(int index, Channel channel) {
        final TabView tabView = new TabView(getContext());
        tabView.position = index;
        tabView.setFocusable(true);
        // Sets the shared cap to the dimension resource; the next onMeasure of this view replaces
        // it.
        tabWidth = (int) getResources().getDimension(R.dimen.epg_carousel_indicator_width);
        tabView.setMinimumWidth(tabWidth);
        tabView.setOnClickListener(tabClickListener);
        tabView.loadIcon(channel.logoUrl);

        // Zero width with weight 1 makes all tabs share the row's width equally.
        tabContainer.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageListener != null) {
            pageListener.onPageScrollStateChanged(state);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageListener != null) {
            pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Tabs are updated before the outside listener hears of the selection.
        setCurrentItem(position);
        if (pageListener != null) {
            pageListener.onPageSelected(position);
        }
    }

    /**
     * Replaces any page-change listener the pager had, so outside listeners must be set on this
     * view instead; passing the pager already attached does nothing.
     */
    public void setViewPager(ViewPager view) {
        if (viewPager == view) {
            return;
        }
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(null);
        }

        final PagerAdapter adapter = view.getAdapter();
        if (adapter == null) {
            // A pager without an adapter is rejected before any state changes.
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager = view;
        viewPager.setOnPageChangeListener(this);
        populate();
    }

    /**
     * Rebuilds every tab from the adapter; needs a pager set through setViewPager first.
     */
    public void populate() {
        tabContainer.removeAllViews();

        PlayerPageAdapter adapter = (PlayerPageAdapter) viewPager.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            addTab(i, adapter.getChannel(i));
        }
        // Clamps a selection beyond the new tab count: selected 5 with 3 tabs becomes 2, and with
        // no tabs becomes 0.
        if (selectedIndex >= count) {
            selectedIndex = Math.max(0, count-1);
        }
        setCurrentItem(selectedIndex);
        requestLayout();
    }

    /**
     * Does nothing before a pager is attached; an item with no matching tab leaves every tab
     * unselected and schedules no scroll.
     */
    public void setCurrentItem(int item) {
        if (viewPager == null) {
            return;
        }
        selectedIndex = item;
        // When the page actually changes, the pager reports it through onPageSelected, which calls
        // back here with the same item and repeats the same state.
        viewPager.setCurrentItem(item);
        final int tabCount = tabContainer.getChildCount();
        for (int i = 0; i < tabCount; i++) {
            final View child = tabContainer.getChildAt(i);
            final boolean isSelected = (i == item);
            child.setSelected(isSelected);
            if (isSelected) {
                scrollToTab(item);
            }
        }
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageListener = listener;
    }

    /**
     * Attaches the pager, then moves both pager and tabs to initialPosition.
     */
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    /**
     * Rebuilds the tabs from the adapter's current channels.
     */
    public void notifyDataSetChanged() {
        populate();
    }

    /**
     * Image tab that remembers its page position and marks selection with its background.
     */
    private class TabView extends ImageView {
        private int position;

        public TabView(Context context) {
            super(context, null);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            // Measures naturally first and re-measures at exactly the cap only when wider: natural
            // 600 with a cap of 400 gives 400.
            if (tabWidth > 0 && getMeasuredWidth() > tabWidth) {
                super.onMeasure(MeasureSpec.makeMeasureSpec(tabWidth, MeasureSpec.EXACTLY),
                        heightMeasureSpec);
            }
        }

        public int getPosition() {
            return position;
        }

        public void loadIcon(String link) {
            // Picasso loads the logo asynchronously into this tab.
            Picasso.with(getContext()).load(link).into(this);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (selected) {
                setBackgroundResource(R.drawable.tab_selected);
            } else {
                setBackgroundColor(Color.TRANSPARENT);
            }
        }
    }

}
