/*
 * Adds nothing to SettingsSubView except a title, which is the same media string that
 * SettingsMediaView uses. A page built from this class therefore shows the same heading as the
 * main media page.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class SettingsMediaDetailedView extends SettingsSubView
{
    public SettingsMediaDetailedView(Context context)
    {
        super(context);
    }

    public SettingsMediaDetailedView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.media);
    }
}
