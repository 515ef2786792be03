/*
 * Opens a configured web address in WebActivity when a call changes state. Four settings hold
 * address templates for incoming, outgoing, connected and disconnected calls, and
 * shouldEnableActionUrl reports whether any of them is non-empty. setEnable on the single INSTANCE
 * sets the flag that gates handleCallStateChanged. The event type chooses the template, and
 * executeActionUrl fills its placeholders with URL-encoded data of the call before starting the
 * activity.
 */
package com.allaza.AGEphone.Activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.MessagingSystem;
import com.allaza.AGEphone.Messaging.MessagingTypes;
import com.allaza.AGEphone.Messaging.ServiceEventIntent;

public enum ActionUrlHandler
{
    INSTANCE;
    private static final String LOG_TAG = "ActionUrlHandler";

    /**
     * Placeholders are literal percent-delimited tokens in the template, and a doubled percent
     * sign stands for a single one.
     */
    private static final String ACTION_URL_FORMAT_KEYWORD_REMOTE_ID = "%rid%";
    private static final String ACTION_URL_FORMAT_KEYWORD_REMOTE_NAME = "%rname%";
    private static final String ACTION_URL_FORMAT_KEYWORD_LOCAL_ID = "%lid%";
    private static final String ACTION_URL_FORMAT_KEYWORD_LOCAL_NAME = "%lname%";
    private static final String ACTION_URL_FORMAT_KEYWORD_CALL_ID = "%callid%";

    /**
     * Off by default, so no address is opened until setEnable(true) is called.
     */
    private boolean enable = false;

    public void setEnable(boolean enable){
        this.enable = enable;
    }

    public static boolean shouldEnableActionUrl()
    {
        // Settings are read fresh on every call; TextUtils.isEmpty treats null and the empty
        // string alike, so a missing setting and a blank setting both count as unset.
        CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());
        String actionUrlIncoming = currentGeneralSettings.getActionUrlIncoming();
        String actionUrlOutgoing = currentGeneralSettings.getActionUrlOutgoing();
        String actionUrlConnected = currentGeneralSettings.getActionUrlConnected();
        String actionUrlDisconnected = currentGeneralSettings.getActionUrlDisconnected();

        return (!TextUtils.isEmpty(actionUrlIncoming) || !TextUtils.isEmpty(actionUrlOutgoing) || !TextUtils.isEmpty(actionUrlConnected) || !TextUtils.isEmpty(actionUrlDisconnected));
    }

    public static void handleCallStateChanged(ServiceEventIntent serviceEventIntent)
    {
        // When disabled, the event is dropped before the call id is even read.
        if(!INSTANCE.enable){return;}
        int callId = MessagingSystem.getCallId(serviceEventIntent);
        if (GlobalClassAccess.getMainActivity().isValid())
        {
            // Call data is looked up by the numeric call id carried in the event; event types
            // other than the four below fall through the switch and open nothing.
            CallDataProvider callData = GlobalClassAccess.getMainActivity().getActivitySipStatus().getCallData(callId);

            MessagingTypes.EventType eventType = serviceEventIntent.getEventType();
            switch (eventType)
            {
                case EVENT_ON_CALL_INCOMING:
                    handleActionUrlIncoming(callData);
                    break;
                case EVENT_ON_CALL_OUTGOING_PLACED:
                    handleActionUrlOutgoing(callData);
                    break;
                case EVENT_ON_CALL_CONNECTING:
                    handleActionUrlConnected(callData);
                    break;
                case EVENT_ON_CALL_DISCONNECTED:
                    handleActionUrlDisconnected(callData);
                    break;
            }
        }
        else
        {
            // Without a valid main activity there is no context to start the page from, so the
            // event is reported as an error and dropped.
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Main activity is not active");
        }
    }

    private static void handleActionUrlIncoming(CallDataProvider callData){
        // The template is read at event time, so a settings change applies to the next call
        // without re-enabling; an empty template ends here without opening anything.
        String uriString = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor()).getActionUrlIncoming();
        ManagedLog.d(LOG_TAG, "handleActionUrlIncoming() uriString = %s", uriString);
        if(TextUtils.isEmpty(uriString)){
            ManagedLog.d(LOG_TAG, "handleActionUrlIncoming() uriString is empty");
            return;
        }
        executeActionUrl(uriString, callData);
    }

    private static void handleActionUrlOutgoing(CallDataProvider callData){
        String uriString = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor()).getActionUrlOutgoing();
        ManagedLog.d(LOG_TAG, "handleActionUrlOutgoing() uriString = %s", uriString);
        if(TextUtils.isEmpty(uriString)){
            ManagedLog.d(LOG_TAG, "handleActionUrlOutgoing() uriString is empty");
            return;
        }
        executeActionUrl(uriString, callData);
    }

    private static void handleActionUrlConnected(CallDataProvider callData){
        String uriString = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor()).getActionUrlConnected();
        ManagedLog.d(LOG_TAG, "handleActionUrlConnected() uriString = %s", uriString);
        if(TextUtils.isEmpty(uriString)){
            ManagedLog.d(LOG_TAG, "handleActionUrlConnected() uriString is empty");
            return;
        }
        executeActionUrl(uriString, callData);
    }

    private static void handleActionUrlDisconnected(CallDataProvider callData){
        String uriString = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor()).getActionUrlDisconnected();
        ManagedLog.d(LOG_TAG, "handleActionUrlDisconnected() uriString = %s", uriString);
        if(TextUtils.isEmpty(uriString)){
            ManagedLog.d(LOG_TAG, "handleActionUrlDisconnected() uriString is empty");
            return;
        }
        executeActionUrl(uriString, callData);
    }

    private static void executeActionUrl(String uriString, CallDataProvider callData)
    {
        Context currentActivity = GlobalClassAccess.getMainActivity().getActivity();
        Uri uri = Uri.parse(uriString);
        // default to http when no scheme is given
        String scheme = uri.getScheme();
        String actionUrl = uriString;
        if(TextUtils.isEmpty(scheme))
        {
            actionUrl = "http://" + uriString;
        }
        // keywords are looked up in the configured url, so substituted values are not expanded again
        if(uriString.contains(ACTION_URL_FORMAT_KEYWORD_REMOTE_ID))
        {
            // Uri.encode percent-escapes reserved characters, so a user id "a b" is inserted as
            // "a%20b" and cannot break the query.
            actionUrl = actionUrl.replace(ACTION_URL_FORMAT_KEYWORD_REMOTE_ID, Uri.encode(callData.getRemoteInfo().getUserId()));
        }
        if(uriString.contains(ACTION_URL_FORMAT_KEYWORD_REMOTE_NAME))
        {
            // The remote name falls back to the user id when the display name is null or empty;
            // for example, with no display name and user id 100, %rname% becomes 100.
            String remoteInfo = TextUtils.isEmpty(callData.getRemoteInfo().getDisplayName()) ? callData.getRemoteInfo().getUserId() : callData.getRemoteInfo().getDisplayName();
            actionUrl = actionUrl.replace(ACTION_URL_FORMAT_KEYWORD_REMOTE_NAME, Uri.encode(remoteInfo));
        }
        if(uriString.contains(ACTION_URL_FORMAT_KEYWORD_LOCAL_ID))
        {
            actionUrl = actionUrl.replace(ACTION_URL_FORMAT_KEYWORD_LOCAL_ID, Uri.encode(callData.getLocalInfo().getUserId()));
        }
        if(uriString.contains(ACTION_URL_FORMAT_KEYWORD_LOCAL_NAME))
        {
            // The local name uses the same fallback from display name to user id.
            String localInfo = TextUtils.isEmpty(callData.getLocalInfo().getDisplayName()) ? callData.getLocalInfo().getUserId() : callData.getLocalInfo().getDisplayName();
            actionUrl = actionUrl.replace(ACTION_URL_FORMAT_KEYWORD_LOCAL_NAME, Uri.encode(localInfo));
        }
        if(uriString.contains(ACTION_URL_FORMAT_KEYWORD_CALL_ID))
        {
            // The SIP call id string fills %callid%, not the numeric id used for the lookup.
            actionUrl = actionUrl.replace(ACTION_URL_FORMAT_KEYWORD_CALL_ID, Uri.encode(callData.getSipCallId()));
        }
        // changing %% to % after making replacement of the other format keywords
        if(uriString.contains("%%"))
        {
            actionUrl = actionUrl.replace("%%", "%");
        }
        // The filled-in string is parsed again, so the intent carries the final address rather
        // than the template.
        uri = Uri.parse(actionUrl);

        Intent actionUrlIntent = new Intent();
        actionUrlIntent.setClass(currentActivity, WebActivity.class);
        actionUrlIntent.setData(uri);
        // WebActivity receives the address as the intent's data and is started with
        // FLAG_ACTIVITY_NEW_TASK.
        actionUrlIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        currentActivity.startActivity(actionUrlIntent);
    }
}
