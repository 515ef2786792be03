/*
 * Holds one park slot as received in a status update: the slot's position (passed to SipGroup as
 * the index), its identifier, its ParkManager state and the number held in it. All are fixed at
 * construction and exposed through getters, and the print methods write each field as one debug
 * line after a caller-given indent.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Helper.ManagedLog;

public class SipParkSlotData extends SipGroup {
	private static final String LOG_TAG = "SipParkSlotData";

	private static final long serialVersionUID = -6968593849192955522L;

	private String identifier;
	private ParkManager.SipParkSlotState state;
	private String number;

	public SipParkSlotData(int index, String identifier, ParkManager.SipParkSlotState state, String number) {
		super(index);
		this.identifier = identifier;
		this.state = state;
		this.number = number;
	}

	public String getIdentifier() {
		return identifier;
	}

	public ParkManager.SipParkSlotState getState() {
		return state;
	}

	public String getNumber() {
		return number;
	}

	public void PrintToLog(String prefix) {
		// Delegates with empty tags.
		PrintToLog("", prefix);
	}

	public void PrintToLog(String tags, String prefix) {
		ManagedLog.dTagged(LOG_TAG, tags, prefix + String.format("index : %d", id));
		ManagedLog.dTagged(LOG_TAG, tags, prefix + String.format("identifier : %s", identifier));
		ManagedLog.dTagged(LOG_TAG, tags, prefix + String.format("state : %s", state.toString()));
		ManagedLog.dTagged(LOG_TAG, tags, prefix + String.format("number : %s", number));
	}
}
