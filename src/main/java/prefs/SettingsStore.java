package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the "settings" SharedPreferences, such as the quiz sound switch.
 */
public class SettingsStore {
    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Android caches the preferences file, so each call may build a new store over it.
     */
    public static SettingsStore getInstance(Context context) {
        return new SettingsStore(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
