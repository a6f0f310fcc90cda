/*
 * A non-cancellable alert for a rejection error. The constructor stores title, message and two
 * button labels from string resources in the arguments Bundle, adding the code 303 to the message.
 * onCreateDialog rebuilds a two-button AlertDialog from them, and both buttons call onClick. Both
 * buttons trigger the activity's back action, and the positive one then shows the terms dialog.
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

public final class ErrorRejectDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    public ErrorRejectDialogFragment() {
        Bundle args = new Bundle();
        args.putString("Title", BaseApplication.instance.getString(R.string.dialog_title_error_reject));
        args.putString("Message", BaseApplication.instance.getString(R.string.dialog_text_error_reject) + " (303)");
        // This is the reverse of the charge-error dialog: the error-cancel label goes on the
        // positive button, and the plain cancel label goes on the negative one.
        args.putString("OkLabel", BaseApplication.instance.getString(R.string.dialog_button_error_cancel));
        args.putString("CancelLabel", BaseApplication.instance.getString(R.string.cancel));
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
        // The positive button goes back and then shows the terms dialog through this fragment's
        // manager. The negative button only goes back.
        if (button == DialogInterface.BUTTON_POSITIVE) {
            getActivity().onBackPressed();
            DialogUtils.TermsDialogFragment termsDialog = new DialogUtils.TermsDialogFragment("termsAndConditions");
            termsDialog.show(getFragmentManager(), Tags.termsDialogTag);
        } else if (button == DialogInterface.BUTTON_NEGATIVE) {
            getActivity().onBackPressed();
        }
    }
}
