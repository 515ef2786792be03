/*
 * Opens a ServiceSide in try-with-resources, so it is closed even when an assertion fails, and
 * checks that the SIP service is READY. It also checks that the first account entry is registered
 * under the account id the service reports.
 */
package com.allaza.AGEphone.Service;

import static org.junit.Assert.assertEquals;

import com.allaza.AGEphone.Activity.SipStatus.AccountData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.host.ServiceProcessApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Registration of the profile's account through the SIP engine. */
@RunWith(RobolectricTestRunner.class)
@Config(application = ServiceProcessApplication.class)
public class SipServiceRegistrationTest {

    @Test
    public void theAccountRegistersAndTheServiceBecomesReady() throws Exception {
        try (ServiceSide side = new ServiceSide()) {
            assertEquals(SipServiceState.ReadyState.READY, side.service.getSipServiceState().getReadyState());
            // Only element 0 of the account status array is checked, so an empty array fails here
            // with an index exception rather than an assertion.
            AccountData account = side.service.getCurrentSipStatus().getAccountStatus().getData()[0];
            assertEquals(SipTypes.ACCOUNT_STATE_REGISTERED, account.getStatus());
            assertEquals(side.service.getSipAccountId(), account.getAccountId());
        }
    }
}
