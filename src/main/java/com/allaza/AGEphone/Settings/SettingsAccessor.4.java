package com.allaza.AGEphone.Settings;

import android.content.Context;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseException;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.Helper.GlobalAndProfileSettingsValueCollections;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.TemplateDefinitions.TemplateDefinition;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.AGEphone.Settings.XML.InitialProfileDefinitionsXMLParser;
import com.allaza.AGEphone.Settings.XML.XMLDefaultsAndTemplatesResult;
import com.allaza.AGEphone.Settings.XML.XMLInitialProfileDefinitionsResult;
import com.allaza.agephonelibrary.R;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads and writes settings through SettingsDatabaseAdapter, checks values with SettingsValidator,
 * and listens for database changes. Each synchronous local write queues the observer's next
 * changeset id before writing and calls onSettingsDatabaseChanged afterwards.
 */
public class SettingsAccessor implements
  SettingsDatabaseObserver.OnSettingsDatabaseChangedListener, ValidityCheck.ValidityCheckSettingsAccessInterface
{
  // ------------------------------------------
  // Callbacks
  // ------------------------------------------
  /**
   * A interface defining a callback to the caller of a method.
   */
  public static interface SettingUpdateConductedCallback
  {
    public abstract void onSettingUpdateConducted();
  }

  // Attributes
  private SettingsDatabaseAdapter databaseAdapter;
  private SettingsValidator settingsValidator = null;

  /**
   * Starts at -1 and is passed to onSettingsDatabaseChanged after each synchronous local write.
   */
  private int changesetId = -1; // holds the most recent given changeset Id
  /**
   * Thread-safe queue of changeset ids. Entries are added before local writes and removed by value
   * when profile creation fails.
   */
  private ConcurrentLinkedQueue<Integer> databaseUpdateChangesetIdsToIgnore = new ConcurrentLinkedQueue<Integer>(); // holds updates to ignore

  // ------------------------------------------
  // Internal settings access
  // ------------------------------------------
  /**
   * Creates the phone settings regarding emergency numbers.
   * 
   * @return the dialing rules
   */
  private CurrentDialingRules.CurrentDialingRule.DialingRuleData[] generateEmergencyNumbersDialingRuleData(
    final int firstRuleIndex)
  {
    ManagedLog.i("SettingsAccessor", "Creating dialing rules for emergency numbers");
    String[] emergencyNumbers = null;
    try
    {
      emergencyNumbers = StringFormatter.getStringArray(R.array.emergency_number_definitions);
    }
    catch (final Resources.NotFoundException e)
    {
      // not found, handle with other error handling code & log
    }
    // A missing resource is reported as a bug and treated as an empty list, so this method never
    // returns null.
    if (emergencyNumbers == null)
    {
      ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, "SettingsAccessor",
        "error accessing emergencyNumbers resource");
      emergencyNumbers = new String[0];
    }
    if (emergencyNumbers.length == 0)
    {
      ManagedLog.i("SettingsAccessor", "No emergency numbers available");
    }
    CurrentDialingRules.CurrentDialingRule.DialingRuleData[] dialingRuleDatas = new CurrentDialingRules.CurrentDialingRule.DialingRuleData[emergencyNumbers.length];
    for (int i = 0; i < emergencyNumbers.length; i++)
    {
      final String emergencyNumberDefinition = emergencyNumbers[i];
      // Accepts "digits, optional spaces, name in parentheses". For example, "112 (Emergency)"
      // gives number "112" and name "Emergency". find() matches anywhere in the string, so text
      // before or after that part is ignored, and the name may not contain ")".
      final Pattern emergencyNumberDefinitionPattern = Pattern.compile("([\\d]+)\\s*\\(([^\\)]+)\\)");
      final Matcher emergencyNumberDefinitionMatcher = emergencyNumberDefinitionPattern
        .matcher(emergencyNumberDefinition);
      if (!emergencyNumberDefinitionMatcher.find() || emergencyNumberDefinitionMatcher.groupCount() != 2)
      {
        ErrorManager
          .handleError(
            ErrorManager.ErrorEventType.BUG,
            "SettingsAccessor",
            "Wrong emergency number definition stored, must have the format: \"number (name)\", but is: \"%s\"",
            emergencyNumberDefinition);
        // A malformed entry is reported and skipped, and the array slot at index i stays null.
        // Callers of this method must tolerate null elements in the returned array.
        continue;
      }
      final String emergencyNumberDefinitionNumber = emergencyNumberDefinitionMatcher.group(1);
      final String emergencyNumberDefinitionName = emergencyNumberDefinitionMatcher.group(2);
      // The rule index is firstRuleIndex + i, so it stays tied to the entry's position in the
      // resource even when earlier entries were skipped. With firstRuleIndex 10, the third entry
      // gets index 12. Every rule hands the call to the device dialer with the default ringtone
      // and no auto-answer, and compares the dialed string against the number. The digit-count and
      // regular-expression conditions are filled with fixed values.
      dialingRuleDatas[i] = new CurrentDialingRules.CurrentDialingRule.DialingRuleData(firstRuleIndex + i,
        emergencyNumberDefinitionName,
        CurrentDialingRules.CurrentDialingRule.DialBehavior.DEVICE_DIALER,
        RingTonePlayer.getDefaultRingtoneInfo().getUri().toString(),
        SipTypes.AutoAnswerMode.NONE,
        CurrentDialingRules.CurrentDialingRule.ConditionType.STRING_COMPARISON,
        new CurrentDialingRules.CurrentDialingRule.DigitCountCondition(
          CurrentDialingRules.CurrentDialingRule.DigitCountOperator.EQUALS, 1),
        new CurrentDialingRules.CurrentDialingRule.StringComparisonCondition(
          CurrentDialingRules.CurrentDialingRule.StringComparisonOperator.MATCHES, emergencyNumberDefinitionNumber),
        new CurrentDialingRules.CurrentDialingRule.RegularExpressionCondition(""));
      ManagedLog.d("SettingsAccessor", "Creating dialing rule: name %s number %s", emergencyNumberDefinitionName,
        emergencyNumberDefinitionNumber);
    }
    return dialingRuleDatas;
  }

  /**
   * Check for and apply a migration, then update the defaults and templates and, on first start, create the initial
   * profiles.
   */
  private void upgradeOrInitializeSettings(final Context context,
    final XMLDefaultsAndTemplatesResult defaultsAndTemplates, final int oldAppVersionCode,
    final int newAppVersionCode, final int oldLibVersionCode, final int newLibVersionCode,
    final boolean isFirstApplicationStart)
  {
    // sanity checks
    Objects.requireNonNull(context);
    ManagedLog.i("SettingsAccessor", "upgrading settings");

    long tstart = System.currentTimeMillis();

    long tlast = tstart;
    tlast = printElapsedTime(tstart, tlast, "f01");

    // Migration runs only on later starts. Versions below the migration minimum and downgrades
    // both wipe the database. The same or a newer version goes through SettingsMigrator, including
    // an unchanged version code. All of this happens before the defaults and templates update
    // below, so that update sees the migrated or cleared data.
    if (!isFirstApplicationStart)
    {
      // check for migration data
      if (oldAppVersionCode < AGEphoneProfile.minimumVersionNumberForMigrate())
      {
        ManagedLog.i("SettingsAccessor", "Upgrading from outdated version, reverting settings");
        this.databaseAdapter.clearDatabase();
      }
      else
      {
        if (newAppVersionCode >= oldAppVersionCode)
        {
          SettingsMigrator.checkForAndApplyMigration(context, this, oldAppVersionCode, newAppVersionCode,
            oldLibVersionCode, newLibVersionCode);
        }
        else
        {
          // downgrade detected
          this.databaseAdapter.clearDatabase();
        }
      }
    }

    tlast = printElapsedTime(tstart, tlast, "f02");

    IndexedPath currentProfileIndexedPath = null;
    try
    {
      // The current profile path is read after migration or clearing, so it reflects the resulting
      // database. If it cannot be read, null is passed on to the defaults and templates update.
      currentProfileIndexedPath = this.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE);
    }
    catch (Exceptions.SettingBaseException e)
    {
      ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e,
        "Could not retrieve current profile indexed path");
      currentProfileIndexedPath = null;
    }

    tlast = printElapsedTime(tstart, tlast, "f03");

    // update the defaults and the templates
    this.databaseAdapter.upgradeOrInitializeGlobalDefaultsAndTemplates(this.settingsValidator,
      defaultsAndTemplates.getGlobalDefaultValues(), defaultsAndTemplates.getTemplateDefinitions(),
      currentProfileIndexedPath, isFirstApplicationStart);

    tlast = printElapsedTime(tstart, tlast, "f04");

    // create initial profiles
    if (isFirstApplicationStart)
    {
      // Initial profiles are created only on the first start. An unknown templateId, or any
      // failure while creating a profile, throws a RuntimeException and aborts initialization.
      final XMLInitialProfileDefinitionsResult initialProfileDefinitionsResult = (XMLInitialProfileDefinitionsResult) new InitialProfileDefinitionsXMLParser()
        .parseFromResources(context, R.xml.project_initial_profile_definitions);
      for (final XMLInitialProfileDefinitionsResult.XMLInitialProfileDefinition initialProfileDefinition : initialProfileDefinitionsResult
        .getInitialProfileDefinitions())
      {
        final TemplateDefinition templateDefinition = defaultsAndTemplates.getTemplateDefinitions().get(
          initialProfileDefinition.templateId);
        if (templateDefinition == null)
          throw new RuntimeException(String
            .format("Unknown templateId was specified within initial profile definition (%s)",
              initialProfileDefinition.templateId));

        ProfileUniqueIdentifier newProfileUniqueIdOverride = null;
        if (initialProfileDefinition.profileUniqueId != null)
          newProfileUniqueIdOverride = ProfileUniqueIdentifier
            .getOrCreate(initialProfileDefinition.profileUniqueId);
        // access the string resources dynamically; if known, use it
        String newProfileName = initialProfileDefinition.profileName;
        // Name precedence: the explicit name from the definition, then the string resource whose
        // name the template gives, then that resource name itself as literal text.
        if (newProfileName == null)
        {
          final int resId = context.getResources().getIdentifier(
            templateDefinition.getDefaultProfileNameResourceName(), "string", context.getPackageName());
          // getIdentifier returns 0 when no such string resource exists in this package.
          if (resId != 0)
          {
            newProfileName = StringFormatter.getString(resId);
          }
          else
          {
            newProfileName = templateDefinition.getDefaultProfileNameResourceName();
            // In debug builds an unresolved name still containing "@string" is a hard error
            // instead of being stored as the profile name.
            if (AGEphoneProfile.isDebug())
            {
              // throw exception if string resource not found!
              if (newProfileName.contains("@string"))
                throw new RuntimeException(String.format("String resource not found (%s)", newProfileName));
            }
          }
        }
        try
        {
          this.createProfileDefinition(initialProfileDefinition.templateId, newProfileUniqueIdOverride,
            newProfileName);
        }
        catch (Exceptions.SettingBaseException e)
        {
          throw new RuntimeException(String.format("Could not create initial profile definition (%s)",
            newProfileName));
        }
        catch (ValidityCheckFailedException e)
        {
          throw new RuntimeException(String.format("Could not create initial profile definition (%s)",
            newProfileName));
        }
      }
    }

    printElapsedTime(tstart, tlast, "f05");
  }

  /**
   * Verifies if all required global and profile settings are provided. If a definition is missing,
   * ActionIfMissing is called.
   * 
   * @param globalSettings the global settings to check
   * @param profileSettings a profile's settings to check
   * @param isStrict whether to throw a exception even when a default or missing indicator is available
   * @throws SettingNotFoundException
   */
  public void checkAndApplyActionIfMissing(final GlobalSettings.GlobalSettingsValueCollection globalSettings,
    final ProfileSettings.ProfileSettingsValueCollection profileSettings, final boolean isStrict)
    throws Exceptions.SettingNotFoundException
  {
    // check global settings
    this.checkAndApplyActionIfMissing(globalSettings, isStrict);

    // make a set of existing profiles
    final Set<ProfileUniqueIdentifier> allProfileUniqueIds = new HashSet<ProfileUniqueIdentifier>();
    // A profile has many values in the collection, and gathering their ids into a set checks each
    // profile once. A profile with no values at all does not appear here and is not checked.
    for (final ProfileSettings.ProfileSettingsValue profileSettingsValue : profileSettings)
    {
      allProfileUniqueIds.add(profileSettingsValue.getProfileUniqueId());
    }
    // check profile settings
    for (final ProfileUniqueIdentifier profileUniqueIdentifier : allProfileUniqueIds)
    {
      this.checkAndApplyActionIfMissing(profileSettings, profileUniqueIdentifier, isStrict);
    }
  }

  /**
   * Verifies if all required global settings are provided by globalSettings. If a global definition is missing,
   * ActionIfMissing is called.
   * 
   * @param globalSettings the global settings to check
   * @param isStrict whether to throw a exception even when a default or missing indicator is available
   */
  private void checkAndApplyActionIfMissing(final GlobalSettings.GlobalSettingsValueCollection globalSettings,
    final boolean isStrict)
  {
    // make a map from global definitions by path
    final Map<BasicPath, SettingsElementDefinition> globalDefinitions = new HashMap<BasicPath, SettingsElementDefinition>();
    // Definitions are keyed by basic path, so every provided value, including each element of an
    // indexed list, removes its definition by basic path. Whatever remains has no value at all. If
    // two definitions share a basic path, the later one from the iterator is kept.
    for (final SettingsElementDefinition globalElementDefinition : this.settingsValidator
      .getGlobalElementDefinitionIterator())
    {
      globalDefinitions.put(globalElementDefinition.getBasicPath(), globalElementDefinition);
    }
    // remove set settings from the global defined map
    for (final GlobalSettings.GlobalSettingsValue globalSettingsValue : globalSettings)
    {
      final BasicPath provided = globalSettingsValue.getPath().getBasicPath();
      globalDefinitions.remove(provided);
    }
    // apply missing action for all remaining global definitions
    for (final Map.Entry<BasicPath, SettingsElementDefinition> globalDefined : globalDefinitions.entrySet())
    {
      final BasicPath definedGlobalPath = globalDefined.getKey();
      SettingsElementDefinition globalDefinition = globalDefined.getValue();
      // Strict mode ignores ActionIfMissing. Any missing definition throws unless it is a list or
      // is contained in one.
      if (isStrict)
      {
        // for strict checking, we do not want any lists
        if (!globalDefinition.getIsContainedInList() && !globalDefinition.getIsList())
        {
          throw new Exceptions.MissingSettingException(String.format("Global definition is missing (%s)",
            definedGlobalPath.getPathAsString()));
        }
      }
      else
      {
        // In non-strict mode only THROW_ERROR fails; every other action passes without changes
        // here.
        switch (globalDefinition.getActionIfMissing())
        {
          case THROW_ERROR:
            throw new Exceptions.MissingSettingException(String.format("Global definition is missing (%s)",
              definedGlobalPath.getPathAsString()));

          default:
            break;
        }
      }
    }
  }

  /**
   * Verifies if all required profile values are provided by profileSettings. If a profile definition is missing,
   * ActionIfMissing is called.
   * 
   * @param profileSettings the profile settings to check
   * @param profileUniqueIdentifier the profile id to check
   * @param isStrict whether to throw a exception even when a default or missing indicator is available
   * @throws SettingNotFoundException
   */
  private void checkAndApplyActionIfMissing(final ProfileSettings.ProfileSettingsValueCollection profileSettings,
    final ProfileUniqueIdentifier profileUniqueIdentifier, final boolean isStrict)
    throws Exceptions.SettingNotFoundException
  {
    // make a defined map from profile definition by path
    final Map<BasicPath, SettingsElementDefinition> profileDefinedMap = new HashMap<BasicPath, SettingsElementDefinition>();
    // Same procedure as the global check, restricted to the values of the given profile.
    for (final SettingsElementDefinition profileElementDefinition : this.settingsValidator
      .getProfileElementDefinitionIterator())
    {
      profileDefinedMap.put(profileElementDefinition.getBasicPath(), profileElementDefinition);
    }
    // remove set settings from the defined profile map
    for (final ProfileSettings.ProfileSettingsValue profileSettingsValue : profileSettings
      .getProfileIterable(profileUniqueIdentifier))
    {
      final BasicPath provided = profileSettingsValue.getPath().getBasicPath();
      profileDefinedMap.remove(provided);
    }
    // apply missing action for all remaining profile definitions
    for (final Map.Entry<BasicPath, SettingsElementDefinition> profileDefined : profileDefinedMap.entrySet())
    {
      final BasicPath definedProfilePath = profileDefined.getKey();
      SettingsElementDefinition profileDefinition = profileDefined.getValue();
      // Same rule as for global definitions: strict mode exempts lists and their members and
      // throws for anything else missing.
      if (isStrict)
      {
        // we don't want lists here when checking strict
        if (!profileDefinition.getIsContainedInList() && !profileDefinition.getIsList())
        {
          throw new Exceptions.MissingSettingException(String.format("Profile definition is missing (%s)",
            definedProfilePath.getPathAsString()));
        }
      }
      else
      {
        switch (profileDefinition.getActionIfMissing())
        {
          case THROW_ERROR:
            throw new Exceptions.MissingSettingException(String.format("Profile definition is missing (%s, %s)",
              profileUniqueIdentifier, definedProfilePath.getPathAsString()));

          default:
            break;
        }
      }
    }
  }

  /**
   * Create profile definition
   * 
   * @param templateId template id to use
   * @param profileUniqueIdOverrideOrNull null to obtain profile unique id automatically, or wanted override
   * @param profileNameByUser friendly name
   * @return a new profile definition object
   * @throws SettingBaseException
   */
  public ProfileDefinition createProfileDefinition(final String templateId,
    final ProfileUniqueIdentifier profileUniqueIdOverrideOrNull, final String profileNameByUser)
    throws ValidityCheckFailedException, Exceptions.SettingBaseException
  {
    ManagedLog.i("SettingsAccessor",
      "createProfileDefinition() templateId: %s, profileNameByUser = %s", templateId, profileNameByUser);
    // The observer's next changeset id is queued in the ignore list before the adapter writes. On
    // the three caught failures it is removed again, so the queue keeps no id for a write that did
    // not happen.
    int changeSetId = this.databaseAdapter.getDatabaseObserver().getNextChangesetId();
    this.databaseUpdateChangesetIdsToIgnore.add(changeSetId);
    ProfileDefinition newProfile;
    try
    {
      newProfile = this.databaseAdapter.createProfileDefinition(
        this.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE), templateId,
        profileUniqueIdOverrideOrNull, profileNameByUser);
    }
    catch (ValidityCheckFailedException e)
    {
      // remove(Object) with a boxed Integer removes one matching value, not an element at a
      // position.
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    catch (Exceptions.SettingConsistencyException e)
    {
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    catch (SettingsDatabaseException e)
    {
      this.databaseUpdateChangesetIdsToIgnore.remove(Integer.valueOf(changeSetId));
      throw e;
    }
    // The notification passes this.changesetId, not the id queued above.
    this.onSettingsDatabaseChanged(this.changesetId);
    return newProfile;
  }

  /**
   * Moves profile at old list index to given new list index. All elements in between will be shifted accordingly.
   * 
   * @param profileDefinition the profile definition to move
   * @param newListIndex the new list index
   * @throws SettingConsistencyException
   */
  public void shiftListPositionOfProfileDefinition(final ProfileDefinition profileDefinition,
    final int newListIndex)
    throws Exceptions.SettingConsistencyException
  {
    ManagedLog
      .i("SettingsAccessor",
        "shiftListIndexOfProfileDefinition() profile: profileUniqueId: %s, profileNameByUser = %s, old index = %d  new index = %d",
        profileDefinition.getProfileUniqueId(), profileDefinition.getProfileNameByUser(),
        profileDefinition.getListIndex(), newListIndex);
    // Queue the next changeset id, write through the adapter, then notify with this.changesetId.
    this.databaseUpdateChangesetIdsToIgnore.add(this.databaseAdapter.getDatabaseObserver()
      .getNextChangesetId());
    this.databaseAdapter.shiftListPositionOfProfileDefinition(profileDefinition, newListIndex);
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  /**
   * Updates the profile definition's user-friendly name.
   * 
   * @param profileDefinition the profile definition to update
   * @param newProfileNameByUser the new name
   */
  public void updateProfileDefinition(final ProfileDefinition profileDefinition,
    final String newProfileNameByUser)
    throws ValidityCheckFailedException
  {
    ManagedLog.i("SettingsAccessor",
      "updateProfileDefinition() profileUniqueId: %s, profileNameByUser = %s",
      profileDefinition.getProfileUniqueId(), newProfileNameByUser);
    this.databaseUpdateChangesetIdsToIgnore.add(this.databaseAdapter.getDatabaseObserver()
      .getNextChangesetId());
    this.databaseAdapter.updateProfileDefinition(profileDefinition, newProfileNameByUser);
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  /**
   * Clones a profile.
   * 
   * @param clonedProfileDefinition the profile to clone
   * @param newProfileNameByUser the new profile name to set
   * @return the cloned profile definition
   */
  public ProfileDefinition cloneProfileDefinition(final ProfileDefinition clonedProfileDefinition,
    final String newProfileNameByUser)
    throws ValidityCheckFailedException, Exceptions.SettingConsistencyException
  {
    ManagedLog.i("SettingsAccessor",
      "cloneProfileDefinition() profileUniqueId: %s, profileNameByUser = %s",
      clonedProfileDefinition.getProfileUniqueId(), newProfileNameByUser);
    this.databaseUpdateChangesetIdsToIgnore.add(this.databaseAdapter.getDatabaseObserver()
      .getNextChangesetId());
    ProfileDefinition newClonedProfileDefinition = this.databaseAdapter.cloneProfileDefinition(
      clonedProfileDefinition, newProfileNameByUser);
    this.onSettingsDatabaseChanged(this.changesetId);
    return newClonedProfileDefinition;
  }

  /**
   * Deletes profileDefinitionToDelete.
   * 
   * @param profileDefinitionToDelete the profile to delete
   */
  public void deleteProfileDefinition(final ProfileDefinition profileDefinitionToDelete)
  {
    ManagedLog.i("SettingsAccessor",
      "deleteProfileDefinition() profileUniqueId: %s, profileNameByUser = %s",
      profileDefinitionToDelete.getProfileUniqueId(), profileDefinitionToDelete.getProfileNameByUser());
    // Same pattern as createProfileDefinition: queue the next changeset id, write through the
    // adapter, then notify. The current profile path is handed to the adapter along with the
    // profile to delete. A failure reading that path or deleting is reported as an error, not
    // thrown, and the notification below is sent either way.
    this.databaseUpdateChangesetIdsToIgnore.add(this.databaseAdapter.getDatabaseObserver()
      .getNextChangesetId());
    // if we delete the current profile, we need to handle this case
    try
    {
      this.databaseAdapter.deleteProfileDefinition(
        this.getIndexedPath(SettingPaths.GlobalSettingPath.CURRENT_PROFILE), profileDefinitionToDelete);
    }
    catch (Exceptions.SettingBaseException e)
    {
      ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
    }
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  // ------------------------------------------
  // Auxiliary methods for writing regular values asynchronously
  // may throw ValidityCheckFailedExceptionCollection
  // ------------------------------------------

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param globalAndProfileSettings various global and profiles settings to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalAndProfileSettingsValueCollections globalAndProfileSettings)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Overloads without a callback pass null, so no callback runs after the write.
    this.writeSettingRegularValuesAsynchronous(globalAndProfileSettings.getGlobalSettingsCollections(),
      globalAndProfileSettings.getProfileSettingsCollections(), null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param globalSettingsValues global settings to set
   * @param profileSettingsValues profiles settings to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsValues,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsValues)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    this.writeSettingRegularValuesAsynchronous(globalSettingsValues, profileSettingsValues, null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param globalSettingsValues global settings to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsValues)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    this.writeSettingRegularValuesAsynchronous(globalSettingsValues, null, null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid.
   * 
   * @param profileSettingsValues setting values to set
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsValues)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    this.writeSettingRegularValuesAsynchronous(null, profileSettingsValues, null);
  }

  /**
   * Checks the given values for validity against the specification and writes them asynchronously to the database if
   * valid, invoking the callback once the values have been written.
   * 
   * @param globalSettingsValues global settings to set
   * @param profileSettingsValues setting values to set
   * @param settingUpdateConductedCallback callback to implement when updated, invoked in context of UI thread, must not
   *          be held up (else entire UI will be blocked) or NULL
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesAsynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsValues,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsValues,
    final SettingUpdateConductedCallback settingUpdateConductedCallback)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Validation runs on the calling thread before the task is created, so an invalid value throws
    // here and nothing is written. This path queues no changeset id and does not call
    // onSettingsDatabaseChanged.
    this.settingsValidator.checkValidity(this, globalSettingsValues, profileSettingsValues);

    // asynchronous AsyncTask to write values to the database
    new AsyncTask<Object, Void, SettingUpdateConductedCallback>()
    {
      @Override
      protected SettingUpdateConductedCallback doInBackground(Object... params)
      {
        GlobalSettings.GlobalSettingsValueCollection globalSettingsValues = (GlobalSettings.GlobalSettingsValueCollection) params[0];
        ProfileSettings.ProfileSettingsValueCollection profileSettingsValues = (ProfileSettings.ProfileSettingsValueCollection) params[1];
        SettingUpdateConductedCallback settingUpdateConductedCallback = (SettingUpdateConductedCallback) params[2];

        // write synchronously
        SettingsAccessor.this.writeSettingRegularValuesSynchronousInternal(globalSettingsValues,
          profileSettingsValues);

        return settingUpdateConductedCallback;
      }

      // Runs on the main thread after the background write. The callback is optional.
      @Override
      protected void onPostExecute(SettingUpdateConductedCallback settingUpdateConductedCallback)
      {
        if (settingUpdateConductedCallback != null)
        {
          settingUpdateConductedCallback.onSettingUpdateConducted();
        }
      }
    }.execute(globalSettingsValues, profileSettingsValues, settingUpdateConductedCallback);
  }

  // ------------------------------------------
  // Auxiliary methods for writing regular values as synchronous (thus may block when accessing the database)
  // ------------------------------------------

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param globalSettingsUpdates values to set, global
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final GlobalSettings.GlobalSettingsUpdateCollection globalSettingsUpdates)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    this.writeSettingRegularValuesSynchronous(globalSettingsUpdates, null);
  }

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param profileSettingsUpdates values to set, profile
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final ProfileSettings.ProfileSettingsUpdateCollection profileSettingsUpdates)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    this.writeSettingRegularValuesSynchronous(null, profileSettingsUpdates);
  }

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param globalAndProfileSettingsUpdateCollections values to set, global and profile
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final GlobalAndProfileSettingsValueCollections globalAndProfileSettingsUpdateCollections)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    this.writeSettingRegularValuesSynchronous(globalAndProfileSettingsUpdateCollections
      .getGlobalSettingsCollections(), globalAndProfileSettingsUpdateCollections
      .getProfileSettingsCollections());
  }

  /**
   * Performs validity checks and writes the values synchronously to the database.
   * 
   * @param globalSettingsUpdates values to set, global
   * @param profileSettingsUpdates values to set, profile
   * @throws ValidityCheckFailedExceptionCollection if any check fails
   */
  public void writeSettingRegularValuesSynchronous(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsUpdates,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsUpdates)
    throws ValidityCheckFailedExceptionCollection, Exceptions.SettingNotFoundException
  {
    // Validation comes first, so a failed check queues no changeset id. The id is queued before
    // the write and the notification follows it, all on the calling thread, which blocks while the
    // database is accessed.
    this.settingsValidator.checkValidity(this, globalSettingsUpdates, profileSettingsUpdates);

    // make a new changeset id
    int changeSetId = this.databaseAdapter.getDatabaseObserver().getNextChangesetId();
    this.databaseUpdateChangesetIdsToIgnore.add(changeSetId);

    // write synchronously
    this.writeSettingRegularValuesSynchronousInternal(globalSettingsUpdates, profileSettingsUpdates);

    // ... and notify others of the change
    this.onSettingsDatabaseChanged(this.changesetId);
  }

  /**
   * Write settings synchronously, without any validity checks.
   * 
   * @param globalSettingsUpdates global setting values to set
   * @param profileSettingsUpdates profile settings values to set
   */
  private void writeSettingRegularValuesSynchronousInternal(
    final GlobalSettings.GlobalSettingsValueCollection globalSettingsUpdates,
    final ProfileSettings.ProfileSettingsValueCollection profileSettingsUpdates)
  {
    // Either collection may be null, because the single-collection overloads pass null for the
    // other.
    this.databaseAdapter.updateSettings(globalSettingsUpdates, profileSettingsUpdates);
  }
}
