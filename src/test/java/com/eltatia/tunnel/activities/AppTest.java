/*
 * Robolectric tests that drive the launcher activity against real service instances supplied by
 * Host. Each test gets a fresh Host and activity and a loopback server socket for the tunnel to
 * reach, and stop ends any running tunnel and waits for it to end. Started service intents reach
 * the VPN service only when host.deliver runs, and tunnel events reach the queue only while
 * Host.await runs the main looper, so tests call these between their steps.
 */
package com.eltatia.tunnel.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ProcessLifecycleOwnerInitializer;

import com.eltatia.tunnel.service.OpenVPNService;
import com.sh.lite.R;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;

import net.openvpn.openvpn.PrefUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import w4.a_2;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    private Host host;
    private OpenVPNClient activity;
    private PrefUtil prefs;
    /**
     * Listens on a loopback port with a backlog of 5; tests point the tunnel at its port.
     */
    private ServerSocket server;

    @Before
    public void launch() throws Exception {
        host = new Host();
        activity = Robolectric.buildActivity(OpenVPNClient.class).setup().get();
        prefs = new PrefUtil(PreferenceManager.getDefaultSharedPreferences(activity));
        // Port 0 lets the system choose a free port, which tests read back with getLocalPort.
        server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
    }

    @After
    public void stop() throws Exception {
        server.close();
        // A running tunnel is stopped and awaited so its thread does not carry over into the next
        // test.
        if (host.vpn.getManagement() != null) {
            host.vpn.getManagement().stop();
            Host.await(() -> !host.vpn.isRunning());
        }
    }

    private void connect(final String profile, final String address, final int port, final String payload, final String ovpnConfig) {
        // Port 0 becomes a null port argument; the fourth argument is always the string user,
        // which connectReachesTheServerAndCountsBytes reads back through the config.
        activity.startVpnConnection(profile, address, port == 0 ? null : String.valueOf(port), "user", null, null, true, null, null, null, null, null, null, payload, false, ovpnConfig);
        // deliver hands the recorded start intent to the service, which only then runs connect.
        host.deliver();
    }

    private OpenVPNService.StatusEvent awaitEvent(final String name) throws Exception {
        // Waits until the newest event has this name; an earlier match further back in the queue
        // does not count.
        Host.await(() -> !host.vpn.getEvents().isEmpty() && host.vpn.getEvents().getLast().name.equals(name));
        return host.vpn.getEvents().getLast();
    }

    @Test
    public void launchBindsBothServicesAndShowsStateChanges() throws Exception {
        assertNotNull(activity.getVpnService());
        assertNotNull(activity.injectorService);
        // A socket that is opened and closed at once leaves a port with no listener, so the
        // connect is refused.
        final ServerSocket closed = new ServerSocket(0);
        closed.close();
        connect("home", "127.0.0.1", closed.getLocalPort(), null, null);
        assertTrue(awaitEvent("ERROR").info.contains("refused"));
        assertTrue(activity.status.getText().toString().contains("refused"));
        // The error cleared the connected time, so there is no text for it.
        assertNull(BaseVpnActivity.getConnectedTimeText());
    }

    @Test
    public void connectReachesTheServerAndCountsBytes() throws Exception {
        // The server writes five bytes and then reads until the client closes, so the connection
        // stays open while the counts are checked.
        new Thread(() -> {
            try (Socket client = server.accept()) {
                client.getOutputStream().write("hello".getBytes());
                while (client.getInputStream().read() != -1) {
                }
            } catch (Exception ignored) {
            }
        }).start();
        connect("home", "127.0.0.1", server.getLocalPort(), "GET /", "client");
        // The five bytes in are the server's hello; the five bytes out match the length of the
        // payload GET /.
        Host.await(() -> activity.getTrafficStats().bytesIn == 5);
        assertEquals(5, activity.getTrafficStats().bytesOut);
        assertEquals("CONNECTED", host.vpn.getEvents().getLast().name);
        assertTrue(BaseVpnActivity.getLastStatusMessage().startsWith("CONNECTED"));
        assertNotNull(BaseVpnActivity.getConnectedTimeText());
        assertEquals("user", activity.getVpnConfig().getString(a_2.a(4369284926601261700L)));
        assertTrue(activity.isVpnRunning());
    }

    @Test
    public void pauseThenResume() throws Exception {
        connect("home", "127.0.0.1", server.getLocalPort(), null, null);
        awaitEvent("CONNECTED");
        // Pausing is shown by the newest event becoming PAUSED, and resuming by it becoming
        // RESUMED.
        activity.setVpnPaused(true);
        host.deliver();
        awaitEvent("PAUSED");
        activity.updateVpnPause(false);
        awaitEvent("RESUMED");
    }

    @Test
    public void profileExtrasReachTheTunnelAndAStoredProfileIsFoundAgain() throws Exception {
        // The extras are stored before any profile exists; the connect below sends only the text
        // client and no address, so the remote line in the extras supplies the server.
        activity.sendProfileExtras("home", "remote 127.0.0.1 " + server.getLocalPort());
        host.deliver();
        connect("home", null, 0, null, "client");
        awaitEvent("CONNECTED");
        activity.getManagement().stop();
        awaitEvent("DISCONNECTED");
        // A fresh launch that carries only the name home must connect again from what the service
        // stored for that name.
        final Intent intent = new Intent(activity, OpenVPNClient.class).putExtra(a_2.a(4369284084787671684L), "home");
        Robolectric.buildActivity(OpenVPNClient.class, intent).setup();
        host.deliver();
        awaitEvent("CONNECTED");
    }

    @Test
    public void removeProfileOnlyOnYes() throws Exception {
        connect("home", null, 0, null, "client");
        // The negative button comes first, so the profile must still exist on the second pass;
        // only the positive button removes it.
        for (final int button : new int[] {DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
            assertTrue(prefs.contains("profile:home"));
            activity.confirmDeleteProfile("home");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            // Runs the click handler posted to the main looper before deliver passes on any start
            // intent.
            ShadowLooper.idleMainLooper();
            host.deliver();
        }
        assertFalse(prefs.contains("profile:home"));
    }

    @Test
    public void keyAliasIsAskedOnlyForAProfileWithoutKey() throws Exception {
        final String[] chosen = new String[1];
        connect("home", null, 0, null, "client");
        // After the positive button the alias is still null, as the second pass asserts, and the
        // KeyChain chooser has been started; the negative button then sets the alias to the fixed
        // value checked below.
        for (final int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            activity.requestPrivateKeyAlias(activity.getVpnStatus(), alias -> chosen[0] = alias);
            assertNull(chosen[0]);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            ShadowLooper.idleMainLooper();
        }
        assertEquals("com.android.keychain.CHOOSER", shadowOf(activity).getNextStartedActivity().getAction());
        assertEquals(a_2.a(4369308055000150660L), chosen[0]);
        // With a key tag in the profile, the callback runs at once with a null alias, which
        // replaces the earlier value.
        connect("home", null, 0, null, "client\n<key>k</key>");
        activity.requestPrivateKeyAlias(activity.getVpnStatus(), alias -> chosen[0] = alias);
        assertNull(chosen[0]);
    }

    @Test
    public void clearStateAndUnbind() throws Exception {
        connect("home", null, 0, null, "client");
        // This connect has no server to reach, so it ends in ERROR.
        awaitEvent("ERROR");
        activity.clearVpnState();
        assertTrue(activity.getLogEntries().isEmpty());
        assertNull(activity.getLogBuffer());
        assertNull(BaseVpnActivity.getLastStatusMessage());
        // After unbinding, events still reach the service but no longer update the status view, as
        // the last assertion shows.
        activity.unbindVpnService();
        // Closing the server leaves its port refusing connections.
        server.close();
        connect("home", "127.0.0.1", server.getLocalPort(), null, null);
        assertTrue(awaitEvent("ERROR").info.contains("refused"));
        assertFalse(activity.status.getText().toString().contains("refused"));
    }

    @Test
    public void defaultSettingsAreWrittenOnlyWhereAbsent() {
        // The launch has already written the defaults: a fixed string under one key and false
        // under another.
        assertEquals(a_2.a(4369280580094358148L), prefs.getString(a_2.a(4369280623044031108L)));
        assertFalse(prefs.getBoolean(a_2.a(4369279270129332868L), true));
        // All settings are cleared and one key is set by hand; ensureDefaultSettings keeps that
        // value, does not write back a key the launch had set, and leaves a third boolean true.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().clear().commit();
        prefs.setString(a_2.a(4369280665993704068L), "mine");
        activity.ensureDefaultSettings(prefs);
        assertEquals("mine", prefs.getString(a_2.a(4369280665993704068L)));
        assertFalse(prefs.contains(a_2.a(4369280623044031108L)));
        assertTrue(prefs.getBoolean(a_2.a(4369279991683838596L), false));
    }

    @Test
    public void lastProfileStartsOnlyWithAutoConnect() {
        // With only the last name stored, nothing starts; with the flag set but the name removed,
        // nothing starts either.
        prefs.setString(a_2.a(4369284325305840260L), "home");
        BaseVpnActivity.startLastProfile(activity.getApplication());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
        prefs.setBoolean(a_2.a(4369284127737344644L), true);
        prefs.remove(a_2.a(4369284325305840260L));
        BaseVpnActivity.startLastProfile(activity.getApplication());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void foregroundStartsTheLastProfile() {
        prefs.setString(a_2.a(4369284325305840260L), "home");
        prefs.setBoolean(a_2.a(4369284127737344644L), true);
        // Registering the process lifecycle owner makes bringing up an activity fire the
        // foreground start, which launches OpenVPNClient with home under the profile extra.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.buildActivity(OpenVPNClient.class).setup();
        final Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(OpenVPNClient.class.getName(), started.getComponent().getClassName());
        assertEquals("home", started.getStringExtra(a_2.a(4369284084787671684L)));
    }

    @Test
    public void configArraysComeFromTheConfigFile() throws Exception {
        // With no config file the result is null, and a file that holds only { is not valid JSON
        // and also gives null.
        assertNull(activity.getProfilesArray());
        final File config = new File(activity.getFilesDir(), a_2.a(4369307646978257540L));
        Files.write(config.toPath(), "{".getBytes());
        assertNull(activity.loadConfigJson());
        final JSONArray one = new JSONArray().put(1);
        // Three keys, each mapped to [1]; each getter reads its own key.
        Files.write(config.toPath(), new JSONObject().put(a_2.a(4369286223681385092L), one).put(a_2.a(4369286185026679428L), one).put(a_2.a(4369286258041123460L), one).toString().getBytes());
        assertEquals(1, activity.getProfilesArray().getInt(0));
        assertEquals(1, activity.getCertificatesArray().getInt(0));
        assertEquals(1, activity.getUsersArray().getInt(0));
    }

    @Test
    public void installCertificateSendsTheFileOrShowsTheError() throws Exception {
        final File cert = new File(activity.getFilesDir(), "ca.crt");
        // The two bytes are sent as a byte array extra of the started intent.
        Files.write(cert.toPath(), new byte[] {1, 2});
        activity.installCertificate(cert.getPath());
        assertArrayEquals(new byte[] {1, 2}, shadowOf(activity).getNextStartedActivity().getByteArrayExtra(a_2.a(4369281288763961988L)));
        // 262145 bytes is one more than 256 KiB, so the file is refused as too long; the missing
        // path fails as well, and in both cases nothing is started and an error dialog shows.
        Files.write(cert.toPath(), new byte[262145]);
        for (final String path : new String[] {cert.getPath(), cert.getPath() + ".missing"}) {
            activity.installCertificate(path);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            ShadowDialog.getLatestDialog().dismiss();
        }
    }

    @Test
    public void fileDialogOpensFoldersAndReturnsAFile() throws Exception {
        final File folder = new File(Environment.getExternalStorageDirectory(), "certs");
        folder.mkdirs();
        Files.write(new File(folder, "ca.crt").toPath(), new byte[1]);
        activity.openFileDialog(7, R.string.app_name);
        final Intent open = shadowOf(activity).getNextStartedActivityForResult().intent;
        final FileDialog dialog = Robolectric.buildActivity(FileDialog.class, open).setup().get();
        assertEquals(activity.getString(R.string.app_name), dialog.getTitle());
        final ListView list = dialog.findViewById(R.id.list);
        // The first click at row 0 opens certs and the second returns ca.crt, its only entry, as
        // the result path confirms.
        list.performItemClick(null, 0, 0);
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertEquals(new File(folder, "ca.crt").getPath(), shadowOf(dialog).getResultIntent().getStringExtra("path"));
        final FileDialog back = Robolectric.buildActivity(FileDialog.class, open).setup().get();
        // Going back without a pick finishes the activity with RESULT_CANCELED, the result an
        // activity has when none was set.
        back.onBackPressed();
        assertTrue(back.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
    }
}
