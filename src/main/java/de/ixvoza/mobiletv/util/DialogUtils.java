/*
 * Shows and removes dialogs as support-library DialogFragments: a one-button error dialog, a
 * two-button try-again dialog that reports to a TryAgainCallback, and a terms dialog that loads
 * its HTML text through ConfigController. The static show methods fill in a default tag and
 * cancelability, then delegate to each fragment's newInstance and show. Titles, messages and
 * labels travel in the fragment's argument Bundle, so onCreateDialog reads them from there. The
 * try-again callback is held only in a field. When the hosting activity implements
 * DialogInterface.OnClickListener, both button dialogs pass clicks to it instead of running their
 * own handling.
 */
package de.ixvoza.mobiletv.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.controller.ConfigController;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.model.Config;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import rx.Observer;

/**
 * Provides utility helpers for working with dialogs.
 */
public final class DialogUtils {
	/**
	 * Receives the outcome of a try-again dialog: cancel for the negative button, tryAgain for any
	 * other button.
	 */
	public static interface TryAgainCallback {

		void tryAgain();

		void cancel();
	}

	/**
	 * Uses the shared error-dialog tag, so dismissFragment with Tags.errorDialogTag can remove the
	 * dialog later.
	 */
	public static void showTryAgainDialog(FragmentManager fragmentManager, String title, String msg, String okLabel, String cancelLabel, TryAgainCallback callback, boolean cancelable) {
		showTryAgainDialog(fragmentManager, title, msg, okLabel, cancelLabel, Tags.errorDialogTag, callback, cancelable);
	}

	/**
	 * Cancelable by default, under the shared error-dialog tag.
	 */
	public static void showTryAgainDialog(FragmentManager fragmentManager, String title, String msg, String okLabel,
			String cancelLabel, TryAgainCallback callback) {
		showTryAgainDialog(fragmentManager, title, msg, okLabel, cancelLabel, callback, true);
	}

	public static void showTryAgainDialog(FragmentManager fragmentManager, String title, String msg, String okLabel, String cancelLabel,
			String tag, TryAgainCallback callback) {
		showTryAgainDialog(fragmentManager, title, msg, okLabel, cancelLabel, tag, callback, true);
	}

	/**
	 * @param cancelable
	 *            Set if user can cancel dialog by back button or touching
	 *            outside the dialog
	 */
	public static void showTryAgainDialog(FragmentManager fragmentManager, String title, String msg, String okLabel,
			String cancelLabel, String tag, TryAgainCallback callback, boolean cancelable) {
		// show swallows the IllegalStateException a late commit raises, so this call can return
		// without any dialog appearing.
		TryAgainDialogFragment.newInstance(title, msg, okLabel, cancelLabel, callback, cancelable).show(fragmentManager,
				tag);
	}

	public static void showErrorDialog(FragmentManager fragmentManager, String title, String msg, String okLabel) {
		showErrorDialog(fragmentManager, title, msg, okLabel, Tags.errorDialogTag);
	}

	public static void showErrorDialog(FragmentManager fragmentManager, String title, String msg, String okLabel,
			String tag) {
		ErrorDialogFragment.newInstance(title, msg, okLabel).show(fragmentManager, tag);
	}

	/**
	 * Does nothing when no fragment has the tag. commit only schedules the removal, so the
	 * fragment can still be found until the transaction runs.
	 */
	public static void dismissFragment(FragmentManager fragmentManager, String tag) {
		Fragment fragment = fragmentManager.findFragmentByTag(tag);

		if (fragment != null) {
			fragmentManager.beginTransaction().remove(fragment).commit();
		}
	}

	public static class ErrorDialogFragment extends DialogFragment implements OnClickListener {

		public ErrorDialogFragment() {
		}

		/**
		 * Adds the fragment in its own transaction and drops the IllegalStateException that commit
		 * throws once the activity has saved its state, so a dialog shown at that point is skipped
		 * rather than crashing the app.
		 */
		public void show(FragmentManager fragmentManager, String tag) {
			try {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(this, tag);
				ft.commit();
			} catch (IllegalStateException e) {
				// Fragment transaction already committed
			}
		}

		public static ErrorDialogFragment newInstance(String title, String msg, String okLabel) {
			ErrorDialogFragment fragment = new ErrorDialogFragment();

			Bundle args = new Bundle();
			// A null title falls back to a hard-coded literal, while a null OK label falls back to
			// the error_ok resource.
			args.putString("title", (title == null) ? "Fehler" : title);
			args.putString("msg", msg);
			args.putString("okLabel", (okLabel == null) ? BaseApplication.instance.getString(R.string.error_ok)
					: okLabel);
			fragment.setArguments(args);

			// Make dialog always modal by setting cancelable = false.
			fragment.setCancelable(false);

			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			String msg = getArguments().getString("msg");
			String okLabel = getArguments().getString("okLabel");

			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(okLabel, this).create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			/* Chk for "No internet connection" warning dialog.
			 * If its "No internet connection", dont fire click event
			 * to prevent finish() (see 'else if' statement below).
			 */
			String okLabel = getArguments().getString("okLabel");
			// The check compares label text, so any dialog whose okLabel equals the
			// no_internet_connection string gets no click handling at all.
			String noInternetCon = getActivity().getResources()
					.getString(R.string.no_internet_connection);

			if (okLabel.equals(noInternetCon)) {
				return;
			}

			// An activity listener takes precedence; only without one does the positive button
			// finish the activity, ending the screen the dialog was shown on.
			FragmentActivity activity = getActivity();

			if (activity != null && activity instanceof OnClickListener) {
				OnClickListener.class.cast(activity).onClick(dialog, which);
			} else if (which == DialogInterface.BUTTON_POSITIVE) {
				getActivity().finish();
			}

		}

	}

	/**
	 * Two-button dialog. A click goes to the host activity if it implements OnClickListener,
	 * otherwise to the callback, and the dialog is dismissed in both cases.
	 */
	public static class TryAgainDialogFragment extends DialogFragment implements OnClickListener {
		/**
		 * Set only by newInstance and absent from the arguments; while it is null, clicks just
		 * dismiss the dialog unless the activity handles them.
		 */
		TryAgainCallback callback;

		public TryAgainDialogFragment() {
		}

		@Override
		public void show(FragmentManager fragmentManager, String tag) {
			try {
				FragmentTransaction ft = fragmentManager.beginTransaction();
				ft.add(this, tag);
				ft.commit();
			} catch (IllegalStateException e) {
				// Fragment transaction already committed
			}
		}

		public static TryAgainDialogFragment newInstance(String title, String msg, String okLabel, String cancelLabel,
				TryAgainCallback callback, boolean cancelable) {
			TryAgainDialogFragment fragment = new TryAgainDialogFragment();

			Bundle args = new Bundle();
			args.putString("title", (title == null) ? "Fehler" : title);
			args.putString("msg", msg);
			args.putString("okLabel", (okLabel == null)
					? BaseApplication.instance.getString(R.string.try_again_request)
					: okLabel);
			// The key is "CancelLabel" with a capital C, and onCreateDialog reads the same key, so
			// both must change together. The fallback label is the plain ok resource.
			args.putString("CancelLabel", ((cancelLabel == null)
					? BaseApplication.instance.getString(R.string.ok)
					: cancelLabel));
			fragment.setArguments(args);

			// When cancelable is true, back press or a touch outside closes the dialog without any
			// button click, so onClick and the callback are not reached.
			fragment.setCancelable(cancelable);
			fragment.callback = callback;

			return fragment;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			String msg = getArguments().getString("msg");
			String okLabel = getArguments().getString("okLabel");
			String cancelLabel = getArguments().getString("CancelLabel");

			return new AlertDialog.Builder(getActivity())
					.setTitle(title)
					.setMessage(msg)
					.setPositiveButton(okLabel, this)
					.setNegativeButton(cancelLabel, this)
					.create();
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			FragmentActivity activity = getActivity();

			if (activity != null && activity instanceof OnClickListener) {
				OnClickListener.class.cast(activity).onClick(dialog, which);
			} else {
				if (callback != null) {
					// Anything other than the negative button, in practice the positive one,
					// counts as try again.
					if (which == DialogInterface.BUTTON_NEGATIVE) {
						callback.cancel();
					} else {
						callback.tryAgain();
					}
				}
			}

			dialog.dismiss();
		}

	}

	/**
	 * Non-cancelable dialog that shows a progress spinner until the Config for its type arrives.
	 * It then shows the config's HTML text and reveals the OK button, which is the only way to
	 * close it.
	 */
	public final static class TermsDialogFragment extends DialogFragment {

		private TextView okButton, contentView;
		private CircularProgressView progressView;

		/**
		 * onCreateDialog assigns the views this observer touches before it subscribes, so even a
		 * synchronous emission finds them set.
		 */
		protected final Observer<Config> termsObserver = new AbstractObserver<Config>() {
			@Override
			public void onNext(Config terms) {
				applyConfig(terms);
			}

			public void applyConfig(Config terms) {

				progressView.setVisibility(View.GONE);

				// On a null config the content stays hidden; the OK button is still shown.
				okButton.setVisibility(View.VISIBLE);
				if (terms != null) {
					contentView.setVisibility(View.VISIBLE);
					// Links in the converted HTML become tappable through the LinkMovementMethod
					// set in onCreateDialog.
					contentView.setText(Html.fromHtml(terms.value));
				}

			}
		};

		public TermsDialogFragment() {
		}

		/**
		 * Any type other than "termsAndConditions" gets the privacy title. The type itself is
		 * stored and later passed to ConfigController.getConfig.
		 */
		public TermsDialogFragment(String type) {
			this(type, BaseApplication.instance.getString(type.equals("termsAndConditions") ? R.string.termsAndConditions : R.string.privacy));
		}

		public TermsDialogFragment(String type, String title) {
			Bundle args = new Bundle();
			args.putString("title", title);
			args.putString("ok_label", BaseApplication.instance.getString(R.string.ok));
			args.putString("type", type);
			this.setArguments(args);
			// Not cancelable, so back press and outside touches leave it open; the OK button
			// dismisses it.
			this.setCancelable(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			String title = getArguments().getString("title");
			String okLabel = getArguments().getString("ok_label");
			String type = getArguments().getString("type");

			// Inflating through the platform Theme_Dialog gives the custom layout dialog styling.
			ContextThemeWrapper ctw = new ContextThemeWrapper(getActivity(), android.R.style.Theme_Dialog);
			View content = View.inflate(ctw, R.layout.dialog_fragment_terms, null);

			contentView = TextView.class.cast(content.findViewById(R.id.dialog_content));
			contentView.setTypeface(BaseApplication.robotoRegularTypeface);
			// INVISIBLE keeps the text area's space in the layout until the config arrives,
			// whereas the OK button starts GONE.
			contentView.setVisibility(View.INVISIBLE);
			contentView.setMovementMethod(LinkMovementMethod.getInstance());

			// The container view is optional in the layout and is hidden whenever it exists.
			if(content.findViewById(R.id.dialog_content_container) != null ) {
				content.findViewById(R.id.dialog_content_container).setVisibility(View.GONE);
			}

			okButton = TextView.class.cast(content.findViewById(R.id.dialog_ok_button));
			okButton.setTypeface(BaseApplication.robotoRegularTypeface);
			// toUpperCase without arguments uses the default locale.
			okButton.setText(okLabel.toUpperCase());
			okButton.setVisibility(View.GONE);
			okButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(final View view) {
					TermsDialogFragment.this.getDialog().dismiss();
				}
			});

			progressView = CircularProgressView.class.cast(content.findViewById(R.id.dialog_progress_bar));

			Dialog dialog = new AlertDialog.Builder(getActivity()).setTitle(title).setView(content).create();
			// Subscribes again on every onCreateDialog, including after recreation; results reach
			// the views through termsObserver.
			ConfigController.getConfig(type).subscribe(termsObserver);
			return dialog;
		}
	}
}
