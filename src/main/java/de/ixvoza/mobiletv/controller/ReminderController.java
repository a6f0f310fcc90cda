/*
 * Creates, lists, finds, updates and deletes reminder rows through ReminderDao, and schedules or
 * cancels one-shot AlarmManager alarms that start ReminderService. Each method returns a cold
 * Observable, so nothing happens until someone subscribes. All methods except findReminder do
 * their work on a new thread and deliver results on the main thread. The add overloads and the two
 * remove methods post ReminderAddedEvent or ReminderRemovedEvent on the event bus only after a
 * successful completion. Adding and removing agree on one key: the PendingIntent request code is
 * the reminder's database id, and that lets removeReminder cancel the alarm that an add scheduled.
 */
package de.ixvoza.mobiletv.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.SystemClock;

import com.google.common.base.Objects;
import com.google.common.collect.Ordering;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.db.ReminderDao;
import de.ixvoza.mobiletv.di.service.DatabaseService;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.ReminderAddedEvent;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.event.ReminderRemovedEvent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;
import de.ixvoza.mobiletv.model.MatchStreamInfo;
import de.ixvoza.mobiletv.model.Reminder;
import de.ixvoza.mobiletv.service.ReminderService;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.util.DateUtils;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.ISODateTimeFormat;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.subscriptions.Subscriptions;
import rx.util.functions.Action0;

public final class ReminderController {
    /**
     * Schedules the alarm two minutes before the show starts and emits a type 1 event that carries
     * the channel id and name. If a reminder for this showId already exists, the subscriber gets
     * onError and no row or alarm is created.
     */
    public static Observable<ReminderEvent> addReminder(final Channel.Show showData) {
        return Observable.create(new Observable.OnSubscribeFunc<ReminderEvent>() {

            @Override
            public Subscription onSubscribe(Observer<? super ReminderEvent> observer) {
                try {
                    // These lookups run inside onSubscribe, so each subscription fetches them on
                    // its own worker thread.
                    TimeService timeService = BaseApplication.objectGraph.get(TimeService.class);
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    AlarmManager alarmManager = (AlarmManager) BaseApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    // check if the reminder has already been added
                    List<Reminder> list = dao.queryForEq("object_id", showData.showId);
                    // Any existing row with the same object_id counts as a duplicate. The thrown
                    // exception reaches the catch below and becomes onError.
                    if (list.size() > 0)
                        throw new RuntimeException("Reminder already existing");
                    // add new reminder to db
                    Reminder reminder = new Reminder();
                    reminder.objectId = showData.showId;
                    // The date is stored as ISO text without milliseconds. The alarm delay below
                    // re-parses this text, so any sub-second part of the start time is dropped
                    // from the delay.
                    reminder.date = ISODateTimeFormat.dateTimeNoMillis().print(showData.start);
                    reminder.title = showData.formatTitle.content;
                    reminder.thumbUrl = showData.channel.channelLogo;
                    // This must run before the event is built, because event.reminderId and the
                    // PendingIntent request code both read reminder.id.
                    dao.create(reminder);
                    // build event for the subscriber and the alarm
                    ReminderEvent event = new ReminderEvent();
                    event.channelId = showData.channel.id;
                    event.channelName = showData.channel.name;
                    event.type = 1;
                    event.objectId = showData.showId;
                    event.reminderId = reminder.id;
                    // Rounds down to the whole minute. A start at 20:15:42 gives the millis of
                    // 20:15:00, while reminder.date keeps the seconds.
                    event.startMillis = showData.start.withSecondOfMinute(0).withMillisOfSecond(0).getMillis();
                    event.title = showData.formatTitle.content;
                    Intent reminderService = new Intent(BaseApplication.instance, ReminderService.class);
                    // The event travels as the raw bytes of a Parcel under the extra key
                    // "Reminder". The service has to unmarshall these bytes and read the fields in
                    // the order writeToParcel wrote them. recycle comes last because marshall must
                    // read the parcel first.
                    Parcel parcel = Parcel.obtain();
                    event.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    reminderService.putExtra("Reminder", parcel.marshall());
                    parcel.recycle();
                    // The delay is the whole seconds from TimeService's current time to two
                    // minutes before the start, times 1000, added to elapsedRealtime. Example: a
                    // show that starts in 10 minutes gives 480 s, so the alarm fires in 480,000
                    // ms. A show less than two minutes away gives a negative offset, so the
                    // trigger time is already past. FLAG_ONE_SHOT lets the PendingIntent be used
                    // once.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + Seconds.secondsBetween(timeService.currentTime(),
                                    DateUtils.parseIsoDateTime(reminder.date).minusMinutes(2)).getSeconds() * 1000L,
                            PendingIntent.getService(BaseApplication.instance, reminder.id, reminderService, PendingIntent.FLAG_ONE_SHOT));
                    // Emits exactly one event and then completes.
                    observer.onNext(event);
                    observer.onCompleted();
                } catch (Exception e) {
                    // Any failure, including the duplicate check, ends up here. Because of that,
                    // doOnCompleted does not run and no ReminderAddedEvent is posted.
                    observer.onError(e);
                }
                // The returned subscription is empty, so unsubscribing does not stop work that has
                // already started.
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {

            @Override
            public void call() {
                // doOnCompleted comes after observeOn, so this post happens on the main thread.
                BaseApplication.eventBus.post(new ReminderAddedEvent());
            }
        });

    }

    /**
     * Same steps as the show overload, with these differences: the alarm fires at the kickoff time
     * itself with no two-minute offset, the event is type 0, and the event has no channel fields.
     * The title and the Bundesliga flag read teams.list at indexes 0 and 1, so the list needs at
     * least two entries, or the call ends in onError.
     */
    public static Observable<ReminderEvent> addReminder(final MatchData matchData) {
        return Observable.create(new Observable.OnSubscribeFunc<ReminderEvent>() {

            @Override
            public Subscription onSubscribe(Observer<? super ReminderEvent> observer) {
                try {
                    TimeService timeService = BaseApplication.objectGraph.get(TimeService.class);
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    AlarmManager alarmManager = (AlarmManager) BaseApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    // check if the reminder has already been added
                    List<Reminder> list = dao.queryForEq("object_id", matchData.matchInfo.matchId);
                    if (list.size() > 0)
                        throw new RuntimeException("Reminder already existing");
                    // add new reminder to db
                    Reminder reminder = new Reminder();
                    reminder.objectId = String.valueOf(matchData.matchInfo.matchId);
                    reminder.date = DateUtils.formatIsoDateTime(matchData.getDateFrom());
                    reminder.title = matchData.teams.list.get(0).name + " - " + matchData.teams.list.get(1).name;
                    // Without stream info, the reminder is stored with a null thumbnail.
                    // updateStreamInfo can fill it in later.
                    reminder.thumbUrl = matchData.getMatchStreamInfo() == null ? null : matchData.getMatchStreamInfo().channelLogoUrl;
                    dao.create(reminder);
                    // build event for the subscriber and the alarm
                    ReminderEvent event = new ReminderEvent();
                    event.type = 0;
                    event.objectId = String.valueOf(matchData.matchInfo.matchId);
                    event.reminderId = reminder.id;
                    // Unlike the show overload, this value keeps the exact kickoff instant and is
                    // not rounded to the minute.
                    event.startMillis = matchData.getDateFrom().getMillis();
                    event.title = reminder.title;
                    // The flag is 1 when the first team's key appears in
                    // Constants.bundesligaTeamCodes, otherwise 0.
                    event.isBundesliga = Arrays.asList(Constants.bundesligaTeamCodes).indexOf(matchData.teams.list.get(0).key) != -1 ? 1 : 0;
                    Intent reminderService = new Intent(BaseApplication.instance, ReminderService.class);
                    Parcel parcel = Parcel.obtain();
                    event.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    reminderService.putExtra("Reminder", parcel.marshall());
                    parcel.recycle();
                    // Example: a kickoff 30 minutes away gives 1800 s, so the alarm fires in
                    // 1,800,000 ms of elapsed realtime.
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + Seconds.secondsBetween(timeService.currentTime(),
                                    DateUtils.parseIsoDateTime(reminder.date)).getSeconds() * 1000L,
                            PendingIntent.getService(BaseApplication.instance, reminder.id, reminderService, PendingIntent.FLAG_ONE_SHOT));
                    observer.onNext(event);
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {

            @Override
            public void call() {
                BaseApplication.eventBus.post(new ReminderAddedEvent());
            }
        });
    }

    /**
     * Behaves like the MatchData overload: the alarm fires at kickoff and the event is type 0. It
     * takes the title from homeTeam and guestTeam and the thumbnail from the match's channel.
     */
    public static Observable<ReminderEvent> addReminder(final MatchModel match) {
        return Observable.create(new Observable.OnSubscribeFunc<ReminderEvent>() {

            @Override
            public Subscription onSubscribe(Observer<? super ReminderEvent> observer) {
                try {
                    // Only the isBundesliga check below uses this local list. It is separate from
                    // Constants.bundesligaTeamCodes, so editing one does not change the other.
                    String[] bundesligaTeamCodes = new String[]{"BVB", "BSC", "KOE", "FCI", "BMG", "HSV", "SGE", "FCB", "FCA",
                            "S04", "TSG", "SCF", "BRE", "B04", "M05", "D98", "WOB", "RBL"};
                    TimeService timeService = BaseApplication.objectGraph.get(TimeService.class);
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    AlarmManager alarmManager = (AlarmManager) BaseApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    // check if the reminder has already been added
                    List<Reminder> list = dao.queryForEq("object_id", match.matchId);
                    if (list.size() > 0)
                        throw new RuntimeException("Reminder already existing");
                    // add new reminder to db
                    Reminder reminder = new Reminder();
                    reminder.objectId = String.valueOf(match.matchId);
                    reminder.date = DateUtils.formatIsoDateTime(match.startDate);
                    reminder.title = match.homeTeam.name + " - " + match.guestTeam.name;
                    // A match without a channel is stored with a null thumbnail.
                    reminder.thumbUrl = match.channel == null ? null : match.channel.imageUrl;
                    dao.create(reminder);
                    // build event for the subscriber and the alarm
                    ReminderEvent event = new ReminderEvent();
                    event.type = 0;
                    event.objectId = String.valueOf(match.matchId);
                    event.reminderId = reminder.id;
                    event.startMillis = match.startDate.getMillis();
                    event.title = reminder.title;
                    // This overload tests the home team's key.
                    event.isBundesliga = Arrays.asList(bundesligaTeamCodes).indexOf(match.homeTeam.key) != -1 ? 1 : 0;
                    Intent reminderService = new Intent(BaseApplication.instance, ReminderService.class);
                    Parcel parcel = Parcel.obtain();
                    event.writeToParcel(parcel, 0);
                    parcel.setDataPosition(0);
                    reminderService.putExtra("Reminder", parcel.marshall());
                    parcel.recycle();
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME,
                            SystemClock.elapsedRealtime() + Seconds.secondsBetween(timeService.currentTime(),
                                    DateUtils.parseIsoDateTime(reminder.date)).getSeconds() * 1000L,
                            PendingIntent.getService(BaseApplication.instance, reminder.id, reminderService, PendingIntent.FLAG_ONE_SHOT));
                    observer.onNext(event);
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {

            @Override
            public void call() {
                BaseApplication.eventBus.post(new ReminderAddedEvent());
            }
        });
    }

    /**
     * Emits every stored reminder, sorted by Reminder's own compareTo, and then completes. An
     * empty table just completes.
     */
    public static Observable<Reminder> getReminders() {
        return Observable.create(new Observable.OnSubscribeFunc<Reminder>() {

            @Override
            public Subscription onSubscribe(Observer<? super Reminder> observer) {
                try {
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    // sortedCopy sorts a new list and leaves the list returned by the DAO as it
                    // was.
                    for (Reminder reminder : Ordering.natural().sortedCopy(dao.queryForAll()))
                        observer.onNext(reminder);
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Deletes the row and cancels its alarm. The id is emitted even when no row matched, so
     * subscribers cannot tell whether anything was removed.
     */
    public static Observable<Integer> removeReminder(final Integer reminderId) {
        return Observable.create(new Observable.OnSubscribeFunc<Integer>() {

            @Override
            public Subscription onSubscribe(Observer<? super Integer> observer) {
                try {
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    AlarmManager alarmManager = (AlarmManager) BaseApplication.instance.getSystemService(Context.ALARM_SERVICE);
                    // deleteById returns the number of rows it removed, so 0 means nothing was
                    // deleted and no alarm is cancelled.
                    int result = dao.deleteById(reminderId);
                    if (result > 0) {
                        Intent reminderService = new Intent(BaseApplication.instance, ReminderService.class);
                        // The alarm is cancelled by rebuilding a matching PendingIntent. Android
                        // matches it by request code and intent component and ignores extras, so
                        // this Intent does not need the "Reminder" bytes.
                        alarmManager.cancel(PendingIntent.getService(BaseApplication.instance, reminderId, reminderService, PendingIntent.FLAG_ONE_SHOT));
                    }
                    observer.onNext(reminderId);
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {

            @Override
            public void call() {
                // Posted with the removed id and false, after completion on the main thread.
                BaseApplication.eventBus.post(new ReminderRemovedEvent(reminderId, false));
            }
        });

    }

    /**
     * For each stored reminder, copies channelLogoUrl from every info whose matchId equals the
     * reminder's objectId and saves the row. Only completion is signalled, with no items. If
     * several infos share an id, the last one wins, and each match is written with its own update.
     * An empty list changes nothing.
     */
    public static Observable<Void> updateStreamInfo(final List<MatchStreamInfo> infos) {
        return Observable.create(new Observable.OnSubscribeFunc<Void>() {

            @Override
            public Subscription onSubscribe(Observer<? super Void> observer) {
                try {
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    Iterator<Reminder> it = dao.queryForAll().iterator();
                    while (it.hasNext()) {
                        Reminder r = it.next();
                        for (MatchStreamInfo info : infos) {
                            // Objects.equal checks for null and then uses equals. The stored
                            // objectId is a String, so an info matches only if its matchId is
                            // equal to that String by equals.
                            if (Objects.equal(r.objectId, info.matchId)) {
                                r.thumbUrl = info.channelLogoUrl;
                                dao.update(r);
                            }
                        }
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Has no subscribeOn or observeOn, so the query runs on whatever thread subscribes. The result
     * is the first matching row or null, and a query failure also gives null instead of onError.
     */
    public static Observable<Reminder> findReminder(final String objectId) {
        return Observable.create(new Observable.OnSubscribeFunc<Reminder>() {

            @Override
            public Subscription onSubscribe(Observer<? super Reminder> observer) {
                try {
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    List<Reminder> list = dao.queryForEq("object_id", objectId);
                    observer.onNext(list.size() > 0 ? list.get(0) : null);
                } catch (Exception e) {
                    observer.onNext(null);
                }
                // Sits outside the try, so completion follows both the normal path and the failure
                // path.
                observer.onCompleted();
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Deletes every reminder whose stored date is before TimeService's current time. It then posts
     * a ReminderRemovedEvent built with no arguments.
     */
    public static Observable<Void> removeExpiredReminders() {
        return Observable.create(new Observable.OnSubscribeFunc<Void>() {

            @Override
            public Subscription onSubscribe(Observer<? super Void> observer) {
                try {
                    ReminderDao dao = BaseApplication.objectGraph.get(DatabaseService.class).getReminderDao();
                    DateTime now = BaseApplication.objectGraph.get(TimeService.class).currentTime();
                    for (Reminder reminder : dao.queryForAll()) {
                        DateTime time = DateUtils.parseIsoDateTime(reminder.date);
                        // compareTo is below zero only when the time is strictly earlier, so a
                        // reminder dated exactly at the current instant is kept. If any row's date
                        // fails to parse, the loop stops and onError follows, and rows deleted
                        // before that stay deleted.
                        if (time.compareTo(now) < 0)
                            dao.delete(reminder);
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).doOnCompleted(new Action0() {

            @Override
            public void call() {
                BaseApplication.eventBus.post(new ReminderRemovedEvent());
            }
        });
    }
}
