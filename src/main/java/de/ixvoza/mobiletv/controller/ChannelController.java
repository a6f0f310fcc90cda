/*
 * Wraps CoreApiManager channel and show calls in Rx observables with fixed schedulers, and builds
 * the program guide for one day. getChannelEpg loads the channels, clears their shows and computes
 * a time window. It then fetches shows for all channel ids in that window, clips each show to the
 * window and attaches it to its channel, emitting the channel list on the main thread. The other
 * getters filter the channel stream by a predicate or an id, and getCurrentShow, getNextShow and
 * isOnAir pick shows relative to the current time.
 */
package de.ixvoza.mobiletv.controller;

import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.google.api.client.util.Lists;
import com.google.common.collect.Maps;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channel.Show;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import rx.Observable;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;
import rx.util.functions.Func1;

public abstract class ChannelController
{
	/**
	 * Emits one list holding every channel, each carrying the shows of the window; forceRefresh is
	 * passed to both the channel request and the show request.
	 */
	public static Observable<List<Channel>> getChannelEpg(final DateTime channelEpgDate, final boolean forceRefresh)
	{
		return getChannelList(true, forceRefresh).toList().flatMap(new Func1<List<Channel>, Observable<? extends List<Channel>>>() {
			@Override
			public Observable<? extends List<Channel>> call(List<Channel> channels)
			{
                // Channel ids key the show request and route each returned show back to its
                // channel object.
                final Map<Integer,Channel> channelMap = Maps.newHashMap();
                Map<String,Channel> channelContentUriMap = Maps.newHashMap();

				for (Channel channel : channels) {
                    // Shows are cleared first so each channel object starts from an empty list
                    // before this window's shows are added.
                    channel.shows.clear();
                    channelMap.put(channel.id, channel);
                    channelContentUriMap.put(channel.contentUri, channel);
				}

                DateTime start = null;
                // Window start: for a day after today it is 05:00 on that day; otherwise it is the
                // half-hour slot containing the time 30 minutes ago. E.g. at 14:10 halfHourAgo is
                // 13:40, giving 13:30; at 14:50 it is 14:20, giving 14:00.
                if(channelEpgDate.withTimeAtStartOfDay().isAfter(new DateTime())) { //future day
                    start = channelEpgDate.withHourOfDay(5).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0); //start 5:00
                } else {
                    DateTime halfHourAgo = (new DateTime()).minusMinutes(30);
                    if (halfHourAgo.getMinuteOfHour() < 30)
                        start = halfHourAgo.withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
                    else
                        start = halfHourAgo.withMinuteOfHour(30).withSecondOfMinute(0).withMillisOfSecond(0);
                }
                final DateTime epgStart = start;

                // Window end is 05:00 on the day after channelEpgDate, so a window for a future
                // day spans 24 hours.
                final DateTime epgEnd = channelEpgDate.plusDays(1).withHourOfDay(5).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);

				return getShowsBetween(channelMap.keySet(), start.getMillis(), epgEnd.getMillis(), forceRefresh).toList()
						.map(new Func1<List<Show>, List<Channel>>() {

							@Override
							public List<Channel> call(List<Show> epgDatas)
							{
                                // An empty or null response is reported to Crashlytics by throwing
                                // and catching an exception, which gives the report a stack trace;
                                // processing goes on.
                                if (epgDatas == null || epgDatas.size() == 0) {
                                    try {
                                        throw new Exception("getShows response: " + (epgDatas == null ? "null" : epgDatas.size()));
                                    } catch (Exception ignore) {
                                        Crashlytics.logException(ignore);
                                    }
                                }

								for (Show epgData : epgDatas) {
                                    // cut shows starting before the epg window
                                    if (epgData.start.compareTo(epgStart) < 0) {
                                        // Shows that overlap an edge are kept and clipped through
                                        // the cut setters, not dropped; e.g. a show from 12:45 to
                                        // 14:15 in a window starting at 13:30 is cut to start at
                                        // 13:30.
                                        epgData.setStartCut(epgStart);
                                    }
                                    // cut shows ending after the epg window
                                    if (epgData.end.compareTo(epgEnd) > 0) {
                                        epgData.setEndCut(epgEnd);
                                    }
                                    if (epgData.match != null)
                                        Log.d("getEpgData", "matchid:" + epgData.match.matchId);
									// Every show must carry a channelId from channelMap; an
									// unknown id gives null here and addShow then throws.
									channelMap.get(epgData.channelId).addShow(epgData);
                                }

                                // Order follows HashMap iteration, not the order in which the
                                // channels were received.
                                return Lists.newArrayList(channelMap.values());
							}
						});
			}
		}).observeOn(AndroidSchedulers.mainThread());
	}

    /**
     * Passes false as the first argument, the value getChannelList forwards as includeSubchannels,
     * and keeps only channels accepted by the Channel predicate; results arrive on the main
     * thread.
     */
    public static Observable<Channel> getChannels(final boolean updateChannellist) {
        return CoreApiManager.getChannels(false, updateChannellist)
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        return channel.isSkyChannel();
                    }
                });
    }

    /**
     * Same filter as getChannels but never refreshes and has no observeOn, so items arrive on the
     * rx.schedulers IO thread; ConferenceController reads it with a blocking call.
     */
    public static Observable<Channel> getSkyChannels() {
        return CoreApiManager.getChannels(false, false)
                .subscribeOn(rx.schedulers.Schedulers.io())
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        return channel.isSkyChannel();
                    }
                });
    }

    /**
     * Emits the channel with the given id, or completes without items when none matches.
     */
    public static Observable<Channel> getChannelById(boolean updateChannellist, final int channelId) {
        return CoreApiManager.getChannels(false, updateChannellist)
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread())
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        return channel.id == channelId;
                    }
                });
    }

    /**
     * Like getChannelById but passes true as the first argument and adds no observeOn, so items
     * arrive on the IO pool.
     */
    public static Observable<Channel> getCachedChannelById(boolean updateChannellist, final int channelId) {
        return CoreApiManager.getChannels(true, updateChannellist)
                .subscribeOn(Schedulers.threadPoolForIO())
                .filter(new Func1<Channel, Boolean>() {
                    @Override
                    public Boolean call(Channel channel) {
                        return channel.id == channelId;
                    }
                });
    }

    public static Observable<Channel> getChannelList(final boolean includeSubchannels, final boolean refresh)
    {
        return CoreApiManager.getChannels(includeSubchannels, refresh)
                .subscribeOn(Schedulers.threadPoolForIO());
    }

    public static Observable<Show> getShows(final Collection<Integer> channelIds, final boolean refresh) {
        return CoreApiManager.getShows(channelIds, refresh).subscribeOn(Schedulers.threadPoolForIO());
	}

    /**
     * When Constants.LOAD_ALL_SHOWS is set, start and end are ignored and all shows of the
     * channels are loaded.
     */
    public static Observable<Show> getShowsBetween(final Collection<Integer> channelIds, final Long start, final Long end, final boolean refresh) {
        if (Constants.LOAD_ALL_SHOWS)
            return getShows(channelIds, refresh);
        return CoreApiManager.getShowsInTimeRange(channelIds, start, end, refresh)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.threadPoolForIO());
    }
    
    /**
     * Returns the first show in list order with start strictly before now and end at or after now;
     * a null channel, an empty list or no match gives null.
     */
    public static Show getCurrentShow(Channel channel) {
        Show show = null;
        
        if (channel == null)
            return null;
        
        List<Show> epgData = channel.shows;
        if (epgData != null && epgData.size() > 0) {
            DateTime now = new DateTime();
            for (Show currentShow : epgData) {
                if (currentShow.start.compareTo(now) < 0 && currentShow.end.compareTo(now) >= 0) {
                    show = currentShow;
                    break;
                }
            }
        }
        
        return show;
    }

    /**
     * Picks the first show in list order that starts after now; for a subchannel the show is kept
     * only if it is a live match whose teams.matchId is set.
     */
    public static Show getNextShow(Channel channel) {
        Show show = null;

        if (channel == null)
            return null;

        List<Show> epgData = channel.shows;
        if (epgData != null && epgData.size() > 0) {
            DateTime now = new DateTime();
            for (Show currentShow : epgData) {
                if (currentShow.start.compareTo(now) == 1) {
                    show = currentShow;
                    break;
                }
            }
        }

        // In case of an sub channel we want to show the next event only if it's a live event
        if (channel.isSkySubChannel())
            if (show == null || show.match == null || !show.match.live || show.match.teams == null || show.match.teams.matchId == null)
                show = null;

        return show;
    }

    /**
     * Same time test as getCurrentShow, but now comes from the TimeService in the object graph
     * instead of new DateTime().
     */
    public static boolean isOnAir(Show show) {
        if (show == null) {
            return false;
        }

        TimeService timeService = BaseApplication.objectGraph.get(TimeService.class);
        DateTime currentDate = timeService.currentTime();
        return show.start.compareTo(currentDate) < 0 && show.end.compareTo(currentDate) >= 0;
    }
}
