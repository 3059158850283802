/*
 * Reads and writes single string, int and boolean values in one private preferences file. Each
 * setter saves with commit before it returns. Each getter falls back to the empty string, 0 or
 * false for a key never written.
 */
package com.solnenex.cidyaf.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesManager {

    private static final String PREFERENCES_NAME = "CidyafPreferences";
    private SharedPreferences preferences;

    public PreferencesManager(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public String getStringValue(String key) {
        return preferences.getString(key, "");
    }

    public void setStringValue(String key, String value) {
        // commit writes to disk before returning, so the value survives even if the process ends
        // right after, at the cost of blocking the calling thread.
        preferences.edit().putString(key, value).commit();
    }

    public int getIntValue(String key) {
        // A key stored under another type makes these getters throw ClassCastException, so each
        // key must keep a single type.
        return preferences.getInt(key, 0);
    }

    public void setIntValue(String key, int value) {
        preferences.edit().putInt(key, value).commit();
    }

    public boolean getBooleanValue(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBooleanValue(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }
}
