package com.allaza.AGEphone.NTT.RateCompare;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Spinner;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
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

@RunWith(RobolectricTestRunner.class)
public class RateCompareActivityTest {

    private static String storedPlan(SettingsAccessor accessor, ProfileUniqueIdentifier profile) {
        try {
            return accessor.readProfileStringValue(profile, NttSpecificSettings.NTT_SPECIFIC_CARRIER_PLAN.getIndexedPath());
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void theCarrierPlanChosenForTheRateComparisonIsKept() throws Exception {
        try (RunningSettings settings = new RunningSettings()) {
            SettingsAccessor accessor = settings.accessor();
            ProfileUniqueIdentifier office = SettingsTemplateRepository.instantiateProfile("ntt_west", "Office").getUniqueProfileIdentifier();
            RunningSettings.idle();
            SettingsProfileRepository.activateProfile(office, true);
            RunningSettings.idleUntil(() -> office.equals(accessor.readCurrentProfileUniqueId()));

            // what the NTT West profile's "rates compare" button starts
            Intent started = new Intent().setClassName(RuntimeEnvironment.getApplication(), RateCompareActivity.class.getName());
            ActivityController<RateCompareActivity> comparison = Robolectric.buildActivity(RateCompareActivity.class, started).setup();
            Spinner plans = comparison.get().findViewById(R.id.NttRateCompareCarrierPlanSelect);
            assertEquals(CarrierPlan.NONE.toInt(), plans.getSelectedItemPosition());
            plans.setSelection(CarrierPlan.SoftbankWhite.toInt());
            comparison.pause().stop().destroy();
            RunningSettings.idleUntil(() -> "SoftbankWhite".equals(storedPlan(accessor, office)));
            assertEquals("SoftbankWhite", storedPlan(accessor, office));

            ActivityController<RateCompareActivity> again = Robolectric.buildActivity(RateCompareActivity.class, started).setup();
            assertEquals(CarrierPlan.SoftbankWhite.toInt(),
                    ((Spinner) again.get().findViewById(R.id.NttRateCompareCarrierPlanSelect)).getSelectedItemPosition());
            again.pause().stop().destroy();
        }
    }
}
