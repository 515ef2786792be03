/*
 * Turns a call's remote and local SIP user info into on-screen names, ids and dialable numbers,
 * and matches the remote party to an address-book contact. The contact lookup is a chain of
 * asynchronous steps that pass one shared PendingOperation builder forward. The chain finishes at
 * the first valid match, or with an empty ContactData once every attempt fails. Remote names check
 * reserved user ids first, then wait on a contact and fall back through dialed number, display
 * name, user id and domain. Every remote lookup reads the URI picked by selectRemoteUriToUse, so
 * names, ids and numbers come from the same identity.
 */
package com.allaza.AGEphone.Helper;

import android.text.TextUtils;

import com.allaza.AGEphone.Activity.Data.CallHistory.LocalUserInfo;
import com.allaza.AGEphone.Activity.Data.CallHistory.RemoteUserInfo;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.ParsedSipUri;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;

/**
 * A holder of static helpers only; its one piece of shared state is the reserved-id map below,
 * filled once when the class loads.
 */
public class CallInfoUtils {
    // CRM
    // ascii alphabetical order
    private static String CONTACT_NAME_ANONYMOUS  = "anonymous";
    /**
     * These keys are compared with String.equals inside the HashMap, so a user id must match
     * exactly, case included: "coin" is reserved but "Coin" is not.
     */
    private static String CONTACT_NAME_COIN = "coin";
    private static String CONTACT_NAME_INTERACTION = "interaction";
    private static String CONTACT_NAME_UNAVAILABLE  = "unavailable";
    private static String CONTACT_NAME_UNKNOWN = "unknown";
    
    // CRM
    private final static String LOG_TAG = "CallInfoUtils";
    
    
    // CRM
    private static final Map<String, Integer> reservedRemoteUserIdMap = new HashMap<String, Integer>();
    static { 
    	// Each reserved remote user id maps to a string resource id, which
    	// translateReservedRemoteUserId turns into localized text when asked.
    	reservedRemoteUserIdMap.put(CONTACT_NAME_ANONYMOUS, R.string.remote_contact_name_anonymous);
    	reservedRemoteUserIdMap.put(CONTACT_NAME_COIN, R.string.remote_contact_name_coin);
    	reservedRemoteUserIdMap.put(CONTACT_NAME_INTERACTION, R.string.remote_contact_name_interaction);
    	reservedRemoteUserIdMap.put(CONTACT_NAME_UNAVAILABLE, R.string.remote_contact_name_unavailable);
    	reservedRemoteUserIdMap.put(CONTACT_NAME_UNKNOWN, R.string.remote_contact_name_unknown);
    }

    /**
     * Looks the id up in the reserved map and resolves the resource through StringFormatter; any
     * id not in the map yields "". For example "anonymous" gives the localized anonymous text,
     * while "1001" gives "".
     */
    public static String translateReservedRemoteUserId(String remoteUserId) {
        Integer mappedResourceId = reservedRemoteUserIdMap.get(remoteUserId);

        if (mappedResourceId != null) {
            return StringFormatter.getString(mappedResourceId);
        }

        // Callers test this result with TextUtils.isEmpty, so the empty string is the "not
        // reserved" signal; returning null would read the same to them.
        return "";
    }
    
    // CRM
    public static Boolean isReservedRemoteUserId(String remoteUserId) {
    	// Uses the same exact-match rule as translateReservedRemoteUserId, so the two always agree
    	// on which ids are reserved.
    	return reservedRemoteUserIdMap.containsKey(remoteUserId);
    }

    /**
     * Starts the lookup chain and returns the built operation at once, possibly before any lookup
     * has completed; callers attach callbacks to receive the ContactData. The order is dialed
     * number, then filtered user id, then the chosen URI's display name, and the first valid
     * contact wins.
     */
    public static PendingOperation<ContactData> getContactInfoFromAddressBook(RemoteUserInfo currentRemoteUserInfo) {
        final PendingOperation.Builder<ContactData> pendingOperation = new PendingOperation.Builder<ContactData>();

        getContactInfoFromAddressBookStep0(currentRemoteUserInfo, pendingOperation);

        return pendingOperation.build();
    }

    /**
     * First attempt, using the dialed number; it is skipped when that number is null or empty, and
     * the chain moves straight to step 1.
     */
    private static void getContactInfoFromAddressBookStep0(final RemoteUserInfo remoteUserInfo, final PendingOperation.Builder<ContactData> pendingOperation) {
        ManagedLog.dTagged(LOG_TAG, "CRM", "Retrieving contact by remote user info (%s)", remoteUserInfo.getFilteredRemoteUserIdForScreen());

        if (!TextUtils.isEmpty(remoteUserInfo.getDialedNumber())) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Dialed number is available, will lookup contact by number (%s)", remoteUserInfo.getDialedNumber());
            
            PendingOperation<ContactAccessor.SpecificContactLookupResult> pendingContactDataOperation =
                    ContactAccessor.specificContactLookupByPhoneNumberOrDefault(remoteUserInfo.getDialedNumber(), remoteUserInfo);

            pendingContactDataOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.SpecificContactLookupResult>() {
                @Override
                public void onPendingOperationFinished(PendingOperation<ContactAccessor.SpecificContactLookupResult> operation,
                                                       ContactAccessor.SpecificContactLookupResult result)
                {
                    // Only a valid contact ends the chain here; an invalid result is dropped
                    // rather than returned, so the later steps still get their turn.
                    if (result.contactData.isValid()) {
                        ManagedLog.dTagged(LOG_TAG, "CRM", "Found valid contact by number (%s)", result.contactData.getFullNameForLogOutput());
                        
                        pendingOperation.handleOperationFinished(result.contactData);
                    } else {
                        ManagedLog.dTagged(LOG_TAG, "CRM", "No valid contact found by number");
                        
                        getContactInfoFromAddressBookStep1(remoteUserInfo, pendingOperation);
                    }
                }
            });
        } else {
            ManagedLog.dTagged(LOG_TAG, "CRM", "No dialed number is available");
            
            getContactInfoFromAddressBookStep1(remoteUserInfo, pendingOperation);
        }
    }
    
    /**
     * Second attempt, using the user id in its lookup-filtered form rather than the screen form;
     * it runs even when step 0 was skipped.
     */
    private static void getContactInfoFromAddressBookStep1(final RemoteUserInfo remoteUserInfo, final PendingOperation.Builder<ContactData> pendingOperation) {
        final String remoteNumber = remoteUserInfo.getFilteredRemoteUserIdForLookup();
        ManagedLog.dTagged(LOG_TAG, "CRM", "Retrieving contact by filtered remote user id (%s)", remoteNumber);

        PendingOperation<ContactAccessor.SpecificContactLookupResult> pendingContactDataOperation =
                ContactAccessor.specificContactLookupByPhoneNumberOrDefault(remoteNumber, remoteUserInfo);

        pendingContactDataOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.SpecificContactLookupResult>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<ContactAccessor.SpecificContactLookupResult> operation,
                                                   ContactAccessor.SpecificContactLookupResult result)
            {
                // Same rule as step 0: a valid contact finishes the shared builder, anything else
                // hands over to the display-name step.
                if (result.contactData.isValid()) {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "Found valid contact by filtered remote user id (%s)", result.contactData.getFullNameForLogOutput());
                    
                    pendingOperation.handleOperationFinished(result.contactData);
                } else {
                    ManagedLog.dTagged(LOG_TAG, "CRM", "No valid contact found by filtered remote user id");
                    
                    getContactInfoFromAddressBookStep2(remoteUserInfo, pendingOperation);
                }
            }
        });
    }
    
    /**
     * Last attempt, feeding the chosen remote URI's display name into the phone-number lookup;
     * every path through this step finishes the builder, so the chain always ends here if it gets
     * this far.
     */
    private static void getContactInfoFromAddressBookStep2(final RemoteUserInfo remoteUserInfo, final PendingOperation.Builder<ContactData> pendingOperation) {
        ParsedSipUri remoteUri = selectRemoteUriToUse(remoteUserInfo);
        final String remoteName = remoteUri.getDisplayName();

        // With no display name there is nothing left to try, so the chain ends with an empty
        // ContactData instead of a lookup.
        if (!remoteName.isEmpty()) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Retrieving contact by remote display name (%s)", remoteName);
            
            PendingOperation<ContactAccessor.SpecificContactLookupResult> pendingContactDataOperation =
                    ContactAccessor.specificContactLookupByPhoneNumberOrDefault(remoteName, remoteUserInfo);

            pendingContactDataOperation.addCallback(new PendingOperation.PendingOperationFinishedCallback<ContactAccessor.SpecificContactLookupResult>() {
                @Override
                public void onPendingOperationFinished(PendingOperation<ContactAccessor.SpecificContactLookupResult> operation, ContactAccessor.SpecificContactLookupResult result) {
                	ContactData resultingContact = result.contactData;
                	
                    if (resultingContact.isValid()) {
                        ManagedLog.dTagged(LOG_TAG, "CRM", "Found valid contact by filtered remote display name (%s)", resultingContact.getFullNameForLogOutput());
                    } else {
                        ManagedLog.dTagged(LOG_TAG, "CRM", "No valid contact found by filtered remote display name");
                        
                        // An invalid lookup result is swapped for a fresh ContactData, so every
                        // failed path hands the caller the same empty contact as the branch without a display name does,
                        // never the lookup's default.
                        resultingContact = new ContactData();
                    }

                    pendingOperation.handleOperationFinished(resultingContact);
                }
            });
        } else {
        	ManagedLog.dTagged(LOG_TAG, "CRM", "Remote display name is not available for contact lookup, giving up...");
        	
            pendingOperation.handleOperationFinished(new ContactData());
        }
    }

    /**
     * Strips every character except ASCII digits, letters, '*' and '#'. For example "+49 (30)
     * 123-45" becomes "493012345".
     */
    public static String applyCharacterFilter(String s) {
        return s.replaceAll("[^0-9a-zA-Z*#]", "");
    }

    /**
     * Produces the remote contact name as an operation. A reserved user id finishes it immediately
     * with localized text. Otherwise it posts the dialed number as an interim update, then
     * finishes with the resolved contact's display name.
     */
    public static PendingOperation<String> getFilteredRemoteContactName(final RemoteUserInfo remoteUserInfo, final PendingOperation<ContactData> pendingContact) {
        final PendingOperation<String> filteredRemoteContactNameOperation;

        ManagedLog.dTagged(LOG_TAG, "CRM", "Retrieving remote contact name (%s)", remoteUserInfo.getFilteredRemoteUserIdForScreen());
        
        filteredRemoteContactNameOperation = new PendingOperation<String>();

        final ParsedSipUri remoteUri = selectRemoteUriToUse(remoteUserInfo);
        // The reserved check uses the raw user id of the chosen URI, not the filtered forms that
        // RemoteUserInfo provides.
        final String replacedRemoteUserId = translateReservedRemoteUserId(remoteUri.getUserId());
        
        if (!TextUtils.isEmpty(replacedRemoteUserId)) {
        	ManagedLog.dTagged(LOG_TAG, "CRM", "Replaced remote user id is available (%s)", replacedRemoteUserId);
        	
            // This finishes the operation before it is returned, so no contact lookup is started
            // for reserved ids.
            filteredRemoteContactNameOperation.onOperationFinished(replacedRemoteUserId);
        } else {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Replaced remote user id is not available, requires contact object");

            // The interim update lets listeners show the dialed number while the contact is still
            // resolving; generateRemoteScreenName forwards it unchanged.
            filteredRemoteContactNameOperation.onOperationUpdated(remoteUserInfo.getDialedNumber());

            // CRM: trying to extract the contact info according to the rules
            PendingOperation.PendingOperationFinishedCallback<ContactData> contactFinishedCallback = new PendingOperation.PendingOperationFinishedCallback<ContactData>() {
                @Override
                public void onPendingOperationFinished(PendingOperation pendingOperation, ContactData result) {
                	ManagedLog.dTagged(LOG_TAG, "CRM", "Contact is now available (%s)", result.getFullNameForLogOutput());
                	
                    // An empty ContactData may produce an empty name here;
                    // generateRemoteScreenName treats an empty result as a cue to use its own
                    // fallbacks.
                    filteredRemoteContactNameOperation.onOperationFinished(result.generateDisplayName());
                }
            };

            // Passing a pending contact lets one lookup serve several callers;
            // generateRemoteHistoryScreenInfo hands the same one to both the name and the id
            // generators.
            if (pendingContact != null) {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Will use passed pending contact");

                pendingContact.addCallback(contactFinishedCallback);
            } else {
                ManagedLog.dTagged(LOG_TAG, "CRM", "Retrieving contact data by remote user info (%s)", remoteUserInfo.getFilteredRemoteUserIdForScreen());
                
                getContactInfoFromAddressBook(remoteUserInfo).addCallback(contactFinishedCallback);
            }
        }

        return filteredRemoteContactNameOperation;
    }

    /**
     * Prefers the P-Asserted-Identity URI whenever it is non-empty and otherwise uses the general
     * remote info URI.
     */
    public static ParsedSipUri selectRemoteUriToUse(RemoteUserInfo remoteUserInfo) {
        if (!remoteUserInfo.getPAssertedIdentity().isEmpty()) {
        	ManagedLog.d(LOG_TAG, "selectRemoteUriToUse() Use P-Asserted-Identity URI");	
            return remoteUserInfo.getPAssertedIdentity();
        }

        ManagedLog.d(LOG_TAG, "selectRemoteUriToUse() Use RemoteInfo URI");
        return remoteUserInfo.getInfo();
    }

    /**
     * Incoming calls read P-Called-Party-ID and every other direction reads P-Preferred-Identity;
     * if the chosen header URI is empty, the local info URI is used instead.
     */
    public static ParsedSipUri selectLocalUriToUse(LocalUserInfo localUserInfo, CallDataProvider.CallDirection direction) {

        ParsedSipUri localUri = new ParsedSipUri("");
        if (direction == CallDataProvider.CallDirection.INCOMING) {
            ManagedLog.d(LOG_TAG, "selectLocalUriToUse() Use P-Called-Party-ID URI");
            localUri = localUserInfo.getPCalledPartyId();
        } else {
        	ManagedLog.d(LOG_TAG, "selectLocalUriToUse() Use P-Preferred-Identity URI");
        	localUri = localUserInfo.getPPreferredIdentity();
        }
        
        if (localUri.isEmpty()) {
        	ManagedLog.d(LOG_TAG, "selectLocalUriToUse() Use LocalInfo URI");
            localUri = localUserInfo.getInfo();
        }
        ManagedLog.d(LOG_TAG, "selectLocalUriToUse() result: %s", localUri);
        return localUri;
    }

    /**
     * Returns the dialed number when present, otherwise the raw, unfiltered user id of the chosen
     * remote URI; generateNumberToDialFromHistory uses the same rule.
     */
    public static String selectNumberToDial(RemoteUserInfo remoteUserInfo) {
        if (!TextUtils.isEmpty(remoteUserInfo.getDialedNumber())) {
            return remoteUserInfo.getDialedNumber();
        }

        ParsedSipUri remoteUri = selectRemoteUriToUse(remoteUserInfo);

        return remoteUri.getUserId();
    }

    /**
     * A non-empty dialed name finishes the operation synchronously. Otherwise the filtered contact
     * name decides, and if that is empty the fallbacks apply in the order shown below.
     * callDirection is only passed on to generateRemoteScreenId by callers.
     */
    public static PendingOperation<String> generateRemoteScreenName(final CallDataProvider.CallDirection callDirection, final RemoteUserInfo remoteUserInfo, final boolean denyDisplayUserId, final boolean denyDisplayDomain, final PendingOperation<ContactData> pendingContact) {
    	ManagedLog.dTagged(LOG_TAG, "CRM", "Generating remote screen name (%s)", remoteUserInfo.getFilteredRemoteUserIdForScreen());
    	
        final PendingOperation<String> pendingOperationResult = new PendingOperation<String>();

        if (!TextUtils.isEmpty(remoteUserInfo.getDialedName())) {
            pendingOperationResult.onOperationFinished(remoteUserInfo.getDialedName());
        } else {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Requesting filtered remote contact name");
            
            PendingOperation<String> filteredRemoteContactNameOperation = CallInfoUtils.getFilteredRemoteContactName(remoteUserInfo, pendingContact);

            filteredRemoteContactNameOperation.addCallback(new PendingOperation.PendingOperationUpdatedOrFinishedCallback<String>() {
                @Override
                public void onPendingOperationUpdated(PendingOperation<String> pendingOperation, String filteredRemoteContactName) {
                	ManagedLog.dTagged(LOG_TAG, "CRM", "Requested remote contact name operation updated (%s)", filteredRemoteContactName);
                	
                    // Forwarding updates keeps the interim dialed number visible through this
                    // operation as well.
                    pendingOperationResult.onOperationUpdated(filteredRemoteContactName);
                }

                @Override
                public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String filteredRemoteContactName) {
                    String resultingName;
                    
                    ManagedLog.dTagged(LOG_TAG, "CRM", "Requested remote contact name operation finished (%s)", filteredRemoteContactName);

                    // The URI is chosen again when the name operation finishes, so the fallbacks
                    // read the remote info as it is at that moment.
                    final ParsedSipUri remoteUri = selectRemoteUriToUse(remoteUserInfo);
                    
                    final String displayName = remoteUri.getDisplayName();
                    final String remoteDomain = remoteUri.getDomain();
                    final String dialedNumber = remoteUserInfo.getDialedNumber();
                    final String remoteUserId = remoteUserInfo.getFilteredRemoteUserIdForScreen();
                    
                    if (!TextUtils.isEmpty(filteredRemoteContactName)) {
                    	// CRM: replaced
                        resultingName = filteredRemoteContactName;
                    } else {
                        // Fallback order: dialed number, display name, user id unless denied,
                        // domain unless denied, then the localized unknown text. For example, with
                        // no dialed number, display name "Reception" and an empty contact name,
                        // the result is "Reception".
                        if (!TextUtils.isEmpty(dialedNumber)) {
                        	// CRM: non replaced
                            resultingName = dialedNumber;
                        } else if (!TextUtils.isEmpty(displayName)) {
                            resultingName = displayName;
                        } else if (!denyDisplayUserId && !TextUtils.isEmpty(remoteUserId)) {
                            resultingName = remoteUserId;
                        } else if (!denyDisplayDomain && !TextUtils.isEmpty(remoteDomain)) {
                            resultingName = remoteDomain;
                        } else {
                            // This uses the same resource as the reserved "unknown" id, so an
                            // unidentifiable caller and a reserved unknown id look alike.
                            resultingName = StringFormatter.getString(R.string.remote_contact_name_unknown);
                        }
                    }

                    ManagedLog.dTagged(LOG_TAG, "CRM", "Generating remote screen name operation finished (%s)", resultingName);
                    
                    pendingOperationResult.onOperationFinished(resultingName);
                }
            });
        }

        return pendingOperationResult;
    }

    /**
     * Checks the dialed name first, then the dialed number, and either one finishes the operation
     * synchronously. Without them, the id depends on denyDisplayUserId. With a dialed name set,
     * the id and the screen name are the same string.
     */
    public static PendingOperation<String> generateRemoteScreenId(final CallDataProvider.CallDirection callDirection, final RemoteUserInfo remoteUserInfo, final boolean denyDisplayUserId, final boolean denyDisplayDomain, final PendingOperation<ContactData> pendingContact) {
    	ManagedLog.dTagged(LOG_TAG, "CRM", "Generating remote screen id (%s, %s, %b, %b)", callDirection, remoteUserInfo.getFilteredRemoteUserIdForScreen(), denyDisplayUserId, denyDisplayDomain);
    	
    	final PendingOperation<String> pendingOperationResult = new PendingOperation<String>();
    	
        if (!TextUtils.isEmpty(remoteUserInfo.getDialedName())) {
            pendingOperationResult.onOperationFinished(remoteUserInfo.getDialedName());
        } else if (!TextUtils.isEmpty(remoteUserInfo.getDialedNumber())) {
            pendingOperationResult.onOperationFinished(remoteUserInfo.getDialedNumber());
        } else {
            ParsedSipUri remoteUri = selectRemoteUriToUse(remoteUserInfo);

            final String remoteUserId = remoteUserInfo.getFilteredRemoteUserIdForScreen();
            final String remoteDomain = remoteUri.getDomain();

            String remoteScreenId;

            ManagedLog.d(LOG_TAG, "remoteUserId: %s", remoteUserId);

            // When the user id may not be shown, the id becomes the full screen name. The history
            // string then shows it only once, because name and id are equal.
            if (denyDisplayUserId) {
                CallInfoUtils.generateRemoteScreenName(callDirection, remoteUserInfo, denyDisplayUserId, denyDisplayDomain, pendingContact).addCallback(new PendingOperation.PendingOperationFinishedCallback<String>() {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String generatedRemoteScreenName) {
                    	ManagedLog.dTagged(LOG_TAG, "CRM", "Generating remote screen id finished (%s)", generatedRemoteScreenName);
                    	
                        pendingOperationResult.onOperationFinished(generatedRemoteScreenName);
                    }
                });
            } else {
                // The user id is used here only when it is allowed and non-empty; the domain is
                // next unless denied, and the localized unknown text comes last.
                if (!TextUtils.isEmpty(remoteUserId)) {
                	remoteScreenId = remoteUserId;
                } else if (!denyDisplayDomain && !TextUtils.isEmpty(remoteDomain)) {
                	remoteScreenId = remoteDomain;
                } else {
                	remoteScreenId = StringFormatter.getString(R.string.remote_contact_name_unknown);
                }
                
                ManagedLog.dTagged(LOG_TAG, "CRM", "Generating remote screen id finished (%s)", remoteScreenId);
                
                pendingOperationResult.onOperationFinished(remoteScreenId);
            }
        }

        return pendingOperationResult;
    }

    /**
     * Uses the local user id unless it is denied or empty. Then it tries the domain, again unless
     * denied or empty. Then it tries the current profile's user-facing name.
     */
    public static String generateLocalScreenId(LocalUserInfo localUserInfo, CallDataProvider.CallDirection direction, boolean denyDisplayUserId, boolean denyDisplayDomain) {
        String localScreenId;

        final ParsedSipUri localUri = selectLocalUriToUse(localUserInfo, direction);

        final String localUserId = localUri.getUserId();
        final String localDomain =  localUri.getDomain();
        ManagedLog.i(LOG_TAG,"denyDisplayUserId:%s, denyDisplayDomain:%s", denyDisplayUserId, denyDisplayDomain);

        if (denyDisplayUserId || TextUtils.isEmpty(localUserId)) {
            if (!denyDisplayDomain && !TextUtils.isEmpty(localDomain)) {
                localScreenId = localDomain;
            } else {
                try {
                    // Reading the current profile can throw ObjectNotAccessibleException when no
                    // profile is current; the error is reported and an empty id is returned
                    // instead.
                    localScreenId = SettingsProfileRepository.getCurrentProfile().getProfileNameByUser();
                } catch (ObjectNotAccessibleException e) {
                    ErrorManager.handleKnownException(ErrorManager.KnownIssueType.NO_CURRENT_PROFILE_IN_CALL_INFO_UTILS_ON_INCOMING_CALL, ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                    localScreenId = "";
                }
            }
        } else {
        	localScreenId = localUserId;
        }

        return localScreenId;
    }

    /**
     * Builds the history label from the screen name and the screen id. The id is only requested
     * after the name finishes, and both callbacks are registered to run on the main thread. Both
     * generators share pendingContact, so a single contact lookup can serve both.
     */
    public static PendingOperation<String> generateRemoteHistoryScreenInfo(final CallDataProvider.CallDirection callDirection, final RemoteUserInfo remoteUserInfo, final boolean denyDisplayUserId, final boolean denyDisplayDomain, final PendingOperation<ContactData> pendingContact) {
        final PendingOperation.Builder<String> pendingHistoryOperationResult = new PendingOperation.Builder<String>("");

        PendingOperation<String> remoteNameOp = CallInfoUtils.generateRemoteScreenName(callDirection, remoteUserInfo, denyDisplayUserId, denyDisplayDomain, pendingContact);

        remoteNameOp.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<String>() {
            @Override
            public void onPendingOperationFinished(PendingOperation<String> pendingOperation, final String resultName) {

                PendingOperation<String> remoteNumberOp = CallInfoUtils.generateRemoteScreenId(callDirection, remoteUserInfo, denyDisplayUserId, denyDisplayDomain, pendingContact);

                remoteNumberOp.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<String>() {
                    @Override
                    public void onPendingOperationFinished(PendingOperation<String> pendingOperation, String resultNumber) {
                        ManagedLog.d(LOG_TAG, "generateRemoteHistoryScreenInfo() remoteScreenName = " + resultName + ", remoteScreenId = " + resultNumber);
                        // Exact string equality decides the format. Name "Alice" with id "1001"
                        // gives "Alice (1001)", while a dialed name "Alice" makes both parts
                        // "Alice" and gives just "Alice".
                        if (resultName.equals(resultNumber)) {
                            pendingHistoryOperationResult.handleOperationFinished(resultNumber);
                            
                        } else {
                            pendingHistoryOperationResult.handleOperationFinished(String.format("%s (%s)", resultName, resultNumber));
                        }
                    }
                });
            }
        });

        return pendingHistoryOperationResult.build();
    }

    /**
     * Gives the same result as selectNumberToDial: the dialed number if non-empty, otherwise the
     * chosen URI's raw user id.
     */
    public static String generateNumberToDialFromHistory(RemoteUserInfo remoteUserInfo) {
        String dialedNumber = "";

        if (!TextUtils.isEmpty(remoteUserInfo.getDialedNumber())) {
            dialedNumber = remoteUserInfo.getDialedNumber();
        } else {
            ParsedSipUri remoteUri = selectRemoteUriToUse(remoteUserInfo);
            dialedNumber = remoteUri.getUserId();
        }

        return dialedNumber;
    }
}
