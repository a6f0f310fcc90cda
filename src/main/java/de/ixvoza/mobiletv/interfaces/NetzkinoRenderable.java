/*
 * Renderable that adds nothing but the two view kinds TITLE and ITEM.
 */
package de.ixvoza.mobiletv.interfaces;

public interface NetzkinoRenderable extends Renderable {

    public enum ViewTypes {
        TITLE,
        ITEM
    }
}
