/*
 * Supplies one ContactListFragment page for each contact type the coordinator covers, with page
 * position n mapped to the nth covered type. A weak reference per ContactSearchType follows the
 * fragment the pager actually uses: instantiateItem records it and destroyItem clears it. getItem
 * can therefore return a live fragment, which the activity's list refresh relies on, and creates a
 * fresh one only when none is held.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator.ContactSearchType;
import com.allaza.agephonecrmapi.ContactType;

import java.lang.ref.WeakReference;
import java.util.HashMap;

class ContactCategoriesPagerAdapter extends FragmentPagerAdapter {
    private ContactSearchCoordinator contactSearchCoordinator;
    /**
     * Weak so the map does not keep fragments alive after the framework releases them.
     */
    private HashMap<ContactSearchType, WeakReference<ContactListFragment>> fragmentReferences;

    public ContactCategoriesPagerAdapter(AddressBookViewerActivity parentActivity, ContactSearchCoordinator contactSearchCoordinator) {
        super(parentActivity.getSupportFragmentManager());
        this.contactSearchCoordinator = contactSearchCoordinator;
        this.fragmentReferences = new HashMap<>();
        for (ContactType contactType : contactSearchCoordinator.getCoveredContactTypes()) {
            // Every key is filled with an empty reference up front so the lookup in getItem always
            // finds an entry.
            fragmentReferences.put(ContactSearchType.getRelatedTypeForContent(contactType), new WeakReference<ContactListFragment>(null));
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // super may return a fragment the FragmentManager already has, for example after
        // recreation, without calling getItem, so the reference is recorded here.
        ContactListFragment contactListFragment = (ContactListFragment) super.instantiateItem(container, position);
        ContactSearchType contactSearchType = getContactTypeOfPosition(position);
        fragmentReferences.put(contactSearchType, new WeakReference<>(contactListFragment));
        return contactListFragment;
    }

    @Override
    public Fragment getItem(int position) {
        ContactSearchType contactSearchType = getContactTypeOfPosition(position);
        // The reference may be empty or already cleared, in which case a new fragment is created.
        ContactListFragment contactListFragment = fragmentReferences.get(contactSearchType).get();
        if (contactListFragment == null) {
            // Not stored here; instantiateItem records it once the pager adds it.
            contactListFragment = ContactListFragment.newInstance(contactSearchType);
        }
        return contactListFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
        ContactSearchType contactSearchType = getContactTypeOfPosition(position);
        fragmentReferences.put(contactSearchType, new WeakReference<ContactListFragment>(null));
    }

    @Override
    public int getCount() {
        return contactSearchCoordinator.getCoveredContactTypes().size();
    }

    /**
     * Positions index the coordinator's covered-type list, so page order follows that list.
     */
    private ContactSearchType getContactTypeOfPosition(int position) {
        return ContactSearchType.getRelatedTypeForContent(contactSearchCoordinator.getCoveredContactTypes().get(position));
    }

    @Override
    public CharSequence getPageTitle(int position) {
        ContactSearchType contactSearchType = getContactTypeOfPosition(position);
        return TabLayoutWithProgressIndication.TabCustomViewAccessor.getGeneralPageTitle(contactSearchType);
    }
}
