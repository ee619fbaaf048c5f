/*
 * Test helper, called after app code starts or binds its own services, that pairs started intents
 * and new binds with service instances and delivers onBind and onStartCommand in the system's
 * order. Its three static collections outlive a single launch, so reset must run between launches.
 * Each run retires services that stopped themselves, drains the started intents, and splits off
 * the trailing ones that belong to new binds. It then starts or reuses a service per remaining
 * intent and connects waiting binds before each start.
 */
package com.tencent.tmgp.dnftest;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays the system for the app's own services where Robolectric does not: a started intent
 * reaches onStartCommand of the running instance (or a new one), a bind made without
 * BIND_AUTO_CREATE is connected once its service runs, and a service that stopped itself is
 * destroyed. Binds that Robolectric made for real (robolectric.bindRealServices) are left to it.
 */
public final class HostServices {
    /**
     * One instance per component, as the system keeps.
     */
    private static final Map<ComponentName, Service> running = new HashMap<>();
    /**
     * Compared by identity, so two connection objects that are equal are still tracked apart.
     */
    private static final Set<ServiceConnection> connected = Collections.newSetFromMap(new IdentityHashMap<>());
    /**
     * Pairs of a bind intent and its connection, kept until that service runs.
     */
    private static final List<Object[]> waiting = new ArrayList<>();

    private HostServices() {
    }

    /**
     * Looks only at fields declared on the object's exact runtime class, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    public static void run(Application app) throws Exception {
        // Robolectric's own record of services bound for real, read so those binds and instances
        // are left alone.
        Object real = field(Shadows.shadowOf(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        Map<?, ?> records = (Map<?, ?>) field(real, "records");
        Map<?, ?> byConnection = (Map<?, ?>) field(real, "recordsByConnection");

        // As Android does: a service that stopped itself is destroyed, and an unbound connection may bind again.
        for (Iterator<Service> it = running.values().iterator(); it.hasNext(); ) {
            Service service = it.next();
            if (Shadows.shadowOf(service).isStoppedBySelf()) {
                service.onDestroy();
                it.remove();
            }
        }
        // A connection unbound since the last run can be served again if it binds anew.
        connected.removeAll(Shadows.shadowOf(app).getUnboundServiceConnections());

        List<Intent> intents = new ArrayList<>();
        // Drains every started intent, including those that belong to binds.
        for (Intent i; (i = Shadows.shadowOf(app).getNextStartedService()) != null; ) intents.add(i);
        List<ServiceConnection> pending = new ArrayList<>();
        for (ServiceConnection c : Shadows.shadowOf(app).getBoundServiceConnections()) {
            // A bind still needs serving if it isn't connected yet, isn't real, and hasn't been
            // unbound.
            if (!connected.contains(c) && !byConnection.containsKey(c) && !Shadows.shadowOf(app).getUnboundServiceConnections().contains(c)) {
                pending.add(c);
            }
        }
        // A bind is listed among the started intents too, after the starts that came before it.
        int binds = Math.min(pending.size() - waiting.size(), intents.size());
        for (int k = 0; k < binds; k++) {
            waiting.add(new Object[]{intents.get(intents.size() - binds + k), pending.get(waiting.size())});
        }
        intents = intents.subList(0, intents.size() - Math.max(binds, 0));

        for (Intent intent : intents) {
            ComponentName name = intent.getComponent();
            // Implicit intents and other packages' services are not handled here.
            if (name == null || !app.getPackageName().equals(name.getPackageName())) continue;
            Object record = records.get(name);
            // Skipped when Robolectric already holds a binder for an equal intent.
            if (record != null && ((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
                continue;
            }
            // Prefers the instance Robolectric holds, then one started here, and only then creates
            // a new one.
            Service service = record != null ? (Service) field(record, "service") : running.get(name);
            if (service == null) {
                service = Robolectric.buildService(Class.forName(name.getClassName()).asSubclass(Service.class), intent).create().get();
                running.put(name, service);
            }
            connectWaiting();
            // startId is always 1 and flags are always 0.
            service.onStartCommand(intent, 0, 1);
        }
        // Also serves binds whose service was already running and had no start in this run.
        connectWaiting();
    }

    /** As the system does for a service it brings up: binds are answered before its start. */
    private static void connectWaiting() {
        for (int k = 0; k < waiting.size(); k++) {
            Intent bind = (Intent) waiting.get(k)[0];
            Service service = running.get(bind.getComponent());
            if (service != null) {
                // The k-- keeps the index on the entry that moved into the removed slot.
                ServiceConnection connection = (ServiceConnection) waiting.remove(k--)[1];
                connected.add(connection);
                connection.onServiceConnected(bind.getComponent(), service.onBind(bind));
            }
        }
    }

    /** The app's running services: those started here and those Robolectric bound for real. */
    public static List<Service> services() throws Exception {
        // The list is rebuilt on each call, so changing it leaves the tracked services untouched.
        List<Service> all = new ArrayList<>(running.values());
        Object real = field(Shadows.shadowOf(ShadowInstrumentation.getInstrumentation()), "realBoundServices");
        for (Object record : ((Map<?, ?>) field(real, "records")).values()) all.add((Service) field(record, "service"));
        return all;
    }

    /** Forgets the services of an earlier launch. */
    public static void reset() {
        running.clear();
        connected.clear();
        waiting.clear();
    }
}
