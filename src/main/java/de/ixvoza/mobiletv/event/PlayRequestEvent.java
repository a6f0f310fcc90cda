/*
 * Bundles a play request: an auto-play flag, optional MatchData and Channel, and optional screen
 * bounds and Fragment. Each of the three constructors drops one more trailing argument and fills
 * the missing ones with null.
 */
package de.ixvoza.mobiletv.event;

import android.graphics.Rect;
import android.support.v4.app.Fragment;

import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.MatchData;

public final class PlayRequestEvent {

    public final boolean autoPlay;
    public final MatchData matchData;
    public final Channel channel;
    public final Rect bounds;
    public final Fragment fragment;
    public final boolean fullScreen;

    public PlayRequestEvent(boolean autoPlay, MatchData matchData, Channel channel, Rect bounds, Fragment fragment) {
        this.autoPlay = autoPlay;
        this.matchData = matchData;
        this.channel = channel;
        this.bounds = bounds;
        this.fragment = fragment;
        // No constructor accepts fullScreen, so it is false for every instance.
        this.fullScreen = false;
    }

    public PlayRequestEvent(boolean autoPlay, MatchData matchData, Channel channel, Rect bounds) {
        this.autoPlay = autoPlay;
        this.matchData = matchData;
        this.channel = channel;
        this.bounds = bounds;
        // Without a Fragment argument, the fragment is null.
        this.fragment = null;
        this.fullScreen = false;
    }

    public PlayRequestEvent(boolean autoPlay, MatchData matchData, Channel channel) {
        this.autoPlay = autoPlay;
        this.matchData = matchData;
        this.channel = channel;
        // Shortest form: bounds and fragment are both null.
        this.bounds = null;
        this.fragment = null;
        this.fullScreen = false;
    }
}
