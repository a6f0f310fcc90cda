package de.ixvoza.mobiletv.fragment.phone;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.adapter.TVProgramPagerAdapter;
import de.ixvoza.mobiletv.event.TVProgramDaySelectionEvent;
import de.ixvoza.mobiletv.fragment.BaseChannelFragment;
import de.ixvoza.mobiletv.view.TabPageIndicator;

/**
 * The phone programme screen: one TVProgramContentFragment page per channel, in channel order.
 * The pages load their own day; new pages start on the day selected last.
 */
public class TVProgramFragment extends BaseChannelFragment {
    private ViewPager viewPager;
    private TabPageIndicator tabIndicator;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tv_program, container, false);
        progressView = view.findViewById(R.id.progress);
        errorView = TextView.class.cast(view.findViewById(R.id.error));
        // The tabs are hidden with the pager until it is bound: they cannot be measured before.
        listView = view.findViewById(R.id.content);
        viewPager = ViewPager.class.cast(view.findViewById(R.id.pager));
        tabIndicator = TabPageIndicator.class.cast(view.findViewById(R.id.indicator));

        BaseApplication.eventBus.register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BaseApplication.eventBus.unregister(this);
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    protected void onChannelsUpdated() {
        viewPager.setAdapter(new TVProgramPagerAdapter(this, getChildFragmentManager(), channels));
        tabIndicator.setViewPagerDelay(viewPager);
    }

    @Override
    public void refreshChannels() {
    }

    /**
     * The pages follow the day selector themselves; only the index is kept for pages built later.
     */
    @Subscribe
    public void onDaySelected(TVProgramDaySelectionEvent event) {
        dayIndex = event.dayIndex;
    }

    public int getSelectedDay() {
        return dayIndex;
    }
}
