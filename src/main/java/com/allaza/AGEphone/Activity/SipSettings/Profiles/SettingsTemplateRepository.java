/*
 * Loads settings templates, each an instance of a class named by a stored type string, into one
 * hidden instance and uses them to create profile definitions and profile objects. The static
 * methods check that this instance exists and then forward to it. The calls must come in order:
 * initializeRepository, optionally handleUpgrade with supplied definitions, then
 * finishInitialization, which reloads templates from the settings database and marks the set as
 * loaded; disposeRepository ends the cycle. In the activity process the instance also listens for
 * profile definition changes, and on each creation it builds the profile object from its template
 * and adds it to SettingsProfileRepository. Templates are held both by id in a map and in a list
 * sorted in reverse natural order for access by index.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;
import android.content.res.Resources;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ApplicationBase.ProcessType;
import com.allaza.AGEphone.BasicExceptions;
import com.allaza.AGEphone.BasicExceptions.AGEphoneBasicCheckedException;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ErrorManager.KnownIssueType;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.TemplatePropertiesDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseException;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.SettingsAccessor.ProfileDefinitionChangeListener;
import com.allaza.AGEphone.Settings.SettingsAccessor.SettingChangeType;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinitionCollection;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SettingsTemplateRepository
{

    private static final String LOG_TAG = "SettingsTemplateRepository";
    /**
     * Single shared instance. It is null before initializeRepository and after disposeRepository,
     * and every static accessor below checks for null and reports an error instead of throwing.
     */
    private static SettingsTemplateRepositoryInstance instance;

    /**
     * Creates a fresh, unloaded instance. The count and index accessors refuse to answer until
     * finishInitialization has run on it.
     */
    public static void initializeRepository()
    {

        instance = new SettingsTemplateRepositoryInstance();

    }

    /**
     * Rebuilds the template set from the given definitions but never marks it loaded. Templates
     * read this way can be found by id but not through the count and index accessors, and
     * finishInitialization can still run afterwards.
     */
    public static void handleUpgrade(Context context, TemplateDefinitionCollection allTemplateDefinitions)
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return;

        }

        instance.handleUpgrade(context, allTemplateDefinitions);

    }

    /**
     * Loads templates from the settings database before registering the instance for profile
     * definition changes, so templates are already in place when the listener is registered.
     * Registration happens only in the activity process.
     */
    public static void finishInitialization(Context context)
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return;

        }

        instance.finishInitialization(context);

        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {

            ApplicationBase.getSettingsAccessor().registerGeneralProfileDefinitionChangeListener(instance);

        }

    }

    /**
     * In the activity process, unregisters the listener to mirror finishInitialization, then drops
     * the instance. After this, every static accessor returns its empty value.
     */
    public static void disposeRepository()
    {

        if (ApplicationBase.getProcessType() == ApplicationBase.ProcessType.ACTIVITY)
        {

            if (ApplicationBase.getSettingsAccessor() != null)
            {

                ApplicationBase.getSettingsAccessor().unregisterProfileDefinitionChangeListener(instance);

            }
            else
            {

                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "ApplicationBase#getSettingAccessor is null");

            }

        }

        instance = null;

    }

    /**
     * Returns the live values view of the id map, so iteration follows HashMap order rather than
     * the sorted order used by getTemplate(int). No loaded check is made.
     */
    public static Iterable<SettingsTemplate> getTemplates()
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            // Without an instance, returns an iterable that yields nothing, so a for-each loop
            // over the result simply does not run. Its next returns null instead of throwing, and
            // remove does nothing.
            return new Iterable<SettingsTemplate>()
            {

                @Override
                public Iterator<SettingsTemplate> iterator()
                {

                    return new Iterator<SettingsTemplate>()
                    {

                        @Override
                        public boolean hasNext()
                        {

                            return false;

                        }

                        @Override
                        public SettingsTemplate next()
                        {

                            return null;

                        }

                        @Override
                        public void remove()
                        {
                        }

                    };

                }

            };

        }

        return instance.templates.values();

    }

    /**
     * Returns 0 both when the repository is uninitialized and when loading has not finished.
     */
    public static int getTemplateCount()
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return 0;

        }

        return instance.getTemplateCount();

    }

    /**
     * Indexes into the ordering built at load time. Index 0 is the first template after the
     * reverse sort, and an index out of range yields null.
     */
    public static SettingsTemplate getTemplate(int order)
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return null;

        }

        return instance.getTemplate(order);

    }

    /**
     * Looks up by template id. Unlike the index form, this works before loading has finished, so
     * templates added by handleUpgrade can already be found.
     */
    public static SettingsTemplate getTemplate(String key)
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return null;

        }

        return instance.getTemplate(key);

    }

    /**
     * Reads all definitions and the current profile id, maps the id to its definition, then maps
     * the definition's template id to a template. Returns null when the current id is the INVALID
     * constant (compared by reference), when no definition exists for it (reported as an error) or
     * when the template id is unknown.
     */
    public static SettingsTemplate getCurrentTemplate(SettingsAccessor settingsAccessor)
    {

        Map<ProfileUniqueIdentifier, ProfileDefinition> profileDefinitions = settingsAccessor.readProfileDefinitions();

        ProfileUniqueIdentifier currentProfileUniqueId = settingsAccessor.readCurrentProfileUniqueId();

        if (currentProfileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {

            ProfileDefinition currentProfileDefinition = profileDefinitions.get(currentProfileUniqueId);

            try
            {

                // A missing definition is routed through the catch below, so it is reported like
                // any other inaccessible object and the method falls through to null.
                if (currentProfileDefinition == null)
                    throw new ObjectNotAccessibleException("profileDefinition");

                String templateId = currentProfileDefinition.getTemplateId();

                return SettingsTemplateRepository.getTemplate(templateId);

            }
            catch (ObjectNotAccessibleException oe)
            {

                ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, oe);

            }

        }

        return null;

    }

    /**
     * Creates a profile with no override id, so no uniqueness scan is made. It is allowed only in
     * the activity process, the only process where finishInitialization registers the change
     * listener that builds profile objects.
     */
    public static SettingsProfile instantiateProfile(String templateId, String profileNameByUser) throws SettingTemplateInstantiationException, ValidityCheckFailedException
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return null;

        }

        if (ApplicationBase.getProcessType() != ProcessType.ACTIVITY)
        {

            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid method called for profile creation in the current process");

            return null;

        }

        return instance.instantiateProfile(null, templateId, profileNameByUser);

    }

    /**
     * Same as the three-argument form but with a caller-supplied id. That id is first compared
     * with every existing profile id, and a match is reported and returns null before anything is
     * written.
     */
    public static SettingsProfile instantiateProfile(ProfileUniqueIdentifier profileUniqueIdOverrideOrNull, String templateId, String profileNameByUser) throws SettingTemplateInstantiationException, ValidityCheckFailedException
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return null;

        }

        if (ApplicationBase.getProcessType() != ProcessType.ACTIVITY)
        {

            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid method called for profile creation in the current process");

            return null;

        }

        List<ProfileUniqueIdentifier> existingProfiles = ApplicationBase.getSettingsAccessor().readExistingProfileUniqueIds();

        for (ProfileUniqueIdentifier currentProfileUniqueId : existingProfiles)
        {

            if (currentProfileUniqueId.compareTo(profileUniqueIdOverrideOrNull) == 0)
            {

                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Provided profile unique identifier actually is not unique!");

                return null;

            }

        }

        return instance.instantiateProfile(profileUniqueIdOverrideOrNull, templateId, profileNameByUser);

    }

    /**
     * Writes only the profile definition and returns it, without looking up or creating a
     * SettingsProfile object, and it makes no process-type check. The override id gets the same
     * uniqueness scan as the activity variant.
     */
    public static ProfileDefinition instantiateProfileWithinServiceProcess(ProfileUniqueIdentifier profileUniqueIdOverride, String templateId, String profileNameByUser) throws SettingTemplateInstantiationException, ValidityCheckFailedException
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return null;

        }

        List<ProfileUniqueIdentifier> existingProfiles = ApplicationBase.getSettingsAccessor().readExistingProfileUniqueIds();

        for (ProfileUniqueIdentifier currentProfileUniqueId : existingProfiles)
        {

            if (currentProfileUniqueId.compareTo(profileUniqueIdOverride) == 0)
            {

                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Provided profile unique identifier actually is not unique!");

                return null;

            }

        }

        // The outer class may call the nested class's private method directly.
        return instance.instantiateProfileInDatabase(profileUniqueIdOverride, templateId, profileNameByUser);

    }

    /**
     * Package-private entry for profile startup. If the repository was not initialized, it only
     * reports an error.
     */
    static void instantiateExistingProfilesOnStartup(Context context, SettingsProfileRepository settingsProfileRepository, SettingsAccessor settingsAccessor)
    {

        if (null == instance)
        {

            ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "SettingsTemplateRepository is not initialized");

            return;

        }

        instance.instantiateExistingProfilesOnStartup(context, settingsProfileRepository, settingsAccessor);

    }

    /**
     * Checked failure for profile creation, carrying either a wrapped exception or a plain
     * message. instantiateProfileInDatabase raises it for an unknown template id and wraps setting
     * and database failures in it.
     */
    @SuppressWarnings("serial")
    public static class SettingTemplateInstantiationException extends BasicExceptions.AGEphoneBasicCheckedException
    {

        public SettingTemplateInstantiationException(Exception innerException)
        {

            super(innerException);

        }

        public SettingTemplateInstantiationException(AGEphoneBasicCheckedException innerException)
        {

            super(innerException);

        }

        public SettingTemplateInstantiationException(String errorDescription)
        {

            super(errorDescription);

        }

    }

    /**
     * Inner class to avoid multiple instances of the repository per process.
     *
     */
    private static class SettingsTemplateRepositoryInstance implements ProfileDefinitionChangeListener
    {

        /**
         * Set only at the end of finishInitialization. While false, addTemplate accepts templates
         * and the count and index accessors refuse to answer; once true, both loaders refuse to
         * run again.
         */
        private boolean isLoaded = false;
        /**
         * Templates by template id. It holds the same objects as templateOrdering, and addTemplate
         * keeps the two in step.
         */
        private Map<String, SettingsTemplate> templates = new HashMap<String, SettingsTemplate>();
        /**
         * Templates in reverse natural order of SettingsTemplate after each load, used for index
         * access. Being a LinkedList, get(index) walks the list.
         */
        private List<SettingsTemplate> templateOrdering = new LinkedList<SettingsTemplate>();

        public SettingsTemplateRepositoryInstance()
        {
        }

        /**
         * Builds templates from supplied definitions rather than from the database. Unlike
         * finishInitialization, a call after loading throws instead of reporting.
         */
        @SuppressWarnings("resource")
        public void handleUpgrade(Context context, TemplateDefinitionCollection allTemplateDefinitions)
        {

            if (this.isLoaded)
            {

                // this should never happen as loading should only be finished once
                throw new RuntimeException("SettingsTemplateRepository is already fully initialized");

            }

            // Clearing both collections first means a repeated call replaces the previous set
            // instead of appending to it.
            this.templates.clear();

            this.templateOrdering.clear();

            for (TemplateDefinition currentTemplate : allTemplateDefinitions)
            {

                SettingsTemplate initializedTemplate = null;

                String templateType = currentTemplate.getTemplateType();

                try
                {

                    // Each template type must name a class with an accessible no-argument
                    // constructor. A class that loads but does not extend SettingsTemplate leaves
                    // initializedTemplate null, just like the caught reflection failures.
                    Object uninitializedTemplate = Class.forName(templateType).newInstance();

                    if (uninitializedTemplate instanceof SettingsTemplate)
                    {

                        initializedTemplate = (SettingsTemplate) uninitializedTemplate;

                    }

                }
                catch (IllegalAccessException iae)
                {

                    ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, iae);

                }
                catch (ClassNotFoundException cne)
                {

                    ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, cne);

                }
                catch (InstantiationException ie)
                {

                    ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, ie);

                }

                // Every failure above ends up here, so a bad entry is skipped and the remaining
                // definitions still load.
                if (null == initializedTemplate)
                {

                    ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid template stored within database");

                    continue;

                }

                Resources resources = context.getResources();

                String templateIconName = currentTemplate.getTemplateIconResourceName();

                // getIdentifier returns 0 when this package has no drawable of that name, and that
                // 0 is passed on to the template unchanged.
                int iconResourceId = resources.getIdentifier(templateIconName, "drawable", context.getPackageName());

                String templateNameResourceName = currentTemplate.getTemplateNameResourceName();

                int templateNameResourceId = resources.getIdentifier(templateNameResourceName, "string", context.getPackageName());

                String templateName;

                // When no string resource matches, the raw text becomes the display name, so a
                // plain label stays as written. In debug builds, a name that still contains
                // @string means a resource reference failed to resolve, and loading stops with an
                // exception.
                if (0 != templateNameResourceId)
                {

                    templateName = StringFormatter.getString(templateNameResourceId);

                }
                else
                {

                    templateName = currentTemplate.getTemplateNameResourceName();

                    if (AGEphoneProfile.isDebug() == true)
                    {
                        if (templateName.contains("@string") == true)
                        {
                            throw new RuntimeException(String.format("String resource not found (%s)", templateName));
                        }
                    }

                }

                // The default profile name follows the same rule: the resolved resource text if
                // found, otherwise the raw value, with the same debug-only failure.
                int defaultProfileNameResourceId = resources.getIdentifier(currentTemplate.getDefaultProfileNameResourceName(), "string", context.getPackageName());

                String defaultProfileName;

                if (defaultProfileNameResourceId != 0)
                {

                    defaultProfileName = StringFormatter.getString(defaultProfileNameResourceId);

                }
                else
                {

                    defaultProfileName = currentTemplate.getDefaultProfileNameResourceName();

                    if (AGEphoneProfile.isDebug() == true)
                    {
                        if (defaultProfileName.contains("@string") == true)
                        {
                            throw new RuntimeException(String.format("String resource not found (%s)", defaultProfileName));
                        }
                    }

                }

                // Initialize template

                initializedTemplate.initialize(currentTemplate.getTemplateId(), currentTemplate.getOrderOfPriority(), currentTemplate.getAvailableCountries(), currentTemplate.getHighlightedCountries(),
                        iconResourceId, templateName, defaultProfileName, currentTemplate.canGetInstantiatedByUser());

                // Add the template to the list

                addTemplate(initializedTemplate);

            }

            // Sorting relies on SettingsTemplate's natural ordering, and reversing afterwards puts
            // the greatest template at index 0. For templates A < B < C, the list becomes C, B, A
            // and getTemplate(0) returns C.
            Collections.sort(this.templateOrdering);

            Collections.reverse(this.templateOrdering);

        }

        /**
         * Standard load from the template properties stored in the settings database. It repeats
         * the handleUpgrade steps for each entry and then marks the repository loaded. A second
         * call is reported as a known issue and returns without touching the current set.
         */
        @SuppressWarnings("resource")
        public void finishInitialization(Context context)
        {

            if (this.isLoaded == true)
            {

                // this should never happen as loading should only be finished once
                ErrorManager.handleKnownError(KnownIssueType.SETTINGS_TEMPLATE_REPOSITORY_ALREADY_INITIALIZED, ErrorEventType.BUG, LOG_TAG, "SettingsTemplateRepository is already fully initialized");

                return;

            }

            // Initialize the template list
            this.templates.clear();

            // Clearing discards any templates that handleUpgrade added, so the database contents
            // alone form the final set.
            this.templateOrdering.clear();

            // Requires the settings accessor to be available already. Each entry is processed as
            // in handleUpgrade, with its ISO country code lists passed as the template's
            // countries.
            for (TemplatePropertiesDatabaseEntry currentTemplate : ApplicationBase.getSettingsAccessor().getTemplateProperties())
            {

                SettingsTemplate initializedTemplate = null;

                String templateType = currentTemplate.getTemplateType();

                try
                {

                    Object uninitializedTemplate = Class.forName(templateType).newInstance();

                    if (uninitializedTemplate instanceof SettingsTemplate)
                    {

                        initializedTemplate = (SettingsTemplate) uninitializedTemplate;

                    }

                }
                catch (IllegalAccessException iae)
                {

                    ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, iae);

                }
                catch (ClassNotFoundException cne)
                {

                    ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, cne);

                }
                catch (InstantiationException ie)
                {

                    ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, ie);

                }

                // Entries that cannot be resolved or have the wrong type are skipped here; they
                // are not removed from the database.
                if (null == initializedTemplate)
                {

                    ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid template stored within database");

                    continue;

                }

                Resources resources = context.getResources();

                String iconName = currentTemplate.getTemplateIconResourceName();

                int iconResourceId = resources.getIdentifier(iconName, "drawable", context.getPackageName());

                String nameName = currentTemplate.getTemplateNameResourceName();

                int nameResourceId = resources.getIdentifier(nameName, "string", context.getPackageName());

                String loadedName;

                if (0 != nameResourceId)
                {

                    loadedName = StringFormatter.getString(nameResourceId);

                }
                else
                {

                    loadedName = currentTemplate.getTemplateNameResourceName();

                    if (AGEphoneProfile.isDebug() == true)
                    {
                        if (loadedName.contains("@string") == true)
                        {
                            throw new RuntimeException(String.format("String resource not found (%s)", loadedName));
                        }
                    }

                }

                int defaultProfileNameResourceId = resources.getIdentifier(currentTemplate.getDefaultProfileNameResourceName(), "string", context.getPackageName());

                String defaultProfileName;

                if (defaultProfileNameResourceId != 0)
                {

                    defaultProfileName = StringFormatter.getString(defaultProfileNameResourceId);

                }
                else
                {

                    defaultProfileName = currentTemplate.getDefaultProfileNameResourceName();

                    if (AGEphoneProfile.isDebug() == true)
                    {
                        if (defaultProfileName.contains("@string") == true)
                        {
                            throw new RuntimeException(String.format("String resource not found (%s)", defaultProfileName));
                        }
                    }

                }

                // Initialize template

                initializedTemplate.initialize(currentTemplate.getTemplateId(), currentTemplate.getOrderOfPriority(), currentTemplate.getAvailableIsoCountryCodes(),
                        currentTemplate.getHighlightedIsoCountryCodes(), iconResourceId, loadedName, defaultProfileName, currentTemplate.canGetInstantiatedByUser());

                // Add the template to the list

                addTemplate(initializedTemplate);

            }

            // Now order the templates by priority

            Collections.sort(this.templateOrdering);
            // Sorting happens before the loaded flag is set, so addTemplate still accepted entries
            // throughout the loop.
            Collections.reverse(this.templateOrdering);

            // Because the loaded flag is set last, a load that throws partway (for example through
            // the debug resource check) leaves the repository unloaded.
            SettingsTemplateRepository.instance.isLoaded = true;

        }

        /**
         * Adds a template to both the map and the ordering list, or to neither. Additions after
         * loading, and a second template with an id already present, are reported and dropped, so
         * the first template with a given id wins.
         */
        private void addTemplate(SettingsTemplate template)
        {

            if (this.isLoaded == true)
            {

                // this should never happen as loading should only be finished once
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Cannot load template after loading finished");

                return;

            }

            String key = template.getTemplateId();

            if (this.templates.containsKey(key))
            {

                // this should never happen, templates should have unique keys
                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Specified template id is already in use (%s)", key);

                return;

            }

            this.templates.put(key, template);

            this.templateOrdering.add(template);

        }

        /**
         * This equals the map size, because addTemplate fills both collections together.
         */
        public int getTemplateCount()
        {

            if (this.isLoaded == false)
            {

                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Cannot retrieve template before loading has finished");

                return 0;

            }

            return this.templateOrdering.size();

        }

        /**
         * Catches the list's IndexOutOfBoundsException, so a negative index or one at or beyond
         * the count yields null; with three templates, index 3 returns null.
         */
        public SettingsTemplate getTemplate(int order)
        {

            if (this.isLoaded == false)
            {

                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Cannot retrieve template before loading has finished");

                return null;

            }

            SettingsTemplate requestedTemplate;

            try
            {

                requestedTemplate = this.templateOrdering.get(order);

            }
            catch (IndexOutOfBoundsException ioobe)
            {

                ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Trying to access invalid profile (index %d)", order);

                requestedTemplate = null;

            }

            return requestedTemplate;

        }

        public SettingsTemplate getTemplate(String key)
        {

            SettingsTemplate requestedTemplate = this.templates.get(key);

            return requestedTemplate;

        }

        /**
         * Writes the definition first, then expects SettingsProfileRepository to already hold a
         * profile object under the new unique id. That object is added by
         * onProfileDefinitionChanged when a creation is reported; if it is missing here, this
         * method throws.
         */
        public SettingsProfile instantiateProfile(ProfileUniqueIdentifier profileUniqueIdOverrideOrNull, String templateId, String profileNameByUser)
                throws SettingTemplateInstantiationException, ValidityCheckFailedException
        {

            ProfileDefinition newProfileDefinition = instantiateProfileInDatabase(profileUniqueIdOverrideOrNull, templateId, profileNameByUser);

            // Now instantiate the profile object

            SettingsProfile profile = SettingsProfileRepository.getProfile(newProfileDefinition.getProfileUniqueId());

            if (null == profile)
            {

                ManagedLog.w(LOG_TAG, "An error happened while instantiating the profile");

                throw new SettingTemplateInstantiationException("An error happened while instantiating the profile");

            }

            // onInstantiated runs only for profiles created here, not for those restored at
            // startup.
            profile.onInstantiated();

            return profile;

        }

        /**
         * The template id is checked against the map before anything is written, so an unknown
         * template raises SettingTemplateInstantiationException without calling
         * createProfileDefinition.
         */
        private ProfileDefinition instantiateProfileInDatabase(ProfileUniqueIdentifier profileUniqueIdOverrideOrNull, String templateId, String profileNameByUser)
                throws SettingTemplateInstantiationException, ValidityCheckFailedException
        {

            ManagedLog.i(LOG_TAG, "Instantiating profile: template: %s, profileNameByUser: %s", templateId, profileNameByUser);

            // First, check whether we have a template with the passed id

            SettingsTemplate requestedTemplate = this.templates.get(templateId);

            if (requestedTemplate == null)
            {

                String message = String.format("Specified template does not exist (%s)", templateId);

                ManagedLog.w(LOG_TAG, message);

                throw new SettingTemplateInstantiationException(message);

            }

            // Create a new profile definition

            // A change listener will be informed by this change
            // onProfileDefinitionChanged is being called to create the
            // profile object.

            ProfileDefinition newProfileDefinition;

            try
            {

                // Validity failures reach the caller unchanged, matching the throws clause, while
                // setting and database failures are wrapped in
                // SettingTemplateInstantiationException.
                newProfileDefinition = ApplicationBase.getSettingsAccessor().createProfileDefinition(templateId, profileUniqueIdOverrideOrNull, profileNameByUser);

            }
            catch (ValidityCheckFailedException ecfe)
            {

                throw ecfe;

            }
            catch (Exceptions.SettingBaseException e)
            {

                throw new SettingTemplateInstantiationException(e);

            }
            catch (SettingsDatabaseException e)
            {

                throw new SettingTemplateInstantiationException(e);

            }

            return newProfileDefinition;

        }

        /**
         * Acts only on CREATED events; every other change type falls to default and is ignored.
         * For a creation, it builds the profile object from the new entry's template using the
         * application context and adds it with false, where startup passes true.
         */
        @Override
        public void onProfileDefinitionChanged(SettingChangeType changeType, ProfileUniqueIdentifier profileUniqueId, ProfileDefinition oldEntry, ProfileDefinition newEntry, int eventSequenceNumber)
        {

            switch (changeType)
            {

                case CREATED:
                    String templateId = newEntry.getTemplateId();
                    // Oh, a new profile was instantiated

                    ManagedLog.i(LOG_TAG, "Database reports creation of new profile, instantiating profile class: templateId: %s profileUniqueId: %s", templateId, newEntry.getProfileUniqueId());

                    // First, check whether we have a template with the passed id

                    SettingsTemplate requestedTemplate = this.templates.get(templateId);

                    // An unknown template is reported as a bug, and no profile object is added for
                    // this definition.
                    if (requestedTemplate == null)
                    {

                        // this should never happen as all templates that have
                        // been instantiated should have been loaded without any
                        // error
                        ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Specified template does not exist (%s)", templateId);

                        return;

                    }

                    SettingsProfile profile = requestedTemplate.instantiateProfile(ApplicationBase.getContext(), newEntry);

                    // Add the profile to the repository

                    SettingsProfileRepository.addProfile(profile, false);

                    break;

                default:
                    break;

            }

        }

        /**
         * Restores one profile object per stored profile id, resolving each id through the
         * definitions map read once beforehand. An id without a definition throws and aborts the
         * rest of the loop, whereas a definition whose template is unknown is deleted from the
         * database and skipped.
         */
        void instantiateExistingProfilesOnStartup(Context context, SettingsProfileRepository settingsProfileRepository, SettingsAccessor settingsAccessor)
        {

            ManagedLog.i(LOG_TAG, "Instantiating existing profiles...");

            List<ProfileUniqueIdentifier> existingProfileUniqueIds = settingsAccessor.readExistingProfileUniqueIds();

            Map<ProfileUniqueIdentifier, ProfileDefinition> profileDefinitions = settingsAccessor.readProfileDefinitions();

            // ...and instantiate them

            for (ProfileUniqueIdentifier currentProfileUniqueId : existingProfileUniqueIds)
            {

                ProfileDefinition currentProfileDefinition = profileDefinitions.get(currentProfileUniqueId);

                if (null == currentProfileDefinition)
                {

                    throw new RuntimeException("Invalid profile setup, profile id is missing in profile definitions");

                }

                SettingsTemplate requestedTemplate = this.templates.get(currentProfileDefinition.getTemplateId());

                if (requestedTemplate == null)
                {

                    // this should never happen as all templates that have been
                    // instantiated should have been loaded without any error
                    ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Specified template does not exist (%s), deleting definition within database...", currentProfileDefinition.getTemplateId());

                    // Delete the orphaned profile definition.

                    ApplicationBase.getSettingsAccessor().deleteProfileDefinition(currentProfileDefinition);

                    continue;

                }

                // Now instantiate the profile object

                ManagedLog.i(LOG_TAG, "Instantiating profile: templateId: %s profileUniqueId: %s", currentProfileDefinition.getTemplateId(), currentProfileDefinition.getProfileUniqueId());

                // Uses the context passed in, where the change listener uses the application
                // context for newly created profiles.
                SettingsProfile profile = requestedTemplate.instantiateProfile(context, currentProfileDefinition);

                // Add the profile to the repository

                SettingsProfileRepository.addProfile(profile, true);

            }

        }

    }

}
