package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Adapter over a ListLoadingHelper. It shows the loaded elements, plus one trailing loading row
 * while the helper is still loading.
 */
public abstract class GeneralBaseAdapter<T> extends BaseAdapter implements ListLoadingHelper.ListLoadingHelperUpdateListener<T> {
    private static final String LOG_TAG = "GeneralBaseAdapter";

    // ############
    // ### Data ###
    // ############

    // element view types
    protected enum ItemViewType {
        LOADED_ELEMENT,
        LOADING_INDICATION;

        // Used for fast access to enum values (otherwise a new array will be allocated with every values() call)
        // NOTE: Make sure this is written to be after the element definitions
        public static final ItemViewType[] values = ItemViewType.values();
    }

    // Inflater used to create the single views
    protected LayoutInflater layoutInflater;

    // Loading helper
    private ListLoadingHelper<T> listLoadingHelper;

    // ######################
    // ### Initialization ###
    // ######################

    public GeneralBaseAdapter(Context context, ListLoadingHelper<T> listLoadingHelper) {
        layoutInflater = LayoutInflater.from(context);

        this.listLoadingHelper = listLoadingHelper;
        // Registered in the constructor. Only updateListLoadingHelper moves the registration to
        // another helper.
        listLoadingHelper.addUpdateListener(this);
    }

    // ####################
    // ### Data updates ###
    // ####################

    protected void updateListLoadingHelper(ListLoadingHelper<T> listLoadingHelper) {
        // The listener is removed from the old helper before the swap so that it stops driving
        // this adapter. The full redraw afterwards shows the new helper's data.
        this.listLoadingHelper.removeUpdateListener(this);
        this.listLoadingHelper = listLoadingHelper;
        this.listLoadingHelper.addUpdateListener(this);

        // Notify changes
        this.notifyDataSetChanged();
    }

    // ###############
    // ### Getters ###
    // ###############

    @Override
    public int getCount() {
        // For example, 30 loaded elements while loading give 31 rows, and row 30 is the loading
        // row. With 0 loaded elements while loading there is 1 row, which is only the loading row.
        int size = listLoadingHelper.getLoadedCount();
        if (listLoadingHelper.isCurrentlyLoadingElements()) {
            // Add "ContactData Loading" indication
            size++;
        }
        return size;
    }

    @Override
    public Object getItem(int index) {
        return getListItemOrNull(index);
    }

    /**
     * Returns null for the loading row. An out-of-range index throws IndexOutOfBoundsException
     * from getItemViewTypeEnum.
     */
    public T getListItemOrNull(int index) {
        ItemViewType itemViewType = ItemViewType.values[getItemViewType(index)];
        switch (itemViewType) {
            case LOADED_ELEMENT: {
                return listLoadingHelper.getLoadedElement(index);
            }
            default:
                return null;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The ordinal indexes ItemViewType.values, so reordering the constants changes the numbers
        // the list sees.
        return getItemViewTypeEnum(position).ordinal();
    }

    public ItemViewType getItemViewTypeEnum(int position) throws IndexOutOfBoundsException {
        // Check for valid position and element index
        int rowCount = getCount();
        // The bounds come from getCount, which already includes the loading row.
        if ((position < 0) || (position >= rowCount)) {
            throw new IndexOutOfBoundsException(String.format("Wrong position %d (count: %d)", position, rowCount));
        }

        // After the bounds check this matches only the last position, and only while loading is
        // that position the loading row.
        if (position >= (rowCount - 1)) {
            if (listLoadingHelper.isCurrentlyLoadingElements()) {
                // The last element, as long as there are more coming, should be a loading entry
                return ItemViewType.LOADING_INDICATION;
            }
        }
        // In all other cases return element
        return ItemViewType.LOADED_ELEMENT;
    }

    public boolean isCurrentlyLoadingElements() {
        return listLoadingHelper.isCurrentlyLoadingElements();
    }

    public ListLoadingHelper<T> getListLoadingHelper() {
        return listLoadingHelper;
    }

    // ###############
    // ### Updates ###
    // ###############

    @Override
    public void onListLoadingError(ListLoadingHelper<T> listLoadingHelper, CrmErrors.CrmError crmError) {
        ManagedLog.wTagged(LOG_TAG, "CRM", "Error on contact list loading, notifying change");
        // Notify changes, even if not all data sets changed
        this.notifyDataSetChanged();
    }

    /**
     * State changes are ignored. Redraws rely on the request, update and error callbacks.
     */
    @Override
    public void onListLoadingStateChanged(ListLoadingHelper<T> listLoadingHelper, ListLoadingHelper.ListLoadingState state) {
    }

    @Override
    public void onListUpdateRequested(ListLoadingHelper<T> listLoadingHelper, int requestedPageIndex, boolean isOnlyActiveRequest, boolean isInitialRequest) {
        // Notify changes, even if not all data sets changed
        ManagedLog.iTagged(LOG_TAG, "CRM", "List update started, notifying change");
        this.notifyDataSetChanged();
    }

    @Override
    public void onListUpdated(ListLoadingHelper<T> listLoadingHelper, int updatedPageIndex, int updatedListEntryIndexStart, int updatedListEntryIndexCount, boolean wasOnlyActiveRequest, boolean wasFinalRequest) {
        // Notify changes, even if not all data sets changed
        ManagedLog.iTagged(LOG_TAG, "CRM", "List update finished, notifying change");
        this.notifyDataSetChanged();
    }

    // #############################
    // ### BaseAdapter adaptions ###
    // #############################

    @Override
    public long getItemId(int position) {
        // default behaviour (view <-> item position)
        return position;
    }
}
