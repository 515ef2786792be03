package com.allaza.AGEphone.Settings;

import android.content.Context;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialingRuleData;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationHashSet;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ReturnParameters.BooleanReturnParameter;
import com.allaza.AGEphone.Helper.ReturnParameters.IntegerReturnParameter;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValue;
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsValueCollection;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsValueCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateSettingDefinition;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.XML.DefaultsAndTemplatesXMLParser;
import com.allaza.AGEphone.Settings.XML.XMLDefaultsAndTemplatesResult;
import com.allaza.agephonelibrary.R;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Holds the listener registries for profile setting changes and the listeners notified when a
 * round of setting changes ends. It also parses and validates the defaults and templates,
 * including the language-specific and emergency-number overrides.
 */
public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener, ValidityCheck.ValidityCheckSettingsAccessInterface {

    /**
     * Fixes the entry type of the base listener to ProfileSettingsDatabaseEntry, so it can be
     * filed in the profile listener registries below.
     */
    public interface ProfileSettingChangeListener extends  BaseSettingChangeListener<ProfileSettingsDatabaseEntry>
    {

    }

    // region [Private Static Methods: Utility (Listener Registration)]
    private static <V, T> void registerListenerAtListenerMapping(Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> listenerMapping, V key,
                                                                 T listener) {
        ConcurrentModificationCollections.ConcurrentModificationHashSet<T> listenersForKey = listenerMapping.get(key);

        if (listenersForKey == null) {
            listenersForKey = new ConcurrentModificationCollections.ConcurrentModificationHashSet<>();

            listenerMapping.put(key, listenersForKey);
        }

        listenersForKey.add(listener);
    }

    /**
     * Removes the listener under every key and returns true if it was found under at least one.
     * Keys whose sets become empty are dropped, so the mapping never keeps an empty listener set
     * after a removal.
     */
    private static <V, T> boolean removeListenerFromListenerMapping(
            Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> listenerMapping, T listener) {
        Set<V> keysFromRemovedListeners = new HashSet<>();
        boolean listenerWasRegisteredForMapping = false;

        for (Entry<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> entry : listenerMapping.entrySet()) {
            if (entry.getValue().remove(listener)) {
                listenerWasRegisteredForMapping = true;

                if (entry.getValue().isEmpty()) {
                    keysFromRemovedListeners.add(entry.getKey());
                }
            }
        }

        // keysFromRemovedListeners stores all keys whose listener sets became empty by the removal.
        // It is not allowed to change the mapping while iterating, so first the keys are collected and
        // then they are removed from the mapping in a second iteration.
        for (V key : keysFromRemovedListeners) {
            listenerMapping.remove(key);
        }

        return listenerWasRegisteredForMapping;
    }

    /**
     * A profile entry is dropped only when this removal emptied its inner mapping. An inner
     * mapping that was already empty is left in place.
     */
    private static <V, T> void removeListenerFromListenerMappedMapping(
            Map<ProfileUniqueIdentifier, Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>>> listenerMappedMapping, T listener) {
        Set<ProfileUniqueIdentifier> keysFromRemovedListeners = new HashSet<>();

        for (Entry<ProfileUniqueIdentifier, Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>>> listenerMappedMappingEntry : listenerMappedMapping
                .entrySet()) {
            ProfileUniqueIdentifier profileUniqueId = listenerMappedMappingEntry.getKey();
            Map<V, ConcurrentModificationCollections.ConcurrentModificationHashSet<T>> listenerMapping = listenerMappedMappingEntry.getValue();

            // The left operand runs first, so the listener is removed from every inner mapping
            // whatever the emptiness check says.
            if (removeListenerFromListenerMapping(listenerMapping, listener) && listenerMapping.isEmpty()) {
                keysFromRemovedListeners.add(profileUniqueId);
            }
        }

        // keysFromRemovedListeners stores all profile keys whose mappings became empty by the removal.
        // It is not allowed to change the mapping while iterating, so first the keys are collected and
        // then they are removed from the mapping in a second iteration.
        for (ProfileUniqueIdentifier profileUniqueId : keysFromRemovedListeners) {
            listenerMappedMapping.remove(profileUniqueId);
        }
    }
    // endregion [Private Static Methods: Utility (Listener Registration)]

    // region [Public Members: Settings Accessor Listener Registration]
    private ConcurrentModificationHashSet<SettingChangesFinishedListener> settingChangesFinishedListeners = new ConcurrentModificationHashSet<>();

    /**
     * Removes the listener from all six registries. A listener registered in none of them, or in
     * only some, is removed without error.
     */
    public void unregisterProfileSettingChangeListener(ProfileSettingChangeListener listener) {
        this.generalProfileSettingChangeListeners.remove(listener);

        removeListenerFromListenerMapping(this.profileSpecificProfileSettingChangeListeners, listener);
        removeListenerFromListenerMapping(this.settingSpecificProfileSettingChangeListeners, listener);
        removeListenerFromListenerMapping(this.settingSpecificBasicPathProfileSettingChangeListeners, listener);
        removeListenerFromListenerMappedMapping(this.specificProfileSettingChangeListeners, listener);
        removeListenerFromListenerMappedMapping(this.specificBasicPathProfileSettingChangeListeners, listener);
    }
    // endregion [Public Members: Settings Accessor Listener Registration]

    // region [Public Interfaces]
    public interface SettingChangesFinishedListener {
        /**
         * Informs the objects observing the SettingsAccessor class that setting changes were performed.
         *
         * Note: This method should only trigger additional setting changes if strictly necessary.
         *
         * @param additionalSettingChangesPerformed Return parameter, initially true; setting it to false unregisters
         *                                          the listener once this method returns.
         */
        void onSettingChangesFinished(BooleanReturnParameter additionalSettingChangesPerformed);
    }
    // endregion [Public Interfaces]

    // region [Private Members: Settings Accessor Listener Registration]
    private SettingsValidator settingsValidator = null;
    /**
     * Listeners for any profile setting change.
     */
    private ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener> generalProfileSettingChangeListeners = new ConcurrentModificationCollections.ConcurrentModificationHashSet<>();
    /**
     * Listeners keyed by profile only.
     */
    private Map<ProfileUniqueIdentifier, ConcurrentModificationHashSet<ProfileSettingChangeListener>> profileSpecificProfileSettingChangeListeners = new HashMap<>();
    /**
     * Listeners keyed by exact indexed setting path.
     */
    private Map<IndexedPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificProfileSettingChangeListeners = new HashMap<>();
    /**
     * Listeners keyed by basic path, covering every index of a list setting.
     */
    private Map<BasicPath, ConcurrentModificationHashSet<ProfileSettingChangeListener>> settingSpecificBasicPathProfileSettingChangeListeners = new HashMap<>();
    /**
     * Listeners keyed by profile and then by indexed path.
     */
    private Map<ProfileUniqueIdentifier, Map<IndexedPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificProfileSettingChangeListeners = new HashMap<>();
    /**
     * Listeners keyed by profile and then by basic path.
     */
    private Map<ProfileUniqueIdentifier, Map<BasicPath, ConcurrentModificationCollections.ConcurrentModificationHashSet<ProfileSettingChangeListener>>> specificBasicPathProfileSettingChangeListeners = new HashMap<>();

    // endregion [Private Members: Settings Accessor Listener Registration]

    // region [Private Methods: Setting Change Informers]
    private void informSettingChangesFinishedListeners()
    {
        // This stays null until some listener asks to be removed, so the common case allocates
        // nothing.
        Set<SettingChangesFinishedListener> finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer = null;

        BooleanReturnParameter additionalSettingChangesPerformed = new BooleanReturnParameter(true);

        // The single flag object is shared by all listeners in this pass.
        for (SettingChangesFinishedListener listener : this.settingChangesFinishedListeners) {
            // The flag is reset before each call, so one listener's false does not unregister the
            // listeners after it.
            additionalSettingChangesPerformed.setToTrue();

            listener.onSettingChangesFinished(additionalSettingChangesPerformed);

            // A listener that sets the flag to false is unregistered after this pass. It is still
            // called in this pass.
            if (additionalSettingChangesPerformed.isFalse()) {
                if (finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer == null) {
                    finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer = new HashSet<>();
                }

                finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer.add(listener);
            }
        }

        // Removal waits until the loop has ended, so the listener set is never changed while it is
        // being iterated.
        if (finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer != null) {
            for (SettingChangesFinishedListener settingChangesFinishedListenerToBeRemoved : finishedInformerSettingChangesFinishedListenersToBeRemovedFromInformer) {
                this.settingChangesFinishedListeners.remove(settingChangesFinishedListenerToBeRemoved);
            }
        }
    }
    // endregion Private Methods: Setting Change Informers

    // region [Public Interfaces (Setting Change Informers)]
    /**
     * Registers a listener for a SettingChangesFinishedListener change events.
     * @param settingChangesFinishedListener Listener to register.
     */
    public void registerSettingChangesFinishedListener(SettingChangesFinishedListener settingChangesFinishedListener) {
        this.settingChangesFinishedListeners.add(settingChangesFinishedListener);
    }

    /**
     * Unregisters a listener for SettingChangesFinishedListener change events.
     * @param settingChangesFinishedListener Listener to unregister.
     */
    public void unregisterSettingChangesFinishedListener(SettingChangesFinishedListener settingChangesFinishedListener) {
        this.settingChangesFinishedListeners.remove(settingChangesFinishedListener);
    }
    // endregion [Public Interfaces (Setting Change Informers)]

    // region [Private Methods: Validation]
    private XMLDefaultsAndTemplatesResult validateDefaultsAndTemplates(Context context) {
        ManagedLog.v("SettingsAccessor", "validateDefaultsAndTemplates() checking validity of DefaultsAndTemplates.xml");

        long startTime = System.currentTimeMillis();
        long lastTime = startTime;
        lastTime = printElapsedTime(startTime, lastTime, "b00");

        XMLDefaultsAndTemplatesResult parsedDefaultsAndTemplates = DefaultsAndTemplatesXMLParser.parseDefaultsAndTemplates(context, this);

        lastTime = printElapsedTime(startTime, lastTime, "b01");

        TemplateDefinitionCollection templateDefinitions = parsedDefaultsAndTemplates.getTemplateDefinitions();

        // Both catch blocks assign this map, so it is always set by the time the override loop
        // runs.
        Map<IndexedPath, String> templateDefinitionOverrides;

        try {
            BooleanReturnParameter dialingRuleTemplateDefinitionsWereOverridden = new BooleanReturnParameter(false);

            IntegerReturnParameter generalSettingsPredefinedDialingRuleCount = new IntegerReturnParameter(0);

            templateDefinitionOverrides = loadTemplateSettingOverrides(dialingRuleTemplateDefinitionsWereOverridden,
                    generalSettingsPredefinedDialingRuleCount);

            // This is only true when at least one emergency rule was generated. Without one, the
            // template rules keep their indices and the offset is never used.
            if (dialingRuleTemplateDefinitionsWereOverridden.isTrue()) {
                IndexedPath currentDialingRulesDialingRuleCountPath = CurrentDialingRules.createDialingRuleCountIndexedPath(this);

                for (TemplateDefinition templateDefinition : templateDefinitions) {
                    TemplateSettingDefinition dialingRuleCountTemplateSettingDefinition = templateDefinition.getSettingDefinition(currentDialingRulesDialingRuleCountPath);

                    // A non-numeric default throws NumberFormatException. That lands in the
                    // generic catch below, which drops every override, not just the dialing rules.
                    int dialingRuleCount = Integer.parseInt(dialingRuleCountTemplateSettingDefinition.getDefaultValue());

                    for (int i=0; i<dialingRuleCount;i++) {
                        // Template rules are moved up past the predefined rules. Example: the
                        // language overrides set the count to 2 and one emergency rule is
                        // generated, so the offset is 3. A template with 2 rules then has its
                        // rules 0 and 1 copied to indices 3 and 4.
                        int dialingRuleIndex = i + generalSettingsPredefinedDialingRuleCount.get();

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, dialingRuleIndex),
                                templateDefinition.getSettingDefinition(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides
                                .put(
                                        getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE,
                                                dialingRuleIndex),
                                        templateDefinition.getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE, i))
                                                .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, i))
                                        .getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, i)).getDefaultValue());

                        templateDefinitionOverrides.put(
                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, dialingRuleIndex),
                                templateDefinition
                                        .getSettingDefinition(
                                                getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, i)).getDefaultValue());
                    }

                    // The count becomes offset plus the template's own rule count (3 + 2 = 5 in
                    // the example above), so every shifted rule stays within the count.
                    templateDefinitionOverrides.put(currentDialingRulesDialingRuleCountPath,
                            String.valueOf(generalSettingsPredefinedDialingRuleCount.get() + dialingRuleCount));
                }
            }
        } catch (SettingBaseException settingBaseException) {
            ErrorManager.handleException(ErrorEventType.CRITICAL_ERROR, "SettingsAccessor", settingBaseException);

            templateDefinitionOverrides = new HashMap<>();
        } catch (Exception e) {
            ErrorManager.handleError(ErrorEventType.ERROR, "SettingsAccessor", "Error applying setting overrides, overrides will be ignored");

            templateDefinitionOverrides = new HashMap<>();
        }

        // Each override replaces or adds the definition with the same path in every template, not
        // only in the template it was derived from.
        for (Entry<IndexedPath, String> templateDefinitionOverride : templateDefinitionOverrides.entrySet()) {
            for (TemplateDefinition templateDefinition : templateDefinitions) {
                templateDefinition.addOrReplaceSettingDefinition(new TemplateSettingDefinition(templateDefinitionOverride.getKey(),
                        templateDefinitionOverride.getValue()));
            }
        }

        lastTime = printElapsedTime(startTime, lastTime, "b02");

        try {
            GlobalSettingsValueCollection globalSettings = new GlobalSettingsValueCollection();
            for (GlobalDefaultValue globalDefaultValue : parsedDefaultsAndTemplates.getGlobalDefaultValues()) {
                globalSettings.addGlobalSetting(globalDefaultValue.getPath(), globalDefaultValue.getDefaultValue());
            }

            lastTime = printElapsedTime(startTime, lastTime, "b03");

            checkAndApplyActionIfMissing(globalSettings, true);

            lastTime = printElapsedTime(startTime, lastTime, "b04");

            this.settingsValidator.checkValidity(this, globalSettings);
            lastTime = printElapsedTime(startTime, lastTime, "b05");

            // Templates belong to no stored profile, so their values are collected and checked
            // under INVALID_PROFILE_UNIQUE_ID.
            ProfileUniqueIdentifier dummyProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;

            for (TemplateDefinition templateDefinition : parsedDefaultsAndTemplates.getTemplateDefinitions()) {
                ProfileSettingsValueCollection profileSettings = new ProfileSettingsValueCollection();

                lastTime = printElapsedTime(startTime, lastTime, String.format("b06 (%s, %s)", templateDefinition.getTemplateType(), templateDefinition.getTemplateId()));

                for (TemplateSettingDefinition templateSettingDefinition : templateDefinition) {
                    profileSettings.addProfileSetting(dummyProfileUniqueId, templateSettingDefinition.getPath(), templateSettingDefinition.getDefaultValue());
                }

                lastTime = printElapsedTime(startTime, lastTime, "b07");

                this.settingsValidator.checkValidity(this, profileSettings);

                lastTime = printElapsedTime(startTime, lastTime, "b08");

                checkAndApplyActionIfMissing(profileSettings, dummyProfileUniqueId, true);

                lastTime = printElapsedTime(startTime, lastTime, "b09");
            }
        } catch (Exception e) {
            // Any failure while validating defaults or templates is rethrown unchecked. Unlike the
            // overrides above, which quietly fall back to none, an invalid
            // DefaultsAndTemplates.xml is never tolerated.
            throw new RuntimeException("DefaultsAndTemplates.xml stores invalid settings", e);
        }

        printElapsedTime(startTime, lastTime, "b10");

        ManagedLog.v("SettingsAccessor", "validateDefaultsAndTemplates() DefaultsAndTemplates.xml seems to be valid.");

        return parsedDefaultsAndTemplates;
    }

    /**
     * Reads the language-specific overrides from the string array resource and then appends the
     * emergency-number dialing rules. The two return parameters report whether dialing rules were
     * added and the offset for template rules.
     */
    private Map<IndexedPath, String> loadTemplateSettingOverrides(BooleanReturnParameter dialingRuleTemplateDefinitionsWereOverridden,
            IntegerReturnParameter generalSettingsPredefinedDialingRuleCount) throws EntryNotFoundException, SettingPathInconsistencyException {
        String[] templateSettingOverrideStrings = StringFormatter.getStringArray(R.array.language_specific_setting_overrides);

        Map<IndexedPath, String> templateDefinitionOverrides = new HashMap<>();
        for (String templateSettingOverrideString : templateSettingOverrideStrings) {
            // The split is at the first colon, so the value may itself contain colons. Example: "
            // P : x:y " gives path "P" and value "x:y". An entry without a colon makes substring
            // throw, and the caller then ignores all overrides.
            int pathEndIndex = templateSettingOverrideString.indexOf(":");

            String pathString = templateSettingOverrideString.substring(0, pathEndIndex).trim();
            String valueString = templateSettingOverrideString.substring(pathEndIndex + 1).trim();

            // The indices are pulled out of the path string and the path is rebuilt from its basic
            // form. Duplicates are therefore detected on the resulting IndexedPath, not on the raw
            // text.
            int[] listIndices = IndexedPath.retrieveListIndicesFromIndexedPathString(pathString);

            IndexedPath indexedPath = getIndexedPath(IndexedPath.convertToBasicPathString(pathString), listIndices);

            // Defining one path twice is rejected instead of letting the later entry win.
            if (templateDefinitionOverrides.containsKey(indexedPath)) {
                throw new SettingPathInconsistencyException("Setting override path defined multiple times", pathString);
            }

            templateDefinitionOverrides.put(indexedPath, valueString);
        }

        // The emergency rules must be added after the language overrides, because their position
        // depends on the rule count those overrides may set.
        loadEmergencyNumbersTemplateSettingOverrides(templateDefinitionOverrides, dialingRuleTemplateDefinitionsWereOverridden,
                generalSettingsPredefinedDialingRuleCount);

        return templateDefinitionOverrides;
    }

    /**
     * Appends one set of dialing rule settings per generated emergency rule, each at the index
     * carried by its data, and raises the rule count to match.
     */
    private void loadEmergencyNumbersTemplateSettingOverrides(Map<IndexedPath, String> templateDefinitionOverrides,
            BooleanReturnParameter dialingRulesTemplateDefinitionsWereOverridden, IntegerReturnParameter generalSettingsPredefinedDialingRuleCount) {
        ManagedLog.i("SettingsAccessor", "Creating dialing rules for emergency numbers");

        IndexedPath currentDialingRulesDialingRuleCountPath = CurrentDialingRules.createDialingRuleCountIndexedPath(this);

        int predefinedDialingRuleCount = 0;

        // The language overrides may predefine dialing rules. The emergency rules are placed after
        // them, so their count is read first.
        if (templateDefinitionOverrides.containsKey(currentDialingRulesDialingRuleCountPath)) {
            String dialingRuleCountValueString = templateDefinitionOverrides.get(currentDialingRulesDialingRuleCountPath);

            // An unparseable count is reported as a bug and treated as 0.
            try {
                predefinedDialingRuleCount = Integer.parseInt(dialingRuleCountValueString);
            } catch (NumberFormatException e) {
                ErrorManager.handleError(ErrorEventType.BUG, "SettingsAccessor",
                        "Setting overrides for dialing rules store invalid rule count (%)", dialingRuleCountValueString);
            }
        }

        DialingRuleData[] emergencyDialingRulesDatas = generateEmergencyNumbersDialingRuleData(predefinedDialingRuleCount);

        try {
            // With no emergency rules, neither return parameter is touched, so the count override
            // and the offset keep their earlier values.
            if (emergencyDialingRulesDatas.length > 0) {
                dialingRulesTemplateDefinitionsWereOverridden.setToTrue();

                for (DialingRuleData emergencyDialingRuleData : emergencyDialingRulesDatas) {
                    int dialingRuleIndex = emergencyDialingRuleData.getIndex();

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, dialingRuleIndex),
                            emergencyDialingRuleData.getName());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, dialingRuleIndex),
                            emergencyDialingRuleData.getConditionType().toString());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, dialingRuleIndex),
                            emergencyDialingRuleData.getDigitCountCondition().getOperator().toString());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, dialingRuleIndex),
                            String.valueOf(emergencyDialingRuleData.getDigitCountCondition().getDigitCount()));

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, dialingRuleIndex),
                            emergencyDialingRuleData.getStringComparisonCondition().getOperator().toString());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE, dialingRuleIndex),
                            emergencyDialingRuleData.getStringComparisonCondition().getStringToCompare());

                    templateDefinitionOverrides.put(
                            getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, dialingRuleIndex),
                            emergencyDialingRuleData.getRegularExpressionCondition().getRegularExpression());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, dialingRuleIndex),
                            emergencyDialingRuleData.getDialBehavior().toString());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, dialingRuleIndex),
                            emergencyDialingRuleData.getRingtoneUri());

                    templateDefinitionOverrides.put(getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, dialingRuleIndex),
                            emergencyDialingRuleData.getAutoAnswerMode().toString());
                }

                // Example: a count override of "2" plus 1 emergency rule gives 3. It is stored as
                // the new count and handed back as the offset for template rules.
                int newRuleCount = predefinedDialingRuleCount + emergencyDialingRulesDatas.length;

                templateDefinitionOverrides.put(currentDialingRulesDialingRuleCountPath,
                        String.valueOf(newRuleCount));

                // This is the only place the offset is set; otherwise it stays at the caller's
                // initial 0.
                generalSettingsPredefinedDialingRuleCount.set(newRuleCount);
            }
        } catch (SettingBaseException settingBaseException) {
            ErrorManager.handleException(ErrorEventType.BUG, "SettingsAccessor", settingBaseException);
        }
    }
    // endregion [Private Methods: Validation]
}
