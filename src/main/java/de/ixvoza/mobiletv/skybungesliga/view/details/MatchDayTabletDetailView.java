/*
 * Mosby view contract for the tablet match-day pane, showing either a plain match list or matches
 * grouped under a channel.
 */
package de.ixvoza.mobiletv.skybungesliga.view.details;

import com.hannesdorfmann.mosby.mvp.MvpView;

import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;

import java.util.List;

public interface MatchDayTabletDetailView extends MvpView {

    void showMatches(List<MatchModel> matches);

    void showChannelMatches(ConferenceChannelModel channel, List<MatchModel> matches);
}
