/*
 * Builds CallData objects that describe calls which have already ended, for tests that feed them
 * into the call history and the contact sources. The outgoing, incoming and missed helpers all go
 * through call, which turns a remote number, a start time and a connect duration into the
 * constructor's long argument list.
 */
package com.allaza.AGEphone.Activity.Data.CallHistory;

import com.allaza.AGEphone.Activity.SipStatus.CallData;
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.Activity.SipStatus.SipResponseCodes;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;

import java.util.HashMap;

/**
 * Finished calls as the SIP engine hands them to the service (a CallData after the disconnect).
 */
public final class FinishedCalls {
    /**
     * The local party of every call; the PhoneAppli test expects this number in the call reports
     * the server receives.
     */
    public static final String LOCAL_NUMBER = "201";
    /**
     * A counter shared by every call built in the JVM; each build takes the next value, giving
     * distinct call ids and "sip-call-N" strings.
     */
    private static int nextCallId = 1;

    private FinishedCalls() {
    }

    public static CallData outgoing(String remoteNumber, long startedAt, long connectDuration) {
        return call(false, remoteNumber, startedAt, connectDuration);
    }

    public static CallData incoming(String remoteNumber, long startedAt, long connectDuration) {
        return call(true, remoteNumber, startedAt, connectDuration);
    }

    /**
     * An incoming call nobody answered.
     */
    public static CallData missed(String remoteNumber, long startedAt) {
        // A duration of -1 marks the call as never connected.
        return call(true, remoteNumber, startedAt, -1);
    }

    private static CallData call(boolean isIncoming, String remoteNumber, long startedAt, long connectDuration) {
        // Any duration of zero or more counts as connected, so a 0 ms call is still an answered
        // call.
        boolean connected = connectDuration >= 0;
        int callId = nextCallId++;
        ParsedSipUri local = new ParsedSipUri("sip:" + LOCAL_NUMBER + "@pbx.example");
        ParsedSipUri remote = new ParsedSipUri("sip:" + remoteNumber + "@pbx.example");
        ParsedSipUri none = new ParsedSipUri("");
        // The timing arguments derive from startedAt. For outgoing("0312345678", T0, 65_000) they
        // are T0, then T0 + 3000, then 65 000 and 68 000, and then T0 again. A call that did not
        // connect passes 0 in place of the later time and 0 and 3000 as the two durations, and it
        // gets the terminated response code instead of OK.
        return new CallData(callId, -1, isIncoming ? SipTypes.CALL_ROLE_SERVER : SipTypes.CALL_ROLE_CLIENT, 0,
                0, 0, connected ? SipResponseCodes.SIP_RESPONSE_CODE_OK : SipResponseCodes.SIP_RESPONSE_CODE_REQUEST_TERMINATED, 0, 0, -1,
                0,
                0, 0, 0, 0, 0,
                startedAt, connected ? startedAt + 3000 : 0, connected ? connectDuration : 0, (connected ? connectDuration : 0) + 3000, 0,
                startedAt,
                !isIncoming, isIncoming, false, false,
                false, false, false,
                false, false, false,
                false, false, false, false, false,
                isIncoming && !connected, connected, false, false,
                "sip-call-" + callId, "", "", "", "", "",
                new HashMap<>(), new HashMap<>(),
                "",
                isIncoming ? "" : remoteNumber, "",
                local, local, none, none, none,
                remote, remote, none,
                0, 0, false, false, "", "",
                "", "", "", "", "");
    }
}
