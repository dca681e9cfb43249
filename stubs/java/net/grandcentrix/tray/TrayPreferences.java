// Stand-in for the Tray preferences library's TrayPreferences: a small working replacement that stores
// each module's values as strings in the framework's SharedPreferences and runs the version hooks.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

public class TrayPreferences {
    /**
     * Values live in per-module SharedPreferences, so other processes do not see changes made
     * here, unlike Tray, which shares them through its ContentProvider.
     */
    private final SharedPreferences values;

    public TrayPreferences(Context context, String module, int version) {
        values = context.getSharedPreferences("tray_" + module, Context.MODE_PRIVATE);
        SharedPreferences versions = context.getSharedPreferences("tray_versions", Context.MODE_PRIVATE);
        int stored = versions.getInt(module, 0);
        if (stored != version) {
            if (stored == 0) {
                onCreate(version);
            } else if (stored < version) {
                onUpgrade(stored, version);
            } else {
                onDowngrade(stored, version);
            }
            versions.edit().putInt(module, version).commit();
        }
    }

    protected void onCreate(int initialVersion) {
    }

    protected void onUpgrade(int oldVersion, int newVersion) {
    }

    protected void onDowngrade(int oldVersion, int newVersion) {
    }

    public String getString(String key, String defaultValue) {
        return values.getString(key, defaultValue);
    }

    public int getInt(String key, int defaultValue) {
        String value = values.getString(key, null);
        return value == null ? defaultValue : Integer.parseInt(value);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        String value = values.getString(key, null);
        return value == null ? defaultValue : Boolean.parseBoolean(value);
    }

    public boolean put(String key, String value) {
        return values.edit().putString(key, value).commit();
    }

    public boolean put(String key, int value) {
        return put(key, String.valueOf(value));
    }

    public boolean put(String key, boolean value) {
        return put(key, String.valueOf(value));
    }
}
