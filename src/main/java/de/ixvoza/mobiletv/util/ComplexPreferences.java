package de.ixvoza.mobiletv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * SharedPreferences that keep whole objects, each stored as JSON text under its key.
 * putObject only edits; commit writes.
 */
public class ComplexPreferences {

    private static final ObjectMapper objectMapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private ComplexPreferences(Context context, String name, int mode) {
        preferences = context.getSharedPreferences(name, mode);
        editor = preferences.edit();
    }

    public static ComplexPreferences getComplexPreferences(Context context, String name, int mode) {
        return new ComplexPreferences(context, name, mode);
    }

    public void putObject(String key, Object object) {
        try {
            editor.putString(key, objectMapper.writeValueAsString(object));
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void commit() {
        editor.commit();
    }

    /**
     * Returns null when nothing is stored under key or the stored text does not read as type.
     */
    public <T> T getObject(String key, Class<T> type) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return objectMapper.readValue(json, type);
        } catch (IOException e) {
            return null;
        }
    }
}
