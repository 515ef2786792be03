/*
 * Holds a fixed snapshot of one call's properties for call history, built either field by field
 * through the constructor or from a live CallDataProvider through fromCallData. The getters only
 * return what was stored, and printToLog writes the values one per line with the caller's level,
 * tag and prefix.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.Date;

public class CallPropertiesInfo {
	
	private Integer		callId;
	private CallDataProvider.CallDirection direction;	
	private Date		date;
	/**
	 * Null when the call never reached the remote side, so callers can tell "never connected"
	 * apart from a zero duration.
	 */
	private Long		connectDuration;
	private Long		recordingDuration;
	private String		profileId;
	private String		recordFile;
	private boolean 	isMissed;
	
	/**
	 * Reads the provider's values once, so later changes in the provider do not show up in the
	 * returned object.
	 */
	public static CallPropertiesInfo fromCallData(CallDataProvider callDataProvider) {
		Long connectDuration = null;
		// Only a call that was connected gets a duration; otherwise the value stays null rather
		// than 0.
		if (callDataProvider.wasConnectedToRemote()) {
			connectDuration = Long.valueOf(callDataProvider.getConnectDuration());
		}
		
		// The date prefers the connect timestamp and falls back to the start timestamp when the
		// connect one is 0 or negative: connected 0 and started 1000 gives new Date(1000), while
		// connected 2500 gives new Date(2500).
		return new CallPropertiesInfo(
				callDataProvider.getCallId(),
				callDataProvider.getCallDirection(),
				new Date(callDataProvider.getCallConnectedTimestamp() > 0 ? callDataProvider.getCallConnectedTimestamp() : callDataProvider.getCallStartedTimestamp()),
				connectDuration,
				callDataProvider.getRecordingDuration(),
				callDataProvider.getProfileId(),
				callDataProvider.getRecordingFileName(),
				callDataProvider.isMissedCall());
	}
	
	public CallPropertiesInfo(Integer callId, CallDataProvider.CallDirection direction,	
			Date date, Long connectDuration, Long recordingDuration, String profileId, String recordFile, boolean isMissed) {
		super();
		this.callId = callId;
		this.direction = direction;
		this.date = date;
		this.connectDuration = connectDuration;
		this.recordingDuration = recordingDuration;
		this.profileId = profileId;
		this.recordFile = recordFile;
		this.isMissed = isMissed;
	}
	
	public Integer getCallId() {
		return callId;
	}
	
	public CallDataProvider.CallDirection getDirection() {
		return direction;
	}	
	
	public Date getDate() {
		return date;
	}
	
	public Long getConnectDuration() {
		return connectDuration;
	}	
	
	public Long getRecordingDuration() {
		return recordingDuration;
	}	
	
	public String getProfileId() {
		return this.profileId;
	}
	
	public String getRecordFile() {
		return this.recordFile;
	}	
	
	public boolean isMissed() {
		return this.isMissed;
	}	

	/**
	 * linePrefix goes before every line, so the whole block can be indented under a caller's own
	 * heading.
	 */
	public void printToLog(ManagedLog.LogLevel logLevel, String localTag, final String linePrefix) {
		ManagedLog.println(logLevel, localTag, linePrefix + "  CallID : " + this.getCallId());
		ManagedLog.println(logLevel, localTag, linePrefix + "  Direction : " + this.getDirection());
		ManagedLog.println(logLevel, localTag, linePrefix + "  Date : " + this.getDate());
		ManagedLog.println(logLevel, localTag, linePrefix + "  ConnectDuration : " + this.getConnectDuration());
		ManagedLog.println(logLevel, localTag, linePrefix + "  ProfileID : " + this.getProfileId());
		ManagedLog.println(logLevel, localTag, linePrefix + "  RecordFile : " + this.getRecordFile());		
		ManagedLog.println(logLevel, localTag, linePrefix + "  isMissed : " + this.isMissed);	
	}


}
