/*
 * Edits two global boolean settings, use wake lock and use Wi-Fi lock, through one spinner whose
 * positions match the ordinals of SipGeneralSettings.PowerManagementType. The constructor resolves
 * both setting paths, adds a description text when one is configured and fills the spinner from a
 * string array resource. updateUsedSettings turns the two stored booleans into a type with
 * fromLockUsage and selects its ordinal. fillSettingDataWithStoredSettings maps the position back
 * through getUseWakeLock and getUseWifiLock. The query, save and load methods touch only the
 * global collection and ignore the profile arguments.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.Various.PowerManagementSpinner;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

public class PowerManagementSpinnerSettingWidget extends BaseSettingWidget
{
    /**
     *  The constant LOG_TAG.
     */
    private final static String LOG_TAG = "ToggleButtonSettingWidget";

    private CustomTextView powerManagementText;
    private PowerManagementSpinner powerManagementSpinner;

    private IndexedPath settingIdentifierUseWakeLock;
    private IndexedPath settingIdentifierUseWifiLock;

    /**
     * Holds the Wi-Fi lock path at index 0 and the wake lock path at index 1; this order fixes
     * what getSettingIdentifier returns for each number.
     */
    private IndexedPath[] settingIdentifiers;

    public PowerManagementSpinnerSettingWidget(Context context, AttributeSet attrs)
    {
        super(context,
                attrs,
                StringFormatter.getString(R.string.power_management),
                StringFormatter.getString(R.string.power_management_explanation));

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.PowerManagementSpinnerSettingWidget);
        int spinnerViewId = typedArray.getResourceId(R.styleable.PowerManagementSpinnerSettingWidget_spinnerId, NO_ID);
        int descriptionId = typedArray.getResourceId(R.styleable.PowerManagementSpinnerSettingWidget_description,-1);
        typedArray.recycle();

        // layout params for the spinner
        LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);

        // initialize the paths
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            // If a path lookup throws, the error goes to ErrorManager as critical and construction
            // continues, leaving any path not yet resolved null.
            settingIdentifiers = new IndexedPath[2];
            settingIdentifierUseWifiLock = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_USE_WIFI_LOCK);
            settingIdentifierUseWakeLock = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_USE_WAKE_LOCK);

            settingIdentifiers[0] = settingIdentifierUseWifiLock;
            settingIdentifiers[1] = settingIdentifierUseWakeLock;
        }
        catch (Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }


        //set description
        if(descriptionId != -1)
        {
            powerManagementText = new CustomTextView(context,attrs);
            powerManagementText.setText(StringFormatter.getString(descriptionId));
            addView(powerManagementText);
        }

        // initialize the spinner
        powerManagementSpinner = new PowerManagementSpinner(context, attrs);
        powerManagementSpinner.setId(spinnerViewId);
        addView(powerManagementSpinner, spinnerLayoutParams);


        // Items are read and set by position, so the array's order must follow the ordinals of
        // PowerManagementType.
        ArrayAdapter adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item,StringFormatter.getStringArray(R.array.power_management_choices));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        powerManagementSpinner.setAdapter(adapter);
    }


    private void updateSettingValue(SipGeneralSettings.PowerManagementType newValue)
    {
        // Selects the position equal to the type's ordinal through the spinner's
        // setSelectionSilent.
        powerManagementSpinner.setSelectionSilent(newValue.ordinal());
    }

    public boolean getUseWakeLock()
    {
        // Any position other than NOTHING's ordinal counts as using the wake lock.
        return powerManagementSpinner.getSelectedItemPosition() != SipGeneralSettings.PowerManagementType.NOTHING.ordinal();
    }

    public boolean getUseWifiLock()
    {
        // Only WIFILOCK_AND_WAKELOCK turns on the Wi-Fi lock, and that choice also passes the wake
        // lock test, so the Wi-Fi lock is never saved as on while the wake lock is off.
        return powerManagementSpinner.getSelectedItemPosition() == SipGeneralSettings.PowerManagementType.WIFILOCK_AND_WAKELOCK.ordinal();
    }

    @Override
    public void onSettingWidgetViewOpened()
    {
        // Open and close events are forwarded to the spinner unchanged.
        powerManagementSpinner.onViewOpen();
    }

    @Override
    public void onSettingWidgetViewClosed()
    {
        powerManagementSpinner.onViewClose();
    }

    @Override
    public void lockSettingWidget()
    {
        // Only the spinner is disabled; the description text is left as it is.
        powerManagementSpinner.setEnabled(false);
    }

    @Override
    public void unlockSettingWidget()
    {
        powerManagementSpinner.setEnabled(true);
    }

    @Override
    public void highlightSettingWidget(IndexedPath setting)
    {

    }

    @Override
    public void unhighlightSettingWidget(IndexedPath setting)
    {

    }

    @Override
    public void unhighlightSettingWidget(MixedPath setting)
    {

    }

    @Override
    public int getSettingIdentifierCount()
    {
        // The array is allocated with length 2 in the constructor, so this returns 2.
        return settingIdentifiers.length;
    }

    @Override
    public MixedPath getSettingIdentifier(int settingNumber) throws IndexOutOfBoundsException
    {
        // 0 gives the Wi-Fi lock path and 1 the wake lock path; any other number throws
        // ArrayIndexOutOfBoundsException from the array access.
        return new MixedPath(settingIdentifiers[settingNumber]);
    }

    @Override
    public String getSettingName(IndexedPath settingPath)
    {
        return settingPath.getElementAsString();
    }

    @Override
    public void fillSettingDataForDatabaseQuery(
            GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries,
            ProfileUniqueIdentifier profileUniqueId,
            ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries,
            boolean isDefaultValueRequest)
    {
        try
        {
            // Both paths are queried as global values whatever isDefaultValueRequest says; the
            // profile query collection is not touched.
            for(IndexedPath settingIdentifier : settingIdentifiers)
            {
                globalSettingQueries.addGlobalSettingQueryForValue(settingIdentifier);
            }
        }
        catch (Exceptions.SettingConsistencyException e)
        {
            // The checked exception becomes a RuntimeException with no message or cause attached.
            throw new RuntimeException();
        }
    }

    @Override
    public void fillSettingDataWithStoredSettings(
            GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues,
            ProfileUniqueIdentifier profileUniqueId,
            ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
    {
        try
        {
            // Both values come from the one spinner position; for example, WIFILOCK_AND_WAKELOCK
            // writes true and true, and NOTHING writes false and false.
            globalSettingValues.addGlobalSettingUpdate(settingIdentifierUseWakeLock,getUseWakeLock());
            globalSettingValues.addGlobalSettingUpdate(settingIdentifierUseWifiLock,getUseWifiLock());
        }
        catch (Exceptions.SettingConsistencyException e)
        {
            throw new RuntimeException();
        }
    }

    @Override
    public void updateUsedSettings(
            GlobalSettings.GlobalSettingsValueCollection globalSettings,
            ProfileUniqueIdentifier profileUniqueId,
            ProfileSettings.ProfileSettingsValueCollection profileSettings)
    {
        try
        {
            // Passes the stored wake lock value first and the Wi-Fi lock value second.
            SipGeneralSettings.PowerManagementType newPowerManagementType = SipGeneralSettings.PowerManagementType.fromLockUsage(
                    globalSettings.getBooleanValue(settingIdentifierUseWakeLock),
                    globalSettings.getBooleanValue(settingIdentifierUseWifiLock)
            );

            // Reached only if both lookups succeed, so a missing setting leaves the spinner
            // unchanged before the RuntimeException is thrown.
            updateSettingValue(newPowerManagementType);
        }
        catch (Exceptions.SettingBaseException e)
        {
            throw new RuntimeException();
        }
    }
}
