/*
 * Hosts a pager of league pages with a tab indicator, whose page fragments come from the child
 * fragment manager. When the view is built, a reminder passed as an activity intent extra is moved
 * out of the intent and the arguments into pendingReminder. The presenter receives that reminder
 * when it is created, and setPagerAdapter uses it to choose the starting page. onActivityCreated
 * asks the presenter to set up the pager. The page the user last selected is kept in pendingPage
 * and reapplied after layout when the view state is restored.
 */
package de.ixvoza.mobiletv.skybungesliga.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.hannesdorfmann.mosby.mvp.MvpFragment;
import com.hannesdorfmann.mosby.mvp.MvpPresenter;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.event.ReminderEvent;
import de.ixvoza.mobiletv.skybungesliga.adapter.SkyBundesligaFragmentPagerAdapter;
import de.ixvoza.mobiletv.skybungesliga.presenter.SkyBundesligaPresenter;
import de.ixvoza.mobiletv.skybungesliga.view.SkyBundesligaView;
import de.ixvoza.mobiletv.view.TabPageIndicator;

/**
 * The Bundesliga fragment hosting the league pager
 */
public class SkyBundesligaFragment extends MvpFragment implements ViewPager.OnPageChangeListener, SkyBundesligaView {

    /**
     * The view pager instance for this item fragment
     */
    @Bind(R.id.fragmentPager)
    ViewPager fragmentPager;

    /**
     * A simple pager indicator attached to the viewpager
     */
    @Bind(R.id.pagerindicator)
    TabPageIndicator pagerIndicator;

    /**
     * Set from the intent in setupViews, handed to the presenter, and cleared once its league page
     * has been selected.
     */
    private ReminderEvent pendingReminder = null;

    /**
     * Index of the last selected page, or -1 before any selection; it lives on the fragment, not
     * the view, so it outlasts a view rebuild.
     */
    private int pendingPage = -1;

    /**
     * A simple default constructor for this fragment
     */
    public SkyBundesligaFragment() {

    }

    @NonNull
    @Override
    public MvpPresenter createPresenter() {
        return getSkyBundesligaPresenter();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_bundesliga, container, false);
        setupViews(rootView);
        return rootView;
    }

    /**
     * Runs after onCreateView, so the bound pager and indicator exist before the presenter sets up
     * the pager.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((SkyBundesligaPresenter) getPresenter()).initPager();
    }

    private void setupViews(View rootView) {
        ButterKnife.bind(this, rootView);

        // The tabs tint set here is switched back to the inverse tint in onDestroyView.
        getMainActivity().getTintManager().setStatusBarTintResource(R.color.tabs_background);

        // check the activity intent for a reminder extra
        if (getActivity().getIntent().hasExtra(ReminderEvent.class.getName()) &&
                getActivity().getIntent().getParcelableExtra(ReminderEvent.class.getName()) != null) {
            // keep the reminder as pending to select its league initially
            pendingReminder = getActivity().getIntent().getParcelableExtra(ReminderEvent.class.getName());
            // check for bundle
            if (getArguments() != null) {
                // Taking the reminder out of the arguments and the intent stops a later rebuild
                // with the same intent from jumping to its league again.
                getArguments().remove(ReminderEvent.class.getName());
            }
            // remove the extra from the activity intent
            getActivity().getIntent().removeExtra(ReminderEvent.class.getName());
        }
    }

    @Override
    public void setPagerAdapter(SkyBundesligaFragmentPagerAdapter pagerAdapter) {
        fragmentPager.setAdapter(pagerAdapter);
        // Keeps up to three pages on each side of the current page alive.
        fragmentPager.setOffscreenPageLimit(3);
        pagerIndicator.setViewPager(fragmentPager);
        // Page changes reach onPageSelected here, which records pendingPage.
        pagerIndicator.setOnPageChangeListener(this);


        // The current page can only be set after the indicator has been laid out, so the switch
        // waits for the next global layout.
        if (pendingReminder != null) {
            pagerIndicator.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Removed first so the switch happens once and not on every later
                            // layout.
                            pagerIndicator.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            // A reminder with isBundesliga 1 opens page 0, and any other value
                            // opens page 1.
                            pagerIndicator.setCurrentItem(pendingReminder.isBundesliga == 1 ? 0 : 1);
                            pendingReminder = null;
                        }
                    });
        }
    }

    @Override
    public void onDestroyView() {
        getMainActivity().getTintManager().setStatusBarTintResource(R.color.tabs_background_inverse);
        super.onDestroyView();
    }

    @NonNull
    public SkyBundesligaPresenter getSkyBundesligaPresenter() {
        // Reads pendingReminder, so the presenter gets the reminder only if this runs after
        // setupViews has filled it.
        return new SkyBundesligaPresenter(pendingReminder);
    }

    public MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    @Override
    public FragmentManager getPagerFragmentManager() {
        return getChildFragmentManager();
    }

    @Override
    public void onPageSelected(int pageIndex) {
        pendingPage = pageIndex;
    }

    @Override
    public void onPageScrolled(int pageIndex, float offset, int offsetPixel) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With -1 no page was ever selected, and the pager keeps its starting page.
        if (pendingPage != -1) {
            fragmentPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once per restore and sets the page only after the pager has been laid
                    // out again.
                    fragmentPager.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    fragmentPager.setCurrentItem(pendingPage);
                }
            });
        }
    }
}
