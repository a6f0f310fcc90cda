/*
 * Shows a grid of recommendation teasers and routes a tapped teaser to its destination. Building
 * the view binds the widgets, registers with the shared event bus and starts a teaser request on
 * an IO thread. On the main thread the result is sorted into a new adapter, while a failure swaps
 * the spinner for a tappable error text that retries. An auth event reloads with the phone-number
 * flag set. Tapped teasers arrive as bus events and, only while setActive(true) holds, replace the
 * main container, open a browser or post a channel-play event.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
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
import de.ixvoza.mobiletv.adapter.HomeTeasersAdapter;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.controller.ChannelController;
import de.ixvoza.mobiletv.event.AuthEvent;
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

public class HomeTeasersFragment extends Fragment {
	/**
	 * Bound in initView and nulled again in onDestroyView, which is why the request callbacks
	 * check each one for null.
	 */
	@Bind(R.id.progress) CircularProgressView mLoading;
	@Bind(R.id.error) TextView mError;
	@Bind(R.id.teaser_list) RecyclerView mTeaserList;

	private HomeTeasersAdapter adapter;
	/**
	 * Gate for openTeaser: false by default, so teaser events are ignored until a caller passes
	 * true to setActive.
	 */
	private boolean active;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teasers, container, false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		ButterKnife.bind(this, view);

		mTeaserList.setLayoutManager(new GridLayoutManager(getActivity(), DimensionUtils.isTablet() ? 4 : 2));

		// Registration is tied to the view lifetime; onDestroyView unregisters, so bus events only
		// arrive while a view exists.
		BaseApplication.eventBus.register(HomeTeasersFragment.this);

		// The first load never sends the phone-number flag; onAuthEvent repeats the load with it
		// once identification succeeds.
		loadTeasers(false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		BaseApplication.eventBus.unregister(HomeTeasersFragment.this);
	}

	@OnClick(R.id.error) public void reload () {
		loadTeasers(false);
	}

	public void setActive (boolean active) {
		this.active = active;
	}

	/**
	 * Shows the spinner and hides the error before each request, so a retry from the error text
	 * starts in the loading state.
	 */
	private void loadTeasers(boolean withMSISDN) {
		mLoading.setVisibility(View.VISIBLE);
		mError.setVisibility(View.GONE);

		// The request runs on the IO pool and its callbacks come back on the main thread, so views
		// may be touched inside them.
		CoreApiManager.getTeaser(Common.getScreenWidth(), "empfehlungen", withMSISDN).subscribeOn(Schedulers.threadPoolForIO())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new AbstractObserver<Teaser>() {
				@Override
				public void onNext(Teaser o) {
					handleTeaser(o);
				}

				@Override
				public void onError(Throwable e) {
					if (mLoading != null) {
						mLoading.setVisibility(View.GONE);
					}
					if (mError != null) {
						mError.setVisibility(View.VISIBLE);
					}
				}

				private void handleTeaser(Teaser teaser) {
					adapter = new HomeTeasersAdapter();
					// Items are sorted in place by their natural order before the adapter gets
					// them.
					Collections.sort(teaser.items);
					adapter.setItems(teaser.items);
					if (mTeaserList != null) {
						mTeaserList.setAdapter(adapter);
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
	public void onAuthEvent (AuthEvent authEvent) {
		if (authEvent == AuthEvent.MSISDN_IDENTIFIED) {
			loadTeasers(true);
		}
	}

	@Subscribe
	public void openTeaser (OpenTeaserEvent event) {
		// Branches are tried in order, first on link location and then on link type; a teaser
		// matching none of them does nothing.
		if (active) {
			if (event.teaserItem.linkLocation.equals("netzkino")) {
				Bundle params = new Bundle();
				params.putString("netzkino.logo", event.teaserItem.iconUrl);

				String name = DimensionUtils.isTablet() ? NetzkinoFragment.class.getName() : NetzkinoListFragment.class.getName();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance, name, params), Tags.contentTag).commit();
			}
			else if (event.teaserItem.linkLocation.equals("deezer")) {
				((MainActivity) getActivity()).getActionBarManager().setDeezerMode();
				((MainActivity) getActivity()).handlePlayerBack();
				// Unlike the other swaps, this one goes on the back stack under a named entry and
				// commits even after state has been saved.
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance, DeezerStartPageFragment.class.getName()), Tags.contentTag).addToBackStack("DEEZER_ROOT_FRAGMENT").commitAllowingStateLoss();
			}
			else if(event.teaserItem.linkLocation.equals("euro16")) {
				((MainActivity) getActivity()).getActionBarManager().setEuroMode();
				((MainActivity) getActivity()).handlePlayerBack();
				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance, EMContentFragment.class.getName()), Tags.contentTag).commitAllowingStateLoss();
			}
			else if (event.teaserItem.linkType.equals("in-app-url")) {
				// Reuses the activity's launch extras as the argument bundle, adding the URL, the
				// image and, when non-empty, the title.
				Bundle params = getActivity().getIntent().getExtras();
				params.putString("openwebview.url", event.teaserItem.linkLocation);
				if (event.teaserItem.title != null && !event.teaserItem.title.isEmpty()) {
					params.putString("openwebview.title", event.teaserItem.title);
				}
				params.putString("openwebview.image", event.teaserItem.iconUrl);

				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance, WebViewFragment.class.getName(), params), Tags.contentTag).commit();
			}
			else if (event.teaserItem.linkType.equals("url")) {
				final Intent intent = new Intent(Intent.ACTION_VIEW);
				// The user id is appended with '&', so the stored link must already carry a query
				// string; the value is URLUtils.md5Hex of the app title.
				final String token = URLUtils.md5Hex(Constants.appTitle);
				intent.setData(Uri.parse(event.teaserItem.linkLocation + "&rma_user_id=" + token));
				startActivity(intent);
			}
			else if (event.teaserItem.linkType.equals("start-channel")) {
				// linkLocation must hold a numeric channel id here, since Integer.valueOf throws
				// on anything else; the found channel is posted as a carousel play event.
				ChannelController.getChannelById(false, Integer.valueOf(event.teaserItem.linkLocation)).subscribe(new AbstractObserver<Channel>() {
					@Override
					public void onNext(Channel channel) {
						handleChannel(channel);
					}

					@Override
					public void onError(Throwable e) {
					}

					private void handleChannel(Channel channel) {
						BaseApplication.eventBus.post(new PlayChannelCarusel(channel, new Channels(null), false));
					}
				});
			}
			else if (event.teaserItem.linkType.equals("fan_special")) {

				getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main_container, Fragment.instantiate(BaseApplication.instance, WorldCupFragment.class.getName(), getActivity().getIntent().getExtras()), Tags.contentTag).commit();
			}
		}
	}

}
