/*
 * Empty Mosby view contract for the conference channel detail screen.
 */
package de.ixvoza.mobiletv.skybungesliga.view.details;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface ConferenceChannelDetailView extends MvpView {

}
