/*
 * Builds the list of earlier meetings between a match's two teams from the pre-match data.
 * getPreviousMeetings reads the league's competition and season ids from shared preferences,
 * blocks on the pre-match request and maps each earlier meeting to a model. It also stores the
 * editorial reports joined by newlines, which getTitle returns until the next call replaces them.
 */
package de.ixvoza.mobiletv.skybungesliga.data.source;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.api.client.repackaged.com.google.common.base.Joiner;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.controller.PreMatchController;
import de.ixvoza.mobiletv.model.PreMatch;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.PreviousMeetingModel;
import de.ixvoza.mobiletv.skybungesliga.interfaces.PreviousMeetingsSource;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;

public class PreviousMeetingsManager implements PreviousMeetingsSource {

    public static PreviousMeetingsManager instance = new PreviousMeetingsManager();
    /**
     * Overwritten on each getPreviousMeetings call; editorial stays null until a call receives
     * pre-match data.
     */
    private int competitionId;
    private int seasonId;
    private String editorial;

    private SharedPreferences preferences;

    public PreviousMeetingsManager() {
        preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
    }

    @Override
    public Observable<List<PreviousMeetingModel>> getPreviousMeetings(int league, MatchModel matchModel) {

        competitionId = preferences.getInt(league == 1 ?
                Constants.competitionIdKey : Constants.competition2IdKey,
                -1);

        seasonId = preferences.getInt(league == 1 ?
                Constants.seasonIdKey : Constants.season2IdKey,
                -1);

        List<PreviousMeetingModel> previousMeetingModelList = new ArrayList<>();
        // Blocks on the calling thread; with no pre-match data the list is empty and editorial
        // keeps its earlier value.
        PreMatch preMatch = PreMatchController.getPreMatch
                (competitionId, seasonId, matchModel.matchId).toBlockingObservable().firstOrDefault(null);

        if (preMatch != null) {
            int previousMeetingsCount = preMatch.match.previousMeetings.size();
            for (int i = 0; i < previousMeetingsCount; i++) {
                PreMatch.Match.PreviousMeeting previousMeeting = preMatch.match.previousMeetings.get(i);
                previousMeetingModelList.add(toPreviousMeetingModel(previousMeeting, matchModel));
            }

            try {
                // Joins the reports with newlines; a missing editorial, a missing report list or a
                // null report throws NullPointerException and gives an empty title.
                editorial = Joiner.on("\n").join(preMatch.match.editorial.reports);
            }catch (NullPointerException e) {
                editorial = "";
            }
        }

        return Observable.just(previousMeetingModelList);
    }

    @Override
    public String getTitle() {

        return editorial;
    }

    private PreviousMeetingModel toPreviousMeetingModel(PreMatch.Match.PreviousMeeting previousMeeting, MatchModel matchModel) {

        int teamDataCount = previousMeeting.teamData.size();
        PreMatch.Match.PreviousMeeting.TeamData td1 = null, td2 = null;

        for (int i = 0; i < teamDataCount; i++) {
            // Scores are matched by team id, not by position, so the first score is always the
            // current home team's, even for a meeting in which that team played away; a team not
            // found scores 0.
            if (previousMeeting.teamData.get(i).teamId.equals(matchModel.homeTeam.id)) {
                td1 = previousMeeting.teamData.get(i);
            } else if (previousMeeting.teamData.get(i).teamId.equals(matchModel.guestTeam.id)) {
                td2 = previousMeeting.teamData.get(i);
            }
        }
        return new PreviousMeetingModel(matchModel.homeTeam, matchModel.guestTeam,
                td1 != null ? td1.score : 0, td2 != null ? td2.score : 0,
                previousMeeting.matchInfo.date);
    }
}
