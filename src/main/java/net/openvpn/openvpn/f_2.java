package net.openvpn.openvpn;

import android.content.SharedPreferences;

/**
 * The preferences helper over a SharedPreferences. Writes are applied at once.
 */
public class f_2 {
    private final SharedPreferences prefs;

    public f_2(final SharedPreferences prefs) {
        this.prefs = prefs;
    }

    public boolean a(final String key) {
        return this.prefs.contains(key);
    }

    public void b(final String key) {
        this.prefs.edit().remove(key).apply();
    }

    public boolean d(final String key, final boolean def) {
        return this.prefs.getBoolean(key, def);
    }

    /**
     * Returns null when the key is absent.
     */
    public String f(final String key) {
        return this.prefs.getString(key, null);
    }

    public void i(final String key, final boolean value) {
        this.prefs.edit().putBoolean(key, value).apply();
    }

    public void k(final String key, final String value) {
        this.prefs.edit().putString(key, value).apply();
    }
}
