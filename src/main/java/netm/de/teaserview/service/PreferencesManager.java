package netm.de.teaserview.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * This class encapsulates all shared preferences interaction. The singleton instance does not need to be kept alive, but shall be called with getInstance() every time a preference is read or written.
 */
public class PreferencesManager {
  private static PreferencesManager instance = null;
  private SharedPreferences preferences;

  public static PreferencesManager getInstance() {
    if (instance == null) {
      instance = new PreferencesManager();
    }

    return instance;
  }

  /**
   * Must be called before any getter or setter, otherwise preferences is null and every call
   * throws NullPointerException.
   */
  public void initialize(Context context) {
    preferences = PreferenceManager.getDefaultSharedPreferences(context);
  }

  public String getString(String key, String defaultValue) {
    return preferences.getString(key, defaultValue);
  }

  public long getLong(String key, long defaultValue) {
    return preferences.getLong(key, defaultValue);
  }

  public void putLong(String key, long value) {
    SharedPreferences.Editor editor = preferences.edit();
    editor.putLong(key, value);
    // apply writes to disk asynchronously, but getLong sees the new value at once.
    editor.apply();
  }
}
