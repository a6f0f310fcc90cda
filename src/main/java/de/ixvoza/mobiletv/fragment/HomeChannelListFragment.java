/*
 * Loads the channel EPG for the current time, sorts channels by their order and lists only those
 * with a current show, then re-invalidates the visible rows every 15 seconds. onCreateView
 * inflates the layout and hands it to setupViews. setupViews binds the views, picks a layout
 * manager, registers on the event bus and starts the load. The observer's result, or a later
 * ChannelsUpdated event, goes through updateAdapter, which starts the refreshRunnable loop through
 * refreshVisibleItems. onDestroyView undoes each of these steps.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.common.collect.Ordering;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.HomeChannelListAdapter;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.ChannelsUpdated;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observer;
import rx.Subscription;

public class HomeChannelListFragment extends Fragment {

    @Bind(R.id.channelList)
    RecyclerView mChannelList;
    @Bind(R.id.loading)
    CircularProgressView mLoading;
    @Bind(R.id.error)
    TextView mError;

    /**
     * Full sorted list, replaced on every load and every ChannelsUpdated event; updateAdapter
     * filters a copy and leaves this list unfiltered.
     */
    private List<Channel> channels;

    private HomeChannelListAdapter adapter;
    /**
     * Only one of these two managers is set, chosen by DimensionUtils.isTablet();
     * refreshVisibleItems uses whichever is non-null to find the visible range.
     */
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * constructs the fragment.
     */
    private Handler handler = new Handler();
    private Runnable refreshRunnable;
    private Subscription subscription;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_channel_list, container, false);
        setupViews(root);
        return root;
    }

    private void setupViews(View view) {
        ButterKnife.bind(this, view);

        if (DimensionUtils.isTablet()) {
            // Tablets show four channels per row in a grid.
            gridLayoutManager = new GridLayoutManager(getActivity(), 4);
            mChannelList.setLayoutManager(gridLayoutManager);
        } else {
            linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mChannelList.setLayoutManager(linearLayoutManager);
        }

        // Paired with eventBus.unregister(this) in onDestroyView, so both calls follow the view's lifetime
        // rather than the fragment's.
        BaseApplication.eventBus.register(this);
        // The first load passes false; only a tap on the error view passes true.
        loadChannels(false);
        refreshRunnable = new Runnable() {
            @Override
            public void run() {
                // updateAdapter can post extra copies of this runnable. Removing them here leaves
                // exactly one pending refresh after each run, namely the one refreshVisibleItems
                // posts.
                handler.removeCallbacks(refreshRunnable);
                refreshVisibleItems();
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        BaseApplication.eventBus.unregister(this);
        // Stops the 15-second loop, which would otherwise keep firing after the views are unbound.
        handler.removeCallbacks(refreshRunnable);

        // The field is cleared after unsubscribe(), so a later destroy does not call it again.
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    @OnClick(R.id.error)
    public void reload() {
        // Passes true, unlike the initial load in setupViews.
        loadChannels(true);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadChannels(boolean reload) {
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        // Kept so that onDestroyView can call unsubscribe() on it.
        subscription = ChannelController.getChannelEpg(DateTime.now(), reload).subscribe(channelsObserver);
    }

    /**
     * Shows channels in order
     */
    private final Observer<List<Channel>> channelsObserver = new AbstractObserver<List<Channel>>() {

        @Override
        public void onNext(List<Channel> items) {
            showChannels(items);
        }

        @Override
        public void onError(Throwable e) {
            mLoading.setVisibility(View.GONE);
            mError.setVisibility(View.VISIBLE);
        }

        /**
         * Sorts the channels by their order and shows them in a new adapter
         */
        private void showChannels(List<Channel> items) {
            // Skips results that arrive while the fragment is not added to an activity.
            if (isAdded()) {

                // sortedCopy leaves the emitted list untouched. A channel whose order is null
                // makes compareTo throw.
                channels = Ordering.from(new Comparator<Channel>() {
                    @Override
                    public int compare(Channel chan0, Channel chan1) {
                        return chan0.order.compareTo(chan1.order);
                    }
                }).sortedCopy(items);
                // A fresh adapter is installed on every successful load and then filled by
                // updateAdapter.
                adapter = new HomeChannelListAdapter();
                mChannelList.setAdapter(adapter);
                updateAdapter();
                mLoading.setVisibility(View.GONE);
                mError.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Shows only the channels that currently have a show
     */
    private void updateAdapter() {
        List<Channel> currentChannels = new ArrayList<>();

        for (int i = 0; i < channels.size(); i++) {
            // Keeps only channels with a current show. For example, five channels of which two
            // have no current show leave three in the adapter.
            if (ChannelController.getCurrentShow(channels.get(i)) != null) {
                currentChannels.add(channels.get(i));
            }
        }

        // The adapter is still null if ChannelsUpdated arrives before the first load finishes. The
        // sorted list is kept and refreshVisibleItems still runs.
        if (adapter != null) {
            adapter.setChannels(currentChannels);
        }

        refreshVisibleItems();
    }

    /**
     * Invalidates the range from the first to the last visible item of the active layout manager, then re-posts itself
     * after 15 * 1000 = 15000 ms. The post happens even while the adapter is null.
     */
    private void refreshVisibleItems() {
        if (adapter != null) {
            if (linearLayoutManager != null) {
                // On an empty list both finder calls return RecyclerView.NO_POSITION (-1), and
                // that value is passed to invalidateRange unchanged.
                adapter.invalidateRange(linearLayoutManager.findFirstVisibleItemPosition(), linearLayoutManager.findLastVisibleItemPosition());
            } else if (gridLayoutManager != null) {
                adapter.invalidateRange(gridLayoutManager.findFirstVisibleItemPosition(), gridLayoutManager.findLastVisibleItemPosition());
            }
            adapter.notifyDataSetChanged();
        }

        handler.postDelayed(refreshRunnable, 15 * 1000);
    }

    /**
     * Otto delivers this only between register in setupViews and unregister in onDestroyView.
     */
    @Subscribe
    public void onChannelsUpdated(ChannelsUpdated updated) {
        // Uses the same ordering by Channel.order as the load observer, so both paths give the
        // adapter the same sequence.
        channels = Ordering.from(new Comparator<Channel>() {
            @Override
            public int compare(Channel chan0, Channel chan1) {
                return chan0.order.compareTo(chan1.order);
            }
        }).sortedCopy(updated.channels);
        updateAdapter();
    }
}
