/*
 * Hosts a pager of live standings pages whose tabs are drawn by a TabPageIndicator. onCreateView
 * inflates the layout, gives the pager a LiveStandingsPageAdapter and then binds the indicator to
 * that pager.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.adapter.LiveStandingsPageAdapter;
import de.ixvoza.mobiletv.view.TabPageIndicator;

import net.norvezo.avo.avoandroid.R;

/*
 * Fragment that shows the live standings pages with a tab indicator
 */

public class LiveStandingsFragment extends Fragment {

	private ViewPager viewPager;
	private TabPageIndicator tabPageIndicator;
	private LiveStandingsPageAdapter pageAdapter;
    
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = layoutInflater.inflate(R.layout.fragment_live_standings, container, false);
		
		viewPager = ViewPager.class.cast(root.findViewById(R.id.livestandingsPager));
		
		tabPageIndicator = TabPageIndicator.class.cast(root.findViewById(R.id.livestandingsTabPageIndicator));
		
		// The child fragment manager makes the page fragments children of this fragment, so they
		// follow its lifecycle.
		pageAdapter = new LiveStandingsPageAdapter(getChildFragmentManager());
		
		viewPager.setAdapter(pageAdapter);
		tabPageIndicator.setViewPager(viewPager);
		 
		return root;
	}
}
