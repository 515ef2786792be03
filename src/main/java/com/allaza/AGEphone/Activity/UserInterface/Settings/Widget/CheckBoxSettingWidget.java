/*
 * Shows a CheckBox below the optional explanation bar of SinglePropertySettingWidget, bound to one
 * boolean setting. It can be inflated from XML, where the check box shares this layout's
 * attributes. It can also be built in code from a heading, text, setting path and a
 * global-or-profile flag, all passed to the superclass. The fill methods write the checked state
 * into an update collection and the update methods load a stored boolean into it. Only lock and
 * unlock change the check box, while highlight, unhighlight and view open or close do nothing.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class CheckBoxSettingWidget extends SinglePropertySettingWidget
{
    private static final String LOG_TAG = "CheckBoxSettingWidget";

    /**
     * Set in both constructors and never replaced; also handed out by getCheckBox.
     */
    private CheckBox checkBox;

    public CheckBoxSettingWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // read resource data
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckBoxSettingWidget);
        // Defaults to View.NO_ID when the attribute is absent.
        int checkBoxId = typedArray.getResourceId(R.styleable.CheckBoxSettingSubWidget_checkBoxId, NO_ID);
        // Recycled right after the id is read; the array must not be used afterwards.
        typedArray.recycle();

        LinearLayout.LayoutParams layoutParams;

        // add checkbox
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        checkBox = new CheckBox(context, attrs);
        // The check box also read this widget's android:id from the shared attrs, so setting
        // checkBoxId replaces it; a missing attribute leaves it at NO_ID.
        checkBox.setId(checkBoxId);
        // Added after the superclass constructor has run, so it sits below any explanation bar.
        addView(checkBox, layoutParams);
    }

    public CheckBoxSettingWidget(Context context, String explanationHeading, String explanationText, IndexedPath settingIdentifier, boolean isGlobalSetting)
    {
        super(context, explanationHeading, explanationText, settingIdentifier, isGlobalSetting);

        LinearLayout.LayoutParams layoutParams;

        // add checkbox
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Built without attributes, so in this path the check box has no text or id of its own.
        checkBox = new CheckBox(context);
        addView(checkBox, layoutParams);
    }

    private boolean getSettingValue()
    {
        return checkBox.isChecked();
    }

    private void updateSettingValue(boolean newValue)
    {
        // setChecked notifies any OnCheckedChangeListener attached through getCheckBox when the
        // state changes, so loading stored values can trigger it.
        checkBox.setChecked(newValue);
    }

    @Override
    public void onSettingWidgetViewOpened()
    {
        // nothing to do here
    }

    @Override
    public void onSettingWidgetViewClosed()
    {
        // nothing to do here
    }

    /**
     * Highlighting is not shown for this widget; this and both unhighlight overloads below are
     * empty.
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
    public void unhighlightSettingWidget(MixedPath settingIdentifier)
    {
    }

    @Override
    public void lockSettingWidget()
    {
        checkBox.setEnabled(false);
    }

    @Override
    public void unlockSettingWidget()
    {
        checkBox.setEnabled(true);
    }

    /**
     * Writes the current on-screen state, not a previously stored value, under settingIdentifier.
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
     * A value that cannot be read as boolean is reported and leaves the check box unchanged;
     * SettingNotFoundException still reaches the caller.
     */
    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // update widget values using setting from global settings value collection
        try
        {
            updateSettingValue(globalSettings.getBooleanValue(settingIdentifier));
        }
        catch (ProfileSettings.InvalidConversionException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // update widget values using setting from profile settings value collection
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
     * Callers get the live check box, so any change made to it is what the fill methods write
     * next.
     */
    public CheckBox getCheckBox()
    {
        return checkBox;
    }
}
