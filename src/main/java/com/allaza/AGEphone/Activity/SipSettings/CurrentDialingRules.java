/*
 * Manages the ordered list of call-routing rules stored in one profile's settings. Each rule lives
 * under ten indexed setting paths at its slot number, and a separate count path says how many
 * slots are in use. CurrentDialingRules loads a profile's rules and picks the first one whose
 * condition matches a dialed number. Its static methods add, delete and swap rules by reading the
 * affected slots, rewriting them at new indexes and writing the count back asynchronously.
 * DialingRules is an in-memory copy that callers edit and then flush into an update collection.
 * Writes through fillSettingDataForDatabaseUpdate require a rule's data index to equal the slot of
 * the paths it is written to.
 */
package com.allaza.AGEphone.Activity.SipSettings;

import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialingRuleData;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules.CurrentDialingRule.DialingRuleIndexedPathCollection;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AutoAnswerMode;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.RingTonePlayer;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Exceptions.SettingNotFoundException;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsResultCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsUpdateCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.ProfileSettingsValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.SpecificProfileSettingsQueryForValueCollection;
import com.allaza.AGEphone.Settings.ProfileSettings.SpecificProfileSettingsResultCollection;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.Locale;

/**
 * A loaded instance holds the rules as read at construction; the list changes again only through
 * updateUsedSettings.
 */
public class CurrentDialingRules 
{
	/**
	 * Maximum number of rules.
	 */
	public static final int MAXIMUM_RULE_COUNT = 10;
	
	private static final String LOG_TAG = "DialingRules";
	/**
	 * Editable in-memory list of one profile's rules. Delete and swap change only the list and
	 * each rule's index and paths. Nothing is stored until fillSettingDataWithStoredSettings adds
	 * the values to an update collection, which the caller then writes.
	 */
	public static class DialingRules
	{
		private static final String LOG_TAG = "DialingRules";
		
		/**
		 * Rules in slot order; after each edit method, every rule's index equals its position in
		 * this list.
		 */
		private LinkedList<DialingRule> dialingRules = new LinkedList<>();
		/**
		 * Path of the rule count setting, resolved once in the constructor; null if resolution
		 * failed.
		 */
		private IndexedPath indexedPathDialingRuleCount;
		
		/**
		 * Builds an empty list; rules appear only after updateUsedSettings is given a value
		 * collection.
		 */
		public DialingRules(SettingsAccessor settingsAccessor)
		{
			indexedPathDialingRuleCount = createDialingRuleCountIndexedPath(settingsAccessor);
		}
		
		/**
		 * Queries the count and every rule slot of the profile in one read, sizing the query from
		 * the stored count, then builds the list from the results. A failure while building or
		 * running the query is reported as a bug and leaves the list empty.
		 */
		public DialingRules(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId)
		{
			this(settingsAccessor);

			try
			{
				ProfileSettingsQueryForValueCollection queryCollection = new ProfileSettingsQueryForValueCollection();
				fillSettingDataForDatabaseQuery(settingsAccessor, profileUniqueId, queryCollection, false);
				ProfileSettingsResultCollection queriedResults = settingsAccessor.readProfileSettingRegularValues(queryCollection);
				
				updateUsedSettings(settingsAccessor, profileUniqueId, queriedResults);
			}
			catch (SettingBaseException e)			
			{
				ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e);
			}
		}
		
		public int getCount() 
		{
			return dialingRules.size();
		}

		/**
		 * An index outside 0..count-1 is not caught here, because LinkedList.get throws
		 * IndexOutOfBoundsException. A null rule, or a rule without data, gives an empty string
		 * after a warning.
		 */
		public String getDialingRuleName(int index)
		{
			DialingRule dialingRule = dialingRules.get(index);

			if (dialingRule == null || dialingRule.dialingRuleData == null)
			{
				ErrorManager.handleError(ErrorEventType.WARNING, LOG_TAG, "dialingRule or dialingRuleData is null. instead use empty string");
				return "";
			}
			else
				return dialingRules.get(index).dialingRuleData.name;
		}

		/**
		 * Removes the rule and renumbers every later rule to its new position, so its paths and
		 * index match the slot it will be written to. Example: with rules at 0..3, deleting 1
		 * moves the old rules 2 and 3 to positions 1 and 2 and rebuilds their paths for those
		 * slots.
		 */
		public void deleteDialingRule(SettingsAccessor settingsAccessor, int index)
		{
			dialingRules.remove(index);

			for (int position = index; position < dialingRules.size(); position++)
				dialingRules.get(position).updateIndex(settingsAccessor, position);
		}

		/**
		 * Exchanges two positions and gives each rule the index and paths of its new slot.
		 * Example: indexFirst 1 and indexSecond 3 become 3 and 1. The rule at 3 is removed, then
		 * the one at 1, and after renumbering they are inserted at 1 and 3, restoring the list
		 * length.
		 */
		public void swapDialingRules(SettingsAccessor settingsAccessor, int indexFirst, int indexSecond)
		{
			// The higher index is removed first so the lower one stays valid
			if (indexSecond >= indexFirst)
			{
				int tmpIndex = indexFirst;
				indexFirst = indexSecond;
				indexSecond = tmpIndex;
			}

			DialingRule dialingRuleFirst = dialingRules.remove(indexFirst);
			DialingRule dialingRuleSecond = dialingRules.remove(indexSecond);
			
			// Each rule takes the slot the other had, so its paths and index are rebuilt before it
			// is reinserted.
			dialingRuleSecond.updateIndex(settingsAccessor, indexFirst);
			dialingRuleFirst.updateIndex(settingsAccessor, indexSecond);

			// The lower slot is filled first, because in the shortened list the higher target is
			// only correct once the lower gap is closed. With e0, e2, e4 left, adding A at 1 and
			// then B at 3 gives e0, A, e2, B, e4.
			dialingRules.add(indexSecond, dialingRuleFirst); 
			dialingRules.add(indexFirst, dialingRuleSecond); 
	}

		/**
		 * Rebuilds the list from a value collection that must hold the count and all ten paths of
		 * every counted slot. The list is cleared first, so a failed count read leaves it empty.
		 * If a rule cannot be read, the exception ends the loop and the rules read so far are
		 * kept.
		 */
		public void updateUsedSettings(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsValueCollection profileSettings)
		{
			try
			{
				dialingRules.clear();
				int count = profileSettings.getIntValue(profileUniqueId, indexedPathDialingRuleCount);

				for (int index = 0; index < count; index++)
					dialingRules.add(new DialingRule(settingsAccessor, profileUniqueId, profileSettings, index));
			} 
			catch (SettingBaseException e) 
			{
				ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
			}
		}

		/**
		 * Delegates to the static outer query builder. That builder sizes the query from the
		 * stored count, or from the default count when useDefaultValues is set.
		 */
		public void fillSettingDataForDatabaseQuery(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsQueryForValueCollection profileSettingQueries, boolean useDefaultValues) throws SettingBaseException
		{
			CurrentDialingRules.fillSettingDataForDatabaseQuery(settingsAccessor, profileUniqueId, profileSettingQueries, useDefaultValues);
		}

		/**
		 * Writes the list size as the new count and then each rule at its current slot. Slots at
		 * or past the new count are not written.
		 */
		public void fillSettingDataWithStoredSettings(ProfileUniqueIdentifier profileUniqueId, ProfileSettingsUpdateCollection profileSettingValues)
		{
			profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPathDialingRuleCount, dialingRules.size());

			for (DialingRule dialingRule : dialingRules)
				dialingRule.fillSettingDataWithStoredSettings(profileUniqueId, profileSettingValues);
		}

		@Override
		public String toString()
		{
			return dialingRules.toString();
		}

		/**
		 * One cached rule together with the paths of the slot it will be written to.
		 */
		private static class DialingRule
		{
			private static final String LOG_TAG = DialingRule.class.getSimpleName();
			
			private DialingRuleIndexedPathCollection indexedPaths;
			private DialingRuleData dialingRuleData;
			
			/**
			 * Keeps the rule's index and paths in step so the index check in
			 * fillSettingDataForDatabaseUpdate passes. If the paths cannot be resolved, the old
			 * paths and index remain and the error is logged.
			 */
			public void updateIndex(SettingsAccessor settingsAccessor, int index)
			{
				try
				{
					indexedPaths = new DialingRuleIndexedPathCollection(settingsAccessor, index);
					dialingRuleData.index = index;
				} 
				catch (SettingBaseException e) 
				{
					ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
				}
			}
							
			/**
			 * Reads this slot from values already queried. Unlike the CurrentDialingRule
			 * constructors, it lets setting errors propagate to the caller.
			 */
			public DialingRule(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsValueCollection profileSettings, int index) throws SettingBaseException 
			{
				indexedPaths = new DialingRuleIndexedPathCollection(settingsAccessor, index);
				dialingRuleData = CurrentDialingRule.readQueriedResults(profileSettings, profileUniqueId, settingsAccessor, indexedPaths);
			}
			
			/**
			 * On a mismatch between data index and path index, the error is reported as a bug and
			 * nothing is added for this rule.
			 */
			public void fillSettingDataWithStoredSettings(ProfileUniqueIdentifier profileUniqueId, ProfileSettingsUpdateCollection profileSettingValues)
			{
				try 
				{
					CurrentDialingRule.fillSettingDataForDatabaseUpdate(profileUniqueId, profileSettingValues, dialingRuleData, indexedPaths);
				} 
				catch (SettingPathInconsistencyException e) 
				{
					ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e);
				}
			}

			@Override
			public String toString()
			{
				return dialingRuleData.toString();
			}
		}
	}
	
	/**
	 * Rules in slot order; getFirstMatchingRule depends on this order.
	 */
	private LinkedList<CurrentDialingRule> dialingRules = new LinkedList<>();
	private IndexedPath indexedPathDialingRuleCount;

	/**
	 * An invalid profile id yields an empty list without touching storage and leaves the count
	 * path unset. Otherwise the count and all rule slots are queried once, and then
	 * storeQueryResults builds each rule.
	 */
	public CurrentDialingRules(ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor)
	{
		if (profileUniqueId == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
			resetToBasicDefaultValues();
		else
		{
			try
			{
				indexedPathDialingRuleCount = createDialingRuleCountIndexedPath(settingsAccessor);
				
				// The query is sized from the stored count, not the default count.
				SpecificProfileSettingsQueryForValueCollection queryCollection = fillSettingDataForDatabaseQuery(new SpecificProfileSettingsQueryForValueCollection(profileUniqueId), settingsAccessor, false);

				SpecificProfileSettingsResultCollection queriedResults = new SpecificProfileSettingsResultCollection(queryCollection, settingsAccessor);
				storeQueryResults(queriedResults, settingsAccessor);
			}
			catch (SettingBaseException e)			
			{
				ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
			}
		}
	}
	
	public CurrentDialingRules(SettingsAccessor settingsAccessor)
	{
		this(settingsAccessor.readCurrentProfileUniqueId(), settingsAccessor);
	}

	/**
	 * Only the count is taken from queryResult; each CurrentDialingRule is built by its own read
	 * of its slot from the store. A failure reading the count leaves an empty list. A rule whose
	 * read fails is logged inside its constructor and still added.
	 */
	private void storeQueryResults(SpecificProfileSettingsResultCollection queryResult, SettingsAccessor settingsAccessor)
	{
		if (queryResult.getProfileUniqueId() == ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
			resetToBasicDefaultValues();
		else
		{
			dialingRules = new LinkedList<>();
			
			try
			{
				int count = queryResult.getIntValue(indexedPathDialingRuleCount);
				
				for (int index = 0; index < count; index++)
				{
					CurrentDialingRule currentDialingRule = new CurrentDialingRule(settingsAccessor, queryResult.getProfileUniqueId(), index);
					dialingRules.add(currentDialingRule);
				}
			} 
			catch (SettingBaseException e) 
			{
				ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
			}
		}
	}

	/**
	 * Convenience form that takes the profile id from the collection and returns that collection
	 * for chaining.
	 */
	public static SpecificProfileSettingsQueryForValueCollection fillSettingDataForDatabaseQuery(SpecificProfileSettingsQueryForValueCollection queryCollection, SettingsAccessor settingsAccessor, boolean useDefaultValues) throws SettingBaseException
	{
		fillSettingDataForDatabaseQuery(settingsAccessor, queryCollection.getProfileUniqueId(), queryCollection, useDefaultValues);
		
		return queryCollection;
	}
	
	/**
	 * Adds the count path and, for each slot below the count, the ten rule paths. The count comes
	 * from the store or from its default. For a count of 3 the query holds 1 + 3 × 10 = 31 paths.
	 */
	public static void fillSettingDataForDatabaseQuery(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsQueryForValueCollection profileSettingQueries, boolean useDefaultValues) throws SettingBaseException
	{
		IndexedPath indexedPathCount = createDialingRuleCountIndexedPath(settingsAccessor);
		profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPathCount);

		int count = (useDefaultValues) ? settingsAccessor.readProfileIntDefaultValue(profileUniqueId, indexedPathCount) : settingsAccessor.readProfileIntValue(profileUniqueId, indexedPathCount);
		
		for (int i = 0; i < count; i++)
			CurrentDialingRule.fillSettingDataForDatabaseQuery(settingsAccessor, profileUniqueId, profileSettingQueries, i);
	}

	/**
	 * Adds the ten values of a rule to an update collection, storing enum fields by name. A
	 * non-null override writes the rule into that slot instead of its own. Unlike
	 * fillSettingDataForDatabaseUpdate, no index check is made here.
	 */
	public static void fillSettingDataWithStoredSettings(CurrentDialingRule dialingRule, Integer dialingRuleIndexOverrideOrNull, SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsUpdateCollection profileSettingValues) throws SettingBaseException
	{
		DialingRuleIndexedPathCollection indexPaths = new DialingRuleIndexedPathCollection(settingsAccessor, (dialingRuleIndexOverrideOrNull != null) ? dialingRuleIndexOverrideOrNull : dialingRule.getIndex());
		
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathName, dialingRule.getName());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathDialBehavior, dialingRule.getDialBehavior().toString());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathRingtoneUri, dialingRule.getRingtoneUri());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathAutoAnswerMode, dialingRule.getAutoAnswerMode().toString());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathConditionType, dialingRule.getConditionType().toString());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathDigitCountConditionOperator, dialingRule.getDigitCountCondition().getOperator().toString());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathDigitCountConditionDigitCount, dialingRule.getDigitCountCondition().getDigitCount());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathStringComparisonConditionOperator, dialingRule.getStringComparisonCondition().getOperator().toString());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathStringComparisonConditionStringToCompare, dialingRule.getStringComparisonCondition().getStringToCompare());
		profileSettingValues.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPaths.indexedPathRegularExpressionConditionRegularExpression, dialingRule.getRegularExpressionCondition().getRegularExpression());
	}

	/**
	 * Same as DialingRules.updateUsedSettings, except that each CurrentDialingRule catches its own
	 * read errors, so one failing rule does not stop the loop.
	 */
	public void updateUsedSettings(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsValueCollection profileSettings) throws SettingNotFoundException
	{
		try
		{
			dialingRules.clear();
			int count = profileSettings.getIntValue(profileUniqueId, indexedPathDialingRuleCount);

			for (int index = 0; index < count; index++)
				dialingRules.add(new CurrentDialingRule(settingsAccessor, profileUniqueId, profileSettings, index));
		} 
		catch (SettingBaseException e) 
		{
			ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
		}
	}
	
	/**
	 * Resolves the count path. On failure it reports a critical error and returns null.
	 */
	public static IndexedPath createDialingRuleCountIndexedPath(SettingsAccessor settingsAccessor)
	{
		try
		{
			return settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_COUNT);
		}
		catch (SettingBaseException e) 
		{
			ErrorManager.handleException(ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
		}
		
		return null;
	}

	/**
	 * Empties the list; the count path is left as it is.
	 */
	private void resetToBasicDefaultValues()
	{
		dialingRules.clear();
	}

	public int getDialingRuleCount()
	{
		return dialingRules.size();
	}

	/**
	 * Throws IndexOutOfBoundsException for an index outside 0..count-1.
	 */
	public CurrentDialingRule getDialingRule(int index) throws IndexOutOfBoundsException
	{
		return dialingRules.get(index);
	}
	
	/**
	 * Returns the first rule in slot order whose condition matches, or null when none does. A null
	 * number throws NullPointerException.
	 */
	public CurrentDialingRule getFirstMatchingRule(String dialedNumber)
	{
		CurrentDialingRule ruleToUse = null;
		
		if (dialedNumber == null)
			throw new NullPointerException();
	
		// Dashes are stripped so the rules are matched against the plain number.
		dialedNumber = dialedNumber.replaceAll("-", "");				
		
		// Example: "555-1234" becomes "5551234", which has seven characters. A digit-count rule "=
		// 7" in slot 0 therefore wins over any later rule that also matches.
		for (CurrentDialingRule dialingRule : dialingRules)
		{
			if (dialingRule.doesRuleMatch(dialedNumber))
			{
				ruleToUse = dialingRule;
				break;
			}
		}
		
		return ruleToUse;
	}

	/**
	 * Clears the caller's list and fills it with the DialingRuleData objects of a fresh load of
	 * the profile. These are the objects the loaded rules hold, not copies. An invalid profile id
	 * gives an empty list.
	 */
	public static void readCurrentDialingRuleData(SettingsAccessor settingsAcessor, ProfileUniqueIdentifier profileUniqueId, LinkedList<DialingRuleData> listToFill)
	{
		listToFill.clear();
		CurrentDialingRules dialingRules = new CurrentDialingRules(profileUniqueId, settingsAcessor);
		
		for (CurrentDialingRule dialingRule : dialingRules.dialingRules)
			listToFill.add(dialingRule.getRuleData());
	}

	/**
	 * Removes a slot from storage by shifting every later rule down one slot and lowering the
	 * count. An index at or past the stored count returns without writing. Example with count 4
	 * and index 1: slots 2 and 3 are read, written to slots 1 and 2, and the count becomes 3.
	 */
	public static void deleteDialingRule(SettingsAccessor settingsAcessor, ProfileUniqueIdentifier profileUniqueId, int dialingRuleIndexToDelete) throws SettingBaseException
	{
		IndexedPath indexPathDialingRuleCount = CurrentDialingRules.createDialingRuleCountIndexedPath(settingsAcessor);
		int originalRuleCount = settingsAcessor.readProfileIntValue(profileUniqueId,  indexPathDialingRuleCount);
		
		if (dialingRuleIndexToDelete >= originalRuleCount)
			return;
		
		ProfileSettingsQueryForValueCollection queryCollection = new ProfileSettingsQueryForValueCollection();
		// Holds the paths of slots index..count-1, so entry k is slot index + k; for count 4 and
		// index 1 that is three entries, for slots 1 to 3.
		DialingRuleIndexedPathCollection[] indexedPathsArray = new DialingRuleIndexedPathCollection[(originalRuleCount - dialingRuleIndexToDelete)];
		ProfileSettingsUpdateCollection updateCollection = new ProfileSettingsUpdateCollection();
		
		for (int index = dialingRuleIndexToDelete; index < originalRuleCount; index++)
			indexedPathsArray[index - dialingRuleIndexToDelete] = new DialingRuleIndexedPathCollection(settingsAcessor, index);

		// Only the slots after the deleted one are queried; the deleted slot's values are
		// overwritten, not read.
		for (int index = (dialingRuleIndexToDelete + 1); index < originalRuleCount; index++)
		{
			DialingRuleIndexedPathCollection indexedPathsToAddAsQuery = new DialingRuleIndexedPathCollection(settingsAcessor, index);
			indexedPathsArray[index - dialingRuleIndexToDelete] = indexedPathsToAddAsQuery;
			
			CurrentDialingRule.fillSettingDataForDatabaseQuery(settingsAcessor, profileUniqueId, queryCollection, indexedPathsToAddAsQuery);
		}
		
		ProfileSettingsResultCollection queriedResults = settingsAcessor.readProfileSettingRegularValues(queryCollection);
		
		// The count is lowered in the same update as the shifted values.
		updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPathDialingRuleCount, (originalRuleCount - 1));
		
		for (int sourceIndex = (dialingRuleIndexToDelete + 1); sourceIndex < originalRuleCount; sourceIndex++)
		{
			// The source is entry k+1 and the destination is entry k, the slot just below. The
			// index is set to the destination slot before writing, so the consistency check in
			// fillSettingDataForDatabaseUpdate passes.
			DialingRuleData sourceRuleData = CurrentDialingRule.readQueriedResults(queriedResults, profileUniqueId, settingsAcessor, indexedPathsArray[sourceIndex - dialingRuleIndexToDelete]);
			DialingRuleIndexedPathCollection destinationIndexedPaths = indexedPathsArray[sourceIndex - (dialingRuleIndexToDelete + 1)];

			sourceRuleData.index = sourceIndex - 1;
			
			CurrentDialingRule.fillSettingDataForDatabaseUpdate(profileUniqueId, updateCollection, sourceRuleData, destinationIndexedPaths);
		}

		try 
		{
			// The write is asynchronous. A validity failure is logged here, while errors from the
			// earlier reads propagate to the caller.
			settingsAcessor.writeSettingRegularValuesAsynchronous(updateCollection);
		} 
		catch (ValidityCheckFailedExceptionCollection e) 
		{
			ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
		}
	}

	/**
	 * Exchanges the stored values of two slots. Both are read in one query, each rule's index is
	 * set to the other slot, and each rule is written to the other's paths. Errors are logged, not
	 * thrown.
	 */
	public static void swapDialingRules(SettingsAccessor settingsAcessor, ProfileUniqueIdentifier profileUniqueId, int index1, int index2)
	{
		try
		{
			DialingRuleIndexedPathCollection indexedPaths1 = new DialingRuleIndexedPathCollection(settingsAcessor, index1);
			DialingRuleIndexedPathCollection indexedPaths2 = new DialingRuleIndexedPathCollection(settingsAcessor, index2);
			
			ProfileSettingsQueryForValueCollection queryCollection = new ProfileSettingsQueryForValueCollection();
			ProfileSettingsUpdateCollection updateCollection = new ProfileSettingsUpdateCollection();

			CurrentDialingRule.fillSettingDataForDatabaseQuery(settingsAcessor, profileUniqueId, queryCollection, indexedPaths1);
			CurrentDialingRule.fillSettingDataForDatabaseQuery(settingsAcessor, profileUniqueId, queryCollection, indexedPaths2);

			ProfileSettingsResultCollection queriedResults = settingsAcessor.readProfileSettingRegularValues(queryCollection);

			DialingRuleData dialingRuleData1 = CurrentDialingRule.readQueriedResults(queriedResults, profileUniqueId, settingsAcessor, indexedPaths1);
			DialingRuleData dialingRuleData2 = CurrentDialingRule.readQueriedResults(queriedResults, profileUniqueId, settingsAcessor, indexedPaths2);
			
			// Setting the indexes before writing is required; otherwise the index check rejects
			// writing slot index1's data into slot index2's paths.
			dialingRuleData1.index = index2;
			dialingRuleData2.index = index1;
			
			CurrentDialingRule.fillSettingDataForDatabaseUpdate(profileUniqueId, updateCollection, dialingRuleData1, indexedPaths2);
			CurrentDialingRule.fillSettingDataForDatabaseUpdate(profileUniqueId, updateCollection, dialingRuleData2, indexedPaths1);
			
			settingsAcessor.writeSettingRegularValuesAsynchronous(updateCollection);
		} 
		catch (SettingBaseException e) 
		{
			ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
		}
	}

	/**
	 * Appends a rule at the next free slot and raises the count by one. Returns null when 10 rules
	 * already exist or on any other setting error. Validity failures are rethrown.
	 */
	public static CurrentDialingRule addNewDialingRule(SettingsAccessor settingsAcessor, ProfileUniqueIdentifier profileUniqueId, DialingRuleData dialingRuleData) throws ValidityCheckFailedExceptionCollection
	{
		try
		{
			IndexedPath indexPathDialingRuleCount = CurrentDialingRules.createDialingRuleCountIndexedPath(settingsAcessor);
			int originalRuleCount = settingsAcessor.readProfileIntValue(profileUniqueId,  indexPathDialingRuleCount);

			if (originalRuleCount >= MAXIMUM_RULE_COUNT)
				return null;
			
			// The caller's data object is changed: its index becomes the new slot, for example 3
			// when 3 rules exist, and that index selects the paths written below.
			dialingRuleData.index = originalRuleCount;

			ProfileSettingsUpdateCollection updateCollection = new ProfileSettingsUpdateCollection();
			CurrentDialingRule.fillSettingDataForDatabaseUpdate(settingsAcessor, profileUniqueId, updateCollection, dialingRuleData);
			
			updateCollection.addOrReplaceProfileSettingUpdate(profileUniqueId, indexPathDialingRuleCount, originalRuleCount + 1);
			settingsAcessor.writeSettingRegularValuesAsynchronous(updateCollection);
			
			// The returned rule is read from the pending update values rather than from storage,
			// since the write is asynchronous.
			return new CurrentDialingRule(settingsAcessor, profileUniqueId, updateCollection, originalRuleCount);
		}
		catch (SettingBaseException e) 
		{
			if (e  instanceof ValidityCheckFailedExceptionCollection)
				throw (ValidityCheckFailedExceptionCollection) e;
			
			ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
		}
		
		return null;
	}

	/**
	 * One stored rule: the paths of its slot plus its values. Instances read their own slot, while
	 * the static helpers read, write and name slots without an instance.
	 */
	public static class CurrentDialingRule
	{
		private DialingRuleIndexedPathCollection indexedPaths;
		private DialingRuleData dialingRuleData;
		
		/**
		 * Reads the slot from the store in its own query. On a setting error it logs and keeps
		 * whatever fields were assigned so far, so dialingRuleData can be null.
		 */
		public CurrentDialingRule(SettingsAccessor settingsAcessor, ProfileUniqueIdentifier profileUniqueId, int index)
		{
			try
			{
				indexedPaths = new DialingRuleIndexedPathCollection(settingsAcessor, index);
				dialingRuleData = readCurrentData(settingsAcessor, profileUniqueId, indexedPaths);
			}
			catch (SettingBaseException e)			
			{
				ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
			}
		}
		
		/**
		 * Same as the other constructor, but reads from values already queried, which must include
		 * all ten paths of the slot.
		 */
		public CurrentDialingRule(SettingsAccessor settingsAcessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsValueCollection profileSettings, int index)
		{
			try
			{
				indexedPaths = new DialingRuleIndexedPathCollection(settingsAcessor, index);
				dialingRuleData = readQueriedResults(profileSettings, profileUniqueId, settingsAcessor, indexedPaths);
			}
			catch (SettingBaseException e)			
			{
				ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
			}
		}
		
		/**
		 * Only the condition named by conditionType is tested; the other two conditions are stored
		 * but not consulted. getFirstMatchingRule removes dashes from the number before calling
		 * this.
		 */
		public boolean doesRuleMatch(String dialedNumber)
		{
			boolean result;
			
			switch (dialingRuleData.conditionType)
			{
			case DIGIT_COUNT:
				result = dialingRuleData.digitCountCondition.doesRuleMatch(dialedNumber);
				break;
				
			case STRING_COMPARISON:
				result = dialingRuleData.stringComparisonCondition.doesRuleMatch(dialedNumber);
				break;
				
			case REGULAR_EXPRESSION:
				result = dialingRuleData.regularExpressionCondition.doesRuleMatch(dialedNumber);
				break;
				
			default:
				result = false;
			}
			
			return result;
		}

		/**
		 * Adds the ten paths of this rule's own slot to the query, under the collection's profile,
		 * and returns the collection.
		 */
		public SpecificProfileSettingsQueryForValueCollection queryForDialingRule(SpecificProfileSettingsQueryForValueCollection queryCollection, SettingsAccessor settingsAccessor, int index)
		{
			ProfileUniqueIdentifier profileUniqueId = queryCollection.getProfileUniqueId();		
			
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathName);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathDialBehavior);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathRingtoneUri);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathAutoAnswerMode);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathConditionType);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathDigitCountConditionOperator);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathDigitCountConditionDigitCount);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionOperator);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionStringToCompare);
			queryCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathRegularExpressionConditionRegularExpression);
			
			return queryCollection;
		}
		
		/**
		 * Adds the ten paths of this rule's current slot.
		 */
		public void fillSettingDataForDatabaseQuery(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsQueryForValueCollection profileSettingQueries) throws SettingBaseException
		{
			fillSettingDataForDatabaseQuery(settingsAccessor, profileUniqueId, profileSettingQueries, this.indexedPaths);
		}

		public static SpecificProfileSettingsQueryForValueCollection fillSettingDataForDatabaseQuery(SpecificProfileSettingsQueryForValueCollection queryCollection, SettingsAccessor settingsAccessor, int index) throws SettingBaseException
		{
			fillSettingDataForDatabaseQuery(settingsAccessor, queryCollection.getProfileUniqueId(), queryCollection, index);
			
			return queryCollection;
		}

		/**
		 * Resolves the paths for the slot number and adds them.
		 */
		public static void fillSettingDataForDatabaseQuery(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsQueryForValueCollection profileSettingQueries, int index) throws SettingBaseException
		{
			DialingRuleIndexedPathCollection indexedPaths = new DialingRuleIndexedPathCollection(settingsAccessor, index);
			
			fillSettingDataForDatabaseQuery(settingsAccessor, profileUniqueId, profileSettingQueries, indexedPaths);
		}

		/**
		 * Adds all ten per-rule paths; readQueriedResults needs every one of them in the results.
		 */
		public static void fillSettingDataForDatabaseQuery(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsQueryForValueCollection profileSettingQueries, DialingRuleIndexedPathCollection indexedPaths) throws SettingBaseException
		{
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathName);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathDialBehavior);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathRingtoneUri);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathAutoAnswerMode);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathConditionType);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathDigitCountConditionOperator);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathDigitCountConditionDigitCount);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionOperator);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionStringToCompare);
			profileSettingQueries.addOrReplaceProfileSettingQueryForValue(profileUniqueId, indexedPaths.indexedPathRegularExpressionConditionRegularExpression);
		}

		/**
		 * Takes the destination slot from dialingRuleData.index, so the index check in the
		 * overload it calls is met.
		 */
		public static void fillSettingDataForDatabaseUpdate(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsUpdateCollection profileSettingUpdates, DialingRuleData dialingRuleData) throws SettingBaseException
		{
			DialingRuleIndexedPathCollection indexedPaths = new DialingRuleIndexedPathCollection(settingsAccessor, dialingRuleData.index);

			fillSettingDataForDatabaseUpdate(profileUniqueId, profileSettingUpdates, dialingRuleData, indexedPaths);
		}
		
		/**
		 * Adds the ten values of the rule under the given paths, storing enums by name. The data
		 * index must equal the paths' slot. Otherwise SettingPathInconsistencyException is thrown
		 * before anything is added, for example with data for slot 2 and paths of slot 3.
		 */
		public static void fillSettingDataForDatabaseUpdate(ProfileUniqueIdentifier profileUniqueId, ProfileSettingsUpdateCollection profileSettingUpdates, DialingRuleData dialingRuleData,
				DialingRuleIndexedPathCollection indexedPaths) throws SettingPathInconsistencyException
		{
			if (dialingRuleData.index != indexedPaths.index)
				throw new SettingPathInconsistencyException("dialing rule data index and indexed path index does not match", indexedPaths.indexedPathName.getPathAsString());
			
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathName, dialingRuleData.name);
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathDialBehavior, dialingRuleData.dialBehavior.toString());
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathRingtoneUri, dialingRuleData.ringtoneUri);
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathAutoAnswerMode, dialingRuleData.autoAnswerMode.toString());
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathConditionType, dialingRuleData.conditionType.toString());
			
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathDigitCountConditionOperator, dialingRuleData.digitCountCondition.operator.toString());
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathDigitCountConditionDigitCount, dialingRuleData.digitCountCondition.digitCount);
			
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionOperator, dialingRuleData.stringComparisonCondition.operator.toString());
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionStringToCompare, dialingRuleData.stringComparisonCondition.stringToCompare);
			
			profileSettingUpdates.addOrReplaceProfileSettingUpdate(profileUniqueId, indexedPaths.indexedPathRegularExpressionConditionRegularExpression, dialingRuleData.regularExpressionCondition.regularExpression);
		}
		
		/**
		 * Reads one slot from the store in its own query.
		 */
		public static DialingRuleData readCurrentData(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, int index) throws SettingBaseException
		{
			DialingRuleIndexedPathCollection indexedPaths = new DialingRuleIndexedPathCollection(settingsAccessor, index);
			
			return readCurrentData(settingsAccessor, profileUniqueId, indexedPaths);
		}
		
		public static DialingRuleData readCurrentData(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, DialingRuleIndexedPathCollection indexedPaths) throws SettingBaseException
		{
			ProfileSettingsQueryForValueCollection queryCollection = new ProfileSettingsQueryForValueCollection();
			fillSettingDataForDatabaseQuery(settingsAccessor, profileUniqueId, queryCollection, indexedPaths);
			ProfileSettingsResultCollection queriedResults = settingsAccessor.readProfileSettingRegularValues(queryCollection);
			
			return readQueriedResults(queriedResults, profileUniqueId, settingsAccessor, indexedPaths);
		}
		
		/**
		 * Builds rule data from queried values, taking the index from the paths rather than from
		 * storage. Enum strings that do not parse fall back to their defaults: REGULAR_EXPRESSION,
		 * EQUALS, MATCHES and ASK, and whatever AutoAnswerMode.safeValueOf returns.
		 */
		public static DialingRuleData readQueriedResults(ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueId, SettingsAccessor settingsAccessor, DialingRuleIndexedPathCollection indexedPaths) throws SettingBaseException
		{
			int index = indexedPaths.index;
			String name = profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathName);
			DialBehavior dialBehavior = DialBehavior.safeValueOf(profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathDialBehavior));
			String ringtoneUri = profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathRingtoneUri);
			AutoAnswerMode autoAnswerMode = AutoAnswerMode.safeValueOf(profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathAutoAnswerMode));
			ConditionType conditionType = ConditionType.safeValueOf(profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathConditionType));
			
			DigitCountCondition digitCountCondition = new DigitCountCondition(DigitCountOperator.safeValueOf(profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathDigitCountConditionOperator)), 
					profileSettings.getIntValue(profileUniqueId, indexedPaths.indexedPathDigitCountConditionDigitCount));
			
			StringComparisonCondition stringComparisonCondition = new StringComparisonCondition(StringComparisonOperator.safeValueOf(profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionOperator)), 
					profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathStringComparisonConditionStringToCompare));
			
			RegularExpressionCondition regularExpressionCondition = new RegularExpressionCondition(profileSettings.getStringValue(profileUniqueId, indexedPaths.indexedPathRegularExpressionConditionRegularExpression));
			
			return new DialingRuleData(index, name, dialBehavior, ringtoneUri, autoAnswerMode, conditionType, digitCountCondition, stringComparisonCondition, regularExpressionCondition);
		}
		
		/**
		 * Replaces the data from a new set of values, keeping the current slot and paths.
		 */
		public void updateCachedSettings(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueId, ProfileSettingsValueCollection profileSettings) throws SettingBaseException
		{
			dialingRuleData = readQueriedResults(profileSettings, profileUniqueId, settingsAccessor, indexedPaths);
		}

		/**
		 * Turns a digit-count or string-comparison condition into an equivalent pattern. A
		 * regular-expression condition gives an empty string, and any other type gives null.
		 */
		public String conditionToRegularExpression()
		{
			String regularExpression;

			ConditionType conditionType = getConditionType();
		
			switch (conditionType)
			{
				case DIGIT_COUNT:
				{
					// For example, GREATER_OR_EQUAL with 5 gives "^.{5,}$".
					regularExpression = DigitCountCondition.generateDigitRegularExpression(getDigitCountCondition().getOperator(), getDigitCountCondition().getDigitCount());
					break;
				}
				
				case STRING_COMPARISON:
				{
					final String stringToCompare = getStringComparisonCondition().getStringToCompare();
					regularExpression = StringComparisonCondition.generateStringRegularExpression(getStringComparisonCondition().getOperator(), stringToCompare);
					break;
				}
				
				case REGULAR_EXPRESSION:
				{
					regularExpression = "";
					break;
				}
				
				default:
				{
					regularExpression = null;
					break;
				}
			}
			return regularExpression;
		}

		public int getIndex()
		{
			return dialingRuleData.index;
		}
		
		public String getName()
		{
			return dialingRuleData.name;
		}
		
		/**
		 * Names this rule, leaving its own slot out of the uniqueness check so its current name
		 * does not count as taken.
		 */
		public String generateAutoName(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueIdentifier, int indexToIgnore)
		{
			return generateAutoName(settingsAccessor, profileUniqueIdentifier, indexToIgnore, getConditionType(), getDigitCountCondition(), getStringComparisonCondition(), getRegularExpressionCondition());
		}
		
		/**
		 * Uses the data's own index as the slot to leave out of the uniqueness check.
		 */
		public static String generateAutoName(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueIdentifier, DialingRuleData dialingRuleData)
		{
			ConditionType conditionType = dialingRuleData.getConditionType();
			DigitCountCondition digitCountCondition = dialingRuleData.getDigitCountCondition();
			StringComparisonCondition stringComparisonCondition = dialingRuleData.getStringComparisonCondition();
			RegularExpressionCondition regularExpressionCondition = dialingRuleData.getRegularExpressionCondition();
			
			return generateAutoName(settingsAccessor, profileUniqueIdentifier, dialingRuleData.index, conditionType, 
					digitCountCondition, stringComparisonCondition, regularExpressionCondition);
		}
		
		/**
		 * Builds a name from the condition that conditionType selects. If another rule of the
		 * profile already has that name, it appends " (2)", then " (3)" and so on up to " (11)".
		 * If all ten suffixes are taken, or storage cannot be read, the plain name is returned.
		 */
		public static String generateAutoName(SettingsAccessor settingsAccessor, ProfileUniqueIdentifier profileUniqueIdentifier, int indexToIgnore, ConditionType conditionType,
				DigitCountCondition digitCountCondition, StringComparisonCondition phoneNumberComparisonCondition,
				RegularExpressionCondition regularExpressionCondition)
		{			
			String autoName;
			
			switch (conditionType)
			{
			case DIGIT_COUNT:
			{
				String operator = digitCountCondition.operator.toSymbolString();
				int digitCount = digitCountCondition.digitCount;

				// The digit-count label is prefixed to the formatted operator symbol and count,
				// for example ">=" and 5.
				autoName = StringFormatter.getString(R.string.digit_count) + StringFormatter.getString(R.string.auto_generate_rule_name_for_digit_count, operator, digitCount);

				break;
			}

			case STRING_COMPARISON:
			{
				String operatorResString = phoneNumberComparisonCondition.operator.getResourceString();
				String digits = phoneNumberComparisonCondition.stringToCompare;
				autoName = StringFormatter.getString(R.string.auto_generate_rule_name_for_phone_number_comparison, operatorResString, digits);
				break;
			}
			case REGULAR_EXPRESSION:
			{
				String regularExpression = regularExpressionCondition.getRegularExpression();
				autoName = StringFormatter.getString(R.string.auto_generate_rule_name_for_regular_expression, regularExpression);
				break;
			}
			default:
				autoName = "";
				break;
			}
			
			try
			{
				// Names are read in one query for every slot below the stored count, except
				// indexToIgnore.
				final int ruleCount = settingsAccessor.readProfileIntValue(profileUniqueIdentifier, SettingPaths.ProfileSettingPath.DIALING_RULES_COUNT);
				
				BasicPath basicPathDialingRuleName = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME);
				
				final ProfileSettingsQueryForValueCollection queryForValueCollection = new ProfileSettingsQueryForValueCollection();
				
				final LinkedList<IndexedPath> ruleNameStringPaths = new LinkedList<>();
				
				for (int dialingRuleIndex = 0; dialingRuleIndex < ruleCount; dialingRuleIndex++)
				{
					if (dialingRuleIndex == indexToIgnore)
						continue;
					
					final IndexedPath indexedPathName = basicPathDialingRuleName.createIndexedPath(dialingRuleIndex);
					
					ruleNameStringPaths.add(indexedPathName);
					queryForValueCollection.addOrReplaceProfileSettingQueryForValue(profileUniqueIdentifier, indexedPathName);
				}
				
				ProfileSettingsResultCollection resultCollection = settingsAccessor.readProfileSettingRegularValues(queryForValueCollection);
				
				final HashSet<String>existingRuleNames = new HashSet<>();
				
				for (final IndexedPath ruleNameStringPath : ruleNameStringPaths)
					existingRuleNames.add(resultCollection.getStringValue(profileUniqueIdentifier, ruleNameStringPath));
				
				String resultAutoName = autoName;
				
				// Trace with "X" and "X (2)" both taken: append goes from 1 to 2, giving "X (2)",
				// which is still taken. It then goes to 3, giving "X (3)", which is free. Once
				// append passes 10 the loop gives up.
				if (existingRuleNames.contains(resultAutoName))
				{
					int append = 1;
	
					while (existingRuleNames.contains(resultAutoName))
					{
						if (append > 10)
						{
							ErrorManager.handleError(ErrorEventType.ERROR, LOG_TAG, "Generating a unique name failed");
							return autoName;
						}
	
						resultAutoName = String.format("%s (%d)", autoName, ++append);
					}
					
					autoName = resultAutoName;
				}
			}
			catch (SettingBaseException e)
			{
				ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
			}

			return autoName;
		}
		
		/**
		 * Returns the held object itself; readCurrentDialingRuleData passes it to callers.
		 */
		private DialingRuleData getRuleData()
		{
			return dialingRuleData; 
		}
		
		public DialBehavior getDialBehavior()
		{
			return dialingRuleData.dialBehavior;
		}

		public String getRingtoneUri()
		{
			return dialingRuleData.ringtoneUri;
		}
		
		public AutoAnswerMode getAutoAnswerMode()
		{
			return dialingRuleData.autoAnswerMode;
		}

		public ConditionType getConditionType()
		{
			return dialingRuleData.conditionType;
		}

		public DigitCountCondition getDigitCountCondition()
		{
			return dialingRuleData.digitCountCondition;
		}
		
		public StringComparisonCondition getStringComparisonCondition()
		{
			return dialingRuleData.stringComparisonCondition;
		}

		public RegularExpressionCondition getRegularExpressionCondition()
		{
			return dialingRuleData.regularExpressionCondition;
		}

		public DialingRuleIndexedPathCollection getIndexedPaths()
		{
			return indexedPaths;
		}
		
		@Override
		public String toString()
		{
			return dialingRuleData.toString();
		}

		/**
		 * Resolved paths of one slot's ten settings, all at the same index, which
		 * fillSettingDataForDatabaseUpdate compares with the data index.
		 */
		public static class DialingRuleIndexedPathCollection
		{
			/**
			 * Slot number the paths were created for.
			 */
			public int index;
			public IndexedPath indexedPathName;
			public IndexedPath indexedPathDialBehavior;
			public IndexedPath indexedPathRingtoneUri;
			public IndexedPath indexedPathAutoAnswerMode;
			public IndexedPath indexedPathConditionType;
			public IndexedPath indexedPathDigitCountConditionOperator;
			public IndexedPath indexedPathDigitCountConditionDigitCount;
			public IndexedPath indexedPathStringComparisonConditionOperator;
			public IndexedPath indexedPathStringComparisonConditionStringToCompare;
			public IndexedPath indexedPathRegularExpressionConditionRegularExpression;

			public DialingRuleIndexedPathCollection(SettingsAccessor settingsAccessor, int index) throws SettingBaseException
			{
				this.index = index;
				indexedPathName = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME, index);
				indexedPathDialBehavior = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIAL_BEHAVIOR, index);
				indexedPathRingtoneUri = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_RINGTONE_URI, index);
				indexedPathAutoAnswerMode = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_AUTO_ANSWER_MODE, index);
				indexedPathConditionType = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_CONDITION_TYPE, index);
				indexedPathDigitCountConditionOperator = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_OPERATOR, index);
				indexedPathDigitCountConditionDigitCount = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_DIGITCOUNTCONDITION_DIGITCOUNT, index);
				indexedPathStringComparisonConditionOperator = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_OPERATOR, index);
				indexedPathStringComparisonConditionStringToCompare = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_STRINGCOMPARISONCONDITION_STRINGTOCOMPARE, index);
				indexedPathRegularExpressionConditionRegularExpression = settingsAccessor.getIndexedPath(ProfileSettingPath.DIALING_RULES_DIALING_RULE_REGULAREXPRESSIONCONDITION_REGULAREXPRESSION, index);
			}
		}

		/**
		 * Plain values of one rule. index is public and is reassigned by the delete, swap and add
		 * methods to match the destination slot.
		 */
		public static class DialingRuleData
		{
			public int index;
			
			private String name;
			private DialBehavior dialBehavior;
			private String ringtoneUri;
			private AutoAnswerMode autoAnswerMode;
			private ConditionType conditionType;
			private DigitCountCondition digitCountCondition;
			private StringComparisonCondition stringComparisonCondition;
			private RegularExpressionCondition regularExpressionCondition;
			
			/**
			 * Logs every argument and then stores them. An empty or null ringtone is replaced by
			 * the device's default ringtone URI, or by an empty string when no default is
			 * available.
			 */
			public DialingRuleData(int index, String name, DialBehavior dialBehavior, String ringtoneUri, AutoAnswerMode autoAnswerMode, 
					ConditionType conditionType, DigitCountCondition digitCountCondition, StringComparisonCondition stringComparisonCondition, RegularExpressionCondition regularExpressionCondition)
			{
				ManagedLog.d(LOG_TAG, "DialingRuleData()");
				ManagedLog.d(LOG_TAG, "index : "  + index);
				ManagedLog.d(LOG_TAG, "name : "  + name);
				ManagedLog.d(LOG_TAG, "dialBehavior : "  + dialBehavior);
				ManagedLog.d(LOG_TAG, "ringtoneUri" + ringtoneUri);
				ManagedLog.d(LOG_TAG, "autoAnswerMode : "  + autoAnswerMode);
				ManagedLog.d(LOG_TAG, "conditionType : "  + conditionType);
				ManagedLog.d(LOG_TAG, "digitCountCondition : "  + digitCountCondition);
				ManagedLog.d(LOG_TAG, "stringComparisonCondition : "  + stringComparisonCondition);
				ManagedLog.d(LOG_TAG, "regularExpresionCondition : "  + regularExpressionCondition);
				
				this.index = index;
				this.name = name;
				this.dialBehavior = dialBehavior;
				
				if (!TextUtils.isEmpty(ringtoneUri))
				{
					this.ringtoneUri = ringtoneUri;				
				}
				else
				{
					Uri defaultRingtoneUri = RingTonePlayer.SafeRingtoneManager.getDefaultUriOrNull(RingtoneManager.TYPE_RINGTONE);
					
					this.ringtoneUri = (defaultRingtoneUri == null) ? "" : defaultRingtoneUri.toString();
				}
				
				this.autoAnswerMode = autoAnswerMode;
				this.conditionType = conditionType;
				
				this.digitCountCondition = digitCountCondition;
				this.stringComparisonCondition = stringComparisonCondition;
				this.regularExpressionCondition = regularExpressionCondition;
			}
			
			public int getIndex()
			{
				return index;
			}
			
			public String getName()
			{
				return name;
			}
		
			public DialBehavior getDialBehavior()
			{
				return dialBehavior;
			}
			
			public String getRingtoneUri()
			{
				return ringtoneUri;
			}

			public AutoAnswerMode getAutoAnswerMode()
			{
				return autoAnswerMode;
			}

			public ConditionType getConditionType()
			{
				return conditionType;
			}

			public DigitCountCondition getDigitCountCondition()
			{
				return digitCountCondition;
			}

			public StringComparisonCondition getStringComparisonCondition()
			{
				return stringComparisonCondition;
			}

			public RegularExpressionCondition getRegularExpressionCondition()
			{
				return regularExpressionCondition;
			}

			@Override
			public String toString()
			{
				// Shows only the condition that conditionType selects; any type other than the
				// first two shows the regular expression.
				String conditionString;
				
				switch(conditionType)
				{
				case DIGIT_COUNT:
					conditionString = digitCountCondition.toString();
					break;
					
				case STRING_COMPARISON:
					conditionString = stringComparisonCondition.toString();
					break;
					
				case REGULAR_EXPRESSION:
				default:
					conditionString = regularExpressionCondition.toString();
					break;
				}
				
				return String.format("(%d, %s, %s, %s, %s, %s, %s)", index, name, dialBehavior, ringtoneUri, autoAnswerMode, conditionType, conditionString);
			}
		}

		/**
		 * Which of the three conditions a rule uses. Storage in this file uses the enum name, so
		 * intValue only serves toInt and fromInt.
		 */
		public enum ConditionType
		{
			STRING_COMPARISON     (0),
			DIGIT_COUNT           (1),
			REGULAR_EXPRESSION    (2);
			
			private static final String LOG_TAG = "ConditionType";
			
			public static final ConditionType DEFAULT_VALUE = REGULAR_EXPRESSION;

			private final int intValue;
			
			ConditionType(final int intValue)
			{
				this.intValue = intValue;
			}

			public int toInt()
			{
				return toInt(this);
			}

			public static int toInt(ConditionType data)
			{
				return data.intValue;
			}

			/**
			 * Linear search on intValue; an unknown number logs a warning and gives
			 * REGULAR_EXPRESSION.
			 */
			public static ConditionType fromInt(final int intValue)
			{
				for (final ConditionType conditionType : ConditionType.values())
					if (intValue == conditionType.intValue)
						return conditionType;

				final ConditionType defaultValue = DEFAULT_VALUE;
				
				ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + defaultValue);

				return defaultValue;
			}

			/**
			 * Parses a stored name. valueOf throws for an unknown name and for null, and both
			 * cases fall back to REGULAR_EXPRESSION with a warning.
			 */
			public static ConditionType safeValueOf(final String value)
			{
				final ConditionType defaultValue = DEFAULT_VALUE;
				ConditionType result;

				try 
				{
					result = ConditionType.valueOf(value);
				}
				catch (Exception ex)
				{
					result = defaultValue;
					ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + defaultValue);
				}

				return result;
			}
		}
		
		/**
		 * Comparison applied to the length of the dialed number.
		 */
		public enum DigitCountOperator
		{
			EQUALS               (0),
			DIFFERS              (1),
			LESS                 (2),
			LESS_OR_EQUAL        (3),
			GREATER              (4),
			GREATER_OR_EQUAL     (5);
			
			private static final String LOG_TAG = "DigitCountOperator";
			
			public static final DigitCountOperator DEFAULT_VALUE = EQUALS;

			private final int intValue;
			
			DigitCountOperator(final int intValue)
			{
				this.intValue = intValue;
			}

			public int toInt()
			{
				return toInt(this);
			}

			public static int toInt(DigitCountOperator data)
			{
				return data.intValue;
			}

			/**
			 * Linear search on intValue; an unknown number logs a warning and gives EQUALS.
			 */
			public static DigitCountOperator fromInt(final int intValue)
			{
				for (final DigitCountOperator digitCountOperator : DigitCountOperator.values())
					if (intValue == digitCountOperator.intValue)
						return digitCountOperator;

				final DigitCountOperator defaultValue = DEFAULT_VALUE;
				
				ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + defaultValue);

				return defaultValue;
			}

			/**
			 * An unknown or null name falls back to EQUALS with a warning.
			 */
			public static DigitCountOperator safeValueOf(final String value)
			{
				final DigitCountOperator defaultValue = DEFAULT_VALUE;
				DigitCountOperator result;

				try 
				{
					result = DigitCountOperator.valueOf(value);
				}
				catch (Exception ex)
				{
					result = defaultValue;
					ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + defaultValue);
				}

				return result;
			}
			
			/**
			 * Symbol used in auto names and in toString; for example, DIFFERS gives "<>". The
			 * trailing empty return is reached only by a constant that has no case here.
			 */
			public String toSymbolString()
			{
				switch (this)
				{
				case EQUALS:
					return "=";
					
				case DIFFERS:
					return "<>";
					
				case LESS:
					return "<";
					
				case LESS_OR_EQUAL:
					return "<=";
					
				case GREATER:
					return ">";
					
				case GREATER_OR_EQUAL:
					return ">=";
				}

				ManagedLog.w(LOG_TAG, "toSymbolString() invalid operator");
				return "";
			}
		}
		
		/**
		 * Matches on length only, so every character counts; for example, "+49" has three.
		 */
		public static class DigitCountCondition
		{
			private DigitCountOperator operator;
			private int digitCount;
			
			public DigitCountCondition(DigitCountOperator operator, int digitCount)
			{
				this.operator = operator;
				this.digitCount = digitCount;
			}

			public DigitCountOperator getOperator()
			{
				return operator;
			}

			public int getDigitCount()
			{
				return digitCount;
			}

			/**
			 * Example: EQUALS with 7 matches "5551234" (length 7) but not "555123" (length 6). An
			 * operator without a case throws RuntimeException.
			 */
			public boolean doesRuleMatch(String dialedNumber)
			{
				boolean result;
				int dialedNumberLength = dialedNumber.length();

				switch (operator)
				{
				case EQUALS:
					result = (dialedNumberLength == digitCount);
					break;
					
				case DIFFERS:
					result = (dialedNumberLength != digitCount);
					break;
					
				case LESS:
					result = (dialedNumberLength < digitCount);
					break;
					
				case LESS_OR_EQUAL:
					result = (dialedNumberLength <= digitCount);
					break;
					
				case GREATER:
					result = (dialedNumberLength > digitCount);
					break;
					
				case GREATER_OR_EQUAL:
					result = (dialedNumberLength >= digitCount);
					break;
					
				default:
					throw new RuntimeException("unknown operator");
				}
				
				return result;
			}

			/**
			 * Pattern form of the same test, with Locale.US keeping the counts in ASCII digits.
			 * For 4: EQUALS gives "^.{4}$", LESS gives "^.{1,3}$", LESS_OR_EQUAL gives "^.{1,4}$",
			 * GREATER gives "^.{5,}$" and GREATER_OR_EQUAL gives "^.{4,}$".
			 */
			public static String generateDigitRegularExpression(DigitCountOperator operator, int digitCount)
			{
				switch (operator)
				{
				case EQUALS:
					return String.format(Locale.US, "^.{%d}$", digitCount);
					
				case DIFFERS:
					// For 4 this gives "(^.{1,3}$)|(^.{5,}$)". That is one to three of any
					// character, or at least five of any character.
					return String.format(Locale.US, "(^.{1,%d}$)|(^.{%d,}$)", digitCount - 1, digitCount + 1);
					
				case LESS:
					return String.format(Locale.US, "^.{1,%d}$", digitCount - 1);
					
				case LESS_OR_EQUAL:
					return String.format(Locale.US, "^.{1,%d}$", digitCount);
					
				case GREATER:
					return String.format(Locale.US, "^.{%d,}$", digitCount + 1);
					
				case GREATER_OR_EQUAL:
					return String.format(Locale.US, "^.{%d,}$", digitCount);
					
				default:
					throw new RuntimeException("unknown operator");	
				}
			}
			
			@Override
			public String toString()
			{
				return operator.toSymbolString() + String.valueOf(digitCount);
			}
		}

		/**
		 * How the comparison string is applied to the dialed number.
		 */
		public enum StringComparisonOperator
		{
			BEGINS_WITH   (0),
			CONTAINS      (1),
			MATCHES       (2);
			
			private static final String LOG_TAG = "StringComparisonOperator";
			
			public static final StringComparisonOperator DEFAULT_VALUE = MATCHES;

			private final int intValue;
			
			StringComparisonOperator(final int intValue)
			{
				this.intValue = intValue;
			}

			public int toInt()
			{
				return toInt(this);
			}

			public static int toInt(StringComparisonOperator data)
			{
				return data.intValue;
			}

			/**
			 * Linear search on intValue; an unknown number logs a warning and gives MATCHES.
			 */
			public static StringComparisonOperator fromInt(final int intValue)
			{
				for (final StringComparisonOperator stringComparisonOperator : StringComparisonOperator.values())
					if (intValue == stringComparisonOperator.intValue)
						return stringComparisonOperator;

				final StringComparisonOperator defaultValue = DEFAULT_VALUE;
				
				ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + defaultValue);

				return defaultValue;
			}

			/**
			 * An unknown or null name falls back to MATCHES with a warning.
			 */
			public static StringComparisonOperator safeValueOf(final String value)
			{
				final StringComparisonOperator defaultValue = DEFAULT_VALUE;
				StringComparisonOperator result;

				try 
				{
					result = StringComparisonOperator.valueOf(value);
				}
				catch (Exception ex)
				{
					result = defaultValue;
					ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + defaultValue);
				}

				return result;
			}
			
			/**
			 * Localized operator label used in auto names; an operator without a case gives an
			 * empty string.
			 */
			public String getResourceString()
			{
				switch (this)
				{
				case BEGINS_WITH:
					return StringFormatter.getString(R.string.phone_number_comparison_operator_begins_with);
					
				case CONTAINS:
					return StringFormatter.getString(R.string.phone_number_comparison_operator_contains);
					
				case MATCHES:
					return StringFormatter.getString(R.string.phone_number_comparison_operator_matches);
				}

				ManagedLog.w(LOG_TAG, "getResourceString() invalid operator");
				return "";
			}
		}
		
		/**
		 * Plain string test on the dialed number, with no pattern syntax.
		 */
		public static class StringComparisonCondition
		{
			private StringComparisonOperator operator;
			private String stringToCompare;
			
			public StringComparisonCondition(StringComparisonOperator operator, String stringToCompare)
			{
				this.operator = operator;
				this.stringToCompare = stringToCompare;
			}

			public StringComparisonOperator getOperator()
			{
				return operator;
			}

			public String getStringToCompare()
			{
				return stringToCompare;
			}

			/**
			 * Example with "00" and the number "0044123": BEGINS_WITH and CONTAINS are true, but
			 * MATCHES is false because it needs the whole number to equal "00".
			 */
			public boolean doesRuleMatch(String dialedNumber)
			{
				boolean result;
				
				switch (operator)
				{
				case BEGINS_WITH:
					result = dialedNumber.startsWith(stringToCompare);
					break;
					
				case CONTAINS:
					result = dialedNumber.contains(stringToCompare);
					break;
					
				case MATCHES:
					result = dialedNumber.equals(stringToCompare);
					break;
					
				default:
					throw new RuntimeException("unknown operator");	
				}
				
				return result;
			}
			
			/**
			 * Example with "00": BEGINS_WITH gives "^00.*", CONTAINS gives ".*00.*" and MATCHES
			 * gives "^00$". The string is inserted as it is, so characters such as + or * in it
			 * are read as pattern syntax.
			 */
			public static String generateStringRegularExpression(StringComparisonOperator operator, String stringToCompare)
			{
				switch (operator)
				{
				case BEGINS_WITH:
					return String.format("^%s.*", stringToCompare);
					
				case CONTAINS:
					return String.format(".*%s.*", stringToCompare);
					
				case MATCHES:
					return String.format("^%s$", stringToCompare);
					
				default:
					throw new RuntimeException("unknown operator");	
				}
			}
			
			@Override
			public String toString()
			{
				return operator.toString() + " " + stringToCompare;
			}
		}

		/**
		 * Condition given directly as a pattern.
		 */
		public static class RegularExpressionCondition
		{
			private String regularExpression;
			public RegularExpressionCondition(String regularExpression)
			{
				this.regularExpression = regularExpression;
			}
			
			public String getRegularExpression()
			{
				return regularExpression;
			}
			
			/**
			 * String.matches requires the whole number to match: "0.*" matches "0123", but "12"
			 * does not. An invalid pattern throws PatternSyntaxException.
			 */
			public boolean doesRuleMatch(String dialedNumber)
			{
				return dialedNumber.matches(regularExpression);
			}
			
			@Override
			public String toString()
			{
				return regularExpression;
			}
		}

		/**
		 * Where a call matching the rule is placed. It is stored by name, and unknown names give
		 * ASK.
		 */
		public enum DialBehavior
		{
			DEVICE_DIALER(0),
			AGEPHONE     (1),
			ASK          (2);
			
			private static final String LOG_TAG = "DialBehavior";
			
			public static final DialBehavior DEFAULT_VALUE = ASK;

			private final int intValue;
			
			DialBehavior(final int intValue)
			{
				this.intValue = intValue;
			}

			public int toInt()
			{
				return toInt(this);
			}

			public static int toInt(DialBehavior data)
			{
				return data.intValue;
			}

			/**
			 * Linear search on intValue; an unknown number logs a warning and gives ASK.
			 */
			public static DialBehavior fromInt(final int intValue)
			{
				for (final DialBehavior dialBehavior : DialBehavior.values())
					if (intValue == dialBehavior.intValue)
						return dialBehavior;

				final DialBehavior defaultValue = DEFAULT_VALUE;
				
				ManagedLog.w(LOG_TAG, "fromInt() \"" + intValue + "\" is not a valid value. Using default value instead: " + defaultValue);

				return defaultValue;
			}

			public static DialBehavior safeValueOf(final String value)
			{
				return safeValueOf(value, DEFAULT_VALUE);
			}

			/**
			 * Overload with a caller-chosen fallback for unknown or null names.
			 */
			public static DialBehavior safeValueOf(final String value,
					final DialBehavior defaultValue)
			{
				DialBehavior result;

				try 
				{
					result = DialBehavior.valueOf(value);
				}
				catch (Exception ex)
				{
					result = defaultValue;
					ManagedLog.w(LOG_TAG, "safeValueOf() \"" + value + "\" is not a valid value. Using default value instead: " + defaultValue);
				}

				return result;
			}
		}
	}

}
