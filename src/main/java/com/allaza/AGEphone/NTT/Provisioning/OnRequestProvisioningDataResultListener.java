/*
 * Callback for the provisioning outcome; isValid tells success from failure.
 */
package com.allaza.AGEphone.NTT.Provisioning;

public interface OnRequestProvisioningDataResultListener {
	void onRequestProvisioningDataResult(NttProvisioningData data);
}
