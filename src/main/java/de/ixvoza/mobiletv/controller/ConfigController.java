/*
 * Exposes the app info and config requests of CoreApiManager as observables that run on the IO
 * pool and deliver on the main thread.
 */
package de.ixvoza.mobiletv.controller;

import de.ixvoza.mobiletv.api.CoreApiManager;
import de.ixvoza.mobiletv.model.AppInfo;
import de.ixvoza.mobiletv.model.Config;

import java.util.List;

import rx.Observable;
import rx.android.concurrency.AndroidSchedulers;
import rx.concurrency.Schedulers;

public abstract class ConfigController {

    public static Observable<List<AppInfo>> getAppInfo(String id) {
		return CoreApiManager.getAppInfo(id)
				.subscribeOn(Schedulers.threadPoolForIO())
				.observeOn(AndroidSchedulers.mainThread());
	}

    public static Observable<Config> getConfig(String key) {
        return CoreApiManager.getConfig(key)
                .subscribeOn(Schedulers.threadPoolForIO())
                .observeOn(AndroidSchedulers.mainThread());
    }
    
}
