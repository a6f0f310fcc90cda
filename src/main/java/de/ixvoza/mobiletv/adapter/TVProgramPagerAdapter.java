/*
 * Pages through one programme fragment per channel, in list order. Each page is created for the
 * channel's id and for the day selected in the owning TVProgramFragment at the moment the page is
 * built. Pages created earlier keep the day they were built with.
 */
package de.ixvoza.mobiletv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import de.ixvoza.mobiletv.fragment.phone.TVProgramContentFragment;
import de.ixvoza.mobiletv.fragment.phone.TVProgramFragment;
import de.ixvoza.mobiletv.model.Channel;

import java.util.List;

/**
 * TV program pager adapter
 */
public class TVProgramPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Channel> channels;
    private final TVProgramFragment programFragment;

    public TVProgramPagerAdapter(TVProgramFragment programFragment, FragmentManager fragmentManager, List<Channel> channels) {
        super(fragmentManager);
        this.channels = channels;
        this.programFragment = programFragment;
    }

    @Override
    public Fragment getItem(int position) {
        // The position must be below the channel count, and the selected day is read only here, at
        // creation.
        return TVProgramContentFragment.newInstance(channels.get(position).id, programFragment.getSelectedDay());
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    public Channel getChannel(int position) {
        return channels.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are channel names upper-cased in the default locale.
        return channels.get(position).name.toUpperCase();
    }
}
