package de.ixvoza.mobiletv.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.google.api.client.util.Lists;

import java.util.ArrayList;

/**
 * Adapts fragments for tabbed viewpager
 */
public final class TabbedViewPagerAdapter extends FragmentStatePagerAdapter {

    private ArrayList<TabInfo> tabs = Lists.newArrayList();
    private Activity activity;
    private int containerId;

    protected static final class TabInfo {

        /**
         * Used as the page title, shown in upper case.
         */
        protected final String title;
        protected final Class<?> fragmentClass;
        protected final Bundle arguments;

        TabInfo(String title, Class<?> fragmentClass, Bundle arguments){
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.arguments = arguments;
        }
    }

    /**
     * Constructs a new TabbedViewPagerAdapter
     * @param activity Activity
     * @param fragmentManager FragmentManager
     * @param containerId id for tab container
     */
    public TabbedViewPagerAdapter(Activity activity, FragmentManager fragmentManager, int containerId) {
        super(fragmentManager);
        this.activity = activity;
        this.containerId = containerId;
    }

    @Override
    public Fragment getItem(int position) {
        TabInfo tabInfo = tabs.get(position);
        // A new fragment on each call, built from the class name, so the class needs a public
        // no-argument constructor.
        return Fragment.instantiate(activity, tabInfo.fragmentClass.getName(), tabInfo.arguments);
    }

    /**
     * Adds a new tab to the pager
     * @param title title to show for the tab
     * @param fragmentClass fragment class for the tab content
     * @param arguments arguments of the fragment
     */
    public void addTab(String title, Class<?> fragmentClass, Bundle arguments) {

        // Tabs are only appended. The notify call makes the pager see the new count, and pages
        // already built are not rebuilt.
        tabs.add(new TabInfo(title, fragmentClass, arguments));
        notifyDataSetChanged();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title.toUpperCase();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }
}
