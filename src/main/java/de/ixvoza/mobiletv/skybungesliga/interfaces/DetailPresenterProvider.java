/*
 * Supplies the presenters behind the detail screens, with one getter each for match, future match,
 * conference channel and player detail, while setMatch hands over the match model those screens
 * are about.
 */
package de.ixvoza.mobiletv.skybungesliga.interfaces;

import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.presenter.PlayerDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.ConferenceChannelDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.FutureMatchDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDetailPresenter;

public interface DetailPresenterProvider {
    void setMatch(MatchModel match);

    MatchDetailPresenter getMatchDetailPresenter();
    FutureMatchDetailPresenter getFutureMatchDetailPresenter();
    ConferenceChannelDetailPresenter getConferenceChannelDetailPresenter();
    PlayerDetailPresenter getPlayerDetailPresenter();
}
