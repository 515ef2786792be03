/*
 * Tests the expiry check of Starter and VersionExpiration using a profile whose expiration date
 * the test sets. ProfileExpiringAt takes this build's profile data and adds the expiry entries.
 * loadProfile installs it before the activity or check runs, and the @After step installs the
 * plain profile again so later tests do not inherit the date. The second test shows that a stored
 * "last seen" time after the expiry date counts as expired, although the clock is still before it.
 */
package com.allaza.AGEphone.Activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.allaza.AGEphone.AGEphoneAppliedProfile;
import com.allaza.AGEphone.Helper.VersionExpiration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StarterTest {

    /**
     * 24 × 3600 × 1000 = 86,400,000 milliseconds in a day.
     */
    private static final long DAY = 24L * 3600 * 1000;

    /** This build's profile with a fixed expiration date. */
    private static class ProfileExpiringAt extends AGEphoneAppliedProfile {
        /**
         * Expiry moment in epoch milliseconds, as set on the Calendar below.
         */
        private final long expirationTime;

        ProfileExpiringAt(long expirationTime) {
            this.expirationTime = expirationTime;
        }

        @Override
        protected Map<ProfileType, Object> getProfileData() {
            // Starting from the parent's map keeps every other value of this build's profile; only
            // the two expiry entries are added or replaced.
            Map<ProfileType, Object> profileData = super.getProfileData();
            Calendar expirationDate = new GregorianCalendar();
            expirationDate.setTimeInMillis(expirationTime);
            profileData.put(ProfileType.USE_EXPIRATION_DATE, true);
            profileData.put(ProfileType.EXPIRATION_DATE, expirationDate);
            return profileData;
        }
    }

    @After
    public void restoreProfile() {
        AGEphoneProfile.loadProfile(new AGEphoneAppliedProfile());
    }

    @Test
    public void expiredVersionShowsTheExpiryDialogAndStartsNothing() {
        // The expiry date is one day in the past, so the version is already expired when Starter
        // runs.
        AGEphoneProfile.loadProfile(new ProfileExpiringAt(System.currentTimeMillis() - DAY));

        // The full create, start and resume cycle runs so Starter reaches its expiry handling as
        // on a real launch.
        Starter starter = Robolectric.buildActivity(Starter.class).create().start().resume().get();
        ShadowLooper.idleMainLooper();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        // no startup ran: neither the EULA nor the main screen was opened
        assertNull(shadowOf(starter).getNextStartedActivity());

        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the button's click handling before the checks.
        ShadowLooper.idleMainLooper();
        assertTrue(starter.isFinishing());
        // Pressing the negative button both records that the user was told and finishes Starter,
        // and no activity is started afterwards.
        assertTrue(VersionExpiration.hasUserBeenInformedOfVersionExpiration(starter));
        assertNull(shadowOf(starter).getNextStartedActivity());
    }

    @Test
    public void settingTheClockBackDoesNotMakeAnExpiredVersionUsableAgain() {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        // Expiry is one day ahead, so by the clock alone the version is still valid, as the next
        // assert confirms.
        AGEphoneProfile.loadProfile(new ProfileExpiringAt(now + DAY));
        assertFalse(VersionExpiration.hasVersionExpired(context));

        // The app already saw a time after the expiration date; the clock now shows an earlier one.
        context.getSharedPreferences(VersionExpiration.SHARED_PREFERENCES_IDENTIFIER, 0).edit()
                .putLong("expirationDateLastDateAndTime", now + 2 * DAY).commit();
        // now + 2 × DAY is one day past the expiry date, so the stored time alone makes
        // hasVersionExpired return true.
        assertTrue(VersionExpiration.hasVersionExpired(context));
    }
}
