/*
 * Builds the three pager tabs of the league screen and polls for data updates while a view is
 * attached. Two tabs show matchdays for league 1 and league 2, and the third shows standings. A
 * reminder event passed to the constructor travels in the arguments of the matching league tab.
 * Polling reposts one Runnable on the Handler every 15 seconds, and each tick calls
 * checkForUpdates and posts DataUpdateAvailableEvent, which MatchDayPresenter and
 * PlayerDetailPresenter subscribe to.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter;

import android.os.Bundle;
import android.os.Handler;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.model.PagerItem;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.skybungesliga.adapter.SkyBundesligaFragmentPagerAdapter;
import de.ixvoza.mobiletv.skybungesliga.data.DataSourceProvider;
import de.ixvoza.mobiletv.skybungesliga.event.DataUpdateAvailableEvent;
import de.ixvoza.mobiletv.skybungesliga.fragment.MatchDayFragment;
import de.ixvoza.mobiletv.skybungesliga.fragment.TabellenFragment;
import de.ixvoza.mobiletv.skybungesliga.view.SkyBundesligaView;

import java.util.ArrayList;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SkyBundesligaPresenter extends MvpBasePresenter<SkyBundesligaView> {
    private List<PagerItem> pagerItems;
    private SkyBundesligaFragmentPagerAdapter pagerAdapter;
    /**
     * Checked at each tick and again when a result arrives, so stopPolling ends the loop at the
     * next tick and drops results still in flight.
     */
    private boolean polling = false;
    private Handler handler;
    // checks for data updates every 15 seconds while polling is active
    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            if (polling) {
                // Each emission posts the event whatever its Boolean value, and errors are dropped
                // by the empty onError.
                DataSourceProvider.getMatchDataSource().checkForUpdates()
                        .subscribeOn(Schedulers.threadPoolForComputation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new AbstractObserver<Boolean>() {
                            @Override
                            public void onNext(Boolean updated) {
                                if (polling) {
                                    BaseApplication.eventBus.post(new DataUpdateAvailableEvent());
                                }
                            }

                            @Override
                            public void onError(Throwable e) {

                            }
                        });
                // Rescheduled right after the request starts, without waiting for its result.
                handler.postDelayed(pollRunnable, 15000);
            }
        }
    };
    private ReminderEvent reminderEvent;

    public SkyBundesligaPresenter(ReminderEvent event) {
        super();
        // A Handler created this way binds to the Looper of the constructing thread, so the poll
        // runnable runs there.
        handler = new Handler();
        reminderEvent = event;
    }

    private void createPagerAdapter() {
        // Needs an attached view for its FragmentManager and needs pagerItems already built.
        pagerAdapter = new SkyBundesligaFragmentPagerAdapter(getView().getPagerFragmentManager(), pagerItems);
    }

    private void buildPagerItems() {
        pagerItems = new ArrayList<PagerItem>();

        Bundle bl1Args = new Bundle();
        Bundle bl2Args = new Bundle();
        Bundle b3Args = new Bundle();
        bl1Args.putInt("bl-league", 1);
        bl2Args.putInt("bl-league", 2);
        // An isBundesliga value of 1 puts the reminder on the league 1 tab and any other value
        // puts it on the league 2 tab, keyed by the ReminderEvent class name.
        if (reminderEvent != null) {
            if (reminderEvent.isBundesliga == 1) {
                bl1Args.putParcelable(ReminderEvent.class.getName(), reminderEvent);
            } else {
                bl2Args.putParcelable(ReminderEvent.class.getName(), reminderEvent);
            }
        }

        b3Args.putBoolean("isSecondLeague", false);

        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.pager_title_bundesliga), MatchDayFragment.class.getName(), bl1Args));
        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.pager_title_bundesliga_2), MatchDayFragment.class.getName(), bl2Args));
        pagerItems.add(new PagerItem(BaseApplication.instance.getApplicationContext().getResources().getString(R.string.standings), TabellenFragment.class.getName(), b3Args));
    }

    public void initPager() {
        if (isViewAttached()) {
            buildPagerItems();
            createPagerAdapter();
            getView().setPagerAdapter(pagerAdapter);
        }
    }

    public void startPolling() {
        polling = true;
        // The first check happens 15 seconds after start, not at once.
        handler.postDelayed(pollRunnable, 15000);
    }

    public void stopPolling() {
        // The queued Runnable is not removed; it runs once more, sees the flag cleared and does
        // not repost.
        polling = false;
    }

    @Override
    public void attachView(SkyBundesligaView view) {
        super.attachView(view);

        startPolling();
    }

    @Override
    public void detachView(boolean retainInstance) {
        super.detachView(retainInstance);

        stopPolling();
    }
}
