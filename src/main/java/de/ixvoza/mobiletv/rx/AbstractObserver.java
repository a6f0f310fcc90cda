/*
 * Base RxJava observer whose onCompleted and onNext do nothing, so subclasses override only what
 * they need and inherit the shared error handling. onError logs every error to Crashlytics and the
 * app log. For a Retrofit error with a 412 response, it turns one of two marker headers into an
 * app-wide event on the static event bus.
 */
package de.ixvoza.mobiletv.rx;

import com.crashlytics.android.Crashlytics;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.Log;
import de.ixvoza.mobiletv.event.AppEvent;

import retrofit.RetrofitError;
import retrofit.client.Header;

import rx.Observer;

public abstract class AbstractObserver<T> implements Observer<T>
{
    /**
     * Header names that mark a 412 response as a deprecated app id or a blocked IP; only the
     * header name is compared, never its value.
     */
    public static final String APP_DEPRECATED_HEADER = "X-APP-ID-DEPRECATED";
    public static final String IP_BLOCKED_HEADER = "X-IP-BLOCKED";


    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(final Throwable e) {
        Crashlytics.logException(e);
        Log.log(this.getClass().getSimpleName(), "", e);
        if (e instanceof RetrofitError) {
            final RetrofitError retrofitError = RetrofitError.class.cast(e);
            // Header inspection happens only for a 412 status; errors without a response, or with
            // other statuses, are only logged.
            if (retrofitError != null && retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 412) {
                // The first header matching either name decides the event and ends the loop, so at
                // most one event is posted even if both headers are present.
                for (final Header header : retrofitError.getResponse().getHeaders()) {
                    if (header.getName() != null && header.getName().contentEquals(APP_DEPRECATED_HEADER)) {
                        // With no event bus nothing is posted, but the loop still stops at the
                        // matching header.
                        if (BaseApplication.eventBus != null) {
                            BaseApplication.eventBus.post(AppEvent.VersionDeprecated);
                        }
                        break;
                    } else if (header.getName() != null && header.getName().contentEquals(IP_BLOCKED_HEADER)) {
                        if (BaseApplication.eventBus != null) {
                            BaseApplication.eventBus.post(AppEvent.IPRestriction);
                        }
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void onNext(final T t) {

    }
}
