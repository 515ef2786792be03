/*
 * Drives the error assistant activity through a group's suggestion pages by clicking next, and
 * tells which page is showing from which views exist. The setup makes the application start as the
 * activity process and then initializes the error assistant manager, which must happen before any
 * group can be looked up by its unique id. Each test opens the activity on the first provider of a
 * group and idles the main looper after every click, so work queued by the click runs before the
 * views are read.
 */
package com.allaza.agephone.errorassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.ActivityBroadcastReceiver;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;
import com.allaza.agephonelibrary.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The error assistant walks through each registration error group: every suggestion page shows its error description
 * and suggestion with the step counter, "next" leads to the following suggestion, and after the last one to the
 * failure report page. A registration that succeeds while the user is in the settings opened from a suggestion
 * leads to the success page.
 */
@RunWith(RobolectricTestRunner.class)
public class ErrorAssistantStepsTest {
    @Before
    public void startActivitySide() {
        // The process name is set before the application's onCreate runs again, so that onCreate
        // runs under the activity process's name.
        ShadowApplication.setProcessName("com.allaza.AGEphone.Activity");
        RuntimeEnvironment.getApplication().onCreate();
        // Work that onCreate queued on the main looper runs before the error assistant manager is
        // initialized.
        ShadowLooper.idleMainLooper();
        ErrorAssistantManager.initialize();
    }

    @Test
    public void everySuggestionOfEachGroupLeadsToTheFailureReport() {
        // Each group gets its own activity, built here and destroyed at the end of the iteration,
        // so pages from one group never carry into the next.
        for (String groupId : new String[] {"0RegisterForbidden", "1RegisterTimeout"}) {
            ErrorAssistantManager.ErrorAssistantGroup group = ErrorAssistantManager.getErrorAssistantGroupByUniqueId(groupId);
            // The group id is the assertion message, so a failure names the group whose lookup
            // failed.
            assertNotNull(groupId, group);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorAssistantActivity.class)
                    .putExtra(ErrorAssistantActivity.BUNDLE_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID,
                            group.getFirstErrorAssistantProvider().getUniqueId());
            ActivityController<ErrorAssistantActivity> controller = Robolectric.buildActivity(ErrorAssistantActivity.class, intent).setup();
            ErrorAssistantActivity activity = controller.get();

            // The counter reads "(step/count)", so the third page of a five-provider group must
            // show "(3/5)".
            int count = group.getProviderCount();
            for (int step = 1; step <= count; step++) {
                ShadowLooper.idleMainLooper();
                // The user comment field exists only on the failure report page, so its absence
                // shows a suggestion page is still showing.
                assertNull(groupId + " step " + step, activity.findViewById(R.id.userComment));
                assertEquals(groupId, String.format("(%d/%d)", step, count),
                        ((TextView) activity.findViewById(R.id.suggestionCountIndication)).getText().toString());
                assertNotNull(activity.findViewById(R.id.errorDescriptionContent));
                // After the count-th click there are no suggestions left, and the checks after the
                // loop expect the failure report.
                activity.findViewById(R.id.buttonNext).performClick();
            }
            ShadowLooper.idleMainLooper();
            assertNotNull(groupId + ": failure report", activity.findViewById(R.id.userComment));
            assertNotNull(activity.findViewById(R.id.buttonSend));
            // The activity is taken through pause, stop and destroy before the next group starts.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aRegistrationThatSucceedsWhileTheSettingsAreOpenShowsTheSuccessPage() {
        ErrorAssistantManager.ErrorAssistantGroup group = ErrorAssistantManager.getErrorAssistantGroupByUniqueId("0RegisterForbidden");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrorAssistantActivity.class)
                .putExtra(ErrorAssistantActivity.BUNDLE_IDENTIFIER_ERROR_ASSISTANT_PROVIDER_UNIQUE_ID,
                        group.getFirstErrorAssistantProvider().getUniqueId());
        ErrorAssistantActivity activity = Robolectric.buildActivity(ErrorAssistantActivity.class, intent).setup().get();
        // the last suggestion ("other suggestions") opens the account settings
        for (int step = 1; step < group.getProviderCount(); step++) {
            ShadowLooper.idleMainLooper();
            activity.findViewById(R.id.buttonNext).performClick();
        }
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.settingsButton).performClick();
        ShadowLooper.idleMainLooper();
        // The settings fragment must now fill the container, since the success page is expected to
        // replace it.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.containerId) instanceof ErrorAssistantSettingsFragment);

        // the main screen underneath receives the service's events, as it registers its receiver
        activity.getApplication().registerReceiver(new ActivityBroadcastReceiver(), ActivityBroadcastReceiver.createIntentFilter(),
                MessagingSystem.PERMISSION_ACTIVITY_PROCESS_ACCESS, null);
        // The success event is sent only after the receiver is registered. The checks below expect
        // the settings fragment to have given way to the success fragment.
        activity.sendBroadcast(new ServiceEventIntent(MessagingTypes.EventType.EVENT_ON_ACCOUNT_REGISTRATION_SUCCESSFUL));
        ShadowLooper.idleMainLooper();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.containerId) instanceof ErrorAssistantSuccessFragment);
        // The send button must also be present on the success page.
        assertNotNull(activity.findViewById(R.id.buttonSend));
    }
}
