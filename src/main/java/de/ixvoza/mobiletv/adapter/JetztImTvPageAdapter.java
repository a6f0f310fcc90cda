/*
 * Backs a two-page ViewPager. Page 0 is an info fragment for the selected channel and show. Page 1
 * is a channel list fragment that receives the parent fragment and the channel list. The setters
 * only store values, which reach a page only when getItem next builds it, so they must be called
 * before the pager requests that page. Created pages are kept in a map by position and removed in
 * destroyItem, so getFragmentAt returns the live page or null.
 */
package de.ixvoza.mobiletv.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvChannelListPhoneFragment;
import de.ixvoza.mobiletv.fragment.phone.JetzImTvInfoPhoneFragment;
import de.ixvoza.mobiletv.model.Channel;

import java.util.HashMap;
import java.util.List;

import net.norvezo.avo.avoandroid.R;

/**
 * Provides {@link android.support.v4.app.Fragment}s for mobile tv content.
 */
public class JetztImTvPageAdapter extends FragmentStatePagerAdapter {

    /**
     * Holds one title per page, and its length drives getCount, so getItem's switch must handle
     * every index below it.
     */
    private final String[] titles;
    private List<Channel> channels;
    private Channel selectedChannel;
    private Channel.Show selectedShow;
    /**
     * Maps a position to the fragment this adapter created for it, until the pager destroys that
     * page.
     */
    private final HashMap<Integer, Fragment> fragments = new HashMap<>();
    private Fragment parentFragment;

    public JetztImTvPageAdapter(FragmentManager fragmentManager, Fragment parentFragment) {
        super(fragmentManager);
        this.parentFragment = parentFragment;

        titles = new String[]{
                BaseApplication.instance.getApplicationContext().getResources().getString(R.string.epg_info),
                BaseApplication.instance.getApplicationContext().getResources().getString(R.string.jetztimtv_channellist),
        };
    }

    /**
     * Stores the reference only; a channel list page that already exists does not see the new
     * list.
     */
    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public void setSelectedChannel(Channel selectedChannel) {
        this.selectedChannel = selectedChannel;
    }

    public void setSelectedShow(Channel.Show show) {
        this.selectedShow = show;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch(position) {
            case 0:
                // Built through Fragment.instantiate with the application context, then given the
                // current selection before it is returned.
                JetzImTvInfoPhoneFragment jetzImTvInfoPhoneFragment = (JetzImTvInfoPhoneFragment) Fragment
                        .instantiate(BaseApplication.instance.getApplicationContext(), JetzImTvInfoPhoneFragment.class.getName());

                jetzImTvInfoPhoneFragment.setChannel(selectedChannel);

                jetzImTvInfoPhoneFragment.setShow(selectedShow);

                fragment = jetzImTvInfoPhoneFragment;

                fragments.put(position, fragment);
                break;
            case 1:
                JetzImTvChannelListPhoneFragment jetzImTvChannelListPhoneFragment = (JetzImTvChannelListPhoneFragment) Fragment
                        .instantiate(BaseApplication.instance.getApplicationContext(), JetzImTvChannelListPhoneFragment.class.getName());

                jetzImTvChannelListPhoneFragment.setParentFragment(parentFragment);

                // With a null list, setChannels is not called on the new fragment at all.
                if(channels != null) {
                    jetzImTvChannelListPhoneFragment.setChannels(channels);
                }

                fragment = jetzImTvChannelListPhoneFragment;

                fragments.put(position, fragment);
                break;
        }

        // Any position other than 0 or 1 returns null here.
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The parent saves and removes the fragment first, then the map entry is dropped so
        // getFragmentAt yields null for this position.
        super.destroyItem(container, position, object);
        if(fragments.containsKey(position)) {
            fragments.remove(position);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Wraps the index with modulo, so position 3 with two titles gives title 1, which is then
        // upper-cased in the default locale.
        return titles[position % titles.length].toUpperCase();
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    public Fragment getFragmentAt(int position) {
        // Returns null for a page that was never created or has already been destroyed.
        return fragments.containsKey(position) ? fragments.get(position) : null;
    }
}
