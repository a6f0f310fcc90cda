/*
 * Saves the teaser and recommendation lists by Java serialization into the files "teasers" and
 * "recommendations" in the app's files directory, and reads them back. Only saveTeasers records
 * PREF_CACHE_LAST_UPDATE_MILLIS, the time fetchTeasers uses to judge cache age. Each load returns
 * null on any failure, such as a missing or unreadable file, and callers treat that as a cache
 * miss. Save failures are swallowed.
 */
package netm.de.teaserview.service;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Date;
import java.util.List;

import netm.de.teaserview.model.Recommendation;
import netm.de.teaserview.model.Teaser;
import netm.de.teaserview.util.Log;

/**
 * This class encapsulates the caching functionality of the TeaserView plugin
 */
public class CacheManager {
  private static CacheManager instance = null;

  /**
   * The instance is created on the first call and shared by every later caller.
   */
  public static CacheManager getInstance() {
    if (instance == null) {
      instance = new CacheManager();
    }

    return instance;
  }

  public void saveTeasers(Context context, List<Teaser> teasers) {
    try {
      File cacheFile = new File(context.getFilesDir(), "teasers");

      // The old file is removed before writing, so the new stream starts from an empty file.
      if (cacheFile.exists()) {
        // delete old cache file
        cacheFile.delete();
      }

      FileOutputStream fos = new FileOutputStream(cacheFile);
      try {
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(teasers);
        oos.close();
      } finally {
        fos.close();
      }

      // The timestamp is written only after the teasers file is fully written. An exception from
      // here, such as uninitialized preferences, is swallowed, and then no timestamp is stored.
      PreferencesManager.getInstance().putLong("PREF_CACHE_LAST_UPDATE_MILLIS", new Date().getTime());
      Log.log("Saved: " + new Date().getTime());
    } catch (Exception e) {
    }
  }

  @SuppressWarnings("unchecked")
  public List<Teaser> loadTeasers(Context context) {
    List<Teaser> cacheTeasers = null;
    try {
      File cacheFile = new File(context.getFilesDir(), "teasers");
      FileInputStream fis = new FileInputStream(cacheFile);
      try {
        ObjectInputStream ois = new ObjectInputStream(fis);
        cacheTeasers = (List<Teaser>) ois.readObject();
        ois.close();
      } finally {
        fis.close();
      }
    } catch (Exception e) {
      // Any failure, including a missing file or a cast or class mismatch, yields null rather than
      // a partial list.
      cacheTeasers = null;
    }

    return cacheTeasers;
  }

  public void saveRecommendations(Context context, List<Recommendation> recommendations) {
    try {
      File cacheFile = new File(context.getFilesDir(), "recommendations");

      if (cacheFile.exists()) {
        // delete old cache file
        cacheFile.delete();
      }

      FileOutputStream fos = new FileOutputStream(cacheFile);
      try {
        ObjectOutputStream oos = new ObjectOutputStream(fos);
        oos.writeObject(recommendations);
        oos.close();
      } finally {
        fos.close();
      }
    } catch (Exception e) {
    }
  }

  @SuppressWarnings("unchecked")
  public List<Recommendation> loadRecommendations(Context context) {
    List<Recommendation> cacheRecommendations = null;
    try {
      File cacheFile = new File(context.getFilesDir(), "recommendations");
      FileInputStream fis = new FileInputStream(cacheFile);
      try {
        ObjectInputStream ois = new ObjectInputStream(fis);
        cacheRecommendations = (List<Recommendation>) ois.readObject();
        ois.close();
      } finally {
        fis.close();
      }
    } catch (Exception e) {
      cacheRecommendations = null;
    }

    return cacheRecommendations;
  }
}
