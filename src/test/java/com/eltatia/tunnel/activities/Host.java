package com.eltatia.tunnel.activities;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.eltatia.tunnel.service.InjectorService;
import com.eltatia.tunnel.service.OpenVPNService;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import w4.a_2;

/**
 * Does the host's part under Robolectric, which only records started and bound intents: hands them
 * to one instance of each real service class.
 */
final class Host {
    final OpenVPNService vpn = Robolectric.setupService(OpenVPNService.class);
    final InjectorService injector = Robolectric.setupService(InjectorService.class);
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = Shadows.shadowOf(this.app);

    Host() {
        this.serve(new Intent(this.app, OpenVPNService.class).setAction(a_2.a(4369286133487071876L)), this.vpn);
        this.serve(new Intent(this.app, InjectorService.class), this.injector);
    }

    private void serve(final Intent bind, final Service service) {
        this.shadowApp.setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), service.onBind(bind));
    }

    /**
     * Hands each intent that startService recorded to the VPN service.
     */
    void deliver() {
        for (Intent intent; (intent = this.shadowApp.getNextStartedService()) != null; ) {
            this.vpn.onStartCommand(intent, 0, 1);
        }
    }

    /**
     * Runs the main looper's tasks until done holds, for ten seconds at most.
     */
    static void await(final BooleanSupplier done) throws InterruptedException {
        final long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }
}
