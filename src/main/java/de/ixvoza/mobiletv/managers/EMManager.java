/*
 * Loads matches once and keeps them in a static display list that mixes day-header strings with
 * EMMatch items, in the order received. loadMatches fetches off the main thread, computes each
 * match's start and end as local millis, and reports to the caller's observer; while the list is
 * non-empty, later calls complete at once without fetching. registerTimeReceiver hooks a
 * once-a-minute tick that prunes finished matches and posts TimeChangedEvent.
 * unregisterTimeReceiver removes that tick and empties the list, so the next load fetches again.
 */
package de.ixvoza.mobiletv.managers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.api.EMApiManager;
import de.ixvoza.mobiletv.event.TimeChangedEvent;
import de.ixvoza.mobiletv.model.EMMatch;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public class EMManager {

    /**
     * Shared by all callers: String entries are day headers and EMMatch entries are matches. A
     * non-empty list doubles as the "already loaded" flag.
     */
    private static List<Object> displayItems = new ArrayList<>();

    /**
     * Null while no tick receiver is registered; registerTimeReceiver checks it to avoid
     * registering twice.
     */
    private static BroadcastReceiver timeTickReceiver;

	public static void loadMatches(final AbstractObserver observer) {
        // Cache hit: completes without calling onNext, so callers read the result through
        // getDisplayItems. If pruning has emptied the list, the next call fetches again.
        if (!displayItems.isEmpty()) {
            observer.onCompleted();
            return;
        }

        // The fetch runs on the IO pool and results arrive on the main thread, so displayItems is
        // rebuilt on the same thread that the tick receiver uses.
        EMApiManager.getInstance()
                .observeMatches()
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new AbstractObserver<List<EMMatch>>() {
                    @Override
                    public void onNext(List<EMMatch> matches) {
                        processMatches(matches);

                    }

                    // Errors go straight to the caller and leave displayItems as it was.
                    @Override
                    public void onError(Throwable e) {
                        observer.onError(e);
                    }

                    public void processMatches(List<EMMatch> matches) {
                        displayItems.clear();
                        long timeLong = new Date().getTime();
                        // Parses the kickoff string's fields as local time; the steps below
                        // reinterpret those fields as UTC.
                        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-dd-MM HH:mm:ss");

                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-dd-MM hh:mm:ss");
                        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

                        // Header text for each day, rendered in the device zone and locale, e.g.
                        // "Saturday, 11. Jun" in English.
                        SimpleDateFormat formatter = new SimpleDateFormat("EEEE, dd. MMM");
                        formatter.setTimeZone(TimeZone.getDefault());

                        String lastDate = "";
                        for (EMMatch match : matches) {
                            // The first 10 characters act as the day key, and a header is added
                            // only when the key differs from the previous match's. Matches on the
                            // same day must therefore be adjacent to share one header.
                            String currDate = match.kickOffTimeInUtc.substring(0, 10);
                            if (!lastDate.equals(currDate)) {
                                try {
                                    displayItems.add(formatter.format(sdf.parse(match.kickOffTimeInUtc)));
                                } catch (Exception e) {
                                    // If parsing fails, the raw kickoff string becomes the header
                                    // instead of dropping the day.
                                    displayItems.add(match.kickOffTimeInUtc);
                                }
                                lastDate = currDate;
                            }

                            try {
                                // withZoneRetainFields keeps the wall-clock fields and labels them
                                // UTC, then toDateTime converts to the default zone. A kickoff of
                                // 21:00 UTC is the same instant shown as 23:00 on a UTC+2 device.
                                DateTime convertedDateTime = new DateTime(fmt.parseDateTime(match.kickOffTimeInUtc).getMillis())
                                        .withZoneRetainFields(DateTimeZone.UTC)
                                        .toDateTime(DateTimeZone.getDefault());
                                match.start = convertedDateTime.getMillis();
                                // duration is in minutes; for example 105 gives end = start +
                                // 6,300,000 ms.
                                match.end = match.start + match.duration * 60 * 1000l;
                            } catch (Exception e) {
                                // Unparseable times give start = end = 0, which isMatchOver treats
                                // as finished, so refreshItems removes such matches.
                                match.start = 0l;
                                match.end = 0l;
                            }
                            displayItems.add(match);
                        }

                        // Pruning runs before the caller is notified, so finished matches never
                        // reach the UI.
                        refreshItems();
                        observer.onCompleted();
                    }

                });
	}

	public static List<Object> getDisplayItems() {
		return displayItems;
	}

    /**
     * Both bounds are inclusive: a match counts as live at exactly its start and end millis.
     */
    public static boolean isMatchLive(EMMatch match) {
        long time = new Date().getTime();
        return match.start <= time && match.end >= time;
    }

    /**
     * A match counts as over only once its end is strictly before now.
     */
    public static boolean isMatchOver(EMMatch match) {
        return match.end < new Date().getTime();
    }


    public static void registerTimeReceiver(Activity activity) {
        if (timeTickReceiver == null) {
            timeTickReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    EMManager.refreshItems();
                    BaseApplication.eventBus.post(TimeChangedEvent.INSTANCE);
                }
            };
            // ACTION_TIME_TICK fires every minute and only reaches receivers registered at runtime
            // like this one. The receiver is tied to this activity, so unregister it with the same
            // activity.
            activity.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
        }
    }

    public static void unregisterTimeReceiver(Activity activity) {
        // Exceptions from unregistering are swallowed, so teardown always goes on to clear the
        // list.
        try {
            if (timeTickReceiver != null) {
                activity.unregisterReceiver(timeTickReceiver);
                timeTickReceiver = null;
            }
        } catch (Exception ignored) {
        }
        // Emptying the list makes the next loadMatches fetch fresh data instead of returning at
        // once.
        displayItems.clear();
    }

    private static void refreshItems() {
        // First pass removes every match whose end time has passed.
        Iterator<Object> iterator = displayItems.iterator();
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof EMMatch) {
                if (EMManager.isMatchOver((EMMatch) item)) {
                    iterator.remove();
                }
            }
        }
        // remove date headers that are not followed by a match
        iterator = displayItems.iterator();
        // Second pass removes a header that is last or is directly followed by another header. For
        // example [H1, H2, M] becomes [H2, M]. The position comes from indexOf, which finds the
        // first equal string.
        while (iterator.hasNext()) {
            Object item = iterator.next();
            if (item instanceof String) {
                int index = displayItems.indexOf(item);
                if (index == displayItems.size() - 1 || displayItems.get(index + 1) instanceof String) {
                    iterator.remove();
                }
            }
        }
    }

}
