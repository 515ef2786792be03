/*
 * Acts on the extras of intents that start the main activity or reach it again. A "reason" string
 * is mapped to a numeric code, and only "placeCall" leads to any work, through
 * handlePlaceCallIntent. handleNewIntent also switches to the tab named in "tabToShow": unusable
 * choices are corrected to the dialpad, the switch waits until the layout has loaded, and the
 * method ends with a screen-lock check. handlePlaceCallIntent picks a dial behavior from the
 * intent or from the dialing rules. If the service is needed but not connected, it registers a
 * callback that runs it again once the connection is made.
 */
package com.allaza.AGEphone.Activity;

import android.content.Intent;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.ReturnParameters;

import java.security.InvalidParameterException;

public class ActivityCustomStartHandler
{
    private static final String LOG_TAG = "ActivityCustomStartHandler";

    public static boolean handleActivityStart(final AGEphone agephone, Intent intent)
    {
        // Codes 0, 2 and 3 are assigned but not acted on; an unknown reason leaves -1, and nothing
        // happens.
        String intentReason = intent.getStringExtra("reason");
        if (intentReason != null)
        {
            int reason = -1;
            switch (intentReason)
            {
                case "incomingCall": reason = 0; break;
                case "placeCall": reason = 1; break;
                case "missedCallNotification": reason = 2; break;
                case "errorNotification": reason = 3; break;
            }

            switch (reason)
            {
                case 1: // PLACE_CALL
                {
                    handlePlaceCallIntent(agephone, intent);
                }
                break;
            }

        }
        // Returns false on every path, including after a call was placed.
        return false;
    }

    public static void handleNewIntent(final AGEphone agephone, Intent intent)
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] handleNewIntent()");

        String intentReason = intent.getStringExtra("reason");

        if (intent.hasExtra("tabToShow"))
        {
            try
            {
                CustomTabHost.TabType tabType = null;
                try
                {
                    // prevent a crash on an invalid tab name
                    tabType = CustomTabHost.TabType.safeValueOf(intent.getStringExtra("tabToShow"));
                } catch (Exception e)
                {
                    // Any failure to resolve the name falls back to the current profile's default
                    // tab, or to DIALPAD if the profile cannot be read.
                    ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid tab to show is used");
                    tabType = CustomTabHost.TabType.DIALPAD;
                    try
                    {
                        tabType = SettingsProfileRepository.getCurrentProfile().getDefaultTabType();
                    } catch (ObjectNotAccessibleException e1)
                    {
                        e1.printStackTrace();
                    }
                }

                // Defaults to 0 when the extra is absent; both this and the tab are reset when the
                // chosen tab cannot be shown.
                int subViewToShow = intent.getIntExtra("subViewToShow", 0);

                // With call history mode NONE the history tab is replaced by the dialpad; for
                // example, tabToShow HISTORY with subViewToShow 2 opens DIALPAD view 0.
                if (tabType == CustomTabHost.TabType.HISTORY && CallHistoryAccessor.getCallHistoryMode() == SipGeneralSettings.CallHistoryMode.NONE)
                {
                    tabType = CustomTabHost.TabType.DIALPAD;
                    subViewToShow = 0;
                }
                // Contacts are replaced the same way when the current contact source cannot show
                // contacts.
                if (tabType == CustomTabHost.TabType.CONTACTS && !ContactAccessor.getCurrentContactSource().supportsViewingContacts())
                {
                    tabType = CustomTabHost.TabType.DIALPAD;
                    subViewToShow = 0;
                }

                // Final copies are needed for the anonymous callback, and the view is opened from
                // the layout-loading-completed callback rather than here.
                final CustomTabHost.TabType tabTypeToShow = tabType;
                final int subViewToShowAfterWaiting = subViewToShow;
                UserInterface.addLayoutLoadingCompletedCallback(new UserInterface.LayoutLoadingCompletedCallback()
                {
                    @Override
                    public void handleLayoutLoadingCompleted()
                    {
                        UserInterface.openView(tabTypeToShow, subViewToShowAfterWaiting);
                    }
                });
            }
            catch (InvalidParameterException ipe)
            {
                // do nothing
            }
        }

        // The reason is handled after the tab request, so a place-call intent can also carry a tab
        // to show.
        if (intentReason != null)
        {
            int reason = -1;
            switch (intentReason)
            {
                case "incomingCall": reason = 0; break;
                case "placeCall": reason = 1; break;
                case "missedCallNotification": reason = 2; break;
                case "errorNotification": reason = 3; break;
            }

            switch (reason)
            {
                case 1: // PLACE_CALL
                {
                    handlePlaceCallIntent(agephone, intent);
                }
                break;
            }
        }

        // check if user has to enter password code to continue using the app
        ScreenlockManager.checkScreenLock();
    }

    private static void handlePlaceCallIntent(final AGEphone agephone, final Intent intent)
    {
        String phoneNumber = intent.getStringExtra("phoneNumber");
        String calledName = intent.getStringExtra("calledName");
        boolean onlyDialIfNoCall = intent.getBooleanExtra("onlyDialIfNoCall", false);
        String applicationId = intent.getStringExtra("applicationId");

        // With onlyDialIfNoCall set and any conversation present, the request is only logged and
        // no call is made.
        if (onlyDialIfNoCall == true && GlobalClassAccess.getConversationManager().getConversationCount() > 0)
        {
            ManagedLog.d(LOG_TAG, "cannot place call because other call is already active");
        }
        else
        {
            boolean serviceRequestNeeded = false;
            CurrentDialingRules.CurrentDialingRule.DialBehavior dialBehavior = null;

            if (intent.hasExtra("dialBehavior") == true)
            {
                // An unrecognised value yields the null default instead of throwing. A valid
                // explicit behavior leaves serviceRequestNeeded false, so such a call never waits
                // for the service.
                dialBehavior = CurrentDialingRules.CurrentDialingRule.DialBehavior.safeValueOf(intent.getStringExtra("dialBehavior"), null);
            }

            // fall back to the dialing rules when no valid dial behavior is given
            if (dialBehavior == null)
            {
                ReturnParameters.BooleanReturnParameter serviceRequestNeededParameter = new ReturnParameters.BooleanReturnParameter(false);
                // determineDialBehaviorForCall reports through the return parameter, which starts
                // false, whether the service is needed.
                dialBehavior = CallManager.determineDialBehaviorForCall(phoneNumber, true, ApplicationBase.getSettingsAccessor(), serviceRequestNeededParameter);
                serviceRequestNeeded = serviceRequestNeededParameter.get();
            }

            if (serviceRequestNeeded == true && (GlobalClassAccess.getServiceConnector().isServiceConnected() == false))
            {
                ManagedLog.i(LOG_TAG, "Service is currently not connected, waiting to place the call...");

                // The callback re-enters this method with the same intent, so every check,
                // onlyDialIfNoCall included, is made again once the service connects.
                GlobalClassAccess.getServiceConnector().addServiceConnectedCallback(new ServiceConnector.ServiceConnectedCallback()
                {
                    @Override
                    public void handleServiceConnected()
                    {
                        ManagedLog.i(LOG_TAG, "Service connected, continuing to place call...");
                        ActivityCustomStartHandler.handlePlaceCallIntent(agephone, intent);
                    }
                });
            }
            else
            {
                switch (dialBehavior)
                {
                    case AGEPHONE:
                    {
                        // The handler is an inner class of AGEphone, created on the passed
                        // instance with the whole intent.
                        agephone.new CallPrivilegedHandler(intent);
                    }
                    break;

                    case DEVICE_DIALER:
                    {
                        GlobalClassAccess.getCallManager().makeCallWithDeviceDialer(phoneNumber);
                    }
                    break;

                    case ASK:
                    {
                        boolean initiateOnlyPrivilegedCall = false;
                        // ASK shows a dialog for choosing the dialing application, passing false
                        // for initiateOnlyPrivilegedCall along with the calledName and
                        // applicationId extras.
                        GlobalClassAccess.getCallManager().showDialogForChooseApplicationToDial(phoneNumber, "", calledName, initiateOnlyPrivilegedCall, applicationId);
                    }
                    break;
                }
            }
        }
    }
}
