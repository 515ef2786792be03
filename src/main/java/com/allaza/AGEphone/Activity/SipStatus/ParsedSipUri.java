package com.allaza.AGEphone.Activity.SipStatus;

import android.text.TextUtils;

import com.allaza.AGEphone.Helper.ManagedLog;

import java.io.Serializable;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ParsedSipUri implements Serializable {	
	//region Constants
	private static final long serialVersionUID = -220060791021607606L;
	private static final String LOG_TAG = "ParsedSipUri";
	// @formatter:off
	private static Pattern
			patternSipUriAtRFC3261 = Pattern.compile("(?:\"([^\"<>]+)\"|([^ \"<>](?:[^\"<>]*[^ \"<>])?))?\\s*<?(sips?):(?:(\\p{Graph}+)@)?([^>;? @]+)?>?(?:;([^?]*))*(?:\\?(\\p{Graph}*))*");
	// @formatter:on
	//endregion

	//region Member variables
	private String uri;
	private String schema;
	private String userId;
	private String displayName;
	private String domain;
	//endregion

	//region Constructors
	public ParsedSipUri(String uri) {
		// Null is rejected up front. The other fields start as empty strings so the getters return
		// "" when a part is absent, but schema starts as null.
		Objects.requireNonNull(uri);
		this.uri = uri;
		userId = "";
		displayName = "";
		domain = "";
		parse();
	}
	//endregion

	//region Miscellaneous public methods

	public void printToLog() {
		ManagedLog.i(LOG_TAG, toString());
	}

	@Override
	public String toString(){
		return "ParsedSipUri(uri = " + uri +
				", schema = " + schema +
				", userId = " + userId +
				", displayName = " + displayName +
				", domain = " + domain;
	}

	public String getUri() {
		return uri;
	}

	public String getSchema() {
		return schema;
	}

	public String getUserId() {
		return userId;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDomain() {
		return domain;
	}

	/**
	 * Checks only the raw input string, not whether parsing found anything.
	 */
	public boolean isEmpty() {
		return TextUtils.isEmpty(uri);
	}
	//endregion

	//region Private methods
	private void parse() {
		Matcher matchSipUri = patternSipUriAtRFC3261.matcher(uri);

		// matches() needs the whole string to fit. On failure userId, displayName and domain stay
		// "" and schema stays null.
		if (matchSipUri.matches()) {
			// Returns everything in between the quotes, if existent
			if(matchSipUri.group(1) != null)
				displayName = matchSipUri.group(1);

			// Scenario: displayname is given without quotes
			if(displayName == "" && matchSipUri.group(2) != null)
				displayName = matchSipUri.group(2);

			// Scheme: sip or sips
			if (matchSipUri.group(3) != null)
				schema = matchSipUri.group(3);

			// Returns anything before the @ character
			if (matchSipUri.group(4) != null)
				userId = matchSipUri.group(4);

			// Returns everything after the @ character, if existent
			if (matchSipUri.group(5) != null)
				domain = matchSipUri.group(5);
		}
	}
	//endregion Private methods
}
