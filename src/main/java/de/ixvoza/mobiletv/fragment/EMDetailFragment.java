/*
 * Shows one match: team names and flags, the kick-off time or a live marker, a 16:9 player area
 * with a refreshing preview image, and a nested newsroom fragment for that match. The match comes
 * from the arguments or the saved state. bindViews fills the views, registers on the event bus and
 * builds a polling runnable run through a Handler. Time events rerun updateState, player events
 * set the playing flag the poll checks, and full-screen commands switch between a player-only
 * layout and the full detail. onDestroyView stops polling and unregisters from the bus.
 */
package de.ixvoza.mobiletv.fragment;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.PlayerEvent;
import de.ixvoza.mobiletv.event.TimeChangedEvent;
import de.ixvoza.mobiletv.managers.EMManager;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.EMMatch;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.EMLiveIndicatorView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EMDetailFragment extends Fragment {

    @Bind(R.id.time)
    TextView mTime;

    @Bind(R.id.date)
    TextView mDate;

    @Bind(R.id.team_one_logo)
    ImageView mTeam1Logo;

    @Bind(R.id.team_one_name)
    TextView mTeam1Name;

    @Bind(R.id.team_two_logo)
    ImageView mTeam2Logo;

    @Bind(R.id.team_two_name)
    TextView mTeam2Name;

    @Bind(R.id.live_indicator)
    EMLiveIndicatorView mLiveIndicator;

    @Bind(R.id.preview)
    ImageView mPreview;

    @Bind(R.id.player_container)
    FrameLayout mPlayerContainer;

    @Bind(R.id.match_content)
    LinearLayout mMatchContent;

    @Bind(R.id.play)
    ImageView mPlay;

    @Bind(R.id.newsroom_content)
    LinearLayout mNewsroomContent;

    @Bind(R.id.match_item)
    LinearLayout mMatchItem;

    @Bind(R.id.top_line)
    View mTopSeparator;

    /**
     * Uses the looper of the thread that constructs the fragment. Every poll step is posted here,
     * and onDestroyView removes any pending ones.
     */
    private Handler handler = new Handler();

    private Runnable pollRunnable;

    private View actionBar;

    private EMMatch match;
    private Channel channel;
    /**
     * Player events set playing, which keeps the poll from reloading the preview during playback.
     * live records that the preview was already started for a live match, so updateState does that
     * only once.
     */
    private boolean playing = false;
    private boolean live = false;

    /**
     * Stores the measured player width and its 16:9 height, so leaving full screen restores the
     * same size and play can pass the area.
     */
    private int matchWidth;
    private int playerHeight;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state is read second, so a restored match overrides the arguments.
        if (getArguments() != null) {
            match = (EMMatch) getArguments().getSerializable(EMMatch.class.getName());
        }
        if (savedInstanceState != null) {
            match = (EMMatch) savedInstanceState.getSerializable(EMMatch.class.getName());
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_detail, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(final View v) {
        ButterKnife.bind(this, v);
        actionBar = getActivity().findViewById(R.id.action_bar);
        BaseApplication.eventBus.register(this);

        // This is set before updateState so that a match already live on open skips the one-time
        // preview load there. The loadChannel callback starts the preview instead, once a channel
        // exists.
        live = EMManager.isMatchLive(match);

        mPreview.setImageResource(DimensionUtils.isTablet() ? R.drawable.ic_preview_placeholder : 0);

        mTeam1Name.setText(match.home.name);
        mTeam2Name.setText(match.guest.name);
        // getIdentifier maps the lowercased team key to a drawable name; for example, key "GER"
        // looks up em_flag_ger. An unknown key returns 0, which leaves the logo without an image.
        mTeam1Logo.setImageResource(mTeam1Logo.getContext().getResources().getIdentifier("em_flag_" + match.home.key.toLowerCase(), "drawable", mTeam1Logo.getContext().getPackageName()));
        mTeam2Logo.setImageResource(mTeam1Logo.getContext().getResources().getIdentifier("em_flag_" + match.guest.key.toLowerCase(), "drawable", mTeam1Logo.getContext().getPackageName()));

        updateState();

        mMatchContent.post(new Runnable() {
            @Override
            public void run() {
                matchWidth = mMatchContent.getWidth();
                // For example, a content area 1280 px wide gives a player 720 px tall. Posting
                // waits for layout so getWidth is not 0.
                playerHeight = (int) (matchWidth * 9 / 16f);
                mPlayerContainer.setLayoutParams(new LinearLayout.LayoutParams(matchWidth, playerHeight));
            }
        });

        loadChannel();

        Bundle args = new Bundle();
        // The URL ends with the match's match field, so the nested newsroom is specific to this
        // match.
        args.putString("EM_URL", "http://m.tv-stream.example/motv/socialwall/" + match.match);
        android.support.v4.app.Fragment fragment = Fragment.instantiate(BaseApplication.instance, EMNewsroomFragment.class.getName(), args);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.matches_newsroom_container, fragment, Tags.newsRoomTag);
        transaction.commit();

        pollRunnable = new Runnable() {
            @Override
            public void run() {
                // Removing first keeps at most one pending copy of the runnable, since both
                // loadPreview and the else branch post it.
                handler.removeCallbacks(pollRunnable);
                // While the match is live and nothing is playing, loadPreview reloads the image
                // and reschedules at 15 s. Otherwise the poll simply checks again after 6 s.
                if (EMManager.isMatchLive(match) && !playing) {
                    loadPreview();
                } else {
                    handler.postDelayed(pollRunnable, 1000 * 6 /*every 6 sec*/);
                }
            }
        };

        mMatchItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Intercept click event
            }
        });
    }

    private void loadChannel() {
        // The id is parsed from channel without its first character, so "c12" becomes 12. A
        // non-numeric remainder throws NumberFormatException here.
        if (!TextUtils.isEmpty(match.channel)) {
            ChannelController.getChannelById(false, Integer.valueOf(match.channel.substring(1))).subscribe(new AbstractObserver<Channel>() {
                @Override
                public void onNext(final Channel channel) {
                    onChannelLoaded(channel);
                }

                @Override
                public void onError(final Throwable e) {
                    // A failed load leaves channel null, so loadPreview skips the image while the
                    // match is live.
                    channel = null;
                }

                public void onChannelLoaded(final Channel channel) {
                    EMDetailFragment.this.channel = channel;

                    // mPreview is null after ButterKnife.unbind, so a result that arrives after
                    // the view is destroyed touches no views.
                    if (live && mPreview != null) {
                        loadPreview();
                    }
                }
            });

        }
    }

    private void loadPreview() {

        // Before kick-off the placeholder is shown (phones show none) and the poll is reposted for
        // 6 s.
        if (!EMManager.isMatchLive(match)) {
            mPreview.setImageResource(DimensionUtils.isTablet() ? R.drawable.ic_preview_placeholder : 0);
            //schedule
            handler.postDelayed(pollRunnable, 1000 * 6 /*every 6 sec*/);
        } else {
            if (channel != null && mPreview != null) {
                // The current drawable is passed as the placeholder so the old frame stays visible
                // while the new one loads. NO_CACHE keeps repeated loads of the same image URL
                // from being served from Picasso's memory cache.
                if (mPreview.getDrawable() != null) {
                    BaseApplication.picassoInstance.load(channel.previewImage).memoryPolicy(MemoryPolicy.NO_CACHE).placeholder(mPreview.getDrawable()).into(mPreview);
                } else {
                    BaseApplication.picassoInstance.load(channel.previewImage).memoryPolicy(MemoryPolicy.NO_CACHE).into(mPreview);
                }
                mPreview.setScaleType(ImageView.ScaleType.CENTER_CROP);
                // This is reached only with a loaded channel and a bound view. Otherwise nothing
                // is posted here.
                handler.postDelayed(pollRunnable, 1000 * 15 /*every 15 sec*/);
            }
        }
    }

    private void updateState() {

        // The first branch covers matches not yet started. The else branch covers both live and
        // finished matches. The "kk" pattern prints hours 1 to 24, as in 20:45.
        if (!EMManager.isMatchLive(match) && !EMManager.isMatchOver(match)) {
            mTime.setText(new SimpleDateFormat("kk:mm", Locale.getDefault()).format(new Date(match.start)));
            mTime.setTextColor(mTime.getContext().getResources().getColor(R.color.game_state_time));
            mDate.setText(new SimpleDateFormat("dd. MMM", Locale.getDefault()).format(new Date(match.start)));
            mDate.setVisibility(View.VISIBLE);
            mLiveIndicator.setVisibility(View.GONE);
            mLiveIndicator.stopBlinking();
            mPreview.setImageResource(DimensionUtils.isTablet() ? R.drawable.ic_preview_placeholder : 0);

            // Before kick-off, phones hide the player area, while tablets keep it visible to show
            // the placeholder image.
            mPlayerContainer.setVisibility(DimensionUtils.isTablet() ? View.VISIBLE : View.GONE);
            mPlay.setVisibility(View.GONE);
        } else {

            mTime.setText(mTime.getContext().getResources().getText(R.string.em_game_live));
            mTime.setTextColor(mTime.getContext().getResources().getColor(R.color.game_state_live));
            mDate.setVisibility(View.GONE);
            mLiveIndicator.setVisibility(View.VISIBLE);
            mLiveIndicator.startBlinking();

            mPlayerContainer.setVisibility(View.VISIBLE);
            mPlay.setVisibility(View.VISIBLE);

            // The first time this runs for a live match, such as on a time event at kick-off, it
            // starts the preview and sets live so later events skip this step.
            if (!live) {
                loadPreview();
                live = true;
            }

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Polling must stop before unbind because the runnable reaches mPreview through
        // loadPreview, and unbind sets that field to null.
        handler.removeCallbacks(pollRunnable);
        ButterKnife.unbind(this);
        BaseApplication.eventBus.unregister(this);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onCreate can restore the match when the fragment is recreated.
        outState.putSerializable(EMMatch.class.getName(), match);
    }

    @Subscribe
    public void onTimeChange(final TimeChangedEvent e) {
        updateState();
    }

    @Subscribe
    public void onPlayerEvent(final PlayerEvent event) {
        if (event instanceof PlayerEvent.Started) {
            playing = true;
        } else if (event instanceof PlayerEvent.Stopped) {
            playing = false;
        }
    }

    @Subscribe
    public void onPlayerCommand(final PlayerCommand command) {
        // Full screen gives the player the whole parent and hides the separator, the match item,
        // the newsroom and the activity's action bar. Leaving full screen restores the size
        // measured in bindViews.
        if (command instanceof PlayerCommand.FullScreen) {
            final PlayerCommand.FullScreen fs = PlayerCommand.FullScreen.class.cast(command);
            if (fs.enabled) {
                mPlayerContainer.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                mTopSeparator.setVisibility(View.GONE);
                mMatchItem.setVisibility(View.GONE);
                mNewsroomContent.setVisibility(View.GONE);
                actionBar.setVisibility(View.GONE);
            } else {
                mPlayerContainer.setLayoutParams(new LinearLayout.LayoutParams(matchWidth, playerHeight));
                mTopSeparator.setVisibility(View.VISIBLE);
                mMatchItem.setVisibility(View.VISIBLE);
                mNewsroomContent.setVisibility(View.VISIBLE);
                actionBar.setVisibility(View.VISIBLE);
            }
        }
    }

    @OnClick(R.id.play)
    public void play() {
        // The rect reports the player area's measured size at origin 0,0. Before the first layout
        // pass, both dimensions are still 0.
        BaseApplication.eventBus.post(new PlayChannelCommand(channel, null, new Rect(0,0, matchWidth, playerHeight)));
    }
}
