/*
 * Edits one existing dialing rule, identified by its index within a profile. open puts the index
 * into a Bundle and shows the edit layout; initialize reads it back and binds a CurrentDialingRule
 * to that profile and index before the base class initializes. During a settings load,
 * fillSettingDataForDatabaseQuery registers the rule's profile queries, and updateUsedSettings
 * caches the results and loads them into the widgets. When saving,
 * fillSettingDataWithStoredSettings turns the widget contents into profile setting updates.
 * onViewClose refuses to close a string-comparison rule with empty text, unless the close comes
 * from the back button.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class SettingsDialingRuleEdit extends SettingsDialingRule
{
    private static final String LOG_TAG = "SettingsDialingRuleEdit";

    /**
     * Bundle key shared by open, which writes the rule index, and initialize, which reads it.
     */
    private static final String EXTRA_RULE_INDEX = "ruleIndex";

    /**
     * Open the dialing rule edit view for the dialing rule at the specified index.
     * @param dialingRuleIndex The index to open
     * @param profileUniqueId The unique id of the profile to use
     */
    public static void open(int dialingRuleIndex, ProfileUniqueIdentifier profileUniqueId)
    {
        // The index travels in a Bundle because showSettingsSubView creates the view; the same
        // Bundle reaches initialize as additionalInitializationData.
        Bundle bundle = new Bundle();
        bundle.putInt(EXTRA_RULE_INDEX, dialingRuleIndex);
        SettingsSubView.showSettingsSubView(R.layout.view_settings_dialing_rule_edit, profileUniqueId, bundle);
    }

    public SettingsDialingRuleEdit(Context context)
    {
        super(context);
    }

    public SettingsDialingRuleEdit(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void initialize(Context context, ProfileUniqueIdentifier profileUniqueId, Bundle additionalInitializationData)
    {
        // If the key is missing, -1 is used and passed on unchanged to CurrentDialingRule.
        int ruleIndex = additionalInitializationData.getInt(EXTRA_RULE_INDEX, -1);

        // Assigned before super.initialize runs, so the field is already set for anything the base
        // initialization does.
        this.currentDialingRule = new CurrentDialingRules.CurrentDialingRule(ApplicationBase.getSettingsAccessor(), profileUniqueId, ruleIndex);

        super.initialize(context, profileUniqueId, additionalInitializationData);
    }

    @Override
    public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries, boolean useDefaultValues)
    {
        try
        {
            // Only profile queries for this rule are added; the global query collection and
            // useDefaultValues are ignored. A setting exception is reported through ErrorManager
            // and not rethrown.
            this.currentDialingRule.fillSettingDataForDatabaseQuery(ApplicationBase.getSettingsAccessor(), profileUniqueId, profileSettingQueries);
        }
        catch (Exceptions.SettingBaseException exception)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, exception);
        }
    }

    @Override
    public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
    {
        // Widget values are read once into dialingRuleData, so all ten updates come from one
        // snapshot. Each value is stored under the path that currentDialingRule provides for this
        // rule, and enum values are stored as their toString text.
        CurrentDialingRules.CurrentDialingRule.DialingRuleIndexedPathCollection indexedPaths = this.currentDialingRule.getIndexedPaths();

        CurrentDialingRules.CurrentDialingRule.DialingRuleData dialingRuleData = this.readDialingRuleDataFromSettingWidgets();
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathName, dialingRuleData.getName());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathDialBehavior, dialingRuleData.getDialBehavior().toString());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathRingtoneUri, dialingRuleData.getRingtoneUri());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathAutoAnswerMode, dialingRuleData.getAutoAnswerMode().toString());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathConditionType, dialingRuleData.getConditionType().toString());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathDigitCountConditionOperator, dialingRuleData.getDigitCountCondition().getOperator().toString());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathDigitCountConditionDigitCount, dialingRuleData.getDigitCountCondition().getDigitCount());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionOperator, dialingRuleData.getStringComparisonCondition().getOperator().toString());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionStringToCompare, dialingRuleData.getStringComparisonCondition().getStringToCompare());
        profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathRegularExpressionConditionRegularExpression, dialingRuleData.getRegularExpressionCondition().getRegularExpression());
    }

    @Override
    protected CurrentDialingRules.CurrentDialingRule.DialingRuleData readDialingRuleDataFromSettingWidgets()
    {
        // Supplies this rule's own index to the base reader.
        return super.readDialingRuleDataFromSettingWidgets(this.currentDialingRule.getIndex());
    }

    @Override
    public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings)
    {
        try
        {
            // The cache is refreshed before loadRule, so the widgets are filled from the new
            // values. If updateCachedSettings throws, loadRule is skipped and the widgets keep
            // their previous contents.
            this.currentDialingRule.updateCachedSettings(ApplicationBase.getSettingsAccessor(), profileUniqueId, profileSettings);

            super.loadRule();
        }
        catch (Exceptions.SettingBaseException exception)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, exception);
        }
    }

    public boolean onViewClose(CloseViewSpecialReason closeViewSpecialReason)
    {
        // Runs on every close, including the back button, so a rule left with an empty name gets a
        // generated name before the checks below.
        super.checkForAndReplaceEmptyNameWithGeneratedName();

        CurrentDialingRules.CurrentDialingRule.ConditionType conditionType = this.getConditionType();
        // Blocks only when all three conditions hold. For example, STRING_COMPARISON with text ""
        // and reason BACK_BUTTON falls through to super.onViewClose, while the same rule closed
        // for any other reason shows the error and returns false without calling super.
        if ((conditionType == CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON) && (this.widgetStringComparisonConditionSpecifier.getStringToCompare().equals("")) && (closeViewSpecialReason != CloseViewSpecialReason.BACK_BUTTON))
        {
            Context context = this.getContext();
            DialogManager.showMessageBox(context.getString(R.string.user_input_error), context.getString(R.string.dialing_rule_string_comparison_is_empty));
            return false;
        }

        return super.onViewClose(closeViewSpecialReason);
    }
}
