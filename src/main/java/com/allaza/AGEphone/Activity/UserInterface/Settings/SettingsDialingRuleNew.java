/*
 * Lets the user build one new dialing rule for a profile and store it through
 * CurrentDialingRules.addNewDialingRule. The save button and the save menu item both run
 * saveNewRule. saveNewRule fills in a generated name if none was typed, reads the rule from the
 * inherited widgets, rejects an empty comparison string and then adds the rule, finishing the
 * activity when that succeeds. Validation failures are shown through the inherited error dialog,
 * with every failed path mapped to this view. onViewClose saves automatically only for close
 * reasons other than NONE and BACK_BUTTON, and only when the input differs from the defaults.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Subclass of the shared dialing rule editor that has no stored rule to load and adds its own save
 * and cancel buttons on top of the inherited widgets.
 */
public class SettingsDialingRuleNew extends SettingsDialingRule
{
    private static final String LOG_TAG = "SettingsDialingRuleNew";

    private Button widgetSaveButton;
    private Button widgetCancelButton;

    /**
     * Opens the new-rule layout as a settings sub view bound to the given profile.
     */
    public static void open(ProfileUniqueIdentifier profileUniqueId)
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_dialing_rule_new, profileUniqueId);
    }

    public SettingsDialingRuleNew(Context context)
    {
        super(context);
    }

    public SettingsDialingRuleNew(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Both buttons are looked up with assertion because setWidgetsEnabledState dereferences
        // these fields without a null check.
        widgetSaveButton = (Button) UserInterface.findSubViewWithAssertion(this, R.id.SaveButton);
        widgetCancelButton = (Button) UserInterface.findSubViewWithAssertion(this, R.id.CancelButton);

        widgetSaveButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Save button activated");

                // Passes true so a successful save also finishes the activity; on failure the view
                // stays open and the error is shown.
                saveNewRule(CloseViewSpecialReason.NONE, true);

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        widgetCancelButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Cancel button activated");

                // Finishes the activity without calling saveNewRule, so the typed input is
                // dropped.
                getActivity().finish();

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });
    }

    /**
     * Returns true only when addNewDialingRule produced a non-null rule; returns false for an
     * empty comparison string, a validation failure or a null result. tryClosingView is false when
     * called from onViewClose, which closes the view itself after a successful save.
     */
    private boolean saveNewRule(SettingsSubView.CloseViewSpecialReason closeViewSpecialReason, boolean tryClosingView)
    {
        // Runs before the widgets are read so that the generated name ends up in dialingRuleData.
        super.checkForAndReplaceEmptyNameWithGeneratedName();

        CurrentDialingRules.CurrentDialingRule.DialingRuleData dialingRuleData = readDialingRuleDataFromSettingWidgets();

        // Checked before any storage call, so nothing is added; the comparison uses equals with
        // the empty string, so a string of only spaces still passes.
        if(getConditionType() == CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON && widgetStringComparisonConditionSpecifier.getStringToCompare().equals(""))
        {
            // an empty comparison string is not accepted
            DialogManager.showMessageBox(getContext().getString(R.string.user_input_error), getContext().getString(R.string.dialing_rule_string_comparison_is_empty));
            return false;
        }

        try
        {
            // The returned rule is kept in the inherited currentDialingRule field.
            currentDialingRule = CurrentDialingRules.addNewDialingRule(ApplicationBase.getSettingsAccessor(), getProfileUniqueId(), dialingRuleData);
            // A null result falls through to return false without any message to the user.
            if(currentDialingRule != null)
            {
                if(tryClosingView)
                {
                    getActivity().finish();
                }

                return true;
            }
        }
        catch (final ValidityCheckFailedExceptionCollection exception)
        {
            // Every failed path key maps to this view, since all rule fields live in this one
            // widget; a repeated key just overwrites the same entry.
            final Map<IndexedPath, SettingWidgetInterface> errorFoundInWidgets = new HashMap<IndexedPath, SettingWidgetInterface>();

            for(final ValidityCheckFailedException exceptionElement : exception)
            {
                errorFoundInWidgets.put(exceptionElement.getPathThatFailed().getKey(), this);
            }

            super.displayErrorDialog(exception, closeViewSpecialReason, errorFoundInWidgets);
        }

        return false;
    }

    @Override
    public void loadRule()
    {
        ManagedLog.d(LOG_TAG, "loadRule");

        // A new rule has nothing stored to load, so only the ringtone URI is preset to the default
        // ringtone.
        currentUri = RingTonePlayer.getDefaultRingtoneInfo().getUri();
    }

    @Override
    public void changeConditionType(CurrentDialingRules.CurrentDialingRule.ConditionType conditionType)
    {
        ManagedLog.d(LOG_TAG, "changing condition type to %s (%d)", conditionType.toString(), conditionType.ordinal());

        // The enum ordinal serves both as spinner position and as displayed child of the specifier
        // group, so the enum order, the spinner entries and the child views must stay aligned;
        // e.g. ordinal 2 selects spinner entry 2 and child 2.
        widgetMappedConditionSpinner.getSpinner().setSelectionSilent(conditionType.ordinal());
        conditionTypeSpecifierGroup.setDisplayedChild(conditionType.ordinal());

        // A condition type not listed in this switch leaves widgetCurrentConditionTypeSpecifier
        // pointing at the previous specifier.
        switch(conditionType)
        {
            case DIGIT_COUNT:
            {
                widgetCurrentConditionTypeSpecifier = widgetDigitCountConditionSpecifier;
                break;
            }

            case REGULAR_EXPRESSION:
            {
                widgetCurrentConditionTypeSpecifier = widgetRegularExpressionConditionSpecifier;
                break;
            }

            case STRING_COMPARISON:
            {
                widgetCurrentConditionTypeSpecifier = widgetStringComparisonConditionSpecifier;
                break;
            }
        }
    }

    @Override
    protected void setWidgetsEnabledState(boolean enabled)
    {
        // The own buttons are toggled together with the inherited widgets, so disabling the view
        // also blocks save and cancel.
        widgetSaveButton.setEnabled(enabled);
        widgetCancelButton.setEnabled(enabled);

        super.setWidgetsEnabledState(enabled);
    }

    @Override
    protected CurrentDialingRules.CurrentDialingRule.DialingRuleData readDialingRuleDataFromSettingWidgets()
    {
        // Delegates to the base overload with -1 as its index argument, as this view is not bound
        // to a stored rule.
        return super.readDialingRuleDataFromSettingWidgets(-1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // The items below are still created but disabled when the settings view is not valid or
        // its settings are locked.
        final boolean menuActive = UserInterface.getSettingsView().isValid() && !UserInterface.getSettingsView().getSettingsView().areSettingsLocked();

        // Save and discard are offered only once the input differs from the defaults; with
        // untouched input only the base class items appear.
        if(super.doesEnteredDataDifferFromDefaults())
        {
            MenuItem saveRuleMenuItem = menu.add(StringFormatter.getString(R.string.save));
            saveRuleMenuItem.setIcon(android.R.drawable.ic_menu_edit);
            saveRuleMenuItem.setEnabled(menuActive);
            saveRuleMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Saving rule...");

                    saveNewRule(CloseViewSpecialReason.NONE, true);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    return true;
                }
            });

            MenuItem discardChangesMenuItem = menu.add(StringFormatter.getString(R.string.discard_changes));
            discardChangesMenuItem.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            discardChangesMenuItem.setEnabled(menuActive);
            discardChangesMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Discarding changes...");

                    // The name is cleared first because setEnteredDataToDefaultsExceptName leaves
                    // the name as it is; together the two calls reset the name as well.
                    widgetRuleName.setText("");
                    SettingsDialingRuleNew.super.setEnteredDataToDefaultsExceptName();

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    return true;
                }
            });
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onViewClose(CloseViewSpecialReason closeViewSpecialReason)
    {
        // NONE and BACK_BUTTON close without saving; any other reason with input that differs from
        // the defaults triggers a save first, and a failed save returns false so the view stays
        // open with the error shown.
        if(closeViewSpecialReason == CloseViewSpecialReason.NONE || closeViewSpecialReason == CloseViewSpecialReason.BACK_BUTTON)
        {
            // the new rule is not saved automatically in these cases
            return super.onViewClose(closeViewSpecialReason);
        }
        else if(super.doesEnteredDataDifferFromDefaults())
        {
            // entered data differs from the defaults, so try saving the new rule before closing
            if (saveNewRule(closeViewSpecialReason, false))
            {
                return super.onViewClose(closeViewSpecialReason);
            }
            else
            {
                // Saving the new dialing rule was not successful, do not close the view.
                return false;
            }
        }
        else
        {
            return super.onViewClose(closeViewSpecialReason);
        }
    }

    /**
     * No setting is read or written through these callbacks; the new rule is stored only by
     * saveNewRule.
     */
    @Override
    public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries,
                                                ProfileUniqueIdentifier profileUniqueId,
                                                ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries,
                                                boolean useDefaultValues)
    {
        // at the moment, the new dialing rule view does not require any settings to be filled
    }

    @Override
    public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues,
                                                  ProfileUniqueIdentifier profileUniqueId,
                                                  ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
    {
        // at the moment, the new dialing rule view does not require any settings to be used
    }

    @Override
    public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings)
    {
    }

    /**
     * Both checks return false; unsaved input of this view is tracked by
     * doesEnteredDataDifferFromDefaults in onCreateOptionsMenu and onViewClose instead.
     */
    @Override
    public boolean hasChanges()
    {
        return false;
    }

    @Override
    public boolean differsFromDefaults()
    {
        return false;
    }
}
