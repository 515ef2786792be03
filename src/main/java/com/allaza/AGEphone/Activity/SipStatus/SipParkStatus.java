/*
 * Keeps the current list of park slots plus a lookup from slot identifier to slot, and converts
 * park status to and from Intent extras. readFromIntent checks the four extras, builds one
 * SipParkSlotData per slot and wraps them in a new status. update then copies that array into this
 * instance through the base class and rebuilds the identifier map from the same array, so lookups
 * by position and by identifier see the same slots; reset clears both.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import android.content.Intent;

import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingTypes;

import java.io.Serializable;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;

public class SipParkStatus extends GenericGroupStatus<SipParkSlotData> implements Serializable {

	private static final long serialVersionUID = 2122082659592666572L;

	private static final String LOG_TAG = "ParkStatus";

	/**
	 * Rebuilt from scratch on each update, so identifiers absent from the newest data stop
	 * resolving; with duplicate identifiers the slot later in the array wins.
	 */
	private Map<String, SipParkSlotData> mappingSlotIdentifierToSlotData = new HashMap<String, SipParkSlotData>();

	//region Constructors
	public SipParkStatus() {
		super();
	}

	protected SipParkStatus(SipParkSlotData[] parkSlotData) {
		super();

		super.updateStatus(parkSlotData);
		updateParkSlotMapping(parkSlotData);
	}

	//endregion

	@Override
	public void reset() {
		super.reset();
		// Cleared together with the base data so getData(String) cannot return a slot from before
		// the reset.
		mappingSlotIdentifierToSlotData.clear();
	}

	public void update(SipParkStatus otherParkStatus) {
		super.updateStatus(otherParkStatus.data);
		updateParkSlotMapping(otherParkStatus.data);
	}

	private void updateParkSlotMapping(SipParkSlotData[] parkSlotData) {
		mappingSlotIdentifierToSlotData.clear();

		for (SipParkSlotData slotData: parkSlotData) {
			mappingSlotIdentifierToSlotData.put(slotData.getIdentifier(), slotData);
		}
	}

	/**
	 * Returns null when no slot carries the identifier.
	 */
	public SipParkSlotData getData(String slotIdentifier) {
		return mappingSlotIdentifierToSlotData.get(slotIdentifier);
	}

	public void PrintToLog() {
		PrintToLog("");
	}

	public void PrintToLog(String tags) {
		ManagedLog.dTagged(LOG_TAG, tags, "Printing park status : ");

		if (super.getData().length == 0) {
			ManagedLog.dTagged(LOG_TAG, tags, "  " + "no park slots present");
		} else {
			for (int slot = 0; slot < super.getData().length; ++slot) {
				// Slots are numbered from 1 in the log while their stored index starts at 0.
				ManagedLog.dTagged(LOG_TAG, tags, "  " + String.format("Printing %d. slot : ", slot + 1));
				getData()[slot].PrintToLog(tags, "  " + "  ");
			}
		}
	}

	//region SipParkStatus intent methods
	/**
	 * Write slots data into intent object
	 * @param intent Intent
	 */
	public static void writeToIntent(Intent intent, int slotCount, String[] slotIdentifiers, int[] slotStates, String[] slotNumbers) {
		// These keys must match the ones read in readFromIntent; slotCount is stored apart from
		// the array lengths and is the value the reader relies on.
		intent.putExtra("ParkStatus_slotCount", slotCount);
		intent.putExtra("ParkStatus_slotIdentifiers", slotIdentifiers);
		intent.putExtra("ParkStatus_slotStates", slotStates);
		intent.putExtra("ParkStatus_slotNumbers", slotNumbers);
	}

	public static SipParkStatus readFromIntent(Intent intent) throws InvalidParameterException {
		if (intent == null)
			throw new InvalidParameterException("Null pointer was passed");

		// A missing count is detected through the INVALID_INT default, so a count equal to that
		// value is rejected as well.
		int slotCount = intent.getIntExtra("ParkStatus_slotCount", MessagingTypes.INVALID_INT);
		if (slotCount == MessagingTypes.INVALID_INT)
			throw new InvalidParameterException("Intent does not contain required data (slotCount)");

		String[] slotIdentifiers = intent.getStringArrayExtra("ParkStatus_slotIdentifiers");
		if (slotIdentifiers == null)
			throw new InvalidParameterException(String.format("Intent does not contain required data (slotIdentifiers)"));

		int[] slotStates = intent.getIntArrayExtra("ParkStatus_slotStates");
		if (slotStates == null)
			throw new InvalidParameterException(String.format("Intent does not contain required data (slotStates)"));

		String[] slotNumbers = intent.getStringArrayExtra("ParkStatus_slotNumbers");
		if (slotNumbers == null)
			throw new InvalidParameterException(String.format("Intent does not contain required data (slotNumbers)"));

		SipParkSlotData[] parkSlots = new SipParkSlotData[slotCount];

		// Each array must hold at least slotCount entries, and extra entries are ignored. For
		// example, slotCount 3 with a two-element slotStates array fails at index 2 with "Wrong
		// array size (slotState)", and no status is returned.
		for (int slotIndex = 0; slotIndex < slotCount; ++slotIndex) {
			String slotIdentifier;
			try {
				slotIdentifier = slotIdentifiers[slotIndex];
			} catch (IndexOutOfBoundsException e) {
				throw new InvalidParameterException("Wrong array size (slotIdentifier)");
			}

			int slotState;
			try {
				slotState = slotStates[slotIndex];
			} catch (IndexOutOfBoundsException e) {
				throw new InvalidParameterException("Wrong array size (slotState)");
			}

			String slotNumber;
			try {
				slotNumber = slotNumbers[slotIndex];
			} catch (IndexOutOfBoundsException e) {
				throw new InvalidParameterException("Wrong array size (slotNumber)");
			}

			SipParkSlotData parkSlotData = new SipParkSlotData(slotIndex, slotIdentifier, ParkManager.SipParkSlotState.fromInt(slotState), slotNumber);
			parkSlots[slotIndex] = parkSlotData;
		}

		return new SipParkStatus(parkSlots);
	}
	//endregion

	@Override
	SipParkSlotData[] createEmptyDataArray() {
		return new SipParkSlotData[0];
	}
}
