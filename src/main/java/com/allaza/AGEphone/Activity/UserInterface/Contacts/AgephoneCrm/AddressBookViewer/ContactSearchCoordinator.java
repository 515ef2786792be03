/*
 * Runs CRM contact searches as one lookup stream per search type. The constructor turns each
 * covered ContactType into one or two ContactSearchType values, with GROUP giving both a flat and
 * a grouped department search, and builds one ContactTypeSearchCoordinator for each.
 * updateSearchString and reload send a new lookup to every coordinator. Each coordinator keeps the
 * list being shown (active) apart from a newer pending lookup, swaps them when the pending one
 * reports its first page, and filters which page updates reach its listeners, so results for
 * outdated search strings are held back.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.util.Pair;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmError;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface.AdditionalLookupParameters;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.GroupData;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper.ContactListLoadingHelper;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper.FilteredListLoadingHelper;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper.GroupListLoadingHelper;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper.ListLoadingHelperUpdateListener;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper.ListLoadingState;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper.ListLookupCallback;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections.ConcurrentModificationListForCallbacks;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonecrmapi.ContactType;
import com.allaza.agephonecrmapi.SearchMode;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Owns the per-type coordinators and the search string and mode most recently sent to them.
 */
public class ContactSearchCoordinator
{
    private static final String LOG_TAG = "ContactSearchCoordinator";

    /**
     * The constructor overwrites this with initialFilterString, which must not be null because
     * updateSearchString calls equals on it.
     */
    private String currentSearchString = "";
    private SearchMode currentSearchMode;

    /**
     * relatedContactTypeOrNull is sent as the address_book_type lookup parameter; ALL_CONTACTS has
     * none, so its lookups carry no type filter. The two department values share GROUP but load
     * differently: a flat contact list versus a group list.
     */
    public enum ContactSearchType
    {
        ALL_CONTACTS(null),
        PRIVATE_CONTACTS(ContactType.PERSONAL),
        DEPARTMENT_CONTACTS(ContactType.GROUP),
        DEPARTMENT_CONTACTS_GROUPED(ContactType.GROUP),
        CORPORATE_CONTACTS(ContactType.COMPANY);

        public final ContactType relatedContactTypeOrNull;

        ContactSearchType(ContactType relatedContactTypeOrNull)
        {
            this.relatedContactTypeOrNull = relatedContactTypeOrNull;
        }

        /**
         * GROUP maps to the flat DEPARTMENT_CONTACTS here. Types with no case are reported as a
         * bug and fall back to PRIVATE_CONTACTS, and a null argument throws NullPointerException
         * from the enum switch.
         */
        public static ContactSearchType getRelatedTypeForTitle(ContactType contactType)
        {
            switch (contactType)
            {
                case PERSONAL:
                    return PRIVATE_CONTACTS;
                case GROUP:
                    return DEPARTMENT_CONTACTS;
                case COMPANY:
                    return CORPORATE_CONTACTS;
                default:
                {
                    ErrorManager.handleError(ErrorEventType.BUG, "ContactSearchCoordinator", "Invalid ContactType");
                    return PRIVATE_CONTACTS;
                }
            }
        }

        /**
         * Differs from getRelatedTypeForTitle only for GROUP, which maps to the grouped search
         * type whose coordinator loads GroupData instead of ContactData.
         */
        public static ContactSearchType getRelatedTypeForContent(ContactType contactType)
        {
            switch (contactType)
            {
                case PERSONAL:
                    return PRIVATE_CONTACTS;
                case GROUP:
                    return DEPARTMENT_CONTACTS_GROUPED;
                case COMPANY:
                    return CORPORATE_CONTACTS;
                default:
                {
                    ErrorManager.handleError(ErrorEventType.BUG, "ContactSearchCoordinator", "Invalid ContactType");
                    return PRIVATE_CONTACTS;
                }
            }
        }
    }

    /**
     * Both collections hold the same coordinator instances: the map serves lookup by type, the set
     * serves fan-out in updateSearchString and reload.
     */
    private Map<ContactSearchType, ContactTypeSearchCoordinator> searchOperationsByContactSearchType = new HashMap<ContactSearchType, ContactTypeSearchCoordinator>();
    private Set<ContactTypeSearchCoordinator> searchOperations = new HashSet<ContactTypeSearchCoordinator>();
    private List<ContactType> coveredContactTypes;

    public ContactSearchCoordinator(String initialFilterString, SearchMode searchMode, ContactType... coveredContactTypes)
    {
        this.coveredContactTypes = Collections.unmodifiableList(Arrays.asList(coveredContactTypes));

        currentSearchString = initialFilterString;
        currentSearchMode = searchMode;

        // A set, so repeated input types collapse: (PERSONAL, PERSONAL, GROUP) yields
        // PRIVATE_CONTACTS, DEPARTMENT_CONTACTS and DEPARTMENT_CONTACTS_GROUPED, three
        // coordinators in all.
        Set<ContactSearchType> coveredSearchTypes = new HashSet<ContactSearchType>();

        for (ContactType currentContactType : this.coveredContactTypes)
        {
            switch (currentContactType)
            {
                case PERSONAL:
                {
                    coveredSearchTypes.add(ContactSearchType.PRIVATE_CONTACTS);
                    break;
                }
                case GROUP:
                {
                    coveredSearchTypes.add(ContactSearchType.DEPARTMENT_CONTACTS);
                    coveredSearchTypes.add(ContactSearchType.DEPARTMENT_CONTACTS_GROUPED);
                    break;
                }
                case COMPANY:
                {
                    coveredSearchTypes.add(ContactSearchType.CORPORATE_CONTACTS);
                    break;
                }
                // Types without a case here get no coordinator and no error report.
                default:
                {
                    break;
                }
            }
        }

        ContactTypeSearchCoordinator currentSearchOperation;

        // HashSet iteration order is unspecified, so coordinators are created, and their first
        // lookups started, in no fixed order. Each coordinator starts its first lookup inside its
        // own constructor.
        for (ContactSearchType currentSearchType : coveredSearchTypes)
        {
            switch (currentSearchType)
            {
                case PRIVATE_CONTACTS:
                case DEPARTMENT_CONTACTS:
                case CORPORATE_CONTACTS:
                {
                    currentSearchOperation = new ContactSearchCoordinator.ContactListSearchCoordinator(currentSearchType, initialFilterString, searchMode);
                    break;
                }
                case DEPARTMENT_CONTACTS_GROUPED:
                {
                    currentSearchOperation = new ContactSearchCoordinator.GroupedContactSearchCoordinator(initialFilterString, searchMode);
                    break;
                }
                // The loop above never adds ALL_CONTACTS, so this branch is not reached from it;
                // continue skips registering a null operation.
                default:
                {
                    ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Unknown contact type in use");
                    continue;
                }
            }

            searchOperations.add(currentSearchOperation);
            searchOperationsByContactSearchType.put(currentSearchType, currentSearchOperation);
        }
    }

    /**
     * Does nothing when both string and mode are unchanged. Otherwise every coordinator gets a new
     * pending lookup while the list it already shows stays in place until the new lookup's first
     * page arrives.
     */
    public void updateSearchString(String newSearchString, SearchMode searchMode)
    {
        if (!currentSearchString.equals(newSearchString) || currentSearchMode != searchMode)
        {
            currentSearchString = newSearchString;
            currentSearchMode = searchMode;

            for (ContactSearchCoordinator.ContactTypeSearchCoordinator current : searchOperations)
            {
                current.addNewContactLookup(newSearchString, searchMode);
            }
        }
    }

    /**
     * Unlike updateSearchString this always starts new lookups, reusing the stored string and
     * mode.
     */
    public void reload()
    {
        for (ContactSearchCoordinator.ContactTypeSearchCoordinator current : searchOperations)
        {
            current.addNewContactLookup(currentSearchString, currentSearchMode);
        }
    }

    /**
     * Returns null for any search type not built by the constructor, such as ALL_CONTACTS.
     */
    public ContactTypeSearchCoordinator getContactTypeSearchCoordinator(ContactSearchType contactSearchType)
    {
        return searchOperationsByContactSearchType.get(contactSearchType);
    }
    public List<ContactType> getCoveredContactTypes()
    {
        return coveredContactTypes;
    }

    /**
     * A view of the map's keys in unspecified order, not a copy.
     */
    public Iterable<ContactSearchType> getCoveredContactSearchTypes()
    {
        return searchOperationsByContactSearchType.keySet();
    }

    public Iterable<ContactTypeSearchCoordinator> getCoveredContactTypeSearchCoordinators()
    {
        return searchOperations;
    }

    /**
     * Holds two list helpers: the active one whose entries are shown and a pending one from the
     * newest lookup. It is registered as the update listener of every helper it creates and relays
     * filtered events to its own listeners.
     */
    public static abstract class ContactTypeSearchCoordinator<T> implements ListLoadingHelperUpdateListener<T>
    {
        private static final String LOG_TAG = "ContactTypeSearchCoordinator";

        /**
         * Non-null after construction, because the constructor always starts a lookup that sets
         * it.
         */
        private FilteredListLoadingHelper<T> activeListLoadingHelper;

        /**
         * Null when no lookup is pending; a newer lookup simply replaces an older pending one.
         */
        private FilteredListLoadingHelper<T> newListLoadingHelper;
        private ContactSearchType contactSearchType;

        private ConcurrentModificationListForCallbacks<ContactTypeSearchCoordinatorListener> listeners = new ConcurrentModificationListForCallbacks<ContactTypeSearchCoordinatorListener>();

        /**
         * Implementations must create a helper with this object as listener and pass it to
         * updateNewListLoadingHelper before starting it. It is first called from the base
         * constructor, before subclass field initializers and constructor bodies run.
         */
        public abstract void addNewContactLookup(String newSearchString, SearchMode searchMode);

        /**
         * @param searchListener : will be added as a listener to the new SearchCoordinator; may be null
         */
        public ContactTypeSearchCoordinator(ContactSearchType contactSearchType, String initialSearchString, SearchMode searchMode, ContactTypeSearchCoordinatorListener searchListener)
        {
            this.contactSearchType = contactSearchType;

            // Registered before the first lookup so the listener receives that lookup's callbacks
            // as well.
            addListener(searchListener);

            addNewContactLookup(initialSearchString, searchMode);
        }

        public ContactTypeSearchCoordinator(ContactSearchType contactSearchType, String initialSearchString, SearchMode searchMode)
        {
            this(contactSearchType, initialSearchString, searchMode, null);
        }


        /**
         * On the first call the helper becomes both active and pending; later calls only replace
         * the pending helper and leave the shown list untouched.
         */
        protected void updateNewListLoadingHelper(FilteredListLoadingHelper<T> newContactListLoadingHelper)
        {
            newListLoadingHelper = newContactListLoadingHelper;

            if (activeListLoadingHelper == null)
            {
                activeListLoadingHelper = newContactListLoadingHelper;
            }
        }



        /**
         * Forwarded for pages of any helper, current or stale, always with wasNewListRequest
         * false.
         */
        @Override
        public void onListUpdateRequested(ListLoadingHelper<T> listLoadingHelper,
                                          int requestedPageIndex, boolean isFirstActiveRequest, boolean isInitialRequest)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "List update request was started (requestedPageIndex: %d, isFirstActiveRequest: %b, isInitialRequest: %b)",
                    requestedPageIndex, isFirstActiveRequest, isInitialRequest);

            for (ContactTypeSearchCoordinatorListener current : listeners)
            {
                current.onContactListUpdateStarted(this, isFirstActiveRequest, isInitialRequest, false);
            }
        }

        @Override
        public void onListUpdated(ListLoadingHelper<T> listLoadingHelper, int updatedPageIndex,
                                  int updatedListEntryIndexStart, int updatedListEntryIndexCount,
                                  boolean wasOnlyActiveRequest, boolean wasFinalRequest)
        {
            // The cast below, and the active/pending comparisons, need a
            // FilteredListLoadingHelper.
            if (!(listLoadingHelper instanceof FilteredListLoadingHelper))
            {
                ErrorManager.handleError(ErrorEventType.BUG, LOG_TAG, "Invalid list type is in use");
                return;
            }

            FilteredListLoadingHelper<T> listLoadingHelperT = (FilteredListLoadingHelper<T>) listLoadingHelper;

            ManagedLog.iTagged(LOG_TAG, "CRM", "List update request finished (updatedPageIndex: %d, wasLastActiveRequest: %b, wasFinalRequest: %b)",
                    updatedPageIndex, wasOnlyActiveRequest, wasFinalRequest);

            // is this request the first one from a new active list handling?
            boolean newListBecameActive = false;
            // The pending lookup's first page promotes it; its later pages then match the active
            // helper instead.
            if (listLoadingHelper == newListLoadingHelper)
            {
                ManagedLog.d(LOG_TAG, "New list handling now has first result, will now become active list");

                // For the very first lookup, active already equals pending, so no swap happens and
                // newListBecameActive stays false.
                if (activeListLoadingHelper != newListLoadingHelper)
                {
                    // make new list active
                    activeListLoadingHelper.removeUpdateListener(this);
                    activeListLoadingHelper = newListLoadingHelper;

                    newListBecameActive = true;
                }

                // the new list handling is no longer pending
                newListLoadingHelper = null;
            }

            // This local is the pending helper if one exists, otherwise the
            // active one. Pages from the still-shown active list therefore count as stale while a
            // newer search is pending.
            FilteredListLoadingHelper<T> currentListLoadingHelper =
                    (newListLoadingHelper != null) ? newListLoadingHelper : this.activeListLoadingHelper;
            // is the request we currently care about?
            boolean isFromCurrentListRequest = (currentListLoadingHelper == listLoadingHelper);

            // A stale page still reaches listeners if the current helper is loading and its search
            // string contains the stale one. Example: stale "mi" while "mil" loads gives
            // "mil".contains("mi") true, so it is forwarded; stale "mi" while "m" loads is
            // dropped. The test is a case-sensitive substring match, not a prefix match.
            boolean updateListeners = isFromCurrentListRequest;
            if (!updateListeners)
            {
                // Once the current helper has stopped loading, its own results are complete, so
                // stale pages are dropped.
                if (currentListLoadingHelper.isCurrentlyLoadingElements())
                {
                    // check if the search strings are still matching
                    if (!getComparableSearchString(currentListLoadingHelper).contains(getComparableSearchString(listLoadingHelperT)))
                    {
                        ManagedLog.d(LOG_TAG, "Not informing listeners of list update as search string for current list result does not match anymore");

                        // do not update listeners to not show "strange" results
                        updateListeners = false;
                    }
                    else
                    {
                        updateListeners = true;
                    }
                }
                else
                {
                    ManagedLog.d(LOG_TAG, "Not informing listeners of list update as active list is not loading");

                    // do not update listeners
                    updateListeners = false;
                }
            }

            // call to notify observers
            if (updateListeners)
            {
                for (ContactTypeSearchCoordinatorListener current : listeners)
                {
                    // Stale but forwarded pages report false for both flags, so listeners never
                    // treat them as the only or final request.
                    current.onContactListUpdateFinished(this,
                            isFromCurrentListRequest ? wasOnlyActiveRequest : false,
                                    isFromCurrentListRequest ? wasFinalRequest : false,
                                            newListBecameActive);
                }
            }
        }



        /**
         * The group helper passes an empty search string to its base class, so the contact filter
         * that was actually typed must be read from its own field.
         */
        private static String getComparableSearchString(FilteredListLoadingHelper<?> helper)
        {
            if (helper instanceof GroupedContactSearchCoordinator.AgephoneCrmGroupListLoadingHelper)
            {
                return ((GroupedContactSearchCoordinator.AgephoneCrmGroupListLoadingHelper) helper).getContactSearchString();
            }
            return helper.getSearchString();
        }

        /**
         * Loading state changes are not relayed; listeners learn of progress only through update
         * and error callbacks.
         */
        @Override
        public void onListLoadingStateChanged(ListLoadingHelper<T> listLoadingHelper,
                                              ListLoadingState newState)
        {
        }

        /**
         * Errors from any helper, including superseded ones, reach every listener.
         */
        @Override
        public void onListLoadingError(ListLoadingHelper<T> listLoadingHelper, CrmError crmError)
        {
            ManagedLog.wTagged(LOG_TAG, "CRM", "List loading failed");

            for (ContactTypeSearchCoordinatorListener current : listeners)
            {
                current.onContactListLoadingError(crmError);
            }
        }

        public ContactSearchType getContactSearchType()
        {
            return contactSearchType;
        }

        public FilteredListLoadingHelper<T> getActiveListLoadingHelper()
        {
            return activeListLoadingHelper;
        }

        /**
         * A null listener is ignored and reported as not added.
         */
        public boolean addListener(ContactTypeSearchCoordinatorListener listener)
        {
            if (listener != null)
            {
                return listeners.add(listener);
            }
            return false;
        }

        public boolean removeListener(ContactTypeSearchCoordinatorListener listener)
        {
            return listeners.remove(listener);
        }


        /**
         * Callbacks carry the coordinator itself so one listener can serve several search types.
         */
        public static interface ContactTypeSearchCoordinatorListener
        {
            public void onContactListUpdateStarted(ContactTypeSearchCoordinator caller,
                                                   boolean wasOnlyActiveRequest, boolean wasInitialRequest,
                                                   boolean wasNewListRequest);

            public void onContactListUpdateFinished(ContactTypeSearchCoordinator caller, boolean wasOnlyActiveRequest, boolean wasFinalRequest, boolean newListBecameActive);

            public void onContactListLoadingError(CrmError crmError);
        }

    }


    /**
     * Loads flat ContactData lists, with the address book type and search mode passed as lookup
     * parameters.
     */
    public static class ContactListSearchCoordinator extends ContactSearchCoordinator.ContactTypeSearchCoordinator<ContactData>
    {
        private static final String LOG_TAG = "ContactListSearchCoordinator";

        public ContactListSearchCoordinator(ContactSearchType contactSearchType, String initialSearchString, SearchMode searchMode, ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener searchListener)
        {
            super(contactSearchType, initialSearchString, searchMode, searchListener);
        }

        public ContactListSearchCoordinator(ContactSearchType contactSearchType, String initialSearchString, SearchMode searchMode)
        {
            super(contactSearchType, initialSearchString, searchMode);
        }

        @Override
        public void addNewContactLookup(String newSearchString, SearchMode searchMode)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Starting new contact lookup (%s)", newSearchString);

            AdditionalLookupParameters additionalLookupParameters = new AdditionalLookupParameters();

            // Only ALL_CONTACTS lacks a type, and its lookups then omit address_book_type.
            ContactType relatedContactTypeOrNull = getContactSearchType().relatedContactTypeOrNull;
            if (relatedContactTypeOrNull != null)
            {
                additionalLookupParameters.put("address_book_type", relatedContactTypeOrNull.name());
            }
            // searchMode must not be null, since name() is called on it.
            additionalLookupParameters.put("search_mode", searchMode.name());

            // note: preload distance is the viewer's LIST_PRELOADING_ENTRY_DISTANCE
            ContactListLoadingHelper newListLoadingHelper = new ContactListLoadingHelper(newSearchString, AddressBookViewerActivity.LIST_PRELOADING_ENTRY_DISTANCE, additionalLookupParameters, this, false);
            // Registered as pending before it starts, so every update it reports is recognised as
            // coming from the pending lookup.
            updateNewListLoadingHelper(newListLoadingHelper);
            newListLoadingHelper.startIfNotYetStarted();
        }

        /**
         * The cast holds because only helpers created by addNewContactLookup become active here.
         */
        public ContactListLoadingHelper getActiveContactListLoadingHelper()
        {
            return (ContactListLoadingHelper) getActiveListLoadingHelper();
        }
    }

    /**
     * Loads department groups rather than contacts, each group filtered by the contact search
     * string, using DEPARTMENT_CONTACTS_GROUPED as its fixed type.
     */
    public static class GroupedContactSearchCoordinator extends ContactSearchCoordinator.ContactTypeSearchCoordinator<GroupData>
    {
        private static final String LOG_TAG = "GroupedContactSearchCoordinator";

        public GroupedContactSearchCoordinator(String initialSearchString, SearchMode searchMode)
        {
            super(ContactSearchType.DEPARTMENT_CONTACTS_GROUPED, initialSearchString, searchMode);
        }

        public GroupedContactSearchCoordinator(String initialSearchString, SearchMode searchMode, ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener searchListener)
        {
            super(ContactSearchType.DEPARTMENT_CONTACTS_GROUPED, initialSearchString, searchMode, searchListener);
        }

        @Override
        public void addNewContactLookup(String newSearchString, SearchMode searchMode)
        {
            ManagedLog.iTagged(LOG_TAG, "CRM", "Starting new lookup (%s)", newSearchString);

            // note: preload distance is the viewer's LIST_PRELOADING_ENTRY_DISTANCE
            AgephoneCrmGroupListLoadingHelper newListLoadingHelper = new AgephoneCrmGroupListLoadingHelper(newSearchString, searchMode, AddressBookViewerActivity.LIST_PRELOADING_ENTRY_DISTANCE, this, false);
            updateNewListLoadingHelper(newListLoadingHelper);
            newListLoadingHelper.startIfNotYetStarted();
        }

        public AgephoneCrmGroupListLoadingHelper getActiveGroupContactListLoadingHelper()
        {
            return (AgephoneCrmGroupListLoadingHelper) getActiveListLoadingHelper();
        }




        /**
         * Searches groups with an empty group filter and sends the contact search string, the
         * contact search mode and a request for contact counts as additional lookup parameters.
         */
        public static class AgephoneCrmGroupListLoadingHelper extends GroupListLoadingHelper
        {
            private String contactSearchString;
            private SearchMode contactSearchMode;

            public AgephoneCrmGroupListLoadingHelper(String contactSearchString, SearchMode contactSearchMode, int preloadDistance, ListLoadingHelperUpdateListener updateListener, boolean startSearch)
            {
                // The base class gets false for starting the search so that any start happens only
                // after the fields below are assigned.
                super("", preloadDistance, new AdditionalLookupParameters(
                        new Pair<String, Object>("contacts_search_string", contactSearchString),
                        new Pair<String, Object>("contacts_search_mode", contactSearchMode.name()),
                        new Pair<String, Object>("include_contacts_count", String.valueOf(true))), updateListener, false);
                this.contactSearchString = contactSearchString;
                this.contactSearchMode = contactSearchMode;
                // Coordinators pass false here and start the helper themselves after registering
                // it as pending.
                if (startSearch)
                {
                    startIfNotYetStarted();
                }
            }

            @Override
            protected void runLookupCommand(int pageIndex, AdditionalLookupParameters additionalLookupParameters, final ListLookupCallback<GroupData> listLookupCallback)
            {
                super.runLookupCommand(pageIndex, additionalLookupParameters, listLookupCallback);
            }

            /**
             * Read by getComparableSearchString in place of the base search string, which is
             * always empty for this helper.
             */
            public String getContactSearchString()
            {
                return contactSearchString;
            }

            public SearchMode getContactSearchMode()
            {
                return contactSearchMode;
            }
        }
    }
}
