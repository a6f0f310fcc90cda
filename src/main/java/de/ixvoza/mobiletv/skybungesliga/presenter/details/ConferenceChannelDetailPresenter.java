/*
 * Empty presenter for the conference channel detail view; all of its behaviour comes from the
 * Mosby base class.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter.details;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.ixvoza.mobiletv.skybungesliga.view.details.ConferenceChannelDetailView;

public class ConferenceChannelDetailPresenter extends MvpBasePresenter<ConferenceChannelDetailView> {
}
