/*
 * A contacts screen that combines two features: a pager of friend-button pages with a page
 * indicator, and an address book button that opens a contact picker. The picker chains two
 * asynchronous steps. First a contact is picked through a pending operation whose result arrives
 * on the main thread. Then a number is chosen from that contact, and the view either places the
 * call directly or starts the main activity with a tel: URI. Most of the menu, context-menu and
 * fragment interface methods are no-ops or return fixed values.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Fragments.BaseFragment;
import com.allaza.AGEphone.Activity.Fragments.FragmentContacts;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.TabHostBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ViewPagerIndicator;
import com.allaza.AGEphone.Activity.UserInterface.ViewHierarchy.SocketViewInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.agephonelibrary.R;

import java.util.List;

public class ContactsView extends CustomLinearLayout implements FragmentContacts.ContactsViewInterface, SocketViewInterface, BaseFragment.FragmentContentViewInterface {
	////////////////////////////////////////////////////////////////////////////////////
	// Inflated view attributes
	private Button addressBookButton;

    /////////////////////////////////////////////////////////////////////////
    // Static attributes
    private static final String LOG_TAG = "ContactsView";
    /**
     * Returned by the pager adapter's getCount, so this is the number of pages; how many buttons
     * each page holds comes from the inflated page layout.
     */
    private static final int FRIEND_BUTTON_PAGE_SIZE = 5;

	////////////////////////////////////////////////////////////////////////////////////
	// Constructor

	public ContactsView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	////////////////////////////////////////////////////////////////////////////////////
	// LinearLayout overrides

	@Override
	public void onFinishInflate() {
		super.onFinishInflate();

        // The adapter is installed on the pager before the indicator is linked to it. Each view is
        // used only when the lookup returned non-null.
        ViewPager friendPager = (ViewPager) UserInterface.findSubViewWithAssertion(this, R.id.FriendButtonContainerPager);
        if(friendPager != null) {
            friendPager.setAdapter(new FriendButtonContainerPagerAdapter());
        }
        ViewPagerIndicator friendsPagerIndicator = (ViewPagerIndicator) UserInterface.findSubViewWithAssertion(this, R.id.PageIndicator);
        if(friendsPagerIndicator != null) {
            friendsPagerIndicator.setViewPager(friendPager);
        }

		////////////////////////////////////////////////////////////////////////////////////

		addressBookButton = (Button) UserInterface.findSubViewWithAssertion(this, R.id.ContactsViewAddressBookButton);
		// A tap is wrapped in interaction monitoring entry and exit records around opening the
		// picker.
		addressBookButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Address book button activated");

				openContactPicker();

				InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
			}
		});
		// A long press opens the same picker without monitoring records, and returns true so the
		// long click counts as consumed.
		addressBookButton.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                openContactPicker();
                return true;
            }
        } );
	}

	////////////////////////////////////////////////////////////////////////////////////
	// ContactsViewInterface

	@Override
	public void openContactPicker() {
        // Uses the default mode, so a picked number is dialled directly through the call manager.
        new ContactPicker().start();
    }

    /**
     * Static and public, so the picker needs no ContactsView instance; it finds its activity
     * through ApplicationBase at start time.
     */
    public static class ContactPicker {
        public void start() {
            start(true);
        }
        /**
         * directCall chooses how a picked number is used: true dials it in-process, false hands it
         * to the main activity through an intent.
         */
        public void start(final boolean directCall) {
            final BaseActivityClasses.AgephoneActivityInterface currentActivity = ApplicationBase.getCurrentActivity();
            // Without a current activity there is nothing to host the picker, so only a warning is
            // raised and no picking starts.
            if(currentActivity == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "No activity available");
                return;
            }

            PendingOperation<ContactData> pendingContact = ContactAccessor.pickContact(currentActivity.getActivity());
            // The callback runs on the main thread, where showing the follow-up dialog is allowed.
            pendingContact.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactData>() {
                @Override
                public void onPendingOperationFinished(PendingOperation<ContactData> operation, ContactData contactData) {
                    // A null result means no contact came back from the picker, so the flow ends
                    // after logging.
                    if (contactData == null) {
                        ManagedLog.i(LOG_TAG, "No contact was picked");
                        return;
                    }

                    // The dialog helper reports back either with a chosen number or with no
                    // number, along with whether the contact had any numbers at all.
                    new ContactAccessor.ContactNumberPickerDialog().showOrTriggerCallback(currentActivity.getActivity(), contactData, new ContactAccessor.ContactNumberPickerDialog.ContactNumberPickerDialogCallback() {
                        @Override
                        public void onNumberPicked(String numberToCall, ContactData contactData) {
                            ManagedLog.i(LOG_TAG, "Number to dial picked: %s", numberToCall);
                            if (directCall) {
                                GlobalClassAccess.getCallManager().call(numberToCall);
                            } else {
                                // create explicit Intent to first open main activity and then set it up to place the call
                                Intent intent = ApplicationBase.retrieveIntentToStartMainActivity();
                                // For example, number 5551234 becomes the data URI "tel:5551234"
                                // with ACTION_VIEW, and the intent is started from the application
                                // context rather than the picking activity.
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse("tel:" + numberToCall));
                                ApplicationBase.getContext().startActivity(intent);
                            }
                        }

                        @Override
                        public void onNoNumberPicked(ContactData contactData, boolean contactHasNoPhoneNumbers) {
                            // Nothing is dialled in this case; the outcome is only logged.
                            ManagedLog.i(LOG_TAG, "No number to dial picked or available");
                        }
                    });
                }
            });
        }
    }

	////////////////////////////////////////////////////////////////////////////////////
	// SocketViewInterface

	@Override
	public void initialize(Context context) {
		// nothing to do
	}

	/**
	 * Both SocketViewInterface hooks are empty because the view has no state to set up or
	 * register.
	 */
	@Override
	public void registerViewHierarchy() {
        // nothing to register
    }

    /////////////////////////////////////////////////////////////////////////
    // FragmentContentViewInterface implementation

    public boolean isValid() {
        // The view never reports itself invalid.
        return true;
    }

    public void onGetFocus() {

    }

    public void onLoseFocus() {

    }

    /////////////////////////////////////////////////////////////////////////
    // CustomLinearLayout overrides

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves context item handling to other handlers.
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        // no context menu
    }

    @Override
    public boolean handleSettingsHeaderDoneButtonPressed() {
        // Returning false leaves the settings Done button press unhandled here.
        return false;
    }

    @Override
    public void handleMockFunctionData(List<Pair<String, Object[]>> mockFunctionData) {

    }

    /////////////////////////////////////////////////////////////////////////
    // OptionsMenu implementation

    public boolean onCreateOptionsMenu(Menu menu) {
        // Only the common items shared across tabs are added, and returning true lets the menu be
        // shown.
        TabHostBaseView.addCommonItemsToOptionsMenu(menu);
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // The inflater is unused; both overloads build the same menu.
        onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu) {

    }

    @Override
    public void openSubView(int id) throws IndexOutOfBoundsException {
        // Only sub-view id 0 is accepted, and it does nothing; for example openSubView(1) falls
        // past the switch and throws IndexOutOfBoundsException.
        switch (id) {
            case 0:
                return;
        }

        throw new IndexOutOfBoundsException();
    }

    private class FriendButtonContainerPagerAdapter extends PagerAdapter {
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated with attachToRoot false, then added by hand, since a PagerAdapter must add
            // the page view to the container itself.
            FriendButtonContainer friendButtonContainer = (FriendButtonContainer) LayoutInflater.from(getContext()).inflate(R.layout.view_contacts_friend_button_container, container, false);
            // Setting the page also reloads that page's contacts.
            friendButtonContainer.setPage(position);
            container.addView(friendButtonContainer);
            return friendButtonContainer;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison
            // matches a key to its view.
            return view == object;
        }

        @Override
        public int getCount() {
            return FRIEND_BUTTON_PAGE_SIZE;
        }
    }
}
