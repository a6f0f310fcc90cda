/*
 * Shows league tables with two selector labels for leagues 1 and 2, and shows the chosen league's
 * content in a child detail container. Selector clicks send the league id to the presenter. The
 * presenter calls back setSelectedTab to bold the active label and showFragment to swap the
 * content.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.skybungesliga.presenter.TabellenPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.TabellenView;

/**
 * The Bundesliga tabellen view fragment
 */
public class TabellenFragment extends MvpFragment implements TabellenView {

    @Bind(R.id.bundesliga_first)
    TextView bundesligaSelectorFirst;
    @Bind(R.id.bundesliga_second)
    TextView bundesligaSelectorSecond;

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return getTabellenPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bundesliga_tabellen, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View rootView) {
        ButterKnife.bind(this, rootView);
    }

    /**
     * Runs on every resume, so the default league is requested again each time the fragment comes
     * back to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        ((TabellenPresenter) getPresenter()).loadDefault();
    }

    @NonNull
    public TabellenPresenter getTabellenPresenter() {
        return new TabellenPresenter();
    }

    @Override
    public void showFragment(Fragment fragment) {
        // Replaces whatever the detail container holds; commit schedules the transaction instead
        // of running it at once.
        getChildFragmentManager().beginTransaction().replace(R.id.detail, fragment).commit();
    }

    /**
     * League 1 bolds the first label and league 2 bolds the second, with the other label set to
     * regular. Any other id leaves both typefaces unchanged.
     */
    @Override
    public void setSelectedTab(int leagueId) {
        switch (leagueId) {
            case 1:
                bundesligaSelectorFirst.setTypeface(BaseApplication.robotoBoldTypeface);
                bundesligaSelectorSecond.setTypeface(BaseApplication.robotoRegularTypeface);
                break;
            case 2:
                bundesligaSelectorFirst.setTypeface(BaseApplication.robotoRegularTypeface);
                bundesligaSelectorSecond.setTypeface(BaseApplication.robotoBoldTypeface);
                break;
        }
    }

    /**
     * Ids 1 and 2 sent from these handlers are the values setSelectedTab handles.
     */
    @OnClick(R.id.bundesliga_first)
    public void onSelectLeagueFirst() {
        ((TabellenPresenter) getPresenter()).showLeague(1);
    }

    @OnClick(R.id.bundesliga_second)
    public void onSelectLeagueSecond() {
        ((TabellenPresenter) getPresenter()).showLeague(2);
    }
}
