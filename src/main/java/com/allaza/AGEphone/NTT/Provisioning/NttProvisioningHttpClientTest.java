/*
 * Starts one provisioning exchange against a fixed local server with placeholder credentials and
 * test path overrides, then logs whether the returned data is valid. The client and listener are
 * held in static fields, so they stay referenced while the asynchronous request runs.
 */
package com.allaza.AGEphone.NTT.Provisioning;

import com.allaza.AGEphone.Helper.ManagedLog;

public class NttProvisioningHttpClientTest implements
		OnRequestProvisioningDataResultListener {
	private static final String LOG_TAG = "NttProvisioningHttpClientTest";

	static private NttProvisioningHttpClientTest instance;
	static private NttProvisioningHttpClient client = null;

	public static void runTest() {
		NttProvisioningHttpClientTest.instance = new NttProvisioningHttpClientTest();

		String address = "192.168.0.234";
		String user = "user";
		String password = "password";

		client = new NttProvisioningHttpClient(address, user, password);
		client.setOnRequestProvisioningDataResultListener(instance);
		
		// for the debug http services on a web server at 192.168.0.234
		client.setExtensionListUrlSuffixForTest("list_responce.php");
		client.setExtensionDataUrlSuffixForTest("config_responce.php");
		
		// The boolean result is ignored; the outcome is seen only through the logged callback.
		client.requestProvisioningData();
	}
	
	@Override
	public void onRequestProvisioningDataResult(NttProvisioningData data) {
		ManagedLog.d(LOG_TAG,
				"onRequestProvisioningDataResult() success=" + data.isValid);
	}
}
