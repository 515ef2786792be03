package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator;
import com.allaza.AGEphone.Helper.ManagedLog;

/**
 * Base for coordinator-driven contact adapters. Every start, finish or error of a contact list
 * update redraws the whole list, and subclasses supply the count and the views.
 */
public abstract class ContactsBaseAdapter extends BaseAdapter implements ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener {
    private static final String LOG_TAG = "ContactsBaseAdapter";

    // ############
    // ### Data ###
    // ############

    // element view types
    protected enum ItemViewType {
        CONTACT,
        LOADING_INDICATION;

        // Used for fast access to enum values (otherwise a new array will be allocated with every values() call)
        // NOTE: Make sure this is written to be after the element definitions
        public static final ItemViewType[] values = ItemViewType.values();
    }

    // Inflater used to create the single views
    protected LayoutInflater layoutInflater;

    // Search coordinator
    protected ContactSearchCoordinator.ContactListSearchCoordinator searchCoordinator;

    // ######################
    // ### Initialization ###
    // ######################

    public ContactsBaseAdapter(Context context, ContactSearchCoordinator.ContactListSearchCoordinator searchCoordinator) {
        layoutInflater = LayoutInflater.from(context);

        this.searchCoordinator = searchCoordinator;
        // Registration happens once here, and this class never removes itself from the
        // coordinator.
        searchCoordinator.addListener(this);
    }

    // ###############
    // ### Updates ###
    // ###############

    @Override
    public void onContactListLoadingError(CrmErrors.CrmError crmError) {
        ManagedLog.wTagged(LOG_TAG, "CRM", "Error on contact list loading, notifying change");
        // Notify changes, even if not all data sets changed
        this.notifyDataSetChanged();
    }

    /**
     * Redrawing already at the start of an update lets the list show a pending state before any
     * data arrives.
     */
    @Override
    public void onContactListUpdateStarted(ContactSearchCoordinator.ContactTypeSearchCoordinator searchCoordinator, boolean isOnlyActiveRequest, boolean isInitialRequest, boolean willResetListStructure) {
        // Notify changes, even if not all data sets changed
        ManagedLog.iTagged(LOG_TAG, "CRM", "Contact list update started, notifying change");
        this.notifyDataSetChanged();
    }

    @Override
    public void onContactListUpdateFinished(ContactSearchCoordinator.ContactTypeSearchCoordinator searchCoordinator, boolean wasOnlyActiveRequest, boolean wasFinalRequest, boolean didResetListStructure) {
        // Notify changes, even if not all data sets changed
        ManagedLog.iTagged(LOG_TAG, "CRM", "Contact list update finished, notifying change");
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
