/*
 * Serializable text and size settings, handed to every ChannelFragment through its arguments.
 */
package de.ixvoza.libraries.epgcarusel.model;

import java.io.Serializable;

public class Configuration implements Serializable {
    public int largeSize;
    public int titleTextSize;
    public int timeTextSize;
    public int textColor;
    public int padding;
    public int spacing;
    
    /**
     * Derives the other sizes with integer division: 20 gives largeSize 30 and timeTextSize 10; 5
     * gives 7 and 3.
     */
    public void setTitleTextSize(int titleTextSize) {
        this.titleTextSize = titleTextSize;
        this.largeSize = titleTextSize + titleTextSize / 2;
        this.timeTextSize = titleTextSize - titleTextSize / 2;
    }
}
