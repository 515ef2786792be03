/*
 * Shows the licence agreement layout and listens to its EulaView; when the user answers, it opens
 * the main activity if the agreement was accepted and then closes in either case. It marks itself
 * active with ApplicationBase from the start of onCreate until after super.onDestroy, and logs
 * each lifecycle step with its hash code.
 */
package com.allaza.AGEphone.Activity;

import android.content.Intent;
import android.os.Bundle;

import com.allaza.AGEphone.Activity.UserInterface.EulaView;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

public class Eula extends BaseActivityClasses.BaseActivity implements ApplicationBase.ApplicationUserInterface, EulaView.EulaViewListener {
    private static final String LOG_TAG = "Eula";

    /**
     * Called when the activity is first created
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate() Instance: %s", this.hashCode());
        // The activation call comes before super.onCreate, and the matching deactivation comes
        // after super.onDestroy, so the whole base-class lifecycle falls inside that span.
        ApplicationBase.applicationUserGotActivated(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.view_eula);

        // Relies on view_eula containing a view with this id of type EulaView; if it is of another
        // type the cast throws, and if it is absent the listener call fails on null.
        EulaView theEulaView = ((EulaView)super.findViewById(R.id.EulaView));

        theEulaView.setEulaViewListener(this);
    }

    @Override
    protected void onStop() {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStop() Instance: %s", this.hashCode());
        super.onStop();
    }

    @Override
    protected void onPause() {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onPause() Instance: %s", this.hashCode());
        super.onPause();
    }

    @Override
    protected void onResume() {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onResume() Instance: %s", this.hashCode());
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onDestroy() Instance: %s", this.hashCode());
        super.onDestroy();

        ApplicationBase.applicationUserGotDeactivated(this);
    }

    @Override
    public void onEulaViewResult(boolean theResult) {
        // false means the agreement was not accepted: no activity is started, and the finish below
        // still runs.
        if (theResult) {
            ManagedLog.iTagged(LOG_TAG, "LIFECYCLE", "createShowMainActivityIntent");
            // user accepted EULA
            super.startActivity(createShowMainActivityIntent());
        }

        // finish the current activity, since it is not needed anymore
        super.finish();
    }

    /**
     * Protected so a subclass can send the user elsewhere after acceptance; by default it returns
     * whatever ApplicationBase supplies for the main activity.
     */
    protected Intent createShowMainActivityIntent() {
        // jump to the main activity
        return ApplicationBase.retrieveIntentToStartMainActivity();
    }
}
