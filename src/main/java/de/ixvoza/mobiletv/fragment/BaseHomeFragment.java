/*
 * Subclasses assign viewPager and tabIndicator and then call setupPager, which builds the four
 * pages and wires the indicator to report page changes back to this fragment. Each selection is
 * passed to the adapter and saved. The saved tab is restored only once, after the indicator's
 * first layout pass.
 */
package de.ixvoza.mobiletv.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewTreeObserver;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.HomePageAdapter;
import de.ixvoza.mobiletv.controller.PreferencesManager;
import de.ixvoza.mobiletv.model.PagerItem;
import de.ixvoza.mobiletv.view.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts the home pager with four tabs and keeps the selected tab in preferences, so it is
 * restored the next time.
 */
public abstract class BaseHomeFragment extends Fragment implements ViewPager.OnPageChangeListener {
    protected ViewPager viewPager;
    protected TabPageIndicator tabIndicator;
    private List<PagerItem> pagerItems;
    private HomePageAdapter adapter;

    protected void setupPager() {

        loadPagerItems();

        adapter = new HomePageAdapter(getChildFragmentManager(), pagerItems);
        viewPager.setAdapter(adapter);

        // A limit of 3 keeps all four pages alive instead of rebuilding them when swiping.
        viewPager.setOffscreenPageLimit(3);

        tabIndicator.setViewPager(viewPager);
        tabIndicator.setOnPageChangeListener(this);
        // The saved position is applied only after the first layout, because the indicator must be
        // measured first. The listener removes itself, so the restore happens once; without a
        // saved value the position is 0, which is the live tab.
        tabIndicator.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                tabIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                tabIndicator.setCurrentItem(PreferencesManager.getInstance().getInt(Constants.selectedHomePagePosKey, 0));
            }
        });
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // The adapter is told about the new page before the position is stored. Because the saved
        // index follows the order of the pager items, it only stays meaningful if that order is
        // kept.
        adapter.notifyPageSelected(position);

        PreferencesManager.getInstance().putInt(Constants.selectedHomePagePosKey, position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * The order of adds fixes the tab positions 0–3, which is what the saved position refers to.
     */
    private void loadPagerItems() {
        pagerItems = new ArrayList<PagerItem>();

        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.homeLiveTab), HomeChannelListFragment.class.getName(), null));
        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.homeHighlightsTab), HomeHighlightsFragment.class.getName(), null));
        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.homeTeasersTab), HomeTeasersFragment.class.getName(), null));
        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.homeOlympiaTab), HomeOlympiaFragment.class.getName(), null));
    }
}
