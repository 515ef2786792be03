/*
 * Settings sub-view whose only behaviour of its own is a localized "codec properties" title; its
 * content and everything else come from SettingsSubView and its layout.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class SettingsCodecPropertiesView extends SettingsSubView
{
    private static final String LOG_TAG = "SettingsCodecPropertiesView";

    public SettingsCodecPropertiesView(Context context)
    {
        super(context);
    }

    public SettingsCodecPropertiesView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }



    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.codec_properties);
    }

}
