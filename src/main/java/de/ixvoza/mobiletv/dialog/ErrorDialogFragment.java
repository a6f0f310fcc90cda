package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import de.ixvoza.mobiletv.BaseApplication;

import net.norvezo.avo.avoandroid.R;

/**
 * A single-button error dialog; only one specific message gives the button an action.
 */
public final class ErrorDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    /**
     * Error dialog with standard title and ok button.
     *
     * @param message Message of error dialog.
     */
    public ErrorDialogFragment(String message) {
        Bundle args = new Bundle();
        args.putString("Title", BaseApplication.instance.getString(R.string.dialog_title_error));
        args.putString("Message", message);
        args.putString("OkLabel", BaseApplication.instance.getString(R.string.ok));
        setArguments(args);
        this.setCancelable(false);
    }

    /**
     * Error dialog with standard ok button.
     *
     * @param title   Title of error dialog.
     * @param message Message of error dialog.
     */
    public ErrorDialogFragment(String title, String message) {
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Message", message);
        args.putString("OkLabel", BaseApplication.instance.getString(R.string.ok));
        setArguments(args);
        this.setCancelable(false);
    }

    /**
     * Error dialog
     *
     * @param title   Title of error dialog.
     * @param message Message of error dialog.
     * @param ok      Button text of error dialog.
     */
    public ErrorDialogFragment(String title, String message, String ok) {
        Bundle args = new Bundle();
        args.putString("Title", title);
        args.putString("Message", message);
        args.putString("OkLabel", ok);
        setArguments(args);
        this.setCancelable(false);
    }

    /**
     * Error dialog
     */
    public ErrorDialogFragment() {
    }

    /**
     * Replaces the default show with an explicit transaction. An IllegalStateException is caught,
     * so a call at an unsuitable moment shows nothing instead of crashing.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commit();
        } catch (IllegalStateException e) {
            // the dialog is not shown if the transaction cannot be committed
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A fragment built with the no-argument constructor has no arguments, so getArguments()
        // would be null here.
        String title = getArguments().getString("Title");
        String message = getArguments().getString("Message");
        String okLabel = getArguments().getString("OkLabel");

        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(okLabel, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            // for the no-support message, leave and open the mobile web page
            if (getArguments().getString("Message").equals(getString(R.string.dialog_text_error_no_support))) {
                getActivity().onBackPressed();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://m.motv.carrier.example/motv/?tracking=AndApp"));
                getActivity().startActivity(intent);
            }
        }
    }
}
