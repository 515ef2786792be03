/*
 * Builds the list for one contact search type, choosing its adapter from the coordinator's
 * reported search type. The four flat contact types use a loading adapter, and the grouped
 * department type uses a grouped adapter. Each adapter needs a narrower coordinator subtype, so
 * the coordinator is cast to match, and a mismatch is reported as a bug.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.widget.BaseAdapter;

import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters.GroupedContactListAdapter;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactListAdapters.LoadingContactsAdapter;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Helper.ErrorManager;

public class ContactListView extends CustomListView {
	private static final String LOG_TAG = "ContactListView";

	public ContactListView(AddressBookViewerActivity addressBookViewerActivity, ContactSearchCoordinator.ContactTypeSearchCoordinator contactTypeSearchCoordinator) {
		super(addressBookViewerActivity);

		BaseAdapter selectedAdapter = null;

		// If the coordinator's class does not match the subtype its reported type requires, the
		// cast throws and control skips setAdapter, so the list gets no adapter.
		try {
			switch(contactTypeSearchCoordinator.getContactSearchType()) {
				case ALL_CONTACTS:
				case PRIVATE_CONTACTS:
				case DEPARTMENT_CONTACTS:
				case CORPORATE_CONTACTS:
					selectedAdapter = new LoadingContactsAdapter(addressBookViewerActivity,(ContactSearchCoordinator.ContactListSearchCoordinator) contactTypeSearchCoordinator);
					break;
				case DEPARTMENT_CONTACTS_GROUPED:
					selectedAdapter = new GroupedContactListAdapter(addressBookViewerActivity,(ContactSearchCoordinator.GroupedContactSearchCoordinator) contactTypeSearchCoordinator);
					break;
				default:
					ErrorManager.handleError(ErrorManager.ErrorEventType.BUG,LOG_TAG,"Invalid contact type in use");
			}

			setAdapter(selectedAdapter);
		} catch(ClassCastException ex) {
			ErrorManager.handleError(ErrorManager.ErrorEventType.BUG,LOG_TAG,"Malformed search coordinator in use");
		}
	}
}
