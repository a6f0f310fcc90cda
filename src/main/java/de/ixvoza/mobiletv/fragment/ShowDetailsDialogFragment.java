/*
 * Dialog with the details of one show on one channel: title, logo, time and poster, plus buttons
 * to set or clear a reminder, share, play the channel and close. newInstance puts the show and
 * channel into the arguments, and onCreate reads them and decides once whether the show is live.
 * That live flag sets which buttons appear, how the time is shown and how the poster falls back.
 * The reminder state is kept in reminderId, where -1 means none. It is looked up asynchronously,
 * looked up again on bus reminder events, and shown through the reminder icon's drawable level.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.DialogInterface;
import android.graphics.drawable.LevelListDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.common.base.Objects;
import com.squareup.otto.Subscribe;

import de.ixvoza.libraries.epgcarusel.Utils;
import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.ReminderController;
import de.ixvoza.mobiletv.controller.ShareController;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.ReminderAddedEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DateUtils;

import org.joda.time.DateTime;

import rx.Observer;

public class ShowDetailsDialogFragment extends DialogFragment implements DialogInterface.OnShowListener, View.OnClickListener {

    private Channel.Show show;

    private Channel channel;

    private boolean isLive;

    private TextView titleText;

    private ImageView channelLogo;

    private TextView subtitleText;

    private TextView timeText;

    private View closeButton;

    private ImageView reminderButton;

    private ImageView shareButton;

    private View playChannelButton;

    private ImageView posterImage;

    private FrameLayout imageContainer;

    private int currentChannelId;

    private boolean isPlaying;

    private int imageWidth;

    private int imageHeight;

    private View actionBar;

    /**
     * -1 means no reminder; the three observers at the end of the class are the only code that
     * sets it.
     */
    private int reminderId;

    public static ShowDetailsDialogFragment newInstance(Channel.Show show, Channel channel) {
        ShowDetailsDialogFragment fragment = new ShowDetailsDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable("show.dialog", show);
        args.putSerializable("channel.dialog", channel);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        this.show = (Channel.Show)args.getSerializable("show.dialog");
        this.channel = (Channel)args.getSerializable("channel.dialog");
        // The channel is linked back onto the show before isOnAir checks the show.
        show.channel = channel;
        // isLive is fixed for the dialog's lifetime; bindDetails and onShow read it but never
        // change it.
        isLive = ChannelController.isOnAir(show);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_show_details_dialog, container, false);
        // The activity's action bar is looked up here so that onDestroyView can make it visible
        // again.
        actionBar = getActivity().findViewById(com.hannesdorfmann.mosby.mvp.R.id.action_bar);

        titleText = (TextView) view.findViewById(R.id.details_title);
        channelLogo = (ImageView) view.findViewById(R.id.channel_logo);
        subtitleText = (TextView) view.findViewById(R.id.details_subtitle);
        timeText = (TextView) view.findViewById(R.id.details_time);
        reminderButton = (ImageView) view.findViewById(R.id.details_reminder);
        reminderButton.setOnClickListener(this);

        shareButton = (ImageView) view.findViewById(R.id.details_share);
        shareButton.setOnClickListener(this);

        closeButton = view.findViewById(R.id.close_button);
        closeButton.setOnClickListener(this);

        playChannelButton = view.findViewById(R.id.play_channel);
        playChannelButton.setOnClickListener(this);

        if (!isLive) {
            playChannelButton.setVisibility(View.GONE);
        }

        posterImage = (ImageView) view.findViewById(R.id.poster_image);
        imageContainer = (FrameLayout) view.findViewById(R.id.fragment_container);

        // Every time the view is created, the fullscreen preference is reset to false, and commit
        // writes it synchronously.
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit().putBoolean(Constants.playerFullscreenKey, false).commit();

        // The title feature is requested here, before the dialog's content is set, because
        // Window.requestFeature must be called before that.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setOnShowListener(this);

        bindDetails();
        // Registration here and unregistration in onDestroyView tie the bus handlers to the view's
        // lifetime.
        BaseApplication.eventBus.register(this);

        return view;
    }

    private void bindDetails() {

        // A missing description gives an empty title, but formatTitle is read without a null
        // check.
        titleText.setText(show.description == null ? "" : show.description.content);

        BaseApplication.picassoInstance.load(channel.channelLogo).into(channelLogo);

        subtitleText.setText(show.formatTitle.content);

        // Live shows get a start-end range on one line; future shows get weekday and date, bold,
        // and allowed to wrap.
        if (isLive) {
            timeText.setTextColor(getResources().getColor(netm.de.teaserview.R.color.font_color_sub_headline));
            timeText.setText(Utils.formatTime(show.start) + "-" + Utils.formatTime(show.end));
            timeText.setTypeface(BaseApplication.robotoRegularTypeface);
            timeText.setSingleLine(true);
        } else {
            timeText.setTextColor(getResources().getColor(R.color.details_time_future));
            timeText.setText(DateUtils.formatWeekdayTimeDayMonth(show.start));
            timeText.setTypeface(BaseApplication.robotoBoldTypeface);
            timeText.setSingleLine(false);
            timeText.setVisibility(View.VISIBLE);
        }

        // The reminder button appears only for shows that are not live and have not yet ended; an
        // end equal to now still counts, because of >=. Share appears only for live shows.
        reminderButton.setVisibility((!isLive && show.end.getMillis() >= new DateTime().getMillis()) ? View.VISIBLE : View.GONE);
        shareButton.setVisibility(isLive ? View.VISIBLE : View.GONE);

        // The lookup result sets reminderId and the icon level through reminderLookupObserver.
        ReminderController.findReminder(String.valueOf(show.showId)).subscribe(reminderLookupObserver);
    }

    @Override
    public void onDestroyView() {
        BaseApplication.eventBus.unregister(this);
        super.onDestroyView();
        actionBar.setVisibility(View.VISIBLE);
    }

    public void playChannel(Channel c) {
        // A PlayChannelCarusel is posted and the dialog closed unless the same channel id is
        // already marked as playing.
        if (currentChannelId != c.id || !isPlaying) {
            BaseApplication.eventBus.post(new PlayChannelCarusel(c, null, false));
            dismiss();
        }
    }

    @Subscribe
    public void onReminderRemoved(ReminderRemovedEvent e) {
        // Looking the reminder up again keeps the icon in step with changes made elsewhere; live
        // shows are skipped because their reminder button is hidden.
        if(!isLive) {
            ReminderController.findReminder(String.valueOf(show.showId)).subscribe(reminderLookupObserver);
        }
    }

    @Subscribe
    public void onReminderAdded(ReminderAddedEvent e) {
        if(!isLive) {
            ReminderController.findReminder(String.valueOf(show.showId)).subscribe(reminderLookupObserver);
        }
    }

    @Subscribe
    public void onReminderEvent(ReminderEvent e) {
        if(!isLive) {
            if(Objects.equal(show.showId, e.objectId)) {

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.details_reminder: {
                // -1 adds a reminder for this show; any other value removes the reminder with that
                // id. Either result updates the icon through its observer.
                if(reminderId == -1) {
                    ReminderController.addReminder(show).subscribe(reminderEventObserver);
                } else {
                    ReminderController.removeReminder(reminderId).subscribe(reminderClearedObserver);
                }
                break;
            }
            case R.id.play_channel: {
                playChannel(channel);
                break;
            }
            case R.id.close_button: {
                dismiss();
                break;
            }
            case R.id.details_share: {
                ShareController.shareChannel(getActivity(), channel);
            }
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
        RelativeLayout.LayoutParams ratio = (RelativeLayout.LayoutParams) imageContainer.getLayoutParams();
        // The poster area takes a 16:9 height from the window width, with integer division; for
        // example, a width of 1080 gives 9720 / 16 = 607. This is done in onShow because only then
        // does the window have its width.
        ratio.height = getDialog().getWindow().getDecorView().getWidth() * 9 / 16;
        imageWidth = getDialog().getWindow().getDecorView().getWidth();
        imageHeight = ratio.height;
        imageContainer.setLayoutParams(ratio);
        // The poster falls back in order: the show image, then the channel preview if live,
        // otherwise the whole image area is hidden.
        if (!TextUtils.isEmpty(show.imageUrl)) {
            BaseApplication.picassoInstance.load(show.imageUrl).resize(imageWidth, imageHeight).centerCrop().into(posterImage);
        } else if (isLive) {
            BaseApplication.picassoInstance.load(channel.previewImage).resize(imageWidth, imageHeight).centerCrop().into(posterImage);
        } else {
            posterImage.setVisibility(View.GONE);
            imageContainer.setVisibility(View.GONE);
        }
    }

    /**
     * The reminder icon must be a LevelListDrawable; level 0 means no reminder and level 1 means
     * one is set.
     */
    private final Observer<ReminderEvent> reminderEventObserver = new AbstractObserver<ReminderEvent>() {

        @Override
        public void onNext(ReminderEvent event) {
            updateReminderId(event);
        }

        public void updateReminderId(ReminderEvent event) {
            reminderId = event.reminderId;
            LevelListDrawable reminderDrawable = LevelListDrawable.class.cast(reminderButton.getDrawable());
            reminderDrawable.setLevel(reminderId == -1 ? 0 : 1);
        }
    };

    private final Observer<Integer> reminderClearedObserver = new AbstractObserver<Integer>() {

        @Override
        public void onNext(Integer removedId) {
            clearReminderId(removedId);
        }

        public void clearReminderId(Integer removedId) {
            // reminderId is reset to -1 whatever removedId holds.
            reminderId = -1;
            LevelListDrawable reminderDrawable = LevelListDrawable.class.cast(reminderButton.getDrawable());
            reminderDrawable.setLevel(reminderId == -1 ? 0 : 1);
        }
    };

    private final Observer<Reminder> reminderLookupObserver = new AbstractObserver<Reminder>() {

        @Override
        public void onNext(Reminder reminder) {
            updateFromReminder(reminder);
        }

        public void updateFromReminder(Reminder reminder) {
            // A null reminder from the lookup means none exists, and it maps to -1.
            reminderId = (reminder == null) ? -1 : reminder.id;
            LevelListDrawable reminderDrawable = LevelListDrawable.class.cast(reminderButton.getDrawable());
            reminderDrawable.setLevel(reminderId == -1 ? 0 : 1);
        }
    };
}
