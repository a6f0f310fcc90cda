/*
 * Shows one channel's program list for the phone layout, leaving out shows that have already
 * ended, and turns taps on items into play or show-detail events on the application bus.
 * newInstance stores the channel id and day index as arguments, and onCreate reads them back.
 * onCreateView builds the adapter and assigns the list, progress and error views to inherited
 * fields. The onChannelsUpdated override picks the channel with the stored id and fills the
 * adapter through showChannel, and refreshChannels later prunes shows that have ended since. The
 * fragment is registered on the bus from onAttach to onDetach.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.EPGPhoneAdapter;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.PlayEpgChannel;
import de.ixvoza.mobiletv.event.ShowFutureShowEvent;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.interfaces.EpgRenderable;
import de.ixvoza.mobiletv.interfaces.Renderable;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.renderables.ShowRenderable;
import de.ixvoza.mobiletv.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class TVProgramContentFragment extends BaseChannelFragment implements AdapterView.OnItemClickListener {

    /**
     * Set when onChannelsUpdated finds the stored id, and null until then. onItemClick uses it as
     * the channel to play for an on-air show.
     */
    private Channel selectedChannel;

    private EPGPhoneAdapter adapter;

    private int channelId;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must be non-null, so the fragment has to be created through newInstance.
        // The day index goes into the inherited dayIndex field.
        channelId = getArguments().getInt("channel_id");
        dayIndex = getArguments().getInt("program_visibility");
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container,
            @Nullable final Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_tv_program_content, container, false);

        adapter = new EPGPhoneAdapter();
        PinnedSectionListView listView = (PinnedSectionListView) view.findViewById(R.id.list);
        listView.setShadowVisible(false);

        progressView = view.findViewById(R.id.loadingIndicator);
        this.listView = listView;
        errorView = (TextView) view.findViewById(R.id.message);
        errorView.setTypeface(BaseApplication.robotoLightTypeface);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        return view;
    }

    public static TVProgramContentFragment newInstance(int channelId, int dayIndex) {
        TVProgramContentFragment programFragment = new TVProgramContentFragment();
        Bundle args = new Bundle();
        args.putInt("channel_id", channelId);
        args.putInt("program_visibility", dayIndex);
        programFragment.setArguments(args);
        return programFragment;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    protected void onChannelsUpdated() {
        // If several channels share the id, each one is shown in turn and the last one wins. When
        // no channel matches, the adapter stays unchanged.
        for (Channel channel : channels) {
            if (channel.id == channelId) {
                selectedChannel = channel;
                showChannel(selectedChannel);
            }
        }
    }

    @Override
    public void refreshChannels() {

        List<EpgRenderable> allRenderablesList = adapter.getItems();

        // check if no data in epg
        if (allRenderablesList.size() < 1) {
            errorView.setText(R.string.epg_no_data);
            errorView.setVisibility(View.VISIBLE);
            progressView.setVisibility(View.GONE);
        } else {

            errorView.setVisibility(View.GONE);

            // find first show in list
            int i = 0;
            while (i < allRenderablesList.size() && !(allRenderablesList.get(i) instanceof ShowRenderable)) {
                i++;
            }

            // remove all finished shows
            while (i < allRenderablesList.size() && isFinishedRenderable(allRenderablesList.get(i))) {
                // i is not incremented because remove shifts the next element into position i.
                allRenderablesList.remove(i);
            }

            // update UI
            adapter.setItems(allRenderablesList);

            // Every item is re-rendered before notifyDataSetChanged so the rows reflect the
            // current time.
            for (int j = 0; j < adapter.getCount(); j++) {
                adapter.getItem(j).renderContent();
            }

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    @Subscribe
    public void onDaySelected(final TVProgramDaySelectionEvent event) {
        selectDay(event.dayIndex);
    }

    private void showChannel(final Channel channel) {
        List<EpgRenderable> allRenderablesList = new ArrayList<>();

        // load all shows which aren't finished yet
        for (int i = 0; i < channel.shows.size(); i++) {
            // A show whose end cut equals the current instant is not before now and is kept.
            if (isFinished(channel.shows.get(i)) == false) {
                allRenderablesList.add(new ShowRenderable(channel, this, channel.shows.get(i)));

            }
        }
        adapter.setItems(allRenderablesList);
        if (allRenderablesList.size() == 0) {

            errorView.setText(R.string.epg_no_data);
            errorView.setVisibility(View.VISIBLE);
        } else {

            errorView.setVisibility(View.GONE);
        }
    }

    /**
     * Non-show items never count as finished, which ends the pruning loop in refreshChannels.
     */
    private boolean isFinishedRenderable(final Renderable renderable) {
        if (renderable instanceof ShowRenderable) {
            DateTime now = DateTime.now();
            return ((ShowRenderable) renderable).getCurrentShow().getEndCut().isBefore(now);
        } else {
            return false;
        }
    }

    private boolean isFinished(Channel.Show show) {
        return show.getEndCut().isBefore(DateTime.now());
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        EpgRenderable renderable = adapter.getItem(position);

        if (renderable instanceof ShowRenderable) {
            Channel.Show show = ((ShowRenderable)renderable).getCurrentShow();
            // An on-air show plays the selected channel. Any other show posts a detail event with
            // the row's image, so show rows must carry a ShowRenderable.ViewHolder as their tag.
            if (ChannelController.isOnAir(show)) {
                BaseApplication.eventBus.post(new PlayChannelCarusel(selectedChannel, null, true));
            } else {
                BaseApplication.eventBus.post(new ShowFutureShowEvent(show, ((ShowRenderable.ViewHolder)view.getTag()).image));
            }
        }
    }

    @Subscribe
    public void onPlayChannel(final PlayEpgChannel event) {
        // new Handler() binds to the looper of the thread delivering the event, which must have
        // one. The repost runs 10 ms later, outside the current bus dispatch.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseApplication.eventBus.post(new PlayChannelCarusel(event.channel, null, true));
            }
        }, 10);
    }
}
