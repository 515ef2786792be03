/*
 * Wraps a single CheckBox as a sub-widget bound to one boolean setting. The fill methods copy the
 * current checked state into a global or profile update collection under the given path. The
 * update methods set the check box from a stored boolean and report conversion failures through
 * ErrorManager. Lock, unlock, highlight and unhighlight only change the check box's enabled state
 * or text colour.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class CheckBoxSettingSubWidget extends SettingSubWidget
{
    private static final String LOG_TAG = "CheckBoxSettingSubWidget";

    /**
     * Assigned once in the constructor and never replaced, so every method can use it directly.
     */
    private CheckBox checkBox;

    public CheckBoxSettingSubWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // get xml attributes and read the checkbox id
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSettingSubWidget);

        // Defaults to View.NO_ID, so a missing attribute leaves the checkbox
        // without an id.
        int checkBoxId        = typedArray.getResourceId(R.styleable.CheckBoxSettingSubWidget_checkBoxId, NO_ID);

        typedArray.recycle();

        // create internal checkbox to display
        checkBox = new CheckBox(context, attrs);
        // The check box was built from the same attrs as this layout, so besides attributes such
        // as its text it also read this widget's id; setting checkBoxId here replaces that id.
        checkBox.setId(checkBoxId);

        // add checkbox to layout
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Added after the base constructor has run, so it appears below any explanation bar.
        addView(checkBox, layoutParams);
    }

    @Override
    public void lockWidget()
    {
        checkBox.setEnabled(false);
    }

    @Override
    public void unlockWidget()
    {
        checkBox.setEnabled(true);
    }

    @Override
    public void highlightWidget()
    {
        // Highlighting is shown only by text colour: red here, black in unhighlightWidget.
        checkBox.setTextColor(Color.RED);
    }

    @Override
    public void unhighlightWidget()
    {
        checkBox.setTextColor(Color.BLACK);
    }

    /**
     * Nothing happens when the containing view opens or closes; the check box keeps its state.
     */
    @Override
    public void onViewOpened()
    {
    }

    @Override
    public void onViewClosed()
    {
    }

    /**
     * Writes the check box's current state, not a previously stored one, into the update
     * collection under settingIdentifier.
     */
    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // update value in global settings update collection
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // update value in profile settings update collection
        profileSettingValues.addProfileSettingUpdate(profileUniqueId, settingIdentifier, getValue());
    }

    /**
     * A stored value that cannot be read as boolean is reported and leaves the check box
     * unchanged; SettingNotFoundException still reaches the caller.
     */
    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // update value with setting from global settings value collection
        try
        {
            // setChecked notifies a listener set through setCheckBoxOnCheckedChangeListener
            // whenever the state actually changes, so loading stored values can trigger it.
            setValue(globalSettings.getBooleanValue(settingIdentifier));
        }
        catch(ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // update value with setting from profile settings value collection
        try
        {
            setValue(profileSettings.getBooleanValue(profileUniqueId, settingIdentifier));
        }
        catch(ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * The listener fires for user taps as well as for changes made by the update methods.
     */
    public void setCheckBoxOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener changeListener)
    {
        // register listener to the internal checkbox
        checkBox.setOnCheckedChangeListener(changeListener);
    }

    public boolean getValue()
    {
        // return the current value of the internal checkbox
        return checkBox.isChecked();
    }

    private void setValue(boolean newValue)
    {
        // set new value to internal checkbox
        checkBox.setChecked(newValue);
    }

    /**
     * Same result as getValue.
     */
    public boolean isChecked()
    {
        return checkBox.isChecked();
    }
}
