/*
 * Defines the error-assistant group for SIP registrations that fail with a request-timeout
 * response, identified as "RegisterTimeout" and tied to the registration log type. Its constructor
 * builds three suggestion providers, each given this group as parent: server data, STUN server and
 * other suggestions. The overrides supply the startup-dialog text, the description layout and the
 * short "408 REQUEST TIMEOUT" label.
 */
package com.allaza.agephone.errorassistant.groups.registration.registertimeout;

import com.allaza.AGEphone.Activity.SipStatus.SipResponseCodes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.agephone.errorassistant.ErrorAssistantManager;
import com.allaza.agephone.errorassistant.R;
import com.allaza.agephone.errorassistant.groups.registration.registertimeout.steps.InvalidSipServerData;
import com.allaza.agephone.errorassistant.groups.registration.registertimeout.steps.OtherSuggestions;
import com.allaza.agephone.errorassistant.groups.registration.registertimeout.steps.StunServer;

public class ErrorAssistantGroupRegisterTimeout extends ErrorAssistantManager.ErrorAssistantGroup {
    public ErrorAssistantGroupRegisterTimeout() {
        super("RegisterTimeout", ErrorManager.ErrorType.LOG_TYPE_SIP_REGISTRATION, SipResponseCodes.SIP_RESPONSE_CODE_REQUEST_TIMEOUT);

        // The new providers are not kept in fields here; they are created only after super(...)
        // has set up the group they receive.
        new InvalidSipServerData.ErrorAssistantProviderRegisterTimeoutInvalidSipServerData(this);
        new StunServer.ErrorAssistantProviderRegisterTimeoutStunServer(this);
        new OtherSuggestions.ErrorAssistantProviderRegisterTimeoutOtherSuggestions(this);
    }

    @Override
    public int getShortErrorDescriptionResourceIdForStartupDialog() {
        return R.string.error_assistant_initial_dialog_introduction_registration_error;
    }

    @Override
    public int getErrorDescriptionLayoutId() {
        return R.layout.error_assistant_register_timeout_error_description;
    }

    @Override
    public String getShortErrorIdentifierString() {
        return "408 REQUEST TIMEOUT";
    }
}
