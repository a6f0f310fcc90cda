/*
 * Supplies one ChannelFragment per channel to a ViewPager and keeps a map from page position to
 * the fragment currently alive there. getItem adds entries as pages are created and destroyItem
 * drops them, so refreshPage can reach a live page's fragment to reload its preview image.
 */
package de.ixvoza.libraries.epgcarusel.adapter;

import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import de.ixvoza.libraries.epgcarusel.fragments.ChannelFragment;
import de.ixvoza.libraries.epgcarusel.model.Channel;
import de.ixvoza.libraries.epgcarusel.model.Configuration;

import java.util.HashMap;
import java.util.List;

public class PlayerPageAdapter extends FragmentStatePagerAdapter {
    /**
     * Holds only fragments between their creation and destruction; a position with no live page
     * has no entry.
     */
    private HashMap<Integer, ChannelFragment> fragments = new HashMap<Integer, ChannelFragment>();
    private List<Channel> channels;
    private Configuration configuration;

    /**
     * The number of views
     */
    @Override
    public int getCount() {
        // With no channel list the pager shows zero pages.
        return channels != null ? channels.size() : 0;
    }

    /**
     * Creates the fragment shown at {@code position} and remembers it.
     */
    @Override
    public Fragment getItem(int position) {
        final ChannelFragment fragment = ChannelFragment.newInstance(channels.get(position), configuration);
        fragments.put(position, fragment);
        return fragment;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Runs the base teardown first, then forgets the fragment so refreshPage no longer reaches
        // it.
        super.destroyItem(container, position, object);
        if (fragments.containsKey(position)) {
            fragments.remove(position);
        }
    }

    /**
     * Returning null gives the ViewPager no adapter state to keep across a save and restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * The index must lie in 0 to getCount() - 1, matching a page position.
     */
    public Channel getChannel(int index) {
        return channels.get(index);
    }

    /**
     * Does nothing when the position has no live fragment, for example a page already destroyed.
     */
    public void refreshPage(int currentItem) {
        if(fragments.containsKey(currentItem)) {
            fragments.get(currentItem).refreshPreview();
        }
    }

    /**
     * Protected, so instances come from subclasses or from classes in this package.
     */
    protected PlayerPageAdapter(FragmentManager fragmentManager) {
        super(fragmentManager);
    }
}
