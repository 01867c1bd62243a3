/*
 * The launcher activity shows a single text view that holds the service's last status message and
 * the connected time, and it refreshes that view on each state event. On creation it writes the
 * default settings, binds both services and, when it is started with a profile extra, asks for
 * that profile to connect with every other argument null. onDestroy unbinds both services.
 */
package com.eltatia.tunnel.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.eltatia.tunnel.service.OpenVPNService;

import java.util.Objects;

import net.openvpn.openvpn.PrefUtil;

import w4.a_2;

/**
 * The launcher screen: shows the last status message and the connected time.
 */
public class OpenVPNClient extends BaseVpnActivity {
    TextView status;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.status = new TextView(this);
        this.setContentView(this.status);
        this.ensureDefaultSettings(new PrefUtil(PreferenceManager.getDefaultSharedPreferences(this)));
        this.bindVpnService();
        this.bindInjectorService();
        // startLastProfile sends the profile under this extra.
        final String profile = this.getIntent().getStringExtra(a_2.a(4369284084787671684L));
        if (profile != null) {
            this.startVpnConnection(profile, null, null, null, null, null, false, null, null, null, null, null, null, null, false, null);
        }
        this.showStatus();
    }

    @Override
    public void onVpnStateChanged(final OpenVPNService.StatusEvent state) {
        this.showStatus();
    }

    private void showStatus() {
        // Objects.toString turns a null message or a null time, as before any event, into an empty
        // line instead of the text null.
        this.status.setText(Objects.toString(getLastStatusMessage(), "") + "\n" + Objects.toString(getConnectedTimeText(), ""));
    }

    @Override
    protected void onDestroy() {
        this.unbindVpnService();
        this.unbindInjectorService();
        super.onDestroy();
    }
}
