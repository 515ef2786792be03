/*
 * Holds the outcome of one provisioning exchange: a validity flag, a response code, the chosen
 * extension id, and the SIP account and server settings, all as public mutable fields that the
 * response parser fills in directly. Once the raw fields are assigned, update() derives the
 * normalized extension id and the host-with-port strings, so it must run after parsing and before
 * those derived fields are read. getResultMessage turns the response code into a localized message
 * for the user. printToLog dumps every field when debug is on, printing the password only as "***"
 * when it is non-empty.
 */
package com.allaza.AGEphone.NTT.Provisioning;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.R;

public class NttProvisioningData {
	private static final String LOG_TAG = "NttProvisioningData";

	/**
	 * 0 and the two negative codes are the ones the parser sets itself; any other value comes
	 * straight from the server's ResultCode and falls to the generic message.
	 */
	public static final int ID_SUCCESS = 0;
	public static final int ID_INVALID = -1;
	public static final int ID_EMPTY_LIST = -2;

	/**
	 * extensionId starts as "INVALID" until a list response supplies one; normalizeExtensionId
	 * replaces an id of exactly "0" with "3".
	 */
	private static final String INVALID_EXTENSION_ID = "INVALID";
	private static final String DEFAULT_EXTENSION_ID = "3";
	private static final String UNDESIRED_EXTENSION_ID = "0";

	/**
	 * A port equal to this value is left out of the combined address strings built in update().
	 */
	private static final String DEFAULT_SIP_PORT = "5060";
	
	public boolean isValid = false;
	public int responseCode = ID_INVALID;
	
	public String extensionId = INVALID_EXTENSION_ID;
	
	public String sipDomain = "";
	public String sipExtension = "";
	public String userName = "";
	public String password = "";
	
	public String sipServerAddress = "";
	public String sipServerPort = "";
	public String sipServerAddressWithPort = "";
	
	public String registrarServerAddress = "";
	public String registrarServerPort = "";
	public String registrarServerAddressWithPort = "";

	public void printToLog() {
		if (AGEphoneProfile.isDebug()) {
			ManagedLog.d(LOG_TAG, "NttProvisioningData() "
					+ "isValid=" + this.isValid
					+ ", responseCode=" + this.responseCode
					+ ", extensionId=" + this.extensionId
					+ ", sipDomain=" + this.sipDomain
					+ ", sipExtension=" + this.sipExtension
					+ ", userName=" + this.userName
					+ ", password=" + (this.password.length() > 0 ? "***" : "")
					+ ", sipServerAddress=" + this.sipServerAddress
					+ ", sipServerPort=" + this.sipServerPort
					+ ", sipServerAddressWithPort=" + this.sipServerAddressWithPort
					+ ", registrarServerAddress=" + this.registrarServerAddress
					+ ", registrarServerPort=" + this.registrarServerPort
					+ ", registrarServerAddressWithPort=" + this.registrarServerAddressWithPort
					);
		}
	}

	/**
	 * Must be called after the raw fields are set; until then the WithPort fields stay empty
	 * strings.
	 */
	public void update() {
		normalizeExtensionId();
		generateSipServerAddressWithPort();
		generateRegistrarServerAddressWithPort();
	}
	
	public String getResultMessage() {
		switch (this.responseCode) {
		case NttProvisioningData.ID_SUCCESS:
			return StringFormatter.getString(R.string.ntt_provisioning_successful);

		case NttProvisioningData.ID_INVALID:
			return StringFormatter.getString(R.string.ntt_provisioning_error_not_found);

		case NttProvisioningData.ID_EMPTY_LIST:
			return StringFormatter.getString(R.string.ntt_provisioning_error_no_free_slots);

		// The numeric code is formatted into the message, e.g. a server ResultCode of 5 yields the
		// generic error text containing 5.
		default:
			// handle all remaining error cases
			return StringFormatter.getString(R.string.ntt_provisioning_error_code, this.responseCode);			
		}
	}

	private void normalizeExtensionId() {
		// compareTo returning 0 means exact string equality, so "00" or " 0" are left unchanged;
		// extensionId must be non-null here.
		if (this.extensionId.compareTo(UNDESIRED_EXTENSION_ID) == 0) {
			this.extensionId = DEFAULT_EXTENSION_ID;
		}
	}
	
	private void generateSipServerAddressWithPort() {
		if ((this.sipServerPort.length() > 0) 
				&& (this.sipServerPort.compareTo(DEFAULT_SIP_PORT) != 0)) {
			this.sipServerAddressWithPort = this.sipServerAddress + ":" + this.sipServerPort;
		} else {
			this.sipServerAddressWithPort = this.sipServerAddress;
		}
	}	

	private void generateRegistrarServerAddressWithPort() {
		// Same rule as the SIP server: the port is appended only when it is non-empty and not
		// "5060".
		if ((this.registrarServerPort.length() > 0) 
				&& (this.registrarServerPort.compareTo(DEFAULT_SIP_PORT) != 0)) {
			this.registrarServerAddressWithPort = this.registrarServerAddress + ":" + this.registrarServerPort;
		} else {
			this.registrarServerAddressWithPort = this.registrarServerAddress;
		}
	}	
};
