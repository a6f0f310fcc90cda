/*
 * Keeps one shared wrapper around the app's default SharedPreferences and offers typed read and
 * write helpers for string, long and int values, plus key removal. init has to be called with a
 * Context before any getter or setter, because the preferences field stays null until then. Every
 * write opens an Editor and ends with apply, which updates the in-memory values at once and writes
 * them to disk in the background.
 */
package de.ixvoza.mobiletv.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferencesManager {

    private static PreferencesManager instance = null;

    private SharedPreferences preferences;

    /**
     * Creates the instance on the first call and returns that same object afterwards, but the
     * object has no preferences until init has run on it.
     */
    public static PreferencesManager getInstance() {
        if (instance == null) {
            instance = new PreferencesManager();
        }
        return instance;
    }

    /**
     * Call this once early with any Context. A later call points the wrapper at the default
     * preferences of the new Context.
     */
    public void init(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    /**
     * apply returns without waiting for the disk write, so a getString right after this call
     * already sees the new value.
     */
    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public long getLong(String key, long defaultValue) {
        return preferences.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Removing a key means later getters return the default value passed to them.
     */
    public void remove(String key) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }
}
