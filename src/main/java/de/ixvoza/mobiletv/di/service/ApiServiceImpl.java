/*
 * Implements the backend calls by expanding URL paths against the configured API base URL and
 * handing the HTTP work to NetworkService. The three device calls insert the device key and reduce
 * the outcome to a status code. The subscription calls insert the service id and the
 * ConstantsUtil.getAuthMsisdn value and parse the reply into a model class. For service id 12 with
 * the sky12MKey preference set, check, purchase and cancel use getCached or postChecked instead of
 * plain get or post. Both fields are set only after construction, so no method may run before
 * injection completes.
 */
package de.ixvoza.mobiletv.di.service;

import android.preference.PreferenceManager;

import com.google.api.client.http.HttpResponse;
import com.google.api.client.http.HttpResponseException;
import com.google.api.client.http.UriTemplate;
import com.google.api.client.util.Maps;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.ConstantsUtil;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.di.Parameters;
import de.ixvoza.mobiletv.model.CancelSubscriptionResponse;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.model.PurchaseSubscriptionResponse;
import de.ixvoza.mobiletv.model.StreamingClientStatus;
import de.ixvoza.mobiletv.model.Subscriber;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ApiServiceImpl implements ApiService {
	private final static String logTag = ApiServiceImpl.class.getSimpleName();
	
	@Inject
	Parameters parameters;
	@Inject
	NetworkService networkService;

	@Override
	public Integer register() {
		HttpResponse httpResponse = null;
		// Stays 0 when neither a response nor an HttpResponseException arrives, for example when
		// executePost returns null or throws an I/O error.
		Integer responseCode = 0;

		Map<String, Object> params = Maps.newHashMap();
		params.put("device_key", parameters.getApiKey());
		// With the last argument false, only parameters named in the template are used: the device
		// key fills {device_key} and no query string is appended.
		String registerUrl = UriTemplate.expand(parameters.getApiUrl(),
				"/api/streamingclientmanager/register/{device_key}", params,
				false);
		try {
			// The body is null, so the device key travels only in the URL.
			httpResponse = networkService.executePost(registerUrl, null);

			if (httpResponse != null) {
				responseCode = httpResponse.getStatusCode();
			}
		} catch (Exception e) {
			Log.log(logTag, "", e);
			// An HttpResponseException carries the server status, so it is recovered here; a 409
			// reply, for instance, makes register return 409 instead of 0.
			if (e instanceof HttpResponseException) {
				HttpResponseException he = HttpResponseException.class
						.cast(e);
				responseCode = he.getStatusCode();
			}
		} finally {
			// The disconnect has its own try so that a failure while releasing the connection is
			// only logged and cannot replace the status already obtained.
			try {
				if (httpResponse != null) {
					httpResponse.disconnect();
				}
			} catch (Exception e) {
				Log.log(logTag, "", e);
			}
		}

		return responseCode;
	}
	
	@Override
	public Integer forceRegister() {
		// Same flow as register but against the force path; status handling and the 0 fallback are
		// identical.
		HttpResponse httpResponse = null;
		Integer responseCode = 0;

		Map<String, Object> params = Maps.newHashMap();
		params.put("device_key", parameters.getApiKey());
		String registerUrl = UriTemplate
				.expand(parameters.getApiUrl(),
						"/api/streamingclientmanager/register/force/{device_key}",
						params, false);
		try {
			httpResponse = networkService.executePost(registerUrl, null);

			if (httpResponse != null) {
				responseCode = httpResponse.getStatusCode();
			}
		} catch (Exception e) {
			Log.log(logTag, "", e);
			if (e instanceof HttpResponseException) {
				HttpResponseException he = HttpResponseException.class
						.cast(e);
				responseCode = he.getStatusCode();
			}
		} finally {
			try {
				if (httpResponse != null) {
					httpResponse.disconnect();
				}
			} catch (Exception e) {
				Log.log(logTag, "", e);
			}
		}

		return responseCode;
	}

	@Override
	public Integer unregister() {
		Map<String, Object> params = Maps.newHashMap();
		params.put("device_key", parameters.getApiKey());
		String unregisterUrl = UriTemplate.expand(parameters.getApiUrl(),
				"/api/streamingclientmanager/unregister/{device_key}", params,
				false);

		HttpResponse httpResponse = null;
		Integer responseCode = 0;
		try {
			// Unregister uses GET, whereas the two registration calls use POST.
			httpResponse = networkService.executeGet(unregisterUrl);
			if (httpResponse != null) {
				responseCode = httpResponse.getStatusCode();
			}
		} catch (Exception e) {
			Log.log(logTag, "", e);
			if (e instanceof HttpResponseException) {
				HttpResponseException he = HttpResponseException.class
						.cast(e);
				responseCode = he.getStatusCode();
			}
		} finally {
			try {
				if (httpResponse != null) {
					httpResponse.disconnect();
				}
			} catch (Exception e) {
				Log.log(logTag, "", e);
			}
		}

		return responseCode;
	}

	@Override
	public StreamingClientStatus getStreamingClientStatus() {
		Map<String, Object> params = Maps.newHashMap();
		params.put("device_key", parameters.getApiKey());
		String streamingClientStatusUrl = UriTemplate
				.expand(parameters.getApiUrl(), "/api/streamingclientmanager/status/{device_key}",
						params, false);

		// The result comes straight from NetworkService.get with no exception handling here; false
		// is passed as showLoading.
		StreamingClientStatus streamingClientStatus = networkService
				.get(streamingClientStatusUrl, StreamingClientStatus.class, false);

		return streamingClientStatus;
	}

	@Override
	public CheckSubscriptionResponse checkSubscription(int serviceId) {
		Map<String, Object> params = Maps.newHashMap();
		params.put("service_id", serviceId);
		params.put("msisdn", ConstantsUtil.getAuthMsisdn());
		String streamingClientStatusUrl = UriTemplate
				.expand(parameters.getApiUrl(), "/api/subscriptions/{service_id}/{msisdn}",
						params, false);

		CheckSubscriptionResponse checkSubscriptionResponse = null;
		// The cached lookup is taken only for service id 12 with the sky12MKey preference on. The
		// preference is read on every call, so a change takes effect at the next check.
		if (serviceId == 12
				&& PreferenceManager.getDefaultSharedPreferences(
						BaseApplication.context).getBoolean(
						Constants.sky12MKey, false)) {
			checkSubscriptionResponse = networkService.getCached(
					streamingClientStatusUrl,
					CheckSubscriptionResponse.class, 0, false, true);
		} else {
			checkSubscriptionResponse = networkService.get(
					streamingClientStatusUrl,
					CheckSubscriptionResponse.class, false);
		}

		return checkSubscriptionResponse;
	}

	@Override
	public PurchaseSubscriptionResponse purchaseSubscription(int serviceId, boolean infoOptin, boolean contactOptin) {
		Map<String, Object> params = Maps.newHashMap();
		
		boolean twelveM = false;
		// Integer.parseInt("12") is simply 12, so this is the same service id test as in
		// checkSubscription and cancelSubscription.
		if (serviceId == Integer.parseInt("12")) {
			twelveM = true;
			
			params.put("info_optin", infoOptin);
			params.put("contact_optin", contactOptin);
		}
		
		String purchaseUrl = UriTemplate
				.expand(parameters.getApiUrl(), "/api/subscriptions",
						params, false);
		// Form-style body; with service id 5 it reads "&serviceId=5&subscriberId=" followed by the
		// getAuthMsisdn value.
		String postBody = "&serviceId=" + serviceId + "&subscriberId="
				+ ConstantsUtil.getAuthMsisdn();

		try {
			PurchaseSubscriptionResponse response;
			if (twelveM && PreferenceManager.getDefaultSharedPreferences(
					BaseApplication.context).getBoolean(
					Constants.sky12MKey, false)) {

				// getBytes("UTF-8") declares UnsupportedEncodingException, which is one reason
				// both calls sit inside the try.
				response = networkService.postChecked(purchaseUrl,
						postBody.getBytes("UTF-8"),
						PurchaseSubscriptionResponse.class, true);
			} else {
				response = networkService.post(purchaseUrl,
						postBody.getBytes("UTF-8"),
						PurchaseSubscriptionResponse.class);
			}
			return response;
		} catch (final Exception e) {
			Log.log(logTag, "", e);
		}

		return null;
	}

	@Override
	public CancelSubscriptionResponse cancelSubscription(int serviceId) {
		Map<String, Object> params = Maps.newHashMap();
		// Cancel uses a fixed path with an empty parameter map; the service id and subscriber
		// travel only in the POST body.
		String cancelSubscriptionUrl = UriTemplate.expand(parameters.getApiUrl(),
				"/api/subscriptions/stop", params, false);
		String postBody = "&serviceId=" + serviceId + "&subscriberId="
				+ ConstantsUtil.getAuthMsisdn();
		try {
			CancelSubscriptionResponse response;
			// Same branch rule as purchase: postChecked only for id 12 with sky12MKey on, post
			// otherwise.
			if (serviceId == 12
					&& PreferenceManager.getDefaultSharedPreferences(
							BaseApplication.context)
							.getBoolean(Constants.sky12MKey, false)) {
				
				response = networkService.postChecked(cancelSubscriptionUrl,
						postBody.getBytes("UTF-8"),
						CancelSubscriptionResponse.class, true);
			} else {
				response = networkService.post(cancelSubscriptionUrl,
						postBody.getBytes("UTF-8"),
						CancelSubscriptionResponse.class);
			}
			return response;
		} catch (final Exception e) {
			Log.log(logTag, "", e);
		}

		return null;
	}

	@Override
	public Subscriber getSubscriber() {
		Map<String, Object> params = Maps.newHashMap();
		params.put("msisdn", ConstantsUtil.getAuthMsisdn());
		String getSubscriberUrl = UriTemplate.expand(parameters.getApiUrl(),
				"/api/subscribers/{msisdn}",
				params, false);

		Subscriber subscriber = null;
		// There is no try here, so anything NetworkService.get throws reaches the caller; the null
		// initializer above is always overwritten.
		subscriber = networkService.get(getSubscriberUrl,
				Subscriber.class, false);

		return subscriber;
	}
}
