/*
 * Static entry point for CRM behaviour: it tells whether the CRM source is the configured current
 * contact source, and it forwards lifecycle calls and source events to the CRM call history
 * accessor. Source events are forwarded only when the profile uses contact management, so without
 * it they are just logged.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.google.common.base.Joiner;

import java.util.Set;

public class AgephoneCrmAccessor {
    private static final String LOG_TAG = "AgephoneCrmAccessor";
    public static final String LOG_TAG_CRM = "CRM";

    public static void initialize() {
        AgephoneCrmCallHistoryAccessor.initialize();
    }

    public static void dispose() {
        AgephoneCrmCallHistoryAccessor.dispose();
    }

    /**
     * Compares the stored current-source identifier with the CRM source's identifier. If the
     * setting cannot be read, the failure is reported as a bug and the result stays false, so
     * callers treat the CRM as inactive.
     */
    public static boolean isActive() {
        boolean isCrmActive = false;

        try {
            String currentContactSourceId = ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE);

            isCrmActive = currentContactSourceId.equals(ContactAccessor.BuiltinContactSource.AGEPHONE_CRM.getSettingIdentifier());
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e, "Could not read current contact source");
        }

        ManagedLog.d(LOG_TAG, "isActive? %b", isCrmActive);

        return isCrmActive;
    }

    public static void onCrmSourceChanged(boolean isStartupOrShutdown, ContactSourceInterface crmSource, ContactSourceInterface oldCrmSource) {
        // The new source comes first in the parameter list and the old one second, while the log
        // prints them as old -> new.
        ManagedLog.i(LOG_TAG, "CRM source changed (%s -> %s)", oldCrmSource.getSettingIdentifier(), crmSource.getSettingIdentifier());

        // The CRM call history and its tables exist only with contact management, as for
        // initialize(); without it a switch of the source at run time has no CRM data to reset.
        if (AGEphoneProfile.useContactManagement()) {
            AgephoneCrmCallHistoryAccessor.onCrmSourceChanged(isStartupOrShutdown, crmSource, oldCrmSource);
        }
    }

    /**
     * Uses the same contact-management gate as onCrmSourceChanged(). The changed setting paths are
     * logged as one comma-separated list.
     */
    public static void onCrmSourceUpdated(Set<String> changedSettingPaths) {
        ManagedLog.i(LOG_TAG, "CRM source updated (%s)", Joiner.on(", ").join(changedSettingPaths));

        if (AGEphoneProfile.useContactManagement()) {
            AgephoneCrmCallHistoryAccessor.onCrmSourceUpdated(changedSettingPaths);
        }
    }
}
