/*
 * Contract a Mosby MVP presenter drives to render a match day: a channel with its matches, a
 * filtered variant, match-day counters and a loading indicator toggled by showLoading/hideLoading.
 */
package de.ixvoza.mobiletv.skybungesliga.view;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.hannesdorfmann.mosby.mvp.MvpView;

import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;

import java.util.List;

public interface MatchDayView extends MvpView {

    void showChannelMatches(@Nullable ConferenceChannelModel channel, @NonNull List<MatchModel> matches);
    /**
     * Like showChannelMatches, plus a flag that tells the view whether to include conference
     * channels.
     */
    void showFilteredChannelMatches(@Nullable ConferenceChannelModel channel, boolean withConferenceChannels, @NonNull List<MatchModel> matches);
    void showMatchCounts(int currentMatchDay, int matchDayCount, int selectedMatchDay);
    void showLoading();
    void hideLoading();

}
