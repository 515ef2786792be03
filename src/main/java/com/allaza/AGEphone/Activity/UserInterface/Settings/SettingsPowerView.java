/*
 * Settings sub-view for power options whose only own behavior is returning the localized power
 * title; everything else comes from SettingsSubView.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class SettingsPowerView extends SettingsSubView {

    private static final String LOG_TAG = "SettingsPowerView";

    public SettingsPowerView(Context context) {
        super(context);
    }

    public SettingsPowerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    public String getTitle() {
        return StringFormatter.getString(R.string.power);
    }
}
