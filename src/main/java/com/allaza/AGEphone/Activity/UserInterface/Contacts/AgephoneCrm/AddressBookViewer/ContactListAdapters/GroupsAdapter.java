package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters;

import android.content.Context;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.allaza.AGEphone.Activity.Data.Contacts.GroupData;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator;
import com.allaza.AGEphone.Activity.UserInterface.Various.ProgressIndicator;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

/**
 * An adapter (for a list) to show the groups in the address book. And some loading indication entries when reloading
 * the data/groups.
 */
public class GroupsAdapter extends GeneralBaseAdapter<GroupData> {



    /**
     * Create with a default ListLoadingHelper
     * @param context       The context to use
     */
    public GroupsAdapter(Context context) {
        // The default helper is created with false.
        this(context, new ListLoadingHelper.GroupListLoadingHelper(false));
    }

    /**
     * Create with a specific ListLoadingHelper
     * @param context                        The context to use
     * @param groupListLoadingHelper         The list loading helper for the groups
     */
    public GroupsAdapter(Context context, ListLoadingHelper.GroupListLoadingHelper groupListLoadingHelper) {
        super(context, groupListLoadingHelper);
    }


    @Override
    public View getView (int position, View convertView, ViewGroup viewGroup) {

        // The type is read through getItemViewType(), which a subclass may override.
        ItemViewType itemViewType = ItemViewType.values[getItemViewType(position)];

        View generatedConvertView = null;
        switch (itemViewType) {

            case LOADED_ELEMENT: {
                // The position here is a position in the loaded list.
                GroupData groupData = getListLoadingHelper().getLoadedElement(position);

                // Reuse convertView if possible
                final Button button;
                if (convertView instanceof Button) {
                    button = (Button)convertView;
                } else {
                    button = new Button(layoutInflater.getContext());
                }
                button.setText(String.format("%s (%d)", groupData.getName(), groupData.getContactsInGroupCount()));

                // Only the first row gets the first-row background.
                if (position == 0) {
                    button.setBackgroundResource(R.drawable.ab_transparent_dark_holo_first);
                } else {
                    button.setBackgroundResource(R.drawable.ab_transparent_dark_holo);
                }

                generatedConvertView = button;
            }
            break;

            case LOADING_INDICATION: {
                ProgressIndicator progressIndicator = null;

                // Reuse convertView if possible
                if (convertView == null || !(convertView instanceof ProgressIndicator)) {
                    // can't reuse convertView
                    convertView = layoutInflater.inflate(R.layout.view_agephonecrm_address_book_loading_entry, null);
                }

                // The root of the inflated layout must be a ProgressIndicator, or this cast throws
                // ClassCastException.
                progressIndicator = (ProgressIndicator)convertView;
                // Started on every bind, including for recycled views.
                progressIndicator.startAnimation();

                generatedConvertView = convertView;
            }
            break;
        }

        return generatedConvertView;
    }


    /**
     * @return      The same as {@link #getListLoadingHelper()} but with a more specific type
     */
    public ContactSearchCoordinator.GroupedContactSearchCoordinator.AgephoneCrmGroupListLoadingHelper
    getGroupListLoadingHelper () {
        // This works only if the helper is an AgephoneCrmGroupListLoadingHelper; any other helper
        // throws ClassCastException here.
        return (ContactSearchCoordinator.GroupedContactSearchCoordinator.AgephoneCrmGroupListLoadingHelper)getListLoadingHelper();
    }



    /**
     * Adapter of groups that hides the groups without any contacts.
     */
    public static class EmptyGroupsHiddenGroupsAdapter extends GroupsAdapter {

        private static final String LOG_TAG = "EmptyGroupsHiddenGroupsAdapter";

        /**
         * Whether to skip applying the emptyGroupsHiddenPositionToOverallPositionMapping.
         * Set while delegating to the super implementation, so the mapping is applied only once.
         */
        private boolean skipRecursivePositionAdjustment = false;

        /**
         * The number of groups to show (empty groups are not counted).
         */
        private int emptyGroupsHiddenGroupCount = 0;

        /**
         * A lookup-table from the visible position (empty groups skipped) to the position in the loaded group list.
         */
        private SparseIntArray emptyGroupsHiddenPositionToOverallPositionMapping = new SparseIntArray();


        /**
         * Create with a specific ListLoadingHelper
         * @param context                        The context to use
         * @param groupListLoadingHelper         The list loading helper for the groups
         */
        public EmptyGroupsHiddenGroupsAdapter(Context context, ListLoadingHelper.GroupListLoadingHelper groupListLoadingHelper) {
            super(context, groupListLoadingHelper);
        }


        @Override
        public int getCount () {
            // While the flag is set, a super implementation is running with an already mapped
            // position, so the raw count is needed.
            if (skipRecursivePositionAdjustment) {
                return super.getCount();
            }
            // This stays 0 until the first notifyDataSetChanged() builds the mapping.
            return emptyGroupsHiddenGroupCount;
        }

        @Override
        public Object getItem (int position) {
            if (skipRecursivePositionAdjustment) {
                return super.getItem(position);
            }
            // The flag stops calls from super back into these overrides from mapping the position
            // a second time. It must be cleared after every delegated call.
            skipRecursivePositionAdjustment = true;
            // SparseIntArray.get() returns 0 for an unmapped key, so a position past the mapping
            // reads as the first loaded group.
            Object item = super.getItem(emptyGroupsHiddenPositionToOverallPositionMapping.get(position));
            skipRecursivePositionAdjustment = false;
            return item;
        }

        @Override
        public GroupData getListItemOrNull (int position) {
            if (skipRecursivePositionAdjustment) {
                return super.getListItemOrNull(position);
            }
            skipRecursivePositionAdjustment = true;
            GroupData item = super.getListItemOrNull(emptyGroupsHiddenPositionToOverallPositionMapping.get(position));
            skipRecursivePositionAdjustment = false;
            return item;
        }

        @Override
        public int getItemViewType (int position) {
            if (skipRecursivePositionAdjustment) {
                return super.getItemViewType(position);
            }
            skipRecursivePositionAdjustment = true;
            int itemViewType = super.getItemViewType(emptyGroupsHiddenPositionToOverallPositionMapping.get(position));
            skipRecursivePositionAdjustment = false;
            return itemViewType;
        }

        @Override
        public ItemViewType getItemViewTypeEnum (int position) throws IndexOutOfBoundsException {
            if (skipRecursivePositionAdjustment) {
                return super.getItemViewTypeEnum(position);
            }
            skipRecursivePositionAdjustment = true;
            ItemViewType itemViewType = super.getItemViewTypeEnum(emptyGroupsHiddenPositionToOverallPositionMapping.get(position));
            skipRecursivePositionAdjustment = false;
            return itemViewType;
        }

        @Override
        public long getItemId (int position) {
            if (skipRecursivePositionAdjustment) {
                return super.getItemId(position);
            }
            skipRecursivePositionAdjustment = true;
            long itemId = super.getItemId(emptyGroupsHiddenPositionToOverallPositionMapping.get(position));
            skipRecursivePositionAdjustment = false;
            return itemId;
        }

        @Override
        public View getView (int position, View convertView, ViewGroup viewGroup) {
            if (skipRecursivePositionAdjustment) {
                return super.getView(position, convertView, viewGroup);
            }
            skipRecursivePositionAdjustment = true;
            // GroupsAdapter.getView() calls getItemViewType(), which sees the flag and uses the
            // position it is given as it stands.
            View view = super.getView(emptyGroupsHiddenPositionToOverallPositionMapping.get(position), convertView, viewGroup);
            skipRecursivePositionAdjustment = false;
            // The first visible row gets the first-row background, whatever its mapped position.
            if (position == 0 && view instanceof Button) {
                view.setBackgroundResource(R.drawable.ab_transparent_dark_holo_first);
            }
            return view;
        }



        @Override
        public void notifyDataSetChanged () {
            ManagedLog.dTagged(LOG_TAG, "CRM", "notifyDataSetChanged()");

            // The mapping is rebuilt before super notifies the observers, so they read the new
            // count and positions.
            emptyGroupsHiddenPositionToOverallPositionMapping.clear();
            ListLoadingHelper<GroupData> loader = getListLoadingHelper();

            // Map the visible positions to the groups with contacts, skipping the empty ones

            int visiblePosition = 0;  // position in the list without empty groups
            for (int i = 0; i < loader.getLoadedCount(); i++) {
                GroupData groupData = loader.getLoadedElement(i);
                // For example, loaded counts [2, 0, 5] while still loading map 0→0 and 1→2, the
                // loading row maps 2→3, and the count is 3.
                if (groupData.getContactsInGroupCount() > 0) {

                    ManagedLog.dTagged(LOG_TAG, "CRM", "notifyDataSetChanged()");

                    emptyGroupsHiddenPositionToOverallPositionMapping.put(visiblePosition, i);
                    ManagedLog.dTagged(LOG_TAG, "CRM",
                            "Mapping %d. group \"%s\" to new position (%d->%d) ", i, groupData.getName(), i, visiblePosition);
                    visiblePosition++;

                } else {
                    ManagedLog.dTagged(LOG_TAG, "CRM",
                            "Skipping %d. group \"%s\" with no contacts", i, groupData.getName());
                }
            }

            if (getListLoadingHelper().isCurrentlyLoadingElements()) {
                // The loading indication goes after the last visible group
                int position = loader.getLoadedCount();
                // The loading row's position is loadedCount, the one after the last loaded
                // element.
                emptyGroupsHiddenPositionToOverallPositionMapping.put(visiblePosition, position);
                ManagedLog.dTagged(LOG_TAG, "CRM",
                        "Mapping loading indication to new position (%d->%d) ", position, visiblePosition);
                visiblePosition++;
            }

            emptyGroupsHiddenGroupCount = visiblePosition;

            // This must stay last, so the observers see the finished mapping.
            super.notifyDataSetChanged();
        }
    }
}
