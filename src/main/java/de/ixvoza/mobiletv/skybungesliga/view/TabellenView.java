/*
 * Mosby view contract that shows a fragment and marks the selected tab.
 */
package de.ixvoza.mobiletv.skybungesliga.view;

import android.support.v4.app.Fragment;

import com.hannesdorfmann.mosby.mvp.MvpView;

public interface TabellenView extends MvpView {

    void showFragment(Fragment fragment);

    void setSelectedTab(int selectedTab);
}
