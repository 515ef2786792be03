package com.allaza.AGEphone;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import com.android.vending.billing.InAppBillingService;

/**
 * The application under Robolectric (which uses Test + the manifest's application class name): the host-side wiring
 * of the stand-ins for what this machine lacks. The Play Store's billing service, which PurchaseConnector binds, is
 * the stand-in store (stubs/libraries) that owns nothing.
 */
public class TestApplication extends Application {
    @Override
    public void onCreate() {
        shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
                new ComponentName("com.android.vending", InAppBillingService.class.getName()),
                new InAppBillingService());
        super.onCreate();
    }
}
