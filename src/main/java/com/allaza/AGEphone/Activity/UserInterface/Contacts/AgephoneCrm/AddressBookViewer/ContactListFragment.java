/*
 * Builds one page of the address book viewer. newInstance stores the search type by its enum name
 * in the arguments bundle. onCreateView turns that name back into a ContactSearchType and asks the
 * hosting AddressBookViewerActivity's search coordinator for that type's coordinator. It wraps
 * that coordinator in a ContactListView whose item clicks go back to the activity. The view
 * reference lives only between onCreateView and onDestroyView, so getContactListView returns null
 * outside that span.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator.ContactSearchType;

/**
 * One page of the address book viewer: the contact list of one search type. A click on a contact
 * returns it as the viewer's result; group headlines handle their own clicks.
 */
public class ContactListFragment extends Fragment {
    private static final String ARGUMENT_CONTACT_SEARCH_TYPE = "contactSearchType";

    private ContactListView contactListView;

    public static ContactListFragment newInstance(ContactSearchType contactSearchType) {
        ContactListFragment contactListFragment = new ContactListFragment();
        Bundle arguments = new Bundle();
        // The name is restored with valueOf in onCreateView, so renaming an enum constant makes a
        // previously saved fragment fail there with IllegalArgumentException.
        arguments.putString(ARGUMENT_CONTACT_SEARCH_TYPE, contactSearchType.name());
        contactListFragment.setArguments(arguments);
        return contactListFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast requires the host to be an AddressBookViewerActivity; any other host throws
        // ClassCastException here.
        final AddressBookViewerActivity addressBookViewerActivity = (AddressBookViewerActivity) requireActivity();
        ContactSearchType contactSearchType = ContactSearchType.valueOf(requireArguments().getString(ARGUMENT_CONTACT_SEARCH_TYPE));

        contactListView = new ContactListView(addressBookViewerActivity,
                addressBookViewerActivity.getContactSearchCoordinator().getContactTypeSearchCoordinator(contactSearchType));
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Object item = parent.getItemAtPosition(position);
                // Only ContactData rows reach the activity; any other item at the clicked position
                // is ignored by this listener.
                if (item instanceof ContactData) {
                    addressBookViewerActivity.handleItemClicked((ContactData) item);
                }
            }
        });
        return contactListView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so the fragment keeps no destroyed view; getContactListView then returns null
        // until onCreateView runs again.
        contactListView = null;
    }

    public ListView getContactListView() {
        return contactListView;
    }
}
