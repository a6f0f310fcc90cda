/*
 * Keeps one shared cache that maps each channel's contentUri to a stream URL fetched from the bulk
 * content API. prepareChannels records the comma-joined contentUris and the service fields, and
 * starts a full fetch only while the cache is empty. A full fetch (channel null) refills the
 * cache, stores the last update time in preferences and re-posts refreshRunnable on the main
 * handler every five minutes. requestContent answers from the cache when it can; otherwise it
 * fetches for that one channel and hands URLs straight to the listener.
 */
package de.ixvoza.mobiletv.controller;

import android.text.TextUtils;

import com.google.common.collect.Maps;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.model.BulkContent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.rx.AbstractObserver;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import rx.concurrency.Schedulers;

/**
 * In each Channel there is a parameter "contentUri" which is used
 * to fetch bulk contents.
 *
 *
 * So, if we do a call to bulk api, we feed this single call with all needed contentUris
 * and refresh it automatically every 5 minutes.
 *
 */
public class BulkContentController {

    /**
     * Comma-separated contentUri values from the last prepareChannels call, e.g. channels with
     * uris a and b give "a,b"; full fetches send this as the query.
     */
    private static String contentUris;
    /**
     * These three service fields end up holding the values of the last channel in the list passed
     * to prepareChannels; fetchBulkContent fills them from a single channel only while they are
     * still empty.
     */
    private static String servicePoser;
    private static String servicePoserId;
    private static String contentOwner;
    /**
     * Synchronized because the subscription callback writes to it with no observeOn step, while
     * callers read it from other threads.
     */
    private static Map<String, String> contentCache = Collections.synchronizedMap(Maps.<String, String>newHashMap());

    public static void prepareChannels(List<Channel> channels)
    {
        // Reset before joining so each call rebuilds the list, and the emptiness check below keeps
        // a comma from leading.
        contentUris = "";
        for (Channel channel : channels) {
            contentUris = contentUris + (TextUtils.isEmpty(contentUris) ? "" : ",") + channel.contentUri;

            servicePoser = channel.servicePoser;
            servicePoserId = channel.servicePoserId;
            contentOwner = channel.contentOwner;
        }

        // Only a preparation that finds an empty cache starts a fetch; otherwise new contentUris
        // are used by the next scheduled refresh.
        if (contentCache.isEmpty())
            fetchBulkContent(null, null);
    }

    /**
     * True only when the uri is present and mapped to a non-null URL.
     */
    public static boolean hasCachedContent(Channel channel) {
        return contentCache.containsKey(channel.contentUri) && contentCache.get(channel.contentUri) != null;
    }

    /**
     * On a cache hit the listener is called synchronously. On a miss it is called once per
     * returned content, or once with "" on error, and this single-channel path never writes to the
     * cache.
     */
    public static void requestContent(Channel channel, BulkContentListener listener) {
        String cachedUrl = contentCache.get(channel.contentUri);
        if (cachedUrl != null)
            listener.onContentUrl(cachedUrl);
        else
            fetchBulkContent(channel, listener);
    }

    /**
     * Every postDelayed of this runnable in this class follows a removeCallbacks, so at most one
     * refresh is pending.
     */
    private static final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            fetchBulkContent(null, null);
        }
    };
    private static void fetchBulkContent(final Channel channel, final BulkContentListener listener) {
        // While logged out nothing happens: no fetch, no reschedule, and a listener gets no
        // callback.
        if (!UserController.isLoggedIn())
            return;

        //within 45 minutes of the last update only the auto refresh is rescheduled
        if (new Date().getTime() - PreferencesManager.getInstance().getLong("BULK_CONTENTS_LAST_UPDATE", 0L) < 2700000L && !contentCache.isEmpty() && channel == null) {
            // Reached only for a full fetch with a non-empty cache updated less than 2,700,000 ms
            // ago; e.g. 10 minutes after the last update the network call is skipped and the
            // refresh is pushed 300,000 ms (five minutes) out. Requests for a single channel
            // always go to the network.
            BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
            BaseApplication.mainHandler.postDelayed(refreshRunnable, 300000L);

        } else {
            // Fills the service fields from the requested channel when prepareChannels has not
            // supplied them.
            if (TextUtils.isEmpty(servicePoserId) && channel != null)
                servicePoserId = channel.servicePoserId;

            if (TextUtils.isEmpty(servicePoser) && channel != null)
                servicePoser = channel.servicePoser;

            if (TextUtils.isEmpty(contentOwner) && channel != null)
                contentOwner = channel.contentOwner;



            // A full fetch queries all joined uris, a single fetch only the channel's uri; toList
            // gathers every BulkContent into one list, so onNext runs once.
            CoreApiManager.getBulkContent(servicePoserId, servicePoser, contentOwner, channel == null ? contentUris : channel.contentUri, "4G", true)
                    .subscribeOn(Schedulers.threadPoolForIO())
                    .toList()
                    .subscribe(new AbstractObserver<List<BulkContent>>() {
                        @Override
                        public void onNext(List<BulkContent> bulkContents) {
                            handleContents(bulkContents);
                        }

                        public void handleContents(List<BulkContent> bulkContents) {
                            // A full fetch replaces the cache wholesale, so uris missing from the
                            // response drop out.
                            if (channel == null)
                                contentCache.clear();

                            for (BulkContent content : bulkContents) {
                                // Without a listener each item is cached, and the timestamp and
                                // the five minute refresh are renewed once per item.
                                if (listener != null) {
                                    listener.onContentUrl(content.url);
                                } else {
                                    contentCache.put(content.contentUri, content.url);
                                    PreferencesManager.getInstance().putLong("BULK_CONTENTS_LAST_UPDATE", new Date().getTime());

                                    BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
                                    BaseApplication.mainHandler.postDelayed(refreshRunnable, 300000L);
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            super.onError(e);
                            // The listener still gets one callback on failure, with an empty
                            // string.
                            if (listener != null)
                                listener.onContentUrl("");
                            // Only full fetches are retried after five minutes; a failed
                            // single-channel fetch is not rescheduled.
                            if (channel == null) {
                                BaseApplication.mainHandler.removeCallbacks(refreshRunnable);
                                BaseApplication.mainHandler.postDelayed(refreshRunnable, 300000L);
                            }
                        }
                    });
        }
    }

    /**
     * Receives one stream URL per call, or an empty string when the fetch failed.
     */
    public interface BulkContentListener {
        void onContentUrl(String url);
    }
}
