/*
 * Binds channel rows using the channel list and inflater inherited from BaseChannelListAdapter,
 * and gives each row a click action chosen by the type of the hosting fragment. With an EPG phone
 * host, a tap shows the tapped channel. With a now-TV host, a tap makes the channel current and
 * then plays it. Any other host ignores taps.
 */
package de.ixvoza.mobiletv.adapter;

import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.fragment.NowTVFragment;
import de.ixvoza.mobiletv.fragment.phone.EpgPhoneFragment;
import de.ixvoza.mobiletv.viewholder.JetztImTvChannelItemViewHolder;

import net.norvezo.avo.avoandroid.R;

public class JetztImTvChannelListAdapter extends BaseChannelListAdapter {

    /**
     * Checked with instanceof on every tap, so the click action follows the fragment's runtime
     * type.
     */
    private Fragment fragment;

    public JetztImTvChannelListAdapter(@NonNull Fragment fragment) {
        super();

        this.fragment = fragment;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new JetztImTvChannelItemViewHolder(inflater.inflate(R.layout.item_jetztimtv_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        JetztImTvChannelItemViewHolder itemViewHolder = (JetztImTvChannelItemViewHolder)holder;

        // The third argument is true only for the final row, for example row 9 of 10. The listener
        // keeps the position from binding time and reads the channel again from the list when
        // tapped.
        itemViewHolder.bindChannel(channels.get(position), position, position == getItemCount() - 1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only these two host types react, and for the now-TV host setCurrentChannel runs
                // before playChannel, with the same list entry.
                if (JetztImTvChannelListAdapter.this.fragment instanceof EpgPhoneFragment) {
                    ((EpgPhoneFragment) JetztImTvChannelListAdapter.this.fragment).showChannel(channels.get(position), true);
                } else if (JetztImTvChannelListAdapter.this.fragment instanceof NowTVFragment) {
                    ((NowTVFragment) JetztImTvChannelListAdapter.this.fragment).setCurrentChannel(channels.get(position), true);
                    ((NowTVFragment) JetztImTvChannelListAdapter.this.fragment).playChannel(channels.get(position));
                }
            }
        });
    }
}
