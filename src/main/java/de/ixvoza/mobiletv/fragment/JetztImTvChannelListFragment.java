/*
 * Shows channels in an animated expandable list. Tapping a group row posts a switch-channel
 * command for that channel on the event bus, guarded by a global screen-cast flag so only one
 * command goes out until the flag is cleared. The fragment is also handed to the adapter as its
 * click listener; a click on a row's arrow icon expands or collapses that group with animation and
 * swaps the icon.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.ExpandableShowAdapter;
import de.ixvoza.mobiletv.event.SwitchChannelCommand;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.view.AnimatedExpandableListView;

import java.util.List;

public class JetztImTvChannelListFragment extends Fragment implements View.OnClickListener {

    @Bind(R.id.channel_list) AnimatedExpandableListView channelList;

    private ExpandableShowAdapter adapter;
    /**
     * Applied to the adapter only if already set when the view is built.
     */
    List<Channel> channels;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_jetzt_im_tv_channel_list, container, false);

        initView(view);

        return view;
    }

    private void initView(View view) {
        ButterKnife.bind(this, view);

        BaseApplication.eventBus.register(JetztImTvChannelListFragment.this);

        adapter = new ExpandableShowAdapter(getActivity(), this);

        if(channels != null) {
            adapter.setChannels(channels);
            adapter.notifyDataSetChanged();
        }

        channelList = (AnimatedExpandableListView) view.findViewById(R.id.channel_list);

        channelList.setAdapter(adapter);
        channelList.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                // The flag is set before posting so further group taps are ignored; returning true
                // in every case stops the list from expanding a group on a plain row tap.
                if (!BaseApplication.getScreenCastActive()) {
                    BaseApplication.setScreenCastActive(true);
                    BaseApplication.eventBus.post(new SwitchChannelCommand(adapter.getChannel(i), true));
                }
                return true;
            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        ButterKnife.unbind(this);

        BaseApplication.eventBus.unregister(JetztImTvChannelListFragment.this);
    }

    @Override
    public void onClick(View view) {

        // The arrow's tag must hold the group position as an Integer; the icon becomes the next
        // arrow when collapsed and the down arrow when expanded.
        if (view.getId() == R.id.jetzt_im_tv_channel_list_show_visibility) {

            ImageView imageView = (ImageView) view;
            int groupPosition = (Integer) view.getTag();

            if (channelList.isGroupExpanded(groupPosition)) {
                channelList.collapseGroupAnimated(groupPosition);
                imageView.setImageResource(R.drawable.selector_arrow_next);
            }
            else {
                channelList.expandGroupAnimated(groupPosition);
                imageView.setImageResource(R.drawable.ic_arrow_down_white_24dp);
            }
        }
    }
}
