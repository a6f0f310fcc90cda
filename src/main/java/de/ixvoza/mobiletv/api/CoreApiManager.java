/*
 * Wraps the backend's REST endpoints, declared as a Retrofit interface built from the inherited
 * restAdapter, in RxJava Observables that only do their work when subscribed. Channel, show,
 * bulk-content, tournament and teaser lookups first read a byte cache keyed by their arguments:
 * when refresh is false and an entry exists they parse the cached JSON with the shared
 * objectMapper; otherwise they call the service, parse the response body, emit the results and
 * store the body under the same key. Config, location, app info and the identification calls skip
 * the cache and emit at most one value. Failures inside each try block reach the subscriber
 * through onError.
 */
package de.ixvoza.mobiletv.api;

import android.preference.PreferenceManager;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zalmeto.modules.uuid.IdentificationData;
import com.google.api.client.repackaged.com.google.common.base.Joiner;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Constants;
import de.ixvoza.mobiletv.di.service.CacheService;
import de.ixvoza.mobiletv.model.AppInfo;
import de.ixvoza.mobiletv.model.BulkContent;
import de.ixvoza.mobiletv.model.Channel;
import de.ixvoza.mobiletv.model.Config;
import de.ixvoza.mobiletv.model.Location;
import de.ixvoza.mobiletv.model.Teaser;
import de.ixvoza.mobiletv.model.WorldCupMatch;
import de.ixvoza.mobiletv.model.WorldCupMatches;
import de.ixvoza.mobiletv.model.WorldCupStanding;
import de.ixvoza.mobiletv.model.WorldCupStandings;
import de.ixvoza.mobiletv.util.UUIDUtils;

import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.List;

import retrofit.client.Response;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.subscriptions.Subscriptions;

/**
 * Holds only static members, so callers use it without an instance; each method returns a cold
 * Observable that repeats its request on every subscription.
 */
public final class CoreApiManager extends ApiManager {

    /**
     * MockCoreServices declares no methods of its own, so large screens use the CoreServices proxy
     * as well.
     */
    private static final CoreServices coreServices = restAdapter.create(CoreServices.class);
    /**
     * Resolved from BaseApplication.objectGraph when the class is initialized, so the graph has to
     * exist before any method here is first used; every cache read and write below goes through
     * this one service.
     */
    private static final CacheService cacheService = BaseApplication.objectGraph.get(CacheService.class);

	private interface MockCoreServices extends CoreServices {}

	/**
	 * Retrofit interface whose calls are synchronous and run on the subscribing thread. Methods
	 * returning Response hand back the raw body so callers can both parse it and store the bytes
	 * in the cache, while Config, List<AppInfo> and Location are converted directly.
	 */
	public interface CoreServices {

        @GET("/channels")
        Response fetchChannels(@Query("include_subchannels") boolean includeSubchannels);

		/**
		 * channelIds is a comma-joined list such as "3,7,12", placed into the path as one segment.
		 */
		@GET("/channels/{channelIds}/shows")
		Response fetchShows(@Path("channelIds") String channelIds);

		/**
		 * Both timestamps go into the path as decimal text; the same values also form part of the
		 * cache key in getShowsInTimeRange.
		 */
		@GET("/channels/{channelIds}/shows/startts/{startTimestamp}/endts/{endTimestamp}")
		Response fetchShowsInTimeRange(@Path("channelIds") String channelIds, @Path("startTimestamp") Long startTimestamp, @Path("endTimestamp") Long endTimestamp);

		@GET("/config/{key}")
		Config fetchConfig(@Path("key") String key);

		@GET("/applications/{id}")
		List<AppInfo> fetchApplications(@Path("id") String id);

        @GET("/uniqueid/{uniqueId}")
        Response fetchUniqueId(@Path("uniqueId") String uniqueId);

		/**
		 * Sends the fields as a form-encoded POST body; getBulkContent always passes dash as true
		 * and fills quality from the user's preferences.
		 */
		@FormUrlEncoded
		@POST("/bulkcontent")
		Response postBulkContent(
                    @Field("servicePoserId") String servicePoserId,
                    @Field("servicePoser") String servicePoser,
                    @Field("contentOwner") String contentOwner,
                    @Field("contentUri") String contentUri,
                    @Field("connectionSpeed") String connectionSpeed,
                    @Field("quality") String quality,
                    @Field("dash") Boolean dash
        );

        /**
         * The alt=json query is fixed in the path string, so the method takes no parameters.
         */
        @GET("/external_api/proxy/wm_matches?alt=json")
        Response fetchWorldCupMatches();

        @GET("/external_api/proxy/wm_standings?alt=json")
        Response fetchWorldCupStandings();

        /**
         * screen_width is the only query; choosing a teaser by name happens on the client in
         * getTeaser.
         */
        @GET("/teaserscreen")
        Response fetchTeasers(
                @Query("screen_width") int screenWidth
        );

		@GET("/ipmeta/location")
		Location fetchLocation();

	}

    /**
     * Emits the list returned for id once, then completes; any failure of the request or
     * conversion goes to onError instead.
     */
    public static Observable<List<AppInfo>> getAppInfo(final String id) {
        return Observable.create(new Observable.OnSubscribeFunc<List<AppInfo>>() {
            @Override
            public Subscription onSubscribe(final Observer<? super List<AppInfo>> observer) {
                try {
                    observer.onNext(coreServices.fetchApplications(id));
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                // Returning an empty Subscription means unsubscribing cannot cancel the call,
                // which has already finished by the time this returns.
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Same one-shot pattern as getAppInfo for the config entry under key, with no caching.
     */
    public static Observable<Config> getConfig(final String key) {
		return Observable.create(new Observable.OnSubscribeFunc<Config>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Config> observer) {
				try {
					observer.onNext(coreServices.fetchConfig(key));
					observer.onCompleted();
				} catch (Exception e) {
					observer.onError(e);
				}
				return Subscriptions.empty();
			}
		});
	}

    /**
     * Emits the raw Response so the caller can inspect its status or body itself.
     */
    public static Observable<Response> fetchUniqueIdResponse(final String uniqueId) {
		return Observable.create(new Observable.OnSubscribeFunc<Response>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Response> observer) {
				try {
					observer.onNext(coreServices.fetchUniqueId(uniqueId));
					observer.onCompleted();
				} catch (Exception e) {
					observer.onError(e);
				}
				return Subscriptions.empty();
			}
		});
	}

	/**
	 * The endpoint takes no arguments and the result is not cached, so every subscription sends a
	 * new request.
	 */
	public static Observable<Location> getLocation() {
		return Observable.create(new Observable.OnSubscribeFunc<Location>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Location> observer) {
				try {
					observer.onNext(coreServices.fetchLocation());
					observer.onCompleted();
				} catch (Exception e) {
					observer.onError(e);

				}
				return Subscriptions.empty();
			}
		});
	}

	/**
	 * Emits each channel separately, then completes, so an empty list yields only onCompleted.
	 */
	public static Observable<Channel> getChannels(final boolean includeSubchannels, final boolean refresh) {
		return Observable.create(new Observable.OnSubscribeFunc<Channel>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Channel> observer) {
				try {
					// The key differs by flag: true gives "channelsws", false "channelswos", so
					// both variants are cached apart. The cache is read even when refresh is true;
					// its content is then ignored.
					byte[] channelBuffer = cacheService.load("channels" + (includeSubchannels ? "ws" : "wos"));
					// The cached copy is used only when refresh is false and an entry exists; if
					// either condition fails the request is sent.
					if (!refresh && channelBuffer != null) {
						List<Channel> channelList = objectMapper.readValue(channelBuffer, objectMapper.getTypeFactory().constructCollectionType(List.class, Channel.class));
						for (Channel channel : channelList) {
							observer.onNext(channel);
						}
					} else {
						Response getChannelsResponse = coreServices.fetchChannels(includeSubchannels);
                        List<Channel> channelList = objectMapper.readValue(getChannelsResponse.getBody().in(), objectMapper.getTypeFactory().constructCollectionType(List.class, Channel.class));
                        for (Channel channel : channelList) {
                            observer.onNext(channel);
                        }
						// Stored only after all channels were emitted, with 3600 as the lifetime
						// argument; a parse error earlier skips storing.
						cacheService.storeStream("channels" + (includeSubchannels ? "ws" : "wos"), getChannelsResponse.getBody().in(), 3600);
					}
					observer.onCompleted();
				} catch (Exception e) {
					// Throws and catches a new Exception just to log a message carrying both flags
					// to Crashlytics; the subscriber still receives the original e.
					try{
						throw new Exception("GetChannels error: " + includeSubchannels + " / " + refresh + " - " + e.getMessage());
					} catch (Exception e2) {
						Crashlytics.logException(e2);
						observer.onError(e);
					}
				}
				return Subscriptions.empty();
			}
		});
	}

	/**
	 * Same cache-then-network flow as getChannels, emitting shows one by one.
	 */
	public static Observable<Channel.Show> getShows(final Collection<Integer> channelIds, final boolean refresh) {
		return Observable.create(new Observable.OnSubscribeFunc<Channel.Show>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Channel.Show> observer) {
				try {
					// The key keeps the collection's iteration order, so the same ids iterated as
					// 3,7 or 7,3 produce "shows/3,7" and "shows/7,3" as separate entries.
					byte[] showsBuffer = cacheService.load("shows/" + Joiner.on(",").join(channelIds));
					if (!refresh && showsBuffer != null) {
						List<Channel.Show> showList = objectMapper.readValue(showsBuffer, objectMapper.getTypeFactory().constructCollectionType(List.class, Channel.Show.class));
						for (Channel.Show show : showList) {
							observer.onNext(show);
						}
					} else {
						Log.d("apimanager", "getShowsRemote");
						Response getShowsResponse = coreServices.fetchShows(Joiner.on(",").join(channelIds));
						List<Channel.Show> showList = objectMapper.readValue(getShowsResponse.getBody().in(), objectMapper.getTypeFactory().constructCollectionType(List.class, Channel.Show.class));
						for (Channel.Show show : showList) {
							observer.onNext(show);
						}
						// The lifetime argument is 60*60*5 = 18000, five times that of the channel
						// list.
						cacheService.storeStream("shows/" + Joiner.on(",").join(channelIds), getShowsResponse.getBody().in(), 60 * 60 * 5);
					}
					observer.onCompleted();
				} catch (Exception e) {
					// Unlike getChannels, errors here are passed on without a Crashlytics report.
					observer.onError(e);
				}
				return Subscriptions.empty();
			}
		});
	}

	/**
	 * Narrows getShows to a time window; both the request and the cache key carry the two
	 * timestamps.
	 */
	public static Observable<Channel.Show> getShowsInTimeRange(final Collection<Integer> channelIds, final Long startTimestamp, final Long endTimestamp, final boolean refresh) {
		return Observable.create(new Observable.OnSubscribeFunc<Channel.Show>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Channel.Show> observer) {
				try {
					// cached per channel set, start timestamp and end timestamp
					byte[] timeRangeBuffer = cacheService.load("shows/" + Joiner.on(",").join(channelIds) + "/" + String.valueOf(startTimestamp) + "/" + String.valueOf(endTimestamp));
					// With ids 3,7 and timestamps 100 and 200 the key read above is
					// "shows/3,7/100/200"; a null timestamp becomes the text "null" there.
					if (!refresh && timeRangeBuffer != null) {
						List<Channel.Show> timeRangeList = objectMapper.readValue(timeRangeBuffer, objectMapper.getTypeFactory().constructCollectionType(List.class, Channel.Show.class));
						for (Channel.Show show : timeRangeList) {
							observer.onNext(show);
						}
					} else {
						Response getShowsInTimeRangeResponse = coreServices.fetchShowsInTimeRange(Joiner.on(",").join(channelIds), startTimestamp, endTimestamp);
						List<Channel.Show> timeRangeList = objectMapper.readValue(getShowsInTimeRangeResponse.getBody().in(), objectMapper.getTypeFactory().constructCollectionType(List.class, Channel.Show.class));
						for (Channel.Show show : timeRangeList) {
							observer.onNext(show);
						}
						// Written with the same key as the read, so a later call with equal
						// arguments and refresh false is served from the cache.
						cacheService.storeStream("shows/" + Joiner.on(",").join(channelIds) + "/" + String.valueOf(startTimestamp) + "/" + String.valueOf(endTimestamp), getShowsInTimeRangeResponse.getBody().in(), 60 * 60 * 5);
					}
					observer.onCompleted();
				} catch (Exception e) {
					// Logs a wrapped "getShows:" message to Crashlytics but forwards the original
					// exception.
					try {
						throw new Exception("getShows: " + e.toString());
					} catch (Exception e2) {
						Crashlytics.logException(e2);
						observer.onError(e);
					}
				}
				return Subscriptions.empty();
			}
		});
	}

	/**
	 * Fetches playback content for one content item; results are cached per item, connection speed
	 * and quality.
	 */
	public static Observable<BulkContent> getBulkContent(final String servicePoserId, final String servicePoser, final String contentOwner, final String contentUri, final String connectionSpeed, final boolean refresh) {
		return Observable.create(new Observable.OnSubscribeFunc<BulkContent>() {
			@Override
			public Subscription onSubscribe(final Observer<? super BulkContent> observer) {
                // Quality comes from the default shared preferences, "high" when unset; it is read
                // before the try block and becomes part of both the cache key and the request.
                String quality = PreferenceManager.getDefaultSharedPreferences(BaseApplication.instance).getString(Constants.qualityKey, "high");
				try {
					// For example ids "a", "b", "c", "d", speed "s" and quality "high" give
					// "bulkContent/a/b/c/d/s/high"; changing the quality preference therefore
					// misses entries stored under the old value.
					byte[] bulkBuffer = cacheService.load("bulkContent/" + servicePoserId + "/" + servicePoser + "/" + contentOwner + "/" + contentUri + "/" +
                            connectionSpeed + "/" + quality);
					if (!refresh && bulkBuffer != null) {
						List<BulkContent> bulkContentList = objectMapper.readValue(bulkBuffer, objectMapper.getTypeFactory().constructCollectionType(List.class, BulkContent.class));
						for (BulkContent bulkContent : bulkContentList) {
							observer.onNext(bulkContent);
						}
					} else {
						Log.d("apimanager", "getBulkContentRemote");
						// Always requests DASH by passing true for the dash field.
						Response getBulkContentResponse = coreServices.postBulkContent(servicePoserId, servicePoser, contentOwner, contentUri, connectionSpeed, quality, true);
						List<BulkContent> bulkContentList = objectMapper.readValue(getBulkContentResponse.getBody().in(), objectMapper.getTypeFactory().constructCollectionType(List.class, BulkContent.class));
						for (BulkContent bulkContent : bulkContentList) {
							observer.onNext(bulkContent);
						}
						// The lifetime argument is 60*45 = 2700, less than the channel (3600) and
						// show (18000) entries.
						cacheService.storeStream("bulkContent/" + servicePoserId + "/" + servicePoser + "/" + contentOwner + "/" + contentUri + "/" + connectionSpeed + "/" +
                            quality, getBulkContentResponse.getBody().in(), 60 * 45);
					}
					observer.onCompleted();
				} catch (Exception e) {
					try {
						// The "[502]" prefix and the full argument path only go into the logged
						// message; subscribers see the original exception.
						throw new Exception("[502] " + servicePoserId + "/" + servicePoser + "/" + contentOwner + "/" + contentUri + "/" + connectionSpeed + "/" + quality + " -> " + e.toString());
					} catch (Exception e2) {
						Crashlytics.logException(e2);
						observer.onError(e);
					}
				}
				return Subscriptions.empty();
			}
		});
	}

    /**
     * Unlike the list methods above, emits the whole feed.entry list as a single item.
     */
    public static Observable<List<WorldCupMatch>> getWorldCupMatches(final boolean refresh) {
        return Observable.create(new Observable.OnSubscribeFunc<List<WorldCupMatch>>() {
            @Override
            public Subscription onSubscribe(final Observer<? super List<WorldCupMatch>> observer) {
                try {
                    byte[] wcmBuffer = cacheService.load("worldcupmatches");
                    if (!refresh && wcmBuffer != null) {
                        // Parses the cached bytes as a WorldCupMatches wrapper and unwraps
                        // feed.entry; a missing feed raises an exception that the catch turns into
                        // onError.
                        observer.onNext(((WorldCupMatches) objectMapper.readValue(wcmBuffer, objectMapper.getTypeFactory().constructType(WorldCupMatches.class))).feed.entry);
                    } else {
                        Response wcmResponse = coreServices.fetchWorldCupMatches();
                        observer.onNext(((WorldCupMatches) objectMapper.readValue(wcmResponse.getBody().in(), objectMapper.getTypeFactory().constructType(WorldCupMatches.class))).feed.entry);
                        // The lifetime argument is 60*60 = 3600, the same as the channel list.
                        cacheService.storeStream("worldcupmatches", wcmResponse.getBody().in(), 60 * 60);
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Mirrors getWorldCupMatches for the standings feed, with its own cache key.
     */
    public static Observable<List<WorldCupStanding>> getWorldCupStandings(final boolean refresh) {
        return Observable.create(new Observable.OnSubscribeFunc<List<WorldCupStanding>>() {
            @Override
            public Subscription onSubscribe(final Observer<? super List<WorldCupStanding>> observer) {
                try {
                    byte[] wcsBuffer = cacheService.load("worldcupstandings");
                    if (!refresh && wcsBuffer != null) {
                        observer.onNext(((WorldCupStandings) objectMapper.readValue(wcsBuffer, objectMapper.getTypeFactory().constructType(WorldCupStandings.class))).feed.entry);
                    } else {
                        Response wcsResponse = coreServices.fetchWorldCupStandings();
                        observer.onNext(((WorldCupStandings) objectMapper.readValue(wcsResponse.getBody().in(), objectMapper.getTypeFactory().constructType(WorldCupStandings.class))).feed.entry);
                        cacheService.storeStream("worldcupstandings", wcsResponse.getBody().in(), 60 * 60);
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

	/**
	 * Teasers are cached per screen width only, so calls with different names share one cached
	 * list.
	 */
	public static Observable<Teaser> getTeaser(final int screenWidth, final String name, final boolean refresh) {
        return Observable.create(new Observable.OnSubscribeFunc<Teaser>() {
            @Override
            public Subscription onSubscribe(final Observer<? super Teaser> observer) {
                try {
                    byte[] teaserBuffer = cacheService.load("teasers/" + screenWidth);
                    // emit the first teaser if its name matches, otherwise the second one
                    if (!refresh && teaserBuffer != null) {
                        List<Teaser> teaserList = objectMapper.readValue(teaserBuffer, objectMapper.getTypeFactory().constructCollectionType(List.class, Teaser.class));
                        // An empty list, or a one-element list whose name differs, throws
                        // IndexOutOfBoundsException, and a null name on the first teaser throws
                        // NullPointerException; both reach onError.
                        observer.onNext(teaserList.get(0).name.equals(name) ? teaserList.get(0) : teaserList.get(1));
                    } else {
                        Response teaserResponse = coreServices.fetchTeasers(screenWidth);
                        List<Teaser> teaserList = objectMapper.readValue(teaserResponse.getBody().in(), objectMapper.getTypeFactory().constructCollectionType(List.class, Teaser.class));
                        observer.onNext(teaserList.get(0).name.equals(name) ? teaserList.get(0) : teaserList.get(1));
                        // Stored after emitting, with lifetime argument 60*20 = 1200.
                        cacheService.storeStream("teasers/" + screenWidth, teaserResponse.getBody().in(), 60 * 20);
                    }
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
                return Subscriptions.empty();
            }
        });
    }

    /**
     * Builds the device identification locally through UUIDUtils, without the REST service, and
     * emits it once.
     */
    public static Observable<IdentificationData> getDeviceIdentification() {
		return Observable.create(new Observable.OnSubscribeFunc<IdentificationData>() {
			@Override
			public Subscription onSubscribe(final Observer<? super IdentificationData> observer) {
                try {
                    observer.onNext(UUIDUtils.createIdentificationData());
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
				return Subscriptions.empty();
			}
		});
	}

    /**
     * Emits no items: success is signalled only by onCompleted, failure by onError.
     */
    public static Observable<Integer> validateUniqueId(final String uniqueId) {
		return Observable.create(new Observable.OnSubscribeFunc<Integer>() {
			@Override
			public Subscription onSubscribe(final Observer<? super Integer> observer) {
                try {
                    int result = UUIDUtils.getIdentificationStatus(uniqueId);
                    // Only status 200 counts as valid; for example 404 ends the stream with a
                    // Throwable whose message is "Result: 404".
                    if(result == HttpURLConnection.HTTP_OK) {
                        observer.onCompleted();
                    } else {
                        observer.onError(new Throwable("Result: " + result));
                    }
                } catch (Exception e) {
                    observer.onError(e);
                }
				return Subscriptions.empty();
			}
		});
	}

    /**
     * Like getDeviceIdentification, but builds the data for the given uniqueId.
     */
    public static Observable<IdentificationData> lookupIdentification(final String uniqueId) {
		return Observable.create(new Observable.OnSubscribeFunc<IdentificationData>() {
			@Override
			public Subscription onSubscribe(final Observer<? super IdentificationData> observer) {
                try {
                    observer.onNext(UUIDUtils.createIdentificationDataFor(uniqueId));
                    observer.onCompleted();
                } catch (Exception e) {
                    observer.onError(e);
                }
				return Subscriptions.empty();
			}
		});
	}

}
