/*
 * Wraps a single ConfirmationToggleButton as a sub-widget bound to one boolean setting. Stored
 * values reach the button through setCheckedSilent, and its checked state is copied into global or
 * profile update collections. Confirmation is enabled only between onViewOpened and onViewClosed,
 * which call the button's own open and close hooks in mirrored order. Lock and unlock toggle the
 * enabled state, and highlighting does nothing.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.UserInterface.Various.ConfirmationToggleButton;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class ConfirmationToggleButtonSettingSubWidget extends SettingSubWidget
{
    private static final String LOG_TAG = "ToggleButtonSettingWidget";

    /**
     * Assigned once in the constructor and used by every other method.
     */
    private ConfirmationToggleButton confirmationToggleButton;

    public ConfirmationToggleButtonSettingSubWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // read resource data
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ConfirmationToggleButton);
        // Defaults to View.NO_ID when the attribute is absent.
        int toggleButtonId = typedArray.getResourceId(R.styleable.ConfirmationToggleButtonSettingWidget_toggleButtonId, NO_ID);
        typedArray.recycle();

        LinearLayout.LayoutParams layoutParams;

        // add ToggleButton
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        confirmationToggleButton = new ConfirmationToggleButton(context, attrs);
        // Applies the id read above, or NO_ID when the attribute is absent, in place of whatever
        // id the button had after construction.
        confirmationToggleButton.setId(toggleButtonId);
        // Added after the base constructor has run, so it appears below any explanation bar.
        addView(confirmationToggleButton, layoutParams);
    }

    private boolean getSettingValue()
    {
        return confirmationToggleButton.isChecked();
    }

    private void updateSettingValue(boolean newValue)
    {
        // Stored values are applied with the button's setCheckedSilent, not setChecked.
        confirmationToggleButton.setCheckedSilent(newValue);
    }

    @Override
    public void lockWidget()
    {
        confirmationToggleButton.setEnabled(false);
    }

    @Override
    public void unlockWidget()
    {
        confirmationToggleButton.setEnabled(true);
    }

    /**
     * No highlight is shown for this sub-widget; both highlight methods are empty.
     */
    @Override
    public void highlightWidget()
    {
    }

    @Override
    public void unhighlightWidget()
    {
    }

    /**
     * Writes the button's current checked state under settingIdentifier.
     */
    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // update value in global settings update collection
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getSettingValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // update value in profile settings update collection
        profileSettingValues.addProfileSettingUpdate(profileUniqueId, settingIdentifier, getSettingValue());
    }

    /**
     * A non-boolean stored value is reported through ErrorManager and the button keeps its state;
     * SettingNotFoundException still propagates.
     */
    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // update value with setting from global settings value collection
        try
        {
            updateSettingValue(globalSettings.getBooleanValue(settingIdentifier));
        }
        catch (ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Same handling as the global overload, with the value looked up for the given profile.
     */
    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // update value with setting from profile settings value collection
        try
        {
            updateSettingValue(profileSettings.getBooleanValue(profileUniqueId, settingIdentifier));
        }
        catch (ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    /**
     * Confirmation is switched on before the button's onViewOpen runs.
     */
    @Override
    public void onViewOpened()
    {
        confirmationToggleButton.setConfirmationEnabled(true);
        confirmationToggleButton.onViewOpen();
    }

    /**
     * Reverses the order of onViewOpened: the button's onViewClose runs while confirmation is
     * still on, then confirmation is switched off.
     */
    @Override
    public void onViewClosed()
    {
        confirmationToggleButton.onViewClose();
        confirmationToggleButton.setConfirmationEnabled(false);
    }
}
