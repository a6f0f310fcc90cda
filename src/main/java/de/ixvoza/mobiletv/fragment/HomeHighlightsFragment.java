/*
 * Fetches the "highlights" teaser sized to the screen width and shows its sorted items in a
 * RecyclerView. The list is a four-column grid on tablets and a vertical list otherwise. While its
 * view exists the fragment listens on the event bus. An MSISDN_IDENTIFIED AuthEvent forces a fresh
 * fetch. An OpenTeaserEvent, handled only when setActive(true) has been called, is routed first by
 * the item's linkLocation and then by its linkType. A route can replace the content in
 * R.id.main_container, open a VIEW intent, or look up a channel and post a PlayChannelCarusel
 * event.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.net.Uri;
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
import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.adapter.HomeHighlightsAdapter;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.AuthEvent;
import de.ixvoza.mobiletv.event.NavigateCommand;
import de.ixvoza.mobiletv.event.OpenTeaserEvent;
import de.ixvoza.mobiletv.event.PlayChannelCarusel;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Channels;
import de.ixvoza.mobiletv.model.Teaser;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.Common;
import de.ixvoza.mobiletv.util.DimensionUtils;
import de.ixvoza.mobiletv.util.URLUtils;

import java.util.Collections;

import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public class HomeHighlightsFragment extends Fragment {

    @Bind(R.id.loading)
    CircularProgressView mLoading;
    @Bind(R.id.error)
    TextView mError;
    @Bind(R.id.highlightsList)
    RecyclerView mHighlightsList;
    private HomeHighlightsAdapter adapter;
    /**
     * Gates openTeaser. It stays false until setActive(true), so a registered but inactive
     * instance ignores teaser events.
     */
    private boolean active;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_highlights, container, false);
        setupViews(root);
        return root;
    }

    private void setupViews(View view) {
        ButterKnife.bind(this, view);
        if (DimensionUtils.isTablet()) {
            mHighlightsList.setLayoutManager(new GridLayoutManager(getActivity(), 4));
        } else {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            mHighlightsList.setLayoutManager(linearLayoutManager);
        }

        // Registration follows the view's lifetime and is undone in onDestroyView.
        BaseApplication.eventBus.register(this);
        loadHighlights(false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        BaseApplication.eventBus.unregister(this);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    @OnClick(R.id.error)
    public void reload() {
        // Passes false, the same as the first load; only the MSISDN_IDENTIFIED auth event forces
        // true.
        loadHighlights(false);
    }

    private void loadHighlights(boolean reload) {
        mLoading.setVisibility(View.VISIBLE);
        mError.setVisibility(View.GONE);

        // The fetch runs on the IO thread pool and callbacks arrive on the main thread, so the
        // observer can touch views directly.
        CoreApiManager.getTeaser(Common.getScreenWidth(),
                "highlights",
                reload).subscribeOn(Schedulers.threadPoolForIO()).observeOn(AndroidSchedulers.mainThread()).subscribe(new AbstractObserver<Teaser>() {
            @Override
            public void onNext(Teaser item) {
                showHighlights(item);
            }

            @Override
            public void onError(Throwable e) {
                // The views may already be unbound, and so null, if the fragment's view was
                // destroyed before the fetch returned.
                if (mLoading != null) {
                    mLoading.setVisibility(View.GONE);
                }

                if (mError != null) {
                    mError.setVisibility(View.VISIBLE);
                }
            }

            private void showHighlights(Teaser teaser) {
                // A new adapter is created and kept even when the list view is gone.
                adapter = new HomeHighlightsAdapter();
                // Sorts teaser.items in place by the items' natural ordering before they reach the
                // adapter.
                Collections.sort(teaser.items);
                adapter.setItems(teaser.items);

                if (mHighlightsList != null) {
                    mHighlightsList.setAdapter(adapter);
                }

                if (mLoading != null) {
                    mLoading.setVisibility(View.GONE);
                }

                if (mError != null) {
                    mError.setVisibility(View.GONE);
                }
            }
        });
    }

    @Subscribe
    public void onAuthEvent(AuthEvent authEvent) {
        // Other auth events are ignored.
        if (authEvent == AuthEvent.MSISDN_IDENTIFIED) {
            loadHighlights(true);
        }
    }

    @Subscribe
    public void openTeaser(OpenTeaserEvent teaserEvent) {

        if (active) {

            // linkLocation is matched first; a null linkLocation makes equals throw here.
            if (teaserEvent.teaserItem.linkLocation.equals("netzkino")) {

                Bundle b = new Bundle();
                b.putString("netzkino.logo", teaserEvent.teaserItem.iconUrl);

                // Tablets open NetzkinoFragment and phones open NetzkinoListFragment, both with
                // the logo URL as an argument.
                String className = DimensionUtils.isTablet() ? NetzkinoFragment.class.getName() : NetzkinoListFragment.class.getName();

                Fragment fragment = Fragment.instantiate(BaseApplication.instance, className, b);
                // Plain commit(), unlike the deezer and euro16 branches, throws if it runs after
                // the activity has saved its state.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, Tags.contentTag).commit();

            } else if (teaserEvent.teaserItem.linkLocation.equals("deezer")) {
                ((MainActivity) getActivity()).getActionBarManager().setDeezerMode();
                ((MainActivity) getActivity()).handlePlayerBack();

                Fragment fragment = Fragment.instantiate(BaseApplication.instance, DeezerStartPageFragment.class.getName());
                // Only this branch adds the transaction to the back stack, under the name
                // "DEEZER_ROOT_FRAGMENT", so Back returns to the previous content.
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, Tags.contentTag)
                        .addToBackStack("DEEZER_ROOT_FRAGMENT").commitAllowingStateLoss();
            } else if (teaserEvent.teaserItem.linkLocation.equals("euro16")) {
                ((MainActivity) getActivity()).getActionBarManager().setEuroMode();
                ((MainActivity) getActivity()).handlePlayerBack();

                Fragment fragment = Fragment.instantiate(BaseApplication.instance, EMContentFragment.class.getName());
                getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, Tags.contentTag).commitAllowingStateLoss();
            } else {
                // This check is separate from the chain below, so an in-app-section item navigates
                // to the default menu entry and then matches none of the following types.
                if (teaserEvent.teaserItem.linkType.equals("in-app-section")) {
                    ((MainActivity) getActivity()).handlePlayerBack();
                    BaseApplication.eventBus.post(new NavigateCommand(NavigationDrawerFragment.defaultMenuIndex, -1));
                }
                if (teaserEvent.teaserItem.linkType.equals("in-app-url")) {

                    Bundle bundle = getActivity().getIntent().getExtras();
                    bundle.putString("openwebview.url", teaserEvent.teaserItem.linkLocation);

                    // The title is added only when it is non-null and non-empty, while the icon
                    // URL is always put.
                    if (teaserEvent.teaserItem.title != null && !teaserEvent.teaserItem.title.isEmpty()) {
                        bundle.putString("openwebview.title", teaserEvent.teaserItem.title);
                    }

                    bundle.putString("openwebview.image", teaserEvent.teaserItem.iconUrl);
                    Fragment fragment = Fragment.instantiate(BaseApplication.instance, WebViewFragment.class.getName(), bundle);
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, Tags.contentTag)
                            .commit();
                } else if (teaserEvent.teaserItem.linkType.equals("url")) {
                    Intent intent = new Intent("android.intent.action.VIEW");
                    String rma_user_id = URLUtils.md5Hex(Constants.appTitle);
                    intent.setData(Uri.parse(teaserEvent.teaserItem.linkLocation + "&rma_user_id=" + rma_user_id));
                    startActivity(intent);
                } else if (teaserEvent.teaserItem.linkType.equals("start-channel")) {
                    // linkLocation holds the channel id here; a non-numeric value makes
                    // Integer.valueOf throw NumberFormatException before any lookup.
                    ChannelController.getChannelById(false, Integer.valueOf(teaserEvent.teaserItem.linkLocation)).subscribe(new AbstractObserver<Channel>() {
                        @Override
                        public void onNext(Channel item) {
                            playChannel(item);
                        }

                        // A failed lookup is dropped and nothing is shown.
                        @Override
                        public void onError(Throwable e) {

                        }

                        private void playChannel(Channel item) {
                            BaseApplication.eventBus.post(new PlayChannelCarusel(item, new Channels(null), false));
                        }
                    });
                } else if (teaserEvent.teaserItem.linkType.equals("fan_special")) {
                    // The activity intent's extras become the arguments of the new fragment.
                    Fragment fragment = Fragment.instantiate(BaseApplication.instance, WorldCupFragment.class.getName(),
                            getActivity().getIntent().getExtras());
                    getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment, Tags.contentTag).commit();
                }
            }
        }
    }
}
