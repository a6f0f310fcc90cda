/*
 * Base activity that listens on the event bus while its window is attached, shows dialogs for app
 * events, checks connectivity on every resume, and keeps state saving from crashing.
 * checkConnectivity chooses one of four outcomes: an airplane-mode error, an identification error
 * in non-production builds, dismissing the connectivity dialog, or a delayed no-internet dialog.
 * All its dialogs use Tags.connectivityDialogTag, the tag dismissFragment removes.
 * VersionDeprecatedDialog opens the store page on its positive button and finishes the activity on
 * either button.
 */
package de.ixvoza.mobiletv.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.squareup.otto.Subscribe;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.broadcast.ConnectivityReceiver;
import de.ixvoza.mobiletv.event.AppEvent;
import de.ixvoza.mobiletv.fragment.Tags;
import de.ixvoza.mobiletv.util.DialogUtils;
import de.ixvoza.mobiletv.util.UUIDUtils;

abstract public class BaseActivity extends FragmentActivity {
    /**
     * Set in onCreate to the runtime subclass's simple name, not BaseActivity.
     */
    protected String LogTag;
    /**
     * Clearing it skips only the delayed no-internet dialog; the airplane-mode and identification
     * dialogs still show.
     */
    protected boolean showInternetDialog = true;

    private final Object eventHandler = new Object() {
        @Subscribe
        public void onAppEvent(final AppEvent event) {
            if (event == AppEvent.ConnectivityChanged) {
                checkConnectivity();
            } else if (event == AppEvent.VersionDeprecated) {
                // Checks for an existing dialog by tag first, so repeated VersionDeprecated events
                // show only one dialog.
                Fragment f = getSupportFragmentManager().findFragmentByTag(Tags.deprecatedDialogTag);
                if (f == null) {
                    VersionDeprecatedDialog.newInstance().show(getSupportFragmentManager(), Tags.deprecatedDialogTag);
                }
            } else if (event == AppEvent.IPRestriction) {
                // No dialog is shown for an IP restriction.
            } else if (event == AppEvent.WrongConnection) {
                DialogUtils.showErrorDialog(getSupportFragmentManager(),
                        BaseApplication.instance.getString(R.string.wiFiErrorTitle), BaseApplication.instance.getString(R.string.wiFiErrorSubtitle),
                        null, Tags.connectivityDialogTag);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogTag = BaseActivity.this.getClass().getSimpleName();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration follows the window's attach and detach, not resume and pause, so events
        // also arrive while the activity is paused.
        BaseApplication.eventBus.register(eventHandler);
        BaseApplication.eventBus.register(this);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BaseApplication.eventBus.unregister(eventHandler);
        try {
            BaseApplication.eventBus.unregister(this);
        } catch (Exception ignored) {
            // Unregistering fails if this instance is not registered on the event bus.
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so returning from the settings screen checks the state again.
        checkConnectivity();
    }

    void checkConnectivity() {
        if (ConnectivityReceiver.isAirplaneModeOn()) {
            DialogUtils.showErrorDialog(getSupportFragmentManager(),
                    BaseApplication.instance.getString(R.string.airplane_mode_error_title),
                    BaseApplication.instance.getString(R.string.airplane_mode_error_subtitle),
                    null, Tags.connectivityDialogTag);
        } else {
            // Any earlier connectivity dialog is removed before deciding, so a stale airplane-mode
            // dialog goes away once the mode is off.
            DialogUtils.dismissFragment(getSupportFragmentManager(), Tags.connectivityDialogTag);
            // The identification error appears only in non-production builds, when the device has
            // no identification, its SIM is ready and it is roaming.
            if (!Constants.isProductionBuild && !UUIDUtils.hasIdentification() && UUIDUtils.isSimReady() && UUIDUtils.isRoaming()) {
                DialogUtils.showErrorDialog(getSupportFragmentManager(),
                        BaseApplication.instance.getString(R.string.wrong_uuid_title),
                        BaseApplication.instance.getString(R.string.wrong_uuid_message),
                        null, Tags.connectivityDialogTag);
            } else if (ConnectivityReceiver.isNetworkConnected()) {
                DialogUtils.dismissFragment(getSupportFragmentManager(), Tags.connectivityDialogTag);
            } else {
                if (showInternetDialog) {
                    // Waits 5000 ms and checks again, so a short drop shows no dialog. Each resume
                    // without a network schedules its own delayed check.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ConnectivityReceiver.isNetworkConnected()) {
                                showNoInternetDialog();
                            }
                        }
                    }, 5000L);
                }
            }
        }
    }

    private void showNoInternetDialog() {
        // The try-again button finishes the activity; the other button opens the system settings
        // screen.
        DialogUtils.showTryAgainDialog(
                getSupportFragmentManager(),
                BaseApplication.instance.getString(R.string.internetErrorTitle),
                BaseApplication.instance.getString(R.string.internetErrorSubtitle),
                BaseApplication.instance.getString(R.string.tryAgain),
                BaseApplication.instance.getString(R.string.mobile_settings_label),
                Tags.connectivityDialogTag, new DialogUtils.TryAgainCallback() {
            @Override
            public void tryAgain() {
                finish();
            }

            @Override
            public void cancel() {
                startActivity(new Intent(Settings.ACTION_SETTINGS));
            }
        });
    }

    /**
     * Note: There exist a problem with onSaveInstanceState on some devices. This workaround
     * does make than bug less worse.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // outState always holds at least this one entry before super saves. Any exception from
        // saving is dropped so the activity can still go on stopping.
        try {
            outState.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
            super.onSaveInstanceState(outState);
        } catch (Exception ignored) {

        }
    }

    /**
     * Dialog shown when the app version is deprecated.
     */
    public static class VersionDeprecatedDialog extends DialogFragment implements DialogInterface.OnClickListener {

        /**
         * The strings are resolved here and kept in the arguments, so onCreateDialog can rebuild
         * the dialog after recreation. Making it non-cancelable leaves the two buttons as the only
         * way out.
         */
        public static VersionDeprecatedDialog newInstance() {
            VersionDeprecatedDialog dialog = new VersionDeprecatedDialog();
            Bundle args = new Bundle();
            args.putString("Title", BaseApplication.instance.getResources().getString(R.string.deprecated_dialog_title));
            args.putString("Message", BaseApplication.instance.getResources().getString(R.string.deprecated_dialog_message));
            args.putString("OkLabel", BaseApplication.instance.getResources().getString(R.string.deprecated_dialog_ok));
            args.putString("CancelLabel", BaseApplication.instance.getResources().getString(R.string.deprecated_dialog_cancel));
            dialog.setArguments(args);
            dialog.setCancelable(false);
            return dialog;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String title = getArguments().getString("Title");
            String message = getArguments().getString("Message");
            String okLabel = getArguments().getString("OkLabel");
            String cancelLabel = getArguments().getString("CancelLabel");

            return new AlertDialog.Builder(getActivity())
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(okLabel, this)
                    .setNegativeButton(cancelLabel, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // Opens a view intent on the store URL resource with this app's package name
                    // appended.
                    intent.setData(Uri.parse(getString(R.string.google_play_store_url) + getActivity().getPackageName()));
                    startActivity(intent);
                    break;
            }

            // Runs for every button, so the negative button also finishes the host activity.
            getActivity().finish();
        }

    }
}
