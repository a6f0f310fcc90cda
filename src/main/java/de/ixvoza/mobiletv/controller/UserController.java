package de.ixvoza.mobiletv.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.zalmeto.modules.uuid.IdentificationData;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.R;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.event.AuthEvent;
import de.ixvoza.mobiletv.fragment.DeactivateWlanDialogFragment;
import de.ixvoza.mobiletv.fragment.OnlyVodafoneFragment;
import de.ixvoza.mobiletv.fragment.TanCodeFragment;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.UUID;

import retrofit.client.Response;

import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

/**
 * A controller for mapping the user account to the APIs.
 *
 */
public class UserController {

	/**
	 * Registers the unique id of this device with the API and stores it once the request completes.
	 */
	public static void registerDevice(final AbstractObserver<Response> observer) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);

		final String uniqueId;
		// A stored id is reused, and a new random UUID is created only when none is stored.
		String uuid = prefs.getString(Constants.uniqueIdKey, "");
		if (TextUtils.isEmpty(uuid)) {
			uuid = UUID.randomUUID().toString();
		}
		// This final copy lets the observer below capture the id.
		uniqueId = uuid;

		CoreApiManager.fetchUniqueIdResponse(uniqueId)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbstractObserver<Response>() {
					// The id is persisted only on completion, so after a failed request nothing is
					// stored and the next call sends a fresh UUID. Completion and errors are forwarded
					// to the caller's observer here.
					@Override public void onError(Throwable error) {
						observer.onError(error);
					}

					@Override public void onCompleted() {
						SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit();
						editor.putString(Constants.uniqueIdKey, uniqueId);
						editor.apply();

						observer.onCompleted();
					}
				});
	}

	/**
	 * Sets or unsets the Vodafone user flag.
	 *
	 * @param isVodafoneUser Whether the user is identified as a Vodafone user.
	 */
	public static void setWlanFlag(boolean isVodafoneUser) {
		PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit()
				.putBoolean(Constants.isVodafoneUserKey, isVodafoneUser)
				.apply();
	}

	/**
	 * Clears the currently identified user data.
	 */
	public static void clearSession() {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).edit();
		editor.putLong(Constants.authTimestampKey, 0);
		editor.putLong(Constants.lastValidSubscriptionKey + 2, -1).putLong(Constants.lastValidSubscriptionKey + 12, -1).putLong(Constants.lastValidSubscriptionKey + 14, -1);
		// Emptying authMsisdnKey is what makes isLoggedIn return false.
		editor.putString(Constants.authMsisdnKey, "");
		editor.putString(Constants.authSecretKey, "");
		// The flag is removed rather than set to false, so readers fall back to their own default.
		editor.remove(Constants.isVodafoneUserKey);
		// Cleared so that showTanDialog starts again at phone number entry.
		editor.putBoolean(Constants.smsAuthInProgressKey, false);
		editor.apply();
	}

	/**
	 * Returns whether a user identity is currently logged in.
	 *
	 * @return True, if logged in, false otherwise.
	 */
	public static boolean isLoggedIn() {
		// Login state depends only on a non-empty stored MSISDN.
		return !TextUtils.isEmpty(PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString(Constants.authMsisdnKey, ""));
	}

	/**
	 * Ensures the user is currently logged in.
	 *
	 * @param activity The current foreground activity.
	 */
	public static void ensureAuthenticated(FragmentActivity activity) {
		// The checks run in order: existing login, device registration, allowed operator, then
		// mobile data before Wi-Fi. Every other path ends at the TAN dialog.
		if (isLoggedIn()) {
			BaseApplication.eventBus.post(AuthEvent.MSISDN_IDENTIFIED);
		} else if (DeviceController.isDeviceRegistered()) {
			if (DeviceController.isOperatorAllowed()) {
				if (DeviceController.isMobileAllowed()) {
					identifyMsisdn(activity, null);
				} else if (DeviceController.isWifiAllowed()) {
					// The tag lookup keeps a second Wi-Fi dialog from being shown over one already
					// open.
					if (activity.getSupportFragmentManager().findFragmentByTag("wlan_dialog_tag") == null) {
						new DeactivateWlanDialogFragment().show(activity.getSupportFragmentManager(), "wlan_dialog_tag");
					}
				} else {
					showTanDialog(activity);
				}
			} else {
				OnlyVodafoneFragment.newInstance(false).show(activity.getSupportFragmentManager(), "");
			}
		} else {
			showTanDialog(activity);
		}
	}

	/**
	 * Identifies the user account by the configured MSISDN or, if none is configured, through the API.
	 *
	 * @param activity The current foreground activity.
	 */
	public static void identifyMsisdn(final FragmentActivity activity, final DialogFragment dialog) {
		String configMsisdn = PreferencesManager.getInstance().getString(Constants.configMsisdnKey, "");
		// An empty configured MSISDN, or one equal to either placeholder string resource, counts
		// as none configured, so identification is requested from the API.
		if (configMsisdn.equals(BaseApplication.instance.getApplicationContext().getString(R.string.msisdn_empty_block_user)) ||
		    configMsisdn.equals(BaseApplication.instance.getApplicationContext().getString(R.string.msisdn_empty_unknown)) ||
		    configMsisdn.equals("")) {
			CoreApiManager.getDeviceIdentification()
					.subscribeOn(Schedulers.threadPoolForIO())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new AbstractObserver<Object>() {
						@Override public void onNext(Object data) {
							handleIdentification((IdentificationData) data);
						}

						@Override public void onError(Throwable error) {
							if (dialog != null) {
								dialog.dismissAllowingStateLoss();
							}

							// Falls back to the dialog's activity; showTanDialog does nothing for
							// null.
							FragmentActivity safeActivity = (activity == null ? (dialog == null ? null : dialog.getActivity()) : activity);
							showTanDialog(safeActivity);
						}

						public void handleIdentification(IdentificationData data) {
							if (data != null) {
								// The caller must pass a non-null activity or dialog.
								Context context = (activity == null ? dialog.getActivity() : activity.getApplicationContext());
								// Storing a new identity resets the cached subscriptions (2, 12, 14) to -1 and
								// sets the auth timestamp to now.
								PreferenceManager.getDefaultSharedPreferences(context).edit()
										.putString(Constants.authMsisdnKey, data.getMsisdn())
										.putString(Constants.authSecretKey, data.getSecret())
										.putLong(Constants.authTimestampKey, BaseApplication.objectGraph.get(TimeService.class).currentTime().getMillis())
										.putLong(Constants.lastValidSubscriptionKey + 2, -1).putLong(Constants.lastValidSubscriptionKey + 12, -1).putLong(Constants.lastValidSubscriptionKey + 14, -1)
										.apply();

								setWlanFlag(true);

								if (dialog != null) {
									dialog.dismissAllowingStateLoss();
								}

								BaseApplication.eventBus.post(AuthEvent.MSISDN_IDENTIFIED);
							} else {
								// Null data is handled the same as a failed identification.
								onError(null);
							}
						}
					});
		} else {
			// The configured MSISDN is stored as both the MSISDN and the secret.
			Context context = (activity == null ? dialog.getActivity() : activity).getApplicationContext();
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(Constants.authMsisdnKey, configMsisdn)
					.putString(Constants.authSecretKey, configMsisdn)
					.putLong(Constants.authTimestampKey, BaseApplication.objectGraph.get(TimeService.class)
							.currentTime()
							.getMillis())
					.putLong(Constants.lastValidSubscriptionKey + 2, -1).putLong(Constants.lastValidSubscriptionKey + 12, -1).putLong(Constants.lastValidSubscriptionKey + 14, -1)
					.apply();

			setWlanFlag(true);

			BaseApplication.eventBus.post(AuthEvent.MSISDN_IDENTIFIED);
		}
	}

	/**
	 * Shows the phone number dialog for requesting a security code (TAN) or the requested security code dialog.
	 *
	 * @param activity The current foreground activity.
	 */
	public static void showTanDialog(FragmentActivity activity) {
		// Nothing is shown for a null or finishing activity.
		if (activity != null && !activity.isFinishing()) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance.getApplicationContext());

			boolean smsAuthInProgress = preferences.getBoolean(Constants.smsAuthInProgressKey, false);
			// requestTan sets this flag, so after a code has been sent the code entry step opens
			// instead of the phone number step.
			if (smsAuthInProgress) {
				TanCodeFragment.newInstance("security_code").show(activity.getSupportFragmentManager(), "security_code");
			} else {
				TanCodeFragment.newInstance("phone_number").show(activity.getSupportFragmentManager(), "phone_number");
			}
		}
	}

	/**
	 * Requests a security code (TAN) for an MSISDN.
	 *
	 * @param dialog The current foreground dialog.
	 * @param msisdn The MSISDN to send the security code to.
	 */
	public static void requestTan(final DialogFragment dialog, final String msisdn) {
		CoreApiManager.validateUniqueId(msisdn)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbstractObserver<Integer>() {
					// Any error dismisses the phone number dialog and shows OnlyVodafoneFragment.
					@Override public void onError(Throwable throwable) {
						dialog.dismissAllowingStateLoss();
						OnlyVodafoneFragment.newInstance(true).show(dialog.getActivity().getSupportFragmentManager(), "");
					}

					@Override public void onCompleted() {
						dialog.dismissAllowingStateLoss();

						// Stored so that a later showTanDialog resumes at code entry.
						PreferenceManager.getDefaultSharedPreferences(dialog.getActivity()).edit()
								.putBoolean(Constants.smsAuthInProgressKey, true)
								.putString(Constants.smsAuthMsisdnKey, msisdn)
								.apply();

						TanCodeFragment.newInstance("security_code").show(dialog.getActivity().getSupportFragmentManager(), "security_code");
					}
				});
	}

	/**
	 * Verifies a security code (TAN) to provide an MSISDN to a user session.
	 *
	 * @param tanCodeFragment The requested security code dialog.
	 * @param tanCode         The secret to verify.
	 */
	public static void verifyTan(final TanCodeFragment tanCodeFragment, final String tanCode) {
		CoreApiManager.lookupIdentification(tanCode)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new AbstractObserver<Object>() {
					@Override public void onNext(Object data) {
						handleIdentification((IdentificationData) data);
					}

					// The dialog stays open on error so another code can be entered.
					@Override public void onError(Throwable throwable) {
						tanCodeFragment.showError(R.string.toast_invalid_code);
					}

					public void handleIdentification(IdentificationData data) {
						if (data != null) {
							PreferenceManager.getDefaultSharedPreferences(tanCodeFragment.getActivity().getApplicationContext()).edit()
									.putString(Constants.authMsisdnKey, data.getMsisdn())
									.putString(Constants.authSecretKey, data.getSecret())
									.putLong(Constants.authTimestampKey, BaseApplication.objectGraph.get(TimeService.class).currentTime().getMillis())
									.putLong(Constants.lastValidSubscriptionKey + 2, -1).putLong(Constants.lastValidSubscriptionKey + 12, -1).putLong(Constants.lastValidSubscriptionKey + 14, -1)
									.apply();

							setWlanFlag(true);

							tanCodeFragment.dismissAllowingStateLoss();

							BaseApplication.eventBus.post(AuthEvent.MSISDN_IDENTIFIED);
						} else {
							onError(null);
						}
					}
				});
	}

}
