/*
 * Converts the plain-text bodies of the two provisioning responses into NttProvisioningData. Each
 * body is split into key=value lines held in a map, and ResultCode is read first; any code other
 * than 0 returns the data early with isValid still false. The list parser keeps the first entry of
 * the comma-separated ConfList as the extension id, while the data parser copies the account and
 * server fields; both then call update() to derive the normalized id and host:port strings.
 */
package com.allaza.AGEphone.NTT.Provisioning;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Helper.ManagedLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

public class NttProvisioningHttpResponseParser { 
	private static final String LOG_TAG = "NttProvisioningHttpResponseParser";

	// list resource keys
	private static final String KEY_RESPONSE_CODE = "ResultCode";
	/**
	 * ConfList holds comma-separated extension ids; only the first is used.
	 */
	private static final String KEY_CONF_LIST = "ConfList";
	private static final String CONF_LIST_DELIMITER = ",";
	
	// data resource keys
	private static final String KEY_SIP_DOMAIN = "sip_domain";
	private static final String KEY_SIP_EXTENSION = "ip_tel_num";
	private static final String KEY_USER_NAME = "username";
	private static final String KEY_PASSWORD = "password";
	private static final String KEY_SIP_SERVER_ADDRESS = "sipsv_addr";
	private static final String KEY_SIP_SERVER_PORT = "sipsv_port";
	private static final String KEY_REGISTRAR_SERVER_ADDRESS = "regsv_addr";
	private static final String KEY_REGISTRAR_SERVER_PORT = "regsv_port";

	/**
	 * Trace: "ResultCode=0\nConfList=2,3,a,400" gives responseCode 0, list [2, 3, a, 400],
	 * extensionId "2" and isValid true; "ConfList=0" gives extensionId "3" after update().
	 */
	public static NttProvisioningData parseExtensionListResponse(String requestResponse) {
	    // example http response data:
	    //
		// ResultCode=0
		// ConfList=2,3,a,400

		HashMap<String, String> keyValuePairs = parseKeyValuePairs(requestResponse);
		NttProvisioningData data = new NttProvisioningData();
		
		// A missing ResultCode yields -1; a non-numeric one makes parseInt throw
		// NumberFormatException out of this method.
		data.responseCode = getIntValue(keyValuePairs, KEY_RESPONSE_CODE, NttProvisioningData.ID_INVALID);
		ManagedLog.d(LOG_TAG, "parseExtensionDataResponse() responseCode:" + data.responseCode);
		if (data.responseCode != NttProvisioningData.ID_SUCCESS) {
			return data;
		}

		String confList = keyValuePairs.get(KEY_CONF_LIST);
		ArrayList<String> extensionList = parseComponentsSeparatedBy(confList, CONF_LIST_DELIMITER);

		// Reached when ConfList is missing, empty, or only commas such as ",", since the tokenizer
		// returns no tokens for these; the code becomes -2.
		if (extensionList.size() == 0) {
			data.responseCode = NttProvisioningData.ID_EMPTY_LIST;

			ManagedLog.e(LOG_TAG,
					"parseExtensionListResponse() ConfList not found or empty");
			
			return data;
		}
		
		data.isValid = true;
		data.extensionId = extensionList.get(0);
		
		data.update();
		data.printToLog();
		
		return data;
	}

	public static NttProvisioningData parseExtensionDataResponse(String requestResponse) {
	    // example http response data:
	    //
		// ResultCode=0
		// ip_tel_num=3
		// username=900
		// password=cn
		// sipsv_addr=192.168.0.10
		// sipsv_port=5080
		// regsv_addr=192.168.0.10
		// regsv_port=5080
		
		HashMap<String, String> keyValuePairs = parseKeyValuePairs(requestResponse);
		NttProvisioningData data = new NttProvisioningData();

		data.responseCode = getIntValue(keyValuePairs, KEY_RESPONSE_CODE, NttProvisioningData.ID_INVALID);
		ManagedLog.d(LOG_TAG, "parseExtensionDataResponse() responseCode:" + data.responseCode);
		if (data.responseCode != NttProvisioningData.ID_SUCCESS) {
			return data;
		}

		// sipDomain alone is checked for null; the fields below call length() directly, so each of
		// their keys must be present or a NullPointerException is thrown.
		data.sipDomain = keyValuePairs.get(KEY_SIP_DOMAIN);
		if (data.sipDomain == null || data.sipDomain.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() sipDomain is invalid");
		}

		data.sipExtension = keyValuePairs.get(KEY_SIP_EXTENSION);
		if (data.sipExtension.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() extension is invalid");
		}

		data.userName = keyValuePairs.get(KEY_USER_NAME);
		if (data.userName.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() userName is invalid");
		}

		data.password = keyValuePairs.get(KEY_PASSWORD);
		if (data.password.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() password is invalid");
		}

		data.sipServerAddress = keyValuePairs.get(KEY_SIP_SERVER_ADDRESS);
		if (data.sipServerAddress.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() sipServerAddress is invalid");
		}

		data.sipServerPort = keyValuePairs.get(KEY_SIP_SERVER_PORT);
		if (data.sipServerPort.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() sipServerPort is invalid");
		}

		data.sipServerPort = keyValuePairs.get(KEY_SIP_SERVER_PORT);
		if (data.sipServerPort.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() sipServerPort is invalid");
		}

		data.registrarServerAddress = keyValuePairs.get(KEY_REGISTRAR_SERVER_ADDRESS);
		if (data.registrarServerAddress.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() registrarServerAddress is invalid");
		}

		data.registrarServerPort = keyValuePairs.get(KEY_REGISTRAR_SERVER_PORT);
		if (data.registrarServerPort.length() == 0) {
			ManagedLog.w(LOG_TAG,
					"parseExtensionDataResponse() registrarServerPort is invalid");
		}
		
		// Warnings above do not reject the data: isValid is set true once ResultCode is 0 and
		// every required key was present.
		data.update();
		data.isValid = true;
		
		data.printToLog();
		
		return data;
	}

	/**
	 * Later duplicate keys overwrite earlier ones; lines are split on "\n" only, so a "\r" before
	 * it stays at the end of the value.
	 */
	private static HashMap<String, String> parseKeyValuePairs(String httpResponse) {
		HashMap<String, String> parameters = new HashMap<String, String>(10);

		StringTokenizer lineTokenizer = new StringTokenizer(httpResponse, "\n");
		while (lineTokenizer.hasMoreTokens()) {
			String line = lineTokenizer.nextToken();
			
			StringTokenizer keyValueTokenizer = new StringTokenizer(line, "=");

			String key = "";
			String value = "";

			if (keyValueTokenizer.hasMoreTokens()) {
				key = keyValueTokenizer.nextToken();
			}
			
			if (keyValueTokenizer.hasMoreTokens()) {
				// nextToken("") returns the rest of the line starting at the first "=", and
				// substring(1) drops that "=": "password=a=b" gives key "password" and value
				// "a=b", while "key=" has no second token and keeps value "".
				value = keyValueTokenizer.nextToken("").substring(1);
			}
			
			if (AGEphoneProfile.isDebug()) {
				ManagedLog.d(LOG_TAG, "parseKeyValuePairs() Found key="
			    		+ key + ", value=" + value
			    		);
			}
			
			parameters.put(key, value);
		}

		return parameters;
	}

	/**
	 * Consecutive delimiters collapse and nothing is trimmed: "2,,3" gives [2, 3], while "2, 3"
	 * gives [2, " 3"].
	 */
	private static ArrayList<String> parseComponentsSeparatedBy(String httpResponse, String delimiter) {
		ArrayList<String> values = new ArrayList<String>(); 

		// a missing value yields an empty list
		if (httpResponse == null) {
			return values;
		}
		
		StringTokenizer commaTokenizer = new StringTokenizer(httpResponse, delimiter);
		while (commaTokenizer.hasMoreTokens()) {
			String value = commaTokenizer.nextToken();

			if (AGEphoneProfile.isDebug()) {
				ManagedLog.debugPrint(LOG_TAG, "parseComponentsSeparatedBy() Found value="
			    		+ value + " (delimiter=" + delimiter + ")"
			    		);
			}
			
			values.add(value);
		}
		
		return values;
	}
	
	/**
	 * Returns defaultValue only for a missing key; a present but non-numeric value such as "OK"
	 * throws NumberFormatException.
	 */
	private static int getIntValue(HashMap<String, String> keyValuePairs, String key, int defaultValue) {
		String stringValue = keyValuePairs.get(key);
		if (stringValue == null) {
			ManagedLog.w(LOG_TAG, "getIntValue() key=" + key + " not found, returning default value="
					+ defaultValue);
			return defaultValue;
		}
		
		int value = Integer.parseInt(stringValue);
		
		if (AGEphoneProfile.isDebug()) {
			ManagedLog.debugPrint(LOG_TAG, "getIntValue() stringValue="
					+ stringValue + ", intValue=" + value);
		}
		
		return value;		
	}
}
