/*
 * Runs the tablet live screen: a vertical list whose child 0 is a channel box and whose later
 * children are match boxes, next to a teaser image, a play button, a message area and a metabox
 * container. One click listener serves every box. It marks the box as the only selected child,
 * stores the channel or match in the inherited fields, swaps the metabox fragment, and sets
 * teaser, message and play-button visibility. showChannel, showMatchDay and showMatches rebuild or
 * reorder the list and restore a selection by calling performClick, so code and user selections
 * follow the same path. The view fields exist only after onCreateView, which is why several
 * callbacks check them for null.
 */
package de.ixvoza.mobiletv.fragment;

import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.google.common.base.Objects;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.RequestCreator;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.util.BundleUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.widget.ChannelBoxView;
import de.ixvoza.mobiletv.widget.MatchBoxView;

import java.util.List;

import net.norvezo.avo.avoandroid.R;

/**
 * Tablet live screen: a list of channel and match boxes next to a preview image and a metabox
 * for the selected entry.
 */
public final class TabletLiveFragment extends BaseLiveFragment
{
	/**
	 * Set in onCreateView and cleared in onDestroy; setStreamAvailable and showPreview do nothing
	 * while it is null.
	 */
	private ImageView teaserImage;
	private CircularProgressView progressView;
	private RelativeLayout messageLayout;
	private TextView messageText;
	private ImageView streamButton;
	/**
	 * Child 0 is the channel box and match boxes follow in list order, which is why showMatchDay
	 * and showMatches add 1 to match indexes.
	 */
	private LinearLayout listLayout;
	/**
	 * Visible while the channel field is null; showChannel updates it.
	 */
	private View channelHintView;
	private View refreshView;

	/**
	 * Shared by the channel box and every match box; each box's tag is a Channel or a MatchData
	 * and decides which branch runs.
	 */
	private final View.OnClickListener itemClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick (final View v)
		{
			// A click on an already selected box does nothing, so the repeated performClick calls
			// from the show methods don't reload the metabox.
			if (!v.isSelected())
			{
				final ViewGroup parent = ViewGroup.class.cast(v.getParent());
				// Clears the selected state of every sibling first, so at most one box in the list
				// is selected.
				parent.dispatchSetSelected(false);
				v.setSelected(true);
				// If a standings fragment is shown, it is replaced under the same tag by
				// AnimateOutFragment, sliding out to the right.
				if (getFragmentManager().findFragmentByTag(Tags.liveStandingsTag) != null)
				{
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_right)
							.replace(R.id.live_standings_container, Fragment.instantiate(getActivity(), AnimateOutFragment.class.getName()),
									Tags.liveStandingsTag)
							.commit();
				}
				final Object tag = v.getTag();
				// Any tag that is not a Channel is cast to MatchData in the else branch.
				if (tag instanceof Channel)
				{
					selectedMatch = null;
					// -1 marks "no match selected"; showMatchDay only re-selects a match box when
					// the id is above -1.
					selectedMatchId = -1;
					channel = (Channel) tag;
					// The metabox is replaced under metaBoxTag, so each selection has exactly one
					// detail fragment in the container.
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
							.replace(
									R.id.show_details_container,
									Fragment.instantiate(BaseApplication.instance, EPGMetaboxFragment.class.getName(),
											BundleUtils.toBundle(channel)), Tags.metaBoxTag)
							.commit();
					// A channel always shows the teaser and hides the match message.
					teaserImage.setVisibility(View.VISIBLE);
					messageLayout.setVisibility(View.GONE);
				}
				else
				{
					selectedMatch = MatchData.class.cast(tag);
					selectedMatchId = selectedMatch.matchInfo.matchId;
					channel = null;
					getFragmentManager()
							.beginTransaction()
							.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
							.replace(R.id.show_details_container,
									Fragment.instantiate(BaseApplication.instance, MatchDetailsMetaboxFragment.class.getName(),
											BundleUtils.toBundle(selectedMatch)), Tags.metaBoxTag)
							.commit();
					// For a match, updateMatchMessage chooses between teaser and message from the
					// fields set just above.
					updateMatchMessage(selectedMatch);
				}
				// INVISIBLE rather than GONE, so the button keeps its layout space while hidden.
				streamButton.setVisibility(hasPlayableSelection() ? View.VISIBLE : View.INVISIBLE);
			}
		}
	};

	/**
	 * Check whether the selected channel or match has something that can be played
	 *
	 * @return True if the channel has a stream, or the match is running or passed with a recap video
	 */
	private boolean hasPlayableSelection ()
	{
		// Example: a Passed match without a recap video gives false, while a Current match gives
		// true whatever its recap flag is.
		return (channel != null && channel.orderStream != null)
				|| (selectedMatch != null && (selectedMatch.matchState == MatchState.Current || (selectedMatch.matchState == MatchState.Passed && selectedMatch.matchInfo.recapVideoAvailable)));
	}

	@Nullable
	@Override
	public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
	{
		// Inflated without attaching; the fragment manager adds the returned view to the
		// container.
		final View rootView = inflater.inflate(R.layout.fragment_live_tablet, container, false);
		teaserImage = ImageView.class.cast(rootView.findViewById(R.id.live_teaser_image));
		streamButton = ImageView.class.cast(rootView.findViewById(R.id.live_play_button));
		listLayout = LinearLayout.class.cast(rootView.findViewById(R.id.live_left_list_container));
		messageText = TextView.class.cast(rootView.findViewById(R.id.live_match_message_text));
		messageText.setTypeface(BaseApplication.robotoLightTypeface);
		messageLayout = RelativeLayout.class.cast(rootView.findViewById(R.id.live_match_message_layout));
		progressView = CircularProgressView.class.cast(rootView.findViewById(R.id.live_progress));
		// The list stays hidden until setState reports SUCCESS, and the play button stays hidden
		// until a playable entry is selected.
		listLayout.setVisibility(View.INVISIBLE);
		streamButton.setVisibility(View.INVISIBLE);
		// The teaser gets the player's dimensions, so the preview takes the same area as the
		// player.
		final Point size = DimensionUtils.getPlayerSize(getActivity());
		teaserImage.getLayoutParams().width = size.x;
		teaserImage.getLayoutParams().height = size.y;
		streamButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (final View v)
			{
				TabletLiveFragment.this.onPlayClicked(v);
			}
		});
		// Loading starts as soon as the views are created; the refresh button below reruns the
		// same load.
		loadConference();
		channelHintView = rootView.findViewById(R.id.live_left_channel_hint);
		refreshView = rootView.findViewById(R.id.button_live_refresh);
		refreshView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick (final View v)
			{
				loadConference();
			}
		});
		return rootView;
	}

	@Override
	public void onDestroy ()
	{
		super.onDestroy();
		// Only the teaser is released; the null checks in setStreamAvailable and showPreview
		// depend on this.
		teaserImage = null;
	}

	@Override
	public void onAttach (final Activity activity)
	{
		super.onAttach(activity);
		// Registered from attach to detach, so event callbacks can arrive before onCreateView has
		// set the view fields.
		BaseApplication.eventBus.register(this);
	}

	@Override
	public void onDetach ()
	{
		super.onDetach();
		BaseApplication.eventBus.unregister(this);
		// Removes the player fragment when leaving this screen, unless the activity is gone or
		// finishing.
		final Fragment player = getFragmentManager().findFragmentByTag(Tags.playerTag);
		if (getActivity() != null && !getActivity().isFinishing() && player != null)
		{
			getFragmentManager().beginTransaction().remove(player).commit();
		}
	}

	/**
	 * @see BaseLiveFragment#setStreamAvailable(boolean)
	 */
	@Override
	public void setStreamAvailable (final boolean streamAvailable)
	{
		if (teaserImage != null)
		{
			// The teaser shows only when a stream is available and the current selection can be
			// played.
			teaserImage.setVisibility(streamAvailable && hasPlayableSelection() ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * @see BaseLiveFragment#setState(UiState)
	 */
	@Override
	public void setState (final UiState state)
	{
		if (progressView != null)
		{
			// The spinner shows only in LOADING and the list only in SUCCESS; any other state
			// hides both.
			progressView.setVisibility(state == UiState.LOADING ? View.VISIBLE : View.GONE);
		}
		if (listLayout != null)
		{
			listLayout.setVisibility(state == UiState.SUCCESS ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * @see BaseLiveFragment#showPreview(String)
	 */
	@Override
	public void showPreview (@Nullable final String url)
	{
		if (url != null && teaserImage != null)
		{
			final RequestCreator creator = BaseApplication.picassoInstance.load(url);
			creator.noFade();
			// Skips the memory cache lookup, so a URL shown before is loaded again rather than
			// reused.
			creator.memoryPolicy(MemoryPolicy.NO_CACHE);
			// The current image is the placeholder, and with noFade the old preview stays until
			// the new one replaces it without a flash.
			if (teaserImage.getDrawable() != null)
			{
				creator.placeholder(teaserImage.getDrawable());
			}
			creator.into(teaserImage);
		}
	}

	/**
	 * @see BaseLiveFragment#showMatchDay(List, int)
	 */
	@Override
	public void showMatchDay (final List<MatchData> matches, final int matchDay)
	{
		// Puts the match-day number into the action bar title.
		MainActivity.class.cast(getActivity()).getActionBarManager()
				.setTitle(getString(R.string.football_matchday_29_percent, matchDay), getResources().getColor(R.color.white), null);
		//Remove all items but the channel entry
		listLayout.removeViews(1, listLayout.getChildCount() - 1);
		// One new box per match, tagged with its MatchData and using the shared click listener.
		for (int i = 0; i < matches.size(); i++)
		{
			final MatchData data = matches.get(i);
			final MatchBoxView child = new MatchBoxView(getActivity());
			child.setTag(data);
			child.setOnClickListener(itemClickListener);
			listLayout.addView(child);
			// A box is clicked as it is added when it belongs to the reminder's match (kept as text)
			// or to the remembered selection.
			if ((reminder != null && Objects.equal(reminder.objectId, String.valueOf(data.matchInfo.matchId))) || Objects.equal(selectedMatchId, data.matchInfo.matchId))
			{
				child.performClick();
			}
		}
		// If the remembered match id has no entry in matchDataById, child 0 is clicked, which is
		// the channel box when one exists.
		if (!matchDataById.containsKey(selectedMatchId) && listLayout.getChildAt(0) != null)
		{
			listLayout.getChildAt(0).performClick();
		}
		// A value of -1 means no remembered match (the channel); a remembered match stays
		// selected, its box being child index + 1.
		if (selectedMatchId > -1)
		{
			// Example: with matches ids 7 and 9 and selectedMatchId 9, index 1 matches and child 2
			// is clicked; an already selected box ignores the click.
			for (int index = 0; index < matches.size(); index++)
			{
				if (matches.get(index).matchInfo.matchId == selectedMatchId)
				{
					listLayout.getChildAt(index + 1).performClick();
					break;
				}
			}
		}
	}

	/**
	 * @see BaseLiveFragment#showMatches(List)
	 */
	@Override
	public void showMatches (final List<MatchData> matches)
	{
		// Moves each existing box to its list position plus one, behind the channel box; the loop
		// stops one short of the end, so the last match's box is never moved directly.
		for (int index = 0; index < matches.size() - 1; index++)
		{
			final MatchData data = matches.get(index);
			// findViewWithTag compares tags with equals, so a box is found only when its tag
			// equals the MatchData in the new list.
			final View view = listLayout.findViewWithTag(data);
			if (view != null)
			{
				listLayout.removeView(view);
				listLayout.addView(view, index + 1/*one for the channel*/);
			}
		}
		// If the selected match is no longer in matchDataById, the channel box at child 0 is
		// selected.
		if (!matchDataById.containsKey(selectedMatchId))
		{
			listLayout.getChildAt(0).performClick();
		}
	}

	/**
	 * Update the error message that is shown, when there are no matches or stream available.
	 *
	 * @param data The match data that is currently selected.
	 */
	private void updateMatchMessage (final MatchData data)
	{
		// hasPlayableSelection chooses between teaser and message. The text then depends on the match
		// state, and any other state hides the message again.
		teaserImage.setVisibility(hasPlayableSelection() ? View.VISIBLE : View.INVISIBLE);
		// The message is visible exactly when the teaser is not; example: a Passed match without a
		// recap video hides the teaser and shows the recap-not-available text.
		messageLayout.setVisibility(hasPlayableSelection() ? View.GONE : View.VISIBLE);
		// An Upcoming match is not playable, so the message is visible and gets the event-started
		// text.
		if (selectedMatch != null && selectedMatch.matchState == MatchState.Upcoming)
		{
			messageText.setText(R.string.football_event_started_message);
		}
		else if (selectedMatch != null && selectedMatch.matchState == MatchState.Passed && !selectedMatch.matchInfo.recapVideoAvailable)
		{
			messageText.setText(R.string.football_event_recap_not_available_message);
		}
		else
		{
			messageLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * @see BaseLiveFragment#showChannel(Channel)
	 */
	@Override
	public void showChannel (@Nullable final Channel channel)
	{
		// Any exception from the view work is ignored, for example a null view field when this
		// runs before onCreateView.
		try
		{
			if (channel != null)
			{
				teaserImage.setVisibility(View.VISIBLE);
				messageLayout.setVisibility(View.GONE);
				ChannelBoxView channelBoxView = new ChannelBoxView(getActivity());
				channelBoxView.setTag(channel);
				channelBoxView.setOnClickListener(itemClickListener);
				// Replaces an existing channel box at index 0, so the list never holds two channel
				// boxes.
				if (listLayout.getChildCount() > 0 && listLayout.getChildAt(0) instanceof ChannelBoxView)
				{
					listLayout.removeViewAt(0);
				}
				listLayout.addView(channelBoxView, 0);
				// The new box is selected automatically only if a reminder exists with an empty
				// objectId and no match id above 0 is remembered.
				if ((reminder != null && TextUtils.isEmpty(reminder.objectId) && selectedMatchId <= 0))
				{
					channelBoxView.performClick();
				}
			}
			// Checks the field, not the parameter, so the hint stays visible until a channel box
			// has actually been clicked.
			channelHintView.setVisibility(this.channel != null ? View.GONE : View.VISIBLE);
		}
		catch (final Exception ignored)
		{
		}
	}
}
