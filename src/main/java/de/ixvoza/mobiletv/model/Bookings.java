package de.ixvoza.mobiletv.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.api.client.util.Lists;
import com.google.common.base.Joiner;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public final class Bookings implements Serializable {

    @JsonProperty("yellowCards")
    public List<Card> yellowCards = Lists.newArrayList();

    @JsonProperty("redCards")
    public List<Card> redCards = Lists.newArrayList();


    /**
     * Flattens yellow cards, then red cards, into MatchStats for team. Each name joins first
     * and last name with a space, skipping a null part. Both lists default to empty, so a missing
     * field adds no stats.
     */
    public List<MatchStat> toMatchStats(Integer team) {
        List<MatchStat> matchStats = Lists.newArrayList();

        for (Card yellowCard : yellowCards) {
            matchStats.add(new MatchStatImpl(team, Joiner.on(" ").skipNulls().join(yellowCard.playerFirstName, yellowCard.playerName), yellowCard.time, MatchStat.MatchStatType.Booking, BookingType.YellowCard));
        }

        for (Card redCard : redCards) {
            matchStats.add(new MatchStatImpl(team, Joiner.on(" ").skipNulls().join(redCard.playerFirstName, redCard.playerName), redCard.time, MatchStat.MatchStatType.Booking, BookingType.RedCard));
        }


        return matchStats;

    }

    public enum BookingType {YellowCard, RedCard}

}
