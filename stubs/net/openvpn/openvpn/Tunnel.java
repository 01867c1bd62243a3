/*
 * Stand-in for OpenVPN's native client with its tun device and the remote VPN server, which can't
 * be had here. It opens a plain TCP connection to the server (the given address and port, else the
 * profile's first "remote HOST PORT" line), sends the payload, counts the bytes that cross it and
 * reports each step, or the failure's own message, to its Callback.
 */
package net.openvpn.openvpn;

import com.eltatia.tunnel.service.OpenVPNService;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicLong;

/**
 * start() runs the connection once on its own thread; a second start() throws, as Java threads
 * can't restart. stop() marks the tunnel stopped and closes the socket, so a read blocked in run()
 * fails and is reported as DISCONNECTED without the error flag. pause() and resume() only report
 * events and leave the connection untouched.
 */
public class Tunnel implements OpenVPNService.Management, Runnable {
    public interface Callback {
        void onEvent(Tunnel source, String name, String info, boolean error);
    }

    public final AtomicLong bytesIn = new AtomicLong();
    public final AtomicLong bytesOut = new AtomicLong();
    private final String address;
    private final String port;
    private final String profile;
    private final String payload;
    private final Callback callback;
    private final Socket socket = new Socket();
    private final Thread thread = new Thread(this, "tunnel");
    private volatile boolean stopped;

    public Tunnel(String address, String port, String profile, String payload, Callback callback) {
        this.address = address;
        this.port = port;
        this.profile = profile;
        this.payload = payload;
        this.callback = callback;
    }

    public void start() {
        thread.start();
    }

    public boolean isAlive() {
        return thread.isAlive();
    }

    @Override
    public void run() {
        try {
            String host = address;
            String hostPort = port;
            if (host == null || hostPort == null) {
                for (String line : String.valueOf(profile).split("\n")) {
                    String[] words = line.trim().split("\\s+");
                    if (words.length >= 3 && words[0].equals("remote")) {
                        host = words[1];
                        hostPort = words[2];
                        break;
                    }
                }
            }
            if (host == null || hostPort == null) {
                throw new IOException("no remote server in the profile");
            }
            callback.onEvent(this, "CONNECTING", host + ":" + hostPort, false);
            socket.connect(new InetSocketAddress(host, Integer.parseInt(hostPort)), 10000);
            callback.onEvent(this, "CONNECTED", host + ":" + hostPort, false);
            if (payload != null) {
                byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
                socket.getOutputStream().write(bytes);
                bytesOut.addAndGet(bytes.length);
            }
            InputStream in = socket.getInputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytesIn.addAndGet(n);
            }
            callback.onEvent(this, "DISCONNECTED", host + ":" + hostPort, false);
        } catch (Exception e) {
            callback.onEvent(this, stopped ? "DISCONNECTED" : "ERROR", e.getMessage(), !stopped);
        } finally {
            stop();
        }
    }

    @Override
    public void pause(String reason) {
        callback.onEvent(this, "PAUSED", reason, false);
    }

    @Override
    public void resume() {
        callback.onEvent(this, "RESUMED", "", false);
    }

    @Override
    public void stop() {
        stopped = true;
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
