/*
 * Builds ConferenceChannelModel values from a conference channel's current show and wraps them in
 * Observables. getConferenceChannels blocks on the controller lookups, falls back to a fixed
 * channel id when the conference yields none, and caches each model it builds by conference id.
 * getConferenceChannel only reads that cache, so it returns null for an id until
 * getConferenceChannels has built a model for it.
 */
package de.ixvoza.mobiletv.skybungesliga.data.source;

import android.support.v4.util.ArrayMap;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.controller.ConferenceController;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.ChannelDataSource;
import de.ixvoza.mobiletv.util.DateUtils;

import org.joda.time.DateTime;

import rx.Observable;

public class ChannelDataManager implements ChannelDataSource {

    public static ChannelDataManager instance = new ChannelDataManager();
    private ArrayMap<Integer, ConferenceChannelModel> channelCache = new ArrayMap<>();

    @Override
    public Observable<ConferenceChannelModel> getConferenceChannels(int conferenceId) {
        Channel channel;

        // Blocks the calling thread until the lookup emits or completes, and an empty result
        // becomes null, which triggers the fallback.
        channel = ConferenceController.fetchConferenceChannel(conferenceId).toBlockingObservable().firstOrDefault(null);
        if (channel == null)
        {
            channel = ChannelController.getCachedChannelById(false, 37).toBlockingObservable().firstOrDefault(null);
            if (channel == null)
            {
                // Emits one null rather than completing empty, so subscribers must check for null.
                return Observable.just((ConferenceChannelModel) null);
            }
        }

        Channel.Show show = ChannelController.getCurrentShow(channel);
        Observable<ConferenceChannelModel> observable = null;
        if (show != null)
        {
            // The progress value is taken against the injected time service's clock at this moment
            // only.
            DateTime currentTime = BaseApplication.objectGraph.get(TimeService.class).currentTime();
            ConferenceChannelModel model = new ConferenceChannelModel(channel.channelLogo, channel.previewImage,
                    channel.name, show.formatTitle.content, DateUtils.percentageOfTime(show.start, show.end, currentTime),
                    show.start, show.end, show.description == null ? "" : show.description.content);

            // Replaces any earlier model for this conference, while a channel with no current show
            // leaves the old cached entry in place.
            channelCache.put(conferenceId, model);

            observable = Observable.just(model);
        }
        else
            observable = Observable.just((ConferenceChannelModel) null);

        return observable;
    }

    @Override
    public ConferenceChannelModel getConferenceChannel(int conferenceId) {
        return channelCache.get(conferenceId);
    }

    @Override
    public Observable<Channel> getChannel(int conferenceId) {
        // Uses the conference lookup with no fallback, so it may emit null.
        Channel channel = ConferenceController.fetchConferenceChannel(conferenceId).toBlockingObservable().firstOrDefault(null);

        return Observable.just(channel);
    }
}
