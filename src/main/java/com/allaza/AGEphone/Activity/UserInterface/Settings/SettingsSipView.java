/*
 * Settings page for the SIP options that adds only its own title to SettingsSubView; all other
 * behavior is inherited.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class SettingsSipView extends SettingsSubView
{
	/*******************************************************************************************************/
	/* constructor                                                                                         */
    public SettingsSipView(Context context)
    {
        super(context);
    }
    
    /**
     * The AttributeSet constructor is the one Android uses when the view is inflated from an XML
     * layout.
     */
    public SettingsSipView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

	/*******************************************************************************************************/

	/*******************************************************************************************************/
	/* sub view functions                                                                                  */
    @Override
    public String getTitle()
    {
    	// The title string comes from the R.string.sip resource.
    	return StringFormatter.getString(R.string.sip);
    }
}
