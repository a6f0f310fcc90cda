package de.ixvoza.mobiletv.model;

import java.io.Serializable;
import java.util.List;

/**
 * Model of entity helping us to work with the list of match data.
 */
public final class MatchDatas implements Serializable {

    /**
     * Holds the list passed in, not a copy.
     */
    public final List<MatchData> items;

    public MatchDatas(final List<MatchData> items) {
        this.items = items;
    }
}
