/*
 * A boolean setting widget on top of SinglePropertySettingWidget, holding a plain ToggleButton
 * that is added at full width. Two constructors take the heading, text, setting path and global
 * flag in code and create a default button. The XML constructor reads toggleButtonId from the
 * styled attributes, builds the button from the same attribute set, and gives it that id. Stored
 * values are read in through updateUsedSettings and written out through
 * fillSettingDataWithStoredSettings. The highlight methods are empty, so only locking changes how
 * the widget looks.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class ToggleButtonSettingWidget extends SinglePropertySettingWidget
{
    private final static String LOG_TAG = "ToggleButtonSettingWidget";

    /**
     * This field is protected so subclasses can use the button directly. Each constructor assigns
     * it, so it is non-null once construction finishes.
     */
    protected ToggleButton toggleButton;

    public ToggleButtonSettingWidget(Context context, String explanationHeading, String explanationText, IndexedPath settingIdentifier, boolean writesToGlobalSettings)
    {
        super(context, explanationHeading, explanationText, settingIdentifier, writesToGlobalSettings);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Built without attributes, so the button uses default ToggleButton styling and has no id.
        toggleButton = new ToggleButton(context);
        addView(toggleButton, params);
    }

    public ToggleButtonSettingWidget(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Load attributes
        TypedArray a =
                context.obtainStyledAttributes(
                        attributeSet,
                        R.styleable.ToggleButtonSettingWidget
                );

        // Reads a resource reference. When the attribute is absent this gives View.NO_ID,
        // so the button has no id.
        int toggleButtonId = a.getResourceId(R.styleable.ToggleButtonSettingWidget_toggleButtonId, NO_ID);

        // Free TypedArray
        a.recycle();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );

        toggleButton = new ToggleButton(context, attributeSet);
        // The button was built from this widget's own attribute set, so the View constructor also
        // gave it the container's android:id. setId replaces that id with toggleButtonId, or with
        // NO_ID when that attribute is absent, so the child and the container do not share an id.
        toggleButton.setId(toggleButtonId);
        addView(toggleButton, params);
    }

    public ToggleButtonSettingWidget(Context context, AttributeSet attributeSet, String explanationHeading, String explanationText, IndexedPath settingIdentifier, boolean writesToGlobalSettings)
    {
        super(context, attributeSet, explanationHeading, explanationText, settingIdentifier, writesToGlobalSettings);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // Here the button is not built from attributeSet, so XML attributes apply only to the
        // container and the button gets no id.
        toggleButton = new ToggleButton(context);
        addView(toggleButton, params);
    }

    /**
     * The checked state is read directly and is the only stored form of the value.
     */
    private boolean getSettingValue()
    {
        return toggleButton.isChecked();
    }

    private void updateSettingValue(boolean newValue)
    {
        // setChecked fires any listener set through setToggleButtonOnCheckedChangeListener when
        // the state changes, so loaded values reach listeners as well as user taps.
        toggleButton.setChecked(newValue);
    }

    @Override
    public void lockSettingWidget()
    {
        toggleButton.setEnabled(false);
    }

    @Override
    public void unlockSettingWidget()
    {
        toggleButton.setEnabled(true);
    }

    /**
     * None of the highlight overloads change the button, and the path arguments are accepted but
     * not used.
     */
    @Override
    public void highlightSettingWidget(IndexedPath settingIdentifier)
    {
    }

    @Override
    public void unhighlightSettingWidget(IndexedPath settingIdentifier)
    {
    }

    @Override
    public void unhighlightSettingWidget(MixedPath mixedPath)
    {
    }

    /***
     * Activity Visible Functions
     */

    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // The saved value is the button's state at the time of the call; nothing here checks
        // whether the user changed it.
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getSettingValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        profileSettingValues.addProfileSettingUpdate(profileUniqueId, settingIdentifier, getSettingValue());
    }

    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        try
        {
            // A value that cannot be converted to a boolean is logged as an error and the button
            // keeps its old state. A missing setting throws SettingNotFoundException to the
            // caller.
            updateSettingValue(globalSettings.getBooleanValue(settingIdentifier));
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
            // This works the same as the global overload, but looks the value up for the given
            // profile.
            updateSettingValue(profileSettings.getBooleanValue(profileUniqueId, settingIdentifier));
        }
        catch(ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    public void setToggleButtonOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener onCheckedChangeListener)
    {
        // This replaces any listener set before, because CompoundButton holds only one
        // OnCheckedChangeListener.
        toggleButton.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    @Override
    public void onSettingWidgetViewOpened()
    {
    }

    @Override
    public void onSettingWidgetViewClosed()
    {
    }
}
