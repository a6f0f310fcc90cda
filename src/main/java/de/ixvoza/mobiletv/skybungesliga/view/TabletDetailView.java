/*
 * Mosby view contract for the tablet detail pane, with one entry point per detail kind.
 */
package de.ixvoza.mobiletv.skybungesliga.view;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface TabletDetailView extends MvpView {

    void showDetails(Bundle extras);

    void showDetailsWithTitle(String fragmentClassName, Bundle extras);

    void showMatchDetails(Bundle extras);

    void showPlayerDetails(Bundle extras);

    void showChannelDetails(Bundle extras);

}
