/*
 * Routes contact, group and picture requests to one active contact source, which is chosen by a
 * global setting, and keeps that choice in step with the settings store. initialize() fills an
 * identifier-to-source map from the profile's extra sources and the built-in enum, reads the
 * stored identifier, activates the matching source and registers a change listener; dispose()
 * unregisters the listener and switches back to the mock source. While the listener is registered,
 * setting changes are gathered per changeset and applied when the changeset finishes. They either
 * replace the active source or are forwarded to it, and registered callbacks hear about both.
 * Nested result types carry lookup outcomes through PendingOperation, and a context-menu helper
 * lets the user pick one of a contact's phone numbers.
 */
package com.allaza.AGEphone.Activity.Data.Contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MenuItem.OnMenuItemClickListener;
import android.view.View;
import android.view.Window;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.AgephoneCrmAccessor;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrorHandling;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmError;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmInvalidParameterError;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmSetupError;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmUnknownError;
import com.allaza.AGEphone.Activity.Data.CallHistory.RemoteUserInfo;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.LookupMetaData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.ContactUniqueIdentifier;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData.PendingContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.GroupData.GroupUniqueIdentifier;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings.CallHistoryMode;
import com.allaza.AGEphone.Activity.UserInterface.ContextMenuHandler;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost.TabType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.PendingOperation.FinishedOperation;
import com.allaza.AGEphone.Helper.PendingOperation.PendingOperationFinishedCallback;
import com.allaza.AGEphone.Helper.ReturnParameters.BooleanReturnParameter;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundException;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.SettingsAccessor.GlobalSettingChangeListener;
import com.allaza.AGEphone.Settings.SettingsAccessor.SettingChangeType;
import com.allaza.AGEphone.Settings.SettingsAccessor.SettingChangesFinishedListener;
import com.allaza.agephonelibrary.R;
import com.google.common.base.Joiner;
import com.google.common.collect.ObjectArrays;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public class ContactAccessor
{
    /**
     * Group tag passed to every tagged log call in this class, so all contact lookups can be
     * filtered together.
     */
    public final static String LOG_GROUP = "CRM";

    private final static String LOG_TAG = "ContactAccessor";

    // Cache contact source interface mappings
    private static Map<String, ContactSourceInterface> contactSourceMap = new HashMap<String, ContactSourceInterface>();

    // Current data source for contact records
    private static ContactSourceInterface currentContactSource = BuiltinContactSource.MOCK;

    /**
     * Set by initialize() from CONTACTS_CURRENT_CONTACT_SOURCE before the change listener is
     * registered; register() passes it to the settings accessor, so it must already be resolved at
     * that point.
     */
    private static IndexedPath currentContactSourcePath;

    /**
     * One shared instance for the whole class: initialize() registers it and dispose() unregisters
     * it, and it carries pending changes between the per-path callbacks and the end-of-changeset
     * flush.
     */
    private static ContactSourceDataChangeListener contactSourceDataChangeListener = new ContactSourceDataChangeListener();

    /**
     * When null, phone-number lookups go straight to the current source; when set, it is asked
     * first and the current source only serves as the fallback.
     */
    private static PriorityAddressBookResolver priorityAddressBookResolver = null;

    /**
     * Guards initialize() and dispose() so each runs its work once per cycle. The callback
     * add/remove methods only report a BUG while this is false and still perform the add or
     * remove.
     */
    private static boolean isInitialized = false;

    // Callbacks may not be inserted while the registered callbacks are being iterated over.
    private static ConcurrentModificationCollections.ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<CurrentContactSourceChangedCallback> currentContactSourceChangedCallbacks = new ConcurrentModificationCollections.ConcurrentModificationUniqueListNotAllowingIntermediaryInsertion<CurrentContactSourceChangedCallback>();

    /**
     * Wraps MockContactSource behind a dynamic proxy so that each call other than the four
     * lifecycle and identity methods raises a BUG report before it is forwarded. MOCK is the
     * active source before initialize() and after dispose(), so this reports accessor use outside
     * that window while still returning the mock's harmless failure results.
     */
    private static class MockContactSourceInvocationHandler implements InvocationHandler
    {
        private MockContactSource mockContactSource;

        MockContactSourceInvocationHandler(MockContactSource mockContactSource)
        {
            this.mockContactSource = mockContactSource;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args)
                throws Throwable
        {
            // The method name is the only key. The exempted names are exactly the ones this class
            // calls itself while building the source map (isAvailableForThisProject,
            // getSettingIdentifier) and while switching sources (onStartBeingUsed,
            // onStopBeingUsed), so start-up and shutdown go through without reports.
            String methodName = method.getName();
            if (!methodName.equals("onStartBeingUsed") && !methodName.equals("onStopBeingUsed")
                    && !methodName.equals("getSettingIdentifier")
                    && !methodName.equals("isAvailableForThisProject"))
            {
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG,
                        "ContactSource is  not initialized (%s)", methodName);
            }
            // Reflection runs the interface method on the wrapped mock, which implements the same
            // interface. The mock's return value goes back to the proxy's caller, and void methods
            // yield null.
            return method.invoke(this.mockContactSource, args);
        }
    }

    /**
     * Collects what one settings changeset touched and acts on it once, when the changeset is
     * reported finished. A change of the current-source identifier is captured by a separate inner
     * listener as a resolved source. Changes to the eight CRM and credential paths are collected
     * as path strings. The flush then either switches the source or forwards the paths.
     */
    private static class ContactSourceDataChangeListener implements
            GlobalSettingChangeListener, SettingChangesFinishedListener
    {
        /**
         * Source resolved from the latest identifier write in the current changeset; null means no
         * such write. If one changeset writes the identifier twice, the second write overwrites
         * the first and only that one is applied.
         */
        private ContactSourceInterface updatedContactSourceOrNull = null;

        /**
         * A set, so a path written several times in one changeset is forwarded once. The flush
         * replaces the set instead of clearing it, so the snapshot handed to callbacks is not
         * changed by later writes.
         */
        private Set<String> updatedPaths = new HashSet<String>();

        /**
         * Kept apart from the path collector because it is registered only for the current-source
         * path and has to turn the written identifier into a source rather than record a path.
         */
        private GlobalSettingChangeListener currentContactSourceChangeListener = new GlobalSettingChangeListener()
        {
            @Override
            public void onSettingChanged(SettingChangeType changeType,
                    GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry,
                    int changesetId)
            {
                // Uses the defaulting overload, which does not return null. An identifier that is
                // not in the map, for example one written for a source this project does not
                // offer, becomes ANDROID_ADDRESS_BOOK when that is available and MOCK otherwise,
                // and a switch to that default is then scheduled.
                ContactSourceInterface contactSource = ContactAccessor.contactSourceFrom(newEntry
                        .getStringValue());
                ContactSourceDataChangeListener.this.updatedContactSourceOrNull = contactSource;
            }
        };

        /**
         * Registration order matters for the first call: it reads currentContactSourcePath, which
         * initialize() sets just before calling this. If any registration throws, the remaining
         * ones are skipped, the ones already made stay in place, and the exception is only logged.
         * The caller then goes on as if registration had succeeded.
         */
        private void register(SettingsAccessor settingsAccessor)
        {
            try
            {
                settingsAccessor.registerSpecificGlobalSettingChangeListener(
                        ContactAccessor.currentContactSourcePath,
                        this.currentContactSourceChangeListener);

                // The eight CRM and credential paths all report to this object's onSettingChanged,
                // which records the path. They do not switch the source by themselves.
                settingsAccessor
                        .registerSpecificGlobalSettingChangeListener(
                                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_DOMAIN, this);
                settingsAccessor
                        .registerSpecificGlobalSettingChangeListener(
                                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_TENANT_ID, this);
                settingsAccessor
                        .registerSpecificGlobalSettingChangeListener(
                                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_USERNAME, this);
                settingsAccessor
                        .registerSpecificGlobalSettingChangeListener(
                                GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD, this);

                settingsAccessor
                        .registerSpecificGlobalSettingChangeListener(
                                GlobalSettingPath.CONTACTS_PHONE_APPLI_ACCOUNT_ID, this);
                settingsAccessor.registerSpecificGlobalSettingChangeListener(
                        GlobalSettingPath.CONTACTS_PHONE_APPLI_DEVICE_ID, this);
                settingsAccessor.registerSpecificGlobalSettingChangeListener(
                        GlobalSettingPath.CONTACTS_PHONE_APPLI_PASSWORD, this);
                settingsAccessor.registerSpecificGlobalSettingChangeListener(
                        GlobalSettingPath.CONTACTS_PHONE_APPLI_DOMAIN, this);

                // Registered last, so a flush can only be requested after the per-path listeners
                // are in place.
                settingsAccessor.registerSettingChangesFinishedListener(this);
            }
            catch (IllegalArgumentException argumentException)
            {
                // Registration problems are logged as errors and not rethrown; initialize() still
                // marks the accessor as initialized.
                ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, argumentException);
            }
            catch (EntryNotFoundException entryNotFoundException)
            {
                ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, entryNotFoundException);
            }
            catch (SettingPathInconsistencyException pathInconsistencyException)
            {
                ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, pathInconsistencyException);
            }
        }

        private void unregister(SettingsAccessor settingsAccessor)
        {
            // Mirrors register(): the inner source listener, this path collector and the finished
            // listener are each removed. Changes that were collected but not yet flushed stay in
            // the fields.
            settingsAccessor.unregisterGlobalSettingChangeListener(this.currentContactSourceChangeListener);

            settingsAccessor.unregisterGlobalSettingChangeListener(this);
            settingsAccessor.unregisterSettingChangesFinishedListener(this);
        }

        @Override
        public void onSettingChanged(SettingChangeType changeType,
                GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry,
                int changesetId)
        {
            // Only the path string is recorded. The change type, the old entry and the changeset
            // id are ignored, and the values themselves are read later by whoever receives the
            // paths.
            this.updatedPaths.add(newEntry.getPath().getPathAsString());
        }

        @Override
        public void onSettingChangesFinished(BooleanReturnParameter remainRegistered)
        {
            // Nothing collected in this changeset, so the flush has no effect.
            if ((this.updatedContactSourceOrNull != null) || (!this.updatedPaths.isEmpty()))
            {
                ContactSourceInterface newContactSource = this.updatedContactSourceOrNull;
                this.updatedContactSourceOrNull = null;

                Set<String> updatedSettingPaths = this.updatedPaths;
                this.updatedPaths = new HashSet<String>();

                boolean contactSourceChanged = false;
                if (newContactSource != null)
                {
                    ManagedLog.i(LOG_TAG, "CRM source changed (%s)",
                            newContactSource.getSettingIdentifier());

                    // Returns true only when the resolved source differs from the active one.
                    // Example: the identifier is rewritten to the source already in use, so the
                    // result is false and any collected paths are still forwarded below.
                    contactSourceChanged = updateCurrentContactSource(false, newContactSource);
                }

                // Not an "else": if the source was set to the one already in use, the updated
                // settings are still forwarded.
                if (!contactSourceChanged && !updatedSettingPaths.isEmpty())
                {
                    // Reached when the paths changed but the source did not. When a changeset both
                    // switches the source and touches credential paths, only the switch is
                    // performed, and the new source learns of its settings through
                    // onStartBeingUsed.
                    ManagedLog.i(LOG_TAG, "CRM source was updated (%s)",
                            Joiner.on(", ").join(updatedSettingPaths));

                    // Clear all CRM errors on any change.
                    CrmErrorHandling.clearErrors();

                    // Order: CRM errors are cleared, then AgephoneCrmAccessor is told, then the
                    // active source, then the client callbacks, all with the same snapshot of
                    // paths.
                    AgephoneCrmAccessor.onCrmSourceUpdated(updatedSettingPaths);

                    // Notify the current contact source of the changes
                    currentContactSource.onSettingsBeingUpdated(updatedSettingPaths);

                    // Notify any client callbacks
                    for (CurrentContactSourceChangedCallback currentContactSourceChangedCallback : currentContactSourceChangedCallbacks)
                    {
                        // Callbacks must not register new callbacks from here, because the list
                        // does not accept insertion while it is being iterated.
                        currentContactSourceChangedCallback
                                .onCurrentContactSourceUpdated(updatedSettingPaths);
                    }
                }
            }
        }
    }

    /**
     * Registrations go through the accessor to whichever source is active at the time of the call.
     * Nothing in this class moves them to a new source when the source changes.
     */
    public interface ContactsChangeListener
    {
        /**
         * Called by the contact source that the listener was registered with; what the flag means
         * is up to that source.
         */
        void onContactsChange(boolean trigger);
    }

    /**
     * Passing null turns the priority step off again for later phone-number lookups.
     */
    public static void setPriorityAddressBookResolver(
            PriorityAddressBookResolver priorityAddressBookResolver)
    {
        ContactAccessor.priorityAddressBookResolver = priorityAddressBookResolver;
    }

    /**
     * Receives two kinds of events: a replacement of the active source (also sent at start-up and
     * shutdown when the source stays the same), and a settings update for the source that stays
     * active.
     */
    public interface CurrentContactSourceChangedCallback
    {
        /**
         * isStartupOrShutdown is true only for calls made from initialize() and dispose(). In that
         * case old and new can be the same object.
         */
        void onCurrentContactSourceChanged(boolean isStartupOrShutdown,
                ContactSourceInterface oldContactSourceInterface,
                ContactSourceInterface newContactSourceInterface);

        /**
         * Gets the set of changed path strings from one changeset. It is called only when that
         * changeset did not also replace the source.
         */
        void onCurrentContactSourceUpdated(Set<String> settingPaths);
    }

    /**
     * Returns whatever the callback list's add returns. Calling this before initialize() raises a
     * BUG report, but the callback is still added.
     */
    public static boolean addCurrentContactSourceChangedCallback(
            CurrentContactSourceChangedCallback currentContactSourceChangedCallback)
    {
        if (!isInitialized)
        {
            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Not initialized");
        }
        return currentContactSourceChangedCallbacks.add(currentContactSourceChangedCallback);
    }

    /**
     * Mirrors the add method: a BUG report before initialize(), and the removal happens anyway.
     */
    public static boolean removeCurrentContactSourceChangedCallback(
            CurrentContactSourceChangedCallback currentContactSourceChangedCallback)
    {
        if (!isInitialized)
        {
            ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Not initialized");
        }
        return currentContactSourceChangedCallbacks.remove(currentContactSourceChangedCallback);
    }

    /**
     * Fills the identifier map from the profile's extra sources followed by the built-in ones,
     * skipping any that report they are not available. Because put() overwrites, a built-in source
     * whose identifier matches an extra one replaces it. Example: an extra source and a built-in
     * source that both report the same identifier leave only the built-in one in the map.
     */
    private static void initContactSources()
    {
        // Cleared first so that a later initialize() after dispose() rebuilds the map instead of
        // merging with the old one.
        ContactAccessor.contactSourceMap.clear();

        ContactSourceInterface[] additionalContactSources = AGEphoneProfile
                .additionalContactSources();
        for (ContactSourceInterface contactSource : ObjectArrays
                .concat(additionalContactSources, BuiltinContactSource.values(),
                        ContactSourceInterface.class))
        {
            if (contactSource.isAvailableForThisProject())
            {
                ContactAccessor.contactSourceMap.put(contactSource.getSettingIdentifier(),
                        contactSource);
            }
        }
    }

    /**
     * Does not return null: the field starts as MOCK, and each assignment in
     * updateCurrentContactSource receives a resolved source. Before initialize() this is MOCK,
     * whose proxied methods report a BUG when they are used.
     */
    public static ContactSourceInterface getCurrentContactSource()
    {
        return ContactAccessor.currentContactSource;
    }

    /**
     * Does not switch the source directly. It only writes the identifier to the global setting,
     * and the switch happens when that changeset finishes and the registered listener flushes it.
     * It returns true when the write did not throw, which does not mean a switch took place, for
     * example when the accessor is not initialized or the identifier was already current.
     */
    public static boolean updateCurrentContactSource(ContactSourceInterface newContactSource)
    {
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            settingsAccessor.writeGlobalValue(GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE,
                    newContactSource.getSettingIdentifier());
            return true;
        }
        catch (SettingBaseException settingBaseException)
        {
            ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, settingBaseException);
            return false;
        }
    }

    public static ContactSourceInterface contactSourceFrom(String contactSourceIdentifierString)
    {
        // Convenience form that falls back to a default source for unknown identifiers, so its
        // result is not null.
        return contactSourceFrom(contactSourceIdentifierString, true);
    }

    public static ContactSourceInterface contactSourceFrom(String contactSourceIdentifierString,
            boolean returnDefaultIfUnavailable)
    {
        // Example: a key that is in the map returns its source. An unknown key or a null key
        // returns ANDROID_ADDRESS_BOOK when that is available, otherwise MOCK. With
        // returnDefaultIfUnavailable set to false the same unknown key returns null.
        ContactSourceInterface result = contactSourceMap.get(contactSourceIdentifierString);
        if ((result == null) && returnDefaultIfUnavailable)
        {
            if (BuiltinContactSource.ANDROID_ADDRESS_BOOK.isAvailableForThisProject())
            {
                // Return a sensible default instead
                return BuiltinContactSource.ANDROID_ADDRESS_BOOK;
            }
            else
            {
                // Well, return something at least
                return BuiltinContactSource.MOCK;
            }
        }
        return result;
    }

    public static void addContactsChangeListener(ContactsChangeListener contactsChangeListener)
    {
        // Forwards to the source that is active now; see the listener interface for what happens
        // when the source later changes.
        ContactAccessor.getCurrentContactSource().addContactsChangeListener(contactsChangeListener);
    }

    public static void removeContactsChangeListener(ContactsChangeListener contactsChangeListener)
    {
        ContactAccessor.getCurrentContactSource().removeContactsChangeListener(
                contactsChangeListener);
    }

    /**
     * Order of steps: build the map (which contactSourceFrom reads), resolve and store the setting
     * path, read the identifier, activate that source with startup notification, and only then
     * register the change listener, so setting changes are handled only once an initial source is
     * active.
     */
    public static void initialize()
    {
        if (ContactAccessor.isInitialized)
        {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Already initialized");
            return;
        }

        initContactSources();

        ContactSourceInterface loadedContactSource;
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        try
        {
            // Kept in a field because register() subscribes to changes of this exact resolved
            // path.
            ContactAccessor.currentContactSourcePath = settingsAccessor
                    .getIndexedPath(GlobalSettingPath.CONTACTS_CURRENT_CONTACT_SOURCE);

            String contactSourceString = settingsAccessor
                    .readGlobalStringValue(ContactAccessor.currentContactSourcePath);

            // The defaulting lookup means a stored identifier that is unknown or unavailable still
            // yields a source to activate.
            loadedContactSource = contactSourceFrom(contactSourceString);
        }
        catch (SettingBaseException e)
        {
            ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
            // When the settings cannot be read, the address-book source is chosen directly rather
            // than through contactSourceFrom.
            loadedContactSource = BuiltinContactSource.ANDROID_ADDRESS_BOOK;
        }

        // Called with isStartupOrShutdown true. If the loaded source is the MOCK already in place,
        // no switch happens but AgephoneCrmAccessor and the callbacks are still told about
        // start-up.
        updateCurrentContactSource(true, loadedContactSource);

        contactSourceDataChangeListener.register(settingsAccessor);

        // Set last. During the start-up notifications above the accessor still counts as
        // uninitialized, so a callback that calls add or remove there triggers the BUG report.
        ContactAccessor.isInitialized = true;
    }

    /**
     * Unregisters the listener before switching to MOCK, so no late flush can activate a real
     * source after shutdown. The MOCK switch passes isStartupOrShutdown true, so the old source is
     * stopped and the callbacks hear about shutdown.
     */
    public static void dispose()
    {
        if (!ContactAccessor.isInitialized)
        {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "Not initialized");
            return;
        }

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

        contactSourceDataChangeListener.unregister(settingsAccessor);

        updateCurrentContactSource(true, BuiltinContactSource.MOCK);

        ContactAccessor.isInitialized = false;
    }

    public static boolean isInitialized()
    {
        return ContactAccessor.isInitialized;
    }

    public static PendingOperation<ContactLookupResult> contactLookup(String searchString)
    {
        // First page, no extra parameters.
        return ContactAccessor.contactLookup(searchString, null);
    }

    public static PendingOperation<ContactLookupResult> contactLookup(String searchString,
            AdditionalLookupParameters additionalLookupParameters)
    {
        return ContactAccessor.contactLookup(searchString, 0, additionalLookupParameters);
    }

    public static PendingOperation<ContactLookupResult> contactLookup(String searchString,
            int pageIndex)
    {
        return ContactAccessor.contactLookup(searchString, pageIndex, null);
    }

    public static PendingOperation<ContactLookupResult> contactLookup(String searchString,
            int pageIndex, AdditionalLookupParameters additionalLookupParameters)
    {
        // All four overloads end here. A null parameter set is replaced by an empty one, so the
        // source receives a non-null map, and each given parameter is logged at verbose level
        // before the request is forwarded.
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "contactLookup() Placing contact lookup request: searchString: %s, pageIndex: %d",
                searchString, pageIndex);

        if (additionalLookupParameters == null)
        {
            additionalLookupParameters = new AdditionalLookupParameters();
        }
        else
        {
            for (Entry<String, Object> additionalParameter : additionalLookupParameters.entrySet())
            {
                ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "additionalParameter: %s -> %s",
                        additionalParameter.getKey(), additionalParameter.getValue());
            }
        }

        return ContactAccessor.getCurrentContactSource().contactLookup(searchString, pageIndex,
                additionalLookupParameters);
    }

    /**
     * Runs a first-page search and reduces it to one contact: the first hit, or an empty
     * ContactData when there are none. Success flag and error are copied unchanged. Example: three
     * hits give hit 0 with the source's success flag; zero hits on a successful search give an
     * empty contact together with lookupSucceeded true. The returned operation finishes when the
     * search's callback runs.
     */
    public static PendingOperation<SpecificContactLookupResult> contactLookupBestMatchOrDefault(
            String searchString)
    {
        final PendingOperation.Builder<SpecificContactLookupResult> resultBuilder = new PendingOperation.Builder<SpecificContactLookupResult>();
        ContactAccessor.contactLookup(searchString, 0).addCallback(
                new PendingOperationFinishedCallback<ContactLookupResult>()
                {
                    @Override
                    public void onPendingOperationFinished(
                            PendingOperation<ContactLookupResult> pendingOperation,
                            ContactLookupResult contactLookupResult)
                    {
                        // Assumes the result array is not null. The failure factories in this file
                        // supply an empty array, which gives the empty contact.
                        ContactData contactData = (contactLookupResult.contactData.length > 0) ? contactLookupResult.contactData[0]
                                : new ContactData();

                        SpecificContactLookupResult specificContactLookupResult = new SpecificContactLookupResult(
                                contactLookupResult.lookupSucceeded, contactData,
                                contactLookupResult.errorOrNull);
                        resultBuilder.handleOperationFinished(specificContactLookupResult);
                    }
                });
        return resultBuilder.build();
    }

    public static PendingOperation<SpecificContactLookupResult> specificContactLookupByIdOrDefault(
            ContactUniqueIdentifier uniqueContactIdentifier)
    {
        // Uses a fresh empty parameter set.
        return specificContactLookupByIdOrDefault(uniqueContactIdentifier,
                new AdditionalLookupParameters());
    }

    public static PendingOperation<SpecificContactLookupResult> specificContactLookupByIdOrDefault(
            ContactUniqueIdentifier uniqueContactIdentifier,
            AdditionalLookupParameters additionalLookupParameters)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "specificContactLookupByIdOrDefault() Placing specific contact lookup request: " +
                        "contact identifier: %s", uniqueContactIdentifier.toString());

        // An invalid identifier is rejected before any source is asked: the caller gets an already
        // finished failure with an empty contact and an invalid-parameter error.
        if (!uniqueContactIdentifier.isValid())
        {
            ManagedLog.wTagged(LOG_TAG, LOG_GROUP,
                    "Encountered specific contact lookup with invalid contact identifier");
            return new FinishedOperation<SpecificContactLookupResult>(
                    new SpecificContactLookupResult(false, new ContactData(),
                            new CrmInvalidParameterError("Invalid contact identifier is in use")));
        }

        return ContactAccessor.getCurrentContactSource().specificContactLookup(
                uniqueContactIdentifier, additionalLookupParameters);
    }

    public static PendingOperation<SpecificContactLookupResult> specificContactLookupByPhoneNumberOrDefault(
            String phoneNumber, RemoteUserInfo remoteUserInfo)
    {
        // Passes the caller's RemoteUserInfo to the source under the key "remoteUserInfo" in the
        // extra parameters.
        return specificContactLookupByPhoneNumberOrDefault(
                phoneNumber,
                new AdditionalLookupParameters(
                        Pair.<String, Object> create("remoteUserInfo", remoteUserInfo)));
    }

    public static PendingOperation<SpecificContactLookupResult> specificContactLookupByPhoneNumberOrDefault(
            String phoneNumber)
    {
        return specificContactLookupByPhoneNumberOrDefault(phoneNumber,
                new AdditionalLookupParameters());
    }

    /**
     * Two-stage lookup when a priority resolver is set. The resolver is asked first, and only its
     * success flag decides: success returns its contact and drops any error, while failure
     * discards the resolver's result and asks the active source instead. The result of either
     * stage is copied into the builder's operation. Without a resolver, the source's own operation
     * is returned as it is.
     */
    public static PendingOperation<SpecificContactLookupResult> specificContactLookupByPhoneNumberOrDefault(
            final String phoneNumber, final AdditionalLookupParameters additionalParameters)
    {
        if (priorityAddressBookResolver != null)
        {
            ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                    "specificContactLookupByPhoneNumberOrDefault() Performing priority contact lookup: " +
                            "phone number: %s", phoneNumber);

            // Built and returned at once; it finishes later from whichever stage completes the
            // chain.
            final PendingOperation.Builder<SpecificContactLookupResult> finalResultBuilder = new PendingOperation.Builder<SpecificContactLookupResult>();

            priorityAddressBookResolver
                    .specificContactLookupByPhoneNumberOrDefault(phoneNumber)
                    .addCallback(
                            (operation, result) -> {
                                if (result.lookupSucceeded)
                                {
                                    ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                                            "specificContactLookupByPhoneNumberOrDefault() Found " +
                                            "contact with priority contact lookup, will skip regular lookup.");

                                    // The succeeded() factory sets the error to null, so the
                                    // returned result carries no error.
                                    finalResultBuilder
                                            .handleOperationFinished(SpecificContactLookupResult
                                                    .succeeded(result.contactData));
                                }
                                else
                                {
                                    ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                                            "specificContactLookupByPhoneNumberOrDefault() Placing " +
                                            "specific contact lookup request: phone number: %s",
                                            phoneNumber);

                                    // The source is read when the priority lookup finishes, not
                                    // when the request was made, so a source switch in between
                                    // sends the fallback to the new source.
                                    getCurrentContactSource()
                                            .loadContactInfoByPhoneNumber(phoneNumber,
                                                    additionalParameters)
                                            .addCallback(
                                                    (operation1, result1) -> finalResultBuilder
                                                            .handleOperationFinished(new SpecificContactLookupResult(
                                                                    result1.lookupSucceeded, result1.contactData,
                                                            result1.errorOrNull)));
                                }
                            });

            return finalResultBuilder.build();
        }

        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "specificContactLookupByPhoneNumberOrDefault() Placing specific contact lookup request: " +
                        "phone number: %s", phoneNumber);
        // Without a priority resolver the parameters go to the source unchanged, including a null
        // set.
        return getCurrentContactSource().loadContactInfoByPhoneNumber(phoneNumber,
                additionalParameters);
    }

    public static PendingOperation<GroupLookupResult> groupLookup(int pageIndex,
            AdditionalLookupParameters additionalLookupParameters)
    {
        // Same steps as contactLookup: log, replace a null parameter set with an empty one, log
        // each given parameter, then forward to the active source.
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "groupLookup() Placing group lookup request: " +
                        "pageIndex: %d", pageIndex);

        if (additionalLookupParameters == null)
        {
            additionalLookupParameters = new AdditionalLookupParameters();
        }
        else
        {
            for (Entry<String, Object> additionalParameter : additionalLookupParameters.entrySet())
            {
                ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "additionalParameter: %s -> %s",
                        additionalParameter.getKey(), additionalParameter.getValue());
            }
        }

        return ContactAccessor.getCurrentContactSource().groupLookup(pageIndex,
                additionalLookupParameters);
    }

    /**
     * Normalizes the parameters as the other lookups do before asking the active source for one
     * group.
     */
    public static PendingOperation<SpecificGroupLookupResult> specificGroupLookup(GroupData.GroupUniqueIdentifier groupIdentifier,
            AdditionalLookupParameters additionalLookupParameters)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "groupLookup() Placing specific group lookup request: " +
                        "groupIdentifier: %s", groupIdentifier);

        if (additionalLookupParameters == null)
        {
            additionalLookupParameters = new AdditionalLookupParameters();
        }
        else
        {
            for (Entry<String, Object> additionalParameter : additionalLookupParameters.entrySet())
            {
                ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "additionalParameter: %s -> %s",
                        additionalParameter.getKey(), additionalParameter.getValue());
            }
        }

        return ContactAccessor.getCurrentContactSource().specificGroupLookup(groupIdentifier,
                additionalLookupParameters);
    }

    /**
     * Same normalization, then the active source pages through the members of the given group
     * starting at pageIndex.
     */
    public static PendingOperation<ContactsInGroupLookupResult> contactsInGroupLookup(GroupData.GroupUniqueIdentifier groupIdentifier,
            int pageIndex, AdditionalLookupParameters additionalLookupParameters)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "groupLookup() Placing contact in group lookup request: " +
                        "groupIdentifier: %s", groupIdentifier);

        if (additionalLookupParameters == null)
        {
            additionalLookupParameters = new AdditionalLookupParameters();
        }
        else
        {
            for (Entry<String, Object> additionalParameter : additionalLookupParameters.entrySet())
            {
                ManagedLog.vTagged(LOG_TAG, LOG_GROUP, "additionalParameter: %s -> %s",
                        additionalParameter.getKey(), additionalParameter.getValue());
            }
        }

        return ContactAccessor.getCurrentContactSource().contactsInGroupLookup(groupIdentifier,
                pageIndex, additionalLookupParameters);
    }

    /**
     * Outcome of a picture fetch. It always carries the URI that was asked for, so a caller with
     * several requests in flight can match each answer to its request.
     */
    public static class PictureLookupResult
    {
        // True, if the picture lookup succeeded. A success value of true usually implies
        // that a non-null bitmapOrNull is given.
        public final boolean lookupSucceeded;

        // The uri for which the picture was looked up
        public final Uri contactPictureUri;

        // The picture
        public final Bitmap bitmapOrNull;

        // If the lookup failed, errorOrNull contains the object describing the error.
        public final CrmError errorOrNull;

        /**
         * Package-private, so code outside this package goes through failed() or succeeded().
         */
        PictureLookupResult(boolean lookupSucceeded, Uri contactPictureUri, Bitmap bitmapOrNull,
                CrmError errorOrNull)
        {
            this.lookupSucceeded = lookupSucceeded;
            this.contactPictureUri = contactPictureUri;
            this.bitmapOrNull = bitmapOrNull;
            this.errorOrNull = errorOrNull;
        }

        public static PictureLookupResult failed(Uri contactPictureUri, CrmError error)
        {
            return new PictureLookupResult(false, contactPictureUri, null, error);
        }

        /**
         * A success reported with a null bitmap is turned into a failure with a BUG report.
         * Results built by these factories therefore have lookupSucceeded true only with a
         * non-null bitmap.
         */
        public static PictureLookupResult succeeded(Uri contactPictureUri, Bitmap bitmap)
        {
            if (bitmap == null)
            {
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG,
                        "Success was called with a bitmap value of null");
                return failed(contactPictureUri, new CrmUnknownError("Could not read bitmap"));
            }
            else
            {
                return new PictureLookupResult(true, contactPictureUri, bitmap, null);
            }
        }
    }

    static PendingOperation<PictureLookupResult> contactPictureLookup(ContactData contactData)
    {
        // Uses the contact's picture URI, so a contact without one ends in the null-URI failure
        // below.
        return ContactAccessor.contactPictureLookup(contactData.getPictureUri());
    }

    static PendingOperation<PictureLookupResult> contactPictureLookup(final Uri contactPictureUri)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "contactPictureLookup() Placing request for contact picture lookup: " +
                        "uri: %s", contactPictureUri);
        // A null URI fails at once, without asking the source, as an already finished operation
        // with an invalid-parameter error.
        if (contactPictureUri == null)
        {
            ManagedLog.dTagged(LOG_TAG, LOG_GROUP, "contactPictureLookup() Picture uri is invalid");
            return new FinishedOperation<PictureLookupResult>(PictureLookupResult.failed(contactPictureUri,
                    new CrmInvalidParameterError("Invalid contact picture uri is in use")));
        }
        // Otherwise the active source decides how to fetch the picture. A source may use
        // remoteContactPictureLookup for URLs.
        return ContactAccessor.getCurrentContactSource().contactPictureLookup(contactPictureUri);
    }

    public static void clearCache()
    {
        // Only the active source's cache is cleared. Sources that are not active keep whatever
        // they hold.
        ContactAccessor.getCurrentContactSource().clearCache();
    }

    public static void openViewContactActivity(Context context, ContactData contactData)
    {
        // Goes by the contact's unique identifier, so the active source must know that identifier.
        openViewContactActivity(context, contactData.getUniqueContactIdentifier());
    }

    public static void openViewContactActivity(Context context,
            ContactUniqueIdentifier uniqueContactIdentifier)
    {
        ContactAccessor.getCurrentContactSource().openViewContactActivity(context,
                uniqueContactIdentifier);
    }

    public static void openCreateContactActivity(Context context)
    {
        // An empty preset means no number is filled in.
        openCreateContactActivity(context, "");
    }

    public static void openCreateContactActivity(Context context, String presetPhoneNumber)
    {
        // Each open method hands the context straight to the active source; whether anything opens
        // depends on that source, and the mock does nothing.
        ContactAccessor.getCurrentContactSource().openCreateContactActivity(context,
                presetPhoneNumber);
    }

    public static void openAddNumberToContactActivity(Context context, String presetPhoneNumber)
    {
        ContactAccessor.getCurrentContactSource().openAddNumberToContactActivity(context,
                presetPhoneNumber);
    }

    public static void openEditContactActivity(Context context,
            ContactUniqueIdentifier uniqueContactIdentifier)
    {
        ContactAccessor.getCurrentContactSource().openEditContactActivity(context,
                uniqueContactIdentifier);
    }

    public static Intent getContactPickerIntent()
    {
        // Each picker method asks the active source. The mock returns an Intent with no action and
        // pick operations that finish with null, so callers must handle a null pick result.
        return ContactAccessor.getCurrentContactSource().getContactPickerIntent();
    }

    public static PendingOperation<ContactData> pickContact(Activity sourceActivity)
    {
        return ContactAccessor.getCurrentContactSource().pickContact(sourceActivity);
    }

    public static Intent getContactNumberPickerIntent()
    {
        return ContactAccessor.getCurrentContactSource().getContactNumberPickerIntent();
    }

    public static PendingOperation<Pair<ContactData, String>> pickContactNumber(
            Activity sourceActivity)
    {
        return ContactAccessor.getCurrentContactSource().pickContactNumber(sourceActivity);
    }

    /**
     * Result of a paged search. The success flag and the hit count are independent: a successful
     * search can return zero contacts.
     */
    public static class ContactLookupResult
    {
        // True, if the lookup succeeded. This does not imply positiveHits, and
        // therefore, there is no invariant between this field and the contactData
        // array containing results.
        public final boolean lookupSucceeded;

        // The lookup result.
        public final ContactData[] contactData;

        // Final meta data about this lookup
        public final LookupMetaData metaData;

        // The AdditionalLookupParameters given to the initial lookup
        public final AdditionalLookupParameters additionalLookupParameters;

        // If the lookup failed, errorOrNull contains the object describing the error.
        public final CrmError errorOrNull;

        /**
         * Full constructor for sources that set every field themselves, including a failure with
         * partial data.
         */
        ContactLookupResult(boolean lookupSucceeded, ContactData[] contactData,
                LookupMetaData metaData,
                AdditionalLookupParameters additionalLookupParameters, CrmError error)
        {
            this.lookupSucceeded = lookupSucceeded;
            this.contactData = contactData;
            this.metaData = metaData;
            this.additionalLookupParameters = additionalLookupParameters;
            this.errorOrNull = error;
        }

        /**
         * Success constructor: no error, and the flag is set to true.
         */
        ContactLookupResult(
                ContactData[] contactData,
                LookupMetaData metaData,
                AdditionalLookupParameters additionalLookupParameters)
        {
            this.lookupSucceeded = true;
            this.contactData = contactData;
            this.metaData = metaData;
            this.additionalLookupParameters = additionalLookupParameters;
            this.errorOrNull = null;
        }

        /**
         * Failure form with empty but non-null fields, so callers can read contactData.length or
         * the metadata without null checks.
         */
        private ContactLookupResult(CrmError error)
        {
            lookupSucceeded = false;
            contactData = new ContactData[0];
            metaData = new LookupMetaData();
            additionalLookupParameters = new AdditionalLookupParameters();
            errorOrNull = error;
        }

        public static ContactLookupResult failed(CrmError error)
        {
            return new ContactLookupResult(error);
        }

        public static ContactLookupResult succeeded(ContactData[] contactData, LookupMetaData metaData,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return new ContactLookupResult(contactData, metaData, additionalLookupParameters);
        }

        /**
         * A successful search with no hits. Callers see lookupSucceeded true, unlike the failed()
         * form.
         */
        public static ContactLookupResult empty()
        {
            return ContactLookupResult.succeeded(new ContactData[0], new LookupMetaData(),
                    new AdditionalLookupParameters());
        }
    }

    /**
     * Result of listing the contacts in one group, page by page, tagged with the group it was
     * asked for.
     */
    public static class ContactsInGroupLookupResult
    {
        // True, if the lookup succeeded. This does not imply positiveHits, and
        // therefore, there is no invariant between this field and the contactData
        // array containing results.
        public final boolean lookupSucceeded;

        // The uniqueGroupIdentifier for which the contacts where looked up
        public final GroupUniqueIdentifier groupIdentifier;

        // The lookup result.
        public final ContactData[] contactData;

        // Final meta data about this lookup
        public final LookupMetaData metaData;

        // The additional lookup parameters given as input to the initial lookups
        public final AdditionalLookupParameters additionalLookupParameters;

        // If the lookup failed, errorOrNull contains the object describing the error.
        public final CrmError errorOrNull;

        ContactsInGroupLookupResult(boolean lookupSucceeded,
                GroupUniqueIdentifier groupIdentifier,
                ContactData[] contactData,
                LookupMetaData metaData,
                AdditionalLookupParameters additionalLookupParameters,
                CrmError errorOrNull)
        {
            this.lookupSucceeded = lookupSucceeded;
            this.groupIdentifier = groupIdentifier;
            this.contactData = contactData;
            this.metaData = metaData;
            this.additionalLookupParameters = additionalLookupParameters;
            this.errorOrNull = errorOrNull;
        }

        /**
         * Failure form with every field filled by empty objects rather than null.
         */
        private ContactsInGroupLookupResult(CrmError error)
        {
            lookupSucceeded = false;
            groupIdentifier = new GroupUniqueIdentifier("");
            contactData = new ContactData[0];
            metaData = new LookupMetaData();
            additionalLookupParameters = new AdditionalLookupParameters();
            errorOrNull = error;
        }

        public static ContactsInGroupLookupResult failed(CrmError error)
        {
            return new ContactsInGroupLookupResult(error);
        }
    }

    /**
     * Result of a paged group listing; the success flag does not imply that any groups were found.
     */
    public static class GroupLookupResult
    {
        // True, if the lookup succeeded. This does not imply positiveHits, and
        // therefore, there is no invariant between this field and the groupData
        // array containing results.
        public final boolean lookupSucceeded;

        // The lookup result.
        public final GroupData[] groupData;

        // Final meta data about this lookup
        public final LookupMetaData metaData;

        // The AdditionalLookupParameters given to the initial lookup
        public final AdditionalLookupParameters additionalLookupParameters;

        // If the lookup failed, errorOrNull contains the object describing the error.
        public final CrmError errorOrNull;

        GroupLookupResult(boolean lookupSucceeded,
                GroupData[] groupData,
                LookupMetaData metaData,
                AdditionalLookupParameters additionalLookupParameters,
                CrmError errorOrNull)
        {
            this.lookupSucceeded = lookupSucceeded;
            this.groupData = groupData;
            this.metaData = metaData;
            this.additionalLookupParameters = additionalLookupParameters;
            this.errorOrNull = errorOrNull;
        }

        /**
         * Failure form whose arrays and parameter sets are empty rather than null.
         */
        private GroupLookupResult(CrmError error)
        {
            lookupSucceeded = false;
            groupData = new GroupData[0];
            metaData = new LookupMetaData();
            additionalLookupParameters = new AdditionalLookupParameters();
            errorOrNull = error;
        }

        public static GroupLookupResult failed(CrmError error)
        {
            return new GroupLookupResult(error);
        }
    }

    /**
     * Result of a single-contact lookup. Built through these factories, contactData is never null:
     * failures carry an empty ContactData.
     */
    public static class SpecificContactLookupResult
    {
        public final boolean lookupSucceeded;

        public final ContactData contactData;

        public final CrmError errorOrNull;

        public SpecificContactLookupResult(
                boolean lookupSucceeded,
                ContactData contactData, CrmError errorOrNull)
        {
            this.lookupSucceeded = lookupSucceeded;
            this.contactData = contactData;
            this.errorOrNull = errorOrNull;
        }

        /**
         * Failure with an empty contact, so callers can read contactData without a null check.
         */
        public static SpecificContactLookupResult failed(CrmError error)
        {
            return new SpecificContactLookupResult(false, new ContactData(), error);
        }

        public static SpecificContactLookupResult succeeded(ContactData contactData)
        {
            return new SpecificContactLookupResult(true, contactData, null);
        }
    }

    /**
     * Result of a single-group lookup, carrying the parameters that were passed in.
     */
    public static class SpecificGroupLookupResult
    {
        public final boolean lookupSucceeded;

        public final GroupData groupData;

        public final AdditionalLookupParameters additionalLookupParameters;

        public final CrmError errorOrNull;

        public SpecificGroupLookupResult(
                boolean lookupSucceeded,
                GroupData contactData,
                AdditionalLookupParameters additionalLookupParameters,
                CrmError errorOrNull)
        {
            this.lookupSucceeded = lookupSucceeded;
            // The constructor parameter named contactData holds the group and is stored in
            // groupData.
            this.groupData = contactData;
            this.additionalLookupParameters = additionalLookupParameters;
            this.errorOrNull = errorOrNull;
        }

        /**
         * Failure with an empty GroupData and an empty parameter set.
         */
        private SpecificGroupLookupResult(CrmError error)
        {
            this.lookupSucceeded = false;
            this.groupData = new GroupData();
            this.additionalLookupParameters = new AdditionalLookupParameters();
            this.errorOrNull = error;
        }

        public static SpecificGroupLookupResult failed(CrmError error)
        {
            return new SpecificGroupLookupResult(error);
        }
    }

    /**
     * Optional first stage for phone-number lookups. Its result is used only when lookupSucceeded
     * is true.
     */
    public interface PriorityAddressBookResolver
    {
        PendingOperation<SpecificContactLookupResult> specificContactLookupByPhoneNumberOrDefault(String phoneNumber);
    }

    /**
     * Inert source used before initialize(), after dispose() and as the last fallback. Each lookup
     * returns an already finished failure carrying a setup error, each supports- and
     * availability-of-mode query answers false, the UI methods do nothing, and the pickers finish
     * with null. It is reached only through the proxy created by newInstance().
     */
    private static class MockContactSource implements ContactSourceInterface
    {
        public static ContactSourceInterface newInstance()
        {
            // The proxy implements only ContactSourceInterface, and every call goes through
            // MockContactSourceInvocationHandler, which reports use outside the lifecycle methods.
            return (ContactSourceInterface) Proxy.newProxyInstance(
                    ContactSourceInterface.class.getClassLoader(),
                    new Class[] { ContactSourceInterface.class },
                    new MockContactSourceInvocationHandler(new MockContactSource()));
        }

        @Override
        public boolean isAvailableForThisProject()
        {
            // True, so initContactSources() puts the mock into the map under its identifier.
            return true;
        }

        @Override
        public void onStartBeingUsed(Context context, boolean isStartupOrShutdown)
        {
        }

        @Override
        public void onSettingsBeingUpdated(Set<String> updatedSettingPaths)
        {
        }

        @Override
        public void onStopBeingUsed(boolean isStartupOrShutdown)
        {
        }

        @Override
        public boolean supportsPickingContacts()
        {
            return false;
        }

        @Override
        public boolean supportsViewingContacts()
        {
            return false;
        }

        @Override
        public boolean supportsCreatingContacts()
        {
            return false;
        }

        @Override
        public boolean supportsAddingNumberToContacts()
        {
            return false;
        }

        @Override
        public boolean supportsEditingContacts()
        {
            return false;
        }

        @Override
        public boolean overridesMainActivityTabChange()
        {
            return false;
        }

        @Override
        public boolean handleMainActivityTabChangeOverride(TabType oldTabTye,
                TabType newTabType)
        {
            return false;
        }

        @Override
        public boolean isCallHistoryModeAvailable(CallHistoryMode callHistoryMode)
        {
            return false;
        }

        @Override
        public void addContactsChangeListener(ContactsChangeListener listener)
        {
        }

        @Override
        public void removeContactsChangeListener(ContactsChangeListener listener)
        {
        }

        @Override
        public PendingOperation<ContactLookupResult> contactLookup(String searchString, int pageIndex,
                AdditionalLookupParameters additionalLookupParameters)
        {
            // An already finished operation, so callbacks added to it see the failure without
            // waiting.
            return new FinishedOperation<ContactLookupResult>(ContactLookupResult
                    .failed(getDefaultMockCrmError()));
        }

        @Override
        public PendingOperation<SpecificContactLookupResult> specificContactLookup(ContactUniqueIdentifier uniqueContactIdentifier,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return new FinishedOperation<SpecificContactLookupResult>(
                    SpecificContactLookupResult.failed(getDefaultMockCrmError()));
        }

        @Override
        public PendingOperation<SpecificContactLookupResult> loadContactInfoByPhoneNumber(String phoneNumber,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return new FinishedOperation<SpecificContactLookupResult>(
                    SpecificContactLookupResult.failed(getDefaultMockCrmError()));
        }

        @Override
        public PendingOperation<GroupLookupResult> groupLookup(int pageIndex,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return new FinishedOperation<GroupLookupResult>(GroupLookupResult
                    .failed(getDefaultMockCrmError()));
        }

        @Override
        public PendingOperation<SpecificGroupLookupResult> specificGroupLookup(GroupUniqueIdentifier groupIdentifier,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return new FinishedOperation<SpecificGroupLookupResult>(SpecificGroupLookupResult
                    .failed(getDefaultMockCrmError()));
        }

        @Override
        public PendingOperation<ContactsInGroupLookupResult> contactsInGroupLookup(GroupUniqueIdentifier groupIdentifier,
                int pageIndex, AdditionalLookupParameters additionalLookupParameters)
        {
            return new FinishedOperation<ContactsInGroupLookupResult>(ContactsInGroupLookupResult
                    .failed(getDefaultMockCrmError()));
        }

        @Override
        public PendingOperation<PictureLookupResult> contactPictureLookup(
                Uri contactPictureUri)
        {
            return new FinishedOperation<PictureLookupResult>(
                    PictureLookupResult.failed(contactPictureUri, getDefaultMockCrmError()));
        }

        @Override
        public PendingContactData[] loadQuickDialContacts()
        {
            // No quick-dial entries; saving and updating are no-ops, and the update reports false.
            return new PendingContactData[0];
        }

        @Override
        public void saveQuickDialContacts(PendingContactData[] contacts)
        {
        }

        @Override
        public boolean updateQuickDialContact(int index, PendingContactData contact)
        {
            return false;
        }

        @Override
        public void clearCache()
        {
        }

        @Override
        public void openViewContactActivity(Context context,
                ContactUniqueIdentifier uniqueContactIdentifier)
        {
        }

        @Override
        public void openCreateContactActivity(Context context, String presetPhoneNumber)
        {
        }

        @Override
        public void openAddNumberToContactActivity(Context context, String presetPhoneNumber)
        {
        }

        @Override
        public void openEditContactActivity(Context context, ContactUniqueIdentifier uniqueContactIdentifier)
        {
        }

        @Override
        public Intent getContactPickerIntent()
        {
            // Intent with no action or data.
            return new Intent();
        }

        @Override
        public PendingOperation<ContactData> pickContact(Activity sourceActivity)
        {
            // The pick finishes with a null contact, so callers must check the value before using
            // it.
            return new FinishedOperation<ContactData>(null);
        }

        @Override
        public Intent getContactNumberPickerIntent()
        {
            return new Intent();
        }

        @Override
        public PendingOperation<Pair<ContactData, String>> pickContactNumber(Activity sourceActivity)
        {
            return new FinishedOperation<Pair<ContactData, String>>(null);
        }

        @Override
        public String getSettingIdentifier()
        {
            // Same identifier as the MOCK constant's name, so the map key for MOCK matches what
            // the enum constant reports.
            return BuiltinContactSource.MOCK.name();
        }

        private static CrmError getDefaultMockCrmError()
        {
            // A new CrmSetupError for each failed call.
            return new CrmSetupError();
        }
    }

    /**
     * Lets the user choose one of a contact's phone numbers. With no number or a single number the
     * callback runs at once and nothing is shown. With two or more, a context menu with one item
     * per number plus a cancel item is opened on the current activity's content view. Each show()
     * delivers exactly one callback result, after which the callback is dropped.
     */
    public static class ContactNumberPickerDialog implements ContextMenuHandler
    {
        private static final String LOG_TAG = "ContactNumberPickerDialog";

        /**
         * The view the menu was registered on, kept so onContextMenuClosed can unregister that
         * same view.
         */
        private View activatingView;

        private ContactData contactData = null;

        public interface ContactNumberPickerDialogCallback
        {
            // contactData will not be null.
            void onNumberPicked(String pickedNumber, ContactData contactData);

            // contactData will not be null. contactHasNoPhoneNumbers indicates if the picker
            // is abort because the contactData has no phone number or if the user
            // canceled the dialog without picking a number.
            void onNoNumberPicked(ContactData contactData, boolean contactHasNoPhoneNumbers);
        }

        /**
         * Cleared after the first delivery, which keeps a pick from being followed by a no-number
         * report when the menu closes.
         */
        private ContactNumberPickerDialogCallback callback = null;

        public ContactNumberPickerDialog() {}

        /**
         * Replaces the contact and callback of any earlier show on this instance. The contact must
         * not be null, since its numbers are read straight away.
         */
        public void showOrTriggerCallback(Activity currentActivityInterface,
                ContactData contactData, ContactNumberPickerDialogCallback callback)
        {
            this.contactData = contactData;
            this.callback = callback;
            List<String> phoneNumbers = contactData.getPhoneNumbers();

            // Abort and return?
            if (phoneNumbers.size() == 0)
            {
                ManagedLog.i(LOG_TAG,
                        "No number is available, returning without display of dialog");
                this.handleNoNumberPicked(true);
                return;
            }
            else if (phoneNumbers.size() == 1)
            {
                ManagedLog.i(LOG_TAG,
                        "A single number is available, returning without display of dialog");
                this.handleNumberPicked(phoneNumbers.get(0));
                return;
            }

            ManagedLog.i(LOG_TAG, "Multiple numbers are available, showing dialog");
            // Prefers the activity's content view. Without an activity the shared root view is
            // used instead.
            if (currentActivityInterface != null)
            {
                Window window = currentActivityInterface.getWindow();
                View decorView = window.getDecorView();
                this.activatingView = decorView.findViewById(android.R.id.content);
            }
            else
            {
                ManagedLog.w(LOG_TAG, "currentActivityInterface is null, " +
                        "will use UserInterface.getRootView() instead");
                this.activatingView = UserInterface.getRootView();
            }

            // Show
            UserInterface.registerForContextMenu(this.activatingView, this);
            // Opening the menu leads the framework to call onCreateContextMenu on this handler.
            UserInterface.openContextMenu(this.activatingView);
        }

        @Override
        public void onCreateContextMenu(ContextMenu contextMenu, View view,
                ContextMenu.ContextMenuInfo contextMenuInfo)
        {
            // Header icon and title only for a valid contact. The picture is taken from whatever
            // the pending load holds right now, and the code treats a null current value as no
            // picture instead of waiting for one.
            if (this.contactData.isValid())
            {
                PictureLookupResult pictureLookupResult = (PictureLookupResult) this.contactData
                        .loadContactPictureOrNull().getCurrentValue();
                Bitmap contactPictureOrNull = (pictureLookupResult != null) ? pictureLookupResult.bitmapOrNull
                        : null;

                if (contactPictureOrNull != null)
                {
                    contextMenu.setHeaderIcon(new BitmapDrawable(view.getContext().getResources(),
                            contactPictureOrNull));
                }
                contextMenu.setHeaderTitle(this.contactData.generateDisplayName());
            }

            // Items are added in the contact's number order. The loop variable is captured by each
            // item's listener, so every item reports its own number.
            final List<String> phoneNumbers = this.contactData.getPhoneNumbers();
            for (String phoneNumber : phoneNumbers)
            {
                MenuItem menuItem = contextMenu.add(phoneNumber);

                menuItem.setOnMenuItemClickListener(new OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        // The pick is wrapped in interaction-monitoring entry and exit records
                        // tagged as user input.
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER,
                                "Number got selected: %s", phoneNumber);
                        ContactNumberPickerDialog.this.handleNumberPicked(phoneNumber);
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                        return true;
                    }
                });
            }
            // The cancel item has no click listener: choosing it only closes the menu, and the
            // close handler then reports that no number was picked.
            contextMenu.add(StringFormatter.getString(R.string.cancel));
        }

        /**
         * Delivers the pick once and clears the callback. Example: the user taps a number,
         * onNumberPicked runs, the menu closes, and the no-number handler finds the callback null
         * and does nothing.
         */
        private void handleNumberPicked(String pickedNumber)
        {
            if (this.callback != null)
            {
                this.callback.onNumberPicked(pickedNumber, this.contactData);
                this.callback = null;
            }
        }

        /**
         * The flag is true for the zero-numbers case from show() and false when the menu was
         * dismissed or cancelled.
         */
        private void handleNoNumberPicked(boolean contactHasNoPhoneNumbers)
        {
            if (this.callback != null)
            {
                this.callback.onNoNumberPicked(this.contactData, contactHasNoPhoneNumbers);
                this.callback = null;
            }
        }

        @Override
        public void onContextMenuClosed(Menu menu)
        {
            // Unregisters the view before reporting, so the view is not left registered for this
            // handler's menu.
            UserInterface.unregisterFromContextMenu(this.activatingView);

            // We get here also after a number was picked, so handleNoNumberPicked(false)
            // is only triggered if no number was picked.
            this.handleNoNumberPicked(false);
        }

        @Override
        public boolean onContextItemSelected(MenuItem menuItem)
        {
            // Returns false because each number item carries its own click listener.
            return false;
        }
    }

    //
    // Helper methods
    //

    private static boolean updateCurrentContactSource(boolean isStartupOrShutdown,
            ContactSourceInterface newContactSource)
    {
        // Replaces the active source and notifies everyone, returning whether a replacement
        // happened. Comparison is by object identity, and enum constants are singletons. Example:
        // MOCK to ANDROID_ADDRESS_BOOK stops MOCK, clears CRM errors, assigns the field, starts
        // the address book, then notifies AgephoneCrmAccessor and the callbacks, and returns true.
        // ANDROID_ADDRESS_BOOK to itself returns false and notifies only at start-up or shutdown.
        ContactSourceInterface oldContactSource = ContactAccessor.currentContactSource;

        boolean hasChangedContactSource = oldContactSource != newContactSource;
        if (hasChangedContactSource)
        {
            // The old source is stopped before the field changes, and the new one is started
            // after, so getCurrentContactSource() already returns the new source during
            // onStartBeingUsed.
            oldContactSource.onStopBeingUsed(isStartupOrShutdown);

            // Clear all CRM errors on any change.
            CrmErrorHandling.clearErrors();

            ContactAccessor.currentContactSource = newContactSource;

            Context context = ApplicationBase.getContext();
            newContactSource.onStartBeingUsed(context, isStartupOrShutdown);

            // AgephoneCrmAccessor takes the new source before the old one, while the callbacks
            // below take the old one first.
            AgephoneCrmAccessor.onCrmSourceChanged(isStartupOrShutdown, newContactSource,
                    oldContactSource);

            for (CurrentContactSourceChangedCallback currentContactSourceChangedCallback : currentContactSourceChangedCallbacks)
            {
                // The new-source argument is read from the field, which now holds
                // newContactSource.
                currentContactSourceChangedCallback.onCurrentContactSourceChanged(
                        isStartupOrShutdown, oldContactSource,
                        ContactAccessor.currentContactSource);
            }
        }
        else
        {
            // Notify on startup and shutdown even if the source has not been changed
            if (isStartupOrShutdown)
            {
                // Same notifications as a real switch, except that the source is neither stopped
                // nor restarted and old and new are the same object.
                AgephoneCrmAccessor.onCrmSourceChanged(true, newContactSource,
                        oldContactSource);

                for (CurrentContactSourceChangedCallback currentContactSourceChangedCallback : currentContactSourceChangedCallbacks)
                {
                    currentContactSourceChangedCallback.onCurrentContactSourceChanged(
                            true, oldContactSource,
                            ContactAccessor.currentContactSource);
                }
            }
        }

        // False when the source was already active, even if start-up or shutdown notifications
        // were sent.
        return hasChangedContactSource;
    }

    /**
     * Fetches a picture URL on a new thread for each call and returns at once. The operation is
     * finished from that worker thread when the download ends, whether it succeeded or failed.
     */
    static PendingOperation<PictureLookupResult> remoteContactPictureLookup(final Uri contactPictureUri)
    {
        final PendingOperation.Builder<PictureLookupResult> pendingOperationBuilder = new PendingOperation.Builder<PictureLookupResult>();

        Thread lookupWorkerThread = new Thread(() -> {
            PictureLookupResult pictureLookupResult = remoteContactPictureLookupSync(contactPictureUri);
            pendingOperationBuilder.handleOperationFinished(pictureLookupResult);
        });
        lookupWorkerThread.start();

        return pendingOperationBuilder.build();
    }

    /**
     * Blocking fetch: the URI string is used as a URL, the stream is decoded into a bitmap, and
     * any problem is turned into a failed result rather than thrown. Example: an HTTP 404 makes
     * getInputStream throw an IOException, which is logged, leaves the bitmap null and yields a
     * failure with CrmUnknownError.
     */
    private static PictureLookupResult remoteContactPictureLookupSync(Uri contactPictureUri)
    {
        ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                "Handling remote contact picture lookup: uri: %s", contactPictureUri);

        Bitmap bitmap = null;
        try
        {
            // Any URI that java.net.URL cannot parse, such as one with an unknown scheme, raises
            // MalformedURLException and ends as a failure.
            URL url = new URL(contactPictureUri.toString());
            URLConnection conn = url.openConnection();
            try (InputStream inputStream = conn.getInputStream())
            {
                // BitmapFactory returns null for data it cannot decode, and that null also ends as
                // a failure below.
                bitmap = BitmapFactory.decodeStream(inputStream);
                ManagedLog.iTagged(LOG_TAG, LOG_GROUP,
                        "Picture retrieval successful: uri: %s", contactPictureUri);
            }
            finally
            {
                // Runs after the stream has been closed by try-with-resources. Only HTTP
                // connections need the explicit disconnect.
                if (conn instanceof HttpURLConnection)
                {
                    ((HttpURLConnection) conn).disconnect();
                }
            }
        }
        catch (MalformedURLException e)
        {
            ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }
        catch (IOException e)
        {
            ErrorManager.handleException(ErrorEventType.ERROR, LOG_TAG, e);
        }

        // A null bitmap covers all three failure routes: an unparseable URL, an I/O error and
        // undecodable data.
        if (bitmap == null)
        {
            // Lookup failed
            return PictureLookupResult.failed(contactPictureUri, new CrmUnknownError(
                    "Could not read bitmap"));
        }
        else
        {
            // Lookup succeeded
            return PictureLookupResult.succeeded(contactPictureUri, bitmap);
        }
    }

    /**
     * Contact sources built into the app. ANDROID_ADDRESS_BOOK is used as the default
     * contact source where it is available.
     */
    public enum BuiltinContactSource implements ContactSourceInterface
    {
        //
        // Possible contact sources
        //

        ANDROID_ADDRESS_BOOK(
                new AndroidAddressBookContactSource()
        ),

        /**
         * Each constant holds one source instance created when the enum is first initialized. The
         * map and the current-source field hold the constants themselves, so identity checks in
         * updateCurrentContactSource compare constants.
         */
        AGEPHONE_CRM(
                new AgephoneCrmContactSource()
        ),

        PHONE_APPLI(
                new PhoneAppliContactSource()
        ),

        PLUS_PHONE_BOOK_CLOUD(
                new PlusPhoneBookCloudContactSource()
        ),

        /**
         * Wraps the proxied mock, so calls made through this constant outside the lifecycle
         * methods are reported as BUGs.
         */
        MOCK(
                MockContactSource.newInstance()
        ),

        ;

        //
        // Instance methods
        //

        private ContactSourceInterface contactSource;

        /**
         * The wrapped instance that every interface method below forwards to.
         */
        BuiltinContactSource(ContactSourceInterface contactSource)
        {
            this.contactSource = contactSource;
        }

        /**
         * Each constant reports the availability of its wrapped source, so initContactSources()
         * skips constants whose implementation is not available in this project.
         */
        @Override
        public boolean isAvailableForThisProject()
        {
            return this.contactSource.isAvailableForThisProject();
        }

        @Override
        public void onStartBeingUsed(Context context, boolean isStartupOrShutdown)
        {
            // Lifecycle calls are forwarded unchanged. updateCurrentContactSource calls these on
            // the constant, which passes them to the wrapped instance.
            this.contactSource.onStartBeingUsed(context, isStartupOrShutdown);
        }

        @Override
        public void onSettingsBeingUpdated(Set<String> updatedSettingPaths)
        {
            this.contactSource.onSettingsBeingUpdated(updatedSettingPaths);
        }

        @Override
        public void onStopBeingUsed(boolean isStartupOrShutdown)
        {
            this.contactSource.onStopBeingUsed(isStartupOrShutdown);
        }

        @Override
        public boolean supportsPickingContacts()
        {
            return this.contactSource.supportsPickingContacts();
        }

        @Override
        public boolean supportsViewingContacts()
        {
            return this.contactSource.supportsViewingContacts();
        }

        @Override
        public boolean supportsCreatingContacts()
        {
            return this.contactSource.supportsCreatingContacts();
        }

        @Override
        public boolean supportsAddingNumberToContacts()
        {
            return this.contactSource.supportsAddingNumberToContacts();
        }

        @Override
        public boolean supportsEditingContacts()
        {
            return this.contactSource.supportsEditingContacts();
        }

        @Override
        public boolean overridesMainActivityTabChange()
        {
            return this.contactSource.overridesMainActivityTabChange();
        }

        @Override
        public boolean isCallHistoryModeAvailable(CallHistoryMode callHistoryMode)
        {
            return this.contactSource.isCallHistoryModeAvailable(callHistoryMode);
        }

        @Override
        public void addContactsChangeListener(ContactsChangeListener listener)
        {
            this.contactSource.addContactsChangeListener(listener);
        }

        @Override
        public void removeContactsChangeListener(ContactsChangeListener listener)
        {
            this.contactSource.removeContactsChangeListener(listener);
        }

        /**
         * Lookups return the wrapped source's operation object itself, without wrapping or copying
         * it.
         */
        @Override
        public PendingOperation<ContactLookupResult> contactLookup(String searchString, int pageIndex,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return this.contactSource.contactLookup(searchString, pageIndex,
                    additionalLookupParameters);
        }

        @Override
        public PendingOperation<SpecificContactLookupResult> specificContactLookup(ContactUniqueIdentifier uniqueContactIdentifier,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return this.contactSource.specificContactLookup(uniqueContactIdentifier,
                    additionalLookupParameters);
        }

        @Override
        public PendingOperation<SpecificContactLookupResult> loadContactInfoByPhoneNumber(String phoneNumber,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return this.contactSource.loadContactInfoByPhoneNumber(phoneNumber,
                    additionalLookupParameters);
        }

        @Override
        public PendingOperation<GroupLookupResult> groupLookup(int pageIndex,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return this.contactSource.groupLookup(pageIndex,
                    additionalLookupParameters);
        }

        @Override
        public PendingOperation<SpecificGroupLookupResult> specificGroupLookup(GroupUniqueIdentifier groupIdentifier,
                AdditionalLookupParameters additionalLookupParameters)
        {
            return this.contactSource.specificGroupLookup(groupIdentifier,
                    additionalLookupParameters);
        }

        @Override
        public PendingOperation<ContactsInGroupLookupResult> contactsInGroupLookup(GroupUniqueIdentifier groupIdentifier,
                int pageIndex, AdditionalLookupParameters additionalLookupParameters)
        {
            return this.contactSource.contactsInGroupLookup(groupIdentifier,
                    pageIndex, additionalLookupParameters);
        }

        @Override
        public PendingOperation<PictureLookupResult> contactPictureLookup(
                Uri contactPictureUri)
        {
            return this.contactSource.contactPictureLookup(contactPictureUri);
        }

        @Override
        public PendingContactData[] loadQuickDialContacts()
        {
            // Quick-dial storage belongs to the wrapped source, so switching sources switches the
            // quick-dial list too.
            return this.contactSource.loadQuickDialContacts();
        }

        @Override
        public void saveQuickDialContacts(PendingContactData[] contacts)
        {
            this.contactSource.saveQuickDialContacts(contacts);
        }

        @Override
        public boolean updateQuickDialContact(int index, PendingContactData contact)
        {
            return this.contactSource.updateQuickDialContact(index, contact);
        }

        @Override
        public void clearCache()
        {
            this.contactSource.clearCache();
        }

        @Override
        public String getSettingIdentifier()
        {
            // The map key and the value written to the settings come from here. For MOCK it is the
            // enum name, through the mock's own implementation.
            return this.contactSource.getSettingIdentifier();
        }

        @Override
        public void openViewContactActivity(Context context,
                                            ContactUniqueIdentifier uniqueContactIdentifier)
        {
            this.contactSource.openViewContactActivity(context, uniqueContactIdentifier);
        }

        @Override
        public void openCreateContactActivity(Context context, String presetPhoneNumber)
        {
            this.contactSource.openCreateContactActivity(context, presetPhoneNumber);
        }

        @Override
        public void openAddNumberToContactActivity(Context context, String presetPhoneNumber)
        {
            this.contactSource.openAddNumberToContactActivity(context, presetPhoneNumber);
        }

        @Override
        public void openEditContactActivity(Context context, ContactUniqueIdentifier uniqueContactIdentifier)
        {
            this.contactSource.openEditContactActivity(context, uniqueContactIdentifier);
        }

        @Override
        public Intent getContactPickerIntent()
        {
            return this.contactSource.getContactPickerIntent();
        }

        @Override
        public PendingOperation<ContactData> pickContact(Activity sourceActivity)
        {
            return this.contactSource.pickContact(sourceActivity);
        }

        @Override
        public Intent getContactNumberPickerIntent()
        {
            return this.contactSource.getContactNumberPickerIntent();
        }

        @Override
        public PendingOperation<Pair<ContactData, String>> pickContactNumber(Activity sourceActivity)
        {
            return this.contactSource.pickContactNumber(sourceActivity);
        }

        @Override
        public boolean handleMainActivityTabChangeOverride(TabType oldTabTye,
                TabType newTabType)
        {
            // Lets the wrapped source take over a tab switch in the main activity; the mock
            // declines and returns false.
            return this.contactSource.handleMainActivityTabChangeOverride(oldTabTye, newTabType);
        }
    }
}
