/*
 * Renderable adding renderContent and the row kinds TITLE, MORE_INFO, EPG_TITLE, EPG and MARGIN.
 */
package de.ixvoza.mobiletv.interfaces;

public interface EpgRenderable extends Renderable {

    void renderContent();

    enum EpgViewType {
        TITLE, MORE_INFO, EPG_TITLE, EPG, MARGIN
    }

}
