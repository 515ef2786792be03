/*
 * An image button wired into the CustomComponent helpers: its only constructor loads XML
 * attributes and keeps the handler returned by the loader, to which the suggested-minimum-size
 * getters forward. Minimum sizes set through the component setters are recorded for reading back,
 * and a real change of enabled state can hand the background to CustomComponent for an alpha
 * change. The open and close hooks are empty.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class CustomImageButton extends ImageButton implements CustomComponent.CustomComponentInterface 
{
	private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;
    
    //
    // Constructors
    public CustomImageButton (Context context, AttributeSet attrs) 
    {
        // Init super
        super(context, attrs);

        // Only this constructor exists, so instances are created with an attribute set; the
        // handler is whatever the loader returns.
        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attrs);  

    }
        
    // State related methods (from CustomComponentInterface)
    public void onViewOpen ()
    {
        
    }
    
    public void onViewClose ()
    {
        
    }

    // Minimum size
    public void setMinimumWidthOfComponent( int minimumWidthInPixels )
    {
         super.setMinimumWidth(minimumWidthInPixels);
        
        // The stored value is what getMinimumWidthOfComponent reports; it stays 0 if only
        // setMinimumWidth is used.
        minimumWidth = minimumWidthInPixels;
    }     
    
    
    public void setMinimumHeightOfComponent( int minimumHeightInPixels )
    {
         super.setMinimumHeight(minimumHeightInPixels);
        
        minimumHeight = minimumHeightInPixels;
    }     
       
              
    /**
     * Declared after the setters that write them, which Java allows for fields; both start at 0.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;
           
     
    public int getMinimumWidthOfComponent()
    {
        return minimumWidth;
    }     
              
    public int getMinimumHeightOfComponent()
    {
        return minimumHeight;
    }
    
    // Alpha reduction
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;
    
    public boolean useAlphaReductionInDisabledState()
    {
        return this.usesAlphaReductionInDisabledState;
    }
    
    public int alphaValueInDisabledState()
    {
        return alphaValueInDisabledState;
    }
    
    public void setAlphaValueInDisabledState (int alphaValueInDisabledState)
    {
        // Any call turns alpha reduction on for good, since no setter here clears the flag; the
        // alpha is 255 until then.
        this.usesAlphaReductionInDisabledState = true;
        this.alphaValueInDisabledState = alphaValueInDisabledState;
    }        
    
    public void setEnabled(boolean enabled)
    {
        // Check if the enabled state has really changed
        boolean enabledStateChanged = super.isEnabled() != enabled;
        
        // The previous state was captured before this call; reading it afterwards would always
        // match enabled.
        super.setEnabled(enabled);
        
        // For example, enabling a button that is already enabled skips the background update even
        // with alpha reduction on.
        if (enabledStateChanged && usesAlphaReductionInDisabledState)
        {
            CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
        }
    
    } 

    // CustomComponent Default implementation handling
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler)
    {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    /**
     * Delegates to the handler; a null set through setCustomComponentDefaultImplementationHandler
     * would make this throw.
     */
    public int getSuggestedMinimumWidth()
    {
        // Default behaviour
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    /**
     * Gives direct access to the ImageButton result that the public override bypasses.
     */
    public int getSuperSuggestedMinimumWidth()
    {
        // Default behaviour
        return super.getSuggestedMinimumWidth();
    }

    public int getSuperMinimumWidth()
    {
        // Default behaviour
        return super.getMinimumWidth();
    }

    public int getSuggestedMinimumHeight()
    {
        // Default behaviour
        return customComponentDefaultImplementationHandler.getSuggestedMinimumHeight();
    }

    public int getSuperSuggestedMinimumHeight()
    {
        // Default behaviour
        return super.getSuggestedMinimumHeight();
    }

    public int getSuperMinimumHeight()
    {
        // Default behaviour
        return super.getMinimumHeight();
    }

	
}
