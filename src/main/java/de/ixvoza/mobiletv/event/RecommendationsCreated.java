package de.ixvoza.mobiletv.event;

import java.util.List;

import netm.de.teaserview.model.Recommendation;

/**
 * Contains the list of the created {@link Recommendation}s
 */
public final class RecommendationsCreated {

    /**
     * Only the reference is final; the list contents are whatever the sender passed.
     */
    public final List<Recommendation> recommendations;

    public RecommendationsCreated(List<Recommendation> recommendations) {
        this.recommendations = recommendations;
    }
}
