/*
 * A bound-only service that gives local clients its own instance through LocalBinder and keeps a
 * set of the listeners they register, which it empties when they unbind.
 */
package com.eltatia.tunnel.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class InjectorService extends Service {
    private final IBinder binder = new LocalBinder();
    /**
     * A set, so a listener registered twice is kept once.
     */
    private final Set<Listener> listeners = new CopyOnWriteArraySet<>();

    public interface Listener {
    }

    public class LocalBinder extends Binder {
        public InjectorService getService() {
            return InjectorService.this;
        }
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return this.binder;
    }

    /**
     * The clients' listeners go when they unbind.
     */
    @Override
    public boolean onUnbind(final Intent intent) {
        this.listeners.clear();
        // Returning false means onRebind is not called when clients bind again later.
        return false;
    }

    public void registerListener(final Listener listener) {
        this.listeners.add(listener);
    }
}
