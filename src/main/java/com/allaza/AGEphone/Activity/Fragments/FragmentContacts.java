/*
 * Contacts tab fragment whose getContactsView hands out the loaded ContactsView, or a mock while
 * none is held. When a layout is inflated, any call data TabFragmentManager has gathered for the
 * mock is passed to the real view before that view is stored.
 */
package com.allaza.AGEphone.Activity.Fragments;

import android.os.Bundle;
import android.util.Pair;

import com.allaza.AGEphone.Activity.UserInterface.Contacts.ContactsView;
import com.allaza.AGEphone.Helper.ErrorManager;

import java.lang.ref.SoftReference;
import java.util.List;

public class FragmentContacts extends TabFragment
{
    private static final String LOG_TAG = "FragmentContacts";

    public interface ContactsViewInterface extends TabContentViewInterface
    {
        void openContactPicker();
    }

    /**
     * Used whenever the soft reference is empty. openContactPicker only raises a warning through
     * ErrorManager and records nothing, and isValid always reports false.
     */
    public static class ContactsViewMock implements ContactsViewInterface,
            TabFragment.TabContentViewMockInterface
    {
        @Override
        public void openContactPicker()
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING,
                    LOG_TAG, "openContactPicker() ContactsView is not accessible");
        }

        @Override
        public boolean isValid()
        {
            return false;
        }

        @Override
        public void handleMockFunctionData(
                List<Pair<String, Object[]>> tabContentViewFunctionDataList)
        {
        }
    }

    private SoftReference<ContactsView> contactsViewReference = new SoftReference<ContactsView>(
            null);
    private ContactsViewMock contactsViewMock = new ContactsViewMock();

    public FragmentContacts()
    {
        super(TabFragmentType.CONTACTS);
    }

    public static FragmentContacts instantiate()
    {
        return new FragmentContacts();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onContentViewLoaded(FragmentContentViewInterface contentView)
    {
        ContactsView realContactsView = (ContactsView)contentView;

        // A null list means nothing was gathered for the mock, so the real view is stored without
        // any replay.
        List<Pair<String, Object[]>> tabContentViewFunctionDataList = TabFragmentManager.gatherTabContentViewMockFunctionData(
                contactsViewMock);
        if (tabContentViewFunctionDataList != null)
        {
            realContactsView.handleMockFunctionData(tabContentViewFunctionDataList);
        }

        contactsViewReference = new SoftReference<ContactsView>(realContactsView);
    }

    /**
     * Never returns null: callers get the mock until a view is loaded, and again after the garbage
     * collector clears the reference.
     */
    public ContactsViewInterface getContactsView()
    {
        ContactsViewInterface result = contactsViewReference.get();
        return result != null ? result : contactsViewMock;
    }
}
