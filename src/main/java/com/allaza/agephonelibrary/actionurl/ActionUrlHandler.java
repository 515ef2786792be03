/*
 * Turns call lifecycle broadcasts into configured action URLs and opens them. CallEventReceiver
 * hands each service event intent to handleServiceEvent. That method looks up the call record and,
 * for the incoming, outgoing-placed, connecting and disconnected events, reads the matching
 * template from ActionUrlSettings. resolveActionUrl fills the template's placeholders with encoded
 * call data, and the result is wrapped in an ActionUrlEvent. dispatchEvent passes that event to
 * the shared listener, by default WebLauncher, which shows the URL in WebActivity.
 */
package com.allaza.agephonelibrary.actionurl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.allaza.AGEphone.Activity.SipSettings.ActionUrlSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallRecord;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.WebActivity;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ComponentEnabler;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Messaging.BroadcastDispatcher;
import com.allaza.AGEphone.Messaging.MessagingEvent;
import com.allaza.AGEphone.Messaging.MessagingTypes;

import java.util.Objects;

import kotlin.text.StringsKt;

public final class ActionUrlHandler {
    public static final ActionUrlHandler instance = new ActionUrlHandler();

    public interface ActionUrlListener {
        void onActionUrlEvent(ActionUrlEvent actionUrlEvent);
    }

    /**
     * The private constructor means only the four nested event classes can extend this type, so a
     * listener can tell the call stage from the concrete class while reading the URL through
     * getUri.
     */
    public static abstract class ActionUrlEvent {
        private ActionUrlEvent() {
        }

        public abstract Uri getUri();

        public static final class IncomingEvent extends ActionUrlEvent {
            private final Uri uri;

            public IncomingEvent(Uri uri) {
                super();
                this.uri = uri;
            }

            public Uri getUri() {
                return this.uri;
            }

            /**
             * Two events of the same stage are equal when their URIs are equal; hashCode uses the
             * same URI, so equal events hash alike.
             */
            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof IncomingEvent)) {
                    return false;
                }
                IncomingEvent incomingEvent = (IncomingEvent) other;
                if (!Objects.equals(this.uri, incomingEvent.uri)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.uri.hashCode();
            }

            public String toString() {
                return "Incoming(uri=" + this.uri + ")";
            }
        }

        public static final class OutgoingPlacedEvent extends ActionUrlEvent {
            private final Uri uri;

            public OutgoingPlacedEvent(Uri uri) {
                super();
                this.uri = uri;
            }

            public Uri getUri() {
                return this.uri;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof OutgoingPlacedEvent)) {
                    return false;
                }
                OutgoingPlacedEvent outgoingPlacedEvent = (OutgoingPlacedEvent) other;
                if (!Objects.equals(this.uri, outgoingPlacedEvent.uri)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.uri.hashCode();
            }

            public String toString() {
                return "OutgoingPlaced(uri=" + this.uri + ")";
            }
        }

        public static final class ConnectedEvent extends ActionUrlEvent {
            private final Uri uri;

            public ConnectedEvent(Uri uri) {
                super();
                this.uri = uri;
            }

            public Uri getUri() {
                return this.uri;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof ConnectedEvent)) {
                    return false;
                }
                ConnectedEvent connectedEvent = (ConnectedEvent) other;
                if (!Objects.equals(this.uri, connectedEvent.uri)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.uri.hashCode();
            }

            public String toString() {
                return "Connected(uri=" + this.uri + ")";
            }
        }

        public static final class DisconnectedEvent extends ActionUrlEvent {
            private final Uri uri;

            public DisconnectedEvent(Uri uri) {
                super();
                this.uri = uri;
            }

            public Uri getUri() {
                return this.uri;
            }

            public boolean equals(Object other) {
                if (this == other) {
                    return true;
                }
                if (!(other instanceof DisconnectedEvent)) {
                    return false;
                }
                DisconnectedEvent disconnectedEvent = (DisconnectedEvent) other;
                if (!Objects.equals(this.uri, disconnectedEvent.uri)) {
                    return false;
                }
                return true;
            }

            public int hashCode() {
                return this.uri.hashCode();
            }

            public String toString() {
                return "Disconnected(uri=" + this.uri + ")";
            }
        }
    }

    private ActionUrlHandler() {
    }


    /**
     * Receives every event from dispatchEvent; being static, it is one listener shared by all
     * callers, and it starts as a WebLauncher.
     */
    private static ActionUrlListener eventHandler = new WebLauncher();

    private final void dispatchEvent(ActionUrlEvent actionUrlEvent) {
        eventHandler.onActionUrlEvent(actionUrlEvent);
    }
    /**
     * Turns the manifest-declared CallEventReceiver on or off through ComponentEnabler, so call
     * broadcasts reach handleServiceEvent only while it is enabled.
     */
    public final void setCallEventReceiverEnabled(boolean enabled) {
        Context context = ApplicationBase.getContext();
        ComponentEnabler.setComponentEnabled(context, CallEventReceiver.class, enabled);
    }

    public static final class CallEventReceiver extends BroadcastReceiver {
        /**
         * An intent that fails the service-event check is logged as a warning but is still wrapped
         * and passed to handleServiceEvent.
         */
        public void onReceive(Context context, Intent intent) {
            if (!MessagingEvent.isServiceEventIntent(intent)) {
                ManagedLog.warning("ActionUrlHandler", "Received unknown intent(" + intent + ")");
            }
            ActionUrlHandler.handleServiceEvent(new MessagingEvent(intent));
        }
    }

    public static final class WebLauncher implements ActionUrlListener {
        public void onActionUrlEvent(ActionUrlEvent actionUrlEvent) {
            // resolveActionUrl returns Uri.EMPTY for an empty template, so a stage with no URL
            // configured arrives here and opens nothing.
            if (Objects.equals(actionUrlEvent.getUri(), Uri.EMPTY)) {
                ManagedLog.d("ActionUrlHandler", "handleActionUrl() uri is empty");
                return;
            }

            Context context = ApplicationBase.getContext();
            // The resolved URI is handed to WebActivity as the intent data.
            Intent intent = new Intent(context, WebActivity.class);
            intent.setData(actionUrlEvent.getUri());
            intent.setFlags(268435456);
            context.startActivity(intent);
        }
    }

    /**
     * Each dispatch method reads its own template from a fresh ActionUrlSettings built on the
     * current SIP settings, so a changed setting applies from the next event on; it logs the
     * template and its result, then hands the event to dispatchEvent.
     */
    private final void dispatchIncoming(CallDataProvider callDataProvider) {
        String actionUrl = new ActionUrlSettings(ApplicationBase.getSipSettings()).getActionUrlIncoming();
        Uri uri = resolveActionUrl(actionUrl, callDataProvider);
        ManagedLog.d("ActionUrlHandler", "handleActionUrlIncoming() \"%s\" => \"%s\"", actionUrl, uri);
        dispatchEvent(new ActionUrlEvent.IncomingEvent(uri));
    }

    private final void dispatchOutgoing(CallDataProvider callDataProvider) {
        String actionUrl = new ActionUrlSettings(ApplicationBase.getSipSettings()).getActionUrlOutgoing();
        Uri uri = resolveActionUrl(actionUrl, callDataProvider);
        ManagedLog.d("ActionUrlHandler", "handleActionUrlOutgoing() \"%s\" => \"%s\"", actionUrl, uri);
        dispatchEvent(new ActionUrlEvent.OutgoingPlacedEvent(uri));
    }

    /**
     * Called for EVENT_ON_CALL_CONNECTING, so the connected URL opens as soon as the call starts
     * connecting.
     */
    private final void dispatchConnected(CallDataProvider callDataProvider) {
        String actionUrl = new ActionUrlSettings(ApplicationBase.getSipSettings()).getActionUrlConnected();
        Uri uri = resolveActionUrl(actionUrl, callDataProvider);
        ManagedLog.d("ActionUrlHandler", "handleActionUrlConnected() \"%s\" => \"%s\"", actionUrl, uri);
        dispatchEvent(new ActionUrlEvent.ConnectedEvent(uri));
    }

    private final void dispatchDisconnected(CallDataProvider callDataProvider) {
        String actionUrl = new ActionUrlSettings(ApplicationBase.getSipSettings()).getActionUrlDisconnected();
        Uri uri = resolveActionUrl(actionUrl, callDataProvider);
        ManagedLog.d("ActionUrlHandler", "handleActionUrlDisconnected() \"%s\" => \"%s\"", actionUrl, uri);
        dispatchEvent(new ActionUrlEvent.DisconnectedEvent(uri));
    }

    public static final void handleServiceEvent(MessagingEvent messagingEvent) {
        // The call id taken from the event selects the record from the call status rebuilt out of
        // that same event.
        int callId = BroadcastDispatcher.getCallId(messagingEvent);

        CallRecord callRecord = (CallRecord) CallStatus.Companion.fromServiceEvent(messagingEvent).getCallData(callId);

        // Without a record no placeholder can be filled, so the event is reported as an error and
        // dropped, whatever its type.
        if (callRecord == null) {
            ErrorManager.handleErrorEvent(ErrorManager.ErrorEventType.ERROR, "ActionUrlHandler", "The call data is null(callId: " + callId + ")");
            return;
        }

        MessagingTypes.EventType eventType = messagingEvent.getEventType();
        // Only the four call stages below open a URL; a null event type or any other type does
        // nothing.
        if (eventType != null) {
            switch (eventType) {
                case EVENT_ON_CALL_INCOMING:
                    instance.dispatchIncoming(callRecord);
                    break;
                case EVENT_ON_CALL_OUTGOING_PLACED:
                    instance.dispatchOutgoing(callRecord);
                    break;
                case EVENT_ON_CALL_CONNECTING:
                    instance.dispatchConnected(callRecord);
                    break;
                case EVENT_ON_CALL_DISCONNECTED:
                    instance.dispatchDisconnected(callRecord);
                    break;
                default:
                    break;
            }
        }
    }

    private final Uri resolveActionUrl(String str, CallDataProvider callDataProvider) {
        String url = str;
        String name;
        if (str.length() == 0) {
            Uri uri = Uri.EMPTY;
            return uri;
        }
        String scheme = Uri.parse(str).getScheme();
        if (scheme == null) {
            scheme = "";
        }
        if (scheme.length() == 0) {
            url = "http://" + str;
        }
        // Placeholders are looked up in the configured template and substituted in the working URL
        if (StringsKt.contains(str, "%rid%", false)) {
            String remoteUserId = callDataProvider.getRemoteParty().getUserId();
            // Values are percent-encoded before insertion, so spaces or '&' in a user id cannot
            // break the query string.
            url = StringsKt.replace(url, "%rid%", Uri.encode(remoteUserId), false);
        }
        if (StringsKt.contains(str, "%rname%", false)) {
            String remoteDisplayName = callDataProvider.getRemoteParty().getDisplayName();
            // An empty display name falls back to the user id, so %rname% is filled with the user
            // id when the remote party has no display name.
            if (remoteDisplayName.length() > 0) {
                name = callDataProvider.getRemoteParty().getDisplayName();
            } else {
                name = callDataProvider.getRemoteParty().getUserId();
            }
            url = StringsKt.replace(url, "%rname%", Uri.encode(name), false);
        }
        if (StringsKt.contains(str, "%lid%", false)) {
            String localUserId = callDataProvider.getLocalParty().getUserId();
            url = StringsKt.replace(url, "%lid%", Uri.encode(localUserId), false);
        }
        if (StringsKt.contains(str, "%lname%", false)) {
            String localDisplayName = callDataProvider.getLocalParty().getDisplayName();
            // Same display-name fallback for the local party.
            if (localDisplayName.length() > 0) {
                name = callDataProvider.getLocalParty().getDisplayName();
            } else {
                name = callDataProvider.getLocalParty().getUserId();
            }
            url = StringsKt.replace(url, "%lname%", Uri.encode(name), false);
        }
        if (StringsKt.contains(str, "%callid%", false)) {
            // The SIP call id is encoded as well, since it can contain characters reserved in
            // URLs.
            String sipCallId = callDataProvider.getSipCallId();
            url = StringsKt.replace(url, "%callid%", Uri.encode(sipCallId), false);
        }
        // "%%" in the template stands for a literal "%"
        if (StringsKt.contains(str, "%%", false)) {
            // Runs last, after every placeholder is replaced; encoded values add only single '%'
            // signs followed by hex digits, so they hold no "%%" to collapse.
            url = StringsKt.replace(url, "%%", "%", false);
        }
        Uri uri = Uri.parse(url);
        return uri;
    }

    /**
     * Returns true as soon as any of the four stage templates is non-empty, checked in the order
     * incoming, outgoing, connected, disconnected; returns false only when all four are empty.
     */
    public static final boolean isActionUrlConfigured() {
        ActionUrlSettings actionUrlSettings = new ActionUrlSettings(ApplicationBase.getSipSettings());
        String incomingUrl = actionUrlSettings.getActionUrlIncoming();
        if (incomingUrl.length() > 0) {
            return true;
        }
        String outgoingUrl = actionUrlSettings.getActionUrlOutgoing();
        if (outgoingUrl.length() > 0) {
            return true;
        }
        String connectedUrl = actionUrlSettings.getActionUrlConnected();
        if (connectedUrl.length() > 0) {
            return true;
        }
        String disconnectedUrl = actionUrlSettings.getActionUrlDisconnected();
        if (disconnectedUrl.length() > 0) {
            return true;
        }
        return false;
    }
}
