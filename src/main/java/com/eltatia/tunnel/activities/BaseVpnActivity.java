/*
 * Base activity that binds to a VPN service and an injector service, and gives subclasses helpers
 * to send the VPN service commands as intents, read its state through the binding, show dialogs
 * and load a JSON configuration. Binding is asynchronous: the bind methods set their bound flags
 * at once, while the service fields stay null until the connection callbacks run, so every getter
 * that goes through vpnService returns null or does nothing before that and after unbinding. The
 * VPN connection callback registers this activity as an event listener and then calls
 * onVpnServiceBound, the hook subclasses override. Profile, certificate and user lists all come
 * from one JSON document, read from app storage or from a built-in encoded default.
 */
package com.eltatia.tunnel.activities;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.security.KeyChain;
import android.security.KeyChainAliasCallback;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import codec.Decoder;

import com.sh.lite.R;
import com.eltatia.tunnel.service.InjectorService;
import com.eltatia.tunnel.service.OpenVPNService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.text.DateFormat;
import java.util.ArrayDeque;
import java.util.Date;

import net.openvpn.openvpn.FileUtil;
import net.openvpn.openvpn.PrefUtil;
import net.openvpn.openvpn.VpnConfig;

import org.json.JSONArray;
import org.json.JSONObject;

import w4.a_2;

/**
 * Abstract so each screen supplies its own UI; the listener callbacks implemented here have empty
 * bodies or return null, so subclasses override only the ones they need.
 */
public abstract class BaseVpnActivity extends AppCompatActivity implements InjectorService.Listener, OpenVPNService.EventListener {
    private static final String TAG;
    /**
     * Static, so shared by every instance; this class never reads either field and only sets
     * sRunning to false when the class loads.
     */
    public static int sRequestCode;
    public static boolean sRunning;
    /**
     * Null until injectorConnection reports a connection, and again after a disconnect or
     * unbindInjectorService.
     */
    protected InjectorService injectorService;
    private OpenVPNService vpnService;
    private ServiceConnection vpnConnection;
    private ServiceConnection injectorConnection;
    /**
     * Records that bindService was called, not that the connection arrived; the unbind methods
     * rely on this to release a bind whose callback never came.
     */
    private boolean vpnBound;
    private boolean injectorBound;

    /**
     * Receives the result of requestPrivateKeyAlias; the chooser result is delivered through a
     * Handler on the thread that made the request.
     */
    protected interface AliasCallback {
        void onAliasChosen(String str);
    }

    static {
        TAG = a_2.a(4369278677423846020L);
        sRunning = false;
    }

    /**
     * Each activity instance owns its own pair of connections, and the same object must be passed
     * to both bindService and unbindService.
     */
    public BaseVpnActivity() {
        this.vpnService = null;
        this.vpnConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                vpnService = ((OpenVPNService.LocalBinder) service).getService();
                Log.d(a_2.a(4369308471611978372L), a_2.a(4369308394302567044L) + vpnService.toString());
                // The listener is added before the hook runs, so a subclass reacting in
                // onVpnServiceBound already receives events.
                vpnService.addEventListener(BaseVpnActivity.this);
                onVpnServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                Log.d(a_2.a(4369308265453548164L), a_2.a(4369308188144136836L));
                // Only the reference is cleared; vpnBound stays true so unbindVpnService still
                // releases the bind.
                vpnService = null;
            }
        };
        this.injectorConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                injectorService = ((InjectorService.LocalBinder) binder).getService();
                injectorService.registerListener(BaseVpnActivity.this);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                injectorService = null;
            }
        };
    }

    /**
     * Hours are not wrapped at 24. Example: 3725 seconds gives sec 3725 % 60 = 5, min 3725 / 60 =
     * 62, 62 % 60 = 2, hrs 3725 / 3600 = 1, so (1, 2, 5) goes to the format.
     */
    protected static String formatDuration(final int seconds) {
        final int sec = seconds % 60;
        final int min = seconds / 60 % 60;
        final int hrs = seconds / 3600;
        return String.format(a_2.a(4369281215749517956L), hrs, min, sec);
    }

    /**
     * The saved profile name is removed before the auto-connect check, so it is used at most once
     * even when auto-connect is off; a missing auto-connect flag counts as false.
     */
    public static void startLastProfile(final Context context) {
        final PrefUtil pref = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(context));
        final String last = pref.getString(a_2.a(4369284325305840260L));
        if (last != null) {
            pref.remove(a_2.a(4369284226521592452L));
            final boolean autoConnect = pref.getBoolean(a_2.a(4369284127737344644L), false);
            if (autoConnect) {
                // NEW_TASK is required because
                // the context may not be an Activity.
                final Intent intent = new Intent(context, OpenVPNClient.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).putExtra(a_2.a(4369284084787671684L), last);
                context.startActivity(intent);
                Log.d(a_2.a(4369283900104077956L), a_2.a(4369283822794666628L) + last + a_2.a(4369283698240615044L) + intent.toString());
            }
        }
    }

    /**
     * Returns null when the service reports no connect time; otherwise formats it with the default
     * locale's date-time style.
     */
    protected static String getConnectedTimeText() {
        final Date connectedDate = OpenVPNService.getConnectTime();
        String timeStr = null;
        if (connectedDate != null) {
            timeStr = DateFormat.getDateTimeInstance().format(connectedDate);
        }
        return timeStr;
    }

    protected static String getLastStatusMessage() {
        return OpenVPNService.getLastStatusMessage();
    }

    private void showNotification(final String text, final Intent intent, final int icon) {
    }

    protected void showErrorDialog(final String msg) {
        this.showMessageDialog(null, msg);
    }

    protected void showMessageDialog(final String title, final String msg) {
        this.showAlertDialog(title, msg, null);
    }

    /**
     * onOk runs only when the OK button is pressed; dismissing the dialog in any other way skips
     * it, and a null title leaves the dialog untitled.
     */
    protected void showAlertDialog(final String title, final String msg, final Runnable onOk) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (onOk != null) {
                    onOk.run();
                }
            }
        });
        if (title != null) {
            builder.setTitle(title);
        }
        builder.show();
    }

    protected void onVpnServiceBound() {
    }

    protected OpenVPNService.Management getManagement() {
        OpenVPNService.Management result = null;
        if (this.vpnService != null) {
            result = this.vpnService.getManagement();
        }
        return result;
    }

    /**
     * The chooser starts at the external storage root; its result arrives in onActivityResult
     * under requestCode, and title is a string resource id resolved here.
     */
    protected void openFileDialog(final int requestCode, final int title) {
        startActivityForResult(new Intent(this, FileDialog.class).putExtra(a_2.a(4369281159914943108L), Environment.getExternalStorageDirectory().getAbsolutePath()).putExtra(a_2.a(4369281112670302852L), false).putExtra(a_2.a(4369281048245793412L), 1).putExtra(a_2.a(4369280983821283972L), false).putExtra(a_2.a(4369280880742068868L), this.getResourceString(title)), requestCode);
    }

    /**
     * Reads in 1024-character chunks with the platform default charset until read returns -1. Any
     * exception ends the loop and returns what was gathered so far, so a failed read gives a
     * partial or empty string instead of throwing. The stream is not closed here; the caller owns
     * it.
     */
    protected String readStreamToString(final InputStream stream) {
        final StringBuilder sb = new StringBuilder();
        try {
            final Reader reader = new BufferedReader(new InputStreamReader(stream));
            final char[] buffer = new char[1024];
            int numRead = 0;
            while ((numRead = reader.read(buffer, 0, 1024)) > 0) {
                sb.append(buffer, 0, numRead);
            }
        }
        catch (Exception ex) {}
        return sb.toString();
    }

    protected String getResourceString(final int id) {
        return this.getResources().getString(id);
    }

    protected void requestPrivateKeyAlias(final OpenVPNService.VpnStatus tls, final AliasCallback callback) {
        // The handler binds to the calling thread's looper, so this method must run on a thread
        // that has one; KeyChain calls the alias callback on another thread and the post moves the
        // result back.
        final Handler handler = new Handler();
        final KeyChainAliasCallback aliasCallback = new KeyChainAliasCallback() {
            @Override
            public void alias(final String m) {
                // A null alias, as when the chooser is cancelled, means the callback is never
                // called.
                if (m != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onAliasChosen(m);
                        }
                    });
                }
            }
        };
        final BaseVpnActivity activity = this;
        // Both buttons of the dialog below share this listener.
        final DialogInterface.OnClickListener keyDialogListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                // The port -1 passes no port to
                // the chooser.
                if (which != DialogInterface.BUTTON_NEGATIVE) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        KeyChain.choosePrivateKeyAlias(activity, aliasCallback, new String[] { a_2.a(4369307969100804740L) }, null, null, -1, null);
                        return;
                    }
                    return;
                }
                // Cancelling hands the callback a fixed value rather than null, so callers can
                // tell "no key chosen" apart from "no key needed".
                callback.onAliasChosen(a_2.a(4369308055000150660L));
            }
        };
        String preSelect = null;
        // Only whether preSelect is null matters; its text is never passed on.
        if (tls != null && tls.needsKeyAlias()) {
            preSelect = a_2.a(4369281374663307908L);
        }
        // When the status asks for a key alias, the user picks a key in the chooser or goes on
        // without one. Otherwise the callback runs at once on the calling thread with null.
        if (preSelect != null) {
            new AlertDialog.Builder(this).setMessage(R.string.select_key).setPositiveButton(R.string.ok, keyDialogListener).setNegativeButton(R.string.delete_profile_confirm_cancel, keyDialogListener).show();
            return;
        }
        callback.onAliasChosen(preSelect);
    }

    protected void showToast(final String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    /**
     * Every setting goes into one start-service intent as an extra whose name shares a common
     * prefix, so the connection starts whether or not this activity is bound. String extras may be
     * null. When bound, this activity is registered as a listener before the start so events from
     * the new connection reach it.
     */
    protected void startVpnConnection(final String confPath, final String address, final String port, final String username, final String password, final String ssid, final boolean useDefaultRoute, final String dns1, final String dns2, final String logLevel, final String mtu, final String fakeIp, final String mode, final String payload, final boolean autoReconnect, final String ovpnConfig) {
        final String VPN_INTENT_PREFIX = a_2.a(4369285592321192580L);
        final Intent serviceInstance = new Intent(this, OpenVPNService.class).setAction(a_2.a(4369285506421846660L)).putExtra(VPN_INTENT_PREFIX + a_2.a(4369285386162762372L), confPath).putExtra(VPN_INTENT_PREFIX + a_2.a(4369285347508056708L), ovpnConfig).putExtra(VPN_INTENT_PREFIX + a_2.a(4369285291673481860L), fakeIp).putExtra(VPN_INTENT_PREFIX + a_2.a(4369285240133874308L), mode).putExtra(VPN_INTENT_PREFIX + a_2.a(4369285171414397572L), payload).putExtra(VPN_INTENT_PREFIX + a_2.a(4369285102694920836L), autoReconnect).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284991025771140L), address).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284956666032772L), port).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284926601261700L), username).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284900831457924L), password).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284857881784964L), ssid).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284814932112004L), useDefaultRoute).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284746212635268L), dns1).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284690378060420L), dns2).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284647428387460L), logLevel).putExtra(VPN_INTENT_PREFIX + a_2.a(4369284595888779908L), mtu);
        if (this.vpnService != null) {
            this.vpnService.addEventListener(this);
        }
        this.startService(serviceInstance);
        Log.d(a_2.a(4369284518579368580L), a_2.a(4369284441269957252L) + confPath);
    }

    /**
     * Sent as a command intent, so it works without a binding; this method reports no result.
     */
    protected void removeProfile(final String profileName) {
        final Intent intent = new Intent(this, OpenVPNService.class).setAction(a_2.a(4369282525714543236L)).putExtra(a_2.a(4369282375390687876L), profileName);
        this.startService(intent);
    }

    /**
     * Both buttons share one listener, and only the positive button deletes the profile.
     */
    protected void confirmDeleteProfile(final String profileName) {
        final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                if (which != DialogInterface.BUTTON_POSITIVE) {
                    return;
                }
                BaseVpnActivity.this.removeProfile(profileName);
            }
        };
        new AlertDialog.Builder(this).setTitle(R.string.delete_profile_confirm_title).setMessage(profileName).setPositiveButton(R.string.delete_profile_confirm_yes, listener).setNegativeButton(R.string.delete_profile_confirm_cancel, listener).show();
    }

    /**
     * Goes through a start-service intent, unlike updateVpnPause, which needs a binding and does
     * nothing without one.
     */
    protected void setVpnPaused(final boolean pause) {
        Log.d(a_2.a(4369283414772773508L), a_2.a(4369283337463362180L));
        this.startService(this.createStateIntent(pause));
    }

    /**
     * Uses the same prefix-plus-name extra scheme as startVpnConnection, with its own prefix and
     * action.
     */
    protected void sendProfileExtras(final String confPath, final String extras) {
        final String VPN_INTENT_PREFIX = a_2.a(4369282255131603588L);
        this.startService(new Intent(this, OpenVPNService.class).setAction(a_2.a(4369282169232257668L)).putExtra(VPN_INTENT_PREFIX + a_2.a(4369282018908402308L), confPath).putExtra(VPN_INTENT_PREFIX + a_2.a(4369281980253696644L), extras));
    }

    /**
     * Clearing the flag makes repeated calls skip unbindService, which throws if the connection
     * is already unbound.
     */
    protected void unbindInjectorService() {
        if (this.injectorBound) {
            this.unbindService(this.injectorConnection);
            this.injectorBound = false;
            this.injectorService = null;
        }
    }

    /**
     * The pause flag travels as a boolean extra; setVpnPaused is the caller shown here.
     */
    protected Intent createStateIntent(final boolean pause) {
        return new Intent(this, OpenVPNService.class).setAction(a_2.a(4369283655290942084L)).putExtra(a_2.a(4369283522146955908L), pause);
    }

    protected void showConnectedNotification(final String profileName, final String status) {
        final Intent intent = new Intent(this, OpenVPNClient.class).addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS).setAction(a_2.a(4369281924419121796L)).putExtra(a_2.a(4369281804160037508L), profileName);
        this.showNotification(status, intent, R.drawable.openvpn_connected);
    }

    @Override
    public void onVpnStateChanged(final OpenVPNService.StatusEvent state) {
    }

    /**
     * Null while unbound; requestPrivateKeyAlias accepts a null status and then reports no alias
     * needed.
     */
    protected OpenVPNService.VpnStatus getVpnStatus() {
        OpenVPNService.VpnStatus status = null;
        if (this.vpnService != null) {
            status = this.vpnService.getVpnStatus();
        }
        return status;
    }

    /**
     * BIND_AUTO_CREATE creates the service if it is not running, and BIND_IMPORTANT raises its
     * priority to match this client's.
     */
    protected void bindVpnService() {
        final Intent vpnIntent = new Intent(this, OpenVPNService.class).setAction(a_2.a(4369286133487071876L));
        this.bindService(vpnIntent, this.vpnConnection, Context.BIND_AUTO_CREATE | Context.BIND_IMPORTANT);
        this.vpnBound = true;
    }

    protected void unbindVpnService() {
        Log.d(a_2.a(4369286026112889476L), a_2.a(4369285948803478148L));
        // The listener is removed before unbinding so no callbacks reach this activity afterwards.
        // The bind is released even when the connection was never reported or was lost.
        if (this.vpnService != null) {
            this.vpnService.removeEventListener(this);
            this.vpnService = null;
        }
        if (this.vpnBound) {
            this.unbindService(this.vpnConnection);
            this.vpnBound = false;
        }
    }

    /**
     * Unlike the VPN bind, this one omits BIND_IMPORTANT, so the injector service's priority is
     * not raised to match this activity's.
     */
    protected void bindInjectorService() {
        final Intent injectorIntent = new Intent(this, InjectorService.class);
        this.bindService(injectorIntent, this.injectorConnection, Context.BIND_AUTO_CREATE);
        this.injectorBound = true;
    }

    @Override
    public PendingIntent getPendingIntent(final int category) {
        return null;
    }

    /**
     * Passes this activity along with the pause flag; does nothing while the VPN service is
     * unbound.
     */
    protected void updateVpnPause(final boolean pause) {
        if (this.vpnService != null) {
            this.vpnService.updatePause(pause, this);
        }
    }

    /**
     * A config file in the app's private files directory takes precedence over the built-in
     * default. If that file exists but cannot be read or parsed, the result is null and the
     * default is not used. Any failure to decode or parse the default also gives null.
     */
    protected JSONObject loadConfigJson() {
        final File config = new File(this.getFilesDir(), a_2.a(4369307646978257540L));
        try {
            if (config.exists()) {
                try (final InputStream in = new FileInputStream(config)) {
                    return new JSONObject(this.readStreamToString(in));
                }
            }
            final String base64d = Decoder.Companion.decode(a_2.a(4369307599733617284L));
            return new JSONObject(base64d);
        }
        catch (Exception ex) {
            return null;
        }
    }

    /**
     * Each call reads and parses the config again. A null config (caught as an exception), a
     * missing key or a non-array value all give null.
     */
    protected JSONArray getProfilesArray() {
        try {
            return this.loadConfigJson().getJSONArray(a_2.a(4369286223681385092L));
        }
        catch (Exception ex) {
            return null;
        }
    }

    protected OpenVPNService getVpnService() {
        return this.vpnService;
    }

    /**
     * Same rules as getProfilesArray, with a different key.
     */
    protected JSONArray getCertificatesArray() {
        try {
            return this.loadConfigJson().getJSONArray(a_2.a(4369286185026679428L));
        }
        catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onLogMessage(final OpenVPNService.LogEntry logBuffer) {
    }

    /**
     * Null while unbound; otherwise returns the deque the service hands back.
     */
    public ArrayDeque<OpenVPNService.StatusEvent> getLogEntries() {
        ArrayDeque<OpenVPNService.StatusEvent> entries = null;
        if (this.vpnService != null) {
            entries = this.vpnService.getEvents();
        }
        return entries;
    }

    /**
     * Same rules as getProfilesArray, with a different key.
     */
    protected JSONArray getUsersArray() {
        try {
            return this.loadConfigJson().getJSONArray(a_2.a(4369286258041123460L));
        }
        catch (Exception ex) {
            return null;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onVpnStateReset() {
    }

    protected OpenVPNService.TrafficStats getTrafficStats() {
        OpenVPNService.TrafficStats stats = null;
        if (this.vpnService != null) {
            stats = this.vpnService.getTrafficStats();
        }
        return stats;
    }

    /**
     * If the package lookup fails, the error is logged and version code 0 plus a fallback version
     * name are used, so the call always returns a formatted string.
     */
    protected String formatVersionInfo(final String appName) {
        int versionCode;
        String version;
        try {
            final PackageInfo pi = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            version = pi.versionName;
            versionCode = pi.versionCode;
        }
        catch (Exception ex) {
            Log.e(a_2.a(4369285824249426564L), a_2.a(4369285746940015236L), ex);
            versionCode = 0;
            version = a_2.a(4369285841429295748L);
        }
        return String.format(a_2.a(4369285630975898244L), appName, version, versionCode);
    }

    protected OpenVPNService.LogEntry getCurrentLogEntry() {
        OpenVPNService.LogEntry logBuffer = null;
        if (this.vpnService != null) {
            logBuffer = this.vpnService.getCurrentLogEntry();
        }
        return logBuffer;
    }

    protected OpenVPNService.LogEntry getLogBuffer() {
        OpenVPNService.LogEntry logBuffer = null;
        if (this.vpnService != null) {
            logBuffer = this.vpnService.getLastLogEntry();
        }
        return logBuffer;
    }

    /**
     * Reads the service's config field directly rather than through a method.
     */
    protected VpnConfig getVpnConfig() {
        VpnConfig vpnConfig = null;
        if (this.vpnService != null) {
            vpnConfig = this.vpnService.config;
        }
        return vpnConfig;
    }

    /**
     * Clears the service state first, which does nothing while unbound. It then reads the
     * certificate with a limit of 262144 bytes (256 KiB) and hands the bytes to the system
     * installer. A read error shows a dialog with the path and the read-error text instead.
     */
    protected void installCertificate(final String certPath) {
        this.clearVpnState();
        try {
            final Intent intent = KeyChain.createInstallIntent();
            intent.putExtra(a_2.a(4369281288763961988L), FileUtil.readFile(certPath, 262144L));
            this.startActivity(intent);
        }
        catch (IOException e) {
            this.showErrorDialog(String.format(a_2.a(4369281258699190916L), certPath, this.getText(R.string.file_read_error)));
        }
    }

    /**
     * Each key is written only when absent, so values the user already chose survive repeated
     * calls. Four string defaults and five boolean defaults are set, and the order of the checks
     * does not matter.
     */
    protected void ensureDefaultSettings(final PrefUtil prefs) {
        if (!prefs.contains(a_2.a(4369280665993704068L))) {
            prefs.setString(a_2.a(4369280623044031108L), a_2.a(4369280580094358148L));
        }
        if (!prefs.contains(a_2.a(4369280541439652484L))) {
            prefs.setString(a_2.a(4369280519964816004L), a_2.a(4369280498489979524L));
        }
        if (!prefs.contains(a_2.a(4369280464130241156L))) {
            prefs.setString(a_2.a(4369280391115797124L), a_2.a(4369280318101353092L));
        }
        if (!prefs.contains(a_2.a(4369280300921483908L))) {
            prefs.setString(a_2.a(4369280193547301508L), a_2.a(4369280086173119108L));
        }
        if (!prefs.contains(a_2.a(4369280051813380740L))) {
            prefs.setBoolean(a_2.a(4369279991683838596L), true);
        }
        if (!prefs.contains(a_2.a(4369279931554296452L))) {
            prefs.setBoolean(a_2.a(4369279845654950532L), true);
        }
        if (!prefs.contains(a_2.a(4369279759755604612L))) {
            prefs.setBoolean(a_2.a(4369279639496520324L), true);
        }
        if (!prefs.contains(a_2.a(4369279519237436036L))) {
            prefs.setBoolean(a_2.a(4369279424748155524L), true);
        }
        if (!prefs.contains(a_2.a(4369279330258875012L))) {
            prefs.setBoolean(a_2.a(4369279270129332868L), false);
        }
    }

    /**
     * False whenever unbound, even if the service itself is running.
     */
    protected boolean isVpnRunning() {
        return this.vpnService != null && this.vpnService.isRunning();
    }

    /**
     * Does nothing while the VPN service is unbound.
     */
    protected void clearVpnState() {
        if (this.vpnService != null) {
            this.vpnService.clearState();
        }
    }
}
