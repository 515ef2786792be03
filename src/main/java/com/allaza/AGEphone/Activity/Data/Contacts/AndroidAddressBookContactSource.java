/*
 * Serves contacts from the device's Android address book through the ContactSourceInterface
 * contract. It covers lookups by URI, by phone number or SIP address and by free-text search, plus
 * photo loading, quick-dial slot storage in the global settings, and launching the system view,
 * create, edit and pick screens. Lookups return PendingOperation objects: the search, photo and
 * non-empty by-number paths run on a new thread, while a URI lookup starts a thread only when
 * called on the main thread and otherwise runs inline. Every contact lookup ends in
 * specificContactLookup, which shares a synchronized map from contact URI to weakly held
 * ContactData. A ContentObserver registered in onStartBeingUsed clears that map and notifies the
 * change listeners when the contacts provider reports a change, and onStopBeingUsed clears the map
 * and unregisters the observer, so the two are meant to be called in pairs.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;
import android.util.Pair;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.allaza.AGEphone.Activity.ActivityResultManager;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.BuiltinContactSource;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.ContactLookupResult;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.ContactsInGroupLookupResult;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.GroupLookupResult;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.PictureLookupResult;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.SpecificContactLookupResult;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor.SpecificGroupLookupResult;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.LookupMetaData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.PendingContactData;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Its only state is the URI cache, the observer and the listener set, all per instance; the
 * protected constructor keeps code outside the package and subclasses from creating one.
 */
public class AndroidAddressBookContactSource implements ContactSourceInterface {
    private static final String LOG_TAG = "AndroidAddressBookContactSource";

    @Override
    public boolean isAvailableForThisProject() {
        return true;
    }

    // Feature flag for viewing contacts
    public static boolean SUPPORTS_VIEWING_CONTACTS = true;

    /**
     * Reads a mutable static flag, so setting it changes the answer for every instance at once.
     */
    @Override
    public boolean supportsViewingContacts() {
        return SUPPORTS_VIEWING_CONTACTS;
    }

    @Override
    public boolean supportsEditingContacts() {
        return true;
    }

    @Override
    public boolean supportsPickingContacts() {
        return true;
    }

    @Override
    public boolean supportsAddingNumberToContacts() {
        return true;
    }

    @Override
    public boolean supportsCreatingContacts() {
        return true;
    }

    /**
     * The address book cannot back the CRM or cloud phone book history modes, so those two are
     * rejected and own, both and none are allowed; an enum value not listed here logs a warning
     * and falls through to false.
     */
    @Override
    public boolean isCallHistoryModeAvailable(SipGeneralSettings.CallHistoryMode callHistoryMode) {
        switch (callHistoryMode) {
            case AGEPHONE_CRM:
            case PLUS_PHONE_BOOK_CLOUD:
                return false;
            case OWN:
            case BOTH:
            case NONE:
                return true;
            default:
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG,
                        "Unknown call history mode is in use");
                break;
        }

        return false;
    }

    protected AndroidAddressBookContactSource() {
    }

    @Override
    public boolean overridesMainActivityTabChange() {
        return false;
    }

    /**
     * Never handles a tab change, matching overridesMainActivityTabChange returning false.
     */
    @Override
    public boolean handleMainActivityTabChangeOverride(CustomTabHost.TabType oldTabTye,
                                                       CustomTabHost.TabType newTabType) {
        // Override not available
        return false;
    }

    /**
     * Non-null only between an onStartBeingUsed that found READ_CONTACTS granted and the next
     * onStopBeingUsed; the null check there skips unregistering when nothing was registered.
     */
    private ContentObserver contentObserver = null;

    @Override
    public void onSettingsBeingUpdated(Set<String> updatedSettingPaths) {
        // Nothing to do...
    }

    /**
     * Caches the loaded contact infos by contact URI
     */
    private Map<Uri, WeakReference<ContactData>> cachedContactInfos =
            Collections.synchronizedMap(new HashMap<Uri, WeakReference<ContactData>>());

    /**
     * Listeners notified when the address book changes
     */
    private Set<ContactAccessor.ContactsChangeListener> changeListeners =
            new HashSet<ContactAccessor.ContactsChangeListener>();

    @Override
    public void addContactsChangeListener(ContactAccessor.ContactsChangeListener contactChangeListener) {
        // Adding the same listener twice keeps one entry because the set dedupes by equals and
        // hashCode; the observer iterates this set on the main looper.
        changeListeners.add(contactChangeListener);
    }

    @Override
    public void removeContactsChangeListener(ContactAccessor.ContactsChangeListener contactChangeListener) {
        changeListeners.remove(contactChangeListener);
    }

    /**
     *  Checks for permissions to read the contacts
     *
     * @return  <code>true</code> if the permission check succeeded
     */
    private boolean checkPermissions() {
        // Only READ_CONTACTS is checked, and only observer registration uses this; the query
        // methods run their queries without consulting it.
        return (ContextCompat.checkSelfPermission(ApplicationBase.getContext(),
                Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED);
    }

    @Override
    public void onStartBeingUsed(Context context, boolean is_startup_or_shutdown) {
        // When the source is switched at run time rather than at startup or shutdown, the call
        // history mode is reset to its default value; at startup the stored mode is left as it is.
        if (!is_startup_or_shutdown) {
            // Restore default call history mode
            CallHistoryAccessor.setCallHistoryMode(SipGeneralSettings.CallHistoryMode.DEFAULT_VALUE);
        }

        // Without the permission no observer is registered and contentObserver stays null, so
        // cached entries are then only dropped by clearCache, onStopBeingUsed or the garbage
        // collector.
        if (!checkPermissions()) {
            ManagedLog.w(LOG_TAG, "Could not register contact observer because no permission");
            return;
        }

        // Binding the handler to the main looper makes onChange, the cache clear and every
        // listener callback run on the main thread.
        contentObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {
                // Clear the contact cache and notify the listeners
                cachedContactInfos.clear();

                // The selfChange flag from the provider is passed through unchanged to each
                // listener.
                for(ContactAccessor.ContactsChangeListener changeListener : changeListeners)
                {
                    changeListener.onContactsChange(selfChange);
                }
            }

        };
        // Passing true for notifyForDescendants makes changes under any contact's sub-URI fire
        // onChange as well, not only changes to the Contacts table URI itself.
        ApplicationBase.getContext().getContentResolver().registerContentObserver(
                ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
    }

    @Override
    public void onStopBeingUsed(boolean is_startup_or_shutdown) {
        // Clearing before unregistering means a later restart never returns ContactData cached
        // during the previous session.
        clearCache();

        if (contentObserver != null) {
            ApplicationBase.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            contentObserver = null;
        }
    }


    @Override
    public PendingOperation<SpecificContactLookupResult> specificContactLookup(
            ContactData.ContactUniqueIdentifier uniqueContactIdentifier,
            AdditionalLookupParameters additionalParameters) {
        // The identifier's URI serves both as the cache key and as the query target.
        Uri contactUri = uniqueContactIdentifier.toUri();
        return specificContactLookup(contactUri);
    }

    /**
     * Returns at once from the cache while the weakly held ContactData is alive; otherwise it
     * queries the provider, caches the result and completes the builder. A failure never makes the
     * operation fail: an exception yields a ContactData marked invalid that is still reported as
     * succeeded, so callers need to check validity rather than lookupSucceeded.
     */
    private PendingOperation<SpecificContactLookupResult> specificContactLookup(final Uri contactUri) {
        final String logDefaultTag = "CRM";

        ManagedLog.dTagged(LOG_TAG, logDefaultTag,"loadContactInfo() contactUri = " +
                contactUri);

        // The WeakReference lets the garbage collector drop entries no caller still holds, so a
        // hit is not guaranteed even when the provider has not changed.
        WeakReference<ContactData> cachedContactDataReference = cachedContactInfos.get(contactUri);
        if (cachedContactDataReference != null) {
            ContactData cachedContactData = cachedContactDataReference.get();
            if (cachedContactData != null) {
                // Cached contact info available, return it
                ManagedLog.vTagged(LOG_TAG, logDefaultTag,
                        "loadContactInfo() using cached contact info (%s)",
                        contactUri.toString());
                return new PendingOperation.FinishedOperation<>(SpecificContactLookupResult.succeeded(cachedContactData));
            } else {
                // Cached value is not available (anymore), remove it from
                // the cache and continue as usual
                cachedContactInfos.remove(contactUri);
            }
        }

        ManagedLog.dTagged(LOG_TAG, logDefaultTag,
                "loadContactInfo() no matching contact info found in the cache, making new query " +
                        "(%s) (cache size: %d)", contactUri.toString(), cachedContactInfos.size());

        final PendingOperation.Builder<SpecificContactLookupResult> lookupOperation = new PendingOperation.Builder<>();

        Runnable task = new Runnable()
        {
            @Override
            public void run() {
                ContactData contactData;
                try {
                    // Any exception, such as a SecurityException when the contacts permission is
                    // missing, is turned into a ContactData that keeps only the identifier and is
                    // marked invalid.
                    contactData = loadContactInfoFromDeviceAddressBook(contactUri);
                } catch (Exception e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e, "loadContactInfo() Occurred Exception message: " + e.getMessage());
                    ContactData.Builder builder = new ContactData.Builder();
                    builder.setUniqueContactIdentifier(new ContactData.ContactUniqueIdentifier(contactUri));
                    builder.setIsValid(false);
                    contactData = builder.build();
                }

                // The invalid fallback is cached too, so repeating a lookup of a failing URI
                // returns it without querying again until the entry is collected or the cache is
                // cleared.
                cachedContactInfos.put(contactUri, new WeakReference<>(contactData));
                lookupOperation.handleOperationFinished(SpecificContactLookupResult.succeeded(contactData));
            }
        };

        // On the main thread the provider queries move to a new thread; on any other thread the
        // task runs inline and the operation built below is already finished, so getOrBlock from
        // the worker threads in this class returns without waiting on another thread.
        if (ApplicationBase.isOnMainThread()) {
            new Thread(task).start();
        } else {
            task.run();
        }

        return lookupOperation.build();
    }

    /**
     * @param contactUri Uri to the contact to be retrieved
     * @return ContactData containing the information
     */
    private ContactData loadContactInfoFromDeviceAddressBook(Uri contactUri) {
        String logDefaultTag = "CRM";
        ManagedLog.dTagged(LOG_TAG, logDefaultTag,
                "loadContactInfoFromDeviceAddressBook() contactUri = " + contactUri);

        ContactData.Builder builder = new ContactData.Builder();
        builder.setUniqueContactIdentifier(new ContactData.ContactUniqueIdentifier(contactUri));
        builder.setIsValid(true);

        // Stays -1 when the contact URI matches no row, a case the first query marks invalid.
        long contactId = -1;
        Cursor contactCursor = ApplicationBase.getContext().getContentResolver().query(contactUri,
                new String[] {
                        ContactsContract.Contacts._ID,
                        ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.STARRED,
                }, null, null, null);

        if (contactCursor == null) {
            ManagedLog.wTagged(LOG_TAG, logDefaultTag,
                    "loadContactInfoFromDeviceAddressBook() cursor was null");
            builder.setIsValid(false);
            return builder.build();
        }

        try {
            // Only the first row is read. STARRED is stored as an integer, and any nonzero value
            // counts as a favorite.
            if (contactCursor.moveToFirst()) {
                int contactIdIndex = contactCursor.getColumnIndex(ContactsContract.Contacts._ID);
                contactId = contactCursor.getLong(contactIdIndex);

                int displayNameIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                builder.setDisplayName(contactCursor.getString(displayNameIndex));

                int starredIndex = contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED);
                builder.setIsFavorite(contactCursor.getInt(starredIndex) != 0);
            } else {
                builder.setIsValid(false);
            }
        } finally {
            contactCursor.close();
        }

        Cursor nameCursor = ApplicationBase.getContext().getContentResolver().query(ContactsContract.Data.CONTENT_URI, new String[]{
                CommonDataKinds.StructuredName.GIVEN_NAME,
                CommonDataKinds.StructuredName.FAMILY_NAME,
                CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME,
                CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME
        }, ContactsContract.Data.CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ?", new String[]{String.valueOf(contactId), CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE}, null);

        try {
            if (nameCursor != null) {
                // Each structured-name row overwrites all four names, so when a contact has
                // several such rows the last one returned wins.
                while (nameCursor.moveToNext()) {
                    String firstname = nameCursor.getString(nameCursor.getColumnIndex(CommonDataKinds.StructuredName.GIVEN_NAME));
                    String lastname = nameCursor.getString(nameCursor.getColumnIndex(CommonDataKinds.StructuredName.FAMILY_NAME));
                    String firstnameYomi = nameCursor.getString(nameCursor.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_GIVEN_NAME));
                    String lastnameYomi = nameCursor.getString(nameCursor.getColumnIndex(CommonDataKinds.StructuredName.PHONETIC_FAMILY_NAME));

                    builder.setFirstName(firstname);
                    builder.setLastName(lastname);
                    builder.setPhoneticFirstName(firstnameYomi);
                    builder.setPhoneticLastName(lastnameYomi);
                }
            } else {
                ManagedLog.wTagged(LOG_TAG, logDefaultTag,
                        "loadContactInfoFromDeviceAddressBook() cursor was null");
                builder.setIsValid(false);
                return builder.build();
            }
        } finally {
            if(nameCursor != null)
                nameCursor.close();
        }

        // Sorting by IS_SUPER_PRIMARY descending puts the number the user marked as default first
        // in the list; each number is added exactly as stored, formatting included.
        Cursor pCur = ApplicationBase.getContext().getContentResolver().query(
                CommonDataKinds.Phone.CONTENT_URI,
                new String[]{CommonDataKinds.Phone.NUMBER},
                CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,
                        null,
                        CommonDataKinds.Phone.IS_SUPER_PRIMARY + " DESC"
        );

        try {
            if (pCur != null) {
                while (pCur.moveToNext()) {
                    int numberIndex = pCur.getColumnIndex(CommonDataKinds.Phone.NUMBER);
                    final String phoneNumber = pCur.getString(numberIndex);

                    builder.addPhoneNumber(phoneNumber);
                }
            } else {
                ManagedLog.wTagged(LOG_TAG, logDefaultTag,
                        "loadContactInfoFromDeviceAddressBook() cursor was null");
                builder.setIsValid(false);
                return builder.build();
            }
        } finally {

            if (pCur != null) {
                pCur.close();
            }
        }

        // Assume the first portion of the URI without the personal ID is always the same
        // Appending the personal ID will point to the picture
        Uri pictureUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(contactId));
        // contactPictureLookup later opens this URI with openContactPhotoInputStream to read the
        // photo.
        builder.setPictureUri(pictureUri);

        return builder.build();
    }

    /**
     * Matches the data1 column with every hyphen removed against the number exactly, so a stored
     * *12-3 matches *123 but not *1234; the contact id of the first matching row is returned, and
     * -1 when nothing matches or the cursor is null.
     */
    private long findContactIdByPhoneNumber(final String phoneNumber)
    {
        Cursor cursor = ApplicationBase.getContext().getContentResolver().query(
                CommonDataKinds.Phone.CONTENT_URI,
                new String[] { ContactsContract.Data.CONTACT_ID },
                "replace(data1,'-','') = ?",
                new String[] { phoneNumber },
                null);

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getLong(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return -1;
    }

    /**
     * Returns the LOOKUP_KEY for a contact id, or an empty string when no row matches or the
     * cursor is null.
     */
    private String findContactLookupKey(final long contactId)
    {
        Cursor cursor = ApplicationBase.getContext().getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[] { ContactsContract.Contacts.LOOKUP_KEY },
                ContactsContract.Data._ID + " = ?",
                new String[] { String.valueOf(contactId) },
                null);

        try
        {
            if (cursor != null && cursor.moveToFirst())
            {
                return cursor.getString(0);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return "";
    }

    /**
     * Joins the two helpers into a lookup URI; Uri.EMPTY signals no match, and
     * loadContactInfoByPhoneNumber compares against that same instance.
     */
    private Uri findContactLookupUriByPhoneNumber(final String phoneNumber)
    {
        long contactId = findContactIdByPhoneNumber(phoneNumber);

        if (contactId != -1)
        {
            String lookupKey = findContactLookupKey(contactId);
            return ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
        }
        else
        {
            ManagedLog.vTagged(LOG_TAG, "CRM", "findContactLookupUriByPhoneNumber() Cloud not found contact(phoneNumber = %s)", phoneNumber);
            return Uri.EMPTY;
        }
    }

    @Override
    public PendingOperation<SpecificContactLookupResult> loadContactInfoByPhoneNumber(
            final String phoneNumber,
            AdditionalLookupParameters additionalParameters) {
        // Null or empty input fails at once with an invalid-parameter error and starts no thread.
        if(TextUtils.isEmpty(phoneNumber))
        {
            ManagedLog.wTagged(LOG_TAG, "CRM", "loadContactInfoByPhoneNumber() invalid phone number was passed");
            return new PendingOperation.FinishedOperation<>(SpecificContactLookupResult.failed(new CrmErrors.CrmInvalidParameterError("Passed phone number is invalid")));
        }

        final PendingOperation.Builder<SpecificContactLookupResult> lookupOperation = new PendingOperation.Builder<>();

        Runnable task = new Runnable()
        {
            @Override
            public void run() {

                String workNumber = phoneNumber;

                // Extract the <user> part of the phone number (in sip:<user>@<domain> scheme)
                String regex = "sip:([a-zA-Z0-9._\\-\\s]+)@([a-zA-Z0-9.:-]+)";
                Pattern regexPattern = Pattern.compile(regex);
                Matcher m = regexPattern.matcher(workNumber);

                if (m.find() && m.groupCount() == 2) {
                    workNumber = m.group(1);
                }

                // Special numbers (i.e. #100, *100) are looked up by a dedicated query
                Uri lookupUri;
                // Numbers starting with # or * use the exact hyphen-stripped match from
                // findContactLookupUriByPhoneNumber; all others go to the PhoneLookup filter URI,
                // which applies the provider's own phone number matching.
                if (workNumber.startsWith("#") || workNumber.startsWith("*")) {
                    lookupUri = findContactLookupUriByPhoneNumber(workNumber);
                } else {
                    lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                            Uri.encode(workNumber));
                }

                // A filter URI built above is never Uri.EMPTY, so only the # or * path reaches the
                // not-found branch; for the filter path an unmatched number comes back from
                // specificContactLookup as a ContactData marked invalid.
                if (lookupUri != Uri.EMPTY)
                {
                    // This runs on the worker thread, so specificContactLookup executes inline and
                    // getOrBlock returns immediately; the filter URI becomes the cache key, so
                    // repeating the same number string can hit the cache.
                    lookupOperation.handleOperationFinished(specificContactLookup(lookupUri).getOrBlock());
                }
                else
                {
                    // Contact not found, so return default valued ContactData
                    lookupOperation.handleOperationFinished(SpecificContactLookupResult.succeeded(new ContactData()));
                }
            }
        };

        new Thread(task).start();
        return lookupOperation.build();
    }

    /**
     * The address book source has no group support: all three group lookups report a BUG-level
     * error and return an already finished failed operation.
     */
    @Override
    public PendingOperation<GroupLookupResult> groupLookup(
            int requestedPage, AdditionalLookupParameters additionalParameters) {
        // Not implemented
        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "groupLookup is not supported for ANDROID_ADDRESS_BOOK");
        return new PendingOperation.FinishedOperation<>(GroupLookupResult.failed(new CrmErrors.CrmUnknownError("Group lookup is not supported for ANDROID_ADDRESS_BOOK")));
    }

    @Override
    public PendingOperation<SpecificGroupLookupResult> specificGroupLookup(
            GroupData.GroupUniqueIdentifier groupIdentifier,
            AdditionalLookupParameters additionalParameters) {
        // Not implemented
        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "specificGroupLookup is not supported for ANDROID_ADDRESS_BOOK");
        return new PendingOperation.FinishedOperation<>(SpecificGroupLookupResult.failed(new CrmErrors.CrmUnknownError("Group lookup is not supported for ANDROID_ADDRESS_BOOK")));
    }

    @Override
    public PendingOperation<ContactsInGroupLookupResult> contactsInGroupLookup(
            GroupData.GroupUniqueIdentifier uniqueGroupIdentifier, int requestedPage,
            AdditionalLookupParameters additionalParameters) {
        // Not implemented
        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "contactsInGroupLookup is not supported for ANDROID_ADDRESS_BOOK");
        return new PendingOperation.FinishedOperation<>(ContactsInGroupLookupResult.failed(new CrmErrors.CrmUnknownError("Group lookup is not supported for ANDROID_ADDRESS_BOOK")));
    }

    /**
     * requestedPage and additionalParameters are ignored; every match is returned as one page,
     * built on a new thread by contactLookupSync.
     */
    @Override
    public PendingOperation<ContactLookupResult> contactLookup(final String searchString, int requestedPage, AdditionalLookupParameters additionalParameters){
        ManagedLog.dTagged(LOG_TAG, "CRM", "contactLookup() searchString: ", searchString);

        final PendingOperation.Builder<ContactLookupResult> lookupOperation = new PendingOperation.Builder<>();

        Runnable task = new Runnable()
        {
            @Override
            public void run() {
                ContactLookupResult contactLookupResult = contactLookupSync(searchString);
                lookupOperation.handleOperationFinished(contactLookupResult);
            }
        };

        new Thread(task).start();
        return lookupOperation.build();
    }

    /**
     * Collects matching contacts in two passes, by display name words and by phone number prefix,
     * merges them by contact id, then loads each through specificContactLookup. A null or empty
     * search string leaves the name selection null, which matches every contact.
     */
    private ContactLookupResult contactLookupSync(final String searchString)
    {
        String[] searchWords = null;

        if (!TextUtils.isEmpty(searchString))
        {
            // Splitting on runs of whitespace means leading whitespace yields an empty first word,
            // which is bound as %% and matches any non-null name.
            searchWords = searchString.split("\\s+");
        }

        // hashmap to avoid duplication
        // Map<ContactId, ContactUri>
        Map<Long, Uri> idToContactUriMap = new HashMap<>();

        // Left null when there are no search words, so the first query returns every contact.
        String firstSelection = null;
        String[] firstSelectionArgs = null;

        if (searchWords != null)
        {
            String nameSelection = "";

            for (String searchWord : searchWords)
            {
                if (nameSelection.length() > 0)
                {
                    nameSelection += " AND ";
                }

                // There is one placeholder per word, joined with AND, and each word is bound
                // within wildcards. For example, "Jo Sm" gives
                // "display_name LIKE ? AND display_name LIKE ?" bound to ["%Jo%", "%Sm%"].
                nameSelection += ContactsContract.Data.DISPLAY_NAME + " LIKE ? ";
            }

            firstSelection = nameSelection;
            firstSelectionArgs = new String[searchWords.length];
            for (int i = 0; i < searchWords.length; i++)
            {
                // The characters % and _ inside a typed word keep their LIKE meaning as wildcards.
                firstSelectionArgs[i] = "%" + searchWords[i] + "%";
            }
        }

        // first get the contacts that match search parameters via display_name
        Cursor cursor = ApplicationBase.getContext().getContentResolver()
                .query(ContactsContract.Contacts.CONTENT_URI,
                        new String[]{ContactsContract.Data._ID, ContactsContract.Data.LOOKUP_KEY},
                        firstSelection,
                        firstSelectionArgs,
                        null
                );

        try
        {
            if (cursor != null)
            {
                while (cursor.moveToNext())
                {
                    // Each contact id is added once; the lookup URI combines the id with the
                    // lookup key so the provider can still resolve the contact if its id changes.
                    Long contactid = cursor.getLong(cursor.getColumnIndex(ContactsContract.Data._ID));

                    if (!idToContactUriMap.containsKey(contactid))
                    {
                        String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                        Uri contactUri = ContactsContract.Contacts.getLookupUri(contactid, lookupKey);

                        idToContactUriMap.put(contactid, contactUri);
                    }
                }
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        // Now get the contacts that match search parameters via phone_number

        String secondSelection = "replace(data1,'-','') LIKE ?";
        // Prefix match on the hyphen-stripped number: searching 090 matches a stored
        // 090-1234-5678. An empty search string binds just %, which matches every phone row, and a
        // null one binds the text null%.
        String[] secondSelectionArgs = { searchString + "%" };

        Cursor phoneFilterCursor = ApplicationBase.getContext().getContentResolver()
                .query(
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                        new String [] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID, ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY },
                        secondSelection,
                        secondSelectionArgs,
                        null
                );

        try
        {
            if (phoneFilterCursor != null)
            {
                while (phoneFilterCursor.moveToNext())
                {
                    Long contactid = phoneFilterCursor.getLong(phoneFilterCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));

                    // A contact already found by name keeps its earlier URI, and a contact with
                    // several matching numbers is added only once.
                    if (!idToContactUriMap.containsKey(contactid))
                    {
                        String lookupKey = phoneFilterCursor.getString(phoneFilterCursor.getColumnIndex(ContactsContract.Data.LOOKUP_KEY));
                        Uri contactUri = ContactsContract.Contacts.getLookupUri(contactid, lookupKey);

                        idToContactUriMap.put(contactid, contactUri);
                    }
                }
            }
        }
        finally
        {
            if (phoneFilterCursor != null)
            {
                phoneFilterCursor.close();
            }
        }

        // Query contacts

        List<ContactData> queriedContactData = new LinkedList<>();

        // HashMap iteration order decides the result order, so it is unspecified. This runs on the
        // contactLookup worker thread, so each lookup executes inline; contacts marked invalid
        // still count as succeeded and are included, while any failed lookup fails the whole
        // search and drops the contacts already loaded.
        for (Uri contactUri : idToContactUriMap.values())
        {
            SpecificContactLookupResult lookupResult = specificContactLookup(contactUri).getOrBlock();

            if (lookupResult.lookupSucceeded)
            {
                queriedContactData.add(lookupResult.contactData);
            }
            else
            {
                return ContactLookupResult.failed(lookupResult.errorOrNull);
            }
        }

        // With no matches this returns an empty array, not a failure.
        return new ContactLookupResult(queriedContactData.toArray(new ContactData[queriedContactData.size()]),
                new LookupMetaData(queriedContactData.size(), 1, queriedContactData.size(), 0, -1),
                new AdditionalLookupParameters());
    }

    /**
     * Also called from onStopBeingUsed and done by the observer's onChange; ContactData objects
     * already handed out stay usable, and only later lookups query the provider again.
     */
    @Override
    public void clearCache() {
        // trash cached contacts
        cachedContactInfos.clear();
    }

    /**
     * Always decodes on a new thread, even when called off the main thread, unlike
     * specificContactLookup.
     */
    @Override
    public PendingOperation<ContactAccessor.PictureLookupResult> contactPictureLookup(final Uri contactPictureUri) {
        final PendingOperation.Builder<ContactAccessor.PictureLookupResult> resultBuilder = new PendingOperation.Builder<>();

        new Thread(new Runnable() {
            @Override
            public void run() {
                ContactAccessor.PictureLookupResult pictureLookupResult = contactPictureLookupSync(contactPictureUri);
                resultBuilder.handleOperationFinished(pictureLookupResult);
            }
        }).start();

        return resultBuilder.build();
    }

    /**
     * The true argument asks the provider for the high-resolution display photo when one exists,
     * falling back to the thumbnail. A null stream, an IllegalArgumentException while opening, or
     * data that BitmapFactory cannot decode leaves bitmap null and gives a failed result; an
     * IOException on close after decoding keeps the decoded bitmap and still succeeds.
     */
    private ContactAccessor.PictureLookupResult contactPictureLookupSync(Uri contactPictureUri)
    {
        ManagedLog.d(LOG_TAG, "contactPictureLookup() contactPictureUri=" + contactPictureUri);
        Bitmap bitmap = null;

        // try-with-resources skips close when the stream is null, so the null branch below needs
        // no extra guard.
        try (InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(
                    ApplicationBase.getContext().getContentResolver(), contactPictureUri, true)) {

            if(is != null)
            {
                bitmap = BitmapFactory.decodeStream(is);
            }
            else
            {
                ManagedLog.d(LOG_TAG, "contactPictureLookup() ContactsContract.Contacts returned null.");
            }
        }
        catch (IllegalArgumentException ex)
        {
            ManagedLog.w(LOG_TAG, "contactPictureLookup() Getting InputStream is failed.");
        }
        catch (IOException ex)
        {
            ManagedLog.w(LOG_TAG, "contactPictureLookup() Closing InputStream is failed.");
        }

        if(bitmap == null)
        {
            return PictureLookupResult.failed(contactPictureUri, new CrmErrors.CrmUnknownError("Could not read bitmap"));
        }

        return PictureLookupResult.succeeded(contactPictureUri, bitmap);
    }

    /**
     * The count setting sizes the array, and each indexed entry holds a contact URI string wrapped
     * in a pending identifier. An unreadable entry becomes an empty PendingContactData so the
     * array indices keep matching the quick dial slots, while an unreadable count yields an empty
     * array.
     */
    @Override
    public PendingContactData[] loadQuickDialContacts() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        try {
            int listSize = settingsAccessor.readGlobalIntValue(SettingPaths.GlobalSettingPath.CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST_COUNT);

            PendingContactData[] quickDialContacts = new PendingContactData[listSize];

            for (int i = 0; i < listSize; i++) {
                try {
                    String contactUri = settingsAccessor.readGlobalStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST_ENTRY, i));

                    quickDialContacts[i] = new PendingContactData(new ContactData.ContactUniqueIdentifier(contactUri));
                }
                catch (Exceptions.SettingBaseException e) {

                    ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);

                    // fall back:
                    // Use an empty entry, will avoid crashing of the app
                    quickDialContacts[i] = new PendingContactData();
                }
            }

            return quickDialContacts;
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }

        return new PendingContactData[0];
    }

    /**
     * Writes one indexed entry per contact in a single synchronous batch; this method writes no
     * count setting. Every element needs a current value, because getCurrentValue() is
     * dereferenced without a check.
     */
    @Override
    public void saveQuickDialContacts(PendingContactData[] contacts) {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        final int LIST_ENTRIES = contacts.length;

        try {
            GlobalSettings.GlobalSettingsUpdateCollection quickDialContacts = new GlobalSettings.GlobalSettingsUpdateCollection();

            for (int i = 0; i < LIST_ENTRIES; i++) {
                IndexedPath settingPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST_ENTRY, i);

                quickDialContacts.addGlobalSettingUpdate(settingPath, contacts[i].getCurrentValue().getUniqueContactIdentifier().toString());
            }

            settingsAccessor.writeSettingRegularValuesSynchronous(quickDialContacts);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
    }

    /**
     * Writes a single slot at once; true means the write threw no SettingBaseException. The index
     * is not checked against the stored count here.
     */
    @Override
    public boolean updateQuickDialContact(int quickDialContactId, PendingContactData contact) {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        try {
            IndexedPath settingPath = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.CONTACTS_ANDROID_ADDRESS_BOOK_QUICK_DIAL_CONTACTS_LIST_ENTRY, quickDialContactId);

            // Save a new value
            settingsAccessor.writeGlobalValue(settingPath, contact.getCurrentValue().getUniqueContactIdentifier().toString());

            return true;
        } catch (Exceptions.SettingBaseException e) {

            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }

        return false;
    }

    /**
     * Opens the system activity for viewing the given contact
     *
     * @param packageContext The context of the current ActivityManager
     * @param uniqueContactId The Uri to the contact to be viewed
     */
    @Override
    public void openViewContactActivity(Context packageContext, ContactData.ContactUniqueIdentifier uniqueContactId){
        // getLookupUri with the resolver turns the stored content URI into a lookup URI for the
        // contacts app; FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS keeps the opened screen out of the
        // recent tasks list.
        Uri uri = uniqueContactId.toUri();

        Intent i = new Intent(Intent.ACTION_VIEW);

        Uri lookupUri = ContactsContract.Contacts.getLookupUri(
                ApplicationBase.getContext().getContentResolver(),
                uri);
        i.setData(lookupUri);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

        try {
            packageContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Notify user
            Toast.makeText(packageContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG,
                    "No activity found for viewing the contact");
        }
    }

    /**
     * Only this public wrapper shows a toast; the private overload lets ActivityNotFoundException
     * propagate to it.
     */
    @Override
    public void openCreateContactActivity(Context packageContext, String phoneNumber) {
        try {
            openCreateContactActivity(packageContext, phoneNumber, Intent.ACTION_INSERT);
        } catch (ActivityNotFoundException e) {
            // Notify user
            Toast.makeText(packageContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG,
                    "No activity found for creating the contact");
        }
    }

    /**
     *
     * @param packageContext The context of the current ActivityManager
     * @param phoneNumber    Sets the given phone number to the contact's details
     * @param action         Intent action must be defined as ACTION_INSERT or ACTION_INSERT_OR_EDIT
     * @throws ActivityNotFoundException
     */
    private void openCreateContactActivity(Context packageContext, String phoneNumber, String action)
            throws ActivityNotFoundException
    {
        // With the contacts directory MIME type and the number in Insert.PHONE, the contacts app
        // opens a new contact form with that number filled in.
        Intent i = new Intent(action);

        i.setType(ContactsContract.Contacts.CONTENT_TYPE);
        i.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        packageContext.startActivity(i);
    }

    /**
     * Unlike the view, create and edit paths, a missing handler here is only logged as a warning
     * and shows no toast.
     */
    @Override
    public void openAddNumberToContactActivity(Context packageContext, String phoneNumber) {
        try {
            openAddNumberToContactActivity(packageContext, phoneNumber, Intent.ACTION_INSERT_OR_EDIT);
        } catch (ActivityNotFoundException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG,
                    "No activity found for ACTION_INSERT_OR_EDIT");
        }
    }

    /**
     *
     * @param packageContext The context of the current ActivityManager
     * @param phoneNumber    Sets the given phone number to the contact's details
     * @param action         Intent action must be defined as ACTION_INSERT or ACTION_INSERT_OR_EDIT
     * @throws ActivityNotFoundException
     */
    private void openAddNumberToContactActivity(Context packageContext, String phoneNumber, String action)
            throws ActivityNotFoundException
    {
        Intent i = new Intent(action);
        // ACTION_INSERT_OR_EDIT with the single-contact item type lets the user choose an existing
        // contact or create a new one, with the number prefilled either way.
        i.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        i.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);

        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        packageContext.startActivity(i);
    }

    /**
     * Same lookup URI conversion and error handling as openViewContactActivity, but with
     * ACTION_EDIT so the contact opens in edit mode.
     */
    @Override
    public void openEditContactActivity(Context packageContext, ContactData.ContactUniqueIdentifier uniqueContactId){
        Uri id = uniqueContactId.toUri();

        Intent i = new Intent(Intent.ACTION_EDIT);
        Uri lookupUri = ContactsContract.Contacts.getLookupUri(
                ApplicationBase.getContext().getContentResolver(),
                id);
        i.setData(lookupUri);
        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            packageContext.startActivity(i);
        } catch (ActivityNotFoundException e) {
            // Notify user
            Toast.makeText(packageContext, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG,
                    "No activity found for editing the contact");
        }
    }

    @Override
    public Intent getContactPickerIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
    }

    /**
     * Completes with null on cancel, a missing intent, missing data or a failed lookup, and
     * otherwise with the picked contact's ContactData. The picked URI goes through the same cache
     * as every other lookup, and the final callback runs on the main thread.
     */
    @Override
    public PendingOperation<ContactData> pickContact(Activity sourceActivity) {
        final PendingOperation.Builder<ContactData> resultBuilder = new PendingOperation.Builder<>();
        Intent pickIntent = getContactPickerIntent();
        pickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        ActivityResultManager.startSafeActivityForResult(pickIntent, (resultCode, intent) -> {
                        if (resultCode != Activity.RESULT_OK) {
                            resultBuilder.handleOperationFinished(null);
                            return;
                        }

                        if (intent == null) {
                            ManagedLog.w(LOG_TAG, "pickContact() intent is null");
                            resultBuilder.handleOperationFinished(null);
                            return;
                        }

                        Uri uri = intent.getData();
                        if (uri == null) {
                            ManagedLog.w(LOG_TAG, "pickContact() data is null");
                            resultBuilder.handleOperationFinished(null);
                            return;
                        }

                        // The picker returns a URI from the Contacts table, so
                        // specificContactLookup can query it directly and caches the result under
                        // that URI.
                        PendingOperation<SpecificContactLookupResult> contactLookupOperation =
                                specificContactLookup(uri);
                        contactLookupOperation.addCallbackTriggeredOnMainThread(
                                new PendingOperation.PendingOperationFinishedCallback<SpecificContactLookupResult>() {
                            @Override
                            public void onPendingOperationFinished(
                                    PendingOperation<SpecificContactLookupResult> operation,
                                    SpecificContactLookupResult lookupResult) {
                                if (lookupResult.lookupSucceeded) {
                                    ManagedLog.i(LOG_TAG, "pickContact() lookup succeeded");
                                    resultBuilder.handleOperationFinished(lookupResult.contactData);
                                } else {
                                    ManagedLog.w(LOG_TAG, "pickContact() lookup did not succeed");
                                    resultBuilder.handleOperationFinished(null);
                                }
                            }
                        });
                });

        return resultBuilder.build();
    }

    @Override
    public Intent getContactNumberPickerIntent() {
        return new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
    }

    /**
     * Returns the contact together with the exact number the user chose, since a contact can have
     * several; null on any failure.
     */
    @Override
    public PendingOperation<Pair<ContactData, String>> pickContactNumber(Activity sourceActivity) {
        final PendingOperation.Builder<Pair<ContactData, String>> resultBuilder = new PendingOperation.Builder<>();
        Intent pickIntent = getContactNumberPickerIntent();
        pickIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

        ActivityResultManager.startSafeActivityForResult(pickIntent, (resultCode, intent) -> {
                        if (resultCode != Activity.RESULT_OK) {
                            resultBuilder.handleOperationFinished(null);
                            return;
                        }

                        if (intent == null) {
                            ManagedLog.w(LOG_TAG, "pickContactNumber() intent is null");
                            resultBuilder.handleOperationFinished(null);
                            return;
                        }

                        Uri data = intent.getData();
                        if (data == null) {
                            ManagedLog.w(LOG_TAG, "pickContactNumber() data is null");
                            resultBuilder.handleOperationFinished(null);
                            return;
                        }

                        ManagedLog.i(LOG_TAG, "Picked uri: %s", data.toString());

                        // Retrieve the contact ID
                        Cursor cursor = null;
                        // The picked URI points at a phone data row, so CONTACT_ID is read to
                        // build a plain Contacts URI for specificContactLookup, and NUMBER
                        // supplies the chosen number.
                        try {

                            // Get the CONTACT_ID from the resultIntent data and look up using that
                            cursor = sourceActivity.getContentResolver()
                                    .query(data, new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                                    ContactsContract.CommonDataKinds.Phone.NUMBER},
                                            null, null, null);

                            if (cursor != null && cursor.moveToFirst()) {
                                int contactIdColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
                                Long contactId = cursor.getLong(contactIdColumn);

                                int phoneNumberColumn = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                                final String phoneNumber = cursor.getString(phoneNumberColumn);
                                final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, Long.toString(contactId));

                                PendingOperation<SpecificContactLookupResult> contactLookupOperation =
                                        specificContactLookup(uri);
                                contactLookupOperation.addCallbackTriggeredOnMainThread(
                                        (PendingOperation<SpecificContactLookupResult> operation, SpecificContactLookupResult lookupResult) -> {
                                            if (!lookupResult.lookupSucceeded) {
                                                resultBuilder.handleOperationFinished(null);

                                                return;
                                            }

                                            resultBuilder.handleOperationFinished(
                                                    new Pair<ContactData, String>(
                                                            lookupResult.contactData, phoneNumber));
                                        });

                                // Returning here skips the null completion below, leaving the
                                // pending lookup callback to complete the result; the finally
                                // block still closes the cursor.
                                return;
                            }
                        } catch (Exception e) {
                            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }

                        // Reached when the cursor is null or empty or the query threw.
                        resultBuilder.handleOperationFinished(null);
                });

        return resultBuilder.build();
    }

    /**
     * Identifies this source by the name of the ANDROID_ADDRESS_BOOK constant, which is the string
     * ANDROID_ADDRESS_BOOK.
     */
    @Override
    public String getSettingIdentifier() {
        return BuiltinContactSource.ANDROID_ADDRESS_BOOK.name();
    }
}
