/*
 * Adapts the contacts that the active loading helper of the search coordinator has loaded so far
 * into list rows, adding one trailing row with a progress indicator while more contacts are still
 * loading. getCount adds that extra slot, and getItemViewType marks the last position as
 * LOADING_INDICATION whenever loading is in progress. getItem and getView both branch on that
 * type. A recycled convertView is reused only when it is of the class that row needs.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactEntryView;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator;
import com.allaza.AGEphone.Activity.UserInterface.Various.ProgressIndicator;
import com.allaza.agephonelibrary.R;

public class LoadingContactsAdapter extends ContactsBaseAdapter {

    public LoadingContactsAdapter(Context applicationContext, ContactSearchCoordinator.ContactListSearchCoordinator searchCoordinator) {
        super(applicationContext, searchCoordinator);
    }

    @Override
    public int getCount() {
        // The loading row is counted on top of the loaded contacts. For example, with 20 contacts
        // loaded and loading still running, this returns 21: positions 0 to 19 are contacts and
        // position 20 is the progress row.
        int loadedContactsCount = searchCoordinator.getActiveContactListLoadingHelper().getLoadedCount();
        if (searchCoordinator.getActiveContactListLoadingHelper().isCurrentlyLoadingElements()) ++loadedContactsCount;
        return loadedContactsCount;
    }

    @Override
    public Object getItem(int position) {
        // The loading row has no data behind it, so callers get null for it and must handle that.
        ItemViewType itemViewType = ItemViewType.values[getItemViewType(position)];

        switch (itemViewType) {
            case CONTACT: {
                return searchCoordinator.getActiveContactListLoadingHelper().getLoadedElement(position);
            }
            default: {
                return null;
            }
        }
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a contact can get a different id whenever the loaded
        // list changes.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // This matches only the extra slot getCount added, because it also needs the loading flag.
        // With 21 rows during loading, position 20 gets the indicator. Once loading stops, the
        // count drops back to the loaded contacts and every position is a contact.
        if (position >= getCount() - 1 && searchCoordinator.getActiveContactListLoadingHelper().isCurrentlyLoadingElements()) {
            return ItemViewType.LOADING_INDICATION.ordinal();
        }
        else {
            return ItemViewType.CONTACT.ordinal();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ItemViewType itemViewType = ItemViewType.values[getItemViewType(position)];

        switch (itemViewType) {
            case LOADING_INDICATION: {
                ProgressIndicator progressIndicator;

                // The list may pass back a contact row as convertView, so the instanceof check
                // keeps a contact view from being cast to a ProgressIndicator.
                if (convertView != null && (convertView instanceof ProgressIndicator)) {
                    progressIndicator = (ProgressIndicator)convertView;
                }
                else {
                    progressIndicator = (ProgressIndicator)layoutInflater.inflate(R.layout.view_agephonecrm_address_book_loading_entry, null);
                }

                // Make sure the animation is running, also for a reused view
                progressIndicator.startAnimation();

                return progressIndicator;
            }
            case CONTACT: {
                // Positions of type CONTACT are always below the loaded count, so this index is
                // within the loaded elements.
                ContactData contactData = searchCoordinator.getActiveContactListLoadingHelper().getLoadedElement(position);

                ContactEntryView contactEntryView;
                if (convertView == null || !(convertView instanceof ContactEntryView)) {
                    contactEntryView = (ContactEntryView)layoutInflater.inflate(R.layout.view_agephonecrm_address_book_contact_entry, null);
                }
                else {
                    contactEntryView = (ContactEntryView)convertView;
                }

                // A recycled entry is refilled completely, so no data from the contact it showed
                // before remains.
                contactEntryView.fillWithContactData(contactData);

                return contactEntryView;
            }
            default: {
                return null;
            }
        }
    }
}
