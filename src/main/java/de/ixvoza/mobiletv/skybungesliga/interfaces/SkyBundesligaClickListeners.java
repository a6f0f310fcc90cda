/*
 * Groups two single-method callback interfaces for taps on a match cell and on a conference
 * channel, each handing the tapped model to the listener.
 */
package de.ixvoza.mobiletv.skybungesliga.interfaces;

import de.ixvoza.mobiletv.skybungesliga.data.model.ConferenceChannelModel;
import de.ixvoza.mobiletv.skybungesliga.data.model.MatchModel;

public interface SkyBundesligaClickListeners {
    interface OnMatchCellClickListener {
        void onMatchClick(MatchModel match);
    }

    interface OnConferenceChannelClickListener {
        void onConferenceChannelClick(ConferenceChannelModel conferenceChannel);
    }
}
