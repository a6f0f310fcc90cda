/*
 * Provides two standings pages built from the same content fragment class, told apart only by the
 * isSecondLeague flag in their arguments. Position 0 passes false and position 1 passes true.
 * Titles are read from string resources at construction and upper-cased for display.
 */
package de.ixvoza.mobiletv.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.fragment.LiveStandingsContentFragment;

import net.norvezo.avo.avoandroid.R;

public class LiveStandingsPageAdapter extends FragmentStatePagerAdapter {

    private final String[] titles;

    public LiveStandingsPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);

        titles = new String[] {
                BaseApplication.instance.getApplicationContext().getResources().getString(R.string.standings_first_league),
                BaseApplication.instance.getApplicationContext().getResources().getString(R.string.standings_second_league),
        };
    }

    @Override
    public Fragment getItem(int position) {
        Bundle arguments = new Bundle();

        switch(position) {
            case 0:
                arguments.putBoolean("isSecondLeague", false);
                break;
            case 1:
                arguments.putBoolean("isSecondLeague", true);
                break;
        }

        // A position other than 0 or 1 still creates the fragment, with an empty arguments bundle.
        return Fragment.instantiate(BaseApplication.instance.getApplicationContext(),
                LiveStandingsContentFragment.class.getName(), arguments);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Modulo wraps the index, so position 2 maps back to the first title.
        return titles[position % titles.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return titles.length;
    }
}
