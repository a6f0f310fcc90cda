/*
 * Groups a live match's home and away scores with its list of MatchStat entries, and the
 * constructor stores all three unchecked.
 */
package de.ixvoza.mobiletv.skybungesliga.data.model;

import de.ixvoza.mobiletv.model.MatchStat;

import java.util.List;

public class LiveMatchStats {

    public List<MatchStat> stats;
    public int homeScore;
    public int awayScore;

    public LiveMatchStats(int homeScore, int awayScore, List<MatchStat> stats)
    {
        this.homeScore = homeScore;
        this.awayScore = awayScore;
        this.stats = stats;
    }
}
