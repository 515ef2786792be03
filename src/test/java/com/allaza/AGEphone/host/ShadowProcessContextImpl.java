/*
 * Host (Robolectric) part of the start arrangement, not the app's code (robolectric.properties: shadows). Robolectric
 * only records started and bound services; as Android's activity manager, this hands the start, bind, unbind and stop of
 * a service the manifest puts in the ".Service" process to that process (ServiceProcess), from whichever side asks.
 * Every other service keeps Robolectric's behaviour, as do all when a test runs the sandbox itself as ".Service".
 * Of the receivers of one priority, an ordered broadcast reaches those registered at run time before the manifest's, as
 * Android's activity manager lists them (Robolectric lists the manifest's first: it registers them at the start).
 */
package com.allaza.AGEphone.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.util.ReflectionHelpers;

import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Executor;

@Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
public class ShadowProcessContextImpl extends ShadowContextImpl {

    private boolean inServiceProcess(Intent intent) {
        return intent.getComponent() != null && ServiceProcess.runsInServiceProcess(
                ServiceProcess.processOf(intent.getComponent(), true), ReflectionHelpers.getField(this, "realContextImpl"));
    }

    @Implementation
    @Override
    protected ComponentName startService(Intent service) {
        return inServiceProcess(service) ? ServiceProcess.get().startService(service) : super.startService(service);
    }

    @Implementation
    @Override
    protected ComponentName startForegroundService(Intent service) {
        return inServiceProcess(service) ? ServiceProcess.get().startService(service) : super.startForegroundService(service);
    }

    @Implementation
    @Override
    protected boolean stopService(Intent name) {
        if (!inServiceProcess(name))
            return super.stopService(name);
        return ServiceProcess.peek() != null && ServiceProcess.peek().stopService(name);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return inServiceProcess(service) ? ServiceProcess.get().bindService(service, conn) : super.bindService(service, conn, flags);
    }

    @Implementation
    @Override
    protected boolean bindService(Intent service, int flags, Executor executor, ServiceConnection conn) {
        return inServiceProcess(service) ? ServiceProcess.get().bindService(service, conn)
                : super.bindService(service, flags, executor, conn);
    }

    @Implementation
    @Override
    protected void unbindService(ServiceConnection conn) {
        if (ServiceProcess.peek() == null || !ServiceProcess.peek().unbindService(conn))
            super.unbindService(conn);
    }

    @Implementation
    @Override
    protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
        List<ShadowApplication.Wrapper> receivers = ReflectionHelpers.getField(
                shadowOf(ShadowInstrumentation.getInstrumentation()), "registeredReceivers");
        receivers.sort(Comparator.comparing(wrapper -> ServiceProcess.isManifestReceiver(wrapper.broadcastReceiver)));
        super.sendOrderedBroadcast(intent, receiverPermission);
    }
}
