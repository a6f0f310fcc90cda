package de.ixvoza.mobiletv.model;

import java.io.Serializable;
import java.util.List;

/**
 * A channel list that travels as one Serializable, e.g. in fragment arguments.
 */
public class Channels implements Serializable {

    public List<Channel> items;

    public Channels(List<Channel> items) {
        this.items = items;
    }
}
