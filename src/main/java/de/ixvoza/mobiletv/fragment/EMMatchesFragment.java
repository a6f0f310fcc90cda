/*
 * Shows a list of matches with a spinner, an error text and the list content, switching between
 * them as a load runs. Creating the view binds the fields, registers on the app event bus and
 * starts EMManager.loadMatches. The observer then installs a fresh adapter or shows the error
 * text, and tapping that text calls reload to repeat the cycle. Bus events open a detail screen
 * for a match and redraw the list when time changes, until onDestroyView unbinds the views and
 * unregisters.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.rahatarmanahmed.cpv.CircularProgressView;
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.EMMatchesListAdapter;
import de.ixvoza.mobiletv.event.EMOpenDetailEvent;
import de.ixvoza.mobiletv.event.TimeChangedEvent;
import de.ixvoza.mobiletv.managers.EMManager;
import de.ixvoza.mobiletv.model.EMMatch;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.DimensionUtils;

public class EMMatchesFragment extends Fragment {

    @Bind(R.id.fragment_em_matches_list)
    RecyclerView mMatchList;

    @Bind(R.id.circularBusyIndicator)
    CircularProgressView mLoading;

    @Bind(R.id.fragment_em_matches_error)
    TextView mError;

    @Bind(R.id.fragment_em_matches_content)
    LinearLayout mContent;

    @Bind(R.id.fragment_em_matches_separator)
    View mSeparator;

    private EMMatchesListAdapter matchesAdapter;

    private boolean reloading = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_em_matches, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        // Binding must come first, because every following line and loadMatches use the bound
        // views.
        ButterKnife.bind(this, view);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mMatchList.setLayoutManager(layoutManager);
        // Registration happens once per created view and onDestroyView undoes it, so the two stay
        // paired.
        BaseApplication.eventBus.register(this);
        loadMatches();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        BaseApplication.eventBus.unregister(this);
    }

    @Subscribe
    public void openDetail(EMOpenDetailEvent event) {
        // The match reaches the detail fragment as a Serializable, keyed by the EMMatch class
        // name.
        Bundle args = new Bundle();
        args.putSerializable(EMMatch.class.getName(), event.getMatch());
        // Adds the detail fragment through the parent fragment's manager, so this fragment must be
        // nested: getParentFragment() is null otherwise. Only the enter animation slides in from
        // the right. commitAllowingStateLoss lets this run after state is saved, and the back
        // stack entry lets Back remove the detail.
        getParentFragment().getFragmentManager().beginTransaction().setCustomAnimations(R.anim.fragment_slide_in_right, R.anim.fragment_stand_still,
                R.anim.fragment_stand_still, R.anim.fragment_stand_still).add(
                R.id.activity_main_fragment_container_embedded,
                Fragment.instantiate(BaseApplication.instance, EMDetailFragment.class.getName(), args),
                Tags.emDetailTag).addToBackStack(null).commitAllowingStateLoss();
    }

    @Subscribe
    public void onTimeChange(final TimeChangedEvent event) {
        // The adapter is null until the first successful load, so time events before then are
        // ignored.
        if (matchesAdapter != null) {
            matchesAdapter.notifyDataSetChanged();
        }
    }

    private void loadMatches() {
        // Resets to the loading state with only the spinner visible. The separator is hidden on
        // tablets and shown otherwise.
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);
        mContent.setVisibility(View.GONE);
        mSeparator.setVisibility(DimensionUtils.isTablet() ? View.GONE : View.VISIBLE);
        EMManager.loadMatches(new AbstractObserver() {
            @Override
            public void onCompleted() {
                // The callback can arrive after the view is gone. unbind nulls mMatchList, so this
                // check stops writes to released views.
                if (isRemoving() || isDetached() || mMatchList == null) {
                    return;
                }
                // Each successful load creates a new adapter, which replaces any previous one.
                matchesAdapter = new EMMatchesListAdapter();
                mMatchList.setAdapter(matchesAdapter);
                mLoading.setVisibility(View.GONE);
                mError.setVisibility(View.GONE);
                mContent.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                if (isRemoving() || isDetached() || mMatchList == null) {
                    return;
                }
                mLoading.setVisibility(View.GONE);
                mError.setVisibility(View.VISIBLE);
                mContent.setVisibility(View.GONE);
            }
        });
    }

    @OnClick(R.id.fragment_em_matches_error)
    public void reload() {
        loadMatches();
    }
}
