/*
 * Mosby view contract for a match detail screen, showing the match, its current score and
 * statistics interpreted against its state.
 */
package de.ixvoza.mobiletv.skybungesliga.view.details;

import com.hannesdorfmann.mosby.mvp.MvpView;

import de.ixvoza.mobiletv.model.MatchStat;
import de.ixvoza.mobiletv.model.MatchState;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;

import java.util.List;

public interface MatchDetailView extends MvpView {

    void showMatchStats(List<MatchStat> matchStats, MatchState matchState);

    void showMatch(MatchModel match);

    void showScore(int homeScore, int guestScore);

}
