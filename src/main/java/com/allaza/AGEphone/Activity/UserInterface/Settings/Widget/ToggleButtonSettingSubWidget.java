/*
 * A boolean setting sub-widget built on a single CustomToggleButton, whose checked flag is the
 * only place the value lives. Loading goes through updateUsedSettings, which reads a boolean from
 * the global or profile settings into the button. Saving goes through
 * fillSettingDataWithStoredSettings, which adds the button's current state as an update for the
 * same path. Lock and unlock switch the button's enabled state. Highlight colours its text red.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomToggleButton;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class ToggleButtonSettingSubWidget extends SettingSubWidget
{
    private final static String LOG_TAG = "ToggleButtonSettingSubWidget";

    /**
     * No separate field caches the value; every read and write goes through this button's checked
     * state.
     */
    private CustomToggleButton toggleButton;

    public ToggleButtonSettingSubWidget(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Load attributes
        TypedArray a =
                context.obtainStyledAttributes(
                        attributeSet,
                        R.styleable.ToggleButtonSettingSubWidget
                );

        // If the attribute is absent the id is View.NO_ID, so the button
        // gets no id.
        int toggleButtonId = a.getResourceId(R.styleable.ToggleButtonSettingSubWidget_toggleButtonId, NO_ID);

        // Free TypedArray
        a.recycle();

        // Create toggle button widget
        toggleButton = new CustomToggleButton(context, attributeSet);
        toggleButton.setId(toggleButtonId);
        toggleButton.setSingleLine();

        // Create layout
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Add to layout
        addView(toggleButton, params);
    }

    @Override
    public void lockWidget()
    {
        toggleButton.setEnabled(false);
    }

    @Override
    public void unlockWidget()
    {
        toggleButton.setEnabled(true);
    }

    @Override
    public void highlightWidget()
    {
        // Unhighlighting sets black directly rather than restoring an earlier colour, so a button
        // given another text colour in XML turns black after the first highlight cycle.
        toggleButton.setTextColor(Color.RED);
    }

    @Override
    public void unhighlightWidget()
    {
        toggleButton.setTextColor(Color.BLACK);
    }

    /***
     * Activity Visible Functions
     */

    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // The update carries whatever the button shows at save time, including toggles the user
        // has not confirmed in any other way.
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        profileSettingValues.addProfileSettingUpdate(profileUniqueId, settingIdentifier, getValue());
    }

    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        try
        {
            // A stored value that cannot be converted to a boolean is reported as an error, and
            // the button keeps its previous state. SettingNotFoundException is not caught and goes
            // to the caller.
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
        try
        {
            // This works the same as the global overload, but reads the value for the given
            // profile.
            setValue(profileSettings.getBooleanValue(profileUniqueId, settingIdentifier));
        }
        catch(ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    public void onViewOpened()
    {
    }

    @Override
    public void onViewClosed()
    {
    }

    /***
     * Local Functions
     */

    private boolean getValue()
    {
        return toggleButton.isChecked();
    }

    private void setValue(boolean newValue)
    {
        // CompoundButton.setChecked notifies the OnCheckedChangeListener whenever the state
        // actually changes, so loading stored settings can trigger a listener set through
        // setToggleButtonOnCheckedChangeListener.
        toggleButton.setChecked(newValue);
    }

    public void setToggleButtonOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
    {
        toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }
}
