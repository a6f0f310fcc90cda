/*
 * Adds to the detail presenter provider a matchday presenter for the tablet detail layout.
 */
package de.ixvoza.mobiletv.skybungesliga.interfaces;

import de.ixvoza.mobiletv.skybungesliga.presenter.details.MatchDayTabletDetailPresenter;

public interface TabletDetailPresenterProvider extends DetailPresenterProvider {
    MatchDayTabletDetailPresenter getMatchDayTabletDetailPresenter();

}
