/*
 * Collects each PlayChannelCarusel, PlayChannelCommand and NavigateCommand posted on the Otto bus
 * into events, in the order they arrive. Tests register it only around the action they check, so
 * every entry comes from that action.
 */
package de.ixvoza.mobiletv.fragment;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.event.PlayChannelCommand;

import java.util.ArrayList;
import java.util.List;

/** Records what the app posts on the bus (register it, act, unregister it). */
public class Posts {
    public final List<Object> events = new ArrayList<Object>();

    @Subscribe
    public void carusel(PlayChannelCarusel event) {
        events.add(event);
    }

    @Subscribe
    public void play(PlayChannelCommand event) {
        events.add(event);
    }

    @Subscribe
    public void navigate(NavigateCommand event) {
        events.add(event);
    }
}
