/*
 * Declares the backend calls: register, force-register and unregister this device, read its
 * streaming status, check, buy or cancel a subscription by service id, and look up the subscriber.
 */
package de.ixvoza.mobiletv.di.service;

import de.ixvoza.mobiletv.model.CancelSubscriptionResponse;
import de.ixvoza.mobiletv.model.CheckSubscriptionResponse;
import de.ixvoza.mobiletv.model.PurchaseSubscriptionResponse;
import de.ixvoza.mobiletv.model.StreamingClientStatus;
import de.ixvoza.mobiletv.model.Subscriber;

public interface ApiService {
	/**
	 * The three device calls return an HTTP status code instead of a parsed body; the shown
	 * implementation returns 0 when no status was obtained.
	 */
	Integer register();
	
	Integer forceRegister();
	
	Integer unregister();
	
	StreamingClientStatus getStreamingClientStatus();
	
	CheckSubscriptionResponse checkSubscription(int serviceId);
	
	PurchaseSubscriptionResponse purchaseSubscription(int serviceId, boolean infoOptin, boolean contactOptin);
	
	CancelSubscriptionResponse cancelSubscription(int serviceId);
	
	Subscriber getSubscriber();
}
