/*
 * A translucent dialog without a title bar, shared through one static instance. The ok button
 * dismisses it; the register button passes a web address to Common.openUrl and then dismisses it.
 * show and dismiss keep a showing flag, so repeated show calls add the shared instance only once,
 * and wasShown tells whether it was ever shown. ButterKnife binds the buttons when the view is
 * created and unbinds them in onDestroy. The dialog cannot be cancelled by the back key or by
 * tapping outside it.
 */
package de.ixvoza.mobiletv.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.OnClick;

import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.util.Common;

import net.norvezo.avo.avoandroid.R;

public class DeezerOptionDialog extends DialogFragment implements Constants {

    /**
     * Set on the first show and never reset, unlike showing.
     */
    private boolean shownOnce = false;
    private static DeezerOptionDialog instance = new DeezerOptionDialog();

    /**
     * Blocks show while true; only this class's dismiss clears it.
     */
    private boolean showing;

    public static DeezerOptionDialog getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Translucent_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.deezer_option_dialog, container);

        setupViews(rootView);

        return rootView;
    }

    public void show(FragmentManager manager, String tag) {
        if (!showing) {
            showing = true;
            shownOnce = true;
            super.show(manager, tag);
        }
    }

    public void dismiss() {
        super.dismiss();
        showing = false;
    }

    public boolean isShowing() {
        return showing;
    }

    public boolean wasShown() {
        return shownOnce;
    }

    private void setupViews(final View view) {
        // Users can close the dialog only through its two buttons.
        this.setCancelable(false);
        ButterKnife.bind(this, view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    @OnClick(R.id.deezer_option_dialog_ok)
    public void ok() {
        dismiss();
    }

    @OnClick(R.id.deezer_option_dialog_register)
    public void register() {
        Common.openUrl(getActivity(), "https://www.carrier.example/privat/smartphones-tarife/deezer-buchung.html");
        dismiss();
    }
}
