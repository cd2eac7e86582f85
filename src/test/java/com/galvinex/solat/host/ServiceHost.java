/*
 * Runs the app's real services inside Robolectric by shadowing ContextImpl. Start and bind calls
 * post runnables to the main looper. There, create builds at most one instance per class name
 * through a ServiceController and keeps it with its state in the static running map. connect asks
 * onBind once per instance and hands that binder to each ServiceConnection. A bind without
 * BIND_AUTO_CREATE to a class not yet running waits in pending until a startService of that class
 * connects it.
 */
package com.galvinex.solat.host;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowContextImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The host's part that Robolectric leaves out: services run. startService creates the app's service
 * (once) and hands it the command; bindService connects to it with its real binder, at once when it
 * runs or BIND_AUTO_CREATE asks for it, else when it is started; stopService and the last unbind of a
 * service that was not started destroy it. Registered for every test in robolectric.properties.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ServiceHost extends ShadowContextImpl {

    /**
     * Per-instance state: started is set by each start command and cleared by stopService, and
     * together with connections it decides when the instance is destroyed.
     */
    private static final class Running {
        ServiceController<? extends Service> controller;
        IBinder binder;
        boolean started;
        /**
         * Counts start commands, so the first startService delivers startId 1 and the next one 2.
         */
        int startId;
        final List<ServiceConnection> connections = new ArrayList<>();
    }

    private static final Map<String, Running> running = new HashMap<>();
    /**
     * Connections waiting for a service class to be started, keyed by connection, so binding the
     * same connection again replaces the class it waits for.
     */
    private static final Map<ServiceConnection, String> pending = new HashMap<>();

    /** Ends the services of an earlier test (each test has a new application) and their threads with them. */
    @Resetter
    public static void reset() {
        // A service whose onDestroy stops or unbinds would change running during the loop;
        // iterating a copy keeps that from throwing.
        for (Running r : new ArrayList<>(running.values())) {
            r.controller.destroy();
        }
        running.clear();
        pending.clear();
    }

    /** The running instance of a service class, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends Service> T get(Class<T> clazz) {
        Running r = running.get(clazz.getName());
        return r == null ? null : (T) r.controller.get();
    }

    /** The connections bound to the running instance of a service class. */
    public static List<ServiceConnection> connections(Class<? extends Service> clazz) {
        Running r = running.get(clazz.getName());
        return r == null ? new ArrayList<ServiceConnection>() : r.connections;
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent intent) {
        ComponentName name = super.startService(intent);
        final Class<? extends Service> clazz = serviceClass(intent);
        if (clazz == null) return name;
        // Copied so that changes the caller makes to its intent before the posted runnable runs do
        // not reach the service.
        final Intent command = new Intent(intent);
        post(new Runnable() {
            @Override
            public void run() {
                Running r = create(clazz, command);
                r.started = true;
                r.controller.withIntent(command).startCommand(0, ++r.startId);
                // Iterates a copy because matching entries are removed inside the loop; each
                // connection parked for this class is connected now.
                for (Map.Entry<ServiceConnection, String> e : new ArrayList<>(pending.entrySet())) {
                    if (e.getValue().equals(clazz.getName())) {
                        pending.remove(e.getKey());
                        connect(r, command, e.getKey());
                    }
                }
            }
        });
        return name;
    }

    @Implementation
    @Override
    protected boolean stopService(Intent intent) {
        super.stopService(intent);
        Class<? extends Service> clazz = serviceClass(intent);
        Running r = clazz == null ? null : running.get(clazz.getName());
        if (r == null) return false;
        r.started = false;
        // A service that still has connections survives the stop; the last unbindService destroys
        // it because started is now false.
        if (r.connections.isEmpty()) destroy(clazz.getName(), r);
        return true;
    }

    @Implementation
    @Override
    protected boolean bindService(final Intent intent, final ServiceConnection connection, final int flags) {
        final Class<? extends Service> clazz = serviceClass(intent);
        if (clazz == null) {
            // as on a phone: a service that no installed app provides (e.g. Google Play's) is not bound
            if (RuntimeEnvironment.getApplication().getPackageManager().resolveService(intent, 0) == null) return false;
            return super.bindService(intent, connection, flags);
        }
        post(new Runnable() {
            @Override
            public void run() {
                Running r = running.get(clazz.getName());
                // Example: bindService with flags 0 before any startService parks the connection
                // here, and a later startService of the class connects it.
                if (r == null && (flags & Context.BIND_AUTO_CREATE) == 0) {
                    pending.put(connection, clazz.getName());
                    return;
                }
                // An auto-created service gets no start command, so started stays false and the
                // last unbind destroys it.
                connect(r == null ? create(clazz, intent) : r, intent, connection);
            }
        });
        return true;
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection connection) {
        pending.remove(connection);
        for (Map.Entry<String, Running> e : new ArrayList<>(running.entrySet())) {
            Running r = e.getValue();
            if (r.connections.remove(connection) && r.connections.isEmpty() && !r.started) {
                destroy(e.getKey(), r);
            }
        }
    }

    private static void connect(Running r, Intent intent, ServiceConnection connection) {
        // onBind runs once per instance, with the first binding's intent; later binds get the same
        // binder whatever their intent.
        if (r.binder == null) r.binder = r.controller.get().onBind(intent);
        r.connections.add(connection);
        connection.onServiceConnected(new ComponentName(r.controller.get(), r.controller.get().getClass()), r.binder);
    }

    private static Running create(Class<? extends Service> clazz, Intent intent) {
        Running r = running.get(clazz.getName());
        if (r == null) {
            r = new Running();
            r.controller = Robolectric.buildService(clazz, intent).create();
            running.put(clazz.getName(), r);
        }
        return r;
    }

    private static void destroy(String name, Running r) {
        running.remove(name);
        r.controller.destroy();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Service> serviceClass(Intent intent) {
        ComponentName component = intent.getComponent();
        // Implicit intents, class names not on the classpath and non-Service classes all give
        // null, which leaves the call to Robolectric's own handling.
        if (component == null) return null;
        try {
            Class<?> clazz = Class.forName(component.getClassName());
            return Service.class.isAssignableFrom(clazz) ? (Class<? extends Service>) clazz : null;
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static void post(Runnable runnable) {
        // Work posted here runs only when the main looper runs it, so a test must let the looper
        // run before the service or its connections exist.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
