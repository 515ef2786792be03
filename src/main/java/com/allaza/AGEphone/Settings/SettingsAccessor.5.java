package com.allaza.AGEphone.Settings;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundCollectionException;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalUniqueKey;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.ProfileSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Database.Entries.TemplateSettingsDatabaseEntryCollection;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseAdapter;
import com.allaza.AGEphone.Settings.Database.SettingsDatabaseObserver;
import com.allaza.AGEphone.Settings.GlobalDefaultValues.GlobalDefaultValueCollection;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.BasicPathRepository;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingsPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinitionCollection;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.Validity.DataTypeCheck;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.agephonelibrary.R;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Answers settings reads from the global, profile and template entry collections and the profile
 * definitions held in its fields. Global reads lock databaseGlobalSettings and regular profile
 * reads lock databaseProfileSettings. Template reads take no lock.
 */
public class SettingsAccessor implements SettingsDatabaseObserver.OnSettingsDatabaseChangedListener,
		ValidityCheck.ValidityCheckSettingsAccessInterface {
	/**
	 * Stays null until it is set. readCurrentProfileUniqueId() reports a usage error while it is
	 * null.
	 */
	private IndexedPath indexedPathCurrentProfile;
	private final GlobalSettingsDatabaseEntryCollection databaseGlobalSettings = new GlobalSettingsDatabaseEntryCollection();
	private final ProfileSettingsDatabaseEntryCollection databaseProfileSettings = new ProfileSettingsDatabaseEntryCollection();
	/**
	 * Not final, unlike the two collections above, and never used as a lock.
	 */
	private TemplateSettingsDatabaseEntryCollection databaseTemplateSettings = new TemplateSettingsDatabaseEntryCollection();
	private ProfileDefinitionCollection profileDefinitions = new ProfileDefinitionCollection();
	private BasicPathRepository basicPathRepository;
	private SettingsDatabaseAdapter databaseAdapter;

	/**
	 * Carries a localized message for the user and a fixed English text describing the cause.
	 */
	public class NoCurrentProfileException extends Exceptions.SettingBaseException {
		public NoCurrentProfileException() {
			super(StringFormatter.getString(R.string.no_current_profile_exception_user_message),
					"There currently is no profile active");
		}
	}

	void migrateSettings(GlobalSettings.GlobalSettingsValueCollection values, GlobalDefaultValueCollection defaultValues,
			GlobalSettings.GlobalSettingsValueCollection globalSettingsToDelete,
			ProfileSettings.ProfileSettingsUpdateCollection templateValues,
			TemplateSettings.TemplateSettingsUpdateCollection templateDefaultValues,
			Set<IndexedPath> setProfileSettingsToDelete) {
		// Receives a map of the profile definitions built at this moment. Definitions changed
		// later are not seen by the migration.
		SettingsDatabasePackageAccessor.migrateSettings(databaseAdapter, values, defaultValues, globalSettingsToDelete,
				templateValues, templateDefaultValues, setProfileSettingsToDelete, readProfileDefinitions());
	}

	/**
	 * @return Profile Unique Id of the current profile. Will return
	 *         ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID if there
	 *         currently is no active profile or if the current profile
	 *         setting was not found in global settings.
	 */
	public ProfileUniqueIdentifier readCurrentProfileUniqueId() {
		// Before initialization this returns the invalid id instead of throwing, so callers must
		// check the result.
		if (indexedPathCurrentProfile == null) {
			ErrorManager.handleKnownError(ErrorManager.KnownIssueType.USAGE_OF_UNINITIALIZED_SETTINGS_ACCESSOR,
					ErrorManager.ErrorEventType.ERROR, "SettingsAccessor",
					"Asking for current profile when SettingsAccessor is not fully initialized");
			return ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		}

		try {
			GlobalSettings.GlobalSettingsQueryForValueCollection queryCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();
			queryCollection.addGlobalSettingQueryForValue(indexedPathCurrentProfile);

			GlobalSettings.GlobalSettingsResultCollection resultCollection = readGlobalSettingRegularValues(queryCollection);

			String currentProfileUniqueIdString = resultCollection.getValue(indexedPathCurrentProfile);
			return ProfileUniqueIdentifier.get(currentProfileUniqueIdString);
		} catch (Exceptions.SettingBaseException e) {
			ErrorManager.handleKnownException(
					ErrorManager.KnownIssueType.CURRENT_PROFILE_PATH_NOT_IN_SETTINGS_DATABASE,
					ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e);
			return ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
		}
	}

	/**
	 * @return The list of all existing profile unique identifiers.
	 */
	@Override
	public LinkedList<ProfileUniqueIdentifier> readExistingProfileUniqueIds() {
		LinkedList<ProfileUniqueIdentifier> profileUniqueIds = new LinkedList<ProfileUniqueIdentifier>();

		// Keeps the iteration order of profileDefinitions.
		for (ProfileDefinition profileDefinition : profileDefinitions) {
			profileUniqueIds.add(profileDefinition.getProfileUniqueId());
		}

		return profileUniqueIds;
	}

	/**
	 * @return Map containing all existing profile definitions by profile unique
	 *         id
	 */
	public Map<ProfileUniqueIdentifier, ProfileDefinition> readProfileDefinitions() {
		Map<ProfileUniqueIdentifier, ProfileDefinition> map = new HashMap<ProfileUniqueIdentifier, ProfileDefinition>();

		for (ProfileDefinition profileDefinition : profileDefinitions) {
			// If two definitions share an id, the later one overwrites the earlier one.
			map.put(profileDefinition.getProfileUniqueId(), profileDefinition);
		}

		return map;
	}

	/**
	 * @return Map containing all existing profile definitions grouped by
	 *         template id. Only templates used by at least one profile are
	 *         contained.
	 */
	public Map<String, LinkedList<ProfileDefinition>> readProfileDefinitionsByTemplateTypeId() {
		Map<String, LinkedList<ProfileDefinition>> map = new HashMap<String, LinkedList<ProfileDefinition>>();

		// Each list keeps the iteration order of profileDefinitions. Templates used by no profile
		// never get a key.
		for (ProfileDefinition profileDefinition : profileDefinitions) {
			String templateTypeId = profileDefinition.getTemplateId();
			LinkedList<ProfileDefinition> list = map.get(templateTypeId);

			if (list == null) {
				list = new LinkedList<ProfileDefinition>();
				map.put(templateTypeId, list);
			}

			list.add(profileDefinition);
		}

		return map;
	}

	/**
	 * Read the global setting default values for the settings accessible by the
	 * supplied paths.
	 * 
	 * @param globalSettingQueries
	 *            Set of global setting paths to be read.
	 * @return GlobalSettingsResultCollection containing the results
	 * 
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingDefaultValues(
			GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries)
			throws EntryNotFoundCollectionException {
		// Missing paths are collected rather than thrown at the first one. The caller then learns
		// about every missing path at once, and the partial results are discarded.
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();
			List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

			// An empty query collection yields an empty result and no exception.
			for (GlobalSettings.GlobalSettingQueryForValue globalSettingQuery : globalSettingQueries) {
				try {
					IndexedPath indexedPath = globalSettingQuery.getPath();
					UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(indexedPath);
					globalSettingsResultCollection.addGlobalSettingResult(indexedPath,
							databaseGlobalSettings.getEntry(uniqueKey).getDefaultValue());
				} catch (EntryNotFoundException e) {
					listFailedQueries.add(e);
				} catch (Exceptions.SettingConsistencyException e) {
					throw new RuntimeException();
				}
			}

			if (!listFailedQueries.isEmpty()) {
				throw new EntryNotFoundCollectionException(listFailedQueries);
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the global setting default values for all existing global settings.
	 * 
	 * @return GlobalSettingsResultCollection containing the results
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingDefaultValues() {
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();

			try {
				for (GlobalSettingsDatabaseEntry databaseEntry : databaseGlobalSettings) {
					IndexedPath indexedPath = databaseEntry.getPath();
					BasicPath basicPath = indexedPath.getBasicPath();

					boolean includeSetting = true;

					// Decides whether a list element's default is reported. For each list level
					// the element's index is checked against that list's default element count,
					// starting at the innermost list and moving outward. Example: indices {0, 4}
					// with an innermost default count of "3" gives 4 >= 3, so the element is left
					// out even though it has a database entry.
					try {
						// Skip list elements whose index lies beyond the default list count
						if (basicPath.getElementDefinition().getIsContainedInList()) {
							int[] listIndices = indexedPath.retrieveListIndices();
							int maxListIndex = listIndices.length - 1;

							BasicPath basicParentPath = basicPath.getNextListBasicParentPath();

							while (basicParentPath != null) {
								// The count path of each enclosing list takes its indices from the
								// first maxListIndex entries of listIndices. maxListIndex drops by
								// one per level so that each level compares its own index.
								IndexedPath indexedParentPath = basicParentPath.getListCountPathOrNull()
										.createIndexedPath(maxListIndex, listIndices);

								GlobalSettingsDatabaseEntry entry = databaseGlobalSettings
										.getEntry(new GlobalUniqueKey(indexedParentPath));

								// The default count is stored as a string. A non-numeric value
								// throws NumberFormatException, which the catch below does not
								// handle.
								int numberOfElementsInList = Integer.parseInt(entry.getDefaultValue());

								if (listIndices[maxListIndex] >= numberOfElementsInList) {
									includeSetting = false;
									break;
								}

								--maxListIndex;
								basicParentPath = basicParentPath.getNextListBasicParentPath();
							}
						}
					} catch (Exceptions.SettingBaseException e) {
						includeSetting = false;
						ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, "SettingsAccessor", e);
					}

					if (includeSetting) {
						globalSettingsResultCollection.addGlobalSettingResult(indexedPath,
								databaseEntry.getDefaultValue());
					}
				}
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException();
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the regular global setting values for the settings accessible by the
	 * supplied paths.
	 * 
	 * @param globalSettingQueries
	 *            Set of global setting paths to be read.
	 * @return GlobalSettingsResultCollection containing the results
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingRegularValues(
			GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries)
			throws EntryNotFoundCollectionException {
		// Same contract as the default-value variant, but it returns each entry's current value.
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();
			List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

			// Missing paths are gathered so that a single EntryNotFoundCollectionException lists
			// all of them.
			for (GlobalSettings.GlobalSettingQueryForValue globalSettingQuery : globalSettingQueries) {
				try {
					IndexedPath indexedPath = globalSettingQuery.getPath();
					UniqueKey uniqueKey = GlobalSettingsDatabaseEntry.createUniqueKey(indexedPath);
					GlobalSettingsDatabaseEntry entry = databaseGlobalSettings.getEntry(uniqueKey);
					// Reads the current value, not the default one.
					globalSettingsResultCollection.addGlobalSettingResult(indexedPath, entry.getValue());
				} catch (EntryNotFoundException e) {
					listFailedQueries.add(e);
				} catch (Exceptions.SettingConsistencyException e) {
					throw new RuntimeException();
				}
			}

			if (!listFailedQueries.isEmpty()) {
				throw new EntryNotFoundCollectionException(listFailedQueries);
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the regular value for all global settings
	 * 
	 * @return GlobalSettingsResultCollection containing the results
	 */
	public GlobalSettings.GlobalSettingsResultCollection readGlobalSettingRegularValues() {
		synchronized (databaseGlobalSettings) {
			GlobalSettings.GlobalSettingsResultCollection globalSettingsResultCollection = new GlobalSettings.GlobalSettingsResultCollection();

			try {
				for (GlobalSettingsDatabaseEntry entry : databaseGlobalSettings) {
					// Every stored global entry is returned, including list elements beyond their
					// list count.
					globalSettingsResultCollection.addGlobalSettingResult(entry.getPath(), entry.getValue());
				}
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException(e);
			}

			return globalSettingsResultCollection;
		}
	}

	/**
	 * Read the profile setting default values for the settings accessible by
	 * the supplied paths.
	 * 
	 * @param profileSettingQueries
	 *            Set of profile setting paths to be read.
	 * @return ProfileSettingsResultCollection containing the results
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingDefaultValues(
			ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries)
			throws EntryNotFoundCollectionException {
		ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();
		List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

		// Profile defaults are not stored per profile. They are looked up in the template named by
		// the profile's definition, so profiles sharing a template share their defaults.
		for (ProfileSettings.ProfileSettingQueryForValue profileSettingQuery : profileSettingQueries) {
			try {
				ProfileUniqueIdentifier profileUniqueId = profileSettingQuery.getProfileUniqueId();
				IndexedPath indexedPath = profileSettingQuery.getPath();
				ProfileDefinition profileDefinition = profileDefinitions.getProfileDefinition(profileUniqueId);
				String templateId = profileDefinition.getTemplateId();
				TemplateSettingsDatabaseEntry entry = databaseTemplateSettings.getEntry(templateId, indexedPath);
				profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, indexedPath,
						entry.getValue());
			} catch (EntryNotFoundException e) {
				listFailedQueries.add(e);
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException();
			}
		}

		if (!listFailedQueries.isEmpty()) {
			throw new EntryNotFoundCollectionException(listFailedQueries);
		}

		return profileSettingsResultCollection;
	}

	/**
	 * Read the profile setting default values for all profile settings of the
	 * given profile unique Id.
	 * 
	 * @param profileUniqueId
	 *            Profile whose template default values are read.
	 * @return ProfileSettingsResultCollection containing the results
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingDefaultValues(
			ProfileUniqueIdentifier profileUniqueId) throws Exceptions.SettingBaseException {
		ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();

		String templateId;

		// An unknown profile id is reported as a bug, and an empty collection is returned instead
		// of an exception.
		try {
			templateId = profileDefinitions.getProfileDefinition(profileUniqueId).getTemplateId();
		} catch (NullPointerException e) {
			ErrorManager.handleKnownException(
					ErrorManager.KnownIssueType.NPE_IN_SETTINGS_ACCESSOR_READ_PROFILE_SETTING_DEFAULT_VALUES,
					ErrorManager.ErrorEventType.BUG, "SettingsAccessor", e);

			return profileSettingsResultCollection;
		}

		// Every entry of the template is returned and tagged with the requested profile id.
		Collection<TemplateSettingsDatabaseEntry> templateEntries = databaseTemplateSettings
				.getTemplateSettings(templateId).values();

		for (TemplateSettingsDatabaseEntry entry : templateEntries) {
			profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, entry.getPath(), entry.getValue());
		}

		return profileSettingsResultCollection;
	}

	/**
	 * Read the profile setting regular values for the settings accessible by
	 * the supplied paths.
	 * 
	 * @param profileSettingQueries
	 *            Set of profile setting paths to be read.
	 * @return ProfileSettingsResultCollection containing the results
	 * @throws EntryNotFoundCollectionException
	 *             Exception containing a list of settings which could not be
	 *             found.
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingRegularValues(
			ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries)
			throws EntryNotFoundCollectionException {
		// Holds the profile lock for the whole batch, so all results come from one consistent
		// state.
		synchronized (databaseProfileSettings) {
			ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();
			List<EntryNotFoundException> listFailedQueries = new LinkedList<EntryNotFoundException>();

			for (ProfileSettings.ProfileSettingQueryForValue profileSettingQuery : profileSettingQueries) {
				try {
					ProfileUniqueIdentifier profileUniqueId = profileSettingQuery.getProfileUniqueId();
					IndexedPath indexedPath = profileSettingQuery.getPath();
					UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, indexedPath);
					ProfileSettingsDatabaseEntry entry = databaseProfileSettings.getEntry(uniqueKey);
					profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, indexedPath,
							entry.getValue());
				} catch (EntryNotFoundException e) {
					listFailedQueries.add(e);
				} catch (Exceptions.SettingConsistencyException e) {
					throw new RuntimeException();
				}
			}

			if (!listFailedQueries.isEmpty()) {
				throw new EntryNotFoundCollectionException(listFailedQueries);
			}

			return profileSettingsResultCollection;
		}
	}

	/**
	 * Read the profile setting regular values for all profile settings of the
	 * given profile unique Id.
	 * 
	 * @param profileUniqueId
	 *            Profile whose settings are read.
	 * @return ProfileSettingsResultCollection containing the results
	 */
	public ProfileSettings.ProfileSettingsResultCollection readProfileSettingRegularValues(
			ProfileUniqueIdentifier profileUniqueId) throws SettingsValidator.SettingsValidityException {
		synchronized (databaseProfileSettings) {
			ProfileSettings.ProfileSettingsResultCollection profileSettingsResultCollection = new ProfileSettings.ProfileSettingsResultCollection();

			try {
				// Scans the entries of all profiles and keeps those of the requested one. An
				// unknown id gives an empty result.
				for (ProfileSettingsDatabaseEntry entry : databaseProfileSettings) {
					if (entry.getProfileUniqueId().equals(profileUniqueId)) {
						profileSettingsResultCollection.addProfileSettingResult(profileUniqueId, entry.getPath(),
								entry.getValue());
					}
				}
			} catch (Exceptions.SettingConsistencyException e) {
				throw new RuntimeException();
			}

			return profileSettingsResultCollection;
		}
	}

	public String readCurrentProfileStringValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException, NoCurrentProfileException {
		return readCurrentProfileValue(settingPath);
	}

	public String readCurrentProfileStringValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, NoCurrentProfileException {
		return readCurrentProfileValue(settingSubPath);
	}

	public String readCurrentProfileStringValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			NoCurrentProfileException {
		return readCurrentProfileValue(settingSubPath);
	}

	public List<String> readCurrentProfileStringList(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		// The list is resolved through the repository to its basic path, and then read for the
		// current profile.
		BasicPath listPath = basicPathRepository.getBasicPath(settingPath.getPath());
		return readCurrentProfileStringList(listPath);
	}

	public List<String> readCurrentProfileStringList(BasicPath listPath) throws EntryNotFoundException,
			NoCurrentProfileException {
		ProfileUniqueIdentifier profileUniqueId = readCurrentProfileUniqueId();

		// Compared by identity with the constant that readCurrentProfileUniqueId() returns on
		// failure. That failure becomes NoCurrentProfileException here instead of a lookup with an
		// invalid id.
		if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
			throw new NoCurrentProfileException();
		}

		return readProfileStringList(profileUniqueId, listPath);
	}

	public int readCurrentProfileIntValue(SettingPaths.ProfileSettingPath settingPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileIntValue(indexedPath);
	}

	public int readCurrentProfileIntValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		// Builds the indexed path without explicit indices.
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileIntValue(indexedSettingSubPath);
	}

	public int readCurrentProfileIntValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		String valueString = readCurrentProfileValue(settingSubPath);

		try {
			// A non-numeric or null value is reported as InvalidConversionException rather than
			// NumberFormatException.
			return Integer.parseInt(valueString);
		} catch (NumberFormatException e) {
			throw new ProfileSettings.InvalidConversionException();
		}
	}

	public boolean readCurrentProfileBooleanValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileBooleanValue(indexedPath);
	}

	public boolean readCurrentProfileBooleanValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileBooleanValue(indexedSettingSubPath);
	}

	public boolean readCurrentProfileBooleanValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		String valueString = readCurrentProfileValue(settingSubPath);

		// This check is needed because Boolean.parseBoolean returns false for any string other
		// than "true" and never fails. Without it, a malformed value would read silently as false.
		if (!DataTypeCheck.checkIfStringIsBoolean(valueString)) {
			throw new ProfileSettings.InvalidConversionException();
		}

		return Boolean.parseBoolean(valueString);
	}

	private String readCurrentProfileValue(SettingPaths.ProfileSettingPath settingPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileValue(indexedPath);
	}

	private String readCurrentProfileValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, NoCurrentProfileException {
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileValue(indexedSettingSubPath);
	}

	private String readCurrentProfileValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			NoCurrentProfileException {
		// readCurrentProfileUniqueId() takes and releases the databaseGlobalSettings lock before
		// the databaseProfileSettings lock is taken here, so this thread never holds both locks at
		// once.
		ProfileUniqueIdentifier profileUniqueId = readCurrentProfileUniqueId();

		// Compared by identity. Every failure path of readCurrentProfileUniqueId() returns this
		// very constant.
		if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID) {
			throw new NoCurrentProfileException();
		}

		synchronized (databaseProfileSettings) {
			UniqueKey uniqueKey = ProfileSettingsDatabaseEntry.createUniqueKey(profileUniqueId, settingSubPath);

			ProfileSettingsDatabaseEntry entry = databaseProfileSettings.getEntry(uniqueKey);

			return entry.getValue();
		}
	}

	public String readCurrentProfileStringDefaultValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		return readCurrentProfileDefaultValue(settingPath);
	}

	public String readCurrentProfileStringDefaultValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		return readCurrentProfileDefaultValue(settingSubPath);
	}

	public String readCurrentProfileStringDefaultValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		return readCurrentProfileDefaultValue(settingSubPath);
	}

	public int readCurrentProfileIntDefaultValue(SettingPaths.ProfileSettingPath settingPath)
			throws EntryNotFoundException, SettingPathInconsistencyException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedPath = SettingsPath.getIndexedPath(this, settingPath);
		return readCurrentProfileIntDefaultValue(indexedPath);
	}

	public int readCurrentProfileIntDefaultValue(BasicPath settingSubPath) throws EntryNotFoundException,
			SettingPathInconsistencyException, ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		IndexedPath indexedSettingSubPath = settingSubPath.createIndexedPath();
		return readCurrentProfileIntDefaultValue(indexedSettingSubPath);
	}

	public int readCurrentProfileIntDefaultValue(IndexedPath settingSubPath) throws EntryNotFoundException,
			ProfileSettings.InvalidConversionException, NoCurrentProfileException {
		String valueString = readCurrentProfileDefaultValue(settingSubPath);

		try {
			// Same conversion rule as the regular int read: unparsable text becomes
			// InvalidConversionException.
			return Integer.parseInt(valueString);
		} catch (NumberFormatException e) {
			throw new ProfileSettings.InvalidConversionException();
		}
	}

}
