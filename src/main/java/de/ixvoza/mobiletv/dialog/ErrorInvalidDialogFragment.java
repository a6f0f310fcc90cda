/*
 * A non-cancellable alert for an invalid-state error. The constructor stores title, message and
 * two button labels from string resources in the arguments Bundle, adding the code 305 to the
 * message. onCreateDialog rebuilds a two-button AlertDialog from them, and both buttons call
 * onClick. Both buttons trigger the activity's back action, and the negative one then opens a web
 * address in whatever app handles a view intent.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixvoza.mobiletv.BaseApplication;

import net.norvezo.avo.avoandroid.R;

public final class ErrorInvalidDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public ErrorInvalidDialogFragment() {
        Bundle args = new Bundle();
        args.putString("Title", BaseApplication.instance.getString(R.string.dialog_title_error_invalid));
        args.putString("Message", BaseApplication.instance.getString(R.string.dialog_text_error_invalid) + " (305)");
        // The positive button gets the cancel string and the negative button a separate button
        // string. So the positive button only goes back, while the negative one leads out to the
        // web page.
        args.putString("OkLabel", BaseApplication.instance.getString(R.string.cancel));
        args.putString("CancelLabel", BaseApplication.instance.getString(R.string.dialog_button_error_cancel_button));
        setArguments(args);
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final String title = getArguments().getString("Title");
        final String message = getArguments().getString("Message");
        final String okLabel = getArguments().getString("OkLabel");
        final String cancelLabel = getArguments().getString("CancelLabel");

        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(okLabel, this).setNegativeButton(cancelLabel, this).create();
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_POSITIVE) {
            getActivity().onBackPressed();
        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
            getActivity().onBackPressed();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://center.carrier.example"));
            // The intent is started from the fragment itself after the back action; no check is
            // made that some app can handle it.
            startActivity(intent);
        }
    }
}
