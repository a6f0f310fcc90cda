/*
 * Home screen pager that creates each page's fragment by class name from its PagerItem. It keeps
 * created fragments in a map keyed by position and drops them again when a page is destroyed.
 * notifyPageSelected uses that map to tell the pages at positions 1 and 2 whether they are now
 * active.
 */
package de.ixvoza.mobiletv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.fragment.HomeHighlightsFragment;
import de.ixvoza.mobiletv.fragment.HomeTeasersFragment;
import de.ixvoza.mobiletv.model.PagerItem;

import java.util.HashMap;
import java.util.List;

public class HomePageAdapter extends FragmentStatePagerAdapter {

    private List<PagerItem> pageItems;

    private final HashMap<Integer, Fragment> fragments = new HashMap<>();


    public HomePageAdapter(FragmentManager fm, List<PagerItem> pageItems) {
        super(fm);
        this.pageItems = pageItems;
    }


    @Override
    public Fragment getItem(int position) {
        // Since getCount equals the list size, the modulo leaves every valid position unchanged;
        // for example, position 2 of 3 items stays 2.
        String name = pageItems.get(position % pageItems.size()).getFragmentName();
        Fragment f = Fragment.instantiate(BaseApplication.instance.getApplicationContext(), name);
        fragments.put(position, f);
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        if (fragments.containsKey(position)) {
            fragments.remove(Integer.valueOf(position));
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return pageItems.get(position % pageItems.size()).getTitle().toUpperCase();

    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    public void notifyPageSelected(int position) {
        if(fragments.get(1) !=null) {
            // The casts assume the highlights page sits at position 1 and the teasers page at
            // position 2. A page that is not currently created is skipped.
            HomeHighlightsFragment highlightsFragment = (HomeHighlightsFragment)fragments.get(1);
            highlightsFragment.setActive(position==1);
        }

        if(fragments.get(2)!=null) {
            HomeTeasersFragment teasersFragment = (HomeTeasersFragment)fragments.get(2);
            teasersFragment.setActive( position == 2);
        }
    }
}
