/*
 * Inflates the home layout and stores its pager and tab indicator in the fields inherited from
 * BaseHomeFragment.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.view.TabPageIndicator;

public class HomeFragment extends BaseHomeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.home_fragment, container, false);
        viewPager = (ViewPager) root.findViewById(R.id.pager);
        tabIndicator = (TabPageIndicator) root.findViewById(R.id.indicator);

        // Called only after both fields are assigned from this layout.
        setupPager();

        return root;
    }
}
