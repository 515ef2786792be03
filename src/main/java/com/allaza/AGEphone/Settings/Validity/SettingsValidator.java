package com.allaza.AGEphone.Settings.Validity;

import android.content.Context;

import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinitionCollection;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.BasicPathBuilderRepository;
import com.allaza.AGEphone.Settings.Path.BasicPathRepository;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.XML.SettingsElementDefinitionParser;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Validates global and profile setting values against element definitions parsed from a single XML
 * resource. finishSetup must run once before any check or lookup.
 */
public class SettingsValidator {

    private static final String LOG_TAG = "SettingsValidator";

    public static enum ValidityErrorType
    {
        UNDEFINED,

        PATH_IS_DEFINED_MULTIPLE_TIMES,
        UNKNOWN_PROFILE_ID,
        UNKNOWN_PATH,
        VALUE_FAILED_CONSISTENCY_CHECK,
    }

    /**
     * Stores the global and profile setting element definitions
     */
    private SettingsElementDefinitionCollection elementDefinitions;

    /**
     * Creates a settings validator
     */
    public SettingsValidator(Context context)
    {
        SettingsElementDefinitionParser parser = new SettingsElementDefinitionParser(context);
        // Global and profile definitions both come from this one resource, so both scopes share
        // one definition collection.
        this.elementDefinitions = parser.parseFromResources(context, R.xml.project_setting_element_definitions).getSettingsElementDefinitions();
    }

    /**
     * Finishes the initialization of this settings validator. This method has to be called after the class was created before it can be used!
     * @return The path repository built from the paths of all setting element definitions.
     */
    public BasicPathRepository finishSetup()
    {
        // Global and profile paths go into this same builder, so both scopes end up in one
        // returned repository.
        BasicPathBuilderRepository repository = new BasicPathBuilderRepository();

        // first add all paths to the repository before setting up any other elements.
        for( SettingsElementDefinition elementDefinition : getGlobalElementDefinitionIterator() )
        {
            repository.addPath(elementDefinition.getBasicPathString(), elementDefinition);
        }

        for( SettingsElementDefinition elementDefinition : getProfileElementDefinitionIterator() )
        {
            repository.addPath(elementDefinition.getBasicPathString(), elementDefinition);
        }

        // build the repository
        BasicPathRepository finishedRepository = repository.buildRepository();

        // finish setup of every element definition
        for( SettingsElementDefinition elementDefinition : getGlobalElementDefinitionIterator() )
        {
            // Every definition is finished only after all paths of both scopes are added and the
            // repository is built. Keep that order when adding steps.
            elementDefinition.finishSetup();
        }

        for( SettingsElementDefinition elementDefinition : getProfileElementDefinitionIterator() )
        {
            elementDefinition.finishSetup();
        }


        // The built repository is not kept by this validator. The caller owns it.
        return finishedRepository;
    }

    public void checkValidity(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsValueCollection globalSetting)
    throws
        ValidityCheckFailedExceptionCollection,
        Exceptions.SettingNotFoundException
    {
        // Passing null for the profile collection means only global values are checked.
        this.checkValidity(settingsAccessor, globalSetting, null);
    }

    public void checkValidity(SettingsAccessor settingsAccessor, ProfileSettings.ProfileSettingsValueCollection profileSettings)
    throws
        ValidityCheckFailedExceptionCollection,
        Exceptions.SettingNotFoundException
    {
        // Passing null for the global collection means only profile values are checked.
        this.checkValidity(settingsAccessor, null, profileSettings);
    }

    /**
     * Either collection may be null and is then skipped. If both are null, nothing is checked and
     * the method returns normally, but settingsAccessor must still be non-null. Failures from all
     * values are gathered and thrown together instead of stopping at the first one.
     */
    public void checkValidity(SettingsAccessor settingsAccessor, GlobalSettings.GlobalSettingsValueCollection globalSettingsToCheck, ProfileSettings.ProfileSettingsValueCollection profileSettingsToCheck)
    throws
        ValidityCheckFailedExceptionCollection,
        Exceptions.SettingNotFoundException
    {
        // check if the necessary values are valid
        Objects.requireNonNull(settingsAccessor);

        List<ValidityCheckFailedException> exceptions = new LinkedList<ValidityCheckFailedException>();

        if( globalSettingsToCheck != null )
        {
            // check validity of global settings
            for (GlobalSettings.GlobalSettingsValue globalSetting : globalSettingsToCheck) {
                IndexedPath settingPath = globalSetting.getPath();

                try
                {
                    // The whole collection being checked is passed along with the single value. A
                    // SettingNotFoundException is not caught here; it escapes at once and discards
                    // any failures already gathered.
                    this.elementDefinitions.checkGlobalElementValidity(settingPath, globalSetting.getValue(), settingsAccessor, globalSettingsToCheck);
                }
                catch (ValidityCheckFailedExceptionCollection e)
                {
                    // Each failure is flattened into one list. Global failures come before profile
                    // failures, each in iteration order.
                    for( ValidityCheckFailedException exception : e )
                    {
                        exceptions.add(exception);
                    }
                }
            }
        }

        if( profileSettingsToCheck != null )
        {
            // check validity of profile settings
            for (ProfileSettings.ProfileSettingsValue profileSetting : profileSettingsToCheck) {
                IndexedPath settingPath = profileSetting.getPath();

                try {
                    this.elementDefinitions.checkProfileElementValidity(profileSetting.getProfileUniqueId(), settingPath, profileSetting.getValue(), settingsAccessor, profileSettingsToCheck);
                }
                catch (ValidityCheckFailedExceptionCollection e)
                {
                    for( ValidityCheckFailedException exception : e )
                    {
                        exceptions.add(exception);
                    }
                }
            }
        }

        // check if any exceptions occurred, and if so, raise them
        if( !exceptions.isEmpty() )
        {
            // Thrown only when at least one check failed. Valid or empty input returns normally.
            throw new ValidityCheckFailedExceptionCollection(exceptions);
        }
    }

    /**
     * Gets and returns a setting element definition from the store.
     * @param settingPath The path to the setting to search for.
     * @return The setting definition that was found.
     * @throws Exceptions.SettingConsistencyException If no such setting definition exists.
     */
    public SettingsElementDefinition getSettingElementDefinition(BasicPath settingPath) throws Exceptions.SettingConsistencyException
    {
        SettingsElementDefinition settingDefinition = this.elementDefinitions.getSettingsElementDefinition(settingPath.getPathAsString());

        // A missing definition becomes an exception, so this method never returns null.
        if( settingDefinition == null )
        {
            throwUnknownPathException(settingPath);
        }

        return settingDefinition;
    }

    /**
     * Gets and returns a global setting element definition from the store.
     * @param settingPath The path to the setting to search for.
     * @return The setting definition that was found.
     * @throws Exceptions.SettingConsistencyException If no such setting definition exists in the stored global settings definitions.
     */
    public SettingsElementDefinition getGlobalSettingElementDefinition(BasicPath settingPath) throws Exceptions.SettingConsistencyException
    {
        SettingsElementDefinition globalSettingDefinition = this.elementDefinitions.getGlobalSettingsElementDefinition(settingPath.getPathAsString());

        if( globalSettingDefinition == null )
        {
            throwUnknownPathException(settingPath);
        }

        return globalSettingDefinition;
    }

    /**
     * Gets and returns a profile setting element definition from the store.
     * @param settingPath The path to the setting to search for.
     * @return The setting definition that was found.
     * @throws Exceptions.SettingConsistencyException If no such setting definition exists in the stored profile settings definitions.
     */
    public SettingsElementDefinition getProfileSettingElemenDefinition(BasicPath settingPath) throws Exceptions.SettingConsistencyException
    {
        SettingsElementDefinition profileSettingDefinition = this.elementDefinitions.getProfileSettingsElementDefinition(settingPath.getPathAsString());

        if( profileSettingDefinition == null )
        {
            throwUnknownPathException(settingPath);
        }

        return profileSettingDefinition;
    }

    /**
     * Always throws. The method is declared void, so callers still need their own return after the
     * call. For a path "a/b", the detailed text is "An unknown setting path was requested (a/b)".
     */
    private void throwUnknownPathException(BasicPath settingPath)
    throws Exceptions.SettingConsistencyException
    {
        // the setting path can not be found
        String errorDescription = "An unknown setting path was requested";
        // The path is a format argument, not part of the format string, so a '%' inside a path
        // cannot break formatting.
        String detailedErrorDescription = String.format(errorDescription + " (%s)", settingPath.getPathAsString());

        // This uses the consistency error type UNKNOWN_PATH, not ValidityErrorType.
        Exceptions.SettingConsistencyException exception = new Exceptions.SettingConsistencyException(Exceptions.ConsistencyErrorType.UNKNOWN_PATH, errorDescription, detailedErrorDescription);
        throw exception;
    }

    /**
     * Reads and returns the data type of a global setting element identified by its path.
     * @param settingPath The setting path to read the configured data type for.
     * @return The data type of the global setting element that was found for the setting path.
     */
    public SettingsElementDefinition.SettingsElementDataType getGlobalSettingElementDataType(BasicPath settingPath) throws Exceptions.SettingConsistencyException
    {
        SettingsElementDefinition settingDefinition = this.getGlobalSettingElementDefinition(settingPath);
        return settingDefinition.getDataType();
    }

    /**
     * Reads and returns the data type of a profile setting element identified by its path.
     * @param settingPath The setting path to read the configured data type for.
     * @return The data type of the profile setting element that was found for the setting path.
     */
    public SettingsElementDefinition.SettingsElementDataType getProfileSettingElementDataType(BasicPath settingPath) throws Exceptions.SettingConsistencyException
    {
        SettingsElementDefinition settingDefinition = this.getProfileSettingElemenDefinition(settingPath);
        return settingDefinition.getDataType();
    }

    /**
     * Global definitions are logged first, then profile definitions. Each group is sorted by basic
     * path string using case-sensitive String.compareTo.
     */
    public void printValidityChecksToLog(ManagedLog.LogLevel logLevel)
    {
        ManagedLog.println(logLevel, LOG_TAG, "Printing setting definitions:");

        List<SettingsElementDefinition> definitionList;

        // The iterable is copied into a list because only a list can be sorted. Collections.sort
        // is stable, so equal paths keep their iteration order.
        definitionList = new LinkedList<SettingsElementDefinition>();
        for( SettingsElementDefinition elementDefinition : this.elementDefinitions.getGlobalDefinitionIterator() )
        {
            definitionList.add(elementDefinition);
        }

        Collections.sort(definitionList, new Comparator<SettingsElementDefinition>() {
            @Override
            public int compare(SettingsElementDefinition lhs, SettingsElementDefinition rhs) {
                return lhs.getBasicPathString().compareTo(rhs.getBasicPathString());
            }
        });

        for( SettingsElementDefinition elementDefinition : definitionList )
        {
            elementDefinition.printToLog(logLevel);
        }

        definitionList = new LinkedList<SettingsElementDefinition>();
        for( SettingsElementDefinition elementDefinition : this.elementDefinitions.getProfileDefinitionIterator() )
        {
            definitionList.add(elementDefinition);
        }

        Collections.sort(definitionList, new Comparator<SettingsElementDefinition>() {
            @Override
            public int compare(SettingsElementDefinition lhs, SettingsElementDefinition rhs) {
                return lhs.getBasicPathString().compareTo(rhs.getBasicPathString());
            }
        });

        for( SettingsElementDefinition elementDefinition : definitionList )
        {
            elementDefinition.printToLog(logLevel);
        }
    }

    /**
     * Gets and returns an iterator over the global setting element definitions.
     */
    public Iterable<SettingsElementDefinition> getGlobalElementDefinitionIterator()
    {
        return this.elementDefinitions.getGlobalDefinitionIterator();
    }

    /**
     * Gets and returns an iterator over the profile setting element definitions.
     */
    public Iterable<SettingsElementDefinition> getProfileElementDefinitionIterator()
    {
        return this.elementDefinitions.getProfileDefinitionIterator();
    }

    /**
     * The message of Exception is never set, so getMessage() returns null. The texts are only
     * available through the getters.
     */
    public static class SettingsValidityException extends Exception
    {
        private static final long serialVersionUID = -1231114244038391270L;

        private ValidityErrorType errorType;
        private String userErrorDescription;
        private String internalErrorDescription;

        public SettingsValidityException(ValidityErrorType errorType, String userErrorDescription, String internalErrorDescription)
        {
            this.errorType = errorType;
            this.userErrorDescription = userErrorDescription;
            this.internalErrorDescription = internalErrorDescription;
        }

        public ValidityErrorType getErrorType()
        {
            return this.errorType;
        }

        public String getUserErrorDescription()
        {
            return this.userErrorDescription;
        }

        public String getInternalErrorDescription() { return this.internalErrorDescription; }
    }

    /**
     * A fresh empty global list is handed to the parent, so getCollectedGlobalExceptions never
     * returns null here. getCollectedExceptions and getCollectedProfileExceptions return the same
     * list object.
     */
    public static class ProfileSettingsValidityExceptionCollection extends SettingsValidityExceptionCollection
    {
        private static final long serialVersionUID = 1506060961987226627L;

        /**
         * The list of exceptions that occurred.
         */
        private List<ProfileSettingsValidityException> collectedExceptions;

        public ProfileSettingsValidityExceptionCollection(List<ProfileSettingsValidityException> exceptions, ValidityErrorType errorType, String userErrorDescription, String internalErrorDescription) {
            super(new LinkedList<GlobalSettingsValidityException>(), exceptions, errorType, userErrorDescription, internalErrorDescription);

            // The list is stored by reference. Later changes by the caller show through the
            // getters.
            this.collectedExceptions = exceptions;
        }

        /**
         * Gets and returns the list of collected exceptions.
         */
        public List<ProfileSettingsValidityException> getCollectedExceptions() {
            return this.collectedExceptions;
        }
    }

    /**
     * Both lists are stored as given, without copying or null checks.
     */
    public static class SettingsValidityExceptionCollection extends SettingsValidityException
    {
        private static final long serialVersionUID = 5789189107725016051L;

        /**
         * The list of collected global settings validity exceptions.
         */
        private List<GlobalSettingsValidityException> collectedGlobalExceptions;

        /**
         * The list of collected profile settings validity exceptions.
         */
        private List<ProfileSettingsValidityException> collectedProfileExceptions;

        public SettingsValidityExceptionCollection(List<GlobalSettingsValidityException> globalSettingsExceptions, List<ProfileSettingsValidityException> profileSettingsExceptions, ValidityErrorType errorType, String userErrorDescription, String internalErrorDescription) {
            super(errorType, userErrorDescription, internalErrorDescription);

            this.collectedGlobalExceptions = globalSettingsExceptions;
            this.collectedProfileExceptions = profileSettingsExceptions;
        }

        /**
         * Gets and returns the list of collected global settings exceptions.
         */
        public List<GlobalSettingsValidityException> getCollectedGlobalExceptions() {
            return this.collectedGlobalExceptions;
        }

        /**
         * Gets and returns the list of collected profile settings exceptions.
         */
        public List<ProfileSettingsValidityException> getCollectedProfileExceptions() {
            return this.collectedProfileExceptions;
        }
    }

    public static class ProfileSettingsValidityException extends SettingsValidityException
    {
        private static final long serialVersionUID = -2061567621941227304L;

        /**
         * The profile setting value that caused the exception to occur.
         */
        private ProfileSettings.ProfileSettingsValue affectedSettingValue;

        public ProfileSettingsValidityException(ProfileSettingsDatabaseEntry affectedSettingsEntry, ValidityErrorType errorType, String userErrorDescription, String internalErrorDescription)
        {
            super(errorType, userErrorDescription, internalErrorDescription);

            // Only VALUE_FAILED_CONSISTENCY_CHECK requires an entry. Other types may pass null,
            // and getAffectedSettingValue then returns null. A null errorType makes the enum
            // switch throw NullPointerException.
            switch( errorType )
            {
                case VALUE_FAILED_CONSISTENCY_CHECK:
                    Objects.requireNonNull(affectedSettingsEntry, "affectedSettingsEntry is not allowed to be null if consistency failed");
                    break;
            }

            if( affectedSettingsEntry != null )
            {
                // Profile id, path and value are copied into a new value object, so the exception
                // keeps no reference to the database entry.
                this.affectedSettingValue = new ProfileSettings.ProfileSettingsValue(affectedSettingsEntry.getProfileUniqueId(), affectedSettingsEntry.getPath(), affectedSettingsEntry.getValue());
            }
            else
            {
                // no value in this exception
                this.affectedSettingValue = null;
            }
        }

        /**
         * Gets and returns the profile settings value that caused the exception to occur.
         */
        public ProfileSettings.ProfileSettingsValue getAffectedSettingValue() { return this.affectedSettingValue;}
    }

    public static class GlobalSettingsValidityExceptionCollection extends SettingsValidityExceptionCollection
    {
        private static final long serialVersionUID = 1506060961987226627L;

        /**
         * The list of exceptions that occurred.
         */
        private List<GlobalSettingsValidityException> collectedExceptions;

        public GlobalSettingsValidityExceptionCollection(List<GlobalSettingsValidityException> exceptions, ValidityErrorType errorType, String userErrorDescription, String internalErrorDescription) {
            // A fresh empty profile list is handed to the parent, so getCollectedProfileExceptions
            // never returns null here. getCollectedExceptions and getCollectedGlobalExceptions
            // return the same list object.
            super(exceptions, new LinkedList<ProfileSettingsValidityException>(), errorType, userErrorDescription, internalErrorDescription);

            this.collectedExceptions = exceptions;
        }

        /**
         * Gets and returns the list of collected exceptions.
         */
        public List<GlobalSettingsValidityException> getCollectedExceptions() {
            return this.collectedExceptions;
        }
    }

    public static class GlobalSettingsValidityException extends SettingsValidityException
    {
        private static final long serialVersionUID = 7317431493699517482L;

        /**
         * The global settings value that caused the exception to occur.
         */
        private GlobalSettings.GlobalSettingsValue affectedSettingValue;

        public GlobalSettingsValidityException(GlobalSettingsDatabaseEntry affectedSettingsEntry, ValidityErrorType errorType, String userErrorDescription, String internalErrorDescription)
        {
            super(errorType, userErrorDescription, internalErrorDescription);

            // Only VALUE_FAILED_CONSISTENCY_CHECK requires an entry. Other types may pass null,
            // leaving no affected value. A null errorType makes the enum switch throw
            // NullPointerException.
            switch( errorType )
            {
                case VALUE_FAILED_CONSISTENCY_CHECK:
                    Objects.requireNonNull(affectedSettingsEntry, "affectedSettingsEntry is not allowed to be null if consistency failed");
                    break;
            }

            if( affectedSettingsEntry != null )
            {
                // Path and value are copied into a new value object, so the exception keeps no
                // reference to the database entry.
                this.affectedSettingValue = new GlobalSettings.GlobalSettingsValue(affectedSettingsEntry.getPath(), affectedSettingsEntry.getValue());
            }
            else
            {
                // no value in this exception
                this.affectedSettingValue = null;
            }
        }

        /**
         * Gets and returns the global settings value that caused the exception to occur.
         */
        public GlobalSettings.GlobalSettingsValue getAffectedSettingValue() { return this.affectedSettingValue;}
    }
}
