/*
 * A linear-layout component whose constructors either read its settings from an XML attribute set
 * or take sizing factors from code and hand them to CustomComponent; its open and close hooks do
 * nothing.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;

public class CustomFillView extends CustomLinearLayout implements CustomComponent.CustomComponentInterface 
{
    //
    // Constructors
    public CustomFillView (Context context)
    {        
        // Init super
        super(context);
    }
    
    public CustomFillView (Context context, AttributeSet attrs) 
    {
        // Init super
        super(context, attrs);

        // Only the attribute-set constructor reads attributes here; the Context-only one relies on
        // the superclass alone.
        CustomComponent.loadAttributesForCustomComponent(context, this, attrs);  

    }        

    public CustomFillView(Context context, Float layoutWidthFactor, Float layoutHeightFactor)
    {
        // Passes null for both cross-axis factors, so only the plain width and height factors
        // reach the loader.
        this(context, layoutWidthFactor, null, layoutHeightFactor, null);
    }

    public CustomFillView (Context context, Float layoutWidthFactor, Float layoutWidthFromHeightFactor, Float layoutHeightFactor, Float layoutHeightFromWidthFactor)
    {
        // Init super
        super(context);

        CustomComponent.loadDimensionAttributesForCustomComponent(context, this, layoutWidthFactor, layoutWidthFromHeightFactor, layoutHeightFactor, layoutHeightFromWidthFactor);

    }

    // State related methods (from CustomComponentInterface)
    public void onViewOpen()
    {
        // Default behaviour - currently nothing to do
    }

    public void onViewClose()
    {
        // Default behaviour - currently nothing to do
    }
}
