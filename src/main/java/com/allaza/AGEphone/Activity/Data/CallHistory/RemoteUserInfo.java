/*
 * Describes the remote party of a call: the base info and contact URIs, the P-Asserted-Identity
 * URI, and the dialed number and name. From these the constructor computes two user IDs once, both
 * taken from the URI that CallInfoUtils.selectRemoteUriToUse picks for this object: one passed
 * through CallInfoUtils' character filter for lookups, one for display. clone re-runs the
 * constructor, so the copy derives its IDs afresh.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.Helper.CallInfoUtils;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;

public class RemoteUserInfo extends UserInfo implements Serializable, Cloneable {

	private static final long serialVersionUID = -2909551324533863385L;


	private ParsedSipUri	pAssertedIdentity;
	private String	dialedNumber;
	private String	dialedName;
	
	/**
	 * Derived fields, never set after construction, so they reflect the inputs given at that time.
	 */
	private String filteredRemoteUserIdForLookup;
	private String filteredRemoteUserIdForScreen;
	
	public RemoteUserInfo (	ParsedSipUri info,	
							ParsedSipUri contact,
							ParsedSipUri pAssertedIdentity,
							String dialedNumber,
							String dialedName
							) {
		
		super(info,	contact);
	
		this.pAssertedIdentity = pAssertedIdentity;
		
		this.dialedNumber = dialedNumber;
		this.dialedName = dialedName;
		
		// Runs after every other field is assigned, because the helpers receive this object;
		// called earlier, they would see null for the asserted identity and the dialed values.
		this.filteredRemoteUserIdForLookup = this.generateFilteredRemoteUserIdLookup();
		
		this.filteredRemoteUserIdForScreen = this.generateFilteredRemoteUserIdForScreen();
		
	}

	public ParsedSipUri getPAssertedIdentity() {
		return this.pAssertedIdentity;
	}
	public String getDialedNumber() {
		return this.dialedNumber;
	}	
	
	public String getDialedName() {
		return this.dialedName;
	}	
	
	public String getFilteredRemoteUserIdForLookup() {
		return this.filteredRemoteUserIdForLookup;
	}	
	
	public String getFilteredRemoteUserIdForScreen() {
		return this.filteredRemoteUserIdForScreen;
	}	
	
	/**
	 * The helper picks the URI, and only its user ID is filtered; a null URI from the helper would
	 * throw NullPointerException here.
	 */
	private String generateFilteredRemoteUserIdLookup() {
	
		ParsedSipUri remoteUriToUse = CallInfoUtils.selectRemoteUriToUse(this);	

		return CallInfoUtils.applyCharacterFilter(remoteUriToUse.getUserId());
	}	
	
	private String generateFilteredRemoteUserIdForScreen() {

		ParsedSipUri remoteUriToUse = CallInfoUtils.selectRemoteUriToUse(this);		
		String remoteUserId = remoteUriToUse.getUserId();
		
		// A non-empty translation of a reserved ID wins; an empty result means no translation
		// applies, and the raw user ID is returned unchanged instead.
		String filteredRemoteUserIdScreen = CallInfoUtils.translateReservedRemoteUserId(remoteUserId);			
		if (!filteredRemoteUserIdScreen.isEmpty()) {
			return filteredRemoteUserIdScreen;
		}		
		
		filteredRemoteUserIdScreen = remoteUserId;
		
		return filteredRemoteUserIdScreen;
	}	
	

	
	public void printToLog(ManagedLog.LogLevel logLevel, String localTag, final String linePrefix) {		
		ManagedLog.println(logLevel, localTag, linePrefix + "  Info : " + this.getInfo());
		ManagedLog.println(logLevel, localTag, linePrefix + "  Contact : " + this.getContact());	
		ManagedLog.println(logLevel, localTag, linePrefix + "  P-AssertedIdentity : " + this.getPAssertedIdentity());
		ManagedLog.println(logLevel, localTag, linePrefix + "  DialedNumber : " + this.getDialedNumber());
		ManagedLog.println(logLevel, localTag, linePrefix + "  DialedName : " + this.getDialedName());	
		ManagedLog.println(logLevel, localTag, linePrefix + "  FilteredRemoteUserIdForLookup : " + this.getFilteredRemoteUserIdForLookup());
		ManagedLog.println(logLevel, localTag, linePrefix + "  FilteredRemoteUserIdForScreen : " + this.getFilteredRemoteUserIdForScreen());		
	}	
	
	
	/**
	 * Passes the stored inputs rather than the derived IDs, so the copy recomputes both IDs; the
	 * URI objects are shared with the original.
	 */
	@Override
	public RemoteUserInfo clone() {
		return new RemoteUserInfo(
				this.getInfo(),	
				this.getContact(),
				this.pAssertedIdentity,
				this.dialedNumber,
				this.dialedName);
	}
}
