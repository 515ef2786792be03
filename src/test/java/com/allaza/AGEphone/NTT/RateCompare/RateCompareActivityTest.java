/*
 * Checks that the NTT rate comparison screen stores the carrier plan chosen in its spinner for the
 * current profile. It also checks that the screen shows, for the current month, the total duration
 * and both rates of the calls in history. The test creates and activates an ntt_west profile,
 * picks a plan in one RateCompareActivity and, once that instance is destroyed, waits for the plan
 * to reach the profile settings. It then computes the rates of a one-minute mobile call with
 * RateCalculator, stores the same call in the app's history, and opens a second instance whose
 * spinner and first row must match.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.FinishedCalls;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.RunningSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.text.DecimalFormat;

@RunWith(RobolectricTestRunner.class)
public class RateCompareActivityTest {

    /**
     * The plan is stored under its enum name and compared with "SoftbankWhite" below; any read
     * failure gives null, so the polling condition just stays false.
     */
    private static String storedPlan(SettingsAccessor accessor, ProfileUniqueIdentifier profile) {
        try {
            return accessor.readProfileStringValue(profile, NttSpecificSettings.NTT_SPECIFIC_CARRIER_PLAN.getIndexedPath());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Fails with a ClassCastException if the view with that id is not a TextView.
     */
    private static String text(ViewGroup view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void theComparisonKeepsTheChosenPlanAndAddsUpTheMonthsCalls() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier office = SettingsTemplateRepository.instantiateProfile("ntt_west", "Office").getUniqueProfileIdentifier();
            RunningSettings.idle();
            SettingsProfileRepository.activateProfile(office, true);
            // Profile activation completes asynchronously, so the activity is opened only once the
            // accessor reports this profile as current.
            RunningSettings.idleUntil(() -> office.equals(accessor.readCurrentProfileUniqueId()));

            // what the NTT West profile's "rates compare" button starts
            Intent start = new Intent().setClassName(RuntimeEnvironment.getApplication(), RateCompareActivity.class.getName());
            ActivityController<RateCompareActivity> comparison = Robolectric.buildActivity(RateCompareActivity.class, start).setup();
            Spinner plans = comparison.get().findViewById(R.id.NttRateCompareCarrierPlanSelect);
            // A new profile starts on NONE; toInt() gives the spinner position, so plan values and
            // spinner positions are used interchangeably.
            assertEquals(CarrierPlan.NONE.toInt(), plans.getSelectedItemPosition());
            plans.setSelection(CarrierPlan.SoftbankWhite.toInt());
            comparison.pause().stop().destroy();
            // The wait follows the destroy, so the check holds whether the selection is saved at
            // once or when the activity closes.
            RunningSettings.idleUntil(() -> "SoftbankWhite".equals(storedPlan(accessor, office)));

            // a one minute call to a mobile number is stored with both rates of the plan
            RateCalculator.RateComparisonResult rates = RateCalculator.compareRatesForCall(CarrierPlan.SoftbankWhite, true, "09012345678", 60_000, true);
            assertTrue(rates.getFirstCarrierRate() > 0);
            CallHistoryAccessor.setCallHistoryMode(CallHistoryMode.OWN);
            // getOrBlock waits for the asynchronous add, so the call is in the history before the
            // second activity opens.
            assertTrue(CallHistoryAccessor.addCallToHistory(FinishedCalls.outgoing("09012345678", System.currentTimeMillis(), 60_000))
                    .getOrBlock().getTaskSucceeded());

            ActivityController<RateCompareActivity> again = Robolectric.buildActivity(RateCompareActivity.class, start).setup();
            assertEquals(CarrierPlan.SoftbankWhite.toInt(),
                    ((Spinner) again.get().findViewById(R.id.NttRateCompareCarrierPlanSelect)).getSelectedItemPosition());
            // The first child of the info wrapper is taken as the current month's row.
            ViewGroup thisMonth = (ViewGroup) ((ViewGroup) again.get().findViewById(R.id.NttRateCompareInfoWrapLayout)).getChildAt(0);
            // One decimal digit is always shown, so 7 becomes "7.0" and 12.5 stays "12.5".
            DecimalFormat yen = new DecimalFormat("0.0");
            // The stored 60_000 ms appear as 60 seconds in the duration text.
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ntt_rate_compare_seconds, 60L),
                    text(thisMonth, R.id.RateCompareViewTotalConnectDuration));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ntt_rate_compare_yen, yen.format(rates.getFirstCarrierRate())),
                    text(thisMonth, R.id.RateCompareViewTotalCallRateLegacy));
            assertEquals(RuntimeEnvironment.getApplication().getString(R.string.ntt_rate_compare_yen, yen.format(rates.getSecondCarrierRate())),
                    text(thisMonth, R.id.RateCompareViewTotalCallRateVoip));
            again.pause().stop().destroy();
        }
    }
}
