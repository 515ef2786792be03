package com.allaza.AGEphone.NTT.Profiles;

import android.content.Context;
import android.view.View;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTypeMap;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseViewDynamicButtons;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.NTT.RateCompare.NttSpecificSettings;
import com.allaza.AGEphone.NTT.RateCompare.RateCompareActivity;
import com.allaza.AGEphone.R;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

import java.util.Locale;

/**
 * Profile for NTT West Japan
 *
 */
public class NttWestSettingsProfile extends NttSettingsProfile {

    /** Version */
    private static final long serialVersionUID = -1398476991604946352L;

    /** Debug */
    private static final String LOG_TAG = "NttWestSettingsProfile";


    /**
     * Constructor.
     *
     * @param context Application context
     * @param profileDefinition Profile definition
     */
    public NttWestSettingsProfile(Context context, ProfileDefinition profileDefinition) {
        super(context, profileDefinition);
    }

    /**
     * If current device locale is Japanese, return true.
     * If not, return false.
     *
     * @return True when current locale is JAPAN or JAPANESE.
     */
    public static boolean isActiveLocale() {

        /* Check locale */
        Locale currentLocale = Locale.getDefault();

        // Logged on every call, which includes each time the buttons are built.
        ManagedLog.d( LOG_TAG, "current locale : " + currentLocale.toString());

        // equals is exact: ja_JP and bare ja match, but a locale such as ja_US or one with a
        // variant does not.
        if (currentLocale.equals(Locale.JAPAN) || currentLocale.equals(Locale.JAPANESE)) {
            return true;
        }
        return false;
    }


    /**
     * Checks whether rate compare button should be displayed for this profile.
     *
     * @return True if rate compare button should be displayed.
     */
    public boolean isEnableRateCompare() {
        ProfileUniqueIdentifier profileUniqueIdentifier = this.getUniqueProfileIdentifier();
        // Starts false so a failed read hides the button; the failure is reported as a warning.
        boolean bEnableRateCompare = false;

        try {
            bEnableRateCompare =
                ApplicationBase.getSettingsAccessor().readProfileBooleanValue(
                    profileUniqueIdentifier,
                    NttSpecificSettings.NTT_SPECIFIC_ENABLE_RATE_COMPARE.getIndexedPath()
                );
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING,LOG_TAG, e);
        }

        return bEnableRateCompare;
    }



    /***
     * Returns the profile settings and their default values.
     *
     * @param settingsMapping Common settings map
     * @return Mapping of setting paths and their default values
     */
    @Override
    protected SettingsTypeMap getProfileSettings(SettingsTypeMap settingsMapping) {
        /* None yet */
        return settingsMapping;
    }


    /**
     * Allows the SettingsProfile to add profile specific buttons to the SettingBaseView.
     *
     * @param buttonProvider Button provider to add new buttons to
     */
    @Override
    public void addProfileSpecificButtonsToSettingBaseView(SettingsBaseViewDynamicButtons.ButtonProvider buttonProvider) {
        // Common buttons are added before the rate-compare button.
        super.addCommonProfileSpecificButtonsToSettingBaseView(buttonProvider);


        // Evaluated each time buttons are built. The locale is checked first, so the setting is
        // not read for non-Japanese locales.
        if ( isActiveLocale() && isEnableRateCompare() ) {
            /* Provide button to open the rate compare screen */
            buttonProvider.addButton(R.string.rates_compare, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Entry and exit calls bracket the activity launch for interaction logging.
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Rate compare button activated");

                    /* Open rate compare activity */
                    RateCompareActivity.startActivity(GlobalClassAccess.getMainActivity().getDisplayContext());

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });
        }
    }

}
