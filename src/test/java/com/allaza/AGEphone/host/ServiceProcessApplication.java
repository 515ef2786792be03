/*
 * Host (Robolectric) part of the start arrangement, not the app's code: the application for a test that runs the app's
 * ".Service" process in the sandbox itself (@Config(application = ServiceProcessApplication.class)), e.g. to drive
 * SipService directly. The host's wiring stays (TestApplication); the services and manifest receivers of ".Service"
 * then run here, in the sandbox, and no second copy is made.
 */
package com.allaza.AGEphone.host;

import com.allaza.AGEphone.TestApplication;

import org.robolectric.shadows.ShadowApplication;

public class ServiceProcessApplication extends TestApplication {
    @Override
    public void onCreate() {
        ShadowApplication.setProcessName(getPackageName() + ".Service");
        super.onCreate();
    }
}
