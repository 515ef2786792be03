/*
 * Settings screen for choosing the contact source and editing the credentials for whichever source
 * is chosen: one group of fields for the AGEphoneCRM source and one for the PhoneAppli source.
 * After inflation the contact source spinner is trimmed to the sources that ContactAccessor can
 * resolve. onViewOpen reads the current spinner values into the fields
 * currentTemporaryContactSource and currentAgephoneCrmProvider, then attaches two spinner
 * listeners; onViewClose detaches them. Each selection change updates which fields are shown and
 * resets the other fields to their defaults. Saving may clear the AGEphoneCRM password so that it
 * must be entered again, and it stamps the time whenever a new non-empty password is stored.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Contacts.AgephoneCrmContactSource.AgephoneCrmProvider;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.EditTextSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SpinnerSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundCollectionException;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Exceptions.SettingConsistencyException;
import com.allaza.AGEphone.Settings.Exceptions.SettingNotFoundException;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingQueryForValue;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsResultCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsValueCollection;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsResultCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class SettingsContactManagementView extends SettingsSubView {

    private static final String LOG_TAG = "SettingsContactManagementView";

    /**
     * Switches the two field groups between VISIBLE and GONE from the current contact source and
     * provider; it is called on open and from both spinner listeners.
     */
    private SubWidgetVisibilityHandler subWidgetVisibilityHandler = new SubWidgetVisibilityHandler();

    /**
     * Rewrites the widget values with defaults after a source or provider change, keeping only the
     * user's new selections and, where needed, the provider's domain.
     */
    private SubWidgetResetOnContactSourceChangeHandler subWidgetResetOnContactSourceChangeHandler = new SubWidgetResetOnContactSourceChangeHandler();

    /**
     * Framework entry point; the widget fields stay null until onFinishInflate runs.
     */
    public SettingsContactManagementView(Context context) {
        super(context);
    }

    public SettingsContactManagementView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Widget references looked up by id in onFinishInflate. Every later method assumes they are
     * non-null, so the layout must contain all eleven ids.
     */
    private SpinnerSettingWidget contactSourceWidget;
    private SpinnerSettingWidget agephoneCrmProviderWidget;
    private EditTextSettingWidget agephoneCrmDomainWidget;
    private EditTextSettingWidget agephoneCrmTenantNameWidget;
    private EditTextSettingWidget agephoneCrmUsernameWidget;
    private EditTextSettingWidget agephoneCrmPasswordWidget;
    private SpinnerSettingWidget agephoneCrmPasswordValidityWidget;
    private EditTextSettingWidget phoneAppliAccountIdWidget;
    private EditTextSettingWidget phoneAppliPasswordWidget;
    private EditTextSettingWidget phoneAppliServerUrlWidget;
    private EditTextSettingWidget phoneAppliDeviceIdWidget;

    /**
     * The contact source currently selected in the spinner, which may not be saved yet; it drives
     * visibility, the reset logic and the password handling in saveToStorage.
     */
    private ContactSourceInterface currentTemporaryContactSource;
    /**
     * Provider value at the moment the view opened, compared against the first provider callback
     * so that this callback does not wipe the fields.
     */
    private AgephoneCrmProvider initialAgephoneCrmProvider;
    /**
     * Provider currently selected in the spinner, kept in step by
     * updateCurrentAgephoneCrmProvider.
     */
    private AgephoneCrmProvider currentAgephoneCrmProvider;

    /**
     * This is true once the provider listener has fired at least once since the view opened.
     */
    private boolean wasInitialAgephoneCrmProviderChangeHandled = false;

    /**
     * Resolves the widget references and then filters the contact source spinner, so it must run
     * before initialize or onViewOpen touch any widget.
     */
    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        contactSourceWidget = (SpinnerSettingWidget) super.findViewById(R.id.ContactSourceSubWidget);
        agephoneCrmProviderWidget = (SpinnerSettingWidget) super.findViewById(R.id.AgephoneCrmProviderSubWidget);
        agephoneCrmDomainWidget = (EditTextSettingWidget) super.findViewById(R.id.AgephoneCrmDomain);
        agephoneCrmTenantNameWidget = (EditTextSettingWidget) super.findViewById(R.id.AgephoneCrmTenantId);
        agephoneCrmUsernameWidget = (EditTextSettingWidget) super.findViewById(R.id.AgephoneCrmUsername);
        agephoneCrmPasswordWidget = (EditTextSettingWidget) super.findViewById(R.id.AgephoneCrmPassword);
        agephoneCrmPasswordValidityWidget = (SpinnerSettingWidget) super.findViewById(R.id.AgephoneCrmPasswordValidity);
        phoneAppliAccountIdWidget = (EditTextSettingWidget) super.findViewById(R.id.PhoneAppliLoginId);
        phoneAppliPasswordWidget = (EditTextSettingWidget) super.findViewById(R.id.PhoneAppliPassword);
        phoneAppliServerUrlWidget = (EditTextSettingWidget) super.findViewById(R.id.PhoneAppliServerUrl);
        phoneAppliDeviceIdWidget = (EditTextSettingWidget) super.findViewById(R.id.PhoneAppliDeviceId);

        // Remove all disabled contact sources from the contact source widget
        List<String> mappedItems = new ArrayList<>(Arrays.asList(contactSourceWidget.getMappedSpinner().getMappedItems()));
        List<String> displayedItems = new ArrayList<>(Arrays.asList(contactSourceWidget.getMappedSpinner().getDisplayedItems(new String[mappedItems.size()])));
        LinkedList<Integer> indicesToRemove = new LinkedList<>();
        for (int i = 0; i < mappedItems.size(); i++) {
            // A null result marks a source that cannot be resolved here. The false argument is
            // passed as-is, while updateCurrentTemporaryContactSource uses the one-argument form.
            ContactSourceInterface contactSource = ContactAccessor.contactSourceFrom(mappedItems.get(i), false);
            if (contactSource == null) {
                indicesToRemove.add(i);
            }
        }

        // Indices are removed from highest to lowest so that earlier removals don't shift later
        // ones. For example, with five items and indices [1, 3], index 3 is removed first, so the
        // item at index 1 is still the intended one.
        Iterator<Integer> itr = indicesToRemove.descendingIterator();
        if (itr.hasNext()) { // If the collection contains at least one value to remove...
            while (itr.hasNext()) {
                // Unboxing to int makes List.remove(int) remove by position; passing the Integer
                // object would call remove(Object) and look for a matching element instead.
                int indexValueToRemove = itr.next();
                mappedItems.remove(indexValueToRemove);
                displayedItems.remove(indexValueToRemove);
            }

            // TODO: Does this method destroy and then recreate the adapter, or can he effect of removing items from the adapter be achieved by modifying the existing adapter instead
            String[] mappedItemsArray = mappedItems.toArray(new String[mappedItems.size()]);
            String[] displayedItemsArray = displayedItems.toArray(new String[displayedItems.size()]);
            contactSourceWidget.getMappedSpinner().initializeAdapter(getContext(), mappedItemsArray, displayedItemsArray);
        }



    }

    /**
     * Runs the base initialization and then the visibility handler's initialize, which currently
     * does nothing.
     */
    @Override
    public void initialize(Context context, ProfileUniqueIdentifier profileUniqueId, Bundle additionalInitializationData) {
        super.initialize(context, profileUniqueId, additionalInitializationData);
        subWidgetVisibilityHandler.initialize();
    }

    @Override
    protected void loadFromStorage() {
        super.loadFromStorage();
    }

    /**
     * Decides whether to blank the AGEphoneCRM password before the base class saves. It returns
     * false without saving if checking the stored password fails. The password check only runs
     * while AGEphoneCRM is the selected source.
     */
    @Override
    protected boolean saveToStorage(CloseViewSpecialReason closeViewSpecialReason) {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        boolean agephoneCrmContactSourceIsInUse = (currentTemporaryContactSource == ContactAccessor.BuiltinContactSource.AGEPHONE_CRM);

        boolean passwordChanged = false;
        if (agephoneCrmContactSourceIsInUse) {
            // The collection is filled only from the password widget, so hasChangesToRegularValues
            // tells whether the entered password differs from the stored one.
            GlobalSettingsUpdateCollection updateCollectionForPasswordOnly = new GlobalSettingsUpdateCollection();

            // TODO: We don't need to save the entire updateCollectionForPasswordOnly, only for the password setting
            agephoneCrmPasswordWidget.fillSettingDataWithStoredSettings(updateCollectionForPasswordOnly, null, null);

            try {
                passwordChanged = settingsAccessor.hasChangesToRegularValues(updateCollectionForPasswordOnly);
            } catch (SettingNotFoundException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                return false;
            }
        }

        // The password is cleared only if all four conditions hold: the CRM source is in use, the
        // password is unchanged, the view has other changes, and the view is not being left with
        // the back button. For example, editing only the tenant name and then closing by some
        // other route saves an empty password.
        if (agephoneCrmContactSourceIsInUse && !passwordChanged && this.hasChanges() && closeViewSpecialReason != CloseViewSpecialReason.BACK_BUTTON) {
            // If not leaving Settings via the back button, reset the password if the user has changed at least one AGEphoneCRM setting without changing the password,
            // so that the user has to enter his/her AGEphoneCRM password again.

            ManagedLog.iTagged(LOG_TAG, "CRM", "AGEphoneCrm settings changed, resetting password, user will be prompted to reenter");
            GlobalSettingsValueCollection settingValues = new GlobalSettingsValueCollection();
            try {
                // If the path cannot be resolved, the exception is reported and the collection
                // stays empty, so updateUsedSettings receives no password value.
                IndexedPath passwordPath = agephoneCrmPasswordWidget.getSettingIdentifier().getIndexedPath();
                settingValues.addGlobalSetting(passwordPath, "");
            } catch (SettingConsistencyException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            }
            // The empty value is written into the widget rather than into storage here;
            // super.saveToStorage then saves it together with the other fields.
            agephoneCrmPasswordWidget.updateUsedSettings(settingValues, null, null);

        } else {
            // Only print the following message on debug builds
            if (AGEphoneProfile.isDebug()) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Password will not get reset (agephoneCrmContactSourceIsInUse: %b, passwordChanged: %b, hasChanges: %b, closeViewSpecialReason: %s",
                        agephoneCrmContactSourceIsInUse, passwordChanged, this.hasChanges(), closeViewSpecialReason.name());
            }
        }

        // Passes this method's result straight through from the base class, so callers see the
        // base save result whenever the password check did not fail.
        return super.saveToStorage(closeViewSpecialReason);
    }

    /**
     * Called with the update collection about to be written. It adds the password-update timestamp
     * to that same collection, so the timestamp is saved in one write with the new password.
     */
    @Override
    protected void beforeSavingSettingRegularValues(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues) {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try {
            IndexedPath passwordPath = agephoneCrmPasswordWidget.getSettingIdentifier().getIndexedPath();
            // The password is read from the pending updates, not from the widget, so it already
            // reflects any clearing done in saveToStorage.
            String newPassword = globalSettingValues.getStringValue(passwordPath);

            // Only update timestamp if not resetting the password (= empty password)
            if (!TextUtils.isEmpty(newPassword)) {
                String oldPassword = settingsAccessor.readGlobalStringValue(passwordPath);

                // The timestamp changes only when the new password differs from the stored one;
                // saving the same non-empty password again keeps the old timestamp.
                if (!oldPassword.equals(newPassword)) {
                    ManagedLog.vTagged(LOG_TAG, "CRM", "AGEphoneCrm password changed, updating timestamp");
                    IndexedPath timeStampPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD_UPDATE_TIMESTAMP);
                    String currentDateAsString = SipGeneralSettings.AgephoneCrmPasswordValidity.currentTimeToString();
                    globalSettingValues.addGlobalSetting(timeStampPath, currentDateAsString);
                }
            }
        } catch (SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
        }
    }

    @Override
    public void setDefaults() {
        super.setDefaults();
    }

    @Override
    public boolean hasChanges() {
        return super.hasChanges();
    }

    @Override
    public boolean differsFromDefaults() {
        return super.differsFromDefaults();
    }

    /**
     * Sets up the temporary state from the loaded widget values before attaching the listeners, so
     * every callback sees current state. The flag is cleared on each open so that the first
     * provider callback of this session is matched against initialAgephoneCrmProvider.
     */
    @Override
    public void onViewOpen() {
        super.onViewOpen();

        try {
            // valueOf throws IllegalArgumentException for any string that is not an enum constant
            // name, including an empty stored value.
            initialAgephoneCrmProvider = AgephoneCrmProvider.valueOf(agephoneCrmProviderWidget.getValue());
        } catch (IllegalArgumentException e) {
            // Fall back to the custom provider, which lets the user enter the provider domain
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            initialAgephoneCrmProvider = AgephoneCrmProvider.CUSTOM;
        }
        
        // Initialize visibility of subwidgets based on the stored value in the GlobalSetting.CONTACTS_CURRENT_CONTACT_SOURCE GlobalSetting
        updateCurrentTemporaryContactSource(contactSourceWidget.getValue());
        updateCurrentAgephoneCrmProvider(agephoneCrmProviderWidget.getValue());
        wasInitialAgephoneCrmProviderChangeHandled = false;
        contactSourceWidget.setOnItemSelectedListener(currentContactSourceListener);
        agephoneCrmProviderWidget.setOnItemSelectedListener(currentAgephoneCrmProviderListener);
        // Visibility is applied directly here, because the listeners only react to later changes.
        subWidgetVisibilityHandler.updateWidgetsVisibility(currentTemporaryContactSource, currentAgephoneCrmProvider);
    }

    /**
     * Detaches both listeners so that spinner updates after closing no longer change the temporary
     * state or reset the fields.
     */
    @Override
    public void onViewClose() {
        super.onViewClose();
        contactSourceWidget.setOnItemSelectedListener(null);
        agephoneCrmProviderWidget.setOnItemSelectedListener(null);
    }

    /**
     * Listener that is fired whenever the
     * selected contact source changes
     */
    
    private MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> currentContactSourceListener = new MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String>() {
        @Override
        public void onItemSelectionChanged(String visibleValue, String mappedValue) {
            // State is updated first, because both calls below read the fields rather than the
            // callback arguments, except for the source passed in.
            updateCurrentTemporaryContactSource(mappedValue);
            subWidgetVisibilityHandler.updateWidgetsVisibility(currentTemporaryContactSource, currentAgephoneCrmProvider);
            subWidgetResetOnContactSourceChangeHandler.handleContactSourceOrAgephoneCrmProviderChanged(currentTemporaryContactSource, true, currentAgephoneCrmProvider, false);
        }
    };

    /**
     * Handles provider changes. It ignores only the first callback since opening, and only when
     * that callback carries the provider that was present at open, so opening the view leaves the
     * loaded CRM fields untouched.
     */
    private MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> currentAgephoneCrmProviderListener = new MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String>() {
        @Override
        public void onItemSelectionChanged(String visibleValue, String mappedValue) {
            ManagedLog.debugPrintTagged("currentAgephoneCrmProviderListener", "TEST", "onItemSelectionChanged()");
            // Once the flag is set, even a callback with the same value as the initial provider is
            // handled as a real change and resets the fields.
            if (!wasInitialAgephoneCrmProviderChangeHandled && initialAgephoneCrmProvider.name().equals(mappedValue)) {
                // If this method is fired the first time, and the value is the one that
                // the user had set when the view opened, there is nothing to do
            } else {
                updateCurrentAgephoneCrmProvider(mappedValue);
                subWidgetVisibilityHandler.updateWidgetsVisibility(currentTemporaryContactSource, currentAgephoneCrmProvider);
                // providerChange=true always forces the domain to be refilled with the new
                // provider's default domain.
                subWidgetResetOnContactSourceChangeHandler.handleContactSourceOrAgephoneCrmProviderChanged(currentTemporaryContactSource, false, currentAgephoneCrmProvider, true);
            }

            // We must do this here instead of at the start of this event handler in
            // order to correctly compare on the next run
            wasInitialAgephoneCrmProviderChangeHandled = true;

            ManagedLog.debugPrintTagged("currentAgephoneCrmProviderListener", "TEST", "onItemSelectionChanged() finished");
        }
    };

    /**
     * Converts the mapped spinner value into a contact source through ContactAccessor; the result
     * is compared by identity with the built-in sources elsewhere.
     */
    private void updateCurrentTemporaryContactSource(String contactSourceString) {
        currentTemporaryContactSource = ContactAccessor.contactSourceFrom(contactSourceString);
    }

    /**
     * Unknown or malformed provider strings are reported and replaced with CUSTOM, the same
     * fallback that onViewOpen uses.
     */
    private void updateCurrentAgephoneCrmProvider(String currentAgephoneCrmProviderString) {
        try {
            currentAgephoneCrmProvider = AgephoneCrmProvider.valueOf(currentAgephoneCrmProviderString);
        } catch (IllegalArgumentException e) {
            // Fall back to the custom provider, which lets the user enter the provider domain
            ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            currentAgephoneCrmProvider = AgephoneCrmProvider.CUSTOM;
        }
    }

    private class SubWidgetVisibilityHandler {
        public void initialize() {

        }

        /**
         * Exactly one field group is shown: the CRM group for AGEPHONE_CRM, the PhoneAppli group
         * for PHONE_APPLI, and neither group for any other source (including null), which hides
         * all ten sub-widgets.
         */
        public void updateWidgetsVisibility(ContactSourceInterface contactSource, AgephoneCrmProvider agephoneCrmProvider) {
            if (contactSource == ContactAccessor.BuiltinContactSource.AGEPHONE_CRM) {
                agephoneCrmProviderWidget.setVisibility(VISIBLE);

                // Only show the AGEphoneCRM domain setting if the user chose the CUSTOM AGEphoneCrmProvider setting (otherwise,
                // there will only be one valid domain).
                if (agephoneCrmProvider == AgephoneCrmProvider.CUSTOM) {
                    agephoneCrmDomainWidget.setVisibility(VISIBLE);
                } else {
                    agephoneCrmDomainWidget.setVisibility(GONE);
                }

                agephoneCrmTenantNameWidget.setVisibility(VISIBLE);
                agephoneCrmUsernameWidget.setVisibility(VISIBLE);
                agephoneCrmPasswordWidget.setVisibility(VISIBLE);
                agephoneCrmPasswordValidityWidget.setVisibility(VISIBLE);

                phoneAppliAccountIdWidget.setVisibility(GONE);
                phoneAppliPasswordWidget.setVisibility(GONE);
                phoneAppliServerUrlWidget.setVisibility(GONE);
                phoneAppliDeviceIdWidget.setVisibility(GONE);

            } else if (contactSource == ContactAccessor.BuiltinContactSource.PHONE_APPLI) {
                agephoneCrmProviderWidget.setVisibility(GONE);
                agephoneCrmDomainWidget.setVisibility(GONE);
                agephoneCrmTenantNameWidget.setVisibility(GONE);
                agephoneCrmUsernameWidget.setVisibility(GONE);
                agephoneCrmPasswordWidget.setVisibility(GONE);
                agephoneCrmPasswordValidityWidget.setVisibility(GONE);

                phoneAppliAccountIdWidget.setVisibility(VISIBLE);
                phoneAppliPasswordWidget.setVisibility(VISIBLE);
                phoneAppliServerUrlWidget.setVisibility(VISIBLE);
                phoneAppliDeviceIdWidget.setVisibility(VISIBLE);
            } else {
                agephoneCrmProviderWidget.setVisibility(GONE);
                agephoneCrmDomainWidget.setVisibility(GONE);
                agephoneCrmTenantNameWidget.setVisibility(GONE);
                agephoneCrmUsernameWidget.setVisibility(GONE);
                agephoneCrmPasswordWidget.setVisibility(GONE);
                agephoneCrmPasswordValidityWidget.setVisibility(GONE);

                phoneAppliAccountIdWidget.setVisibility(GONE);
                phoneAppliPasswordWidget.setVisibility(GONE);
                phoneAppliServerUrlWidget.setVisibility(GONE);
                phoneAppliDeviceIdWidget.setVisibility(GONE);
            }
        }
    }

    private class SubWidgetResetOnContactSourceChangeHandler {

        /**
         * Resets every setting in this view to its default, except the newly selected source and
         * provider, and sets the CRM domain from the provider's default domain when resetDomain
         * holds. Example: switching the provider from any value to CUSTOM sets the domain field to
         * the value stored at CUSTOM's default domain path, while the tenant, username and
         * password return to their defaults.
         */
        public void handleContactSourceOrAgephoneCrmProviderChanged(ContactSourceInterface currentContactSource, boolean contactSourceChange, AgephoneCrmProvider currentAgephoneCrmProvider, boolean agephoneCrmProviderChange) {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            GlobalSettingsQueryForValueCollection globalSettingQueryForValueCollectionWithoutDefaultValues = new GlobalSettingsQueryForValueCollection();
            ProfileUniqueIdentifier profileUniqueId = SettingsContactManagementView.this.getProfileUniqueId();
            ProfileSettingsQueryForValueCollection profileSettingQueryForValueCollection = new ProfileSettingsQueryForValueCollection();
            // Collects the identifiers of all setting widgets in this view, for both global and
            // profile settings, as the starting set to reset.
            retrieveSettingIdentifiersFromSettingWidgets(globalSettingQueryForValueCollectionWithoutDefaultValues, profileUniqueId, profileSettingQueryForValueCollection, false);

            // We need to change the AGEphoneCRM domain if the current contact source was changed to
            // AGEphoneCRM or if the user changed the AGEphoneCRM provider
            boolean resetDomain = (agephoneCrmProviderChange || (contactSourceChange && currentContactSource == ContactAccessor.BuiltinContactSource.AGEPHONE_CRM));

            // Both paths stay null when the domain is not being reset, or when resolving them
            // failed; the later copy step checks both for null.
            IndexedPath agephoneCrmDomainPath = null;
            IndexedPath agephoneCrmDomainPathGlobalSetting = null;
            if (resetDomain) {
                try {
                    agephoneCrmDomainPath = settingsAccessor.getIndexedPath(currentAgephoneCrmProvider.getDefaultDomainPath());
                    agephoneCrmDomainPathGlobalSetting = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_DOMAIN);
                } catch (SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                }
            }

            GlobalSettingsQueryForValueCollection globalSettingQueryForValueCollection = new GlobalSettingsQueryForValueCollection();
            IndexedPath contactSourcePathCurrent = contactSourceWidget.getSettingIdentifier().getIndexedPath();
            IndexedPath agephoneCrmProviderPathCurrent = agephoneCrmProviderWidget.getSettingIdentifier().getIndexedPath();
            for (GlobalSettingQueryForValue queryForValue : globalSettingQueryForValueCollectionWithoutDefaultValues) {
                // Paths are compared by reference, so a path is excluded only if it is the same
                // object as one of the three paths. When resetDomain is false, the third path is
                // null, so the domain setting is then reset to its own plain default like any
                // other field.
                boolean isExcludedPath = (queryForValue.getPath() == contactSourcePathCurrent) || (queryForValue.getPath() == agephoneCrmProviderPathCurrent)
                        || (queryForValue.getPath() == agephoneCrmDomainPathGlobalSetting);

                if (!isExcludedPath) {
                    try {
                        globalSettingQueryForValueCollection.addGlobalSettingQueryForValue(queryForValue.getPath());
                    } catch (SettingConsistencyException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                    }
                }
            }

            if (resetDomain) {
                try {
                    // The provider's default domain path is queried instead of the global domain
                    // path; its value is copied over to the global domain path further down.
                    globalSettingQueryForValueCollection.addGlobalSettingQueryForValue(agephoneCrmDomainPath);
                } catch (SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                }
            }

            GlobalSettingsResultCollection globalSettingsResultCollection;
            try {
                // If the default lookup fails, an empty result collection is used, so the widgets
                // are then updated with no global defaults rather than the method aborting.
                globalSettingsResultCollection = settingsAccessor.readGlobalSettingDefaultValues(globalSettingQueryForValueCollection);
            } catch (EntryNotFoundCollectionException e) {
                // None of the settings that was used should cause an exception to be thrown
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                globalSettingsResultCollection = new GlobalSettingsResultCollection();
            }

            ProfileSettingsResultCollection profileSettingsResultCollection;
            try {
                profileSettingsResultCollection = settingsAccessor.readProfileSettingDefaultValues(profileSettingQueryForValueCollection);
            } catch (EntryNotFoundCollectionException e) {
                // None of the settings that was used should cause an exception to be thrown
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                profileSettingsResultCollection = new ProfileSettingsResultCollection();
            }

            // The provider's default domain is written under the global domain path, which is the
            // path the domain widget shows.
            if (resetDomain && agephoneCrmDomainPath != null && agephoneCrmDomainPathGlobalSetting != null) {
                try {
                    String agephoneCrmDomainString = globalSettingsResultCollection.getStringValue(agephoneCrmDomainPath);
                    globalSettingsResultCollection.addGlobalSetting(agephoneCrmDomainPathGlobalSetting, agephoneCrmDomainString);
                } catch (SettingBaseException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                }
            }

            try {
                // The new source and provider are put back into the results; otherwise the
                // spinners would jump to their defaults and undo the user's selection.
                globalSettingsResultCollection.addGlobalSettingResult(contactSourcePathCurrent, currentTemporaryContactSource.getSettingIdentifier());
                globalSettingsResultCollection.addGlobalSettingResult(agephoneCrmProviderPathCurrent, SettingsContactManagementView.this.currentAgephoneCrmProvider.name());
            } catch (SettingConsistencyException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            }

            // Pushes all collected values into the widgets only; nothing is stored until the view
            // saves.
            updateSettingValuesInSettingWidgets(globalSettingsResultCollection, profileUniqueId, profileSettingsResultCollection);
        }
    }

    @Override
    public boolean onViewClose(CloseViewSpecialReason closeViewSpecialReason) {
        return super.onViewClose(closeViewSpecialReason);
    }

    /**
     * Adds a menu item only in debug builds. The method always returns true, so the menu is shown
     * in every build.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        if (AGEphoneProfile.isDebug()) {
            MenuItem debugSetTestSettingsMenuItem = menu.add("[DEBUG] Set test data");
            debugSetTestSettingsMenuItem.setIcon(android.R.drawable.ic_menu_edit);
            debugSetTestSettingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                    try {
                        GlobalSettingsUpdateCollection settingsUpdate = new GlobalSettingsUpdateCollection();

                        settingsUpdate.addOrReplaceGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE), ContactAccessor.BuiltinContactSource.AGEPHONE_CRM.getSettingIdentifier());
                        settingsUpdate.addOrReplaceGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PROVIDER_CURRENT), AgephoneCrmProvider.CUSTOM.name());
                        settingsUpdate.addOrReplaceGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_DOMAIN), "crm.testhost.example");
                        settingsUpdate.addOrReplaceGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_TENANT_ID), "testtenant");
                        settingsUpdate.addOrReplaceGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_USERNAME), "contact_source_test");
                        settingsUpdate.addOrReplaceGlobalSettingUpdate(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD), "TEST_PASSWORD_PLACEHOLDER");

                        // The write is synchronous, so the stored values are in place before the
                        // click handler returns. If any path fails to resolve, nothing is written,
                        // because the write comes after all six additions.
                        settingsAccessor.writeSettingRegularValuesSynchronous(settingsUpdate);
                    } catch (SettingBaseException e) {
                        ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
                    }

                    String debugData = "TEST_PASSWORD_PLACEHOLDER";
                    // The clipboard is still set even when the settings write failed, since it
                    // comes after the catch block.
                    ClipboardManager clipboardManager = (ClipboardManager) ApplicationBase.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clipData = ClipData.newPlainText("", debugData);
                    clipboardManager.setPrimaryClip(clipData);

                    return true;
                }
            });
        }

        return true;
    }

    @Override
    public String getTitle() {
        return StringFormatter.getString(R.string.contact_management);
    }
}
