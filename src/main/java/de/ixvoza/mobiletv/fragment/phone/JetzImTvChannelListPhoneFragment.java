/*
 * Shows channels in a RecyclerView grid and lets the owning code push new channels or force a
 * redraw. The owner may call setChannels and setParentFragment before any view exists.
 * setupRecyclerView, run from onCreateView, then builds the adapter from those stored values.
 * setChannels and refresh touch the adapter only once it exists. onDestroyView undoes the view
 * binding and the event bus registration made during setup.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.JetztImTvChannelListAdapter;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.util.DimensionUtils;

import java.util.List;

public class JetzImTvChannelListPhoneFragment extends Fragment {
	@Bind(R.id.epg_list) RecyclerView mEpgList;

	private JetztImTvChannelListAdapter adapter;
	private GridLayoutManager layoutManager;
	private List<Channel> channels;
	/**
	 * Handed to the adapter only when the adapter is built, so it must be set before onCreateView
	 * to reach it; a later call does not change an existing adapter.
	 */
	private Fragment parentFragment;

	@Nullable @Override public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View fragmentView = inflater.inflate(R.layout.fragment_jetzim_tv_channel_list, container, false);
		setupRecyclerView(fragmentView);
		return fragmentView;
	}

	private void setupRecyclerView(final View rootView) {
		ButterKnife.bind(this, rootView);
		BaseApplication.eventBus.register(this);
		adapter = new JetztImTvChannelListAdapter(parentFragment);
		if (channels != null)
			adapter.setChannels(channels);
		// Tablets get one column, other devices two.
		final int colums = DimensionUtils.isTablet() ? 1 : 2;
		layoutManager = new GridLayoutManager(getActivity(), colums);
		mEpgList.setLayoutManager(layoutManager);
		mEpgList.setAdapter(adapter);
	}

	@Override public void onDestroyView() {
		super.onDestroyView();
		ButterKnife.unbind(this);
		BaseApplication.eventBus.unregister(this);
	}

	/**
	 * The channels are stored for setupRecyclerView, so a recreated view shows the latest ones.
	 * Once the adapter exists, they also go straight to it and are redrawn.
	 */
	public void setChannels(final List<Channel> channels) {
		this.channels = channels;
		if (adapter != null) {
			adapter.setChannels(channels);
			adapter.notifyDataSetChanged();
		}
	}

	public void setParentFragment(final Fragment parentFragment) {
		this.parentFragment = parentFragment;
	}

	public void refresh() {
		if (adapter != null) {
			if (layoutManager != null) {
				// The adapter receives the first and last visible positions, for example 4 and 9
				// when rows 4 to 9 are on screen, before the full data change notification.
				adapter.invalidateRange(layoutManager.findFirstVisibleItemPosition(), layoutManager.findLastVisibleItemPosition());
			}
			adapter.notifyDataSetChanged();
		}
	}
}
