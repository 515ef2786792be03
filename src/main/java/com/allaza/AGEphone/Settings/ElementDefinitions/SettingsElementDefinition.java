package com.allaza.AGEphone.Settings.ElementDefinitions;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 * Describes one setting: its path, flags, data type, action if missing and validity checks. The
 * BasicPath is attached once after construction by setBasicPath, and finishSetup then checks the
 * list flags against it.
 */
public class SettingsElementDefinition
{
    private static final String LOG_TAG = SettingsElementDefinition.class.getSimpleName();
    private BasicPath basicPath = null;
    private String basicPathString;
    private String settingName;
    private String settingGroupName;
    private boolean isGlobalSetting;
    private boolean isHiddenFromUser;
    private boolean requiresLibraryRestart;
    private boolean isList;
    private boolean isListEntry;
    private boolean isContainedInList;
    private boolean isListCount;
    private String listEntryNodeName;
    private SettingsElementDataType dataType;
    private SettingsElementMissingAction actionIfMissing;
    private DataTypeCheck dataTypeCheck;
    private Set<ValidityCheck> validityChecks;

    public SettingsElementDefinition(String settingName,
                                     String settingGroupName,
                                     boolean isGlobalSetting,
                                     boolean isHiddenFromUser,
                                     boolean requiresLibraryRestart,
                                     String basicPathString,
                                     boolean isList,
                                     boolean isListEntry,
                                     boolean isContainedInList,
                                     boolean isListCount,
                                     String listEntryNodeName,
                                     SettingsElementDataType dataType,
                                     SettingsElementMissingAction actionIfMissing,
                                     Set<ValidityCheck> validityChecks)
    {
        // All of these are required. listEntryNodeName may be null unless the definition is a list
        // entry, which finishSetup checks.
        if (settingName == null
                || settingGroupName == null
                || basicPathString == null
                || dataType == null
                || actionIfMissing == null
                || validityChecks == null)
        {
            throw new NullPointerException();
        }

        this.settingName = settingName;
        this.settingGroupName = settingGroupName;
        this.isGlobalSetting = isGlobalSetting;
        this.isHiddenFromUser = isHiddenFromUser;
        this.requiresLibraryRestart = requiresLibraryRestart;
        this.basicPathString = basicPathString;
        this.isList = isList;
        this.isListEntry = isListEntry;
        this.isContainedInList = isContainedInList;
        this.isListCount = isListCount;
        this.listEntryNodeName = listEntryNodeName;
        this.dataType = dataType;
        // The data type check is built once from dataType. It always runs before the custom
        // validity checks.
        this.dataTypeCheck = new DataTypeCheck(this.dataType);
        this.actionIfMissing = actionIfMissing;
        // The set is wrapped read-only, so callers of getValidityChecks cannot change it. Changes
        // made later to the set that was passed in still show through.
        this.validityChecks = Collections.unmodifiableSet(validityChecks);
    }

    /**
     * May be called only once, and the path's string form must equal basicPathString. A second
     * call or a mismatch throws RuntimeException naming both paths.
     */
    public void setBasicPath(BasicPath basicPath)
    {
        if (this.basicPath != null)
        {
            throw new RuntimeException(String.format("%s - %s", basicPathString, this.basicPath.getPathAsString()));
        }

        // A null basicPath throws NullPointerException here.
        if (!basicPathString.equals(basicPath.getPathAsString()))
        {
            throw new RuntimeException(String.format("%s - %s", basicPathString, basicPath.getPathAsString()));
        }

        this.basicPath = basicPath;
    }

    /**
     * If isListEntry or isContainedInList is set, basicPath is dereferenced here, so setBasicPath
     * must be called first.
     */
    public void finishSetup()
    {
        // A list entry definition needs both a list-entry path and a listEntryNodeName.
        if (isListEntry && !(basicPath.isListEntry() && listEntryNodeName != null))
        {
            throw new RuntimeException(String.format("%s - %s", basicPathString, basicPath.getPathAsString()));
        }

        // The flag requires a contained path, but a contained path without the flag is accepted.
        if (isContainedInList && !basicPath.isContainedInList())
        {
            throw new RuntimeException(
                    String
                            .format("isContainedInList: elementDefinition: %b (%s), basicPath: %b (%s)",
                                    isContainedInList, basicPathString, basicPath.isContainedInList(),
                                    basicPath.getPathAsString()));
        }
    }

    /**
     * Every custom check runs and each failure is collected, then all failures are thrown together
     * in one ValidityCheckFailedExceptionCollection. If the data type check fails, the custom
     * checks are skipped and only that failure is reported. Nothing is thrown when every check
     * passes.
     */
    public void checkGlobalSettingValidity(final IndexedPath indexedPath,
                                           final String value,
                                           ValidityCheck.ValidityCheckSettingsAccessInterface settings,
                                           final GlobalSettings.GlobalSettingsValueCollection globalSettingsValueCollection)
            throws ValidityCheckFailedExceptionCollection
    {
        List<ValidityCheckFailedException> validityCheckFailedExceptions = new LinkedList<>();

        // This outer catch can only receive a data type check failure, because each custom check
        // has its own try.
        try
        {
            // Run data type validity check
            dataTypeCheck.checkGlobalSettingValidity(indexedPath, value, settings, globalSettingsValueCollection);

            // Run custom validity checks
            for (ValidityCheck validityCheck : validityChecks)
            {
                try
                {
                    validityCheck.checkGlobalSettingValidity(indexedPath, value, settings, globalSettingsValueCollection);
                }
                catch (ValidityCheckFailedException e)
                {
                    validityCheckFailedExceptions.add(e);
                }
            }
        }
        catch (ValidityCheckFailedException e)
        {
            validityCheckFailedExceptions.add(e);
        }

        if (validityCheckFailedExceptions.isEmpty() == false)
        {
            throw new ValidityCheckFailedExceptionCollection(validityCheckFailedExceptions);
        }
    }

    /**
     * Same collection rules as checkGlobalSettingValidity, applied to a value within the given
     * profile.
     */
    public void checkProfileSettingValidity(final ProfileUniqueIdentifier profileUniqueIdentifier,
                                            final IndexedPath indexedPath,
                                            final String value,
                                            ValidityCheck.ValidityCheckSettingsAccessInterface settings,
                                            final ProfileSettings.ProfileSettingsValueCollection profileSettingsValueCollection)
            throws ValidityCheckFailedExceptionCollection
    {
        List<ValidityCheckFailedException> validityCheckFailedExceptions = new LinkedList<>();

        // This outer catch can only receive a data type check failure, because each custom check
        // has its own try.
        try
        {
            // Run data type validation check
            dataTypeCheck.checkProfileSettingValidity(profileUniqueIdentifier, indexedPath, value, settings, profileSettingsValueCollection);

            // Run custom validity checks
            for (ValidityCheck validityCheck : validityChecks)
            {
                try
                {
                    validityCheck.checkProfileSettingValidity(profileUniqueIdentifier, indexedPath, value, settings, profileSettingsValueCollection);
                }
                catch (ValidityCheckFailedException e)
                {
                    validityCheckFailedExceptions.add(e);
                }
            }
        }
        catch (ValidityCheckFailedException e)
        {
            validityCheckFailedExceptions.add(e);
        }

        if (validityCheckFailedExceptions.isEmpty() == false)
        {
            throw new ValidityCheckFailedExceptionCollection(validityCheckFailedExceptions);
        }
    }

    /**
     * Get human-readable name of setting
     *
     * @return The name
     */
    public String getSettingName()
    {
        return settingName;
    }

    /**
     * Get human-readable name of setting group this setting belongs to
     *
     * @return The name
     */
    public String getSettingGroupName()
    {
        return settingGroupName;
    }

    /**
     * Returns whether the user can set this value only for the global profile
     *
     * @return True if the user can set this value only for the global profile, otherwise false.
     */
    public boolean isGlobalSetting()
    {
        return isGlobalSetting;
    }

    /**
     * Returns whether to hide this setting from the user
     *
     * @return True if the this setting should be hidden from the user, otherwise false.
     */
    public boolean isHiddenFromUser()
    {
        return isHiddenFromUser;
    }

    /**
     * Returns whether changing this setting requires a restart of the library
     *
     * @return True if changing this setting requires a restart of the library, otherwise false.
     */
    public boolean requiresLibraryRestart()
    {
        return requiresLibraryRestart;
    }

    /**
     * Returns the basic setting path
     *
     * @return The basic setting path
     */
    public String getBasicPathString()
    {
        return basicPathString;
    }

    /**
     * Returns the saved basic setting path
     *
     * @return The saved basic setting path
     */
    public BasicPath getBasicPath()
    {
        return basicPath;
    }

    public boolean getIsList()
    {
        return isList;
    }

    public boolean getIsListEntry()
    {
        return isListEntry;
    }

    public boolean getIsContainedInList()
    {
        return isContainedInList;
    }

    public boolean getIsListCount()
    {
        return isListCount;
    }

    public String getListEntryNodeName()
    {
        return listEntryNodeName;
    }

    /**
     * Returns the data type of this setting
     *
     * @return The data type
     */
    public SettingsElementDataType getDataType()
    {
        return dataType;
    }

    public SettingsElementMissingAction getActionIfMissing()
    {
        return actionIfMissing;
    }

    /**
     * Returns all assigned validity checks
     *
     * @return The assigned validity checks
     */
    public Set<ValidityCheck> getValidityChecks()
    {
        return validityChecks;
    }

    public void printToLog(ManagedLog.LogLevel logLevel)
    {
        ManagedLog.println(logLevel, LOG_TAG, String.format("Definition for: %s", basicPathString));
        for (ValidityCheck currentValidityCheck : validityChecks)
        {
            currentValidityCheck.printToLog(logLevel, "  ");
        }
    }

    /**
     * Datatypes that are known by the setting interface
     */
    public enum SettingsElementDataType
    {
        /**
         * fromInt maps integers back using these numbers, so renumbering changes which constant an
         * integer resolves to.
         */
        LIST(0),
        COMPLEX(1),
        STRING(2),
        INTEGER(3),
        BOOLEAN(4);

        public final static SettingsElementDataType DEFAULT_VALUE = STRING;
        // Tag for logging
        private static final String LOG_TAG = SettingsElementDataType.class.getSimpleName();
        // The value of this enumerator as an integer
        private final int intValue;

        /**
         * Private constructor (only used internally within this enumeration)
         *
         * @param value
         *         The integer value
         */
        SettingsElementDataType(int value)
        {
            intValue = value;
        }

        /**
         * Returns the integer value of this enumerator
         *
         * @return The integer value
         */
        public int toInt()
        {
            return intValue;
        }

        /**
         * Returns the integer value of the provided enumerator
         *
         * @param data
         *         The enumerator whose integer value shall be returned
         *
         * @return The integer value
         */
        public static int toInt(SettingsElementDataType data)
        {
            return data.intValue;
        }

        /**
         * Returns the enumerator for the provided integer value
         *
         * @param intValue
         *         The integer value
         *
         * @return The enumerator. Returns SettingsElementDataType.DEFAULT_VALUE if no enumerator matches the provided integer value
         */
        public static SettingsElementDataType fromInt(int intValue)
        {
            // Linear scan over the constants. An unknown integer such as 7 logs a warning and
            // returns STRING.
            for (SettingsElementDataType currentEnumValue : SettingsElementDataType.values())
            {
                if (intValue == currentEnumValue.intValue)
                {
                    return currentEnumValue;
                }
            }
            ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            return DEFAULT_VALUE;
        }

        /**
         * Returns the enumerator for the provided string
         *
         * @param enumString
         *         The String representation of the enumerator
         *
         * @return The enumerator. Returns SettingsElementDataType.DEFAULT_VALUE if the String does not represent an enumerator
         */
        public static SettingsElementDataType safeValueOf(String enumString)
        {
            SettingsElementDataType enumId = DEFAULT_VALUE;
            try
            {
                // valueOf needs the exact constant name. It throws for an unknown name or null,
                // and both cases are caught, so "TEXT" or null yields STRING.
                enumId = valueOf(enumString);
            }
            catch (Exception e)
            {
                ManagedLog
                        .w(LOG_TAG,
                                "safeValueOf() \"" + enumString + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            }
            return enumId;
        }
    }

    /**
     * Enumeration for every possible action if an element from the setting path is missing
     */
    public enum SettingsElementMissingAction
    {
        /**
         * fromInt maps integers back using these numbers, so renumbering changes which constant an
         * integer resolves to.
         */
        THROW_ERROR(0),
        KEEP_EXISTING_VALUE(1),
        USE_DEFAULT_VALUE(2);

        public final static SettingsElementMissingAction DEFAULT_VALUE = USE_DEFAULT_VALUE;
        // Tag for logging
        private static final String LOG_TAG = SettingsElementMissingAction.class.getSimpleName();
        // The value of this enumerator as an integer
        private final int intValue;

        /**
         * Private constructor (only used internally within this enumeration)
         *
         * @param value
         *         The integer value
         */
        SettingsElementMissingAction(int value)
        {
            intValue = value;
        }

        /**
         * Returns the integer value of this enumerator
         *
         * @return The integer value
         */
        public int toInt()
        {
            return intValue;
        }

        /**
         * Returns the integer value of the provided enumerator
         *
         * @param data
         *         The enumerator whose integer value shall be returned
         *
         * @return The integer value
         */
        public static int toInt(SettingsElementMissingAction data)
        {
            return data.intValue;
        }

        /**
         * Returns the enumerator for the provided integer value
         *
         * @param intValue
         *         The integer value
         *
         * @return The enumerator. Returns SettingsElementMissingAction.DEFAULT_VALUE if no enumerator matches the provided integer value
         */
        public static SettingsElementMissingAction fromInt(int intValue)
        {
            // An unknown integer such as 5 logs a warning and returns USE_DEFAULT_VALUE.
            for (SettingsElementMissingAction currentEnumValue : SettingsElementMissingAction.values())
            {
                if (intValue == currentEnumValue.intValue)
                {
                    return currentEnumValue;
                }
            }
            ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            return DEFAULT_VALUE;
        }

        /**
         * Returns the enumerator for the provided string
         *
         * @param enumString
         *         The String representation of the enumerator
         *
         * @return The enumerator. Returns SettingsElementMissingAction.DEFAULT_VALUE if the String does not represent an enumerator
         */
        public static SettingsElementMissingAction safeValueOf(String enumString)
        {
            SettingsElementMissingAction enumId = DEFAULT_VALUE;
            try
            {
                // An unknown name or null is caught and yields USE_DEFAULT_VALUE.
                enumId = valueOf(enumString);
            }
            catch (Exception e)
            {
                ManagedLog
                        .w(LOG_TAG,
                                "safeValueOf() \"" + enumString + "\" is not a valid value. Using default value instead: " + DEFAULT_VALUE);
            }
            return enumId;
        }
    }
}
