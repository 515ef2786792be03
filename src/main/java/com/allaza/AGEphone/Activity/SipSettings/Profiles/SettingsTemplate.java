package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.allaza.AGEphone.Activity.SipStatus.SipStatus;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ISOCountryCodeHelper;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.Database.UnencryptedSettingsDatabaseHelper;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Template used to create additional settings profile instances
 */
public abstract class SettingsTemplate implements Comparable<SettingsTemplate>
{
    /**
     * Type of template
     */
    private String uniqueTemplateType;

    /**
     * Unique template identifier
     */
    private String uniqueTemplateId;

    /**
     * Order of priority
     */
    private float orderOfPriority;

    /**
     * Template name
     */
    private String templateName;

    /**
     * Default name for profiles created from this template
     */
    private String defaultProfileName;

    /**
     * Template icon
     */
    private int templateIconResourceId;

    /**
     * Set of available countries which should see this profile template
     *
     * Start with ^(XX|YY|ZZ) to exclude certain countries from otherwise complete set
     */
    Set<String> availableCountries = new HashSet<String>();

    /**
     * Set of highlighted countries, which should care about this profile template
     *
     * Start with ^(XX|YY|ZZ) to exclude certain countries from otherwise currently available set of countries
     */
    Set<String> highlightedCountries = new HashSet<String>();

    /**
     * Indicating if template can get instantiated by end user
     */
    private boolean canGetInstantiatedByUser = false;

    /**
     * Indicating if already initialized
     */
    private boolean isInitialized = false;

    /**
     * Current log tag
     */
    private static final String LOG_TAG = "SettingsTemplate";

    /**
     * Creates new uninitialized template
     */
    public SettingsTemplate(String uniqueTemplateType)
    {
        // Only the type is set here; the template is unusable until initialize() has run once.
        this.uniqueTemplateType = uniqueTemplateType;
    }

    /**
     * Post initialization
     * - show error if initialized twice
     * - check countries values for proper content
     *
     * @param uniqueTemplateId Unique template identifier
     * @param orderOfPriority Order of priority
     * @param availableCountries Set of available countries allowed to see this profile template
     * @param highlightedCountries Set of highlighted countries
     */
    public void initialize(String uniqueTemplateId, float orderOfPriority, String availableCountries, String highlightedCountries, int templateIconResourceId, String templateName, String defaultProfileName, boolean canGetInstantiadedByUser)
    {
        // A second call is reported as a bug and its arguments are ignored, so the first
        // configuration stays in place.
        if (isInitialized)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Object is already initialized");
            return;
        }

        // Neither country string may be null: trim() below would throw after these fields are set,
        // and isInitialized would stay false.
        this.uniqueTemplateId = uniqueTemplateId;
        this.orderOfPriority = orderOfPriority;
        this.templateIconResourceId = templateIconResourceId;
        this.templateName = templateName;
        this.defaultProfileName = defaultProfileName;
        this.canGetInstantiatedByUser = canGetInstantiadedByUser;

        // Process and adjust if needed availableCountries in case it starts with ^(XX|YY|ZZ)
        Set<String> newAvailableCountries = new HashSet<String>();

        // Get seperate list of values
        String availableCountriesTrimmed = availableCountries.trim();
        // A value wrapped in "^(" and ")" is a negative set meaning every known ISO code except
        // those listed. Anything else is read as a plain "|"-separated list.
        if (availableCountriesTrimmed.startsWith("^(") && availableCountriesTrimmed.endsWith(")"))
        {
            // Strips the leading "^(" and the trailing ")". For example "^(DE|FR)" becomes "DE|FR"
            // and then ["DE", "FR"]. split() takes a regex, so the pipe is escaped.
            String[] excludedAvailableCountries = availableCountriesTrimmed.substring(2, availableCountriesTrimmed.length() - 1).split("\\|");

            // Check for those excluded that they are valid, can't be "any", ...
            Set<String> actuallyExcludedAvailableCountries = new HashSet<String>();
            for (String excludedCountry : excludedAvailableCountries)
            {
                // Only known codes are excluded; ANY, NONE and unknown entries only raise warnings
                // and are dropped.
                if (ISOCountryCodeHelper.countryCodes.contains(excludedCountry))
                {
                    actuallyExcludedAvailableCountries.add(excludedCountry);
                }
                else if (excludedCountry.equals(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER))
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "ANY country code can not be used in a negative set for available countries");
                }
                else if (excludedCountry.equals(ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER))
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "NONE country code can not be used in a negative set for available countries");
                }
                else
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid country code in use (%s)", excludedCountry);
                }
            }

            // Build up set of all valid countries
            for (String currentValidCountry : ISOCountryCodeHelper.countryCodes)
            {
                // A negative set yields concrete codes only, never the ANY marker. For example
                // "^(DE|FR)" gives all known codes but DE and FR.
                if (!actuallyExcludedAvailableCountries.contains(currentValidCountry))
                {
                    newAvailableCountries.add(currentValidCountry);
                }
            }
        }
        // Classic mode
        else
        {
            // Plain list, such as "DE|AT|ANY". An empty string splits into a single empty entry.
            String[] newAvailableCountriesSplitValues = availableCountriesTrimmed.split("\\|");

            // Loop through all given values and check for valid countries
            for (String currentAvailableCountry : newAvailableCountriesSplitValues)
            {
                // Specifically allowed
                if (ISOCountryCodeHelper.countryCodes.contains(currentAvailableCountry))
                {
                    newAvailableCountries.add(currentAvailableCountry);
                }
                // Special case "ANY" available country code
                else if (currentAvailableCountry.equals(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER))
                {
                    // ANY is stored as a marker beside any concrete codes and is not expanded into
                    // all codes here.
                    newAvailableCountries.add(currentAvailableCountry);
                }
                // Special case "NONE" available country code, not allowed here
                else if (currentAvailableCountry.equals(ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER))
                {
                    // NONE is rejected for availability, so it never ends up in
                    // availableCountries.
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "NONE country code can not be used for available countries");
                }
                // All others are just filtered out with a message
                else
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid country code in use (%s)", currentAvailableCountry);
                }
            }
        }
        // Store as unmodifiablecopy to ease access and avoid future changes
        this.availableCountries = Collections.unmodifiableSet(newAvailableCountries);

        // Process and adjust if needed highlightedCountries in case it starts with ^(XX|YY|ZZ)
        Set<String> newHighlightedCountries = new HashSet<String>();

        // Trim former values, and use a default value of NONE if not defined
        String highlightedCountriesTrimmed = highlightedCountries.trim();
        // An empty highlight string defaults to NONE, which the plain-list branch turns into an
        // empty highlighted set.
        if (highlightedCountriesTrimmed.length() == 0)
        {
            highlightedCountriesTrimmed = ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER;
        }

        // Case of defined, dedicated negative set of highlighted countries => remove these countries from available countries
        // => a profile template cannot be highlighted for a country where it isn't available in the first place
        if (highlightedCountriesTrimmed.startsWith("^(") && highlightedCountriesTrimmed.endsWith(")"))
        {
            // Same stripping as for available countries: "^(AT)" becomes ["AT"].
            String[] excludedHighlightedCountries = highlightedCountriesTrimmed.substring(2, highlightedCountriesTrimmed.length() - 1).split("\\|");

            // Check for those excluded that they are available, valid, can't be "any", ...
            Set<String> actuallyExcludedHighlightedCountries = new HashSet<String>();
            for (String excludedCountry : excludedHighlightedCountries)
            {
                // Exclusions count only if the code is available, either in the parsed available set
                // or as a known code when ANY was available. This keeps a
                // negative highlight set within the countries where the template is available.
                if (this.availableCountries.contains(excludedCountry) || (this.availableCountries.contains(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER) && ISOCountryCodeHelper.countryCodes.contains(excludedCountry)))
                {
                    actuallyExcludedHighlightedCountries.add(excludedCountry);
                }
                else if (excludedCountry.equals(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER))
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "ANY country code can not be used in a negative set for highlighted countries");
                }
                else if (excludedCountry.equals(ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER))
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "NONE country code can not be used in a negative set for highlighted countries");
                }
                else
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid country code in use (%s)", excludedCountry);
                }
            }

            // If ANY was available, the base is every known code; otherwise it is the parsed
            // available set. For example, available "DE|AT" with highlight "^(AT)" gives {DE}.
            Set<String> allAvailableCountries = null;
            if (this.availableCountries.contains(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER))
            {
                allAvailableCountries = ISOCountryCodeHelper.countryCodes;
            }
            else
            {
                allAvailableCountries = this.availableCountries;
            }

            // Build up set of all valid highlighted countries
            for (String currentAvailableCountry : allAvailableCountries)
            {
                // The result never contains the ANY or NONE markers, only concrete codes from the
                // base set.
                if (!actuallyExcludedHighlightedCountries.contains(currentAvailableCountry))
                {
                    newHighlightedCountries.add(currentAvailableCountry);
                }
            }
            // Classic usage (without prior setup of newHighlightedCountries)
        }
        else
        {
            // In a plain list, entries are checked against all known codes, not against
            // availableCountries.
            String[] newHighlightedCountriesSplitValues = highlightedCountriesTrimmed.split("\\|");

            // Loop through all given values and check for valid countries
            for (String currentavailableCountry : newHighlightedCountriesSplitValues)
            {
                // Specifically allowed
                if (ISOCountryCodeHelper.countryCodes.contains(currentavailableCountry))
                {
                    newHighlightedCountries.add(currentavailableCountry);
                }
                // Special case "ANY" available country code, opening the default out to all available countries
                else if (currentavailableCountry.equals(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER))
                {
                    // ANY is kept as a marker; the available countries are merged in after the
                    // loop.
                    newHighlightedCountries.add(currentavailableCountry);
                }
                // Special case "NONE" available country code, leaving the default empty
                else if (currentavailableCountry.equals(ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER))
                {
                }
                // All others are just filtered out with a message
                else
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid country code in use (%s)", currentavailableCountry);
                }
            }

            // Double-check that a potential NONE-setting is only used without other settings
            if (newHighlightedCountries.contains(ISOCountryCodeHelper.NONE_COUNTRY_IDENTIFIER) && newHighlightedCountries.size() > 1)
            {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "NONE country code for highlighted countries can only be used without other countries");
            }
            // Double-check that a potential ANY-setting is only used without other settings
            if (newHighlightedCountries.contains(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER))
            {
                // ANY mixed with other codes is only warned about and all entries are kept. The
                // available set is then merged in: available "DE|AT" with highlight "ANY" gives
                // {ANY, DE, AT}.
                if (newHighlightedCountries.size() > 1)
                {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "ANY country code for highlighted countries can only be used without other countries");
                }

                // Append all available countries
                newHighlightedCountries.addAll(newAvailableCountries);
            }
        }
        // Store as unmodifiablecopy to ease access and avoid future changes
        this.highlightedCountries = Collections.unmodifiableSet(newHighlightedCountries);

        // Marked last, after both country sets are stored, so isInitialized() means every field is
        // set.
        isInitialized = true;
    }

    /**
     * Initializes internal calling rules specific for used template
     * - the default implementation only logs the call
     *
     * Overwrite in subclasses for more specialized settings
     */
    public void initializeTemplateSpecificCallingRules()
    {
        // The default only logs the call and sets up no calling rules.
        ManagedLog.v(LOG_TAG, "initializeTemplateSpecificCallingRules()");
    }

    /**
     * Implement compareTo to allow sorting of all used templates depending on priority and name
     *
     * @param otherSettingsTemplate
     * @return
     */
    @Override
    public int compareTo(SettingsTemplate otherSettingsTemplate)
    {
        // Compare templates by priority, then by name in reverse order
        if (this.orderOfPriority == otherSettingsTemplate.orderOfPriority)
        {
            // DESC (*-1)
            return -1 * (this.templateName.compareToIgnoreCase(otherSettingsTemplate.templateName));
        }
        else if (this.orderOfPriority > otherSettingsTemplate.orderOfPriority)
        {
            // Regular result order
            return 1;
        }
        else
        {
            // Reverse result order
            return -1;
        }
    }

    /**
     * Returns template type
     *
     * @return
     */
    public String getTemplateType()
    {
        return this.uniqueTemplateType;
    }

    /**
     * Returns unique template id
     *
     * @return
     */
    public String getTemplateId()
    {
        return uniqueTemplateId;
    }

    /**
     * Returns order of priority
     *
     * @return
     */
    public float geOrderOfPriority()
    {
        return orderOfPriority;
    }

    /**
     * Returns template name
     *
     * @return
     */
    public String getTemplateName()
    {
        return templateName;
    }

    /**
     * Returns default name for profiles created from this template
     *
     * @return
     */
    public String getDefaultProfileName()
    {
        return defaultProfileName;
    }

    /**
     * Template icon
     *
     * @return
     */
    public int getTemplateIconResourceId()
    {
        return templateIconResourceId;
    }

    /**
     * Returns set of available countries which should see this profile template
     *
     * @return
     */
    public Set<String> getAvailableCountries()
    {
        // Returns the stored set itself, which is unmodifiable after initialize(). Before that it
        // is the empty mutable set from the field initializer.
        return availableCountries;
    }

    /**
     * Returns set of highlighted countries
     *
     * @return
     */
    public Set<String> getHighlightedCountries()
    {
        // Returns the stored set itself, which is unmodifiable after initialize(). Before that it
        // is the empty mutable set from the field initializer.
        return highlightedCountries;
    }

    /**
     * Indicating if template can get instantiated by end user
     *
     * @return
     */
    public boolean canGetInstantiatedByUser()
    {
        return canGetInstantiatedByUser;
    }

    /**
     * Returns condition for rejecting incoming calls; the default never rejects
     *
     * @return
     */
    public SipService.RejectIncomingCallCondition getRejectIncomingCallCondition()
    {
        // The default condition never rejects an incoming call, whatever the SIP status.
        return new SipService.RejectIncomingCallCondition()
        {
            @Override
            public boolean shouldRejectIncomingCallBecauseBusyOthers(SipStatus sipStatus)
            {
                return false;
            }
        };
    }

    /**
     * Returns true if calling this objects methods is valid
     *
     * @return
     */
    public boolean isInitialized()
    {
        // True only after initialize() has completed once.
        return isInitialized;
    }

    /**
     * Returns name of profile to be activated in case the given template is selected
     *
     * @return
     */
    public abstract String getNameForProfileActivation();

    /**
     * Returns new instance of associated class of profile fitting to the given template
     * @return
     */
    public abstract SettingsProfile instantiateProfile(Context context, ProfileDefinition profileDefinition);

    /**
     * Called when migrating shared preferences to ProfileSettingsDatabase
     * - pass original shared preferences in case additional, template-specific settings must be migrated
     *
     * @param context application context
     * @param oldDatabaseVersion old used database version
     * @param newDatabaseVersion new used database version
     * @param alternativeRegularProfileSettings profile's UI-based settings
     * @param alternativeDefaultProfileSettings profile's continuously covered settings
     * @param updateUniqueProfileId unique profile id to be updated for settings writes
     * @param sharedPreferencesProfileId shared preferences' profile id
     */
    public boolean migrateSharedPreferences(Context context, int oldDatabaseVersion, int newDatabaseVersion, ProfileSettings.ProfileSettingsUpdateCollection alternativeRegularProfileSettings, ProfileSettings.ProfileSettingsUpdateCollection alternativeDefaultProfileSettings, ProfileUniqueIdentifier updateUniqueProfileId, String sharedPreferencesProfileId) throws Exceptions.SettingBaseException
    {
        // Return value
        boolean allSettingsWereMigratedSuccessfully = false;

        // The default migrates nothing and always returns false, since the flag is never set.
        return allSettingsWereMigratedSuccessfully;
    }

    /**
     * Called when migrating an existing database settings entry to currently used scheme
     */
    public abstract DeprecatedProfileHandling getDeprecatedProfileHandling(SQLiteDatabase database);

    /**
     * Maps a retired template to the id of the template that replaces it.
     */
    public interface DeprecatedTemplate
    {
        /**
         * Returning ID of template to remap deprecated templates to.
         *
         * @return
         */
        String getTemplateIdReplacement();
    }

    /**
     * Per-template hooks for migrating old profile entries. The calls come before removal of an
     * entry, after its update, and once more for the final removal check.
     */
    public interface DeprecatedProfileHandling
    {
        /**
         * Returns ids of deprecated profiles to be handled by this handler
         */
        String[] handlesDeprecatedProfileIds();

        /**
         * Returns new template id for deprecated profile
         *
         * @param deprecatedProfileId currently active unique profile id to migrate
         * @param deprecatedProfileTemplateId unique template id which is about to be migrated as profile
         * @return new template id used for migration
         */
        String getNewTemplateIdForDeprecatedProfile(String deprecatedProfileId, String deprecatedProfileTemplateId);

        /**
         * Called right before removal of current profile entry
         *
         * @param deprecatedProfileId
         */
        void conductCustomInstructionsBeforeDatabaseUpgrade(String deprecatedProfileId);

        /**
         * Called right after update of current profile entry
         *
         * @param oldUniqueProfileId
         * @param newUniqueProfileId
         */
        void conductCustomInstructionsAfterDatabaseUpgrade(String oldUniqueProfileId, String newUniqueProfileId);

        /**
         * Called once more in order to delete no longer supported registered profile
         * - returns true if profile has been removed
         * @param profileNameToBeRemoved
         * @return
         */
        boolean checkAndRemoveProfileIfNotInUse(UnencryptedSettingsDatabaseHelper.UpgradeToProfileManagementInterface upgradeInterface, SQLiteDatabase database, String profileNameToBeRemoved);
    }
}
