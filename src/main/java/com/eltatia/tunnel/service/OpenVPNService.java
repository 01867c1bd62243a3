/*
 * Runs one tunnel at a time and reports its events to bound clients. onStartCommand dispatches by
 * action to connect, pause or resume, profile removal, or storing extras. connect builds a
 * VpnConfig from the prefixed extras, saves or looks up the profile text, appends any stored
 * extras, stops the previous tunnel and starts a new one. The tunnel's events come back through
 * onEvent, which moves them to the main thread, records them in the event queue and the static
 * status fields, tells every listener and updates the notification. Bound clients read that state
 * through the getters.
 */
package com.eltatia.tunnel.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.sh.lite.R;

import java.util.ArrayDeque;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import net.openvpn.openvpn.PrefUtil;
import net.openvpn.openvpn.Tunnel;
import net.openvpn.openvpn.VpnConfig;

import w4.a_2;

/**
 * Runs one tunnel at a time for the profile that a connect request names. Profiles and their extras
 * are kept in the default preferences, so a later request naming only the profile finds them.
 */
public class OpenVPNService extends VpnService {
    /**
     * Preference key prefixes: a profile named home is stored under profile:home and its extras
     * under extras:home.
     */
    private static final String PROFILE = "profile:";
    private static final String EXTRAS = "extras:";
    /**
     * Static, so the static getters can read it; it is set on CONNECTED and cleared on any error
     * or on DISCONNECTED.
     */
    private static Date connectTime;
    /**
     * The latest event as its name, a space and its info; clearState sets it back to null.
     */
    private static String lastStatusMessage;
    public VpnConfig config;
    private final IBinder binder = new LocalBinder();
    private final Set<EventListener> listeners = new CopyOnWriteArraySet<>();
    /**
     * One entry for each accepted event, oldest first; it grows until clearState empties it.
     */
    private final ArrayDeque<StatusEvent> events = new ArrayDeque<>();
    /**
     * onEvent posts to this handler, so the event queue, the status fields and the listener calls
     * change on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PrefUtil prefs;
    private Tunnel tunnel;
    private VpnStatus vpnStatus;
    private LogEntry lastLogEntry;

    /**
     * Told on the main thread.
     */
    public interface EventListener {
        void onVpnStateChanged(StatusEvent event);

        void onLogMessage(LogEntry entry);

        void onVpnStateReset();

        /**
         * The tap intent of the notification shown while connected, or null.
         */
        PendingIntent getPendingIntent(int category);
    }

    /**
     * The handle on the running tunnel.
     */
    public interface Management {
        void pause(String reason);

        void resume();

        void stop();
    }

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    public static class StatusEvent {
        public final String name;
        public final String info;
        public final boolean error;

        StatusEvent(final String name, final String info, final boolean error) {
            this.name = name;
            this.info = info;
            this.error = error;
        }
    }

    public static class LogEntry {
        public final Date time = new Date();
        public final String text;

        LogEntry(final String text) {
            this.text = text;
        }
    }

    public static class VpnStatus {
        private final boolean needsKeyAlias;

        VpnStatus(final boolean needsKeyAlias) {
            this.needsKeyAlias = needsKeyAlias;
        }

        /**
         * True when the profile holds no key, so the key must come from the KeyChain.
         */
        public boolean needsKeyAlias() {
            return this.needsKeyAlias;
        }
    }

    public static class TrafficStats {
        public final long bytesIn;
        public final long bytesOut;

        TrafficStats(final long bytesIn, final long bytesOut) {
            this.bytesIn = bytesIn;
            this.bytesOut = bytesOut;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.prefs = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(this));
    }

    @Override
    public IBinder onBind(final Intent intent) {
        // Only a bind intent with the expected action gets the local binder; any other bind is
        // left to VpnService's own onBind.
        return a_2.a(4369286133487071876L).equals(intent.getAction()) ? this.binder : super.onBind(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, final int flags, final int startId) {
        // Actions that match none of the branches below change nothing.
        final String action = intent.getAction();
        if (a_2.a(4369285506421846660L).equals(action)) {
            this.connect(intent);
        } else if (a_2.a(4369283655290942084L).equals(action)) {
            this.updatePause(intent.getBooleanExtra(a_2.a(4369283522146955908L), false), this);
        } else if (a_2.a(4369282525714543236L).equals(action)) {
            final String name = intent.getStringExtra(a_2.a(4369282375390687876L));
            // Removing a profile drops both its text and its stored extras, so a later connect by
            // name alone finds neither.
            this.prefs.remove(PROFILE + name);
            this.prefs.remove(EXTRAS + name);
        } else if (a_2.a(4369282169232257668L).equals(action)) {
            final String prefix = a_2.a(4369282255131603588L);
            // The profile name and the extras text are read from keys built on the same prefix;
            // the text is stored as it is and is appended at the next connect of that name.
            this.prefs.setString(EXTRAS + intent.getStringExtra(prefix + a_2.a(4369282018908402308L)), intent.getStringExtra(prefix + a_2.a(4369281980253696644L)));
        }
        return START_NOT_STICKY;
    }

    private void connect(final Intent intent) {
        // Only extras whose key starts with the prefix constant reach config, keyed without that
        // prefix.
        this.config = new VpnConfig(intent.getExtras(), a_2.a(4369285592321192580L));
        final String name = this.config.getString(a_2.a(4369285386162762372L));
        // Profile text sent with the request replaces the stored text; without it the stored text
        // for this name is used, which may still be null.
        String profile = this.config.getString(a_2.a(4369285347508056708L));
        if (profile != null) {
            this.prefs.setString(PROFILE + name, profile);
        } else {
            profile = this.prefs.getString(PROFILE + name);
        }
        // The name is kept under a fixed key, the same key AppTest sets before it calls
        // startLastProfile.
        this.prefs.setString(a_2.a(4369284325305840260L), name);
        // A profile with no key tag, or no profile at all, means a key alias must be asked for;
        // this is decided before the extras are appended, so a key tag that only appears in the
        // extras does not count.
        this.vpnStatus = new VpnStatus(profile == null || !profile.contains("<key>"));
        final String extras = this.prefs.getString(EXTRAS + name);
        if (extras != null) {
            profile = profile + "\n" + extras;
        }
        // The old tunnel is stopped before the field is replaced, and the check in onEvent then
        // drops any events it still sends.
        if (this.tunnel != null) {
            this.tunnel.stop();
        }
        // onEvent is the callback, and it receives the tunnel that raised each event.
        this.tunnel = new Tunnel(this.config.getString(a_2.a(4369284991025771140L)), this.config.getString(a_2.a(4369284956666032772L)), profile, this.config.getString(a_2.a(4369285171414397572L)), this::onEvent);
        this.tunnel.start();
    }

    /**
     * Called from the tunnel's thread; the event is handled on the main thread, unless a newer
     * connect has replaced that tunnel.
     */
    private void onEvent(final Tunnel source, final String name, final String info, final boolean error) {
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                // Events from a replaced tunnel are ignored, so a late DISCONNECTED from the old
                // tunnel can't clear the new tunnel's state.
                if (source != tunnel) {
                    return;
                }
                final StatusEvent event = new StatusEvent(name, info, error);
                events.add(event);
                lastStatusMessage = name + " " + info;
                if (name.equals("CONNECTED")) {
                    connectTime = new Date();
                } else if (error || name.equals("DISCONNECTED")) {
                    connectTime = null;
                }
                lastLogEntry = new LogEntry(lastStatusMessage);
                // Each listener gets the state change first and then the log entry made from the
                // same message.
                for (final EventListener listener : listeners) {
                    listener.onVpnStateChanged(event);
                    listener.onLogMessage(lastLogEntry);
                }
                showNotification();
            }
        });
    }

    private void showNotification() {
        final NotificationManager manager = this.getSystemService(NotificationManager.class);
        // With no connected time there is nothing to show, so notification 1 is cancelled.
        if (connectTime == null) {
            manager.cancel(1);
            return;
        }
        PendingIntent tap = null;
        // The first listener that returns a non-null intent supplies the tap action; the loop
        // still runs over the rest but asks them nothing.
        for (final EventListener listener : this.listeners) {
            if (tap == null) {
                tap = listener.getPendingIntent(0);
            }
        }
        // Creating a channel whose id already exists keeps the existing channel, so this call can
        // run on every event.
        manager.createNotificationChannel(new NotificationChannel("vpn", this.getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        // An ongoing notification under id 1, the same id cancelled above, whose text is the last
        // status message.
        manager.notify(1, new Notification.Builder(this, "vpn").setSmallIcon(R.drawable.openvpn_connected).setContentText(lastStatusMessage).setContentIntent(tap).setOngoing(true).build());
    }

    /**
     * Does nothing while no tunnel exists.
     */
    public void updatePause(final boolean pause, final Context caller) {
        if (this.tunnel != null) {
            if (pause) {
                this.tunnel.pause("by the user");
            } else {
                this.tunnel.resume();
            }
        }
    }

    public void addEventListener(final EventListener listener) {
        this.listeners.add(listener);
    }

    public void removeEventListener(final EventListener listener) {
        this.listeners.remove(listener);
    }

    public boolean isRunning() {
        // The tunnel object stays after it ends, so a tunnel is running only while its thread is
        // also alive.
        return this.tunnel != null && this.tunnel.isAlive();
    }

    public VpnStatus getVpnStatus() {
        return this.vpnStatus;
    }

    /**
     * Null until connected.
     */
    public static Date getConnectTime() {
        return connectTime;
    }

    public static String getLastStatusMessage() {
        return lastStatusMessage;
    }

    public ArrayDeque<StatusEvent> getEvents() {
        return this.events;
    }

    public TrafficStats getTrafficStats() {
        // Null before the first connect; after that it gives the latest tunnel's byte counts, even
        // once that tunnel has stopped.
        return this.tunnel == null ? null : new TrafficStats(this.tunnel.bytesIn.get(), this.tunnel.bytesOut.get());
    }

    /**
     * The newest log entry while a tunnel runs, else null.
     */
    public LogEntry getCurrentLogEntry() {
        return this.isRunning() ? this.lastLogEntry : null;
    }

    public LogEntry getLastLogEntry() {
        return this.lastLogEntry;
    }

    /**
     * Null when no tunnel runs.
     */
    public Management getManagement() {
        // The tunnel object itself serves as the Management handle.
        return this.isRunning() ? this.tunnel : null;
    }

    /**
     * Resets the event queue, the log entry and the status message, then tells each listener;
     * connectTime is left as it is.
     */
    public void clearState() {
        this.events.clear();
        this.lastLogEntry = null;
        lastStatusMessage = null;
        for (final EventListener listener : this.listeners) {
            listener.onVpnStateReset();
        }
    }
}
