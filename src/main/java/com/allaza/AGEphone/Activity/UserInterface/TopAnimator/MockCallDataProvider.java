package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import com.allaza.AGEphone.Activity.Data.CallHistory.LocalUserInfo;
import com.allaza.AGEphone.Activity.Data.CallHistory.RemoteUserInfo;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.MockZrtpInfoProvider;
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides a mocked class of the CallDataProvider interface
 *
 */
public class MockCallDataProvider implements CallDataProvider
{
	/* STATIC */
	private static final String LOG_TAG = "MockCallDataProvider";

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCallState()
	 */
	@Override
	public CallState getCallState()
	{
		// Every method here logs a warning before returning a fixed value, so any use of this
		// provider shows up in the log. The values together describe an idle call with no data.
		ManagedLog.w(LOG_TAG, "getCallState() This is a MOCK data provider");
		// getCurrentCallState returns the same IDLE value, so both state getters agree.
		return CallState.IDLE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCallDirection()
	 */
	@Override
	public CallDirection getCallDirection()
	{
		ManagedLog.w(LOG_TAG, "getCallDirection() This is a MOCK data provider");
		// The direction is INCOMING even though the state is IDLE. No value in this class changes
		// between calls.
		return CallDirection.INCOMING;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLastStatus()
	 */
	@Override
	public int getLastStatus()
	{
		ManagedLog.w(LOG_TAG, "getLastStatus() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLastStatusText()
	 */
	@Override
	public String getLastStatusText()
	{
		ManagedLog.w(LOG_TAG, "getLastStatusText() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCurrentCallState()
	 */
	@Override
	public CallState getCurrentCallState()
	{
		ManagedLog.w(LOG_TAG, "getCurrentCallState() This is a MOCK data provider");
		return CallState.IDLE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isValid()
	 */
	@Override
	public boolean isValid()
	{
		ManagedLog.w(LOG_TAG, "isValid() This is a MOCK data provider");
		// This always returns false. Callers that check validity first can tell this provider
		// holds no real call.
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCallId()
	 */
	@Override
	public int getCallId()
	{
		ManagedLog.w(LOG_TAG, "getCallId() This is a MOCK data provider");
		// The call id is -1, which differs from the 0 returned by getId, getAccountId,
		// getConferenceId and getState.
		return -1;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getConnectDuration()
	 */
	@Override
	public long getConnectDuration()
	{
		ManagedLog.w(LOG_TAG, "getConnectDuration() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getRecordingDuration()
	 */
	@Override
	public long getRecordingDuration()
	{
		ManagedLog.w(LOG_TAG, "getRecordingDuration() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getTimestamp()
	 */
	@Override
	public long getTimestamp()
	{
		ManagedLog.w(LOG_TAG, "getTimestamp() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isBusy()
	 */
	@Override
	public boolean isBusy()
	{
		ManagedLog.w(LOG_TAG, "isBusy() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isRinging()
	 */
	@Override
	public boolean isRinging()
	{
		ManagedLog.w(LOG_TAG, "isRinging() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isDialing()
	 */
	@Override
	public boolean isDialing()
	{
		ManagedLog.w(LOG_TAG, "isDialing() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isHold()
	 */
	@Override
	public boolean isHold()
	{
		ManagedLog.w(LOG_TAG, "isHold() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isTalking()
	 */
	@Override
	public boolean isTalking()
	{
		ManagedLog.w(LOG_TAG, "isTalking() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getMainRemoteInfo()
	 */
	@Override
	public PendingOperation<String> getMainRemoteInfo()
	{
		ManagedLog.w(LOG_TAG, "getMainRemoteInfo() This is a MOCK data provider");
		// This returns an operation that has already finished with "", so the result is available
		// at once and nothing runs in the background.
		return new PendingOperation.FinishedOperation<String>("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getSourceCallInfo()
	 */
	@Override
	public PendingOperation<String> getSourceCallInfo()
	{
		ManagedLog.w(LOG_TAG, "getSourceCallInfo() This is a MOCK data provider");
		return new PendingOperation.FinishedOperation<String>("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getDestinationCallInfo()
	 */
	@Override
	public PendingOperation<String> getDestinationCallInfo()
	{
		ManagedLog.w(LOG_TAG, "getDestinationCallInfo() This is a MOCK data provider");
		return new PendingOperation.FinishedOperation<String>("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isLocalHold()
	 */
	@Override
	public boolean isLocalHold()
	{
		ManagedLog.w(LOG_TAG, "isLocalHold() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isRecording()
	 */
	@Override
	public boolean isRecording()
	{
		ManagedLog.w(LOG_TAG, "isRecording() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getConferenceId()
	 */
	@Override
	public int getConferenceId()
	{
		ManagedLog.w(LOG_TAG, "getConferenceId() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isRemoteHold()
	 */
	@Override
	public boolean isRemoteHold()
	{
		ManagedLog.w(LOG_TAG, "isRemoteHold() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getStateText()
	 */
	@Override
	public String getStateText()
	{
		ManagedLog.w(LOG_TAG, "getStateText() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getAccountId()
	 */
	@Override
	public int getAccountId()
	{
		ManagedLog.w(LOG_TAG, "getAccountId() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getDialedNumber()
	 */
	@Override
	public String getDialedNumber()
	{
		ManagedLog.w(LOG_TAG, "getDialedNumber() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getDialedName()
	 */
	@Override
	public String getDialedName()
	{
		ManagedLog.w(LOG_TAG, "getDialedName() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getProfileId()
	 */
	@Override
	public String getProfileId()
	{
		ManagedLog.w(LOG_TAG, "getProfileId() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getForwardedTo()
	 */
	@Override
	public String getForwardedTo()
	{
		ManagedLog.w(LOG_TAG, "getForwardedTo() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getRecordingFileName()
	 */
	@Override
	public String getRecordingFileName()
	{
		ManagedLog.w(LOG_TAG, "getRecordingFileName() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getOutgoingSipHeaders()
	 */
	@Override
	public Map<String, String> getOutgoingSipHeaders()
	{
		ManagedLog.w(LOG_TAG, "getOutgoingSipHeaders() This is a MOCK data provider");
		// Each call returns a new, empty map, so a caller that changes it does not affect later
		// calls.
		return new HashMap<String, String>();
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getIncomingSipHeaders()
	 */
	@Override
	public Map<String, String> getIncomingSipHeaders()
	{
		ManagedLog.w(LOG_TAG, "getIncomingSipHeaders() This is a MOCK data provider");
		return new HashMap<String, String>();
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getTotalDuration()
	 */
	@Override
	public long getTotalDuration()
	{
		ManagedLog.w(LOG_TAG, "getTotalDuration() This is a MOCK data provider");
		return 0;
	}


	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getId()
	 */
	@Override
	public int getId()
	{
		ManagedLog.w(LOG_TAG, "getId() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLocalInfo()
	 */
	@Override
	public ParsedSipUri getLocalInfo()
	{
		ManagedLog.w(LOG_TAG, "getLocalInfo() This is a MOCK data provider");
		// Every URI getter returns a new ParsedSipUri built from "", so no instance is shared
		// between calls.
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLocalContact()
	 */
	@Override
	public ParsedSipUri getLocalContact()
	{
		ManagedLog.w(LOG_TAG, "getLocalContact() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLocalPPreferredIdentity()
	 */
	@Override
	public ParsedSipUri getLocalPPreferredIdentity()
	{
		ManagedLog.w(LOG_TAG, "getLocalPPreferredIdentity() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLocalPAssociatedUri()
	 */
	@Override
	public ParsedSipUri getLocalPAssociatedUri()
	{
		ManagedLog.w(LOG_TAG, "getLocalPAssociatedUri() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLocalPCalledPartyId()
	 */
	@Override
	public ParsedSipUri getLocalPCalledPartyId()
	{
		ManagedLog.w(LOG_TAG, "getLocalPCalledPartyId() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getRemoteContact()
	 */
	@Override
	public ParsedSipUri getRemoteContact()
	{
		ManagedLog.w(LOG_TAG, "getRemoteContact() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getRemotePAssertedIdentity()
	 */
	@Override
	public ParsedSipUri getRemotePAssertedIdentity()
	{
		ManagedLog.w(LOG_TAG, "getRemotePAssertedIdentity() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getRemoteInfo()
	 */
	@Override
	public ParsedSipUri getRemoteInfo()
	{
		ManagedLog.w(LOG_TAG, "getRemoteInfo() This is a MOCK data provider");
		return new ParsedSipUri("");
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getSipCallId()
	 */
	@Override
	public String getSipCallId()
	{
		ManagedLog.w(LOG_TAG, "getSipCallId() This is a MOCK data provider");
		return "";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getState()
	 */
	@Override
	public int getState()
	{
		ManagedLog.w(LOG_TAG, "getState() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCallStartedTimestamp()
	 */
	@Override
	public long getCallStartedTimestamp()
	{
		ManagedLog.w(LOG_TAG, "getCallStartedTimestamp() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCallConnectedTimestamp()
	 */
	@Override
	public long getCallConnectedTimestamp()
	{
		ManagedLog.w(LOG_TAG, "getCallConnectedTimestamp() This is a MOCK data provider");
		return 0;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCustomData()
	 */
	@Override
	public String getCustomData()
	{
		ManagedLog.w(LOG_TAG, "getCustomData() This is a MOCK data provider");
		// This is the only String getter here that returns null rather than "", so callers must
		// check for null before using it.
		return null;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getContactData()
	 */
	@Override
	public ContactData.PendingContactData getContactData()
	{
		// This is the only method here that logs nothing. It returns a new, empty pending contact
		// object on each call.
		return new ContactData.PendingContactData();
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#toString(String)
	 */
	@Override
	public String toString(String sLineSep)
	{
		ManagedLog.w(LOG_TAG, "toString() This is a MOCK data provider");
		// The line separator is ignored, because the text is a single fixed line.
		return "This is a MOCK data provider";
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getFilterType()
	 */
	@Override
	public SipTypes.FilterType getFilterType()
	{
		ManagedLog.w(LOG_TAG, "getFilterType() This is a MOCK data provider");
		// Each SipTypes getter returns that type's DEFAULT_VALUE.
		return SipTypes.FilterType.DEFAULT_VALUE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getOperationType()
	 */
	@Override
	public SipTypes.OperationType getOperationType()
	{
		ManagedLog.w(LOG_TAG, "getOperationType() This is a MOCK data provider");
		return SipTypes.OperationType.DEFAULT_VALUE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getReplaceType()
	 */
	@Override
	public SipTypes.ReplaceType getReplaceType()
	{
		ManagedLog.w(LOG_TAG, "getReplaceType() This is a MOCK data provider");
		return SipTypes.ReplaceType.DEFAULT_VALUE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getDisconnectType()
	 */
	@Override
	public SipTypes.DisconnectType getDisconnectType()
	{
		ManagedLog.w(LOG_TAG, "getDisconnectType() This is a MOCK data provider");
		return SipTypes.DisconnectType.DEFAULT_VALUE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getCallForwardingType()
	 */
	@Override
	public SipTypes.CallForwardingType getCallForwardingType()
	{
		ManagedLog.w(LOG_TAG, "getCallForwardingType() This is a MOCK data provider");
		return SipTypes.CallForwardingType.DEFAULT_VALUE;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isStreaming()
	 */
	@Override
	public boolean isStreaming()
	{
		ManagedLog.w(LOG_TAG, "isStreaming() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isMute()
	 */
	@Override
	public boolean isMute()
	{
		ManagedLog.w(LOG_TAG, "isMute() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isSilent()
	 */
	@Override
	public boolean isSilent()
	{
		ManagedLog.w(LOG_TAG, "isSilent() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isFiltered()
	 */
	@Override
	public boolean isFiltered()
	{
		ManagedLog.w(LOG_TAG, "isFiltered() This is a MOCK data provider");
		return false;

	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isUnfiltered()
	 */
	@Override
	public boolean isUnfiltered()
	{
		ManagedLog.w(LOG_TAG, "isUnfiltered() This is a MOCK data provider");
		return false;
	}


	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isConnectedToAnsweringMachine()
	 */
	@Override
	public boolean isConnectedToAnsweringMachine()
	{
		ManagedLog.w(LOG_TAG, "isConnectedToAnsweringMachine() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isMissedCall()
	 */
	@Override
	public boolean isMissedCall()
	{
		ManagedLog.w(LOG_TAG, "isMissedCall() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#wasConnectedToRemote()
	 */
	@Override
	public boolean wasConnectedToRemote()
	{
		ManagedLog.w(LOG_TAG, "wasConnectedToRemote() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#wasRecorded()
	 */
	@Override
	public boolean wasRecorded()
	{
		ManagedLog.w(LOG_TAG, "wasRecorded() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#wasAutoDeclined()
	 */
	@Override
	public boolean wasAutoDeclined()
	{
		ManagedLog.w(LOG_TAG, "wasAutoDeclined() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#wasHandover()
	 */
	@Override
	public boolean wasHandover()
	{
		ManagedLog.w(LOG_TAG, "wasHandover() This is a MOCK data provider");
		return false;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isDenyDisplayUserId()
	 */
	@Override
	public boolean isDenyDisplayUserId()
	{
		ManagedLog.w(LOG_TAG, "isDenyDisplayUserId() This is a MOCK data provider");
		// The two deny-display flags are the only boolean getters here that return true. Every
		// other flag returns false.
		return true;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#isDenyDisplayDomain()
	 */
	@Override
	public boolean isDenyDisplayDomain()
	{
		ManagedLog.w(LOG_TAG, "isDenyDisplayUserId() This is a MOCK data provider");
		// This shares its log text with isDenyDisplayUserId, so the log alone cannot tell these
		// two calls apart.
		return true;
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getZrtpInfo()
	 */
	@Override
	public MockZrtpInfoProvider getZrtpInfo()
	{
		// This logs at debug level instead of warning, as do getLocalUserInfo and
		// getRemoteUserInfo. It returns a new mock ZRTP provider on each call.
		ManagedLog.d(LOG_TAG, "getZrtpInfo() This is a MOCK data provider");
		return new MockZrtpInfoProvider();
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getLocalUserInfo()
	 */
	@Override
	public LocalUserInfo getLocalUserInfo()
	{
		ManagedLog.d(LOG_TAG, "getLocalUserInfo() This is a MOCK data provider");
		// All five URIs passed here are empty and are built separately.
		return new LocalUserInfo(new ParsedSipUri(""),
							new ParsedSipUri(""), new ParsedSipUri(""), new ParsedSipUri(""),
							new ParsedSipUri(""));
	}

	/**
	 * Inherited doc from CallDataProvider
	 *
	 * @see CallDataProvider#getRemoteUserInfo()
	 */
	@Override
	public RemoteUserInfo getRemoteUserInfo()
	{
		ManagedLog.d(LOG_TAG, "getRemoteUserInfo() This is a MOCK data provider");
		// This passes three empty URIs and two empty strings.
		return new RemoteUserInfo(new ParsedSipUri(""),
							new ParsedSipUri(""), new ParsedSipUri(""),
							"", "");
	}
}
