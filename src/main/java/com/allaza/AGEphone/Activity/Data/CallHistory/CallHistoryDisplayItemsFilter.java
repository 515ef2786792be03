package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.Conditions;

import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

/**
 *	Filter for a list of CallHistoryDisplayItem.
 * To Filter a list of CallHistoryDisplayItem use setting conditions and then call getFilteredList.
 */
public class CallHistoryDisplayItemsFilter {	
	
	// list of filter conditions 
	private Set<CallHistoryConditionsInterface> conditions = new HashSet<CallHistoryConditionsInterface>();
	
	// conditions for different filter attributes
	private CallDirectionConditions callDirectionConditions = new CallDirectionConditions();
	private HasRecordingFileConditions recordingTypeConditions = new HasRecordingFileConditions();
	private DateConditions dateConditions = new DateConditions();
		
	/**
	 * The three condition objects are added once here and the setters below change them in place,
	 * so later set or clear calls take effect in getFilteredList without adding anything again.
	 */
	public CallHistoryDisplayItemsFilter() {		
		// add conditions for all filter attributes to list of filter conditions
		this.conditions.add(callDirectionConditions);		
		this.conditions.add(recordingTypeConditions);		
		this.conditions.add(dateConditions);
	}	
	
	/**
	 * Set the CallDirectionConditions (replacing the old condition).
	 */
	public void setCallDirectionCondition(CallDataProvider.CallDirection... callDirections) {
		// Varargs: calling with no arguments passes an empty array.
		this.callDirectionConditions.set(callDirections);
	}
	
	public void clearCallDirectionCondition() {
		this.callDirectionConditions.clear();
	}	
	
	/**
	 * Set the HasRecordingFileConditions condition (replacing the old condition).
	 */
	public void setHasRecordingFileConditions(Boolean... recodingTypes) {
		this.recordingTypeConditions.set(recodingTypes);
	}
	
	public void clearHasRecordingFileConditions() {
		this.recordingTypeConditions.clear();
	}
	
	/**
	 * Set the DateConditions conditions (replacing the old conditions).
	 */
	public void setDateCondition(Date startDate, Date endDate) {
		this.dateConditions.setRange(startDate, endDate);
	}
	
	public void clearDateConditions() {
		this.dateConditions.clear();
	}
	
	/**
	 * Filter the list of CallHistoryDisplayItems by the conditions of this filter.
	 */
	public List<CallHistoryDisplayItem> getFilteredList(CallHistoryDisplayItem[] callHistoryDisplayItems) {
		
		// An empty input array gives an empty list; a null array throws a NullPointerException in
		// the loop below.
		List<CallHistoryDisplayItem> filteredList = new LinkedList<CallHistoryDisplayItem>();
		
		for (CallHistoryDisplayItem callHistoryDisplayItem: callHistoryDisplayItems) {
			
			boolean bMatch = true;
			
			// An item is kept only if every condition matches, and the loop stops at the first one
			// that fails. Since all must match, the unspecified iteration order of the HashSet
			// does not change the result.
			for (CallHistoryConditionsInterface condition : this.conditions) {
				if (!condition.isMatcheToHistoryItem(callHistoryDisplayItem)) {
					bMatch = false;
					break;
				}
			}
			
			if (bMatch) {
				filteredList.add(callHistoryDisplayItem);
			}			
		}
		
		return filteredList;
	}
	
	/**
	 * Conditions that match an item.
	 */
	protected interface ConditionsInterface<T> {
		public boolean isMatch(T item);
	}
	
	/**
	 * Conditions for matching a CallHistoryDisplayItem.
	 */
	protected interface CallHistoryConditionsInterface {
		public boolean isMatcheToHistoryItem(CallHistoryDisplayItem callHistoryDisplayItem);
	}
			
	/**
	 * Conditions for filtering by Date.
	 */
	protected static class DateConditions extends Conditions.RangeConditions<Date> implements CallHistoryConditionsInterface {
		
		public void setRange(Date minValue, Date maxValue) {
			
			// Clearing first makes the new range replace the old one. A null bound adds no
			// condition for that side, so either end can be left open.
			this.clear();
			
			
			if (minValue != null) {
				this.addGreaterCondition(minValue);
			}
			
			if (maxValue != null) {
				this.addLessCondition(maxValue);
			}
		}
		
		@Override
		public boolean isMatcheToHistoryItem(CallHistoryDisplayItem callHistoryDisplayItem) {
			return this.isMatch(callHistoryDisplayItem.getDate());
		}
		
	}	
	
	/**
	 * Conditions for filtering by HasRecordingFile.
	 */
	protected static class HasRecordingFileConditions extends Conditions.SimpleConditions<Boolean> implements CallHistoryConditionsInterface {
		
		protected HasRecordingFileConditions() {
			// Starts with an empty array of accepted values.
			super(new Boolean[0]);
		}
	
		@Override
		public boolean isMatcheToHistoryItem(CallHistoryDisplayItem callHistoryDisplayItem) {
			// The item's recording flag is compared against the values given to
			// setHasRecordingFileConditions.
			return this.isMatch(callHistoryDisplayItem.hasRecordingFile());
		}		
	}	
	
	/**
	 * Conditions for filtering by CallDirection.
	 */
	protected static class CallDirectionConditions extends Conditions.SimpleConditions<CallDataProvider.CallDirection> implements CallHistoryConditionsInterface {
		
		protected CallDirectionConditions() {
			super(new CallDataProvider.CallDirection[0]);
		}		
	
		@Override
		public boolean isMatcheToHistoryItem(CallHistoryDisplayItem callHistoryDisplayItem) {
			return this.isMatch(callHistoryDisplayItem.getDirection());
		}		
	}	
}
