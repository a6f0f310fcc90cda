/*
 * Keeps the current conference channel in a static field and refreshes it through the main
 * handler. Logged-out users get a channel from the channel list; for logged-in users a Channel
 * with one live show is built from the stream order. subscribeConference records
 * conferenceGeneration and drops results once clearConference has raised it, so stale callbacks
 * neither overwrite the channel nor reschedule. Each result reschedules refreshRunnable, which
 * calls subscribeConference(null), and those updates go to the event bus instead of an observer.
 */
package de.ixvoza.mobiletv.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.event.ConferenceChannelUpdated;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.OrderStream;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import org.joda.time.DateTime;

import rx.Observable;
import rx.Observer;

public class ConferenceController {
    /**
     * Shared by fetchConferenceChannel, subscribeConference and getCurrentChannel; null after
     * clearConference.
     */
    private static Channel currentChannel = null;
    /**
     * Raised by clearConference; volatile so callbacks on other threads see the new value.
     */
    private static volatile int conferenceGeneration = 0;

    /**
     * Blocks the calling thread until the first result arrives. When logged in and no order
     * exists, currentChannel keeps its previous value, which may be null.
     */
    public static Observable<Channel> fetchConferenceChannel(int slotId) {
        if (!UserController.isLoggedIn()) {
            currentChannel = ChannelController.getSkyChannels().toBlockingObservable().firstOrDefault(null);
        } else {
            OrderStream stream = StreamOrderController.getStreamOrderForSlot(slotId).toBlockingObservable().firstOrDefault(null);
            if(stream != null) {
                buildChannelFromStream(stream);
            }
        }
        return Observable.just(currentChannel);
    }

    @SuppressWarnings("unchecked")
	public static void subscribeConference(final Observer<Channel> observer) {
        // Captured so every callback below can tell whether clearConference ran after this
        // subscription started.
        final int generation = conferenceGeneration;
        if (!UserController.isLoggedIn()) {
            ChannelController.getChannels(false).subscribe(new Observer<Channel>() {
                @Override
                public void onCompleted() { }

                @Override
                public void onError(Throwable e) {
                    if (generation != conferenceGeneration)
                        return;
                    if (observer != null)
                        observer.onError(e);
                    // On failure a refresh is retried after 60,000 ms (one minute).
                    BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
                    BaseApplication.mainHandler.postDelayed(refreshRunnable, 60000L);
                }

                @Override
                public void onNext(Channel channel) {
                    handleChannel(channel);
                }

                public void handleChannel(Channel channel) {
                    if (generation != conferenceGeneration)
                        return;
                    currentChannel = channel;

                    BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
                    DateTime now = new DateTime();
                    // Refreshes 2 s after the first show ends, capped at 180,000 ms: an end 50 s
                    // away gives 52,000 ms, 10 minutes away gives 180,000. Math.abs turns a show
                    // that already ended into a positive delay, e.g. ended 10 s ago gives 8,000
                    // ms.
                    long refreshTime = Math.min(Math.abs(currentChannel.shows.get(0).end.getMillis() + 2000L - now.getMillis()), 180000L);
                    BaseApplication.mainHandler.postDelayed(refreshRunnable, refreshTime);

                    // A null observer marks the refresh path, which announces the update on the
                    // event bus.
                    if (observer != null) {
                        observer.onNext(currentChannel);
                    } else {
                        BaseApplication.eventBus.post(new ConferenceChannelUpdated(currentChannel));
                    }
                }
            });
        } else {
            StreamOrderController.getStreamOrder(true).subscribe(new AbstractObserver<OrderStream>() {
                @Override
                public void onError(Throwable e) {
                    if (generation != conferenceGeneration)
                        return;
                    if (observer != null)
                        observer.onError(e);
                    BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
                    BaseApplication.mainHandler.postDelayed(refreshRunnable, 60000L);
                }

                @Override
                public void onNext(OrderStream orderStream) {
                    handleOrderStream(orderStream);
                }

                public void handleOrderStream(OrderStream orderStream) {
                    if (generation != conferenceGeneration)
                        return;
                    buildChannelFromStream(orderStream);

                    BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
                    DateTime now = new DateTime();
                    long refreshTime = Math.min(Math.abs(currentChannel.shows.get(0).end.getMillis() + 2000L - now.getMillis()), 180000L);
                    BaseApplication.mainHandler.postDelayed(refreshRunnable, refreshTime);

                    // remember the conference channel while the second league is selected
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
                    // The league defaults to 1 when unset; only league 2 stores the channel id.
                    int currentLeague = prefs.getInt(Constants.currentLeagueKey, 1);
                    if (currentLeague == 2) {
                        prefs.edit().putInt(Constants.bl2ConfChannelIdKey, currentChannel.id).apply();
                    }

                    if (observer != null) {
                        observer.onNext(currentChannel);
                    } else {
                        BaseApplication.eventBus.post(new ConferenceChannelUpdated(currentChannel));
                    }
                }
            });
        }
    }

    /**
     * Raising the generation makes callbacks of running subscriptions ignore their results, and
     * removing the runnable stops the refresh loop.
     */
    public static void clearConference() {
        conferenceGeneration++;
        currentChannel = null;
        BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
    }

    /**
     * Replaces currentChannel with a new Channel copied from the order: id, images and one show
     * marked as a live match with a teams.matchId set. Start and end are parsed with
     * DateTime.parse, which throws on malformed strings.
     */
    private static void buildChannelFromStream(OrderStream orderStream) {
        currentChannel = new Channel();
        currentChannel.id = orderStream.show.channelId;
        currentChannel.isLive = true;
        currentChannel.orderStream = orderStream;
        currentChannel.previewImage = orderStream.previewUrl;
        currentChannel.channelLogo = orderStream.channelLogoUrl;
        currentChannel.channelLogo2 = orderStream.channelLogoUrl2;

        Channel.Show show = new Channel.Show();
        Channel.FormatTitle formatTitle = new Channel.FormatTitle();
        formatTitle.lang = orderStream.show.formatTitle.lang;
        formatTitle.content = orderStream.show.formatTitle.content;
        show.formatTitle = formatTitle;

        Channel.Description description = new Channel.Description();
        description.lang = orderStream.show.description.lang;
        description.content = orderStream.show.description.content;
        show.description = description;

        show.start = DateTime.parse(orderStream.show.start);
        show.end = DateTime.parse(orderStream.show.end);

        show.match = new Channel.Match();
        show.match.live = true;
        show.match.teams = new Channel.Teams();
        show.match.teams.matchId = 7;

        currentChannel.addShow(show);
    }

    /**
     * Posted only through mainHandler, so refreshes run on the main thread with a null observer.
     */
    private static Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            subscribeConference(null);
        }
    };

    public static Channel getCurrentChannel() {
        return currentChannel;
    }
}
