/*
 * A TabWidget that stacks its tabs vertically, and gives any tab added without layout parameters
 * full width and an equal share of the height.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabWidget;

public class VerticalTabWidget extends TabWidget {

    public VerticalTabWidget(Context context) {
		this(context, null);
	}
	
    public VerticalTabWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOrientation(LinearLayout.VERTICAL);
	}
	
    @Override
	public void addView(View child) {
		if (child.getLayoutParams() == null) {
			// Height 0 with weight 1 splits the vertical space evenly among such tabs; children
			// that bring their own parameters keep them.
			final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, 0, 1.0f);
			lp.setMargins(0, 0, 0, 0);
			child.setLayoutParams(lp);
		}
		
		super.addView(child);
	}
}
