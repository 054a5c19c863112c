package com.cmstopcloud.librarys.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value settings (refresh times, text size, flags), kept in one SharedPreferences
 * file. A key is read back with the getter of the type it was saved as.
 */
public class XmlUtils {

    private static final String PREFS_NAME = "librarys_settings";
    private final SharedPreferences preferences;

    private XmlUtils(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Android keeps one SharedPreferences per file, so each call reads the same settings. */
    public static XmlUtils getInstance(Context context) {
        return new XmlUtils(context);
    }

    public void saveKey(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void saveKey(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveKey(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void saveKey(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public String getKeyStringValue(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public int getKeyIntValue(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public long getKeyLongValue(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public boolean getKeyBooleanValue(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void removeKey(String key) {
        preferences.edit().remove(key).apply();
    }
}
