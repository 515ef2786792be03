/*
 * Text view whose text is replaced, once inflation has finished, by the string returned by
 * VersionInformation, so any text set in the layout is overwritten.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Helper.VersionInformation;

public class VersionNameTextView extends CustomTextView
{
	public VersionNameTextView(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);
	}

    @Override
	public void onFinishInflate()
    {
	    // get version information
	    String versionInformation = VersionInformation.getVersionInformation();
	    
	    // set version information to the text view
	    super.setText(versionInformation);
    }
}
