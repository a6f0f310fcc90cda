package de.ixvoza.mobiletv.skybungesliga.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.util.ArrayMap;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.model.PagerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter which creates a fragment for each {@link PagerItem}
 * and keeps the created instances by position.
 * <p/>
 * All fragments used by this adapter are initialized with the bundle of their item.
 */
public class SkyBundesligaFragmentPagerAdapter extends FragmentStatePagerAdapter {
    // copies of the items given to the constructor
    private List<PagerItem> pagerItems = new ArrayList<>();
    // map which contains the instantiated fragments by position
    private final ArrayMap<Integer, Fragment> fragments = new ArrayMap<>();

    public SkyBundesligaFragmentPagerAdapter(final FragmentManager fragmentManager, final List<PagerItem> fragmentTypes) {
        super(fragmentManager);
        // keep own copies of the given items
        for (int i = 0, size = fragmentTypes.size(); i < size; ++i) {
            pagerItems.add(fragmentTypes.get(i).clone());
        }
    }

    /**
     * get an item by a given position
     */
    @Override
    public Fragment getItem(final int position) {
        // dont like the index out of bounds exception!
        final PagerItem fragmentModel = pagerItems.get(position % pagerItems.size());
        // The item's bundle becomes the new fragment's arguments.
        final Fragment f = Fragment.instantiate(BaseApplication.instance.getApplicationContext(), fragmentModel.getFragmentName(), fragmentModel.bundle);
        // Instances are kept by position; a later call for the same position replaces the entry.
        fragments.put(position, f);
        return f;
    }

    /**
     * called to get possible page titles via pager adapted
     */
    @Override
    public CharSequence getPageTitle(final int position) {
        // Same modulo as getItem. With no items the divisor is zero and this throws
        // ArithmeticException.
        final PagerItem pagerItem = pagerItems.get(position % pagerItems.size());
        // Upper-cased with the default locale, e.g. "tabelle" becomes "TABELLE".
        return pagerItem.getTitle().toUpperCase();
    }

    @Override
    public int getCount() {
        // The count equals the item count, so positions stay below it and the modulo never wraps.
        return pagerItems.size();
    }
}
