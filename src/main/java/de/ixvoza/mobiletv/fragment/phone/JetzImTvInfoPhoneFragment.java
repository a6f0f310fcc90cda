/*
 * Shows details for either a channel's current show or a chosen show, with an expandable header, a
 * web page for the channel and reminder or share actions. The owner calls setShow, setChannel or
 * showChannel. onCreateView runs setupViews, which binds views, registers on the event bus,
 * configures the WebView and calls updateContent to fill the header. With a chosen show, the
 * header shows its date and a reminder toggle; without one, it shows the current show's times and
 * a share button. reminderId, where -1 means no reminder, is shared by the three observers,
 * onClick and the event handlers, and sets the alarm icon's drawable level.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.graphics.Bitmap;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.andexert.expandablelayout.library.ExpandableLayout;
import com.squareup.otto.Subscribe;

import de.ixvoza.libraries.epgcarusel.Utils;
import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.ShareController;
import de.ixvoza.mobiletv.event.ReminderAddedEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.Locale;

import rx.Observer;

public class JetzImTvInfoPhoneFragment extends Fragment implements View.OnClickListener {
	@Bind(R.id.epg_expandable_layout) ExpandableLayout mEpgExpandableLayout;
	@Bind(R.id.wall) TextView mWall;
	@Bind(R.id.webview) WebView mWebview;
	@Bind(R.id.scrollView) ScrollView mScrollView;
	@Bind(R.id.webview_loading_overlay) RelativeLayout webviewLoadingOverlay;

	private Channel channel;
	private Channel.Show show;
	private TextView titleText;
	private TextView timeText;
	private ImageView channelLogo;
	public ImageView reminderIcon;
	public ImageView shareIcon;
	public ImageView expandIcon;
	/**
	 * Level 0 of the alarm drawable stands for -1, level 1 for any other id.
	 */
	private int reminderId = -1;

	/**
	 * Receives the result of adding a reminder; its id switches the icon to level 1 unless the
	 * event carries -1.
	 */
	private final Observer<ReminderEvent> reminderEventObserver = new AbstractObserver<ReminderEvent>() {
		@Override public void onNext(final ReminderEvent reminderEvent) {
			reminderId = reminderEvent.reminderId;
			LevelListDrawable drawable = (LevelListDrawable) reminderIcon.getDrawable();
			drawable.setLevel(reminderId == -1 ? 0 : 1);
		}
	};

	/**
	 * The removed id passed in is ignored and the state resets to -1 and level 0; the parameter
	 * shadows the field, hence the qualified name.
	 */
	private final Observer<Integer> reminderCancelObserver = new AbstractObserver<Integer>() {
		@Override public void onNext(final Integer reminderId) {
			JetzImTvInfoPhoneFragment.this.reminderId = -1;
			LevelListDrawable drawable = (LevelListDrawable) reminderIcon.getDrawable();
			drawable.setLevel(JetzImTvInfoPhoneFragment.this.reminderId == -1 ? 0 : 1);
		}
	};

	/**
	 * A null lookup result means the show has no reminder and maps to -1.
	 */
	private final Observer<Reminder> reminderLoadObserver = new AbstractObserver<Reminder>() {
		@Override public void onNext(final Reminder reminder) {
			reminderId = reminder == null ? -1 : reminder.id;
			LevelListDrawable drawable = (LevelListDrawable) reminderIcon.getDrawable();
			drawable.setLevel(reminderId == -1 ? 0 : 1);
		}
	};

	@Nullable @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_jetzim_tv_info, container, false);
		setupViews(fragmentView);
		ButterKnife.bind(this, fragmentView);
		return fragmentView;
	}

	public void setShow(final Channel.Show show) {
		this.show = show;
	}

	private boolean initialized = false;

	private void setupViews(final View rootView) {
		ButterKnife.bind(this, rootView);
		BaseApplication.eventBus.register(this);
		initialized = true;

		// The header carries its ExpandableLayout as tag so the fallback branch of onClick can
		// reach the layout from the clicked view.
		mEpgExpandableLayout.getHeaderLayout().setTag(mEpgExpandableLayout);
		mEpgExpandableLayout.getHeaderLayout().setOnClickListener(this);
		mWebview.setWebViewClient(new MyWebViewClient());
		mWebview.setWebChromeClient(new WebChromeClient());
		mWebview.setScrollContainer(false);
		final WebSettings settings = mWebview.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);

		updateContent();

		// Posted so it runs after layout, when the WebView's screen position is known. The overlay
		// then spans from the WebView's top to the screen bottom: on a 1920 pixel screen with the
		// WebView at y 700, it is 1220 pixels tall.
		rootView.post(new Runnable() {
			@Override public void run() {
				int [] location = new int[2];
				mWebview.getLocationOnScreen(location);

				int actualHeight = DimensionUtils.getScreenHeight(getActivity()) - location[1];

				RelativeLayout.LayoutParams overlayLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, actualHeight);
				overlayLayoutParams.setMargins(0, mWebview.getTop(), 0, 0);
				webviewLoadingOverlay.setLayoutParams(overlayLayoutParams);
			}
		});

		// updateContent has already assigned reminderIcon, which the observer needs. The lookup
		// runs only for a chosen show.
		if (show != null)
			ReminderController.findReminder(String.valueOf(show.showId)).subscribe(reminderLoadObserver);
	}

	private void updateContent() {
		if (channel != null && mWebview != null) {
			// The page loads 400 ms later, and the inner check covers the view being unbound in
			// between, which nulls mWebview.
			mWebview.postDelayed(new Runnable() {
				@Override public void run() {
					// The channel id goes into the page path, except that channels passing the
					// sub-channel check all use one fixed segment in place of their id.
					if (mWebview != null)
						mWebview.loadUrl("https://m.tv-social.example/motv/socialwall/c" + (channel.isSkySubChannel() ? "37" : channel.id) + "?app=true");
				}
			}, 400);
		}

		titleText = (TextView) mEpgExpandableLayout.getHeaderLayout().findViewById(R.id.epg_tile);
		timeText = (TextView) mEpgExpandableLayout.getHeaderLayout().findViewById(R.id.epg_time_layout);
		channelLogo = (ImageView) mEpgExpandableLayout.getHeaderLayout().findViewById(R.id.channel_logo);
		reminderIcon = (ImageView) mEpgExpandableLayout.getHeaderLayout().findViewById(R.id.ic_alarm);
		shareIcon = (ImageView) mEpgExpandableLayout.getHeaderLayout().findViewById(R.id.ic_share);
		expandIcon = (ImageView) mEpgExpandableLayout.getHeaderLayout().findViewById(R.id.ic_arrow);

		// The arrow is hidden and the header disabled when the chosen show or the channel's
		// current show has a description with null or empty content. A missing description object
		// does not count. Otherwise, with a chosen show, the description starts expanded.
		if ((show != null && show.description != null && TextUtils.isEmpty(show.description.content)) ||
				(channel != null && ChannelController.getCurrentShow(channel) != null && ChannelController.getCurrentShow(channel).description != null && TextUtils.isEmpty(ChannelController.getCurrentShow(channel).description.content))) {
			expandIcon.setVisibility(View.INVISIBLE);
			mEpgExpandableLayout.getHeaderLayout().setEnabled(false);
		} else {
			expandIcon.setVisibility(View.VISIBLE);
			mEpgExpandableLayout.getHeaderLayout().setEnabled(true);

			if (show != null) {
				expandIcon.setImageResource(R.drawable.ic_arrow_up);
				mEpgExpandableLayout.show();
			}
		}

		// Fills the description, preferring the chosen show, but only when the channel has a
		// current show.
		if (mEpgExpandableLayout != null && ChannelController.getCurrentShow(channel) != null) {
			TextView description = (TextView) mEpgExpandableLayout.findViewById(R.id.description);
			Channel.Show descriptionShow = show != null ? show : ChannelController.getCurrentShow(channel);
			description.setText(descriptionShow.description == null ? "" : descriptionShow.description.content);
		}

		titleText.setTypeface(BaseApplication.robotoBoldTypeface);

		// Ends as the chosen show or, without one, the channel's current show, and supplies the
		// title at the end.
		Channel.Show currentShow = show;
		if (show != null) {
			timeText.setTextColor(getResources().getColor(R.color.ic_alarm_remove));
			timeText.setText(DateUtils.formatDayMonthAndTimeOf(show.start));
			timeText.setTypeface(BaseApplication.robotoBoldTypeface);
			timeText.setSingleLine(false);

			reminderIcon.setVisibility(View.VISIBLE);
			shareIcon.setVisibility(View.GONE);

			LevelListDrawable drawable = (LevelListDrawable) reminderIcon.getDrawable();
			drawable.setLevel(reminderId == -1 ? 0 : 1);

			reminderIcon.setOnClickListener(this);
		} else {
			shareIcon.setOnClickListener(this);

			currentShow = ChannelController.getCurrentShow(channel);

			if (currentShow != null) {
				timeText.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_general));
				// Two formatted times joined by a spaced dash, kept on one line.
				timeText.setText(String.format(Locale.getDefault(), "%s - %s", Utils.formatTime(currentShow.start), Utils.formatTime(currentShow.end)));
				timeText.setTypeface(BaseApplication.robotoBoldTypeface);
				timeText.setSingleLine(true);

				reminderIcon.setVisibility(View.GONE);
				shareIcon.setVisibility(View.VISIBLE);
			}
		}
		if (channel != null) {
			BaseApplication.picassoInstance.load(channel.channelLogo).into(channelLogo);
		}

		// formatTitle is read without a null check, so any show reaching here must carry it.
		if (currentShow != null)
			titleText.setText(currentShow.formatTitle.content);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		BaseApplication.eventBus.unregister(this);
	}

	/**
	 * Clears any chosen show, which puts the fragment in current-show mode, and refreshes only the
	 * description text. The rest of the header waits for updateContent through showChannel or the
	 * next view creation.
	 */
	public void setChannel(final Channel channel) {
		this.channel = channel;
		show = null;

		if (mEpgExpandableLayout != null && ChannelController.getCurrentShow(channel) != null) {
			TextView description = (TextView) mEpgExpandableLayout.findViewById(R.id.description);
			Channel.Show currentShow = ChannelController.getCurrentShow(channel);
			description.setText(currentShow.description == null ? "" : currentShow.description.content);
		}
	}

	/**
	 * Keeps any chosen show set earlier, rebuilds the header, reloads the page for the new channel
	 * and scrolls back to the top.
	 */
	public void showChannel(final Channel channel) {
		this.channel = channel;
		updateContent();

		if (mScrollView != null)
			mScrollView.smoothScrollTo(0, 0);
	}

	/**
	 * Dispatches by view id: the alarm icon adds a reminder when reminderId is -1 and removes it
	 * otherwise, and the share icon shares the channel. Any other view is taken to be the header,
	 * whose tag holds the ExpandableLayout.
	 */
	@Override public void onClick(final View v) {
		if (v.getId() == R.id.ic_alarm) {
			if (reminderId == -1) {
				ReminderController.addReminder(show).subscribe(reminderEventObserver);
			} else {
				ReminderController.removeReminder(reminderId).subscribe(reminderCancelObserver);
			}
		} else if (v.getId() == R.id.ic_share) {
			ShareController.shareChannel(getActivity(), channel);
		} else {
			final ExpandableLayout expandableLayout = (ExpandableLayout) v.getTag();
			ImageView expandIcon = (ImageView) expandableLayout.getHeaderLayout().findViewById(R.id.ic_arrow);
			// Opening refreshes the description from the chosen show or else the channel's current
			// show; closing only flips the arrow.
			if (expandableLayout.isOpened()) {
				expandIcon.setImageResource(R.drawable.ic_arrow_down);
				expandableLayout.hide();
			} else {
				expandIcon.setImageResource(R.drawable.ic_arrow_up);
				expandableLayout.show();
				if (show != null) {
					TextView description = (TextView) expandableLayout.findViewById(R.id.description);
					description.setText(show.description == null ? "" : show.description.content);
				} else {
					TextView description = (TextView) expandableLayout.findViewById(R.id.description);
					description.setText(ChannelController.getCurrentShow(channel) == null || ChannelController.getCurrentShow(channel).description == null ? "" : ChannelController.getCurrentShow(channel).description.content);
				}
			}
		}
	}

	/**
	 * Both event handlers re-read the reminder for the chosen show, so the icon follows changes
	 * made elsewhere.
	 */
	@Subscribe public void onReminderRemoved(final ReminderRemovedEvent reminderRemovedEvent) {
		if (show != null)
			ReminderController.findReminder(String.valueOf(show.showId)).subscribe(reminderLoadObserver);
	}

	@Subscribe public void onReminderAdded(final ReminderAddedEvent reminderAddedEvent) {
		if (show != null)
			ReminderController.findReminder(String.valueOf(show.showId)).subscribe(reminderLoadObserver);
	}

	private class MyWebViewClient extends WebViewClient {
		@Override public void onPageStarted(WebView view, String url, Bitmap favicon) {
		}

		/**
		 * Hides the overlay after any page finishes, including the blank page loaded after an
		 * error.
		 */
		@Override public void onPageFinished(WebView view, String url) {
			if (webviewLoadingOverlay != null) webviewLoadingOverlay.setVisibility(View.GONE);
		}

		/**
		 * This overload is only called on API 23 and later. For main frame errors it replaces the
		 * error page with a blank one and hides the overlay.
		 */
		@Override public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
			if (!request.isForMainFrame()) return;
			if (mWebview != null) mWebview.loadUrl("about:blank");
			if (webviewLoadingOverlay != null) webviewLoadingOverlay.setVisibility(View.GONE);
		}
	}
}
