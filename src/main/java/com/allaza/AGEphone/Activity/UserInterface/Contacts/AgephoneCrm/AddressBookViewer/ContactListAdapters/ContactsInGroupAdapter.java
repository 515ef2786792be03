package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.GroupData;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactEntryView;
import com.allaza.AGEphone.Activity.UserInterface.Various.ProgressIndicator;
import com.allaza.agephonelibrary.R;

/**
 * Lists the contacts of one group. While more contacts are loading, a single loading row follows
 * the loaded ones.
 */
public class ContactsInGroupAdapter extends GeneralBaseAdapter<ContactData> {
    // ######################
    // ### Initialization ###
    // ######################

    public ContactsInGroupAdapter(Context context, GroupData.GroupUniqueIdentifier groupIdentifier) {
        // Convenience constructor that creates a loading helper for the given group.
        this(context, new ListLoadingHelper.ContactsInGroupListLoadingHelper(groupIdentifier, false));
    }

    public ContactsInGroupAdapter(Context context, ListLoadingHelper.ContactsInGroupListLoadingHelper contactsInGroupListLoadingHelper) {
        // The superclass registers this adapter as a listener before loading starts, so the first
        // update notifications are not missed.
        super(context, contactsInGroupListLoadingHelper);

        // Begin the contacts loading automatically
        contactsInGroupListLoadingHelper.startIfNotYetStarted();
    }

    // ###################
    // ### Get / Build ###
    // ###################

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        // Load data and view
        ItemViewType itemViewType = ItemViewType.values[getItemViewType(position)];

        View view = null;
        switch (itemViewType) {
            case LOADED_ELEMENT: {
                // The position equals the element index because the loading row can only be the
                // last one.
                ContactData contactData = getListLoadingHelper().getLoadedElement(position);

                // Check if we need to create a new view or if we can reuse the passed one
                ContactEntryView contactEntryView;
                // The list may hand back a row of either kind, so a view is reused only when its
                // class matches the needed row.
                if ((convertView != null) && (convertView instanceof ContactEntryView)) {
                    // Reuse previous view
                    contactEntryView = (ContactEntryView) convertView;
                } else {
                    // Create new view
                    contactEntryView = (ContactEntryView) layoutInflater.inflate(R.layout.view_agephonecrm_address_book_contact_entry, null);
                }

                // Fill with data
                contactEntryView.fillWithContactData(contactData);

                view = contactEntryView;
                break;
            }
            case LOADING_INDICATION: {
                // Check if we need to create a new view or if we can reuse the passed one
                ProgressIndicator progressIndicator;
                if ((convertView != null) && (convertView instanceof ProgressIndicator)) {
                    // Reuse previous view
                    progressIndicator = (ProgressIndicator) convertView;
                } else {
                    // Create new view
                    // The root of the loading-entry layout must be a ProgressIndicator, or this
                    // cast throws ClassCastException.
                    progressIndicator = (ProgressIndicator) layoutInflater.inflate(R.layout.view_agephonecrm_address_book_loading_entry, null);
                }

                // Start animation
                progressIndicator.startAnimation();

                // The animation is restarted on every bind, including for reused views.
                view = progressIndicator;
                break;
            }
        }
        return view;
    }

}
