/*
 * Quick account setup page that can write the entered values merged with the current profile's
 * default values. initialize reads a skip-confirmation flag and optional user id and domain
 * presets from the Bundle, and onViewOpen copies the presets into empty fields, so initialize must
 * run first. Unless the flag is set or the close comes from the back button, onViewClose and
 * applyChanges open a confirmation dialog instead of applying directly. The dialog's confirm
 * listeners call applyQuickSettingsAndDefaultProfile, which builds the merged collections through
 * createSettingUpdateCollection and writes them. Two shared flags link these steps:
 * quickSettingsWriteFailed decides whether a listener may leave after writing, and
 * skipChangesOnViewClose stops the following close from asking again.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Helper.GlobalAndProfileSettingsUpdateCollections;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

import java.util.Map;

public class SettingsQuickView extends SettingsSubView
{
    @SuppressWarnings("FieldCanBeLocal")
    private static final String LOG_TAG = "SettingsQuickView";

    /**
     * Bundle keys read by initialize; missing keys keep the defaults of no skip and no presets.
     */
    public static final String INITIALIZATION_DATA_IDENTIFIER_SKIP_CONFIRMATION_DIALOG = "skipConformationDialog";
    public static final String INITIALIZATION_DATA_IDENTIFIER_USER_ID_PRESET = "userIdPreset";
    public static final String INITIALIZATION_DATA_IDENTIFIER_DOMAIN_PRESET = "domainPreset";

    // Set from the initialization data, used by "onViewClose", "hasChanges" and "applyChanges"
    private boolean skipConfirmationDialog = false;

    /**
     * Null means no preset; otherwise the text is copied into the empty field on each onViewOpen.
     */
    private String userIdPreset;
    private String domainPreset;

    /**
     * Set only after a confirmed write passed its validity check, just before the page or
     * application is left. It stops that close from showing the dialog again and makes hasChanges
     * report false. Cleared on each onViewOpen.
     */
    protected boolean skipChangesOnViewClose;

    // Set when the last write of the quick settings failed its validity check
    private boolean quickSettingsWriteFailed;

    public SettingsQuickView(Context context)
    {
        super(context);
    }

    public SettingsQuickView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void initialize(Context context, ProfileUniqueIdentifier profileUniqueIdentifier, Bundle additionalInitializationData)
    {
        // The base initialization runs before the extra options are read; a null Bundle leaves all
        // three options at their defaults.
        super.initialize(context, profileUniqueIdentifier, additionalInitializationData);

        if (additionalInitializationData != null)
        {
            // The flag changes only when the key is present, so a Bundle that carries only presets
            // keeps the confirmation dialog.
            if (additionalInitializationData.containsKey(INITIALIZATION_DATA_IDENTIFIER_SKIP_CONFIRMATION_DIALOG))
            {
                this.skipConfirmationDialog = additionalInitializationData.getBoolean(INITIALIZATION_DATA_IDENTIFIER_SKIP_CONFIRMATION_DIALOG);
            }

            // getString gives null for an absent key, which turns the preset off.
            this.userIdPreset = additionalInitializationData.getString(INITIALIZATION_DATA_IDENTIFIER_USER_ID_PRESET);
            this.domainPreset = additionalInitializationData.getString(INITIALIZATION_DATA_IDENTIFIER_DOMAIN_PRESET);
        }
    }

    @Override
    public void onViewOpen()
    {
        // Cleared before the base open so a page that is reopened after a successful apply asks
        // again on its next close.
        this.skipChangesOnViewClose = false;

        super.onViewOpen();

        if (this.userIdPreset != null)
        {
            TextView userIdEditText = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.EditAccountUserId);

            // A preset never overwrites text already in the field after the base open; it only
            // fills a field that is empty.
            if (userIdEditText.getText().length() == 0)
            {
                userIdEditText.setText(this.userIdPreset);
            }
        }

        if (this.domainPreset != null)
        {
            TextView domainEditText = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.EditAccountDomain);

            if (domainEditText.getText().length() == 0)
            {
                domainEditText.setText(this.domainPreset);
            }
        }
    }

    @Override
    public boolean onViewClose(CloseViewSpecialReason closeViewSpecialReason)
    {
        // The keyboard is hidden first, whichever close path follows.
        super.hideSoftkeyboard();

        boolean result;

        try
        {
            // The confirmation is skipped when leaving via the back button or when
            // the view was initialized to skip the confirmation dialog
            if ((closeViewSpecialReason != CloseViewSpecialReason.BACK_BUTTON) && (this.skipConfirmationDialog == false))
            {
                // Ask whether the default values should be applied before the view is left
                if (!skipChangesOnViewClose && hasChangesOnVisibleValues())
                {
                    // Returning false keeps the page open while the dialog shows; its listeners
                    // later finish the activity, exit, or leave the page in place.
                    SettingsQuickView.this.showApplyDefaultValuesConfirmationDialog(closeViewSpecialReason);
                    result = false;
                }
                else
                {
                    // Nothing visible was entered, or a successful apply already set the skip
                    // flag, so the base close runs without the dialog.
                    result = super.onViewClose(closeViewSpecialReason);
                }
            }
            else
            {
                // Back button or skip mode: the base close decides on its own, without the default
                // values dialog.
                result = super.onViewClose(closeViewSpecialReason);
            }
        }
        catch (NullPointerException exception)
        {
            // On a NullPointerException the profile id, every stored profile definition and the
            // active profile id are logged for diagnosis. The exception is reported as a known
            // profile mismatch, and the close is allowed.
            try
            {
                ManagedLog.i(LOG_TAG, "Quick info view profile unique id: %s", super.getProfileUniqueId());

                SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

                if (settingsAccessor != null)
                {
                    Map<ProfileUniqueIdentifier, ProfileDefinition> profileDefinitions = settingsAccessor.readProfileDefinitions();

                    if (profileDefinitions == null)
                    {
                        ManagedLog.i(LOG_TAG, "SettingsAccessor profile definition collection is null!");
                    }
                    else if (profileDefinitions.isEmpty())
                    {
                        ManagedLog.i(LOG_TAG, "SettingsAccessor profile definition collection is empty!");
                    }
                    else
                    {
                        for (Map.Entry<ProfileUniqueIdentifier, ProfileDefinition> def : profileDefinitions.entrySet())
                        {
                            ManagedLog.i(LOG_TAG, "SettingsAccessor existing profile definition: %s - %s", def.getKey(), def.getValue());
                        }
                    }

                    ManagedLog.i(LOG_TAG, "Currently active profile unique id: %s", settingsAccessor.readCurrentProfileUniqueId());
                }
            }
            catch (Exception otherException)
            {
                // NOTE: Errors must be ignored in this method
                ManagedLog.w(LOG_TAG, "Encountered another unexpected issue while trying to gather additional information: %s", otherException.getMessage());
                otherException.printStackTrace();
            }

            // NOTE: Failing to properly bind a settings view to a profile is reported as a known issue
            ErrorManager.handleKnownException(ErrorManager.KnownIssueType.SETTINGS_ACCESSOR_PROFILE_DEFINITION_MISMATCH, ErrorManager.ErrorEventType.ERROR, LOG_TAG, exception);

            // true lets the caller close the page despite the exception.
            result = true;
        }

        return result;
    }

    @Override
    public void applyChanges()
    {
        // In skip mode the base apply writes only the entered values. Otherwise the dialog opens
        // with reason NONE, which takes its OK/Cancel branch and keeps the page open.
        if (this.skipConfirmationDialog)
        {
            // If we skip the confirmation dialog simply perform the "default" apply changes functionality
            super.applyChanges();
        }
        else
        {
            // Otherwise ask for confirmation before the default values are applied
            SettingsQuickView.this.showApplyDefaultValuesConfirmationDialog(CloseViewSpecialReason.NONE);
        }
    }

    /**
     * The collections are built from the widgets and the profile defaults and then passed to one
     * write call. A validity failure is thrown by that call itself, so quickSettingsWriteFailed is
     * already set when the method returns. The confirm listeners rely on that when they check the
     * flag right after this call. A SettingNotFoundException is rethrown unchecked.
     */
    protected void applyQuickSettingsAndDefaultProfile()
    {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        GlobalAndProfileSettingsUpdateCollections globalAndProfileSettingsUpdateCollections = createSettingUpdateCollection(settingsAccessor);

        // Reset on every call so that a failure from an earlier try does not block leaving after a
        // later valid write.
        this.quickSettingsWriteFailed = false;

        try
        {
            settingsAccessor.writeSettingRegularValuesAsynchronous(globalAndProfileSettingsUpdateCollections.getGlobalSettingsCollections(), globalAndProfileSettingsUpdateCollections.getProfileSettingsCollections());
        }
        catch (ValidityCheckFailedExceptionCollection validityCheckException)
        {
            this.quickSettingsWriteFailed = true;
            // The error dialog opens with reason NONE, so the page stays open for corrections.
            super.displayErrorDialog(validityCheckException, CloseViewSpecialReason.NONE);
        }
        catch (Exceptions.SettingNotFoundException e)
        {
            throw new RuntimeException(e);
        }
    }

    /**
     * Global values come straight from the widgets. The profile collection starts as a copy of the
     * profile's stored defaults, and each entered value then replaces or adds the entry at its
     * path. Example: defaults A=1, B=2 and entered B=5 give A=1, B=5. If reading the defaults
     * fails, the error is reported and only the entered values are returned.
     */
    protected GlobalAndProfileSettingsUpdateCollections createSettingUpdateCollection(SettingsAccessor settingsAccessor)
    {
        ProfileUniqueIdentifier uniqueProfileId = super.getProfileUniqueId();

        // Get currently entered values and also get the default values of the current profile
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();

        ProfileSettings.ProfileSettingsUpdateCollection profileSettingsUpdateCollectionTemp = new ProfileSettings.ProfileSettingsUpdateCollection();

        // Retrieve all values from the setting widgets
        super.retrieveSettingValuesFromSettingWidgets(globalSettingsUpdateCollection, uniqueProfileId, profileSettingsUpdateCollectionTemp);

        try
        {
            ProfileSettings.ProfileSettingsUpdateCollection profileSettingsUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection(settingsAccessor.readProfileSettingDefaultValues(uniqueProfileId));

            // Add the changes retrieved from the setting widgets
            for (ProfileSettings.ProfileSettingsValue newProfileSettingsValue : profileSettingsUpdateCollectionTemp)
            {
                // An entered value wins over the default at the same path, and paths with no
                // default are added.
                profileSettingsUpdateCollection.addOrReplaceProfileSettingUpdate(uniqueProfileId, newProfileSettingsValue.getPath(), newProfileSettingsValue.getValue());
            }

            return new GlobalAndProfileSettingsUpdateCollections(globalSettingsUpdateCollection, profileSettingsUpdateCollection);
        }
        catch (Exceptions.SettingBaseException defaultValueReadingException)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, defaultValueReadingException);

            // NOTE: Despite the error we instead return the "temp" collection without the default values
            return new GlobalAndProfileSettingsUpdateCollections(globalSettingsUpdateCollection, profileSettingsUpdateCollectionTemp);
        }
    }

    @Override
    public boolean hasChanges()
    {
        // After a successful apply the page reports no changes, so the close it triggers is not
        // interrupted.
        if (this.skipChangesOnViewClose)
        {
            return false;
        }

        // In skip mode only the widget values are compared, through the base implementation.
        if (this.skipConfirmationDialog)
        {
            // Only the entered values are of interest
            return this.hasChangesOnVisibleValues();
        }
        else
        {
            // Compare the entered values combined with the profile default values against the stored values
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            GlobalAndProfileSettingsUpdateCollections globalAndProfileSettingsUpdateCollections = createSettingUpdateCollection(settingsAccessor);

            // Starts as true, so a SettingNotFoundException from either check counts as a change.
            boolean hasChanges = true;

            try
            {
                // The non-short-circuit | runs both checks; the result is true when the global or
                // the profile values differ from what is stored.
                hasChanges = settingsAccessor.hasChangesToRegularValues(globalAndProfileSettingsUpdateCollections.getGlobalSettingsCollections()) |
                        settingsAccessor.hasChangesToRegularValues(globalAndProfileSettingsUpdateCollections.getProfileSettingsCollections());
            }
            catch (Exceptions.SettingNotFoundException e)
            {
                // NOTE: Missing settings are treated as changes
            }

            return hasChanges;
        }
    }

    /**
     * Exposes the base hasChanges, which this class overrides, so onViewClose can test only the
     * entered values.
     */
    public boolean hasChangesOnVisibleValues()
    {
        return super.hasChanges();
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.quick_settings);
    }

    /**
     * APPLICATION_EXIT and DONE_BUTTON get three buttons (apply and leave, discard and leave,
     * cancel). Every other reason, including NONE from applyChanges, gets OK/Cancel and never
     * leaves the page. Each listener brackets its work with interactionEntry and interactionExit.
     */
    private void showApplyDefaultValuesConfirmationDialog(final CloseViewSpecialReason closeViewSpecialReason)
    {
        final String userPromptTitle = StringFormatter.getString(R.string.apply_default_values_confirmation_heading);
        final String userPromptText = StringFormatter.getString(R.string.apply_default_values_confirmation_text);

        switch (closeViewSpecialReason)
        {
            case APPLICATION_EXIT:
            case DONE_BUTTON:
            {
                final String canelText = StringFormatter.getString(R.string.cancel);

                final String confirmText;
                final String discardText;

                final DialogInterface.OnClickListener confirmListener;
                final DialogInterface.OnClickListener discardListener;

                // Same three-button layout, but the texts and listeners end in exiting the
                // application instead of finishing the activity.
                if (closeViewSpecialReason == CloseViewSpecialReason.APPLICATION_EXIT)
                {
                    // If the user wanted to finish the application custom listeners and
                    // texts are needed that refer to actually exiting the application
                    confirmText = StringFormatter.getString(R.string.apply_changes_and_quit_application);
                    discardText = StringFormatter.getString(R.string.discard_changes_and_quit_application);

                    confirmListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int clickType)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values before application exit was confirmed");

                            // Use the update collection to perform the save
                            applyQuickSettingsAndDefaultProfile();
                            // Leaves only if the write passed validity; otherwise the error dialog
                            // is showing and the application stays. The skip flag is set before
                            // exit so the close that exit causes does not ask again.
                            if (!quickSettingsWriteFailed)
                            {
                                skipChangesOnViewClose = true;

                                GlobalClassAccess.getMainActivity().exit(true, false, true);
                            }

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    };

                    discardListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values before application exit was refused");

                            // The entered changes are discarded and the application exits without
                            // writing.
                            discardChanges();

                            GlobalClassAccess.getMainActivity().exit(true, false, true);

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    };
                }
                else
                {
                    // Otherwise the texts and listeners refer to leaving the page
                    confirmText = StringFormatter.getString(R.string.apply_changes_and_leave_page);
                    discardText = StringFormatter.getString(R.string.discard_changes_and_leave_page);

                    confirmListener = new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int clickType)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values before leaving the page was confirmed");

                            // Use the update collection to perform the save
                            applyQuickSettingsAndDefaultProfile();
                            // Same rule as above: finish the activity only after a valid write,
                            // with the skip flag set first so that close goes straight through.
                            if (!quickSettingsWriteFailed)
                            {
                                skipChangesOnViewClose = true;
                                getActivity().finish();
                            }

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    };

                    discardListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values before leaving the page was refused");

                            // The changes are discarded and the page is left without writing.
                            discardChanges();
                            getActivity().finish();

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    };
                }

                // The cancel listener only records the interaction; the dialog closes and the page
                // stays as it was.
                DialogManager.showMessageBox(userPromptTitle, userPromptText, confirmText, confirmListener, discardText, discardListener, canelText, new DialogInterface.OnClickListener()
                {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values was canceled");
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }

                });

                break;
            }

            default:
            {
                final String confirmText = StringFormatter.getString(R.string.ok);
                final String cancelText = StringFormatter.getString(R.string.cancel);

                DialogManager.showMessageBox(userPromptTitle, userPromptText, confirmText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values was confirmed");

                        // Only the positive button writes; the page stays open whatever the
                        // outcome, so the failure flag is not read here.
                        if (which == DialogInterface.BUTTON_POSITIVE)
                        {
                            applyQuickSettingsAndDefaultProfile();
                        }

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                }, cancelText, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Apply default values was canceled");
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                break;
            }
        }
    }
}
