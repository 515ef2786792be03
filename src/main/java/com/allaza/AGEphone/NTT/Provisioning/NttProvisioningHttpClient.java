/*
 * Runs a two-step provisioning exchange against a local server. A GET to the extension-list path
 * yields a list from which the parser keeps the first entry; a POST to the extension-data path
 * then sends the device's MAC address and that extension id and receives the account settings. The
 * client registers itself as its own HttpClient listener, and pendingRequestType records which
 * step the next response belongs to; it returns to NONE when a result is delivered, so one
 * exchange runs at a time. The second request reads the extension id from provisioningData as left
 * by the first. A result listener should be set before requestProvisioningData, since every
 * outcome is handed to it.
 */
package com.allaza.AGEphone.NTT.Provisioning;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.Provisioning.HttpClient;
import com.allaza.AGEphone.Activity.Data.Provisioning.OnHttpClientListener;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.util.FakeMacAddress;

import java.util.HashMap;

public class NttProvisioningHttpClient extends HttpClient implements
		OnHttpClientListener {
	private static final String LOG_TAG = "NttProvisioningHttpClient";

	/**
	 * Fallback used when the constructor gets an empty address or one shorter than
	 * MIN_SERVER_ADDRESS_LENGTH.
	 */
	private static final String DEFAULT_SERVER_ADDRESS = "192.168.1.1";
	private static final int DEFAULT_CONNECT_TIMEOUT_MILLIS = 10 * 1000;
	private static final int DEFAULT_READ_TIMEOUT_MILLIS = 10 * 1000;

	/**
	 * E.g. a one-character address such as "x" is replaced by DEFAULT_SERVER_ADDRESS.
	 */
	private static final int MIN_SERVER_ADDRESS_LENGTH = 2;
	
	private static final String URL_SUFFIX_EXTENSION_LIST = "cas_tel_list/";
	private static final String URL_SUFFIX_EXTENSION_DATA = "cas_tel_conf/";

	private enum NttRequestType {
		NONE, EXTENSION_LIST, EXTENSION_DATA
	};

	/**
	 * Moves NONE -> EXTENSION_LIST -> EXTENSION_DATA -> NONE; onResponse switches on it to choose
	 * the parser.
	 */
	private NttRequestType pendingRequestType = NttRequestType.NONE;
	
	private String serverAddress = DEFAULT_SERVER_ADDRESS;
	private String macAddress = "";

	/**
	 * When non-empty, these replace the whole path after the host for their request step.
	 */
	private String extensionListUrlSuffixForTest = "";
	private String extensionDataUrlSuffixForTest = "";

	/**
	 * Replaced wholesale by each parse result, and reset at the start of every exchange.
	 */
	private NttProvisioningData provisioningData = new NttProvisioningData();
	
	private OnRequestProvisioningDataResultListener resultListener = null;

	public NttProvisioningHttpClient(String serverAddress, String userName,
			String password) {
		super(userName, password);

		this.setDefaultConnectTimeoutMillis(DEFAULT_CONNECT_TIMEOUT_MILLIS);
		this.setDefaultReadTimeoutMillis(DEFAULT_READ_TIMEOUT_MILLIS);

		this.setOnHttpClientListener(this);

		this.pendingRequestType = NttRequestType.NONE;
		
		// An empty argument keeps the default address; the length check below also catches a
		// one-character address.
		if (serverAddress.length() > 0) {
			this.serverAddress = serverAddress;
		}

		this.resultListener = null;
		this.provisioningData = new NttProvisioningData();

		// An empty result here makes requestProvisioningData refuse to start.
		this.macAddress = FakeMacAddress.get();

		if (this.serverAddress.length() < MIN_SERVER_ADDRESS_LENGTH) {
			this.serverAddress = DEFAULT_SERVER_ADDRESS;
		}
		
		this.printToLog();
	}

	public void printToLog() {
		if (AGEphoneProfile.isDebug()) {
			ManagedLog.d(LOG_TAG, "NttProvisioningHttpClient() : "
					+ "pendingRequestType=" + this.pendingRequestType
					+ ", serverAddress=" + this.serverAddress
					+ ", macAddress=" + this.macAddress
					+ ", extensionListUrlSuffixForTest=" + this.extensionListUrlSuffixForTest
					+ ", extensionDataUrlSuffixForTest=" + this.extensionDataUrlSuffixForTest
					);			
			this.provisioningData.printToLog();
		}
	}

	public void setExtensionListUrlSuffixForTest(String extensionListUrlSuffix) {
		ManagedLog.d(LOG_TAG, "extensionListUrlSuffix was set to " + extensionListUrlSuffix + " for test");
		this.extensionListUrlSuffixForTest = extensionListUrlSuffix;
	}

	public void setExtensionDataUrlSuffixForTest(String extensionDataUrlSuffix) {
		ManagedLog.d(LOG_TAG, "extensionDataUrlSuffix was set to " + extensionDataUrlSuffix + " for test");
		this.extensionDataUrlSuffixForTest = extensionDataUrlSuffix;
	}
	
	/**
	 * Unlike the constructor, this applies no minimum-length fallback.
	 */
	public void setServerAddressForTest(String serverAddress) {
		ManagedLog.d(LOG_TAG, "serverAddress was set to " + serverAddress + " for test");
		this.serverAddress = serverAddress;
	}
	
	public void setOnRequestProvisioningDataResultListener(OnRequestProvisioningDataResultListener listener) {
		this.resultListener = listener;
	}

	/**
	 * Returns false without sending anything if an exchange is already pending or no MAC address
	 * is known; true only means the first request was issued, and the outcome arrives later
	 * through the listener.
	 */
	public boolean requestProvisioningData() {
		if (this.pendingRequestType != NttRequestType.NONE) {
			ManagedLog.w(LOG_TAG,
					"requestProvisioningData() pending request in progress!");
			return false;
		}

		if (this.macAddress.length() == 0) {
			ManagedLog.w(LOG_TAG, "requestProvisioningData() No WiFi MAC Address found, skipping provisioning");
			return false;
		}
		
		ManagedLog.d(LOG_TAG, "requestProvisioningData() starting request");

	    retrieveExtensionList();

		return true;
	}

	private void retrieveExtensionList() {
		ManagedLog.d(LOG_TAG, "retrieveExtensionList()");

		// Set before generateUrl, which picks the path from it, and before asyncRequest, so
		// onResponse routes the reply to the list parser.
		this.pendingRequestType = NttRequestType.EXTENSION_LIST;
		this.provisioningData = new NttProvisioningData();
		
		String url = generateUrl();
		// The GET carries an empty body; the header map is sized for up to 10 entries.
		String data = "";
		
		HashMap<String, String> requestHeaders = new HashMap<String, String>(10);
		requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");

		this.asyncRequest(url, data, requestHeaders, MethodType.METHOD_TYPE_GET);
	}
	
	private void retrieveExtensionData() {
		ManagedLog.d(LOG_TAG, "retrieveExtensionData()");
		
		this.pendingRequestType = NttRequestType.EXTENSION_DATA;

		// Example body: id=<mac>&ip_tel_num=3&term_type=1, where the extension id is the first
		// ConfList entry after normalization ("0" becomes "3").
		String data = "id=" + this.macAddress;
		data = data + "&ip_tel_num=" + this.provisioningData.extensionId;
		data = data + "&term_type=1";
		
		String url = generateUrl();
		
		HashMap<String, String> requestHeaders = new HashMap<String, String>(10);
		requestHeaders.put("Content-Type", "application/x-www-form-urlencoded");
		
		this.asyncRequest(url, data, requestHeaders, MethodType.METHOD_TYPE_POST);
	}

	private String generateUrl() {
		String suffix = getSuffixForRequestType(this.pendingRequestType);

		// Optional override of suffix for testing
		switch (this.pendingRequestType) {
		   case EXTENSION_LIST:
			  if (this.extensionListUrlSuffixForTest.length() > 0) {
				  suffix = this.extensionListUrlSuffixForTest;
			  }
			  break;
		   case EXTENSION_DATA:
			  if (this.extensionDataUrlSuffixForTest.length() > 0) {
				  suffix = this.extensionDataUrlSuffixForTest;
			  }
			  break;
		}

		String url = String.format("http://%s/%s", this.serverAddress, suffix);
		
		ManagedLog.d(LOG_TAG,
				"generateUrl() generated url " + url + " for pendingRequestType "
						+ this.pendingRequestType);
		return url;
	}

	private static String getSuffixForRequestType(NttRequestType type) {
		switch (type) {
		case EXTENSION_LIST:
			return URL_SUFFIX_EXTENSION_LIST;
		case EXTENSION_DATA:
			return URL_SUFFIX_EXTENSION_DATA;
		default:
			return "";
		}
	}

	@Override
	public void onResponse(String responseData) {
		String debugMessage = "onResponse() pending requestType is " + this.pendingRequestType + ". ";
				
		// The full body, which for the data step includes the password, is logged only when debug
		// is on.
		if (AGEphoneProfile.isDebug()) {
			ManagedLog.d(LOG_TAG, debugMessage + "Received Http Response: " + responseData);
		} else {
			ManagedLog.d(LOG_TAG, debugMessage + "Received Http response...");
		}
	    
		// With NONE pending the response is ignored and no listener is called.
		switch (this.pendingRequestType) {
		case EXTENSION_LIST:
			// A valid list result chains straight into the data request, which reads extensionId
			// from this new object.
			this.provisioningData = NttProvisioningHttpResponseParser.parseExtensionListResponse(responseData);
			if (this.provisioningData.isValid) {
				retrieveExtensionData();
			} else {
				this.onFailure(this.provisioningData);
			}
			break;
			
		case EXTENSION_DATA:
			this.provisioningData = NttProvisioningHttpResponseParser.parseExtensionDataResponse(responseData);
			if (this.provisioningData.isValid) {
				this.onSuccess(this.provisioningData);
			} else {
				this.onFailure(this.provisioningData);
			}
			break;
		}
	}

	@Override
	public void onError() {
		ManagedLog.d(LOG_TAG, "onError() pending requestType is " + this.pendingRequestType);
		this.onFailure(new NttProvisioningData());		
	}
	
	private void onFailure(NttProvisioningData data) {
		ManagedLog.d(LOG_TAG, "onFailure() request failed. notifying listener");

		// Reset before notifying so the listener may start a new exchange from inside its
		// callback.
		this.pendingRequestType = NttRequestType.NONE;

		// Any exception from the listener, including a NullPointerException when none was set, is
		// caught and printed; the pending state is already cleared.
		try {
			// Forces the flag off so the listener sees failure regardless of what the parser set.
			data.isValid = false;
			this.resultListener.onRequestProvisioningDataResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onSuccess(NttProvisioningData data) {
		ManagedLog.d(LOG_TAG, "onSuccess() request succeeded. notifying listener");

		// Cleared before the callback for the same reason as in onFailure.
		this.pendingRequestType = NttRequestType.NONE;

		try {
			this.resultListener.onRequestProvisioningDataResult(data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
