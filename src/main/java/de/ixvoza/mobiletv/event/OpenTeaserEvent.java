/*
 * Carries one Teaser.TeaserItem to open, held in a final field.
 */
package de.ixvoza.mobiletv.event;

import de.ixvoza.mobiletv.model.Teaser;

public final class OpenTeaserEvent {

    public final Teaser.TeaserItem teaserItem;

    public OpenTeaserEvent(Teaser.TeaserItem teaserItem) {
        this.teaserItem = teaserItem;
    }
}
