/*
 * Shows the AgephoneCRM contacts in a ViewPager with one tab per contact type and hands a clicked
 * contact back to the caller as the activity result. Searching goes through one
 * ContactSearchCoordinator: filter text from the SearchView, a search intent or saved state, plus
 * the current search mode, is pushed into it with updateSearchString. The display flags and search
 * mode are static fields loaded from SharedPreferences on the first onCreate; menu toggles persist
 * them and then refresh the lists. A ViewFlipper switches between the results and an error layout,
 * which ErrorIndicationLayoutHandler fills whenever any per-type coordinator reports a loading
 * error.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.SearchView;
import androidx.viewpager.widget.ViewPager;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.Contacts.AgephoneCrmContactSource;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.BaseActivity;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.Tasks;
import com.allaza.agephonecrmapi.ContactType;
import com.allaza.agephonecrmapi.SearchMode;
import com.allaza.agephonelibrary.R;

import java.util.Locale;

/*
 * AgephoneCRM address book with a custom search widget. The contact search UI is implemented directly as part of
 * this activity; a clicked contact is returned as the activity result.
 */
public class AddressBookViewerActivity extends BaseActivity {

    private static final String LOG_TAG = "AddressBookViewerActivity";
    /**
     * Child indexes of the ViewFlipper; onCreate only warns, and does not stop, if the inflated
     * layout puts resultLayout or errorIndicationLayout anywhere else.
     */
    private static final int VIEW_FLIPPER_CHILD_ID_RESULT_INDICATION = 0;
    private static final int VIEW_FLIPPER_CHILD_ID_ERROR_INDICATION = 1;
    public static final int LIST_PRELOADING_ENTRY_DISTANCE = 10;
    /**
     * Result extra keys; EXTRA_MODE_SELECT_CONTACT_PHONE_NUMBER is the one read from the launching
     * intent instead of written.
     */
    public static final String EXTRA_PICKED_CONTACT_DATA = "pickedContactData";
    public static final String EXTRA_MODE_SELECT_CONTACT_PHONE_NUMBER = "selectContactPhoneNumber";
    public static final String EXTRA_PICKED_PHONE_NUMBER = "pickedPickedPhoneNumber";
    private static String FILTER_TEXT_IDENTIFIER = "filterText";
    /**
     * SharedPreferences keys under SHARED_PREFERENCES_IDENTIFIER for the three display settings.
     */
    public static String IDENTIFIER_SHOW_PHONETIC_NAMES = "showPhoneticNames";
    public static String IDENTIFIER_SHOW_PHONE_NUMBER = "showPhoneNumber";
    public static String IDENTIFIER_SEARCH_MODE = "searchMode";
    /**
     * Static, so the settings are shared by every instance in the process; null means not yet read
     * from preferences.
     */
    public static Boolean showPhoneticNames = null;
    public static Boolean showPhoneNumber = null;
    private static SearchMode searchMode = null;
    /**
     * Starts empty, is the text the coordinator is created with, and survives recreation through
     * onSaveInstanceState.
     */
    private String filterText = "";
    private ContactSearchCoordinator contactSearchCoordinator;
    private ViewFlipper viewFlipper = null;
    private ViewPager viewPager = null;
    private TabLayoutWithProgressIndication tabLayout = null;
    private ViewGroup errorIndicationLayout = null;
    private ErrorIndicationLayoutHandler errorIndicationLayoutHandler = null;
    /**
     * Set by openSettingsActivity so that returning from settings reloads the lists in onResume.
     */
    private boolean reloadListOnResume = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Get information about design preferences
        if (showPhoneticNames == null || showPhoneNumber == null || searchMode == null) {
            SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
            if(showPhoneticNames == null){
                // Defaults: phonetic names hidden and phone number shown when nothing is stored.
                showPhoneticNames = preferences.getBoolean(IDENTIFIER_SHOW_PHONETIC_NAMES,false);
            }
            if(showPhoneNumber == null){
                showPhoneNumber = preferences.getBoolean(IDENTIFIER_SHOW_PHONE_NUMBER,true);
            }
            if (searchMode == null) {
                initializeSearchMode(preferences);
            }
        }

        //Initialize design
        super.setContentView(R.layout.view_agephonecrm_address_book);

        ActionBar actionBar = getSupportActionBar();
        if(actionBar != null){
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        // Created before the views are wired because the pager adapter, the tabs and the error
        // handler all take this coordinator; the listed types are the contact types it is built
        // with.
        contactSearchCoordinator = new ContactSearchCoordinator(
                filterText, searchMode,
                ContactType.PERSONAL,
                ContactType.GROUP,
                ContactType.COMPANY);
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.viewFlipper);
        this.tabLayout = (TabLayoutWithProgressIndication) this.findViewById(R.id.tabLayout);
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        this.errorIndicationLayout = (ViewGroup) this.findViewById(R.id.errorIndicationLayout);
        if (viewFlipper.getChildAt(VIEW_FLIPPER_CHILD_ID_RESULT_INDICATION).getId() != R.id.resultLayout) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid view setup");
        }
        if (viewFlipper.getChildAt(VIEW_FLIPPER_CHILD_ID_ERROR_INDICATION) != this.errorIndicationLayout) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid view setup");
        }
        this.viewPager.setAdapter(new ContactCategoriesPagerAdapter(this, contactSearchCoordinator));
        this.tabLayout.initializeTabs(this.contactSearchCoordinator, this.viewPager);
        // Must come after contactSearchCoordinator and errorIndicationLayout are assigned, since
        // its constructor reads both.
        this.errorIndicationLayoutHandler = new ErrorIndicationLayoutHandler();

        //handle intent (e.g. if search was requested)
        Intent intent = getIntent();
        
        // A search intent wins over saved state; with neither, the filter stays the empty text the
        // coordinator already has.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
           handleIntent(intent);
        } else if (savedInstanceState != null) {
           //restore previous state if necessary
           handleFilterTextChanged(savedInstanceState.getString(FILTER_TEXT_IDENTIFIER, ""));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared first so one settings visit causes one reload; the results child is
        // shown in case the error layout was left visible.
        if (this.reloadListOnResume) {
            this.reloadListOnResume = false;
            this.viewFlipper.setDisplayedChild(VIEW_FLIPPER_CHILD_ID_RESULT_INDICATION);
            this.contactSearchCoordinator.reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        UserInterface.closeSoftKeyboard(this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // save filter text
        outState.putString(FILTER_TEXT_IDENTIFIER, filterText);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.menu_agephone_crm_address_book, menu);

        MenuItem searchMenuItem = menu.findItem(R.id.search);

        SearchView searchView = (SearchView) searchMenuItem.getActionView();
        // Keeps the search field expanded in the action bar instead of collapsed to an icon.
        searchView.setIconifiedByDefault(false);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String newText) {
                // Returning false leaves submit handling to the SearchView; filtering already
                // happens on every text change below.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                handleFilterTextChanged(newText);
                return false;
            }
        });

        MenuItem searchModeMenuItem = menu.findItem(R.id.searchMode);
        // The title names the mode that selecting the item would switch to.
        setSearchModeMenuItemTitle(searchModeMenuItem);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = false;

        int itemId = item.getItemId();
        if (itemId == R.id.showPhoneticNames) {
            switchShowPhoneticNames();
            processed = true;
        } else if (itemId == R.id.showPhoneNumber) {
            switchShowPhoneNumber();
            processed = true;
        } else if (itemId == R.id.searchMode) {
            switchSearchMode();
            setSearchModeMenuItemTitle(item);
            processed = true;
        }
        // Event was not processed return the event to parent
        if (processed) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void switchShowPhoneNumber() {
        // Unboxing relies on onCreate having loaded the flag; the write below uses commit, which
        // stores it synchronously before the lists are refreshed.
        showPhoneNumber = !showPhoneNumber;

        SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IDENTIFIER_SHOW_PHONE_NUMBER, showPhoneNumber);
        editor.commit();
        // Asks each existing list adapter to redraw its rows with the new setting.
        notifyAllListsOfAChange();
    }

    private void switchShowPhoneticNames() {
        showPhoneticNames = !showPhoneticNames;
        SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(IDENTIFIER_SHOW_PHONETIC_NAMES, showPhoneticNames);
        editor.commit();
        notifyAllListsOfAChange();
    }

    private void initializeSearchMode(SharedPreferences preferences) {
        // A stored name that is not a SearchMode constant is reported as a bug and treated like no
        // stored value.
        String serializedSearchMode = preferences.getString(IDENTIFIER_SEARCH_MODE, null);
        SearchMode searchModeToUse = null;
        if (serializedSearchMode != null) {
            try {
                searchModeToUse = SearchMode.valueOf(serializedSearchMode);
            } catch (IllegalArgumentException e) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e);
            }
        }
        if (searchModeToUse == null) {
            // The locale default is written back, so later starts find a valid stored value.
            searchModeToUse = AgephoneCrmContactSource.defaultSearchModeForLocale(Locale.getDefault());
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString(IDENTIFIER_SEARCH_MODE, searchModeToUse.name());
            editor.apply();
        }
        searchMode = searchModeToUse;
    }

    private void setSearchModeMenuItemTitle(MenuItem menuItem) {
        // Example: in BEGINS_WITH mode the item offers "use contains"; in any other mode it offers
        // "use begins with".
        if (searchMode == SearchMode.BEGINS_WITH) {
            menuItem.setTitle(R.string.agephone_crm_address_book_search_mode_use_contains);
        } else {
            menuItem.setTitle(R.string.agephone_crm_address_book_search_mode_use_begins_with);
        }
    }

    private void switchSearchMode() {
        SearchMode newSearchMode;
        // Two-way toggle: CONTAINS becomes BEGINS_WITH, and any other mode becomes CONTAINS.
        if (AddressBookViewerActivity.searchMode == SearchMode.CONTAINS) {
            newSearchMode = SearchMode.BEGINS_WITH;
        } else {
            newSearchMode = SearchMode.CONTAINS;
        }
        SharedPreferences preferences = this.getSharedPreferences(SHARED_PREFERENCES_IDENTIFIER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(IDENTIFIER_SEARCH_MODE, newSearchMode.name());
        editor.commit();
        // The new mode is persisted before the coordinator reruns the search with it.
        handleSearchModeChanged(newSearchMode);
    }

    private void notifyAllListsOfAChange() {
        // getItem returns the live fragment for a position when the adapter still holds one;
        // fragments without a list view are skipped.
        ContactCategoriesPagerAdapter contactCategoriesPagerAdapter = (ContactCategoriesPagerAdapter) this.viewPager.getAdapter();
        for(int i=0;i<contactCategoriesPagerAdapter.getCount();i++) {
            ContactListFragment contactListFragment = (ContactListFragment) contactCategoriesPagerAdapter.getItem(i);
            if(contactListFragment != null) {
                ListView contactListView = contactListFragment.getContactListView();
                if (contactListView != null) {
                    ((BaseAdapter) contactListView.getAdapter()).notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called here, so getIntent keeps returning the launching intent and
        // handleItemClicked reads the phone-number mode from that one.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String filterText = intent.getStringExtra(SearchManager.QUERY);
            handleFilterTextChanged(filterText);
        }
    }

    private void handleFilterTextChanged(String newFilterText) {
        filterText = newFilterText;

        // Every change reruns the search with the current mode; handleSearchModeChanged does the
        // same with the current text.
        this.contactSearchCoordinator.updateSearchString(filterText, searchMode);
    }

    private void handleSearchModeChanged(SearchMode newSearchMode) {
        searchMode = newSearchMode;

        this.contactSearchCoordinator.updateSearchString(filterText, searchMode);
    }

    public String getFilterText() {
        return filterText;
    }

    ContactSearchCoordinator getContactSearchCoordinator() {
        return contactSearchCoordinator;
    }

    void handleItemClicked(ContactData contactData) {
        final Intent resultIntent = new Intent();
        final Bundle bundle = new Bundle();
        // The result carries the contact both as a data URI built from its unique identifier and
        // as the EXTRA_PICKED_CONTACT_DATA extra.
        resultIntent.setData(contactData.getUniqueContactIdentifier().toUri());
        resultIntent.putExtras(bundle);
        resultIntent.putExtra(EXTRA_PICKED_CONTACT_DATA, contactData);
        // When a number is asked for, a contact's only number is the pick; with several numbers
        // the caller lets the user choose one.
        if (getIntent().getBooleanExtra(EXTRA_MODE_SELECT_CONTACT_PHONE_NUMBER, false) && contactData.getPhoneNumbers().size() == 1) {
            resultIntent.putExtra(EXTRA_PICKED_PHONE_NUMBER, contactData.getPhoneNumbers().get(0));
        }
        // The result is set before finish so the caller receives RESULT_OK with this intent.
        this.setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void openSettingsActivity() {
        super.openSettingsActivity();

        // Set after the settings screen is started, so the reload in onResume picks up whatever
        // was changed there.
        this.reloadListOnResume = true;
    }

    /**
     * Shows a loading error with its description and actions, and offers a retry that returns to
     * the results.
     */
    private class ErrorIndicationLayoutHandler implements View.OnClickListener, ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener {

        private final TextView descriptionText;
        private final Button retryButton;
        private final ViewGroup additionalButtons;

        public ErrorIndicationLayoutHandler() {
            this.descriptionText = (TextView) UserInterface.findSubViewWithAssertion(errorIndicationLayout, R.id.description);
            this.retryButton = (Button) UserInterface.findSubViewWithAssertion(errorIndicationLayout, R.id.retryButton);
            this.additionalButtons = (ViewGroup) UserInterface.findSubViewWithAssertion(errorIndicationLayout, R.id.additionalButtons);
            this.retryButton.setOnClickListener(this);
            // Listens to every per-type coordinator, so an error from any tab replaces the whole
            // results view.
            for (ContactSearchCoordinator.ContactTypeSearchCoordinator contactTypeSearchCoordinator : contactSearchCoordinator.getCoveredContactTypeSearchCoordinators()) {
                contactTypeSearchCoordinator.addListener(this);
            }
        }

        @Override
        public void onContactListLoadingError(CrmErrors.CrmError error) {
            descriptionText.setText(error.getDescription());
            // Buttons from an earlier error are removed so actions do not pile up across errors.
            additionalButtons.removeAllViews();
            for (final Tasks.TaskError.ErrorAction action : error.getActions()) {
                Button button = new Button(additionalButtons.getContext());
                button.setText(action.getText());
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        action.handleAction();
                    }
                });
                LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                buttonLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
                additionalButtons.addView(button, buttonLayoutParams);
            }
            // The results stay hidden until retry is pressed or onResume reloads after settings.
            viewFlipper.setDisplayedChild(VIEW_FLIPPER_CHILD_ID_ERROR_INDICATION);
        }

        @Override
        public void onContactListUpdateStarted(ContactSearchCoordinator.ContactTypeSearchCoordinator contactTypeSearchCoordinator, boolean isSingleActiveRequest, boolean isInitialRequest, boolean willResetListStructure) {
            // nothing to do
        }

        @Override
        public void onContactListUpdateFinished(ContactSearchCoordinator.ContactTypeSearchCoordinator contactTypeSearchCoordinator, boolean wasSingleActiveRequest, boolean wasFinishedRequest, boolean wasResetOfListStructure) {
            // nothing to do
        }

        @Override
        public void onClick(View v) {
            // Only the retry button registers this listener, but the id is still checked.
            if (v.getId() == R.id.retryButton) {
                viewFlipper.setDisplayedChild(VIEW_FLIPPER_CHILD_ID_RESULT_INDICATION);
                contactSearchCoordinator.reload();
            }
        }
    }
}
