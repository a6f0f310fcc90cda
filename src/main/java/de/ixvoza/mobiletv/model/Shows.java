/*
 * Wraps a list of Channel.Show items; the constructor keeps the given list reference without
 * copying it.
 */
package de.ixvoza.mobiletv.model;

import java.io.Serializable;
import java.util.List;

public final class Shows implements Serializable {
    public final List<Channel.Show> items;

    public Shows(List<Channel.Show> show) {
        items = show;
    }
}
