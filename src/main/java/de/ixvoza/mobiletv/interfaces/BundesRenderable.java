/*
 * Renderable adding renderContent and the view types TITLE, CHANNEL, MATCH and MARGIN.
 */
package de.ixvoza.mobiletv.interfaces;

public interface BundesRenderable extends Renderable {


    void renderContent();

    public enum BundesViewTypes {
        TITLE,
        CHANNEL,
        MATCH,
        MARGIN
    }
}
