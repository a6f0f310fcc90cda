/*
 * Pairs a Channel.Show with an Android View, both held in final fields.
 */
package de.ixvoza.mobiletv.event;

import android.view.View;

import de.ixvoza.mobiletv.model.Channel;

public final class ShowFutureShowEvent {
    public final Channel.Show show;
    public final View view;

    public ShowFutureShowEvent(Channel.Show show, View view) {
        this.show = show;
        this.view = view;
    }
}
