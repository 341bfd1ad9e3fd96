package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings kept in the "settings" SharedPreferences, such as the quiz sound switch.
 */
public class SettingsStore {
    private static SettingsStore instance;

    private final SharedPreferences preferences;

    private SettingsStore(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized SettingsStore getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsStore(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
