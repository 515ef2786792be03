/*
 * Shows the in-band DTMF duration and interval seekbars only while the DTMF type is INBAND. Two
 * paths drive this: a spinner listener reacts to user selections, and updateUsedSettings reacts to
 * settings loaded for a profile. Both end in updateInbandDtmfVisibility. The three widget fields
 * are set in onFinishInflate, so inflation has to finish before either path runs.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.Special;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SeekbarSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingSubWidgetCollection;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SpinnerSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class DtmfSettingWidgetCollection extends SettingSubWidgetCollection
{

    private final static String LOG_TAG = "DtmfSettingWidgetCollection";

    private SpinnerSettingWidget dtmfTypeSpinner;
    private SeekbarSettingWidget inbandDtmfDurationWidget;
    private SeekbarSettingWidget inbandDtmfIntervalWidget;

    public DtmfSettingWidgetCollection(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // The casts assume the layout puts these widget types under these ids; any other view type
        // at an id would throw ClassCastException here.
        dtmfTypeSpinner = (SpinnerSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.DtmfTypeWidget);
        inbandDtmfDurationWidget = (SeekbarSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.InbandDtmfDurationWidget);
        inbandDtmfIntervalWidget = (SeekbarSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.InbandDtmfIntervalWidget);

        dtmfTypeSpinner.setOnItemSelectedListener(new MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String>()
        {
            @Override
            public void onItemSelectionChanged(String selectedVisibleItem, String selectedMappedItem)
            {
                // The mapped item, not the visible text, is compared with the enum constant's
                // name, so only the exact string "INBAND" shows the seekbars; any other value
                // hides them.
                boolean isInbandDtmfEnabled = SipTypes.DtmfType.INBAND.name().equals(selectedMappedItem);

                updateInbandDtmfVisibility(isInbandDtmfEnabled);
            }
        });
    }

    /**
     * GONE, unlike INVISIBLE, means the hidden seekbars take no layout space, so the rows below
     * move up when in-band DTMF is off.
     */
    private void updateInbandDtmfVisibility(boolean visible)
    {
        if(visible)
        {
            inbandDtmfDurationWidget.setVisibility(View.VISIBLE);
            inbandDtmfIntervalWidget.setVisibility(View.VISIBLE);
        }
        else
        {
            inbandDtmfDurationWidget.setVisibility(View.GONE);
            inbandDtmfIntervalWidget.setVisibility(View.GONE);
        }
    }

    @Override
    public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings)
    {
        super.updateUsedSettings(globalSettings, profileUniqueId, profileSettings);

        try
        {
            // The stored value is read with the spinner's own setting path, so visibility follows
            // what is saved for this profile rather than the spinner's current on-screen
            // selection.
            IndexedPath mappedDtmfTypePath = dtmfTypeSpinner.getSettingIdentifier().getIndexedPath();
            String mappedDtmfTypeName = profileSettings.getStringValue(profileUniqueId, mappedDtmfTypePath);
            // A null stored value also gives false here, because equals is called on the
            // constant's name and not on the stored value.
            boolean inBandDtmfVisibility = SipTypes.DtmfType.INBAND.name().equals(mappedDtmfTypeName);

            updateInbandDtmfVisibility(inBandDtmfVisibility);
        }
        catch(Exceptions.SettingBaseException e)
        {
            // A failed lookup is only reported as a warning, and the seekbars keep whatever
            // visibility they had before.
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
        }
    }
}
