/*
 * Carries a page index, readable outside the package only through getPageIndex.
 */
package de.ixvoza.mobiletv.event;

public class OpenInfoPageEvent {

    int pageIndex;

    public OpenInfoPageEvent(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
