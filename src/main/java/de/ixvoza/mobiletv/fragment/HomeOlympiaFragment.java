/*
 * Shows the Olympia special days in a RecyclerView: a three-column grid on tablets, a vertical
 * list otherwise. Data comes from OlympiaSpecialManager through the OnDataLoadListener callbacks.
 * setupViews shows the spinner, installs an empty adapter, registers as a listener and then asks
 * for the cached days. dataHasLoaded copies the manager's days into the adapter. dataLoadError
 * shows the error text, and tapping it retries the same cached load. onDestroyView removes the
 * listener before unbinding the views.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.OlympiaSpecialDaysAdapter;
import de.ixvoza.mobiletv.managers.OlympiaSpecialManager;
import de.ixvoza.mobiletv.util.DimensionUtils;

public class HomeOlympiaFragment extends Fragment implements OlympiaSpecialManager.OnDataLoadListener {

    @Bind(R.id.olymiaDays)
    RecyclerView mOlympiaDays;
    @Bind(R.id.loading)
    CircularProgressView mLoading;
    @Bind(R.id.error)
    TextView mError;
    private OlympiaSpecialDaysAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_olympia_days, container, false);
        setupViews(root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the addListener call made in setupViews.
        OlympiaSpecialManager.removeListener(this);
        ButterKnife.unbind(this);
    }

    private void setupViews(View view) {
        ButterKnife.bind(this, view);

        if (DimensionUtils.isTablet()) {
            mOlympiaDays.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        } else {
            LinearLayoutManager linearLayoutManager =
                    new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mOlympiaDays.setLayoutManager(linearLayoutManager);
        }

        mLoading.setVisibility(View.VISIBLE);
        // INVISIBLE hides the error text but keeps its layout space.
        mError.setVisibility(View.INVISIBLE);

        adapter = new OlympiaSpecialDaysAdapter();
        mOlympiaDays.setAdapter(adapter);

        // The listener is added before the load starts, so it is in place even if the result is
        // delivered during loadCachedDays.
        OlympiaSpecialManager.addListener(this);
        OlympiaSpecialManager.loadCachedDays();
    }

    private void updateDays() {
        if (!isRemoving() && !isDetached()) {
            // The list is null once the views are unbound, and then the update is skipped.
            if (mOlympiaDays != null) {
                mLoading.setVisibility(View.GONE);
                adapter.setDays(OlympiaSpecialManager.getDays());
            }
        }
    }

    @OnClick(R.id.error)
    public void onErrorClick() {
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.INVISIBLE);
        OlympiaSpecialManager.loadCachedDays();
    }

    @Override
    public void dataHasLoaded() {

        updateDays();
    }

    @Override
    public void dataLoadError(Throwable throwable) {
        mLoading.setVisibility(View.GONE);
        mError.setVisibility(View.VISIBLE);
    }
}
