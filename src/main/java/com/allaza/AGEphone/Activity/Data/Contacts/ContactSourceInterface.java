package com.allaza.AGEphone.Activity.Data.Contacts;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Pair;

import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTabHost;
import com.allaza.AGEphone.Helper.PendingOperation;

import java.util.Set;

/**
 * A contact backend the app can switch between. Lookups return a PendingOperation, so their
 * results may arrive after the call returns.
 */
public interface ContactSourceInterface
{
    boolean isAvailableForThisProject();

    String getSettingIdentifier();
    boolean isCallHistoryModeAvailable(SipGeneralSettings.CallHistoryMode callHistoryMode);

    boolean supportsPickingContacts();
    boolean supportsViewingContacts();
    boolean supportsEditingContacts();
    boolean supportsCreatingContacts();

    Intent getContactPickerIntent();
    Intent getContactNumberPickerIntent();

    PendingOperation<ContactData> pickContact(Activity activity);
    PendingOperation<Pair<ContactData, String>> pickContactNumber(Activity activity);

    void openViewContactActivity(Context context, ContactData.ContactUniqueIdentifier contactUniqueIdentifier);
    void openEditContactActivity(Context context, ContactData.ContactUniqueIdentifier contactUniqueIdentifier);
    void openCreateContactActivity(Context context, String prefilledPhoneNumber);
    void openAddNumberToContactActivity(Context context, String phoneNumber);

    boolean supportsAddingNumberToContacts();

    /**
     * Paired with onStopBeingUsed. The boolean tells apart a switch the user made from one the app
     * made.
     */
    void onStartBeingUsed(Context context, boolean gotStartedByUser);
    void onStopBeingUsed(boolean gotStoppedByUser);
    void onSettingsBeingUpdated(Set<String> updatedSettings);

    PendingOperation<ContactAccessor.ContactLookupResult> contactLookup(String lookupQuery, int maxResults, ContactAccessorNativeInterface.AdditionalLookupParameters additionalLookupParameters);
    PendingOperation<ContactAccessor.GroupLookupResult> groupLookup(int maxResults, ContactAccessorNativeInterface.AdditionalLookupParameters additionalLookupParameters);
    PendingOperation<ContactAccessor.ContactsInGroupLookupResult> contactsInGroupLookup(GroupData.GroupUniqueIdentifier groupUniqueIdentifier, int maxResults, ContactAccessorNativeInterface.AdditionalLookupParameters additionalLookupParameters);
    PendingOperation<ContactAccessor.SpecificContactLookupResult> specificContactLookup(ContactData.ContactUniqueIdentifier contactUniqueIdentifier, ContactAccessorNativeInterface.AdditionalLookupParameters additionalLookupParameters);
    PendingOperation<ContactAccessor.SpecificGroupLookupResult> specificGroupLookup(GroupData.GroupUniqueIdentifier groupUniqueIdentifier, ContactAccessorNativeInterface.AdditionalLookupParameters additionalLookupParameters);
    PendingOperation<ContactAccessor.SpecificContactLookupResult> loadContactInfoByPhoneNumber(final String phoneNumber, ContactAccessorNativeInterface.AdditionalLookupParameters additionalLookupParameters);
    PendingOperation<ContactAccessor.PictureLookupResult> contactPictureLookup(final Uri uri);

    /**
     * The array position is the quick-dial slot. updateQuickDialContact addresses a single slot by
     * that same index.
     */
    ContactData.PendingContactData[] loadQuickDialContacts();
    void saveQuickDialContacts(ContactData.PendingContactData[] pendingContactData);
    boolean updateQuickDialContact(int position, ContactData.PendingContactData pendingContactData);

    /**
     * Gates handleMainActivityTabChangeOverride, which is only consulted while this returns true.
     */
    boolean overridesMainActivityTabChange();

    /**
     * This method is used in order to prevent tab changes which do not fit to the current menu button item that is activated.
     * IMPORTANT: This method only gets called when "overridesMainActivityTabChange" is returning "true"!
     *
     * @param oldTabType The tab that has been visible before
     * @param newTabType The tab that is being set active
     * @return <code>True</code> if the source took the change over (e.g. opened an external app), so the old tab stays, <code>false</code> to let the change happen
     */
    boolean handleMainActivityTabChangeOverride(CustomTabHost.TabType oldTabType, CustomTabHost.TabType newTabType);

    /**
     * Listeners are added and removed one by one, so each add should be matched by a remove with
     * the same instance.
     */
    void addContactsChangeListener(final ContactAccessor.ContactsChangeListener contactsChangeListener);
    void removeContactsChangeListener(final ContactAccessor.ContactsChangeListener contactsChangeListenerToRemove);

    void clearCache();
}
