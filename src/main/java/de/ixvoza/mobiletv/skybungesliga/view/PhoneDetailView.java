/*
 * Mosby view contract for phone detail screens, optionally naming a fragment class.
 */
package de.ixvoza.mobiletv.skybungesliga.view;

import android.os.Bundle;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface PhoneDetailView extends MvpView {

    void showDetails(Bundle extras);

    void showDetailsWithTitle(String fragmentClassName, Bundle extras);

}
