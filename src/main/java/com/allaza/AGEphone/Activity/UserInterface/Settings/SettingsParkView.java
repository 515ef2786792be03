/*
 * Settings sub-view that edits an ordered list of park slot names for the current profile. On
 * inflate it resolves a count path and a per-entry path, registers itself as a setting widget,
 * wires the add button and its text field, and installs an adapter that draws each name with a
 * live status icon and move and delete buttons. Every edit changes the in-memory parkSlots list
 * and then calls notifyDataSetChanged, which redraws the rows and recomputes the add button.
 * updateUsedSettings rebuilds the list from a count value and entries indexed 0 to count-1, and
 * fillSettingDataWithStoredSettings writes the list back in the same layout.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.LinearLayoutListView;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeArrayAdapter;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPathInconsistencyException;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;

public class SettingsParkView extends SettingsSubView implements SettingWidgetInterface, ParkManager.ParkSlotChangeListener {

    private static final String LOG_TAG = "SettingsParkView";

    /**
     * Path of the slot count value; it is setting identifier 0 and is read before any entries,
     * because it bounds the entry loops.
     */
    private IndexedPath settingIndexedPathParkSlotCount;
    /**
     * Base path for the entries; createIndexedPath(i) turns it into the path of slot i, so entry i
     * always pairs with list position i.
     */
    private BasicPath settingBasicPathParkSlotListEntry;
    private String settingName;

    /**
     * Ordered slot names shown in the list and written on save; the adapter reads this list
     * directly, so it is the only source of truth for rows.
     */
    private ArrayList<String> parkSlots = new ArrayList<String>();

    private LinearLayoutListView widgetParkSlotList;
    private SafeArrayAdapter<String> widgetParkSlotListAdapter;
    private EditText widgetNewParkSlotName;
    private ImageButton widgetNewParkSlotButton;

    public SettingsParkView(Context context) {
        super(context);
    }

    public SettingsParkView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public void onFinishInflate() {
        // Paths and title are resolved before registration and before the sub-views are looked up;
        // if a SettingBaseException is handled here, these fields stay null.
        SettingsAccessor setttingsAccessor = ApplicationBase.getSettingsAccessor();

        try {
            this.settingIndexedPathParkSlotCount = setttingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.PARK_SLOT_COUNT);
            this.settingBasicPathParkSlotListEntry = setttingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.PARK_SLOT_LIST_ENTRY);
            this.settingName = StringFormatter.getString(R.string.park_settings);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        SettingsSubView.registerSettingWidget(this);

        super.onFinishInflate();

        this.widgetParkSlotList = (LinearLayoutListView)UserInterface.findSubViewWithAssertion(this, R.id.ParkSlotList);
        this.widgetNewParkSlotName = (EditText)UserInterface.findSubViewWithAssertion(this, R.id.NewParkSlotName);
        this.widgetNewParkSlotButton = (ImageButton)UserInterface.findSubViewWithAssertion(this, R.id.NewParkSlotButton);

        this.widgetNewParkSlotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New park slot button activated");
                // The button is only enabled for non-empty text below the maximum count. Clearing
                // the field afterwards fires onTextChanged, which disables the button until new
                // text is typed.
                String parkSlotName = widgetNewParkSlotName.getText().toString();
                addSlot(parkSlotName);

                widgetNewParkSlotName.setText("");

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.widgetNewParkSlotName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence cs, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // Re-evaluated on each text change so the button follows whether the field is
                // empty.
                updateNewSlotButtonEnabledState();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // getItem and getCount are overridden to read parkSlots, so the rows follow that list and
        // nothing needs to be added to the adapter itself.
        this.widgetParkSlotListAdapter = new SafeArrayAdapter<String>(getContext(), R.layout.view_settings_park_slot_list_item, R.id.Name) {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                String parkSlotName = parkSlots.get(position);

                ImageButton buttonMoveUp = (ImageButton)UserInterface.findSubViewWithAssertion(view, R.id.MoveUpButton);
                ImageButton buttonMoveDown = (ImageButton)UserInterface.findSubViewWithAssertion(view, R.id.MoveDownButton);
                ImageView imageViewStatus = (ImageView)UserInterface.findSubViewWithAssertion(view, R.id.Status);
                TextView textViewName = (TextView)UserInterface.findSubViewWithAssertion(view, R.id.Name);
                ImageButton buttonDelete = (ImageButton)UserInterface.findSubViewWithAssertion(view, R.id.DeleteButton);

                textViewName.setText(parkSlotName);

                // Status is looked up by slot name and is null when the park manager has no data
                // for that name.
                ParkManager.ApplicationParkSlotData slotData = GlobalClassAccess.getParkManager().getParkSlotData(parkSlotName);

                // Unknown slots show the sync icon, unhandled states show no icon (-1)
                int statusImageResource = android.R.drawable.stat_notify_sync;

                // Example: a MONITORED or DEAD slot whose SIP state is EMPTY or OCCUPIED shows
                // star_on, with SIP state UNKNOWN it shows the error icon, a CREATED slot keeps
                // the sync icon, and any other state gets -1.
                if (slotData != null) {
                    switch (slotData.getState()) {
                        case CREATED:
                            break;

                        case MONITORED:
                        case DEAD:
                            switch (slotData.getSipState()) {
                                case UNKNOWN:
                                    statusImageResource = android.R.drawable.stat_notify_error;
                                    break;

                                case EMPTY:
                                case OCCUPIED:
                                    statusImageResource = android.R.drawable.star_on;
                                    break;

                                default:
                                    statusImageResource = -1;
                                    break;
                            }
                            break;

                        default:
                            statusImageResource = -1;
                            break;
                    }
                }

                imageViewStatus.setImageResource(statusImageResource);

                textViewName.setText(parkSlotName);

                // position is captured when the row is bound, so the first row gets no working up
                // button. For example, with three slots, row 0 has up disabled and row 2 has down
                // disabled.
                if (position > 0) {
                    buttonMoveUp.setEnabled(true);
                    buttonMoveUp.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (position > 0) {
                                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Up button activated");

                                // Swapping with the previous index moves this row up one place.
                                // The notify in swapSlots then rebinds every row with fresh
                                // positions.
                                swapSlots(position - 1, position);

                                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                            }
                        }
                    });
                }
                else {
                    buttonMoveUp.setEnabled(false);
                }

                // getCount here is the overridden one, so it equals parkSlots.size().
                if (position < getCount() - 1) {
                    buttonMoveDown.setEnabled(true);
                    buttonMoveDown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (position < getCount() - 1) {
                                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Down button activated");

                                swapSlots(position, position + 1);

                                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                            }
                        }
                    });
                }
                else {
                    buttonMoveDown.setEnabled(false);
                }

                buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Delete button activated");
                        // Removes by the bound position. The following notify rebinds the rows, so
                        // the listeners of later rows get their shifted positions.
                        deleteSlot(position);
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                return view;
            }

            @Override
            public String getItem(int position) throws IndexOutOfBoundsException {
                return parkSlots.get(position);
            }

            @Override
            public int getCount() {
                return parkSlots.size();
            }

            @Override
            public void notifyDataSetChanged() {
                // The list size may have crossed the maximum, so the add button is recomputed
                // after every data change.
                super.notifyDataSetChanged();
                updateNewSlotButtonEnabledState();
            }
        };

        this.widgetParkSlotList.setAdapter(this.widgetParkSlotListAdapter);
    }

    /**
     * Appends at the end. The empty-name and maximum-count limits apply only through the add
     * button's enabled state.
     */
    private void addSlot(String parkName) {
        this.parkSlots.add(parkName);
        this.widgetParkSlotListAdapter.notifyDataSetChanged();
    }

    private void deleteSlot(int index) {
        this.parkSlots.remove(index);
        this.widgetParkSlotListAdapter.notifyDataSetChanged();
    }

    /**
     * Both indices must be valid list positions, or get throws IndexOutOfBoundsException before
     * anything changes.
     */
    private void swapSlots(int index1, int index2) {
        String slot1Name = this.parkSlots.get(index1);
        String slot2Name = this.parkSlots.get(index2);

        this.parkSlots.set(index1, slot2Name);
        this.parkSlots.set(index2, slot1Name);

        this.widgetParkSlotListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The listener is registered only while the view is attached, so status updates redraw the
        // rows only when the view is in a window.
        GlobalClassAccess.getParkManager().addParkStatusChangedListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        // Unregistered before the superclass detaches, so no callback arrives during teardown.
        GlobalClassAccess.getParkManager().removeParkStatusChangedListener(this);
        super.onDetachedFromWindow();
    }

    // *********************************************************
    //
    //  SettingWidgetInterface
    //
    // *********************************************************

    @Override
    public String getTitle() {
        return this.settingName;
    }

    @Override
    public int getSettingIdentifierCount() {
        // Two identifiers: the count path at index 0 and the entry base path at index 1, matching
        // getSettingIdentifier.
        return 2;
    }

    @Override
    public MixedPath getSettingIdentifier(int index) throws IndexOutOfBoundsException {
        switch (index) {
            case 0:
                return new MixedPath(this.settingIndexedPathParkSlotCount);

            case 1:
                return new MixedPath(this.settingBasicPathParkSlotListEntry);

            default:
                throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public void lockSettingWidget() {
        // Passing false disables the add button whatever the text field holds.
        this.widgetParkSlotList.setEnabled(false);
        this.widgetNewParkSlotName.setEnabled(false);
        updateNewSlotButtonEnabledState(false);
    }

    @Override
    public void unlockSettingWidget() {
        this.widgetParkSlotList.setEnabled(true);
        this.widgetNewParkSlotName.setEnabled(true);
        // Passing true still leaves the button gated by the text and the slot count.
        updateNewSlotButtonEnabledState(true);
    }

    @Override
    public void highlightSettingWidget(IndexedPath baseKey) {

    }

    @Override
    public void unhighlightSettingWidget(IndexedPath baseKey) {

    }

    @Override
    public void unhighlightSettingWidget(MixedPath baseKey) {

    }

    @Override
    public String getSettingName(IndexedPath key) {
        return this.settingName;
    }

    @Override
    public void onSettingWidgetViewOpened() {

    }

    @Override
    public void onSettingWidgetViewClosed() {

    }

    @Override
    public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection queryGlobalSettingList, ProfileUniqueIdentifier profileIdentifier, ProfileSettings.ProfileSettingsQueryForValueCollection queryProfileSettingList, boolean useDefaultValues) {
        // The count comes from the default or the current profile value and decides how many entry
        // paths are queried. For example, a count of 3 queries the count path plus entries 0, 1
        // and 2. If an exception is handled, the paths added before it stay in the collection.
        int settingCount = 0;

        try {
            if (useDefaultValues)
                settingCount = ApplicationBase.getSettingsAccessor().readCurrentProfileIntDefaultValue(this.settingIndexedPathParkSlotCount);
            else
                settingCount = ApplicationBase.getSettingsAccessor().readCurrentProfileIntValue(this.settingIndexedPathParkSlotCount);

            queryProfileSettingList.addOrReplaceProfileSettingQueryForValue(profileIdentifier, this.settingIndexedPathParkSlotCount);

            for (int i = 0; i < settingCount; ++i) {
                IndexedPath settingEntry = this.settingBasicPathParkSlotListEntry.createIndexedPath(i);
                queryProfileSettingList.addOrReplaceProfileSettingQueryForValue(profileIdentifier, settingEntry);
            }
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection updateGlobalSettingList, ProfileUniqueIdentifier profileIdentifier, ProfileSettings.ProfileSettingsUpdateCollection updateProfileSettingList) {
        // The count written is the current list size, followed by one entry per position, so a
        // later load reads exactly these entries back in order.
        int count = this.parkSlots.size();
        updateProfileSettingList.addOrReplaceProfileSettingUpdate(profileIdentifier, this.settingIndexedPathParkSlotCount, count);
        ManagedLog.debugPrint(LOG_TAG, "count: %d", count);

        try {
            for (int i = 0; i < count; ++i) {
                updateProfileSettingList.addOrReplaceProfileSettingUpdate(profileIdentifier, this.settingBasicPathParkSlotListEntry.createIndexedPath(i), this.parkSlots.get(i));
                ManagedLog.debugPrint(LOG_TAG, "slot: %s", this.parkSlots.get(i));
            }
        } catch (SettingPathInconsistencyException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }
    }

    @Override
    public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileIdentifier, ProfileSettings.ProfileSettingsValueCollection profileSettings) {
        try {
            // The count is read before the list is cleared, so a missing count leaves the old list
            // in place. If an entry read fails, the list stays partly filled and the rows are not
            // notified.
            int parkSlotCount = profileSettings.getIntValue(profileIdentifier, this.settingIndexedPathParkSlotCount);

            this.parkSlots.clear();

            for (int i = 0; i < parkSlotCount; ++i) {
                String parkSlotValue = profileSettings.getStringValue(profileIdentifier, this.settingBasicPathParkSlotListEntry.createIndexedPath(i));
                this.parkSlots.add(parkSlotValue);
            }

            this.widgetParkSlotListAdapter.notifyDataSetChanged();
        } catch (Exceptions.SettingNotFoundException e) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Invalid indexed path setup (%s)", e.getUserErrorDescription());
        }
    }

    // *********************************************************
    //
    //  Helpers
    //
    // *********************************************************
    private void updateNewSlotButtonEnabledState() {
        // The text field's enabled flag serves as the lock state, so typing into a locked widget
        // never re-enables the button.
        updateNewSlotButtonEnabledState(this.widgetNewParkSlotName.isEnabled());
    }

    private void updateNewSlotButtonEnabledState(boolean enable) {
        if (enable) {
            // Enabled only with non-empty text and a list shorter than MAXIMUM_PARKSLOT_COUNT.
            // Once the size reaches that value, the button stays disabled even with text.
            if (this.widgetNewParkSlotName.getText().toString().length() != 0 && this.parkSlots.size() < ParkManager.MAXIMUM_PARKSLOT_COUNT)
                enable = true;
            else
                enable = false;
        }
        this.widgetNewParkSlotButton.setEnabled(enable);
    }

    @Override
    public void onParkSlotChanged(ParkManager.ParkSlotChangeType type, String parkName, ParkManager.ApplicationParkSlotData parkData) {
        // Every change type redraws all rows, which refreshes each status icon from the park
        // manager.
        this.widgetParkSlotListAdapter.notifyDataSetChanged();
    }
}
