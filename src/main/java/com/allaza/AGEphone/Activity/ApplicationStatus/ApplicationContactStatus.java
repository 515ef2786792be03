/*
 * Keeps an in-memory array of the current contact source's quick-dial contacts and keeps it in
 * step with that source. initialize() loads the array, writes it back to the source and then
 * registers for source callbacks; both callbacks only reload the array. updateContact() asks the
 * source first and changes the array only when the source reports success. dispose() unregisters
 * the callbacks, so it must be called once per initialize().
 */
package com.allaza.AGEphone.Activity.ApplicationStatus;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Helper.ErrorManager;

import java.util.Set;

public class ApplicationContactStatus implements ContactAccessor.CurrentContactSourceChangedCallback {
    private static final String LOG_TAG = "ApplicationContactStatus";

    /**
     * Null until loadData() runs, so getContactCount() and getContact() need initialize() or
     * reload() to have run first.
     */
    private ContactData.PendingContactData[] contacts = null;

    public void initialize() {
        loadData();
        // Writes the just-loaded array straight back to the current source before callbacks are
        // registered, so no change event can arrive between the load and the save.
        saveData();

        ContactAccessor.addCurrentContactSourceChangedCallback(this);
    }

    public void reload() {
        loadData();
    }

    public void dispose() {
        ContactAccessor.removeCurrentContactSourceChangedCallback(this);
    }

    public void loadData() {
        contacts = ContactAccessor.getCurrentContactSource().loadQuickDialContacts();
    }

    public void saveData() {
        ContactAccessor.getCurrentContactSource().saveQuickDialContacts(contacts);
    }

    public void updateContact(int index, ContactData contact) {
        updateContact(index, new ContactData.PendingContactData(contact));
    }

    /**
     * The array is changed only if the source accepts the update, so a refused update leaves the
     * array as it was. The index must lie within the array, because it is written without the
     * range check that getContact() does.
     */
    public void updateContact(int index, ContactData.PendingContactData contact) {
        if (ContactAccessor.getCurrentContactSource().updateQuickDialContact(index, contact)) {
            contacts[index] = contact;
        }
    }

    public int getContactCount() {
        return contacts.length;
    }

    /**
     * An index outside 0..count-1, for example -1 or getContactCount(), is reported as an error
     * and yields a new empty PendingContactData rather than null.
     */
    public ContactData.PendingContactData getContact(int index) {
        if (index >= 0 && index < contacts.length) {
            return contacts[index];
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not get contact for index = " + index);

            return new ContactData.PendingContactData();
        }
    }

    /**
     * The flag and both sources are ignored: any switch of the source, including at startup or
     * shutdown, just reloads the array and saves nothing.
     */
    @Override
    public void onCurrentContactSourceChanged(boolean isStartupOrShutdown, ContactSourceInterface oldContactSource, ContactSourceInterface newContactSource) {
        reload();
    }

    @Override
    public void onCurrentContactSourceUpdated(Set<String> changedSettingPaths) {
        reload();
    }
}
