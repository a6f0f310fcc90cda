/*
 * Shows a non-cancelable, translucent dialog with three buttons. OK only dismisses; the SIM button
 * dismisses and opens a web page in a browser; the TAN button, visible only when newInstance
 * received true, dismisses and opens the TAN dialog through UserController. Every dismissal
 * reaches onDismiss, which asks the MainActivity to handle the player back action unless the
 * activity is gone or finishing. Views are bound in setupViews and unbound in onDestroy.
 */
package de.ixvoza.mobiletv.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.activity.MainActivity;
import de.ixvoza.mobiletv.controller.UserController;
import de.ixvoza.mobiletv.view.TypefaceButton;

public class OnlyVodafoneFragment extends DialogFragment {

    @Bind(R.id.btnStartTanProcess) TypefaceButton mStartTanProcess;

    /**
     * The flag is stored under "enable_restart" and read in setupViews; when it is missing or
     * false, the TAN button is hidden.
     */
    public static OnlyVodafoneFragment newInstance(boolean hasSetStartTanProccess) {
        OnlyVodafoneFragment onlyVodafoneFragment = new OnlyVodafoneFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable_restart", hasSetStartTanProccess);
        onlyVodafoneFragment.setArguments(bundle);
        return onlyVodafoneFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_only_vodafone, container);
        setupViews(view);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog() is null when the fragment is not shown as a dialog, so the fade animation is
        // applied only when there is a dialog window.
        if (getDialog() != null) getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationFade);
    }

    private void setupViews(View view) {
        // With cancel disabled, back presses and outside taps cannot close the dialog; only the
        // three buttons dismiss it.
        setCancelable(false);
        ButterKnife.bind(this, view);
        if (getArguments() != null && getArguments().getBoolean("enable_restart", false))
            mStartTanProcess.setVisibility(View.VISIBLE);
        else mStartTanProcess.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.btnOK)
    public void ok() {
        // Allowing state loss keeps the dismiss from throwing when the host's state was already
        // saved.
        dismissAllowingStateLoss();
    }

    @OnClick(R.id.btnSimKarte)
    public void orderSim() {
        dismissAllowingStateLoss();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
                .parse("http://prepaid-card.example"));
        getActivity().startActivity(browserIntent);
    }

    @OnClick(R.id.btnStartTanProcess)
    public void enterNum() {
        dismissAllowingStateLoss();
        UserController.showTanDialog(getActivity());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Assumes the host is a MainActivity; the check skips the call once the activity is
        // detached or finishing.
        if(getActivity() != null && !getActivity().isFinishing()) ((MainActivity)getActivity()).handlePlayerBack();
    }
}
