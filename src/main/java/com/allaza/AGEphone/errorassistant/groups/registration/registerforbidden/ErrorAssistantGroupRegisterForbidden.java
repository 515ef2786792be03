/*
 * Defines the error assistant group for SIP registration failures answered with the forbidden
 * response code, and builds its three suggestion providers. The constructor creates the providers
 * with this group passed in. They cover the user credentials, the server addresses and a fallback
 * to the full account settings. The getters supply the startup dialog text, the description layout
 * and a short identifier for the error.
 */
package com.allaza.agephone.errorassistant.groups.registration.registerforbidden;

import com.allaza.AGEphone.Activity.SipStatus.SipResponseCodes;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.agephone.errorassistant.ErrorAssistantManager;
import com.allaza.agephone.errorassistant.R;
import com.allaza.agephone.errorassistant.groups.registration.registerforbidden.steps.InvalidSipServerData;
import com.allaza.agephone.errorassistant.groups.registration.registerforbidden.steps.InvalidSipUserData;
import com.allaza.agephone.errorassistant.groups.registration.registerforbidden.steps.OtherSuggestions;

/**
 * A group for logs which indicate an error due to 403 forbidden answers from the server
 */
public class ErrorAssistantGroupRegisterForbidden extends ErrorAssistantManager.ErrorAssistantGroup {
    public ErrorAssistantGroupRegisterForbidden() {
        super("RegisterForbidden", ErrorManager.ErrorType.LOG_TYPE_SIP_REGISTRATION, SipResponseCodes.SIP_RESPONSE_CODE_FORBIDDEN);

        // Instances are not stored here; each provider receives this group through its
        // constructor, which hands it to the provider base class.
        new InvalidSipUserData.ErrorAssistantProviderRegisterForbiddenInvalidSipUserData(this);
        new InvalidSipServerData.ErrorAssistantProviderRegisterForbiddenInvalidSipServerData(this);

        new OtherSuggestions.ErrorAssistantProviderRegisterForbiddenOtherSuggestions(this);
    }

    @Override public int getShortErrorDescriptionResourceIdForStartupDialog() {
        return R.string.error_assistant_initial_dialog_introduction_registration_error;
    }

    @Override
    public int getErrorDescriptionLayoutId() {
        return R.layout.error_assistant_register_forbidden_error_description;
    }

    @Override
    public String getShortErrorIdentifierString() {
        return "403 FORBIDDEN";
    }
}
