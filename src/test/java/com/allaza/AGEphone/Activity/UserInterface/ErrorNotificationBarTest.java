/*
 * Shows a CRM connection error in the content view of a bare AppCompatActivity and checks the
 * Material snackbar that appears. Its text must be the connection error's ticker string, and its
 * action must read the error bar's details label. The main looper is idled first, so queued work
 * has run before the snackbar's views are looked up.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ErrorNotificationBarTest {
    @Test
    public void aTaskErrorIsShownInTheErrorBarWithItsDetailsAction() {
        AppCompatActivity screen = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

        new CrmErrors.CrmConnectionError().showErrorNotification(screen.findViewById(android.R.id.content));
        shadowOf(Looper.getMainLooper()).idle();

        // The snackbar ids come from the Material library; a null here means no snackbar was added
        // to the screen.
        TextView text = screen.findViewById(com.google.android.material.R.id.snackbar_text);
        assertNotNull(text);
        assertEquals(StringFormatter.getString(R.string.agephone_crm_connection_error_ticker_text), text.getText().toString());

        TextView details = screen.findViewById(com.google.android.material.R.id.snackbar_action);
        assertEquals(StringFormatter.getString(R.string.error_notification_bar_details), details.getText().toString());
    }
}
