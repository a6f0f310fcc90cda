/*
 * Base for fragments that show player details and take their presenter from the parent fragment
 * rather than building one themselves.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.support.annotation.NonNull;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import de.ixvoza.mobiletv.skybungesliga.interfaces.DetailPresenterProvider;
import de.ixvoza.mobiletv.skybungesliga.presenter.PlayerDetailPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.PlayerDetailView;

public abstract class BasePlayerDetailFragment extends MvpFragment implements PlayerDetailView {

    public int playerWidth;
    public int playerHeight;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return getDetailPresenter();
    }

    @NonNull
    public PlayerDetailPresenter getDetailPresenter() {
        // The parent fragment must implement DetailPresenterProvider; if it does not, the cast
        // fails, and if there is no parent, the call fails.
        return ((DetailPresenterProvider) getParentFragment()).getPlayerDetailPresenter();
    }
}
