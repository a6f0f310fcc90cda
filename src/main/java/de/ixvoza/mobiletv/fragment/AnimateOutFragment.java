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
        // delay.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                getFragmentManager().beginTransaction().remove(AnimateOutFragment.this).commit();
            }
        }, 300);

        return view;
    }

}
