/*
 * Phone home screen. onCreateView inflates the layout, stores the pager and tab indicator in
 * fields inherited from BaseHomeFragment, and only then calls setupPager, so both fields are set
 * when it runs.
 */
package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.fragment.BaseHomeFragment;
import de.ixvoza.mobiletv.view.TabPageIndicator;

public class HomePhoneFragment extends BaseHomeFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_phone, container, false);

        viewPager = ViewPager.class.cast(view.findViewById(R.id.fragmentPager));
        tabIndicator = TabPageIndicator.class.cast(view.findViewById(R.id.pagerindicator));

        setupPager();

        return view;
    }
}
