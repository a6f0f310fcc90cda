/*
 * Mosby view contract that receives a pager adapter and supplies fragment managers for both the
 * screen and the pager.
 */
package de.ixvoza.mobiletv.skybungesliga.view;

import android.support.v4.app.FragmentManager;

import com.hannesdorfmann.mosby.mvp.MvpView;

import de.ixvoza.mobiletv.skybungesliga.adapter.SkyBundesligaFragmentPagerAdapter;

public interface SkyBundesligaView extends MvpView {

    void setPagerAdapter(SkyBundesligaFragmentPagerAdapter adapter);

    FragmentManager getFragmentManager();

    FragmentManager getPagerFragmentManager();
}
