/*
 * Shows league standings by putting a LiveStandingsContentFragment into the view and marking the
 * matching tab. The loadDefault method shows league 1 once, and a reattached view gets its tab
 * marking back.
 */
package de.ixvoza.mobiletv.skybungesliga.presenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.hannesdorfmann.mosby.mvp.MvpBasePresenter;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.fragment.LiveStandingsContentFragment;
import de.ixvoza.mobiletv.skybungesliga.view.TabellenView;

public class TabellenPresenter extends MvpBasePresenter<TabellenView> {
    private int currentLeague = -1;
    private boolean loaded;

    public void loadDefault() {
        if (isViewAttached() && !loaded) {
            showLeague(1);
            loaded = true;
        }
    }

    public void showLeague(int leagueId) {
        // Any id other than 2 gives isSecondLeague false. Because getView() is used unchecked, a
        // view must be attached.
        currentLeague = leagueId;
        Bundle bundle = new Bundle();
        bundle.putBoolean("isSecondLeague", leagueId == 2);

        Fragment fragment = Fragment.instantiate(BaseApplication.instance.getApplicationContext(), LiveStandingsContentFragment.class.getName(), bundle);
        getView().showFragment(fragment);
        getView().setSelectedTab(leagueId);
    }

    @Override
    public void attachView(TabellenView view) {
        super.attachView(view);

        // Only the tab selection is restored here; the fragment is not recreated.
        if (currentLeague != -1 && isViewAttached()) {
            getView().setSelectedTab(currentLeague);
        }
    }
}
