package com.allaza.AGEphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.allaza.AGEphone.host.ServiceProcess;
import com.android.vending.billing.InAppBillingService;

/**
 * The application under Robolectric (which uses Test + the manifest's application class name): the host-side wiring
 * of the stand-ins for what this machine lacks. The Play Store's billing service, which PurchaseConnector binds, is
 * the stand-in store (stubs/libraries) that owns nothing. The process gets the name the manifest gives the application
 * (com.allaza.AGEphone.Activity), and the app's ".Service" process is started when one of its components is needed
 * (host.ServiceProcess).
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService());
        ServiceProcess.activityProcessCreated(this, Application.class);
        super.onCreate();
    }
}
