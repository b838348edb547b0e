/*
 * Reads the services declared for the app's package, creates each one through Robolectric's
 * service controller, and registers the binder from its onBind with the shadow application. A
 * later bindService for an explicit intent naming that service class then connects to the created
 * instance.
 */
package com.ce.android.base.app;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Does the host's part that Robolectric leaves out: it creates every service the manifest declares and hands its
 * binder to bindService, as a device would.
 */
public final class HostServices {

    private HostServices() {
    }

    @SuppressWarnings("unchecked")
    public static void bindAll() {
        Application app = RuntimeEnvironment.getApplication();
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES);
            // The services array is null when none are declared; nothing is registered then.
            if (info.services == null) {
                return;
            }
            for (ServiceInfo serviceInfo : info.services) {
                // Each declared class must be on the test classpath; a missing one ends in the
                // IllegalStateException below.
                Class<? extends Service> type = (Class<? extends Service>) Class.forName(serviceInfo.name);
                Service service = Robolectric.buildService(type).create().get();
                ComponentName name = new ComponentName(app, type);
                shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type), name,
                        service.onBind(new Intent(app, type)));
            }
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // Wraps both checked exceptions, so the calling test stops at once instead of running
            // without bound services.
            throw new IllegalStateException(e);
        }
    }
}
