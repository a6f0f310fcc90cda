/*
 * Describes a navigation target as a Recommendation, either wrapping an existing one or building a
 * new one from a page string and a type. hasSameLinkLocation compares two targets by link location
 * only.
 */
package de.ixvoza.mobiletv.event;

import netm.de.teaserview.model.Recommendation;

public final class FanNavigation {
    public final Recommendation recommendation;

    public FanNavigation(Recommendation recommendation) {
        this.recommendation = recommendation;
    }

    public FanNavigation(String page, Recommendation.Type type) {
        recommendation = new Recommendation();
        recommendation.linkLocation = page;
        recommendation.type = type;
    }

    /**
     * Compares two {@link FanNavigation} objects. Return true if both have the same link location value.
     */
    public boolean hasSameLinkLocation(final FanNavigation compareTo) {
        // Two null locations count as equal, while a null compareTo argument throws.
        return recommendation.linkLocation == null ?
                compareTo.recommendation.linkLocation == null :
                recommendation.linkLocation.equals(compareTo.recommendation.linkLocation);
    }
}
