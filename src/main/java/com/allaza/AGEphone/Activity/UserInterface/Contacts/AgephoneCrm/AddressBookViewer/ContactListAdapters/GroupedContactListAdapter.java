package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.Pair;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessorNativeInterface;
import com.allaza.AGEphone.Activity.Data.Contacts.GroupData;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;

/**
 * An adapter (for a list) that loads and shows the groups in the address book and adds buttons to open/close them.
 */
public class GroupedContactListAdapter extends BaseAdapter
        implements ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener {

    public static final boolean HIDE_EMPTY_GROUPS = true;
    private static final String LOG_TAG = "GroupedContactListAdapter";


    /**
     * The layout inflater used to inflate the special views for this (grouping) list.
     */
    protected LayoutInflater layoutInflater;

    /**
     * The adapter for the groups in the address book (groups without contacts are hidden).
     */
    protected GroupsAdapter groupsAdapter;

    /**
     * For every loaded group, a related adapter containing its entries. The key is the position (of the particular
     * group) in the groupsAdapter.
     */
    protected SparseArray<ContactsInGroupAdapter> contactsInGroupAdapters = new SparseArray<>();

    /**
     * For a given group (by name) whether it is currently open (true) or closed (false).
     */
    private Map<String, Boolean> groupOpenedStatus = new HashMap<>();

    /**
     * The overall number of entries in this (grouping) list, derived from the groupsAdapter and
     * contactsInGroupAdapters.
     */
    private int overallCount = 0;

    /**
     * A map from the "real" position of entry in this (grouping) list to the corresponding (aka related) entry in groupsAdapter and contactsInGroupAdapters.
     * The idea is to quickly get the right item for a given position.
     */
    private SparseArray<OverallPositionToSubAdapterPositionMapEntry> overallPositionToSubAdapterPositionMapping
            = new SparseArray<>();


    /**
     * @param context                        The context to use
     * @param groupListLoadingHelper         The list loading helper for the groups
     */
    public GroupedContactListAdapter(Context context, ListLoadingHelper.GroupListLoadingHelper groupListLoadingHelper) {

        layoutInflater = LayoutInflater.from(context);

        groupsAdapter = new GroupsAdapter.EmptyGroupsHiddenGroupsAdapter(context, groupListLoadingHelper);
        // The observer is a field that is initialised further down, but all field initialisers run
        // before the constructor body, so it is already non-null here.
        groupsAdapter.registerDataSetObserver(subAdapterDataSetObserver);

        groupListLoadingHelper.startIfNotYetStarted();

        // Builds the per-group adapters, the count and the position map now, so getCount() and
        // getView() are valid before the first change notification arrives.
        handleListChanged();
    }


    public GroupedContactListAdapter(
            Context context,
            ContactSearchCoordinator.GroupedContactSearchCoordinator groupedContactSearchCoordinator
    ) {
        this(context, groupedContactSearchCoordinator.getActiveGroupContactListLoadingHelper());

        // Added only after the other constructor has finished, so a callback always finds
        // groupsAdapter and the position map in place.
        groupedContactSearchCoordinator.addListener(this);
    }


// ABSTRACT IMPLEMENTATION

    private static class OverallPositionToSubAdapterPositionMapEntry {
        /**
         * The "real" position of entry in this (grouping) list.
         */
        public int overallPosition;

        /**
         * The (sub)adapter this adapter related to (and is part of this list). It would be either the groupsAdapter or a
         * contactsInGroupAdapter.
         */
        public GeneralBaseAdapter subAdapter;

        /**
         * The related position/index in the subAdapter.
         */
        public int positionInSubAdapter;


        public OverallPositionToSubAdapterPositionMapEntry(
                int overallPosition,
                GeneralBaseAdapter subAdapter,
                int positionInSubAdapter
        ) {
            this.overallPosition = overallPosition;
            this.subAdapter = subAdapter;
            this.positionInSubAdapter = positionInSubAdapter;
        }
    }


    /**
     * The types of items in this list.
     */
    private enum ItemViewType {
        /**
         * An "headline" of a group, i.e. name of group and button to open/close the group entries
         */
        GROUP_HEADLINE,

        /**
         * An entry within a (open/visible) group.
         */
        ITEM_VIEW_TYPE_CONTACT_IN_GROUP,

        /**
         * A special item indicating a loading
         */
        LOADING_INDICATION;


        /**
         * values() returns a new array on every call, so this copy is cached for ordinal lookups.
         */
        public static final ItemViewType values[] = values();
    }


    @Override
    public int getCount () {
        // This can be one less than the number of entries in the position map; see
        // regenerateOverallCount().
        return overallCount;
    }


    @Override
    public Object getItem (int position) {
        OverallPositionToSubAdapterPositionMapEntry entry = getCorrespondingAdapterData(position);
        return entry.subAdapter.getItem(entry.positionInSubAdapter);
    }

    @Override
    public long getItemId (int position) {
        // Ids are plain positions, so they change whenever a group is opened or closed.
        return position;
    }

    @Override
    public int getItemViewType (int position) {
        // The ordinals 0 to 2 of ItemViewType are used as the view type.
        return getItemViewTypeEnum(position).ordinal();
    }

    @Override
    public int getViewTypeCount () {
        return ItemViewType.values.length;
    }

    /**
     * The same as {@link #getItemViewType(int)} but for enums.
     * @param position
     * @return          The ItemViewType of the item in the given position
     */
    public ItemViewType getItemViewTypeEnum (int position) {
        OverallPositionToSubAdapterPositionMapEntry entry = getCorrespondingAdapterData(position);

        // Compared by identity: any entry not backed by groupsAdapter belongs to one of the
        // contactsInGroupAdapters.
        if (entry.subAdapter == groupsAdapter) {
            switch (groupsAdapter.getItemViewTypeEnum(entry.positionInSubAdapter)) {
                case LOADED_ELEMENT:
                    return ItemViewType.GROUP_HEADLINE;

                default:
                    return ItemViewType.LOADING_INDICATION;
            }

        } else {
            // All contactsInGroupAdapters use the same layout. Contact-In-Group.
            GeneralBaseAdapter.ItemViewType subItemType
                    = entry.subAdapter.getItemViewTypeEnum(entry.positionInSubAdapter);
            switch (subItemType) {
                case LOADED_ELEMENT:
                    return ItemViewType.ITEM_VIEW_TYPE_CONTACT_IN_GROUP;

                default:
                    return ItemViewType.LOADING_INDICATION;
            }
        }
    }


    @Override
    public View getView (int position, View convertView, ViewGroup viewGroup) {

        OverallPositionToSubAdapterPositionMapEntry subAdapterEntry = getCorrespondingAdapterData(position);
        GeneralBaseAdapter subAdapter = subAdapterEntry.subAdapter;
        final int positionWithinAdapter = subAdapterEntry.positionInSubAdapter;

        View generatedConvertView = null;
        if (subAdapter == groupsAdapter) {
            // The group entries are buttons showing whether they are currently open/closed

            switch (groupsAdapter.getItemViewTypeEnum(positionWithinAdapter)) {
                case LOADED_ELEMENT:

                    // A LOADED_ELEMENT row is expected to have group data; a null here fails on
                    // the next line.
                    GroupData groupData = groupsAdapter.getListItemOrNull(positionWithinAdapter);

                    final Button button;
                    if (convertView instanceof Button) {
                        button = (Button)convertView;
                    } else {
                        button = new Button(layoutInflater.getContext());
                    }
                    button.setText(String.format("%s (%d)", groupData.getName(), groupData.getContactsInGroupCount()));

                    // This is the position in the whole list, so only the very first row gets the
                    // first-row background, not the first headline after an open group.
                    if (position == 0) {
                        button.setBackgroundResource(R.drawable.ab_transparent_dark_holo_first);
                    } else {
                        button.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
                    }

                    // A group missing from the map counts as closed. The state is keyed by name,
                    // so groups with the same name share it.
                    Boolean groupIsOpened = groupOpenedStatus.get(groupData.getName());
                    if (groupIsOpened == null) {
                        groupIsOpened = false;
                    }

                    setGroupButtonAppearance(button, groupIsOpened);

                    // The listener is replaced on every bind, so a recycled button toggles the
                    // group it shows now and not the one it showed before.
                    button.setOnClickListener (new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            handleGroupButtonClicked(positionWithinAdapter, button);
                        }
                    });

                    generatedConvertView = button;
                    break;

                default:
                    generatedConvertView = subAdapter.getView(positionWithinAdapter, convertView, viewGroup);
            }

        } else {
            // The contacts that are part of one of the groups, and thus are contacts
            // All contactsInGroupAdapters use the same layout

            generatedConvertView = subAdapter.getView(positionWithinAdapter, convertView, viewGroup);
        }

        return generatedConvertView;
    }

    /**
     * Handles a button click of a group-button, the button used to open/close a specific group.
     * @param groupIndex    The index of the group of the corresponding button
     * @param groupButton   The button used to open/close a group
     */
    private void handleGroupButtonClicked (int groupIndex, Button groupButton) {

        // groupIndex is the groupsAdapter position captured when the button was bound, so it
        // points to the right group only while that position still holds it.
        GroupData groupData = groupsAdapter.getListItemOrNull(groupIndex);
        Boolean currentValue = groupOpenedStatus.get(groupData.getName());
        if (currentValue == null) {
            currentValue = false;
        }
        Boolean newValue = !currentValue;

        // The button is updated at once, without waiting for the list to be rebuilt.
        setGroupButtonAppearance(groupButton, newValue);

        // Remember the new open/close state

        groupOpenedStatus.put(groupData.getName(), newValue);

        // Opening or closing changes both the count and the position map, so both are rebuilt.
        handleListChanged();
    }


    /**
     * Set the appearance of a group-button (as returned by getView()).
     * @param groupButton       The group-button to apply it to
     * @param groupIsOpened     Indicate whether the group is currently opened/close to adjust the appearance
     */
    private static void setGroupButtonAppearance (Button groupButton, boolean groupIsOpened) {

        if (groupIsOpened) {
            // Group entries visible
            groupButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_down_float, 0, 0, 0);
        } else {
            // Group entries not displayed
            groupButton.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.arrow_up_float, 0, 0, 0);
        }
    }


// IMPLEMENTATION RELATED TO GROUP/ENTRY STRUCTURE

    /**
     * Called each time the whole list/structure changed to update the composite list view.
     */
    private void handleListChanged () {
        ManagedLog.dTagged(LOG_TAG, "CRM", "handleListChanged()");

        // This count includes the groups' loading row; that row has no group data and is skipped
        // below.
        int groupCount = groupsAdapter.getCount();
        for (int groupAdapterPosition = 0; groupAdapterPosition < groupCount; groupAdapterPosition++) {

            GroupData groupData = groupsAdapter.getListItemOrNull(groupAdapterPosition);
            if (groupData == null) {
                // No group data etc. => Skip
                continue;
            }

            // Adapters are keyed by groupsAdapter position and created only once. They keep the
            // search string and mode from the time of creation until a reset clears them.
            ContactsInGroupAdapter contactsInGroupAdapter = contactsInGroupAdapters.get(groupAdapterPosition);
            if (contactsInGroupAdapter == null) {
                // None (related to that group) yet => Create them

                Context context = layoutInflater.getContext();
                ListLoadingHelper.ContactsInGroupListLoadingHelper contactsInGroupListLoadingHelper
                        = new ListLoadingHelper.ContactsInGroupListLoadingHelper(
                                groupData.getUniqueIdentifier(),
                                groupsAdapter.getGroupListLoadingHelper().getContactSearchString(),
                                new ContactAccessorNativeInterface.AdditionalLookupParameters(
                                        new Pair<String, Object>("contacts_search_mode",
                                                groupsAdapter.getGroupListLoadingHelper().getContactSearchMode().name())),
                                false
                );
                contactsInGroupAdapter = new ContactsInGroupAdapter(context, contactsInGroupListLoadingHelper);
                // Loading progress in any group then triggers a full rebuild of this list.
                contactsInGroupAdapter.registerDataSetObserver(subAdapterDataSetObserver);

                contactsInGroupAdapters.put(groupAdapterPosition, contactsInGroupAdapter);
            }
        }

        // The meta-data must be rebuilt before notifying, because the list view reads getCount()
        // during the notification.
        regenerateListMetaData();
        notifyDataSetChanged();

        // Diagnostics only; nothing below changes any state.
        if (AGEphoneProfile.isDebug()) {
            // Generate some log-entries to check the list/statuses
            ManagedLog.dTagged(LOG_TAG, "CRM", "List status: ");
            ManagedLog.dTagged(LOG_TAG, "CRM",
                    "  groupAdapter: entryCount: %d, currentlyLoading: %b, listStatus: %s, listLoadingStatus: (%d/%s)",
                    groupsAdapter.getCount(), groupsAdapter.isCurrentlyLoadingElements(),
                    groupsAdapter.getListLoadingHelper().getListLoadingState(),
                    groupsAdapter.getListLoadingHelper().getLoadedCount(),
                    groupsAdapter.getListLoadingHelper().getTotalCountOrNull(null) == null
                            ? "?" : String.valueOf(groupsAdapter.getListLoadingHelper().getTotalCountOrNull(null)));
            for (int i = 0; i < contactsInGroupAdapters.size(); i++) {
                GroupData groupData = groupsAdapter.getListItemOrNull(i);
                ContactsInGroupAdapter contactsInGroupAdapter = contactsInGroupAdapters.get(i);
                String adapterInfo = contactsInGroupAdapter == null ? "null" : String.format(
                        "entryCount: %d, currentlyLoading: %b, listStatus: %s, " +
                                "listLoadingStatus: (%d/%s)",
                        contactsInGroupAdapter.getCount(), contactsInGroupAdapter.isCurrentlyLoadingElements(),
                        contactsInGroupAdapter.getListLoadingHelper().getListLoadingState(),
                        contactsInGroupAdapter.getListLoadingHelper().getLoadedCount(),
                        contactsInGroupAdapter.getListLoadingHelper().getTotalCountOrNull(null) == null
                                ? "?" : String.valueOf(contactsInGroupAdapter.getListLoadingHelper().getTotalCountOrNull(null)));
                ManagedLog.dTagged(LOG_TAG, "CRM",
                        "  %d. groupData: name: %s contactsInGroupCount: %d, contactInGroupAdapter: %s",
                        i, groupData.getName(), groupData.getContactsInGroupCount(), adapterInfo);
            }

            ManagedLog.dTagged(LOG_TAG, "CRM", "List item status: count: %d", getCount());
            for (int i = 0; i < getCount(); i++) {
                OverallPositionToSubAdapterPositionMapEntry mapEntry = getCorrespondingAdapterData(i);
                GeneralBaseAdapter subAdapter = mapEntry.subAdapter;
                GeneralBaseAdapter.ItemViewType innerItemViewType = subAdapter.getItemViewTypeEnum(mapEntry.positionInSubAdapter);
                ItemViewType outerItemViewType = getItemViewTypeEnum(i);

                if (subAdapter == groupsAdapter) {
                    ManagedLog.dTagged(LOG_TAG, "CRM",
                            "  groupAdapterEntry: subPosition: %d, innerItemViewType: %s, outerItemViewType: %s",
                            mapEntry.positionInSubAdapter, innerItemViewType, outerItemViewType);
                } else {
                    ManagedLog.dTagged(LOG_TAG, "CRM",
                            "  contactsInGroupAdapterEntry: subPosition: %d, innerItemViewType: %s, outerItemViewType: %s",
                            mapEntry.positionInSubAdapter, innerItemViewType, outerItemViewType);
                }
            }
        }
    }


    /**
     * Update all the meta-data for the composite list (view) (like overallCount, the position map etc.)
     * that is based on the states/data of the groupsAdapter and contactsInGroupAdapters.
     */
    private void regenerateListMetaData () {
        regenerateOverallCount();
        regenerateCorrespondingAdapterData();
    }

    /**
     * Regenerate the overallCount for the composite list (view) based on the states/data of the groupsAdapter and
     * contactsInGroupAdapters.
     */
    private void regenerateOverallCount () {

        int count = groupsAdapter.getCount();
        // For example, three loaded groups plus a loading row give count 4 and three groups to
        // check.
        int elementsWithoutGroupsLoadingIndication = groupsAdapter.isCurrentlyLoadingElements() ? count - 1 : count;

        ContactsInGroupAdapter previousOpenedContactsInGroupAdapter = null;
        for (int i = 0; i < elementsWithoutGroupsLoadingIndication; i++) {
            GroupData groupData = groupsAdapter.getListItemOrNull(i);
            Boolean groupIsOpened = groupOpenedStatus.get(groupData.getName());
            // Only open groups that already have an adapter add their contacts; a null state means
            // closed.
            if (groupIsOpened != null && groupIsOpened) {
                ContactsInGroupAdapter contactsInGroupAdapter = contactsInGroupAdapters.get(i);
                if (contactsInGroupAdapter != null) {
                    count += contactsInGroupAdapter.getCount();

                    previousOpenedContactsInGroupAdapter = contactsInGroupAdapter;
                }
            }
        }

        // While the groups are still loading, the loading indication of the last opened group is not counted
        if (groupsAdapter.isCurrentlyLoadingElements()
                && previousOpenedContactsInGroupAdapter != null && previousOpenedContactsInGroupAdapter.isCurrentlyLoadingElements()) {

            // For example, 4 group rows plus an open group with 5 rows (its loading row included)
            // give 9, lowered to 8 here. This drops the last entry of the position map from the
            // visible rows.
            count--;
        }

        overallCount = count;
    }

    /**
     * Regenerate the map from overall positions to (sub)adapter positions for the composite list (view) based on the
     * states/data of the groupsAdapter and contactsInGroupAdapters.
     */
    private void regenerateCorrespondingAdapterData () {
        // The map is rebuilt from scratch, and its keys are always the contiguous positions 0 to
        // n-1.
        overallPositionToSubAdapterPositionMapping.clear();

        int groupsCount = groupsAdapter.getCount();
        int overallPosition = 0;
        // The groups' loading row is included, so it gets its own entry after the last group and
        // its contacts.
        for (int i = 0; i < groupsCount; i++) {

            overallPositionToSubAdapterPositionMapping.put(overallPosition,
                    new OverallPositionToSubAdapterPositionMapEntry (overallPosition, groupsAdapter, i));

            overallPosition++;

            // Adding the entries contained in this group
            ContactsInGroupAdapter contactsInGroupAdapter = contactsInGroupAdapters.get(i);
            // Rows without an adapter, such as the loading row or a group without data, add only
            // their own entry.
            if (contactsInGroupAdapter == null) {
                continue;
            }

            GroupData groupData = groupsAdapter.getListItemOrNull(i);
            Boolean groupIsOpened = groupOpenedStatus.get(groupData.getName());
            if (groupIsOpened != null && groupIsOpened) {
                int entriesInGroupCount = contactsInGroupAdapter.getCount();
                // For example, with A open (3 contacts) and B closed: 0 = A headline, 1 to 3 = A's
                // contacts, 4 = B headline.
                for (int j = 0; j < entriesInGroupCount; j++) {
                    overallPositionToSubAdapterPositionMapping.put(overallPosition,
                            new OverallPositionToSubAdapterPositionMapEntry (overallPosition, contactsInGroupAdapter, j));
                    overallPosition++;
                }
            }
        }
    }

    /**
     * Return the related (sub)adapter according to the position in the outer list.
     * @param position
     * @return          The related (sub)adapter and the position in this one
     * @throws IndexOutOfBoundsException
     */
    private OverallPositionToSubAdapterPositionMapEntry getCorrespondingAdapterData (int position) throws IndexOutOfBoundsException {


        // Because the keys are contiguous from 0, size() is the first invalid position.
        if (position < 0 || position >= overallPositionToSubAdapterPositionMapping.size()) {
            throw new IndexOutOfBoundsException(String.format("position (%d) is invalid", position));
        }

        return overallPositionToSubAdapterPositionMapping.get(position);
    }

// ANDROID EVENT IMPLEMENTATION

    /**
     * The special observer used on all (sub)adapters to get updated of any data/list change.
     */
    private DataSetObserver subAdapterDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            // Any change in any sub-adapter rebuilds the per-group adapters, the count and the
            // map.
            handleListChanged();
        }

        @Override
        public void onInvalidated() {
            // Invalidation is passed on without rebuilding the meta-data.
            super.onInvalidated();

            // Note that, a transition from "invalidated" to "valid" again is done via onChanged()
            notifyDataSetInvalidated();
        }
    };


    @Override
    public void onContactListLoadingError (CrmErrors.CrmError crmError) {
        // Only logged here
        ManagedLog.dTagged(LOG_TAG, "CRM", "Error on contact list loading");
    }

    @Override
    public void onContactListUpdateStarted (
            ContactSearchCoordinator.ContactTypeSearchCoordinator contactTypeSearchCoordinator,
            boolean isOnlyActiveRequest, boolean isInitialRequest, boolean willResetListStructure
    ) {
        // Not needed here, as this *adapter* (and subAdapters) will get notified about the change (in onContactListUpdateFinished()).
    }

    @Override
    public void onContactListUpdateFinished (
            ContactSearchCoordinator.ContactTypeSearchCoordinator contactTypeSearchCoordinator,
            boolean wasOnlyActiveRequest, boolean wasFinalRequest, boolean didResetListStructure
    ) {
        // Without a reset the sub-adapters report their own changes through the observer, so
        // nothing is needed here.
        if (didResetListStructure) {
            groupsAdapter.updateListLoadingHelper(
                    ((ContactSearchCoordinator.GroupedContactSearchCoordinator)contactTypeSearchCoordinator)
                            .getActiveGroupContactListLoadingHelper());

            // Unregistered first, so the dropped adapters can no longer trigger rebuilds of this
            // list.
            for (int i = 0; i < contactsInGroupAdapters.size(); i++) {
                ContactsInGroupAdapter adapter = contactsInGroupAdapters.get(i);
                if (adapter != null) {
                    adapter.unregisterDataSetObserver(subAdapterDataSetObserver);
                }
            }
            // Cleared so handleListChanged() creates new adapters with the new helper's search
            // string and mode. groupOpenedStatus is kept, so groups open under the same name stay
            // open.
            contactsInGroupAdapters.clear();

            handleListChanged();
        }
    }
}
