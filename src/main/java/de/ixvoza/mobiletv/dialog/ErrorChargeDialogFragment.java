/*
 * A non-cancellable alert for a charge error. The constructor reads title, message and both button
 * labels from string resources and stores them in the arguments Bundle, adding the code 302 to the
 * message. onCreateDialog reads them back and builds a two-button AlertDialog whose buttons both
 * call onClick. Either button triggers the activity's back action, and the negative one also opens
 * the terms dialog.
 */
package de.ixvoza.mobiletv.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.util.DialogUtils;

import net.norvezo.avo.avoandroid.R;

public final class ErrorChargeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public ErrorChargeDialogFragment() {
        // The strings are resolved through BaseApplication.instance, so that instance must exist
        // before construction. After this, onCreateDialog depends only on this Bundle.
        Bundle args = new Bundle();
        args.putString("Title", BaseApplication.instance.getString(R.string.dialog_title_error_charge));
        args.putString("Message", BaseApplication.instance.getString(R.string.dialog_text_error_charge) + " (302)");
        args.putString("OkLabel", BaseApplication.instance.getString(R.string.ok));
        args.putString("CancelLabel", BaseApplication.instance.getString(R.string.dialog_button_error_cancel));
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
        // The positive button carries the ok label and only goes back. The negative button carries
        // the error-cancel label and leads on to the terms dialog.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            getActivity().onBackPressed();
        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
            getActivity().onBackPressed();
            // The terms dialog is shown through this fragment's manager right after the back
            // action has been triggered.
            DialogUtils.TermsDialogFragment termsDialog = new DialogUtils.TermsDialogFragment("termsAndConditions");
            termsDialog.show(getFragmentManager(), Tags.termsDialogTag);
        }
    }
}
