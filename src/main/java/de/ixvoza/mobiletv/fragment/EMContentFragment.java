/*
 * Hosts a three-tab screen whose body is a child fragment. Creating the view binds the tab fields,
 * selects the first tab, registers a time receiver with the activity and calls setEmMode(true) on
 * the action bar manager. onDestroyView sets that mode back to false, and onDestroy unregisters
 * the receiver. Each tab click runs changeContent, which updates which tab is selected (and, on
 * tablets, which one is bold) and replaces the child fragment in fragment_container.
 */
package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.managers.EMManager;
import de.ixvoza.mobiletv.util.DimensionUtils;

public class EMContentFragment extends Fragment {

    @Nullable
    @Bind(R.id.menu_background)
    ImageView mMenuBackground;

    @Bind(R.id.matches)
    TextView mMatches;

    @Bind(R.id.newsroom)
    TextView mNewsroom;

    @Bind(R.id.gigagoals)
    TextView mGigaGoals;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_em_content, container, false);
        bindViews(view);
        return view;
    }

    private void bindViews(final View v) {
        ButterKnife.bind(this, v);
        // Selecting mMatches here means the screen always opens on the matches tab. It must run
        // after ButterKnife.bind because changeContent reads all three tab fields.
        changeContent(mMatches);
        EMManager.registerTimeReceiver(getActivity());
        ((MainActivity) getActivity()).getActionBarManager().setEmMode(true);
        if (mMenuBackground != null) {
            // Posting defers the measurement until after layout, when getHeight returns the real
            // height instead of 0.
            mMenuBackground.post(new Runnable() {
                @Override
                public void run() {
                    float height768 = DimensionUtils.pxToDp(768);
                    float backgroundHeight = DimensionUtils.pxToDp(mMenuBackground.getHeight());
                    // absTop is negative when the background is taller than the 768 reference. For
                    // example, if pxToDp gives 400 for 768 and 500 for the height, absTop is -100
                    // and the image gets a -100 top margin. Any positive result leaves the margin
                    // at 0.
                    int absTop = (int) (height768 - backgroundHeight);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    params.setMargins(0, absTop > 0 ? 0 : absTop, 0, 0);
                    mMenuBackground.setLayoutParams(params);
                }
            });
        }
    }

    @OnClick({R.id.matches, R.id.newsroom, R.id.gigagoals })
    public void changeContent(final View v) {

        // All three tabs are cleared first so only the clicked one ends up selected. On tablets v
        // must be a TextView because of the typeface cast below.
        mMatches.setSelected(false);
        mNewsroom.setSelected(false);
        mGigaGoals.setSelected(false);

        if (DimensionUtils.isTablet()) {
            mMatches.setTypeface(BaseApplication.robotoLightTypeface);
            mNewsroom.setTypeface(BaseApplication.robotoLightTypeface);
            mGigaGoals.setTypeface(BaseApplication.robotoLightTypeface);
            ((TextView) v).setTypeface(BaseApplication.robotoBoldTypeface);
        }

        v.setSelected(true);

        Fragment fragment;
        String url;
        Bundle args;

        // The matches tab shows EMMatchesFragment. The newsroom and gigagoals tabs both show
        // EMNewsroomFragment and differ only in the EM_URL argument, with gigagoals choosing a
        // tablet or phone address. An id outside these cases changes the selection but leaves the
        // child fragment as it was.
        switch (v.getId()) {
            case R.id.matches:
                fragment = Fragment.instantiate(BaseApplication.instance, EMMatchesFragment.class.getName());
                showChildFragment(fragment);
                break;
            case R.id.newsroom:
                url = "http://m.tv-stream.example/motv/socialwall/newsroom";

                args = new Bundle();
                args.putString("EM_URL", url);

                fragment = Fragment.instantiate(BaseApplication.instance, EMNewsroomFragment.class.getName(), args);
                showChildFragment(fragment);
                break;
            case R.id.gigagoals:
                if (DimensionUtils.isTablet()) {
                    url = "http://m.tv-stream.example/motv/rma/gigagoals/androidtb";
                } else {
                    url = "http://m.tv-stream.example/motv/rma/gigagoals/androidsp";
                }
                args = new Bundle();
                args.putString("EM_URL", url);

                fragment = Fragment.instantiate(BaseApplication.instance, EMNewsroomFragment.class.getName(), args);
                showChildFragment(fragment);
                break;
        }
    }

    /**
     * replace removes whatever child sits in fragment_container, so at most one tab's content is
     * attached under contentTag at a time.
     */
    private void showChildFragment(Fragment fragment) {
        final android.support.v4.app.FragmentTransaction t = getChildFragmentManager().beginTransaction();
        t.replace(R.id.fragment_container, fragment, Tags.contentTag);
        t.commit();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EMManager.unregisterTimeReceiver(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((MainActivity) getActivity()).getActionBarManager().setEmMode(false);
    }
}
