/*
 * Carries a page index and item index pair, both fixed at construction.
 */
package de.ixvoza.mobiletv.event;

public final class NavigateCommand {

    public final int pageIndex;
    public final int itemIndex;

    public NavigateCommand(int pageIndex, int itemIndex) {
        this.pageIndex = pageIndex;
        this.itemIndex = itemIndex;
    }
}
