/*
 * A spinner setting whose choices are the numbers 1 up to
 * AGEphoneProfile.maximumActiveConversation(), where each shown text is also its stored value. The
 * choices are built in the constructor. Before a profile value is saved, the list is rebuilt if
 * the maximum has dropped below the item count, and the selection is clamped to the new top. The
 * base class then writes the selected value.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

public class MaxLineSpinnerSettingWidget extends SpinnerSettingWidget
{
    public MaxLineSpinnerSettingWidget(Context context, AttributeSet attrs)
    {
        super(context,attrs);
        initializeSpinner(context);
    }

    private void initializeSpinner(Context context)
    {
        String[] data = createDynamicallyStringArray();

        // The same array serves as display items and mapped values, so the selected mapped item is
        // the number as text.
        mappedSpinner.initializeAdapter(
                context,
                android.R.layout.simple_spinner_item,
                android.R.layout.simple_spinner_dropdown_item,
                data,
                data);
    }

    private String[] createDynamicallyStringArray()
    {
        int maxConversation = AGEphoneProfile.maximumActiveConversation();
        // maxConversation-1+1 equals maxConversation, so a maximum of 3 gives {"1","2","3"} and a
        // maximum of 0 gives an empty array.
        String[] maxConversations = new String[maxConversation-1+1];

        for(int i = 0; i<maxConversations.length;i++)
        {
            maxConversations[i] = String.valueOf(i+1);
        }

        return maxConversations;
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        //if the spinner holds more items than the current maximum,
        //rebuild it and clamp the selection to the maximum
        int maxConversation = AGEphoneProfile.maximumActiveConversation();
        int spinnerCount = mappedSpinner.getAdapter().getCount();
        // Only a shrink triggers a rebuild; if the maximum has grown, the spinner keeps its
        // shorter list.
        if(spinnerCount > maxConversation)
        {
            // The selected number is parsed before initializeSpinner replaces the adapter, so it
            // still reflects the old list.
            int selectedItem = Integer.valueOf(mappedSpinner.getSelectedMappedItem());

            initializeSpinner(getContext());

            // With a new maximum of 2 and "4" selected, position 1 ("2") is chosen; with "1"
            // selected, position 0 ("1") is kept.
            if(selectedItem > maxConversation)
                mappedSpinner.setSelectedItemPosition(maxConversation - 1);
            else
                mappedSpinner.setSelectedItemPosition(selectedItem - 1);
        }
        // Runs after any clamping, so the value written is within the current range.
        super.fillSettingDataWithStoredSettings(profileSettingValues,profileUniqueId,settingIdentifier);
    }
}
