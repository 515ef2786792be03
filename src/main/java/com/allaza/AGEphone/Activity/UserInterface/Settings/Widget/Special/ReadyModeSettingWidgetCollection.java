/*
 * Ties the ringing-time seekbar to the ready-mode spinner. When the mapped selection is
 * AutoAnswerMode.NONE the seekbar is disabled, and for every other mode it is enabled. The
 * seekbar's state is updated only by selection-change events. Its value 0 is shown as a text label
 * instead of a number.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.Special;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SeekbarSettingSubWidget;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingSubWidgetCollection;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SpinnerSettingSubWidget;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class ReadyModeSettingWidgetCollection extends SettingSubWidgetCollection
{
    private SpinnerSettingSubWidget readyModeSubWidget;
    private SeekbarSettingSubWidget ringingTimeSubWidget;

    public ReadyModeSettingWidgetCollection(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        readyModeSubWidget = (SpinnerSettingSubWidget) UserInterface.findSubViewWithAssertion(this, R.id.ReadyModeSubWidget);
        ringingTimeSubWidget = (SeekbarSettingSubWidget) UserInterface.findSubViewWithAssertion(this, R.id.RingingTimeSubWidget);
        // At value 0 the seekbar shows the "instantly" string instead of "0", because a zero
        // ringing time means answering at once.
        ringingTimeSubWidget.setSpecificValueDisplayOverride(0, StringFormatter.getString(R.string.ringing_timeout_delay_instantly));

        readyModeSubWidget.setOnItemSelectedListener(new MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String>()
        {
            @Override
            public void onItemSelectionChanged(String selectedVisibleItem, String selectedMappedItem)
            {
                // The mapped value is compared with the enum's toString form, so the spinner's
                // mapped strings must match that form exactly.
                if(selectedMappedItem.equals(SipTypes.AutoAnswerMode.NONE.toString()))
                {
                    // Disabling, rather than hiding, keeps the ringing time visible but fixed when
                    // there is no automatic answer, because it has no effect then.
                    ringingTimeSubWidget.setEnabled(false);
                }
                else
                {
                    ringingTimeSubWidget.setEnabled(true);
                }
            }
        });
    }
}
