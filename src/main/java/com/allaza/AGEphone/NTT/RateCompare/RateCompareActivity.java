/*
 * Shows, for the current profile, a month-by-month comparison of call charges and lets the user
 * pick a carrier plan. onCreate builds one info row per month, fills the carrier-plan spinner and
 * wires the disclaimer and back buttons, then continues only if the current profile's template id
 * is ntt_west; otherwise it reports an error and finishes. initialize sets the target to the
 * current month, fills the rows newest first from the call history, then restores the saved
 * carrier plan. onResume re-initializes only when the profile changed, and onDestroy writes the
 * spinner choice back to that profile. currentProfileUniqueId is the shared state: while it holds
 * the invalid id, nothing is saved.
 */
package com.allaza.AGEphone.NTT.RateCompare;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.allaza.AGEphone.AGEphoneCallHistoryAccessor;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.SimpleMessageDialogFragment;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

/**
 * Implementing the application-user interface lets onCreate and onDestroy report this screen to
 * ApplicationBase as activated and deactivated.
 */
public class RateCompareActivity extends FragmentActivity
    implements ApplicationBase.ApplicationUserInterface
{
    private static final String LOG_TAG = "RateCompareActivity";
    /**
     * Number of month rows inflated in onCreate, counting back from targetDate, so 3 shows the
     * current month and the two before it; changing showMonthSize after onCreate adds no rows.
     */
    private static final int DEFAULT_SHOW_MONTH_SIZE = 3;
    private static final String FRAGMENT_TAG_GENGERAL_DISCLAIMER_DIALOG = "general_disclaimer";
    private int showMonthSize = DEFAULT_SHOW_MONTH_SIZE;
    /**
     * Day 1 of the newest month shown; set by updateCalendar and cloned before the rows step back
     * through earlier months.
     */
    private Calendar targetDate;
    private CustomButton generalDisclaimerButton;
    private CustomButton returnButton;
    private CustomSpinner widgetCarrierPlanSelect;
    private List<RateCompareInfoView> widgetRateCompareInfoViews;
    private CustomLinearLayout widgetRateCompareInfoWrapLayout;
    /**
     * Profile whose history and settings this screen uses; it stays INVALID_PROFILE_UNIQUE_ID
     * until an ntt_west profile is found, and onDestroy saves only when it differs from that
     * value.
     */
    private ProfileUniqueIdentifier currentProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;

    /*
     * -------------------------------------
     * OVERRIDABLE LIFECYCLE FUNCTIONS
     * -------------------------------------
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        {
            ApplicationBase.applicationUserGotActivated(this);
        }
        {
            setContentView(R.layout.ntt_rate_compare_main);
        }
        {
            // Rows are added to this container in list order, so the first row on screen is the
            // newest month.
            widgetRateCompareInfoWrapLayout = (CustomLinearLayout) UserInterface.findSubViewWithAssertion(getWindow().getDecorView(), R.id.NttRateCompareInfoWrapLayout);
        }
        {
            widgetRateCompareInfoViews = new LinkedList<RateCompareInfoView>();
            for (int i=0; i<showMonthSize; i++) {
                // updateData needs the text views that RateCompareInfoView binds in
                // onFinishInflate, so rows are inflated from the layout rather than constructed
                // directly.
                widgetRateCompareInfoViews.add((RateCompareInfoView) View.inflate(getApplicationContext(), R.layout.ntt_rate_compare_info, null));
            }
            for (View view : widgetRateCompareInfoViews) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                widgetRateCompareInfoWrapLayout.addView(view, params);
            }
        }
        {
            widgetCarrierPlanSelect = (CustomSpinner) UserInterface.findSubViewWithAssertion(getWindow().getDecorView(), R.id.NttRateCompareCarrierPlanSelect);
            // Spinner positions follow the order of the carrier_plan_choices array, and
            // loadFromStorage and saveToStorage map positions to CarrierPlan through toInt and
            // fromInt, so the array and that mapping have to keep the same order.
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
                    getApplicationContext(), R.array.carrier_plan_choices, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            widgetCarrierPlanSelect.setAdapter(adapter);
        }
        {
            generalDisclaimerButton = (CustomButton) UserInterface.findSubViewWithAssertion(getWindow().getDecorView(), R.id.NttRateCompareGeneralDisclaimer);
            generalDisclaimerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showGeneralDisclaimerDialog();
                }
            });
        }
        {
            returnButton = (CustomButton) UserInterface.findSubViewWithAssertion(getWindow().getDecorView(), R.id.NttRateCompareBackButton);
            returnButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        // A null profile (NullPointerException) or an inaccessible one falls through to the error
        // path below, the same as a profile with another template id.
        try {
            SettingsProfile currentProfile = SettingsProfileRepository.getCurrentProfile();
            if ((currentProfile.getTemplateId().equals("ntt_west"))) {
                currentProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
                // currentProfileUniqueId is set before initialize because the history queries run
                // with it; the return skips the error path.
                initialize();
                return;
            }
        }
        catch (ObjectNotAccessibleException | java.lang.NullPointerException e){
        }
        // Resetting to the invalid id keeps onDestroy, which finish() leads to, from saving a
        // spinner value for a profile that was never loaded.
        currentProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "RateCompareActivity in use but NttSettingsProfile is not activated!");
        finish();
    }

    private void showGeneralDisclaimerDialog() {
        // Looking the dialog up by tag first means repeated taps, or a dialog the FragmentManager
        // restored, do not stack a second copy.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_GENGERAL_DISCLAIMER_DIALOG);
        if (fragment == null) {
            new SimpleMessageDialogFragment(R.string.general_disclaimer,
                    R.string.general_disclaimer_text, R.string.back)
                    .show(getSupportFragmentManager(), FRAGMENT_TAG_GENGERAL_DISCLAIMER_DIALOG);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            SettingsProfile currentProfile = SettingsProfileRepository.getCurrentProfile();
            if ((currentProfile.getTemplateId().equals("ntt_west"))) {
                ProfileUniqueIdentifier resumedProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
                // The first resume after onCreate finds the same id and skips the reload; only a
                // profile switched while the screen was away triggers initialize again.
                if (!resumedProfileUniqueId.equals(currentProfileUniqueId)) {
                    currentProfileUniqueId = resumedProfileUniqueId;
                    initialize();
                }
                return;
            }
        }
        catch (ObjectNotAccessibleException | java.lang.NullPointerException e){
        }
        // As in onCreate, the id is cleared before finish so onDestroy saves nothing.
        currentProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "RateCompareActivity in use but NttSettingsProfile is not activated!");
        finish();
    }

    @Override
    protected void onDestroy() {
        {
            // Skipped when no ntt_west profile was ever set, since the spinner then holds no
            // loaded value.
            if (currentProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
                saveToStorage();
            }
        }
        super.onDestroy();
        {
            ApplicationBase.applicationUserGotDeactivated(this);
        }
    }

    /*
     * -------------------
     * INITIALIZATION
     * -------------------
     */

    public void initialize() {
        // updateCalendar fills the rows from the call history first, then loadFromStorage restores
        // the spinner; both rely on the caller having chosen the profile.
        updateCalendar();
        loadFromStorage();
    }

    /*
     * -------------------
     * MODEL
     * -------------------
     */

    public void updateCalendar() {
        // Uses the device's current year and zero-based month, so the newest row is the current
        // month.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        updateCalendar(year, month);
    }

    public void updateCalendar(int year, int month) {
        Calendar targetDate = Calendar.getInstance();
        // Only year and month are read later; set() does not clear MILLISECOND, which keeps its
        // value from getInstance.
        targetDate.set(year, month, 1, 0, 0, 0);
        this.targetDate = targetDate;

        updateRateCompareInfoViews();
    }

    /*
     * -------------------
     * VIEW
     * -------------------
     */

    private void updateRateCompareInfoViews() {
        // Works on a clone so stepping back one month per row leaves targetDate unchanged;
        // starting at month 0, the rows get 0, then 11 and 10 of the year before, because
        // Calendar.add rolls the year back.
        Calendar calendar = (Calendar) targetDate.clone();
        for (RateCompareInfoView rateCompareInfoView : widgetRateCompareInfoViews) {
            int targetYear = calendar.get(Calendar.YEAR);
            int targetZeroBasedMonth = calendar.get(Calendar.MONTH);
            // Each of the three history queries takes the profile id, the year and the zero-based
            // month exactly as Calendar returns them.
            long totalConnectDuration = AGEphoneCallHistoryAccessor.retrieveTotalConnectDurationOutgoingToMonth(currentProfileUniqueId, targetYear, targetZeroBasedMonth);
            float totalCallRateLegacy = AGEphoneCallHistoryAccessor.retrieveTotalCallRateLegacyToMonth(currentProfileUniqueId, targetYear, targetZeroBasedMonth);
            float totalCallRateVoip = AGEphoneCallHistoryAccessor.retrieveTotalCallRateVoipToMonth(currentProfileUniqueId, targetYear, targetZeroBasedMonth);
            // The row gets a one-based month for display, so Calendar month 0 is shown as 1.
            rateCompareInfoView.updateData(targetZeroBasedMonth+1, totalConnectDuration, totalCallRateLegacy, totalCallRateVoip);
            calendar.add(Calendar.MONTH, -1);
        }
    }

    /*
     * -------------------
     * CONTROLLER
     * -------------------
     */

    public static void startActivity(final Context context)    {
        // A null context is only logged; no exception reaches the caller.
        if (context == null) {
            ManagedLog.w(LOG_TAG, "Cannot start activity, current context is invalid");
            return;
        }

        Intent myIntent = new Intent();
        // Names the target by package and class name, with the package reported by
        // ApplicationBase.
        myIntent.setClassName(ApplicationBase.getApplicationPackageName(), RateCompareActivity.class.getName());
        context.startActivity(myIntent);
    }


    /*
     * -------------------
     * STORAGE MANAGEMENT
     * -------------------
     */

    private void loadFromStorage() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        CarrierPlan carrierPlan;
        try {
            // valueOf needs the stored text to match a CarrierPlan constant name; a
            // SettingBaseException from the read is logged as a warning and NONE is used instead.
            carrierPlan = CarrierPlan.valueOf(settingsAccessor.readCurrentProfileStringValue(NttSpecificSettings.NTT_SPECIFIC_CARRIER_PLAN.getIndexedPath()));
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            carrierPlan = CarrierPlan.NONE;
        }
        // The position comes from CarrierPlan.toInt, the mapping that fromInt reverses when
        // saving.
        widgetCarrierPlanSelect.setSelectionSilent(carrierPlan.toInt());
    }

    private void saveToStorage() {
        // The choice is written under currentProfileUniqueId, the profile that was loaded, not
        // whichever profile is current at destroy time.
        CarrierPlan carrierPlan = CarrierPlan.fromInt(widgetCarrierPlanSelect.getSelectedItemPosition());
        try {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            ProfileSettings.ProfileSettingsUpdateCollection updates = new ProfileSettings.ProfileSettingsUpdateCollection();
            updates.addProfileSettingUpdate(currentProfileUniqueId, NttSpecificSettings.NTT_SPECIFIC_CARRIER_PLAN.getIndexedPath(), carrierPlan.toString());
            // The write is queued asynchronously, so onDestroy does not wait for it; a
            // SettingBaseException is reported as an error and the choice is not stored.
            settingsAccessor.writeSettingRegularValuesAsynchronous(updates);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

}
