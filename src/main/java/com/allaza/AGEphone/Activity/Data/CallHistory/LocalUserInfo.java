/*
 * Describes the local party of a call: the info and contact URIs kept by UserInfo, plus three more
 * SIP URIs that printToLog labels P-PreferredIdentity, P-Associated-URI and P-Called-Party-ID.
 * clone builds a new instance from the same references, and printToLog writes each URI on its own
 * line.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;

public class LocalUserInfo extends UserInfo implements Serializable, Cloneable {

	/**
	 * Fixed value, so serialized instances stay readable as long as the field layout matches.
	 */
	private static final long serialVersionUID = -8482179907265672549L;


	
	private ParsedSipUri pPreferredIdentity;	
	private ParsedSipUri pAssociatedUri;
	private ParsedSipUri pCalledPartyId;	

	
	/**
	 * Stores the arguments without checks, so a null URI is kept as is and is later logged as
	 * "null" by printToLog's string concatenation.
	 */
	public LocalUserInfo (	ParsedSipUri info,	
							ParsedSipUri contact,
							ParsedSipUri pPreferredIdentity,
							ParsedSipUri pAssociatedUri,
							ParsedSipUri pCalledPartyId) {
		
		super(info,	contact);
		
		this.pPreferredIdentity = pPreferredIdentity;
		this.pAssociatedUri = pAssociatedUri;
		this.pCalledPartyId = pCalledPartyId;		
	}
	
	
	public ParsedSipUri getPPreferredIdentity() {
		return this.pPreferredIdentity;
	}

	public ParsedSipUri getPAssociatedUri() {
		return this.pAssociatedUri;
	}
	
	public ParsedSipUri getPCalledPartyId() {
		return this.pCalledPartyId;
	}

	public void printToLog(ManagedLog.LogLevel logLevel, String localTag, final String linePrefix) {		
		ManagedLog.println(logLevel, localTag, linePrefix + "  Info : " + this.getInfo());
		ManagedLog.println(logLevel, localTag, linePrefix + "  Contact : " + this.getContact());	
		ManagedLog.println(logLevel, localTag, linePrefix + "  P-PreferredIdentity : " + this.getPPreferredIdentity());
		ManagedLog.println(logLevel, localTag, linePrefix + "  P-Associated-URI : " + this.getPAssociatedUri());
		ManagedLog.println(logLevel, localTag, linePrefix + "  P-Called-Party-ID : " + this.getPCalledPartyId());
	}

	
	/**
	 * Shallow copy: the new object points at the same ParsedSipUri instances as this one, so a
	 * change to one of those objects is seen through both.
	 */
	@Override
	public LocalUserInfo clone() {
		return new LocalUserInfo(
				this.getInfo(),	
				this.getContact(),
				this.getPPreferredIdentity(),
				this.getPAssociatedUri(),
				this.getPCalledPartyId());
	}}
