/*
 * Each public method builds a new AsyncTask on each call that runs one ApiService request off the
 * caller, attaches a callback passing the success result and the subscription id to an overridable
 * no-op hook, then executes it. checkSubscription and purchaseSubscription share a
 * per-subscription timestamp in the default SharedPreferences, stored under
 * lastValidSubscriptionKey plus the id. A successful purchase writes that timestamp, and a check
 * reads it to skip the API for 24 hours. fetchSubscriber does no caching.
 */
package de.ixvoza.mobiletv.controller;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.async.AbstractTaskCallback;
import de.ixvoza.mobiletv.async.AsyncTask;
import de.ixvoza.mobiletv.di.service.ApiService;
import de.ixvoza.mobiletv.di.service.TimeService;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.model.PurchaseSubscriptionResponse;
import de.ixvoza.mobiletv.model.Subscriber;

/**
 * A controller for checking and purchasing subscriptions through the {@link ApiService}.
 *
 */
public class SubscriptionController {

	/**
	 * Checks a subscription; a successful check is cached for 24 hours.
	 */
	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	public final void checkSubscription(final int subscriptionId) {
		// A separate task per call lets checks for different ids run side by side, each callback
		// keeping its own subscriptionId.
		AsyncTask<CheckSubscriptionResponse> checkSubscriptionTask = new AsyncTask() {
			@Override public CheckSubscriptionResponse call() throws Exception {
				super.call();

				TimeService timeService = BaseApplication.objectGraph.get(TimeService.class);
				long currentTimestamp = timeService.currentTime().getMillis();

				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
				// The default of -1 means no valid subscription has been cached, and it fails the
				// lastTimestamp > 0 test below.
				long lastTimestamp = prefs.getLong(Constants.lastValidSubscriptionKey + String.valueOf(subscriptionId), -1);

				CheckSubscriptionResponse response;
				// The API is queried when no positive timestamp is stored or at least 24 hours
				// have passed. Example: a stamp at 1,000,000 ms and now at 87,400,000 ms give
				// 86,400 s, which is 24.0 hours, so the API is called; at 23.5 hours the cache is
				// used.
				if (!(lastTimestamp > 0) || ((((currentTimestamp - lastTimestamp) / 1000.0f)/60.0f)/60.0f) >= 24) {
					ApiService api = BaseApplication.objectGraph.get(ApiService.class);
					response = api.checkSubscription(subscriptionId);

					final SharedPreferences.Editor editor = prefs.edit();
					// Only a subscribed response refreshes the stamp and also stores the opt-out
					// flag and the teaser price. That path reads response.description.
					if (response != null && response.subscription) {
						editor.putLong(Constants.lastValidSubscriptionKey + String.valueOf(subscriptionId), currentTimestamp)
						      .putBoolean(Constants.optOutMessageKey + String.valueOf(subscriptionId), response.optOutMessageEnabled)
						      .putString(Constants.purchasePriceKey + String.valueOf(subscriptionId), response.description.teaser).apply();
					} else {
						// A null or unsubscribed response resets the stamp to -1, so the next
						// check calls the API again.
						editor.putLong(Constants.lastValidSubscriptionKey + String.valueOf(subscriptionId), -1)
						      .putBoolean(Constants.optOutMessageKey + String.valueOf(subscriptionId), false).apply();
					}
				} else {
					// On a cache hit only subscription and statusCode are set on this response, so
					// hooks must not rely on its other fields.
					response = new CheckSubscriptionResponse();
					response.subscription = true;
					response.statusCode = 0;
				}

				return response;
			}
		};

		checkSubscriptionTask.setCallback(new AbstractTaskCallback<CheckSubscriptionResponse>() {
			@Override public void onSuccess(CheckSubscriptionResponse result) {
				onCheckResult(result, subscriptionId);
			}
		});

		checkSubscriptionTask.execute();
	}

	/**
	 * Overriding this method receives the result of {@code checkSubscription}.
	 *
	 * @param result         The subscription status check result.
	 * @param subscriptionId The requested subscription id.
	 */
	public void onCheckResult(CheckSubscriptionResponse result, int subscriptionId) {}

	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	public final void purchaseSubscription(final int subscriptionId, final boolean ignore, final boolean alternate) {
		AsyncTask<PurchaseSubscriptionResponse> purchaseSubscriptionTask = new AsyncTask() {
			@Override public PurchaseSubscriptionResponse call() throws Exception {
				super.call();

				ApiService api = BaseApplication.objectGraph.get(ApiService.class);
				PurchaseSubscriptionResponse response = api.purchaseSubscription(subscriptionId, ignore, alternate);

				// Stamping a successful purchase lets checkSubscription skip the API for the next
				// 24 hours. The int concatenation yields the same key as String.valueOf, and
				// commit writes synchronously before the result is returned.
				if (response != null && response.subscription) {
					TimeService timeService = BaseApplication.objectGraph.get(TimeService.class);
					long currentTimestamp = timeService.currentTime().getMillis();

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance);
					prefs.edit().putLong(Constants.lastValidSubscriptionKey + subscriptionId, currentTimestamp).commit();
				}

				return response;
			}
		};

		purchaseSubscriptionTask.setCallback(new AbstractTaskCallback<PurchaseSubscriptionResponse>() {
			@Override public void onSuccess(PurchaseSubscriptionResponse result) {
				// Failed requests do not reach this hook, because the callback overrides only
				// onSuccess.
				onPurchaseResult(result, subscriptionId);
			}
		});

		purchaseSubscriptionTask.execute();
	}

	/**
	 * Overriding this method receives the result of {@code purchaseSubscription}.
	 *
	 * @param result         The subscription purchase result.
	 * @param subscriptionId The purchased subscription id.
	 */
	public void onPurchaseResult(PurchaseSubscriptionResponse result, int subscriptionId) {}

	@SuppressWarnings({"serial", "rawtypes", "unchecked"})
	public final void fetchSubscriber() {
		AsyncTask<Subscriber> fetchSubscriberTask = new AsyncTask() {
			@Override public Subscriber call() throws Exception {
				super.call();

				ApiService api = BaseApplication.objectGraph.get(ApiService.class);
				return api.getSubscriber();
			}
		};

		fetchSubscriberTask.setCallback(new AbstractTaskCallback<Subscriber>() {
			@Override public void onSuccess(Subscriber result) {
				onSubscriberResult(result);
			}
		});

		fetchSubscriberTask.execute();
	}

	/**
	 * Overriding this method receives the result of {@code fetchSubscriber}.
	 *
	 * @param subscriber The subscriber.
	 */
	public void onSubscriberResult(Subscriber subscriber) {}

}
