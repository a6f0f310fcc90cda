/*
 * Drives the phone screen for the live conference, with a sized player area above a pinned-section
 * list whose first row is a title row. Data comes back through the base fragment's callbacks:
 * showMatchDay and showMatches rebuild the match rows, showChannel puts a channel row at position
 * 1, and showPreview loads the preview image. Loading, content and error panels are switched by
 * setState. Between onAttach and onDetach the fragment is registered on the application event bus
 * and reacts to timer, stream-info, fullscreen and reload events. A tap on a row either goes to
 * that match row's play button or posts a command to play a channel.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.squareup.otto.Subscribe;
import com.squareup.picasso.MemoryPolicy;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.MatchAdapterPhone;
import de.ixvoza.mobiletv.controller.ConferenceController;
import de.ixvoza.mobiletv.event.PlayChannelCommand;
import de.ixvoza.mobiletv.event.PlayRequestEvent;
import de.ixvoza.mobiletv.event.PlayerCommand;
import de.ixvoza.mobiletv.event.ReloadSkyChannel;
import de.ixvoza.mobiletv.event.StreamInfoUpdatedEvent;
import de.ixvoza.mobiletv.event.TimeElapsedEvent;
import de.ixvoza.mobiletv.fragment.BaseLiveFragment;
import de.ixvoza.mobiletv.interfaces.BundesRenderable;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.renderables.ChannelRenderable;
import de.ixvoza.mobiletv.renderables.MatchRenderable;
import de.ixvoza.mobiletv.renderables.TitleRenderable;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.view.PinnedSectionListView;

import java.util.ArrayList;
import java.util.List;

public class LivePhoneFragment extends BaseLiveFragment implements View.OnClickListener,
    AdapterView.OnItemClickListener
{
	/**
	 * Shared by all show methods and the click handling; position 0 holds the title row inserted
	 * in onCreateView.
	 */
	private MatchAdapterPhone adapter;

	/**
	 * Player size from DimensionUtils, set in onViewCreated and used as the resize target for
	 * preview images, so it is zero before then.
	 */
	private int               screenWidth;
	private int               screenHeight;

	private View              contentView;
	private View              loadingView;
	private View              errorView;
	private View              actionBar;
	private View              playerContainer;

	private ImageView         channelLogo;
	private View              playButton;
	private View              reloadButton;
	private PinnedSectionListView matchList;

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_live_phone, container, false);
		// Looked up in the host activity rather than this layout, so fullscreen can hide the
		// activity's bar.
		actionBar = getActivity().findViewById(R.id.action_bar);

		this.playerContainer = view.findViewById(R.id.player_container);

		this.loadingView = view.findViewById(R.id.loading);
		this.errorView = view.findViewById(R.id.error);
		this.contentView = view.findViewById(R.id.content);
		this.matchList = (PinnedSectionListView) view.findViewById(R.id.list);
		this.matchList.setShadowVisible(false);
		this.matchList.setOnItemClickListener(this);
		this.channelLogo = (ImageView) view.findViewById(R.id.preview);
		this.playButton = view.findViewById(R.id.btn_play);
		// Play and reload buttons are exclusive on the inherited channel field: play only when a
		// channel is known, reload otherwise.
		this.playButton.setVisibility(channel == null ? View.GONE : View.VISIBLE);
		this.playButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				onPlayClicked(v);
			}
		});
		this.reloadButton = view.findViewById(R.id.btn_reload);
		this.reloadButton.setVisibility(channel == null ? View.VISIBLE : View.GONE);
		this.reloadButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(final View v)
			{
				// Null is passed because the handler ignores its event and only reloads the
				// conference.
				onReloadSkyChannel(null);
			}
		});

		adapter = new MatchAdapterPhone();
		// Inserted before the adapter is attached so that showMatchDay can find it to set the
		// numbered title, and so that index 1 follows it for the channel row.
		adapter.insertItem(0, new TitleRenderable(getActivity()));
		matchList.setAdapter(adapter);

		view.findViewById(R.id.reload).setOnClickListener(this);

		loadConference();

		return view;
	}

	/**
	 * Match rows whose id equals this value and whose state is Current are built selected; it
	 * starts at -1.
	 */
	private int highlightedMatchId = -1;

	@Override
	public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// The cast needs the player container's parent to be a RelativeLayout, or it throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) playerContainer.getLayoutParams();
		Point p = DimensionUtils.getPlayerSize(getActivity());

		params.width = p.x;
		params.height = p.y;
		playerContainer.setLayoutParams(params);
		screenWidth = p.x;
		screenHeight = p.y;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// Paired with unregister in onDetach so the @Subscribe methods get events only while
		// attached.
		BaseApplication.bus.register(this);
	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		BaseApplication.bus.unregister(this);
	}

	@Override
	public void showPreview(@Nullable final String previewUrl)
	{
		// A null URL leaves the image as it is, but the list is still refreshed.
		if (previewUrl != null)
		{
			// Using the current drawable as placeholder with noFade keeps the old frame visible
			// while the new one loads; NO_CACHE makes every load bypass Picasso's memory cache so
			// the same URL yields a fresh image.
			if(channelLogo.getDrawable() != null)
			{
				BaseApplication.picasso.load(previewUrl).resize(screenWidth, screenHeight).placeholder(channelLogo.getDrawable()).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(channelLogo);
			}
			else
			{
				BaseApplication.picasso.load(previewUrl).resize(screenWidth, screenHeight).noFade().memoryPolicy(MemoryPolicy.NO_CACHE).into(channelLogo);
			}
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void showMatchDay(final List<MatchData> matches, final int matchDayId)
	{
		List<BundesRenderable> renderables = new ArrayList<>();
		for (int i = 0; i < matches.size(); i++)
		{
			boolean recapMode = true;
			MatchRenderable renderable = new MatchRenderable(getActivity(), matches.get(i), true, adapter, recapMode);
			if (matches.get(i).matchInfo.matchId.intValue() == highlightedMatchId && matches.get(i).matchState == MatchState.Current) {
				renderable.setSelected(true);
			}
			renderables.add(renderable);
		}
		// Scans the rows still in the adapter before they are replaced, so the title number is set
		// on any TitleRenderable present.
		for (int i = 0; i < adapter.getCount(); i++)
		{
			if(adapter.getItem(i) instanceof TitleRenderable)
			{
				((TitleRenderable)adapter.getItem(i)).setNumberedTitle(matchDayId, getActivity());
			}
		}
		adapter.setItems(renderables);
	}

	@Override
	public void showMatches(final List<MatchData> matches) {
		List<BundesRenderable> renderables = new ArrayList<>();
		for (int i = 0; i < matches.size(); i++)
		{
			boolean recapMode = true;
			MatchRenderable renderable = new MatchRenderable(getActivity(), matches.get(i), true, adapter, recapMode);
			if (matches.get(i).matchInfo.matchId.intValue() == highlightedMatchId && matches.get(i).matchState == MatchState.Current) {
				renderable.setSelected(true);
			}
			renderables.add(renderable);
		}
		adapter.setItems(renderables);

		// A selectedMatchId above -1 is a pending play request: the first match with that id sets
		// the HDMI flag, posts a PlayRequestEvent with the conference's current channel, and is
		// reset to -1 so it fires only once.
		if (selectedMatchId > -1)
		{
			for (int i = 0; i < matches.size(); i++)
			{
				MatchData data = matches.get(i);
				if (data.matchInfo.matchId.intValue() == selectedMatchId)
				{
					BaseApplication.setHdmiActive(true);
					BaseApplication.bus.post(new PlayRequestEvent(false, data, ConferenceController.getCurrentChannel()));
					selectedMatchId = -1;
					break;
				}
			}
		}
	}

	@Override
	public void showChannel(@Nullable final Channel channel)
	{
		// The row is built only with a channel and a live, non-finishing activity, since it needs
		// that context; the button and refresh steps below run in every case.
		if(channel != null && getActivity() != null && !getActivity().isFinishing())
		{
			ChannelRenderable renderable = new ChannelRenderable(getActivity(), channel, adapter);
			// Position 1 holds the channel row: if a CHANNEL row is already there, renderContent
			// is called on it before it is replaced, else the new row is inserted, e.g. [title,
			// match A] becomes [title, channel, match A].
			if(adapter.getCount() > 1 &&
			   adapter.getItem(1).getViewType() == BundesRenderable.BundesViewTypes.CHANNEL.ordinal())
			{
				adapter.getItem(1).renderContent();
				adapter.replaceItem(1, renderable);
			}
			else
			{
				adapter.insertItem(1, renderable);
			}

			if (reminder != null && TextUtils.isEmpty(this.reminder.title) && selectedMatchId <= 0)
			{
			}
		}

		adapter.notifyDataSetChanged();
		// Uses the inherited field, not the parameter, so visibility follows the stored channel
		// state.
		this.playButton.setVisibility(this.channel == null ? View.GONE : View.VISIBLE);
		this.reloadButton.setVisibility(this.channel == null ? View.VISIBLE : View.GONE);

		// Removing before posting leaves at most one queued run of previewRefresher.
		BaseApplication.handler.removeCallbacks(previewRefresher);
		BaseApplication.handler.post(previewRefresher);
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The adapter is null if no view was ever created; each row gets renderContent before the
		// conference state is cleared.
		if(adapter != null)
		{
			for (int i = 0; i < adapter.getCount(); i++)
			{
				adapter.getItem(i).renderContent();
			}
		}
		ConferenceController.clearConference();
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.reload)
		{
			loadConference();
		}
	}

	@Subscribe
	public void onTimeElapsed(final TimeElapsedEvent event)
	{
		// Redraws rows on each timer tick; the null check covers events that come after attach but
		// before the view exists.
		if(adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onStreamInfoUpdated(final StreamInfoUpdatedEvent event)
	{
		if (adapter != null)
		{
			adapter.notifyDataSetChanged();
		}
	}

	@Subscribe
	public void onPlayerCommand(final PlayerCommand command)
	{
		if (command instanceof PlayerCommand.FullScreen)
		{
			// MarginLayoutParams is a superclass of RelativeLayout.LayoutParams, so the cast fits
			// the params set in onViewCreated.
			final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) playerContainer.getLayoutParams();
			if (PlayerCommand.FullScreen.class.cast(command).enabled)
			{
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				params.height = ViewGroup.LayoutParams.MATCH_PARENT;
				playerContainer.setLayoutParams(params);
				actionBar.setVisibility(View.GONE);
			}
			else
			{
				// Leaving fullscreen sizes the player from the screen width rather than
				// getPlayerSize, e.g. width 1080 gives height 607 after truncation.
				params.width = DimensionUtils.getScreenWidth(getActivity());
				params.height = (int) (params.width * 0.5625f); // Viewport has 16:9
				playerContainer.setLayoutParams(params);
				actionBar.setVisibility(View.VISIBLE);
			}
		}
	}

	@Subscribe
	public void onReloadSkyChannel(final ReloadSkyChannel channel)
	{
		loadConference();
	}

	@Override
	public void setStreamAvailable(final boolean available)
	{
		// Sets play button visibility directly, whatever the channel field holds.
		playButton.setVisibility(available ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setState(final UiState state)
	{
		// LOADING, SUCCESS and ERROR each show one panel; any other state hides all three.
		this.loadingView.setVisibility(state == UiState.LOADING ? View.VISIBLE : View.GONE);
		this.contentView.setVisibility(state == UiState.SUCCESS ? View.VISIBLE : View.GONE);
		this.errorView.setVisibility(state == UiState.ERROR ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClick(final AdapterView<?> parent,
	                        final View view,
	                        final int position,
	                        final long id)
	{
		// A match row tap is passed to the row's play button handler, found through the view
		// holder tag, so tapping the row acts like tapping play.
		if(adapter.getItem(position) instanceof MatchRenderable)
		{
			((MatchRenderable) adapter.getItems().get(position)).onClick(((MatchRenderable.ViewHolder) view.getTag()).playButton);
		}
		else if(adapter.getItem(position) instanceof ChannelRenderable)
		{
			ChannelRenderable renderable = (ChannelRenderable) adapter.getItem(position);
			// A channel that is already playing is ignored; otherwise the row is marked
			// click-pending and a play command is posted with null extra arguments.
			if (!renderable.getPlaying())
			{
				Channel c = renderable.getChannel();
				renderable.setClickPending(true);
				BaseApplication.bus.post(new PlayChannelCommand(c, null, null));
			}
		}
	}
}
