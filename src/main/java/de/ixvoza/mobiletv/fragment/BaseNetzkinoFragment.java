package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.NetzkinoApiManager;
import de.ixvoza.mobiletv.model.AvoFilm;
import de.ixvoza.mobiletv.widget.PicassoTextView;

import java.util.List;

import rx.Observer;
import rx.Subscription;

/**
 * This is a the base fragment class.
 */
public abstract class BaseNetzkinoFragment extends Fragment implements Observer<List<AvoFilm>> {

    protected enum UiState {
        PROGRESS, ERROR, SUCCESS
    }

    /**
     * Shared by every instance, so once one fragment has the list, later fragments reuse it
     * without a new request.
     */
    public static List<AvoFilm> films;
    public static boolean inProgress;
    protected View content;
    protected View error;
    protected View loading;


    protected Subscription filmsSubscription;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadFilms();
    }

    @Override
    public void onResume() {
        super.onResume();
        PicassoTextView header = PicassoTextView.class.cast(getActivity().findViewById(R.id.titleText));

        header.setText("Netzkino");
    }

    /**
     * Exactly one of the three views is visible. The subclass must assign all three before any
     * state change.
     */
    protected void setUiState(UiState state) {
        content.setVisibility(state == UiState.SUCCESS ? View.VISIBLE : View.GONE);
        error.setVisibility(state == UiState.ERROR ? View.VISIBLE : View.GONE);
        loading.setVisibility(state == UiState.PROGRESS ? View.VISIBLE : View.GONE);

    }

    //Observer
    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        // Clearing the flag lets a later loadFilms() start a new request after a failure.
        inProgress = false;
        setUiState(UiState.ERROR);
        e.printStackTrace();
    }

    @Override
    public void onNext(List<AvoFilm> films) {
        // This writes the static cache, not a per-instance copy.
        this.films = films;
        inProgress = false;
        filmsDownloaded();
    }

    /**
     * Fetches all films from Netzkino
     */
    public void loadFilms() {

        // While a request is pending and no list is cached yet, this call starts its own request
        // so that this fragment is notified as well.
        if (!inProgress || films == null) {
            if (films == null) {
                inProgress = true;
                setUiState(UiState.PROGRESS);
                filmsSubscription = NetzkinoApiManager.getAvoFilms(false).subscribe(this);
            } else {
                filmsDownloaded();
            }

        }
    }

    /**
     * This callback is called when the list of films successfuly fetched.
     * CAUTION: filmsDownloaded() will be called everytime the fragment is created
     */
    protected abstract void filmsDownloaded();
}
