package de.ixvoza.mobiletv.skybungesliga.data.model;

import de.ixvoza.mobiletv.util.DateUtils;

import org.joda.time.DateTime;

import java.io.Serializable;

/**
 * An earlier meeting of two teams and its final score.
 */
public class PreviousMeetingModel implements Serializable {

    public TeamModel homeTeam;
    public TeamModel awayTeam;
    public int homeScore;
    public int awayScore;
    public DateTime date;

    /**
     * @param date the meeting's date as the API sends it (SQL date-time)
     */
    public PreviousMeetingModel(TeamModel homeTeam, TeamModel awayTeam, int homeScore, int awayScore, String date)
    {
        this.homeTeam = homeTeam;
        this.awayTeam = awayTeam;
        this.homeScore = homeScore;
        this.awayScore = awayScore;
        this.date = DateUtils.parseSqlDateTime(date);
    }
}
