package net.openvpn.openvpn;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The settings of the current connection: the extras of a connect request that carry the given
 * prefix, keyed without it.
 */
public class VpnConfig {
    private final Map<String, Object> values = new HashMap<>();

    public VpnConfig(final Bundle extras, final String prefix) {
        for (final String key : extras.keySet()) {
            if (key.startsWith(prefix)) {
                this.values.put(key.substring(prefix.length()), extras.get(key));
            }
        }
    }

    public String getString(final String key) {
        return (String) this.values.get(key);
    }
}
