/*
 * Keeps a static, sorted list of day entries that the UI reads through getDays, backed by a
 * shared-preferences cache. loadCachedDays fills the list from the cache and notifies listeners,
 * falling back to loadDays when nothing is cached. loadDays fetches from OlympiaApiManager, sorts,
 * saves to the cache and then re-reads it through loadCachedDays. Listeners register with
 * addListener and learn of success or failure through OnDataLoadListener. isInFuture, hasStarted
 * and filterActiveDays compare date strings with the current time.
 */
package de.ixvoza.mobiletv.managers;

import android.content.Context;

import de.ixvoza.mobiletv.BaseApplication;
import de.ixvoza.mobiletv.api.OlympiaApiManager;
import de.ixvoza.mobiletv.model.OlympiaDay;
import de.ixvoza.mobiletv.model.SaveListOlympiaDays;
import de.ixvoza.mobiletv.rx.AbstractObserver;
import de.ixvoza.mobiletv.util.ComplexPreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class OlympiaSpecialManager {

	/**
	 * Static registry; callers must pair addListener with removeListener, or listeners stay
	 * referenced and keep being notified.
	 */
	private static List<OnDataLoadListener> listeners = new ArrayList<>();
	/**
	 * Same list object for the whole process; loadCachedDays replaces its contents in place, so
	 * references from getDays stay current.
	 */
	private static List<OlympiaDay> days = new ArrayList<>();
	
	
	public static void loadDays(){
		// The fetch runs on the computation scheduler, and results arrive on the main thread,
		// where the shared lists are modified.
		OlympiaApiManager.getInstance().getOlympiaDays().subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
		.subscribe(new AbstractObserver<List<OlympiaDay>>() {

            @Override
            public void onNext(List<OlympiaDay> olympiaDays) {
                processDays(olympiaDays);

            }

            // After a successful fetch, listeners have already heard dataHasLoaded from
            // loadCachedDays in processDays, and they hear it again here.
            @Override
            public void onCompleted() {
                if (listeners!=null){
                    for (OnDataLoadListener listener : listeners) {
                        listener.dataHasLoaded();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {
                if (listeners!=null){
                    for (OnDataLoadListener listener : listeners) {
                        listener.dataLoadError(e);
                    }
                }
            }

            public void processDays(List<OlympiaDay> dayList) {
                // Sorting uses OlympiaDay's natural order, so the cached copy and the exposed list
                // share that order.
                Collections.sort(dayList);
                saveDays(dayList);
                loadCachedDays();
            }

        });
	}
	
	public static void loadCachedDays(){
		// The cache entry is key "olympia-days" in preference file "shared-pref"; saveDays writes
		// the same key.
		SaveListOlympiaDays olympiaDays = ComplexPreferences.getComplexPreferences(BaseApplication.instance, "shared-pref", Context.MODE_PRIVATE).getObject("olympia-days", SaveListOlympiaDays.class);
		if (olympiaDays != null){
			days.clear();
            days.addAll(olympiaDays.getOlympiaDays());
			for (OnDataLoadListener listener : listeners) {
				listener.dataHasLoaded();
			}	
		}
		else{
			// No cache yet: fetch from the network, whose handler saves the days and then comes
			// back here.
			loadDays();
		}
	}
	
	public static List<OlympiaDay> getDays(){
		return days;
	}
	
	private static void saveDays(List<OlympiaDay> days){
		SaveListOlympiaDays saveDays = new SaveListOlympiaDays();
		saveDays.setOlympiaDays(days);
        ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(BaseApplication.instance, "shared-pref", Context.MODE_PRIVATE);
        complexPreferences.putObject("olympia-days", saveDays);
        complexPreferences.commit();
	}
	
	public static void addListener(OnDataLoadListener listener){
		listeners.add(listener);
	}
	
	public static void removeListener(OnDataLoadListener listener){
		listeners.remove(listener);		
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" in the device's default zone. A string that fails to parse
	 * counts as not in the future, so the method returns false.
	 */
	public static boolean isInFuture(String datestring){
		boolean isInFuture = false;
		long now = Calendar.getInstance().getTimeInMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try{
			Date parsed = formatter.parse(datestring);
			if(now < parsed.getTime()){
				isInFuture = true;
			}
		}
		catch(ParseException e){
			e.printStackTrace();
		}
		return isInFuture;
	}
	
	/**
	 * Looks at the first show's start, so day.shows must not be empty; an unparseable start counts
	 * as started.
	 */
	public static boolean hasStarted(OlympiaDay day){
		return !isInFuture(day.shows.get(0).start);
	}
	
	/**
	 * Returns a new list holding the days whose endTime is still ahead; a day with an unparseable
	 * endTime is dropped.
	 */
	public static List<OlympiaDay> filterActiveDays(List<OlympiaDay> days){
		List<OlympiaDay> filteredDays = new ArrayList<>();
		for (int i = 0, l = days.size(); i < l; i++) {
			OlympiaDay day = days.get(i);
			if(isInFuture(day.endTime)){
				filteredDays.add(day);
			}		
		}
		
		return filteredDays;
	}
	
	
	/**
	 * Callback set notified after the cached days are installed or after a fetch completes, and on
	 * fetch errors.
	 */
	public interface OnDataLoadListener {
		 void dataHasLoaded();
		 void dataLoadError(Throwable t);
	}
	
}
