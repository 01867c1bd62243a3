/*
 * A thin wrapper that reads from one SharedPreferences and writes each change through its own
 * editor.
 */
package net.openvpn.openvpn;

import android.content.SharedPreferences;

/**
 * The preferences helper over a SharedPreferences. Writes are applied at once.
 */
public class PrefUtil {
    private final SharedPreferences prefs;

    public PrefUtil(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean contains(final String key) {
        return this.prefs.contains(key);
    }

    public void remove(final String key) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after it sees the change.
        this.prefs.edit().remove(key).apply();
    }

    /**
     * def is returned when the key is absent.
     */
    public boolean getBoolean(final String key, final boolean def) {
        return this.prefs.getBoolean(key, def);
    }

    /**
     * Returns null when the key is absent.
     */
    public String getString(final String key) {
        return this.prefs.getString(key, null);
    }

    public void setBoolean(final String key, final boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public void setString(final String key, final String value) {
        this.prefs.edit().putString(key, value).apply();
    }
}
