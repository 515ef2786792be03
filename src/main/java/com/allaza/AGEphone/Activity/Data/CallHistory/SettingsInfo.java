/*
 * Holds two flags from a CallDataProvider: whether the user ID and whether the domain may be
 * displayed. They are fixed at construction, and the provider constructor only reads both flags
 * and hands them to the boolean constructor.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;

public class SettingsInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = 8558628759607481973L;
	
	private boolean	denyDisplayUserId;
	private boolean	denyDisplayDomain;
	
	public SettingsInfo(CallDataProvider callDataProvider) {
		this(callDataProvider.isDenyDisplayUserId(), callDataProvider.isDenyDisplayDomain());
	}
	
	public SettingsInfo(boolean denyDisplayUserId, boolean denyDisplayDomain) {
		this.denyDisplayUserId = denyDisplayUserId;
		this.denyDisplayDomain = denyDisplayDomain;
	}
	
	public boolean isDenyDisplayUserId() {
		return this.denyDisplayUserId;
	}

	public boolean isDenyDisplayDomain() {
		return this.denyDisplayDomain;
	}

	/**
	 * Object.clone copies both booleans, which makes a full copy since there are no reference
	 * fields; being protected, it is callable only from this package and subclasses.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
	       return super.clone();
	}		
		
	public void printToLog(ManagedLog.LogLevel logLevel, String localTag, final String linePrefix) {
		ManagedLog.println(logLevel, localTag, linePrefix + "  DenyDisplayUserId : " + this.isDenyDisplayUserId());
		ManagedLog.println(logLevel, localTag, linePrefix + "  DenyDisplayDomain : " + this.isDenyDisplayDomain());		
	}	
}
