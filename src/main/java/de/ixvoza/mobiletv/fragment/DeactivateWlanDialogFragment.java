/*
 * Shows a non-cancelable dialog whose update button is enabled only while the active network is a
 * connected mobile data connection. onCreateView inflates the layout and initViews binds the views
 * and builds a connectivity receiver, which onActivityCreated registers and onDestroy unregisters
 * before unbinding. The first press of update locks the dialog, shows the progress indicator and
 * calls UserController.identifyMsisdn with this fragment; close asks the host activity to handle
 * going back, then dismisses.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.view.TypefaceButton;

/**
 * Asks the user to switch off WLAN; the update button is only enabled on a mobile data connection.
 */

public class DeactivateWlanDialogFragment extends DialogFragment {

    @Bind(R.id.mUpdate)
    TypefaceButton mUpdate;

    @Bind(R.id.mClose)
    TypefaceButton mCancel;

    @Bind(R.id.mIndicator)
    CircularProgressView mIndicator;

    private ConnectivityManager connectivityManager;
    private BroadcastReceiver  networkReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set here, before the dialog itself is created, for the translucent
        // no-title theme to apply.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If the host's state is already saved, commit throws IllegalStateException; the dialog is
        // then just not shown instead of crashing.
        try {
            FragmentTransaction fragmentTransaction = manager.beginTransaction();
            fragmentTransaction.add(this, tag);
            fragmentTransaction.commit();
        } catch (IllegalStateException e) {
            // Ignore exception
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_update_server_dialog, container);
        initViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // getDialog() is null when the fragment is not shown as a dialog, so the window animation
        // is only set when one exists.
        if (getDialog() != null) {
            getDialog().getWindow().setWindowAnimations(R.style.DialogAnimation);
        }
    }

    private void initViews(View v) {

        setCancelable(false);

        ButterKnife.bind(this, v);

        connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // mUpdate is null once ButterKnife has unbound the views, so broadcasts arriving
                // afterwards change nothing.
                if (mUpdate != null) {
                    // Example: on WLAN the active type is not TYPE_MOBILE, so the button is
                    // disabled; with no active network getActiveNetworkInfo() is null and the
                    // button is disabled too.
                    if ((connectivityManager.getActiveNetworkInfo() != null) && connectivityManager.getActiveNetworkInfo().isConnected() &&
                            (connectivityManager.getActiveNetworkInfo().getType() == ConnectivityManager.TYPE_MOBILE)) {
                        mUpdate.setEnabled(true);
                    } else {
                        mUpdate.setEnabled(false);
                    }
                }
            }
        };

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getActivity().registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The receiver only exists once initViews has run, so this guards against unregistering
        // one that was never created.
        if (networkReceiver != null) {
            getActivity().unregisterReceiver(networkReceiver);
        }
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.mUpdate)
    void update() {

        // The selected flag marks a running identification, so repeated taps start only one
        // request; nothing here clears it again.
        if (!mUpdate.isSelected()) {
            mUpdate.setSelected(true);
            setCancelable(false);
            mCancel.setEnabled(false);
            mIndicator.setVisibility(View.VISIBLE);
            UserController.identifyMsisdn(null, this);
        }
    }

    @OnClick(R.id.mClose)
    void close() {

        // The host is cast to MainActivity, so this dialog relies on being shown from that
        // activity.
        if (getActivity() != null) {
            MainActivity mainActivity = (MainActivity) getActivity();
            mainActivity.handlePlayerBack();
        }

        // Allows state loss so that dismissing after the activity saved its state does not throw.
        dismissAllowingStateLoss();
    }
}
