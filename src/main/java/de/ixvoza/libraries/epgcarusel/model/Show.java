/*
 * Serializable programme entry with title, start and end times, and its channel.
 */
package de.ixvoza.libraries.epgcarusel.model;

import java.io.Serializable;

import org.joda.time.DateTime;

public class Show implements Serializable {
    public String title;
    public DateTime startTime;
    public DateTime endTime;
    public Channel channel;
}
