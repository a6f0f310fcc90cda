/*
 * Fills a channel info box with the current show's title, time range, description, progress and
 * image, followed by today's upcoming shows. onCreate takes the channel from the arguments, and
 * onCreateView binds the views and calls refreshShows. If the channel has no shows yet, or the
 * special case in refreshShows applies, refreshShows fetches once in the background, stores the
 * result in channel.shows and calls itself again to draw. onDestroy cancels the fetch
 * subscriptions, and event bus registration runs from onAttach to onDetach.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.api.client.util.Lists;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.common.collect.TreeMultimap;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channel.Show;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPGMetaboxFragment extends Fragment {
    private TextView titleView;
    private TextView timeView;
    private TextView descriptionView;
    private TextView scheduleHeader;
    private ProgressBar progressBar;
    private CircularProgressView loadingIndicator;
    private ImageView channelImage;
    private LinearLayout scheduleList;
    private Channel channel;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    /**
     * Set before the first fetch and never reset, so each instance fetches at most once and the
     * repeat call from onCompleted always draws.
     */
    private boolean showsRequested;

    private void refreshShows() {
        // With a null channel (no arguments) or a null show list, the views are left untouched.
        if (channel == null || channel.shows == null) return;
        List<Show> shows = channel.shows;

        // reload the shows when none are known, or when channel 37 has only one
        if (!showsRequested && ((channel.id.equals(37) && channel.shows.size() == 1) || shows.size() == 0)) {
            showsRequested = true;
            // Fetches the shows of this channel id only and collects them into one list. The work
            // runs on the IO pool and results arrive on the main thread, where views may be
            // changed.
            subscriptions.add(CoreApiManager.getShows(Sets.<Integer>newHashSet(channel.id), false)
                    .toList()
                    .subscribeOn(Schedulers.threadPoolForIO())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new AbstractObserver() {
                        @SuppressWarnings("unchecked")
                        @Override
                        public void onNext(Object shows) {
                            applyShows((List<Show>) shows);
                        }

                        @Override
                        public void onCompleted() {
                            // This runs after onNext, so channel.shows is already replaced.
                            // Because showsRequested is now true, this pass draws even if the
                            // fetch returned an empty list. If the fetch fails, onCompleted is not
                            // called and the spinner stays.
                            refreshShows();
                        }

                        private void applyShows(List<Show> shows) {
                            channel.shows = new ArrayList<Show>(shows);
                        }
                    }));

            return;
        }

        // The spinner is hidden but keeps its space, because INVISIBLE is used rather than GONE.
        loadingIndicator.setVisibility(View.INVISIBLE);
        scheduleHeader.setVisibility(View.VISIBLE);

        final Show show = ChannelController.getCurrentShow(channel);
        // With no current show, the title, time, progress and image keep whatever they held, and
        // only the schedule is drawn.
        if (show != null) {
            titleView.setText(show.formatTitle.content);
            // An absent or empty description leaves that view's visibility as it was.
            if (show.description != null && show.description.content.length() > 0) {
                descriptionView.setText(show.description.content);
                descriptionView.setVisibility(View.VISIBLE);
            }
            // Progress uses the TimeService clock, while showSchedule compares against the device
            // clock.
            progressBar.setProgress(DateUtils.percentageOfTime(show.start, show.end, BaseApplication.objectGraph.get(TimeService.class).currentTime()));
            timeView.setText(DateUtils.formatHourMinute(show.start) + " - " + DateUtils.formatHourMinute(show.end));
            // Falls back to the channel logo when the show has no image URL.
            if (!TextUtils.isEmpty(show.imageUrl)) {
                BaseApplication.picassoInstance.load(show.imageUrl).into(channelImage);
            } else {
                BaseApplication.picassoInstance.load(channel.channelLogo).into(channelImage);
            }
        }

        final int day = BaseApplication.objectGraph.get(TimeService.class).currentTime().getDayOfMonth();

        // Shows are grouped by day of month only, and TreeMultimap orders each day's shows by
        // Show's natural order. For example, with today the 14th, shows starting on the 14th are
        // kept and those on the 15th are dropped. The 14th of a different month also shares that
        // key.
        Multimap<Integer, Show> schedule = TreeMultimap.create();
        for (Show sche : channel.shows) {
            schedule.put(DateUtils.getDayOfMonth(sche.start), sche);
        }

        showSchedule(Lists.newArrayList(schedule.get(day)));
    }

    private void showSchedule(List<Show> shows) {
        // Removes rows from an earlier pass so that repeated calls don't stack duplicates.
        if (scheduleList.getChildCount() > 0) {
            scheduleList.removeAllViews();
        }

        final LayoutInflater inflater = LayoutInflater.from(BaseApplication.instance);

        // A show is listed only if it starts strictly after this moment, so the one on air is left
        // out.
        final DateTime now = new DateTime();

        for (Show sche : shows) {
            if (now.getMillis() < sche.start.getMillis()) {
                ViewGroup item = (ViewGroup) inflater.inflate(R.layout.view_metabox_schedule_item, scheduleList, false);
                TextView time = (TextView) item.findViewById(R.id.view_metabox_schedule_time);
                TextView title = (TextView) item.findViewById(R.id.view_metabox_schedule_title);

                time.setTypeface(BaseApplication.robotoRegularTypeface);
                title.setTypeface(BaseApplication.robotoRegularTypeface);

                time.setText(DateUtils.formatHourMinute(sche.start));
                title.setText(sche.formatTitle.content);

                scheduleList.addView(item);
            }
        }

        // Overrides the VISIBLE set in refreshShows: the header disappears when no upcoming show
        // remains.
        scheduleHeader.setVisibility(scheduleList.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    @Subscribe
    public void onPlayerEvent(PlayerEvent event) {
        if (event instanceof PlayerEvent.Started) {
            PlayerEvent.Started playerEvent = (PlayerEvent.Started) event;
        } else if (event instanceof PlayerEvent.Stopped) {
            PlayerEvent.Stopped playerEvent = (PlayerEvent.Stopped) event;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() == null) {
            channel = null;
        } else {
            try {
                // Uses the clone when clone succeeds. On any exception it falls back to the
                // argument object itself, whose shows list refreshShows may later replace.
                channel = ((Channel) getArguments().getSerializable(Channel.class.getName())).clone();
            } catch (Exception e) {
                channel = (Channel) getArguments().getSerializable(Channel.class.getName());
            }

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_metabox, container, false);

        titleView = TextView.class.cast(view.findViewById(R.id.fragment_metabox_title));
        timeView = TextView.class.cast(view.findViewById(R.id.fragment_metabox_time));
        descriptionView = TextView.class.cast(view.findViewById(R.id.fragment_metabox_description));
        scheduleHeader = TextView.class.cast(view.findViewById(R.id.fragment_metabox_schedule_header));
        scheduleList = LinearLayout.class.cast(view.findViewById(R.id.fragment_metabox_schedule_list));
        progressBar = ProgressBar.class.cast(view.findViewById(R.id.fragment_metabox_progress_bar));
        channelImage = ImageView.class.cast(view.findViewById(R.id.fragment_metabox_logo));
        loadingIndicator = CircularProgressView.class.cast(view.findViewById(R.id.fragment_metabox_loading_indicator));

        titleView.setTypeface(BaseApplication.robotoBoldTypeface);
        timeView.setTypeface(BaseApplication.robotoLightTypeface);
        descriptionView.setTypeface(BaseApplication.robotoRegularTypeface);
        scheduleHeader.setTypeface(BaseApplication.robotoRegularTypeface);
        descriptionView.setMovementMethod(new ScrollingMovementMethod());

        // Must follow the lookups above, because refreshShows writes to these views.
        refreshShows();

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a fetch still in flight so that its callbacks don't run after the fragment is
        // destroyed.
        subscriptions.unsubscribe();
    }
}
