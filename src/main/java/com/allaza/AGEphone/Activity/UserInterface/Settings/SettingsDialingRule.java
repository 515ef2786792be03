/*
 * Edits a single dialing rule in a settings sub-view: its name, a match condition of one of three
 * kinds, the dial behavior, a ringtone and an auto-answer mode. onFinishInflate binds the child
 * views and listeners. initialize then fills every spinner's adapter and calls loadRule, which
 * copies currentDialingRule into the widgets. changeConditionType keeps the condition spinner, the
 * animator page and widgetCurrentConditionTypeSpecifier pointing at the same condition kind. The
 * getters read the widgets back into a DialingRuleData snapshot, and the ringtone is chosen in the
 * system picker, whose result returns through handleActivityResult.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.allaza.AGEphone.Activity.ActivityResultManager;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomEditText;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomViewAnimator;
import com.allaza.AGEphone.Activity.UserInterface.ExplanationBar;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.MappedCustomSpinner;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Abstract because the no-argument readDialingRuleDataFromSettingWidgets, which decides the rule
 * index, is left to subclasses. As a setting widget it exposes ten setting paths and maps lock and
 * unlock onto the enabled state of its widgets.
 */
public abstract class SettingsDialingRule extends SettingsSubView implements SettingWidgetInterface, ActivityResultManager.ActivityResultHandler {
    private static final String LOG_TAG = "SettingsDialingRule";

    protected CustomEditText widgetRuleName;
    /**
     * Pairs each ConditionType with a label. A spinner position is the index in the arrays passed
     * to initializeAdapter in initialize.
     */
    protected MappedCustomSpinner<CurrentDialingRules.CurrentDialingRule.ConditionType, CharSequence> widgetMappedConditionSpinner = new MappedCustomSpinner<>();
    protected CustomViewAnimator conditionTypeSpecifierGroup;
    protected StringComparisonConditionSpecifier widgetStringComparisonConditionSpecifier;
    protected DigitCountConditionSpecifier widgetDigitCountConditionSpecifier;
    protected RegularExpressionConditionSpecifier widgetRegularExpressionConditionSpecifier;
    /**
     * The specifier on the animator page now shown. It starts as the string comparison specifier
     * in onFinishInflate and is replaced only by changeConditionType, so it is never null after
     * inflation.
     */
    protected ConditionTypeSpecifier widgetCurrentConditionTypeSpecifier;
    protected MappedCustomSpinner<CurrentDialingRules.CurrentDialingRule.DialBehavior, CharSequence> widgetMappedDialBehavior = new MappedCustomSpinner<>();
    protected CustomButton widgetSelectRingtone;
    protected MappedCustomSpinner<SipTypes.AutoAnswerMode, CharSequence> widgetIncomingBehavior = new MappedCustomSpinner<>();

    /**
     * Is never assigned in this class, yet loadRule and changeConditionType dereference it. It
     * must be non-null before initialize runs.
     */
    protected CurrentDialingRules.CurrentDialingRule currentDialingRule;

    /**
     * The chosen ringtone, kept apart from the button, which only shows a title. It is set by
     * loadRule, by the defaults reset and by an OK picker result, and getRingtoneUri reads it when
     * the rule is saved.
     */
    protected Uri currentUri;

    public SettingsDialingRule(Context context) {
        super(context);
    }

    public SettingsDialingRule(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        registerSettingWidget(this);

        super.onFinishInflate();

        {
            // The heading joins two localized strings with a single space: the rule-name label
            // followed by the "optional" marker.
            ExplanationBar ruleNameExplanationBar = (ExplanationBar) UserInterface.findSubViewWithAssertion(this, R.id.RuleNameExplanationBar);
            ruleNameExplanationBar.setExplanationHeading(String.format("%s %s", StringFormatter.getString(R.string.rule_name), StringFormatter.getString(R.string.optional_in_brackets)));
            widgetRuleName = (CustomEditText) UserInterface.findSubViewWithAssertion(this, R.id.RuleName);
        }

        {
            // Only the spinner views are bound here. Their adapters are filled later in
            // initialize, because that needs the Context and the label arrays.
            widgetMappedConditionSpinner.initializeSpinner((CustomSpinner) UserInterface.findSubViewWithAssertion(this, R.id.ConditionSpinner));

            conditionTypeSpecifierGroup = (CustomViewAnimator) UserInterface.findSubViewWithAssertion(this, R.id.ConditionTypeSpecifierGroup);

            widgetStringComparisonConditionSpecifier = (StringComparisonConditionSpecifier) UserInterface.findSubViewWithAssertion(this, R.id.StringComparisonConditionSpecifier);

            widgetDigitCountConditionSpecifier = (DigitCountConditionSpecifier) UserInterface.findSubViewWithAssertion(this, R.id.DigitCountConditionSpecifier);

            widgetRegularExpressionConditionSpecifier = (RegularExpressionConditionSpecifier) UserInterface.findSubViewWithAssertion(this, R.id.RegularExpressionConditionSpecifier);
        }

        {
            widgetMappedDialBehavior.initializeSpinner((CustomSpinner) UserInterface.findSubViewWithAssertion(this, R.id.DialBehavior));

            widgetSelectRingtone = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.SelectRingtone);

            widgetIncomingBehavior.initializeSpinner((CustomSpinner) UserInterface.findSubViewWithAssertion(this, R.id.IncomingBehavior));
        }

        // Gives the active specifier a value before any condition type is chosen, so that
        // setWidgetsEnabledState and changeConditionType always have a specifier to act on.
        this.widgetCurrentConditionTypeSpecifier = widgetStringComparisonConditionSpecifier;

        {
            widgetMappedConditionSpinner.getSpinner().setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @SuppressWarnings("NullableProblems")
                @Override
                public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                    // Turns a spinner position into an enum constant through its declaration
                    // order. This only works while the adapter in initialize lists
                    // STRING_COMPARISON, DIGIT_COUNT and REGULAR_EXPRESSION in the same order as
                    // the enum declares them.
                    CurrentDialingRules.CurrentDialingRule.ConditionType selectedConditionType = CurrentDialingRules.CurrentDialingRule.ConditionType.values()[position];
                    changeConditionType(selectedConditionType);
                }

                @SuppressWarnings("NullableProblems")
                @Override
                public void onNothingSelected(AdapterView<?> parentView) {
                }
            });

            widgetSelectRingtone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker is seeded with the current ringtone. A click before loadRule, a
                    // defaults reset or a picker result has set currentUri throws
                    // NullPointerException here.
                    Objects.requireNonNull(currentUri);
                    Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, currentUri);
                    // Hides the picker's "Silent" entry, so the user can only pick an actual
                    // ringtone.
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
                    // Passing this view as the handler routes the picker's result to
                    // handleActivityResult below.
                    ActivityResultManager.startSafeActivityForResult(intent, SettingsDialingRule.this);
                }
            });
        }
    }

    @Override
    public void onViewOpen() {
        super.onViewOpen();
    }

    @Override
    public void onViewClose() {
        super.onViewClose();
    }

    @Override
    public boolean onViewClose(CloseViewSpecialReason closeViewSpecialReason) {
        return super.onViewClose(closeViewSpecialReason);
    }

    @Override
    public String getTitle() {
        return StringFormatter.getString(R.string.dialing_rule);
    }

    @Override
    public void initialize(Context context, ProfileUniqueIdentifier profileUniqueIdentifier, Bundle bundle) {
        ManagedLog.d(LOG_TAG, "initialize");

        // The base class is initialized first. Everything below fills adapters and then loads the
        // rule into them.
        super.initialize(context, profileUniqueIdentifier, bundle);

        // The enum array and the label resource are matched by index. Reordering either one breaks
        // both the values()[position] lookup in the spinner listener and the ordinal-based
        // selection in changeConditionType.
        widgetMappedConditionSpinner.initializeAdapter(
                context,
                android.R.layout.simple_spinner_item,
                android.R.layout.simple_spinner_dropdown_item,
                new CurrentDialingRules.CurrentDialingRule.ConditionType[]{
                        CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON,
                        CurrentDialingRules.CurrentDialingRule.ConditionType.DIGIT_COUNT,
                        CurrentDialingRules.CurrentDialingRule.ConditionType.REGULAR_EXPRESSION
                },
                StringFormatter.getStringArray(R.array.dialing_rules_condition_type)
        );
        widgetMappedDialBehavior.initializeAdapter(
                context,
                android.R.layout.simple_spinner_item,
                android.R.layout.simple_spinner_dropdown_item,
                new CurrentDialingRules.CurrentDialingRule.DialBehavior[]{
                        CurrentDialingRules.CurrentDialingRule.DialBehavior.DEVICE_DIALER,
                        CurrentDialingRules.CurrentDialingRule.DialBehavior.AGEPHONE,
                        CurrentDialingRules.CurrentDialingRule.DialBehavior.ASK
                },
                StringFormatter.getStringArray(R.array.dialing_rules_dial_behavior_choices)
        );
        // The specifiers fill their own adapters here, before loadRule. Otherwise their
        // loadRuleData calls would select positions in empty spinners.
        widgetDigitCountConditionSpecifier.initialize(context);
        widgetStringComparisonConditionSpecifier.initialize(context);
        widgetRegularExpressionConditionSpecifier.initialize(context);
        // Sets a provisional title. loadRule replaces it with the rule's ringtone a few lines
        // later.
        widgetSelectRingtone.setText(RingTonePlayer.getDefaultRingtoneInfo().getTitle());
        // The values here come from a mapping resource instead of a fixed enum array. For that
        // reason the incoming-behavior spinner is later set through its mapped object rather than
        // through an ordinal.
        widgetIncomingBehavior.initializeAdapter(
                context,
                android.R.layout.simple_spinner_item,
                android.R.layout.simple_spinner_dropdown_item,
                getAutoAnswerModeValues(),
                StringFormatter.getStringArray(R.array.ready_mode_items)
        );

        // Runs last, once every adapter has items, so each selection it makes lands on an existing
        // position.
        loadRule();
    }

    /**
     * Pushes currentDialingRule into every widget. The condition type is applied first so that the
     * matching specifier page is shown and loaded.
     */
    public void loadRule() {
        ManagedLog.d(LOG_TAG, "loadRule");

        changeConditionType(currentDialingRule.getConditionType());

        widgetRuleName.setText(currentDialingRule.getName());
        // Selects by ordinal. This assumes the dial-behavior spinner lists DEVICE_DIALER, AGEPHONE
        // and ASK in enum declaration order, as set up in initialize.
        widgetMappedDialBehavior.getSpinner().setSelectionSilent(currentDialingRule.getDialBehavior().ordinal());
        // currentUri is taken from the resolved info, not from the stored string. This keeps the
        // title shown and the URI that getRingtoneUri later saves describing the same ringtone.
        RingTonePlayer.RingtoneInfo ringtoneInfo = RingTonePlayer.getRingtoneInfoOrDefault(currentDialingRule.getRingtoneUri());
        currentUri = ringtoneInfo.getUri();
        widgetSelectRingtone.setText(ringtoneInfo.getTitle());
        widgetIncomingBehavior.setSelectedItemPositionByMappedObject(currentDialingRule.getAutoAnswerMode());
    }

    /**
     * Keeps three pieces of state in step for one condition kind: the spinner selection, the
     * visible animator page and widgetCurrentConditionTypeSpecifier. The spinner's item-selected
     * listener itself calls this method, and the selection here goes through setSelectionSilent.
     */
    public void changeConditionType(CurrentDialingRules.CurrentDialingRule.ConditionType conditionType) {
        ManagedLog.d(LOG_TAG, "changing condition type to %s (%d)", conditionType.toString(), conditionType.ordinal());

        widgetMappedConditionSpinner.getSpinner().setSelectionSilent(conditionType.ordinal());
        // The animator's child order must match the enum ordinals. With the order used in
        // initialize, DIGIT_COUNT (ordinal 1) shows the second child.
        conditionTypeSpecifierGroup.setDisplayedChild(conditionType.ordinal());

        switch (conditionType) {
            case STRING_COMPARISON: {
                widgetCurrentConditionTypeSpecifier = widgetStringComparisonConditionSpecifier;
                break;
            }
            case DIGIT_COUNT: {
                widgetCurrentConditionTypeSpecifier = widgetDigitCountConditionSpecifier;
                break;
            }
            case REGULAR_EXPRESSION: {
                widgetCurrentConditionTypeSpecifier = widgetRegularExpressionConditionSpecifier;
                break;
            }
        }
        // Each specifier's loadRuleData returns early unless the rule has that specifier's
        // condition type, so switching to another kind leaves its fields as they were.
        widgetCurrentConditionTypeSpecifier.loadRuleData(currentDialingRule);
    }

    @Override
    public boolean hasChanges() {
        return super.hasChanges();
    }

    @Override
    public boolean differsFromDefaults() {
        return false;
    }

    @Override
    public void setDefaults() {
        setEnteredDataToDefaults();
    }

    /**
     * Every check mirrors a value set in setEnteredDataToDefaultsExceptName or
     * setEnteredDataToDefaults. A change to one of those defaults needs the matching change here.
     */
    protected boolean doesEnteredDataDifferFromDefaults() {
        if (widgetRuleName.getText().toString().length() > 0) return true;
        if (widgetMappedDialBehavior.getSelectedMappedItem() != CurrentDialingRules.CurrentDialingRule.DialBehavior.DEVICE_DIALER) return true;

        if (widgetMappedConditionSpinner.getSelectedMappedItem() != CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON) return true;
        if (widgetDigitCountConditionSpecifier.getOperator() != CurrentDialingRules.CurrentDialingRule.DigitCountOperator.EQUALS) return true;
        // The default digit-count position 0 maps to a count of 1 through getDigitCount, so 1 is
        // the default tested here.
        if (widgetDigitCountConditionSpecifier.getDigitCount() != 1) return true;
        if (widgetStringComparisonConditionSpecifier.getOperator() != CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.BEGINS_WITH) return true;
        if (widgetStringComparisonConditionSpecifier.getStringToCompare().length() > 0) return true;
        if (widgetRegularExpressionConditionSpecifier.getRegularExpression().length() > 0) return true;

        // Compares by the title on the button, not by currentUri. A ringtone whose title equals
        // the default's title counts as default.
        if (!widgetSelectRingtone.getText().toString().equals(RingTonePlayer.getDefaultRingtoneInfo().getTitle())) return true;
        if (widgetIncomingBehavior.getSelectedMappedItem() != SipTypes.AutoAnswerMode.NONE) return true;

        return false;
    }

    /**
     * Clears the name, then resets all other inputs through the method below.
     */
    protected void setEnteredDataToDefaults() {
        widgetRuleName.setText("");

        setEnteredDataToDefaultsExceptName();
    }

    protected void setEnteredDataToDefaultsExceptName() {
        widgetMappedDialBehavior.setSelectedItemPositionByMappedObject(CurrentDialingRules.CurrentDialingRule.DialBehavior.DEVICE_DIALER);
        currentUri = RingTonePlayer.getDefaultRingtoneInfo().getUri();
        widgetSelectRingtone.setText(RingTonePlayer.getDefaultRingtoneInfo().getTitle());
        widgetIncomingBehavior.setSelectedItemPositionByMappedObject(SipTypes.AutoAnswerMode.NONE);

        // These reach private fields of the nested specifier classes directly. Java allows this
        // because they are nested in this class.
        widgetDigitCountConditionSpecifier.widgetMappedOperator.setSelectedItemPositionByMappedObject(CurrentDialingRules.CurrentDialingRule.DigitCountOperator.EQUALS);
        // Position 0 is a count of 1, because the digit-count list runs from 1 to 15.
        widgetDigitCountConditionSpecifier.widgetDigitCount.setSelectionSilent(0);
        widgetStringComparisonConditionSpecifier.widgetMappedOperator.setSelectedItemPositionByMappedObject(CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.BEGINS_WITH);
        widgetStringComparisonConditionSpecifier.widgetStringToCompare.setText("");
        widgetRegularExpressionConditionSpecifier.widgetRegularExpression.setText("");
        // Runs last so the condition spinner, the visible page and the active specifier all point
        // at string comparison after the reset.
        changeConditionType(CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON);
    }

    @Override
    public void applyChanges() {
        // The empty name is replaced before the base class applies the changes, so the apply step
        // sees the generated name rather than an empty field.
        checkForAndReplaceEmptyNameWithGeneratedName();
        super.applyChanges();
    }

    @Override
    public void highlightSettingWidget(IndexedPath settingIdentifier) {
    }

    @Override
    public void unhighlightSettingWidget(IndexedPath settingIdentifier) {
    }

    @Override
    public void unhighlightSettingWidget(MixedPath settingIdentifier) {
    }

    @Override
    public void onSettingWidgetViewOpened() {
    }

    @Override
    public void onSettingWidgetViewClosed() {
    }

    @Override
    public void lockSettingWidget() {
        setWidgetsEnabledState(false);
    }

    @Override
    public void unlockSettingWidget() {
        setWidgetsEnabledState(true);
    }

    /**
     * Toggles every input together. The three specifiers are handled whether or not they are
     * visible, so a page shown later is already in the right state.
     */
    protected void setWidgetsEnabledState(boolean enabled) {
        widgetRuleName.setEnabled(enabled);
        widgetMappedConditionSpinner.getSpinner().setEnabled(enabled);
        widgetStringComparisonConditionSpecifier.setEnabled(enabled);
        widgetDigitCountConditionSpecifier.setEnabled(enabled);
        widgetRegularExpressionConditionSpecifier.setEnabled(enabled);
        widgetCurrentConditionTypeSpecifier.setEnabled(enabled);
        widgetMappedDialBehavior.getSpinner().setEnabled(enabled);
        widgetSelectRingtone.setEnabled(enabled);
        widgetIncomingBehavior.getSpinner().setEnabled(enabled);
    }

    @Override
    public int getSettingIdentifierCount() {
        // Must equal the number of cases in getSettingIdentifier, which are indices 0 through 9.
        return 10;
    }

    @Override
    public MixedPath getSettingIdentifier(int index) throws IndexOutOfBoundsException {
        SettingsAccessor settingsAccess = ApplicationBase.getSettingsAccessor();

        try {
            BasicPath basicPath;

            switch (index) {
                case 0: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME);
                    break;
                }
                case 1: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR);
                    break;
                }
                case 2: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI);
                    break;
                }
                case 3: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE);
                    break;
                }
                case 4: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR);
                    break;
                }
                case 5: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT);
                    break;
                }
                case 6: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR);
                    break;
                }
                case 7: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE);
                    break;
                }
                case 8: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION);
                    break;
                }
                case 9: {
                    basicPath = settingsAccess.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE);
                    break;
                }
                default: {
                    throw new IndexOutOfBoundsException();
                }
            }

            // Each case yields a single BasicPath, which is wrapped as a MixedPath to fit the
            // interface's return type.
            return new MixedPath(basicPath);
        } catch (Exceptions.SettingBaseException e) {
            // A failure to resolve a path is reported as a critical error, and the caller then
            // receives null instead of a path.
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
            return null;
        }
    }

    @Override
    public String getSettingName(IndexedPath settingIdentifier) {
        // The display name of a setting is simply its path element rendered as a string.
        return settingIdentifier.getElementAsString();
    }

    /**
     * Captures every widget value into one DialingRuleData for the given rule index. All three
     * condition variants are included, whatever condition type is selected.
     */
    protected CurrentDialingRules.CurrentDialingRule.DialingRuleData readDialingRuleDataFromSettingWidgets(int index) {
        return new CurrentDialingRules.CurrentDialingRule.DialingRuleData(
                index,
                getRuleName(),
                getDialBehavior(),
                getRingtoneUri(),
                getAutoAnswerMode(),
                getConditionType(),
                getDigitCountCondition(),
                getStringComparisonCondition(),
                getRegularExpressionCondition()
        );
    }

    /**
     * Implemented by subclasses, which choose the index and usually delegate to the overload
     * above.
     */
    protected abstract CurrentDialingRules.CurrentDialingRule.DialingRuleData readDialingRuleDataFromSettingWidgets();

    /**
     * Only acts when the name field is empty. The generated name is written into the field, so the
     * getters and the saved data then see it like a typed name.
     */
    protected void checkForAndReplaceEmptyNameWithGeneratedName() {
        if (widgetRuleName.getText().length() == 0) {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            ProfileUniqueIdentifier profileUniqueIdentifier = settingsAccessor.readCurrentProfileUniqueId();

            String generatedName = CurrentDialingRules.CurrentDialingRule.generateAutoName(
                    settingsAccessor,
                    profileUniqueIdentifier,
                    ((currentDialingRule != null) ? currentDialingRule.getIndex() : -1),
                    getConditionType(),
                    getDigitCountCondition(),
                    getStringComparisonCondition(),
                    getRegularExpressionCondition()
            );

            widgetRuleName.setText(generatedName);
        }
    }

    protected String getRuleName() {
        return widgetRuleName.getText().toString();
    }

    protected CurrentDialingRules.CurrentDialingRule.DialBehavior getDialBehavior() {
        return widgetMappedDialBehavior.getSelectedMappedItem();
    }

    /**
     * Falls back to the default ringtone's URI when currentUri is null, so the saved value is
     * never null.
     */
    protected String getRingtoneUri() {
        return (currentUri != null) ? currentUri.toString() : RingTonePlayer.getDefaultRingtoneInfo().getUri().toString();
    }

    protected SipTypes.AutoAnswerMode getAutoAnswerMode() {
        return widgetIncomingBehavior.getSelectedMappedItem();
    }

    protected CurrentDialingRules.CurrentDialingRule.ConditionType getConditionType() {
        return widgetMappedConditionSpinner.getSelectedMappedItem();
    }

    protected CurrentDialingRules.CurrentDialingRule.DigitCountCondition getDigitCountCondition() {
        return new CurrentDialingRules.CurrentDialingRule.DigitCountCondition(
                widgetDigitCountConditionSpecifier.getOperator(),
                widgetDigitCountConditionSpecifier.getDigitCount()
        );
    }

    protected CurrentDialingRules.CurrentDialingRule.StringComparisonCondition getStringComparisonCondition() {
        return new CurrentDialingRules.CurrentDialingRule.StringComparisonCondition(
                widgetStringComparisonConditionSpecifier.getOperator(),
                widgetStringComparisonConditionSpecifier.getStringToCompare()
        );
    }

    protected CurrentDialingRules.CurrentDialingRule.RegularExpressionCondition getRegularExpressionCondition() {
        return new CurrentDialingRules.CurrentDialingRule.RegularExpressionCondition(
                widgetRegularExpressionConditionSpecifier.getRegularExpression()
        );
    }

    /**
     * Builds the incoming-behavior values from a string resource. Index i must line up with label
     * i in ready_mode_items, and the array length follows the mapping resource.
     */
    private SipTypes.AutoAnswerMode[] getAutoAnswerModeValues() {
        String[] autoAnswerModeValuesStrings = StringFormatter.getStringArray(R.array.ready_mode_items_mapping);
        int autoAnswerModeCount = autoAnswerModeValuesStrings.length;

        SipTypes.AutoAnswerMode[] result = new SipTypes.AutoAnswerMode[autoAnswerModeCount];
        for (int i = 0; i < autoAnswerModeCount; i++) {
            result[i] = SipTypes.AutoAnswerMode.safeValueOf(autoAnswerModeValuesStrings[i]);
        }

        return result;
    }

    @Override
    public void handleActivityResult(int resultCode, Intent data) {
        // A cancelled or failed pick leaves the ringtone unchanged.
        if (resultCode != Activity.RESULT_OK) return;

        Uri selectedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
        // An OK result can carry a null URI. In that case currentUri and the button's title
        // are kept as they were.
        if (selectedUri != null) {
            currentUri = selectedUri;
            RingTonePlayer.RingtoneInfo ringtoneInfo = RingTonePlayer.getRingtoneInfoOrDefault(currentUri.toString());
            widgetSelectRingtone.setText(ringtoneInfo.getTitle());
        }
    }


    /**
     * Shared base for the three pages in the condition animator. It lets changeConditionType and
     * setWidgetsEnabledState handle whichever page is active through a single type.
     */
    private static abstract class ConditionTypeSpecifier extends CustomLinearLayout {

        public ConditionTypeSpecifier(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public abstract void setCustomComponentUserInteractionListener(CustomComponent.CustomComponentUserInteractionListener customComponentUserInteractionListener);

        public abstract void initialize(Context context);

        public abstract void loadRuleData(CurrentDialingRules.CurrentDialingRule currentDialingRule);

        public abstract String getConditionPattern();
    }


    /**
     * Page for the string comparison condition, made of an operator spinner and a text field. The
     * text can be filled from a contact picked in the address book.
     */
    public static class StringComparisonConditionSpecifier extends ConditionTypeSpecifier {
        private static final String LOG_TAG = "StringComparisonConditionSpecifier";

        private MappedCustomSpinner<CurrentDialingRules.CurrentDialingRule.StringComparisonOperator, CharSequence> widgetMappedOperator = new MappedCustomSpinner<>();
        private CustomEditText widgetStringToCompare;
        private CustomButton widgetOpenAddressBookButton;

        /**
         * Holds a picked contact that has several numbers, from the pick until the context menu is
         * built. onCreateContextMenu takes it and puts a fresh empty ContactData in its place.
         */
        private ContactData requestedContactData = new ContactData();
        /**
         * Filled in initialize. Until then, menu entries built from these strings would be empty.
         */
        private String contextMenuCallFormatString = "";
        private String contextMenuCancelString = "";

        public StringComparisonConditionSpecifier(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();

            {
                widgetMappedOperator.initializeSpinner((CustomSpinner) UserInterface.findSubViewWithAssertion(this, R.id.StringComparisonOperator));
                widgetStringToCompare = (CustomEditText) UserInterface.findSubViewWithAssertion(this, R.id.StringComparisonText);
                widgetOpenAddressBookButton = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.StringComparisonOpenAddressBookButton);
            }

            {
                // Wraps the picker call in interaction entry and exit markers so it is logged as a
                // user action.
                widgetOpenAddressBookButton.setOnClickListener(
                    new View.OnClickListener() {
                        @SuppressWarnings("NullableProblems")
                        @Override
                        public void onClick(View view) {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "String comparison via address book button activated");
                            openContactPicker();
                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    }
                );
            }
        }

        /**
         * Picks a contact and routes the result by how many phone numbers it has. None is only
         * logged. Exactly one is applied at once. With two or more, the contact is stored and a
         * context menu is opened so the user can choose a number.
         */
        private void openContactPicker() {
            // Assumes this view lives in an Activity context, because the picker and
            // openContextMenu both need one.
            Activity activity = (Activity) getContext();
            ContactAccessor.pickContact(activity).addCallbackTriggeredOnMainThread((anyOperation, pickedContact) -> {
                if (pickedContact == null) {
                    ManagedLog.i(LOG_TAG, "No contact was picked");
                } else {
                    ManagedLog.d(LOG_TAG, "Updating contact: %s", pickedContact.getFullNameForLogOutput());
                    List<String> phoneNumbers = pickedContact.getPhoneNumbers();
                    if (phoneNumbers.size() == 0) {
                        ManagedLog.d(LOG_TAG, "[Pick Number] no number is available");
                    } else if (phoneNumbers.size() == 1) {
                        onContactpicked(phoneNumbers.listIterator().next());
                    } else {
                        requestedContactData = pickedContact;
                        // Opening the menu on the button triggers onCreateContextMenu, which reads
                        // requestedContactData. That is why the field is assigned first.
                        activity.openContextMenu(widgetOpenAddressBookButton);
                    }
                }
            });
        }

        public void setCustomComponentUserInteractionListener(CustomComponent.CustomComponentUserInteractionListener customComponentUserInteractionListener) {
            widgetMappedOperator.getSpinner().setCustomComponentUserInteractionListener(customComponentUserInteractionListener);
            widgetStringToCompare.setCustomComponentUserInteractionListener(customComponentUserInteractionListener);
        }

        /**
         * Operator labels are matched by index with BEGINS_WITH, CONTAINS and MATCHES.
         * loadRuleData selects by ordinal, so this order must equal the enum's declaration order.
         */
        public void initialize(Context context) {
            widgetMappedOperator.initializeAdapter(
                    context,
                    android.R.layout.simple_spinner_item,
                    android.R.layout.simple_spinner_dropdown_item,
                    new CurrentDialingRules.CurrentDialingRule.StringComparisonOperator[]{
                            CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.BEGINS_WITH,
                            CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.CONTAINS,
                            CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.MATCHES
                    },
                    StringFormatter.getStringArray(R.array.dialing_rules_string_comparison_operators)
            );

            this.contextMenuCallFormatString = StringFormatter.getString(R.string.pick_number_format_string);
            this.contextMenuCancelString = StringFormatter.getString(R.string.cancel);
        }


        /**
         * Loads only if the rule compares strings. Otherwise the operator and text stay as they
         * are.
         */
        public void loadRuleData(CurrentDialingRules.CurrentDialingRule currentDialingRule) {
            if (currentDialingRule.getConditionType() != CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON) return;

            widgetMappedOperator.getSpinner().setSelectionSilent(currentDialingRule.getStringComparisonCondition().getOperator().ordinal());
            widgetStringToCompare.setText(currentDialingRule.getStringComparisonCondition().getStringToCompare());
        }

        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);

            widgetMappedOperator.getSpinner().setEnabled(enabled);
            widgetStringToCompare.setEnabled(enabled);
            widgetOpenAddressBookButton.setEnabled(enabled);
        }

        public CurrentDialingRules.CurrentDialingRule.StringComparisonOperator getOperator() {
            return widgetMappedOperator.getSelectedMappedItem();
        }

        public String getStringToCompare() {
            return widgetStringToCompare.getText().toString();
        }

        /**
         * Builds the number-choice menu for a contact stored by openContactPicker. The stored
         * contact is consumed at once, so the next menu opened on this view starts empty.
         */
        @Override
        protected void onCreateContextMenu(ContextMenu menu) {
            super.onCreateContextMenu(menu);

            ContactData contactData = requestedContactData;
            requestedContactData = new ContactData(); // reset for the next use

            // If no valid contact was stored, for example when the menu opens without a prior
            // pick, only the base menu is built.
            if (!contactData.isValid()) return;

            // The picture is optional. A missing lookup result or a missing bitmap just leaves the
            // header without an icon.
            ContactAccessor.PictureLookupResult pictureLookupResult = contactData.loadContactPictureOrNull().getCurrentValue();
            Bitmap contactPicture = (pictureLookupResult != null) ? pictureLookupResult.bitmapOrNull : null;
            if (contactPicture != null) {
                menu.setHeaderIcon(new BitmapDrawable(getContext().getResources(), contactPicture));
            }
            menu.setHeaderTitle(contactData.generateDisplayName());
            // One entry per number, with its label made from the format string in initialize.
            // Choosing an entry applies that number in the same way as the single-number path.
            for (final String phoneNumber : contactData.getPhoneNumbers()) {
                menu.add(String.format(this.contextMenuCallFormatString, phoneNumber)).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @SuppressWarnings("NullableProblems")
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        onContactpicked(phoneNumber);
                        return true;
                    }
                });
            }
            // The cancel entry has no listener, so choosing it changes no field.
            menu.add(this.contextMenuCancelString);
        }

        /**
         * A picked number sets the operator to MATCHES together with the number text.
         */
        private void onContactpicked(String phoneNumber) {
            widgetStringToCompare.setText(phoneNumber);
            widgetMappedOperator.setSelectedItemPositionByMappedObject(CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.MATCHES);
        }

        @Override
        public String getConditionPattern() {
            return "";
        }
    }


    /**
     * Page for the digit-count condition: an operator spinner and a spinner of counts from 1 to
     * 15.
     */
    public static class DigitCountConditionSpecifier extends ConditionTypeSpecifier {
        private MappedCustomSpinner<CurrentDialingRules.CurrentDialingRule.DigitCountOperator, CharSequence> widgetMappedOperator = new MappedCustomSpinner<>();
        /**
         * A plain spinner, not a mapped one. Its position is the count minus one.
         */
        private CustomSpinner widgetDigitCount;

        public DigitCountConditionSpecifier(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();

            {
                widgetMappedOperator.initializeSpinner((CustomSpinner) UserInterface.findSubViewWithAssertion(this, R.id.DigitCountComparison));

                widgetDigitCount = (CustomSpinner) UserInterface.findSubViewWithAssertion(this, R.id.DigitCountNumber);
            }
        }

        public void setCustomComponentUserInteractionListener(CustomComponent.CustomComponentUserInteractionListener customComponentUserInteractionListener) {
            widgetMappedOperator.getSpinner().setCustomComponentUserInteractionListener(customComponentUserInteractionListener);
            widgetDigitCount.setCustomComponentUserInteractionListener(customComponentUserInteractionListener);
        }

        public void initialize(Context context) {
            String[] operators = StringFormatter.getStringArray(R.array.dialing_rules_digit_count_operators);
            for (int i = 0; i < operators.length; i++) {
                // Runs each operator label through Html.fromHtml, so any HTML markup or entities
                // in the resource strings show as plain text in the spinner.
                operators[i] = Html.fromHtml(operators[i]).toString();
            }
            // The six operators are matched by index with the label array. loadRuleData selects by
            // ordinal, so this list must follow the enum's declaration order.
            widgetMappedOperator.initializeAdapter(
                    context,
                    android.R.layout.simple_spinner_item,
                    android.R.layout.simple_spinner_dropdown_item,
                    new CurrentDialingRules.CurrentDialingRule.DigitCountOperator[]{
                            CurrentDialingRules.CurrentDialingRule.DigitCountOperator.EQUALS,
                            CurrentDialingRules.CurrentDialingRule.DigitCountOperator.DIFFERS,
                            CurrentDialingRules.CurrentDialingRule.DigitCountOperator.LESS,
                            CurrentDialingRules.CurrentDialingRule.DigitCountOperator.LESS_OR_EQUAL,
                            CurrentDialingRules.CurrentDialingRule.DigitCountOperator.GREATER,
                            CurrentDialingRules.CurrentDialingRule.DigitCountOperator.GREATER_OR_EQUAL
                    },
                    operators
            );

            // Counts 1 through 15 in order, so position p holds the count p + 1.
            List digitCounts = new LinkedList<Integer>();
            for (int i = 1; i <= 15; i++) {
                digitCounts.add(i);
            }

            ArrayAdapter<Integer> digitCountAdapter = new ArrayAdapter<Integer>(context, android.R.layout.simple_spinner_item, digitCounts);
            digitCountAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            widgetDigitCount.setAdapter(digitCountAdapter);
        }

        public void loadRuleData(CurrentDialingRules.CurrentDialingRule currentDialingRule) {
            if (currentDialingRule.getConditionType() != CurrentDialingRules.CurrentDialingRule.ConditionType.DIGIT_COUNT) return;
            widgetMappedOperator.getSpinner().setSelectionSilent(currentDialingRule.getDigitCountCondition().getOperator().ordinal());
            // Turns a count into a position, so a stored count of 7 selects position 6.
            widgetDigitCount.setSelectionSilent(currentDialingRule.getDigitCountCondition().getDigitCount() - 1);
        }

        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            widgetMappedOperator.getSpinner().setEnabled(enabled);
            widgetDigitCount.setEnabled(enabled);
        }

        public CurrentDialingRules.CurrentDialingRule.DigitCountOperator getOperator() {
            return widgetMappedOperator.getSelectedMappedItem();
        }

        public int getDigitCount() {
            // The inverse of the shift in loadRuleData: position 6 gives a count of 7, and
            // position 0 gives 1.
            return widgetDigitCount.getSelectedItemPosition() + 1;
        }

        @Override
        public String getConditionPattern() {
            return "";
        }
    }


    /**
     * Page for the regular expression condition, which is a single text field.
     */
    public static class RegularExpressionConditionSpecifier extends ConditionTypeSpecifier {
        private CustomEditText widgetRegularExpression;

        public RegularExpressionConditionSpecifier(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        public void onFinishInflate() {
            super.onFinishInflate();
            widgetRegularExpression = (CustomEditText) UserInterface.findSubViewWithAssertion(this, R.id.RegularExpression);
        }

        public void setCustomComponentUserInteractionListener(CustomComponent.CustomComponentUserInteractionListener customComponentUserInteractionListener) {
            widgetRegularExpression.setCustomComponentUserInteractionListener(customComponentUserInteractionListener);
        }

        /**
         * Has nothing to set up, since a text field needs no adapter.
         */
        public void initialize(Context context) {
        }

        /**
         * Loads only if the rule uses a regular expression. Otherwise the field keeps its current
         * text.
         */
        public void loadRuleData(CurrentDialingRules.CurrentDialingRule currentDialingRule) {
            if (currentDialingRule.getConditionType() != CurrentDialingRules.CurrentDialingRule.ConditionType.REGULAR_EXPRESSION) return;
            widgetRegularExpression.setText(currentDialingRule.getRegularExpressionCondition().getRegularExpression());
        }

        public void setEnabled(boolean enabled) {
            super.setEnabled(enabled);
            widgetRegularExpression.setEnabled(enabled);
        }

        /**
         * Returns the field text exactly as typed. It is not checked here to be a valid
         * expression.
         */
        public String getRegularExpression() {
            return widgetRegularExpression.getText().toString();
        }

        @Override
        public String getConditionPattern() {
            return "";
        }
    }


    /**
     * A list view subclass with the three standard view constructors, so it can be created from
     * layout XML or in code.
     */
    public static class DialingRuleStringEditorList extends CustomListView {

        public DialingRuleStringEditorList(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public DialingRuleStringEditorList(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
        }

        public DialingRuleStringEditorList(Context context) {
            super(context);
        }

        public void setCustomComponentUserInteractionListener(CustomComponent.CustomComponentUserInteractionListener customComponentUserInteractionListener) {
        }

        public void loadRuleData(CurrentDialingRules.CurrentDialingRule currentDialingRule) {
        }
    }
}
