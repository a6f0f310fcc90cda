/*
 * Declares channel lookups keyed by a conference id: two asynchronous ones that return RxJava
 * observables, and one synchronous lookup of a conference channel model.
 */
package de.ixvoza.mobiletv.skybungesliga.interfaces;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;

import rx.Observable;

public interface ChannelDataSource {
    Observable<ConferenceChannelModel> getConferenceChannels(int conferenceId);

    ConferenceChannelModel getConferenceChannel(int conferenceId);

    Observable<Channel> getChannel(int conferenceId);
}
