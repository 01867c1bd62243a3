/*
 * Adapter that forwards the observed owner's ON_START event to the app's onMoveToForeground; onAny
 * calls and every other event do nothing.
 */
package com.eltatia.tunnel.activities;

import androidx.lifecycle.GeneratedAdapter;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MethodCallsLogger;

public class SocksHttpApp_LifecycleAdapter implements GeneratedAdapter {
    final SocksHttpApp app;

    SocksHttpApp_LifecycleAdapter(SocksHttpApp app) {
        this.app = app;
    }

    @Override
    public void callMethods(LifecycleOwner owner, Lifecycle.Event event, boolean onAny, MethodCallsLogger logger) {
        boolean hasLogger = logger != null;
        if (onAny) {
            return;
        }
        if (event == Lifecycle.Event.ON_START) {
            // Without a logger, every ON_START goes through; a logger approves each call only once
            // per event.
            if (!hasLogger || logger.approveCall("onMoveToForeground", 1)) {
                app.onMoveToForeground();
            }
        }
    }
}
