/*
 * Shows one log file as a list row: its name, size in KB and timestamp, with a checkbox. Child
 * views are looked up in onFinishInflate, so initialize can run only after inflation. Checkbox
 * changes are written into the bound LogManagerItemData and then reported to the listener. A tap
 * on the row opens the context menu and does not toggle the checkbox.
 */
package com.allaza.AGEphone.Activity.UserInterface.LogManager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

public class LogManagerItemView extends ConstraintLayout implements View.OnClickListener, CompoundButton.OnCheckedChangeListener
{
    private final static String LOG_TAG = "LogManagerItemView";

    /**
     * Starts as an empty placeholder so a checkbox event before initialize still has an object to
     * write into.
     */
    private LogManagerItemData itemData = new LogManagerItemData();

    private CheckBox checkbox;
    private TextView name;
    private TextView size;
    private TextView timestamp;

    /**
     * Receives every checkbox change; it stays null until initialize, and then changes are only
     * stored.
     */
    private OnLogManagerItemSelectionChangedListener listener = null;

    public interface OnLogManagerItemSelectionChangedListener
    {
        void onLogManagerItemSelectionChanged();
    }

    public LogManagerItemView(Context context)
    {
        super(context);
    }

    public LogManagerItemView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        checkbox = (CheckBox) UserInterface.findSubViewWithAssertion(this, R.id.logManagerItemCheckbox);
        name = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.logManagerItemName);
        size = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.logManagerItemSize);
        timestamp = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.logManagerItemTimestamp);

        // Registered once per inflated view; a recycled row keeps this wiring, and initialize only
        // swaps the data and listener it uses.
        checkbox.setOnCheckedChangeListener(this);
        setOnClickListener(this);
    }

    public void initialize(LogManagerItemData itemData, OnLogManagerItemSelectionChangedListener listener)
    {
        this.listener = listener;
        // The new data and listener are stored before the checkbox is set, because setChecked
        // fires onCheckedChanged when the state differs; that callback then writes the same value
        // back into the new item and notifies the new listener.
        this.itemData = itemData;

        name.setText(itemData.getName());
        size.setText(this.itemData.getSizeTextInKb());
        timestamp.setText(itemData.getTimestampString());
        checkbox.setChecked(this.itemData.isChecked());
    }

    // ////////////////////////////////////////////////
    // View.OnClickListener
    // ////////////////////////////////////////////////

    @Override
    public void onClick(View v)
    {
        ManagedLog.v(LOG_TAG, "Item %s was clicked.", itemData.getName());

        // A tap opens the activity's context menu (share or delete this file) instead of toggling
        // the checkbox.
        showContextMenu();
    }

    // ////////////////////////////////////////////////
    // CompoundButton.OnCheckedChangeListener
    // ////////////////////////////////////////////////

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
    {
        // The change is written into the object passed to initialize, so anything else holding
        // that object sees the new selection.
        itemData.setChecked(isChecked);

        if (listener != null)
        {
            listener.onLogManagerItemSelectionChanged();
        }
    }
}
