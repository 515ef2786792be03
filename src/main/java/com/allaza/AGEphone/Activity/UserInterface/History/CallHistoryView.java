/*
 * Shows the call history as a list with a filter switch and a sort toggle in its header, a context
 * menu per entry and options-menu actions for deleting or sharing the whole history. The sort
 * order and filter are held in this view, mutated in place by the header controls, and handed to
 * the list adapter on each reloadList call. initialize must run before anything that reloads the
 * list or builds the options menu, because it creates the adapter they use. onGetFocus registers
 * the history observer, the contacts listener and the profile listener and then reloads.
 * onLoseFocus and onDetachedFromWindow both call dispose to remove them again.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

import android.content.Context;
import android.database.ContentObserver;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryChangeListener;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItem;
import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryDisplayItemsFilter;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.Fragments.BaseFragment;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.ContextMenuHandler;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.TabHostBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.BackgroundProgressLayer;
import com.allaza.AGEphone.Activity.UserInterface.Various.StateSwitcher;
import com.allaza.AGEphone.Activity.UserInterface.Various.ViewSwitcherWithTaskErrorIndication;
import com.allaza.AGEphone.Helper.CallInfoUtils;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ListLoadingInBatches;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Helper.Tasks;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CallHistoryView extends LinearLayout implements
        ContactAccessor.ContactsChangeListener,
        CallHistoryChangeListener,
        SettingsProfileRepository.CurrentSettingsProfileChangedListener,
        BaseFragment.FragmentContentViewInterface
{
    /**
     * Tag passed to every ManagedLog and ErrorManager call in this class.
     */
    private static final String LOG_TAG = "CallHistoryView";

    /**
     * Whether the call history view's entry context menu also includes an option to delete everything
     */
    public static boolean OFFER_DELETE_ALL_WITHIN_ENTRY_CONTEXT_MENU;

    /**
     * Newest entries come first by default. The sort button switches between this and DATE_ASC,
     * and the value is passed to the adapter when it is created and on every reload.
     */
    private CallHistoryDisplayItem.SortType currentSortType = CallHistoryDisplayItem.SortType.DATE_DESC;
    /**
     * One filter instance for the view's whole life. Filter states change it in place, and the
     * adapter sees those changes only when reloadList hands it over again.
     */
    private CallHistoryDisplayItemsFilter callHistoryDisplayItemsFilter = new CallHistoryDisplayItemsFilter();
    /**
     * Stays null until initialize runs, so reloadList and onCreateOptionsMenu depend on initialize
     * having been called first.
     */
    protected CallHistoryViewListAdapter callHistoryListAdapter;
    protected CustomListView callHistoryList;
    /**
     * Own attach flag, returned by the isAttachedToWindow override in place of the framework's
     * answer.
     */
    private boolean isAttachedToWindow = false;
    /**
     * Color resource id used to tint the header buttons. Each refresh first resets it to the
     * default profile color and then replaces it with the current profile's color.
     */
    private int themeColorId;
    /**
     * Created in initialize and registered in onViewOpen. dispose checks it for null because a
     * detach can happen before initialize.
     */
    private ContentObserver callHistoryObserver;

    // some UI components
    private ViewSwitcherWithTaskErrorIndication errorIndicationSwitcher;
    private BackgroundProgressLayer backgroundProgressLayer;
    /**
     * Header control whose current state string selects a FilterState. Its children are Buttons
     * whose tags are compared with that string to find the selected one.
     */
    private StateSwitcher filterSwitch;
    private CustomButton sortHistoryItem;

    public CallHistoryView(Context context)
    {
        // Delegates with no attributes, so the layout is inflated the same way as when created
        // from XML.
        this(context, null);
    }

    public CallHistoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // check for required preconditions
        if (AGEphoneProfile.isDebug() && !AGEphoneProfile.useCallHistory())
        {
            // Only in debug builds, showing this view while the profile disables call history
            // fails fast. Release builds carry on.
            throw new RuntimeException();
        }

        // Inflation in the constructor causes onFinishInflate to run on this view, which binds the
        // subviews and wires the header listeners.
        loadContentLayout(context);
    }

    protected void loadContentLayout(Context context)
    {
        // Attaches the inflated layout directly to this LinearLayout (attachToRoot is true).
        // Subclasses can override loadContentLayout to use a different layout that has the same
        // view ids.
        LayoutInflater.from(context).inflate(R.layout.view_callhistory_contents, this, true);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup asserts that the id exists in the inflated layout, so a layout missing one
        // of these views fails here, not later.
        errorIndicationSwitcher = (ViewSwitcherWithTaskErrorIndication)UserInterface.findSubViewWithAssertion(this, R.id.ErrorIndicationSwitcher);
        callHistoryList = (CustomListView)UserInterface.findSubViewWithAssertion(this, R.id.CallHistoryViewList);
        backgroundProgressLayer = (BackgroundProgressLayer)UserInterface.findSubViewWithAssertion(this, R.id.ProgressLayer);
        filterSwitch = (StateSwitcher)UserInterface.findSubViewWithAssertion(this, R.id.CallHistoryViewFilterSwitch);
        sortHistoryItem = (CustomButton)UserInterface.findSubViewWithAssertion(this, R.id.CallHistoryViewSort);

        // On each filter change the filter is updated, the theme color is re-read, the button text
        // colors are refreshed and the list reloads.
        filterSwitch.setOnStateChangedListener(new StateSwitcher.OnStateChangedListener() {
            @Override
            public void onStateChanged() {
                // Null when the switch reports a state string that no FilterState recognises.
                FilterStateInterface currentState = FilterState.valueIfContainsStateString(filterSwitch.getCurrentState());
                if (currentState != null)
                    currentState.onStateChanged(callHistoryDisplayItemsFilter);
                else{
                    // make sure behavior is consistent when the state is unknown
                    callHistoryDisplayItemsFilter.clearCallDirectionCondition();
                    // With an unknown state, both the direction condition and the recording
                    // condition are dropped.
                    callHistoryDisplayItemsFilter.clearHasRecordingFileConditions();
                }

                // The default is set before the lookup, so a failed profile lookup still leaves a
                // usable color id.
                themeColorId = R.color.profile_default_theme_color;
                try {
                    ManagedLog.d(LOG_TAG, "onFinishInflate");
                    // Throws ObjectNotAccessibleException when there is no current profile, and
                    // then the default color set above stays in place.
                    themeColorId = SettingsProfileRepository.getCurrentProfile().getProfileThemeColorId();
                } catch (ObjectNotAccessibleException e) {
                    ErrorManager.handleKnownException(ErrorManager.KnownIssueType.NO_CURRENT_PROFILE_IN_CALL_HISTORY_VIEW_ON_STATE_CHANGED,
                            ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                }
                // Only text colors change on a filter switch. The selected button's text takes the
                // header background color, and backgrounds are left alone.
                updateHeaderChildItemsFontColor();

                reloadList();
            }
        });

        sortHistoryItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches between the two date orders, and the label is set to the newly chosen
                // order. Example: starting from DATE_DESC, one click sets DATE_ASC with the "asc"
                // label, and a second click restores DATE_DESC. Any other sort type is left
                // unchanged but still reloads.
                switch (currentSortType) {
                    case DATE_ASC:
                        sortHistoryItem.setText(StringFormatter.getString(R.string.history_header_order_desc));
                        currentSortType = CallHistoryDisplayItem.SortType.DATE_DESC;
                        break;
                    case DATE_DESC:
                        sortHistoryItem.setText(StringFormatter.getString(R.string.history_header_order_asc));
                        currentSortType = CallHistoryDisplayItem.SortType.DATE_ASC;
                        break;
                }
                reloadList();
            }
        });
    }

    /**
     * Passes the current sort type and the shared filter to the adapter, which reloads its data
     * from them.
     */
    private void reloadList() {
        callHistoryListAdapter.reloadList(currentSortType, callHistoryDisplayItemsFilter);
    }

    @Override
    public void initialize(Context context)
    {
        // initialize list
        callHistoryListAdapter = new CallHistoryViewListAdapter(context, currentSortType, callHistoryDisplayItemsFilter);
        // Only two callbacks act here: a loading error shows an error panel with a retry action,
        // and a new load request hides that panel again.
        callHistoryListAdapter.addUpdateListener(new ListLoadingInBatches.ListLoadingInBatchesUpdateListener<CallHistoryDisplayItem>() {
            @Override
            public void onListLoadingError(ListLoadingInBatches<CallHistoryDisplayItem> listLoadingHelper, Tasks.TaskError error) {
                List<Tasks.TaskError.ErrorAction> errorActions = new LinkedList<>();
                errorActions.add(new Tasks.TaskError.ErrorAction() {
                    @Override
                    public String getText()
                    {
                        // The retry action's label comes from the address book's "try again"
                        // string resource.
                        return StringFormatter.getString(R.string.agephone_crm_address_book_error_try_again);
                    }

                    @Override
                    public void handleAction()
                    {
                        // Retrying reloads with the sort type and filter in force when the button
                        // is pressed, not those in force when the error occurred.
                        reloadList();
                    }
                });
                // Replaces the list area with the error and its single retry action.
                errorIndicationSwitcher.showError(error, errorActions);
            }

            @Override
            public void onListLoadingStateChanged(ListLoadingInBatches<CallHistoryDisplayItem> listLoadingHelper, ListLoadingInBatches.ListLoadingState newState) {
            }

            @Override
            public void onListUpdated(ListLoadingInBatches<CallHistoryDisplayItem> listLoadingHelper, int updatedListEntryIndexStart, int updatedListEntryIndexCount) {
            }

            @Override
            public void onListUpdateRequested(ListLoadingInBatches<CallHistoryDisplayItem> listLoadingHelper, int startingListIndex) {
                // Called when a batch load starts, including one started by retry, so a stale
                // error disappears as soon as loading resumes.
                errorIndicationSwitcher.hideError();
            }
        });
        callHistoryList.setAdapter(callHistoryListAdapter);
        // The context menu is built fresh each time it opens, from the entry at the touched list
        // position.
        UserInterface.registerForContextMenu(callHistoryList, new ContextMenuHandler() {
            @Override
            public void onCreateContextMenu(ContextMenu menu, View activatingView, ContextMenu.ContextMenuInfo menuInfo) {
                // The menu is registered on a list, so its info is an AdapterContextMenuInfo whose
                // position indexes the adapter.
                AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
                CallHistoryDisplayItem historyItem = callHistoryListAdapter.getItem(info.position);

                // build context menu
                final PendingOperation<ContactData> contactDataOperation = historyItem.getContactData(); // NOTE: do not retrieve the value (and thus wait for it) at this point yet!
                // Uses the contact's display name only if the contact lookup already holds a valid
                // value. Otherwise it falls back to the current value of the remote screen info,
                // without waiting for either one.
                if (contactDataOperation.getCurrentValue() != null && contactDataOperation.getCurrentValue().isValid()) {
                    menu.setHeaderTitle(contactDataOperation.getCurrentValue().generateDisplayName());
                }
                else {
                    menu.setHeaderTitle(historyItem.getRemoteHistoryScreenInfo().getCurrentValue());
                }

                // Collects the items that are turned off below for reserved remote users: call,
                // add-number and create-contact. View, recording, deletion and cancel items are
                // not collected.
                List<MenuItem> buildMenuItems = new ArrayList<>();

                // call contact
                MenuItem callContactMenuItem = menu.add(Menu.NONE,
                        HistoryMenuItem.CALL_CONTACT.getItemId(),
                        Menu.NONE,
                        StringFormatter.getString(R.string.call_format_string, historyItem.getNumberToDialFromHistory()));
                buildMenuItems.add(callContactMenuItem);

                // A lookup that is still running is treated as a probable contact and offers
                // "view". A finished lookup with an invalid contact offers the add-number and
                // create-contact choices instead.
                if (!contactDataOperation.isDone() || contactDataOperation.getCurrentValue().isValid()){
                    // contact still loading or valid

                    // view contact
                    ContactSourceInterface contactSourceInterface = ContactAccessor.getCurrentContactSource();
                    // View contact appears only when the profile allows it and the current contact
                    // source can display contacts.
                    if (AGEphoneProfile.canViewContactOnMenuInHistory()
                        && contactSourceInterface.supportsViewingContacts()){
                        final MenuItem viewContactMenuItem = menu.add(Menu.NONE,
                                HistoryMenuItem.VIEW_CONTACT.getItemId(),
                                Menu.NONE,
                                HistoryMenuItem.VIEW_CONTACT.getTitle());

                        // keep the menu item disabled while the operation is still running
                        if (!contactDataOperation.isDone()){
                            // The item stays disabled until the lookup finishes. The callback then
                            // enables it on the main thread, whatever contact the lookup returned.
                            viewContactMenuItem.setEnabled(false);
                            contactDataOperation.addCallbackTriggeredOnMainThread(new PendingOperation.PendingOperationFinishedCallback<ContactData>() {
                                @Override
                                public void onPendingOperationFinished(PendingOperation<ContactData> contactDataPendingOperation, ContactData contactData) {
                                    viewContactMenuItem.setEnabled(true);
                                }
                            });
                        }
                    }
                }
                else{

                    // add number to existing contact
                    if (AGEphoneProfile.canEditAddressBook()
                            && ContactAccessor.getCurrentContactSource().supportsAddingNumberToContacts()){
                        // Offered only when the profile allows address book editing and the
                        // contact source supports adding a number to an existing contact.
                        MenuItem addNumberToContactMenuItem = menu.add(Menu.NONE,
                                HistoryMenuItem.ADD_NUMBER_TO_CONTACT.getItemId(),
                                Menu.NONE,
                                HistoryMenuItem.ADD_NUMBER_TO_CONTACT.getTitle());
                        buildMenuItems.add(addNumberToContactMenuItem);
                    }

                    // create new contact
                    if (AGEphoneProfile.canEditAddressBook()
                            && ContactAccessor.getCurrentContactSource().supportsCreatingContacts()){
                        // Offered under the same editing permission, when the contact source
                        // supports creating contacts.
                        MenuItem createContactMenuItem = menu.add(Menu.NONE,
                                HistoryMenuItem.CREATE_CONTACT.getItemId(),
                                Menu.NONE,
                                HistoryMenuItem.CREATE_CONTACT.getTitle());
                        buildMenuItems.add(createContactMenuItem);
                    }
                }

                // Play, delete and share recording are added together and only for entries that
                // have a recording file.
                if (historyItem.hasRecordingFile()){

                    // play recording
                    menu.add(Menu.NONE,
                            HistoryMenuItem.PLAY_RECORDING.getItemId(),
                            Menu.NONE,
                            HistoryMenuItem.PLAY_RECORDING.getTitle());

                    // delete recording
                    menu.add(Menu.NONE,
                            HistoryMenuItem.DELETE_RECORDING.getItemId(),
                            Menu.NONE,
                            HistoryMenuItem.DELETE_RECORDING.getTitle());

                    // share recording
                    menu.add(Menu.NONE,
                            HistoryMenuItem.SHARE_RECORDING.getItemId(),
                            Menu.NONE,
                            HistoryMenuItem.SHARE_RECORDING.getTitle());
                }

                // All deletion entries depend on the profile permission. Single-entry deletion
                // also depends on the call history mode supporting it.
                if (AGEphoneProfile.enableCallHistoryDeletion()){

                    // individual deletion
                    if (CallHistoryAccessor.getCallHistoryMode().supportsEntryDeletion()){
                        menu.add(Menu.NONE,
                                HistoryMenuItem.DELETE_ITEM.getItemId(),
                                Menu.NONE,
                                HistoryMenuItem.DELETE_ITEM.getTitle());
                    }

                    // global deletion
                    if (OFFER_DELETE_ALL_WITHIN_ENTRY_CONTEXT_MENU){
                        // The static flag is read each time the menu opens, so changing it affects
                        // the next menu shown.
                        menu.add(Menu.NONE,
                                HistoryMenuItem.DELETE_ALL.getItemId(),
                                Menu.NONE,
                                HistoryMenuItem.DELETE_ALL.getTitle());
                    }
                }

                // cancel
                menu.add(R.string.cancel);

                // disable menu-items if item is reserved-remote-user
                if (CallInfoUtils.isReservedRemoteUserId(historyItem.getNumberToDialFromHistory())){
                    // The items stay visible but disabled, so a reserved remote user can't be
                    // called or saved as a contact from this menu.
                    for (MenuItem menuItem : buildMenuItems) {
                        menuItem.setEnabled(false);
                    }
                }
            }

            @Override
            public boolean onContextItemSelected(MenuItem item) {
                // Null when the id matches no HistoryMenuItem, for example the cancel entry. In
                // that case false is returned and the selection is not consumed here.
                HistoryMenuItemInterface menuAction = HistoryMenuItem.valueIfContainsItemId(item.getItemId());
                if (menuAction != null){
                    // The entry is looked up again from the selected item's menu info, so the
                    // action uses the adapter's item at that position when the item is chosen.
                    AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
                    CallHistoryDisplayItem historyEntry = callHistoryListAdapter.getItem(info.position);
                    menuAction.onMenuItemSelected(CallHistoryView.this, historyEntry);
                    return true;
                }
                return false;
            }

            @Override
            public void onContextMenuClosed(Menu menu) {

            }
        });
        // Two click modes: one-click dialing (or playback), or opening the context menu at the tap
        // point.
        if (AGEphoneProfile.enableOneClickDialFromHistory())
        {
            callHistoryList.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
                ManagedLog.i(LOG_TAG, "History item clicked (%d)", position);
                // Guards against negative positions before indexing the adapter.
                if (position >= 0)
                {
                    CallHistoryDisplayItem item = callHistoryListAdapter.getItem(position);
                    // getItem can return null if the list changed under the click, and then the
                    // error is reported instead of placing a call.
                    if (item != null)
                    {
                        // When the profile enables it, an entry with a recording is played instead
                        // of dialed.
                        if (AGEphoneProfile.enablePlayRecordedMessageOnHistoryItemClick() && item.hasRecordingFile())
                        {
                            ManagedLog.i(LOG_TAG, "Playing history recording");
                            HistoryMenuItem.playRecording(this, item);
                        }
                        else
                        {
                            // allow only a successful call, if it is not reserved-remote-user
                            if (!CallInfoUtils.isReservedRemoteUserId(item
                                    .getNumberToDialFromHistory()))
                            {
                                ManagedLog.i(LOG_TAG, "Calling history item");
                                // Reserved remote users are never dialed by a click.
                                callHistoryItem(item);
                            }
                        }
                    }
                    else
                    {
                        ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR
                                , LOG_TAG
                                , "history item is not available anymore, cannot place call");
                    }
                }
            });
        } else {
            // Remember the touch position so that the context menu can be opened under the pointer (API 24+).

            final PointF touchPoint = new PointF(Float.NaN, Float.NaN);

            // Records the raw screen position of every touch-down. Returning false leaves
            // scrolling and item clicks to the list.
            callHistoryList.setOnTouchListener((v, event) -> {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    touchPoint.set(event.getRawX(), event.getRawY());
                }
                return false;
            });

            callHistoryList.setOnItemClickListener((parent, view, position, id) -> {
                // The NaN check skips the positioned menu until at least one touch-down has been
                // recorded. Before API 24 the plain overload is used.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !Float.isNaN(touchPoint.x) && !Float.isNaN(touchPoint.y)) {
                    final int[] location = new int[2];
                    parent.getLocationOnScreen(location);
                    // showContextMenu(x, y) takes coordinates relative to the list, so the list's
                    // screen position is subtracted. Example: a touch at raw (300, 900) on a list
                    // at screen (0, 200) opens the menu at (300, 700).
                    parent.showContextMenu(touchPoint.x - location[0], touchPoint.y - location[1]);
                } else {
                    view.showContextMenu();
                }
            });
        }

        // listen for changes of the phone's call history
        callHistoryObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            // The Handler is bound to the main looper, so onChange, and therefore the reload, runs
            // on the UI thread.
            @Override
            public void onChange(boolean selfChange) {
                onCallHistoryChanged();
            }
        };
    }

    /**
     * Dials the entry's history number through the global call manager, with no reserved-user
     * check of its own.
     */
    public void callHistoryItem(CallHistoryDisplayItem callHistoryDisplayItem){
        String remote = callHistoryDisplayItem.getNumberToDialFromHistory();
        GlobalClassAccess.getCallManager().call(remote);
    }

    private void onViewOpen(){
        // Order matters: the listeners are registered before the first reload, so changes arriving
        // during loading trigger another reload instead of being missed.
        ManagedLog.v(LOG_TAG, "onViewOpen");

        // observe changes in the call history database
        CallHistoryAccessor.registerObserver(callHistoryObserver);

        // subscribe to contact source events
        ContactAccessor.addContactsChangeListener(this);

        // Profile changes re-tint the header while the view is open.
        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);

        // update the list
        onCallHistoryChanged();

        // update actual state of the filterSwitch
        filterSwitch.onViewOpen();

        // update header item views
        themeColorId = R.color.profile_default_theme_color;
        // Same default-then-profile pattern as the filter listener, but a failure is logged as a
        // plain error.
        try {
            themeColorId = SettingsProfileRepository.getCurrentProfile().getProfileThemeColorId();
        } catch (ObjectNotAccessibleException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "%s", e.getMessage());
            e.printStackTrace();
        }
        // Refreshes backgrounds, text colors and the sort button together, unlike the filter
        // listener, which updates only text colors.
        updateHeaderChildItemViews();
    }

    /**
     * The text color and a SRC_ATOP tint on the existing background drawable both use the theme
     * color.
     */
    private void updateSortHistoryItemColor() {
        int color = getResources().getColor(themeColorId);
        sortHistoryItem.setTextColor(color);
        Drawable backgroundDrawable = sortHistoryItem.getBackground();
        backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        sortHistoryItem.setBackground(backgroundDrawable);
    }

    /**
     * The button whose tag equals the switch's current state counts as selected. Its text uses the
     * header background color and every other button uses the theme color.
     */
    private void updateHeaderChildItemFontColor(Button headerItem) {
        String currentStateTag = filterSwitch.getCurrentState();
        if(headerItem.getTag().equals(currentStateTag))
            headerItem.setTextColor(getResources().getColor(R.color.view_header_background));
        else
            headerItem.setTextColor(getResources().getColor(themeColorId));
    }

    /**
     * Tints the existing background in place and sets it back on the button.
     */
    private void updateHeaderChildItemBackground(Button headerItem) {
        int color = getResources().getColor(themeColorId);
        Drawable backgroundDrawable = headerItem.getBackground();
        backgroundDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
        headerItem.setBackground(backgroundDrawable);
    }

    private void updateHeaderChildItemsFontColor() {
        // Every child of the filter switch is cast to Button.
        for (int i = 0; i < filterSwitch.getChildCount(); i++)
        {
            Button headerItem = (Button)filterSwitch.getChildAt(i);
            updateHeaderChildItemFontColor(headerItem);
        }
    }

    private void updateHeaderChildItemViews() {
        ManagedLog.d(LOG_TAG, "updateHeaderItemViews");
        // Walks all filter buttons and then tints the sort button as well.
        for (int i = 0; i < filterSwitch.getChildCount(); i++)
        {
            Button headerItem = (Button)filterSwitch.getChildAt(i);
            updateHeaderChildItemBackground(headerItem);
            updateHeaderChildItemFontColor(headerItem);
        }
        updateSortHistoryItemColor();
    }

    /**
     * Fades the progress layer in or out instead of switching it abruptly.
     */
    public void setVisibilityProgress(boolean isVisible){
        if (isVisible)
            backgroundProgressLayer.setVisibilityWithFading(VISIBLE);
        else
            backgroundProgressLayer.setVisibilityWithFading(GONE);
    }

    private void onViewClose(){
        ManagedLog.v(LOG_TAG, "onViewClose");
        // Shares dispose with the detach path, so losing focus also unregisters every listener.
        dispose();

        // hide progress always even if not necessary just for sure
        backgroundProgressLayer.setVisibility(GONE, true);
    }

    /**
     * Reflects only the attach and detach callbacks of this class.
     */
    @Override
    public boolean isAttachedToWindow() {
        return isAttachedToWindow;
    }

    @Override
    protected void onAttachedToWindow() {
        ManagedLog.v(LOG_TAG, "onAttachedToWindow");
        // The flag is set before super, so code reached from the super call already sees it as
        // attached.
        isAttachedToWindow = true;
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        ManagedLog.v(LOG_TAG, "onDetachedFromWindow");
        isAttachedToWindow = false;
        super.onDetachedFromWindow();
        // Releases the listeners even when no focus loss was reported first, so dispose may run
        // more than once.
        dispose();
    }

    private void dispose(){
        // unsubscribe from contact source events
        ContactAccessor.removeContactsChangeListener(this);

        // stop listening to profile changes
        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);

        // stop listening to call history
        if (callHistoryObserver != null){
            // Only an observer that initialize has created is unregistered.
            CallHistoryAccessor.unregisterObserver(callHistoryObserver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater){
        // Ignores the inflater and builds items by code.
        onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Delete-all needs both the profile permission and a non-empty list. The count is the
        // adapter's count when the menu is built.
        if (AGEphoneProfile.enableCallHistoryDeletion() && callHistoryListAdapter.getCount() > 0){
            MenuItem menuItem = menu.add(HistoryMenuItem.DELETE_ALL.getTitle());
            menuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemDeleteAll));
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    // A null entry is passed because the action applies to the whole history.
                    HistoryMenuItem.DELETE_ALL.onMenuItemSelected(CallHistoryView.this, null);
                    return true;
                }
            });
        }
        // Sharing is offered whenever the list has entries, with no permission check.
        if (callHistoryListAdapter.getCount() > 0)
        {
            MenuItem menuItem = menu.add(HistoryMenuItem.SHARE.getTitle());
            menuItem.setIcon(android.R.drawable.ic_menu_share);
            menuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem)
                {
                    HistoryMenuItem.SHARE.onMenuItemSelected(CallHistoryView.this, null);
                    return true;
                }
            });
        }
        // The shared tab items are appended after the history-specific ones.
        TabHostBaseView.addCommonItemsToOptionsMenu(menu);

        return true;
    }

    @Override
    public void onOptionsMenuClosed(Menu menu){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // Items in this menu use their own click listeners, so nothing is handled here.
        return false;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item){
        // Context selections are handled by the handler registered in initialize, not here.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){

    }

    /**
     * Nothing to register for this view.
     */
    @Override
    public void registerViewHierarchy() {

    }

    /**
     * Contacts change listener implementation
     */
    @Override
    public void onContactsChange(boolean selfChange) {
        // Entries carry contact data, so a contact change reloads the whole list.
        onCallHistoryChanged();
    }

    @Override
    public void onCurrentSettingsProfileChanged(SettingsProfile oldCurrentSettingsProfile, SettingsProfile newCurrentSettingsProfile) {
        // A null new profile is ignored, and the previous theme color stays.
        if (newCurrentSettingsProfile != null){
            ManagedLog.d(LOG_TAG, "onCurrentSettingsProfileChanged");
            themeColorId = newCurrentSettingsProfile.getProfileThemeColorId();
            updateHeaderChildItemViews();
        }
    }

    /**
     * Shared by the content observer and the contact listener. Every change reloads the full list
     * with the current sort type and filter.
     */
    @Override
    public void onCallHistoryChanged() {
        // update list to current call history
        reloadList();
    }

    @Override
    public void onGetFocus() {
        // Focus changes are the open and close points of this view's subscriptions.
        onViewOpen();
    }

    @Override
    public void onLoseFocus() {
        onViewClose();
    }

    @Override
    public void openSubView(int subViewId) throws IndexOutOfBoundsException {
        // Only sub view 0 is accepted, and it does nothing. Any other id throws.
        switch (subViewId)
        {
            case 0:
                break;
            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public boolean handleSettingsHeaderDoneButtonPressed() {
        // ignored
        return false;
    }
}
