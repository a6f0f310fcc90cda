package de.ixvoza.mobiletv.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Placeholder fragment: an empty view as wide as its container and one pixel high. It removes
 * itself 300 ms after its view is created.
 */
public final class AnimateOutFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(container.getLayoutParams().width, 1);

        View view = new View(getActivity());
        view.setLayoutParams(params);

        // The removal transaction is posted to the view, so it runs on the main thread after the
        // delay, unless the fragment is gone by then. A removal after the state was saved is not
        // kept in that state; a restored placeholder removes itself again.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    getFragmentManager().beginTransaction().remove(AnimateOutFragment.this).commitAllowingStateLoss();
                }
            }
        }, 300);

        return view;
    }

}
