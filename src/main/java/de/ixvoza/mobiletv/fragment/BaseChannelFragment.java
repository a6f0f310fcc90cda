/*
 * Loads the program guide for one of five days, starting today, and sorts the channels by their
 * order. It marks which channels can play and hands the list to the subclass through
 * onChannelsUpdated. The fragment is its own Rx observer: loadChannels shows progress, cancels the
 * previous subscription and subscribes to the selected day, and then onNext or onError switches
 * the visible view. A runnable on the shared main handler calls the subclass refreshChannels every
 * 15 seconds, from onActivityCreated until onDestroyView. Subclasses must assign listView,
 * progressView and errorView before the first load, because setState dereferences all three.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.common.collect.Ordering;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.model.Channel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

import rx.Observer;
import rx.Subscription;

public abstract class BaseChannelFragment extends Fragment implements Observer {
    /**
     * This field is static, so one sorted list is shared by every instance; showChannels replaces
     * it on each result, even when it writes through this.
     */
    public static List<Channel> channels;
    protected int dayIndex;
    protected Subscription subscription;
    protected View listView;
    protected View progressView;
    protected TextView errorView;
    protected List<DateTime> days;
    protected DateTime today;

    /**
     * The removeCallbacks call drops any other pending copy before rescheduling, so at most one
     * refresh waits on the handler at a time.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshChannels();
            BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
            BaseApplication.mainHandler.postDelayed(refreshRunnable, 15 * 1000);
        }
    };

    @Override
    public void onNext(Object object) {

        // The cast is unchecked: the guide observable must emit a List of Channel, or showChannels
        // fails with a ClassCastException.
        showChannels((List<Channel>) object);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initDates();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the calendar day is compared, not the time. For example, a list built at 23:59 and
        // resumed at 00:01 gives different start-of-day values, so the days are rebuilt and today
        // is selected.
        if (!today.withTimeAtStartOfDay().equals(new DateTime().withTimeAtStartOfDay())) {

            if (((MainActivity) getActivity()).getActionBarManager().getDaySelector() != null) {
                ((MainActivity) getActivity()).getActionBarManager().getDaySelector().populateDays();
            }

            initDates();

            selectDay(0);
        }
    }

    /**
     * Index 0 is the current moment and index i is i days later, for i from 1 to 4. dayIndex must
     * therefore stay within 0 to 4, or loadChannels throws on days.get.
     */
    private void initDates() {
        days = new ArrayList<DateTime>(5);

        today = new DateTime();
        days.add(today);

        for (int i = 1; i < 5; i++) {

            days.add(today.plusDays(i));
        }
    }

    public void selectDay(int position) {

        dayIndex = position;

        loadChannels();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadChannels();

        // The first refresh fires 15 seconds after the initial load; after that the runnable keeps
        // rescheduling itself.
        BaseApplication.mainHandler.postDelayed(refreshRunnable, 15 * 1000);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    protected enum UiState {
        PROGRESS, ERROR, SUCCESS
    }

    protected void setState(UiState state) {

        listView.setVisibility(state == UiState.SUCCESS ? View.VISIBLE : View.GONE);
        errorView.setVisibility(state == UiState.ERROR ? View.VISIBLE : View.GONE);
        progressView.setVisibility(state == UiState.PROGRESS ? View.VISIBLE : View.GONE);
    }

    protected void loadChannels() {
        setState(UiState.PROGRESS);

        if (subscription != null) {
            subscription.unsubscribe();
        }
        subscription = ChannelController.getChannelEpg(days.get(dayIndex), false).subscribe(this);
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        setState(UiState.ERROR);
    }

    public void showChannels(List<Channel> channels) {
        setState(UiState.SUCCESS);

        // sortedCopy builds a new list, so the list the observer received is not reordered.
        this.channels = Ordering.from(new Comparator<Channel>() {
            @Override
            public int compare(Channel left, Channel right) {
                return left.order.compareTo(right.order);
            }
        }).sortedCopy(channels);

        String missedChannels = "";
        int missedCount = 0;

        // Only today's guide is checked for playability. Each unplayable channel appends
        // ",[name:showCount]" to the report. Removing a Sky sub-channel shifts the later items
        // left, so i-- makes the loop examine the item that moved into slot i.
        if (dayIndex == 0) {
            for (int i = 0; i < this.channels.size(); i++) {
                if (!updateCanPlay(this.channels.get(i))) {
                    missedChannels += (",[" + this.channels.get(i).name + ":" + this.channels.get(i).shows.size() + "]");
                    missedCount++;

                    if (this.channels.get(i).isSkySubChannel()) {
                        this.channels.remove(i);
                        i--;
                    }
                }
            }
        }
        // At 12 or more unplayable channels, a non-fatal report is sent to Crashlytics. It carries
        // the channel list and the current time; the exception is thrown and caught only so that
        // it has a stack trace.
        if (missedCount >= 12) {
            try {
                throw new Exception("Missed channels - BaseChannelFragment : " + missedCount + " - " + missedChannels + " - " + (new DateTime().toString()));
            } catch (Exception tb) {
                Crashlytics.logException(tb);
            }
        }

        onChannelsUpdated();
    }

    /**
     * A restricted or fully restricted channel can never play. Any other channel can play exactly
     * when it has player params. The result is stored in canPlay and also returned.
     */
    public static boolean updateCanPlay(Channel channel) {
        if (channel.isRestricted() || channel.isFullyRestricted()) {
            channel.canPlay = false;
            return channel.canPlay;
        }

        channel.canPlay = channel.getPlayerParams() != null;
        return channel.canPlay;
    }

    protected abstract void onChannelsUpdated();

    public abstract void refreshChannels();
}
