/*
 * A frame layout wired into the CustomComponent helpers. Each constructor leaves a
 * default-implementation handler in place, either built directly or returned by the attribute
 * loader, and the suggested-minimum-size getters forward to that handler. Layout parameters go
 * through CustomComponent before the framework receives them. Minimum sizes set through the
 * component setters are recorded for reading back. A real change of enabled state can hand the
 * background to CustomComponent for an alpha change.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class CustomFrameLayout extends FrameLayout implements CustomComponent.CustomComponentInterface 
{
	private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;
    
    //
    // Constructors
    public CustomFrameLayout (Context context)
    {        
        // Init super
        super(context);
        
        // Without an attribute set there is nothing to load, so the handler is built directly
        // around this view.
        customComponentDefaultImplementationHandler = new CustomComponent.CustomComponentDefaultImplementationHandler(this); 
    }
    
    public CustomFrameLayout (Context context, AttributeSet attrs) 
    {
        // Init super
        super(context, attrs);

        // The handler comes back from the attribute loader rather than being built here.
        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attrs);  

    }
    
    public CustomFrameLayout (Context context, AttributeSet attrs, int defStyle) 
    {
        // Init super
        super(context, attrs, defStyle);

        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attrs);  

    }    
            
    // State related methods (from CustomComponentInterface)
    public void onViewOpen ()
    {
        
    }    
    
    public void onViewClose ()
    {
        
    }
    
    // Layout related methods
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Adjusting before the super call means whatever the helper changes in params is already
        // in place when the framework stores them.
        CustomComponent.adjustLayoutParams(this, params);
        
        super.setLayoutParams(params);
    }     
    
    // Minimum size
    int minimumWidth = 0;
    /**
     * Both fields hold 0 until the matching component setter runs; calling setMinimumWidth or
     * setMinimumHeight directly leaves them unchanged.
     */
    int minimumHeight = 0;
    
    public void setMinimumWidthOfComponent( int minimumWidthInPixels )
    {
         super.setMinimumWidth(minimumWidthInPixels);
        
        minimumWidth = minimumWidthInPixels;
    }     
    
    
    public void setMinimumHeightOfComponent( int minimumHeightInPixels )
    {
         super.setMinimumHeight(minimumHeightInPixels);
        
        minimumHeight = minimumHeightInPixels;
    }     
       
              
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
        // Setting any alpha value switches reduction on, and nothing in this class switches it off
        // again.
        this.usesAlphaReductionInDisabledState = true;
        this.alphaValueInDisabledState = alphaValueInDisabledState;
    }        
    
    public void setEnabled(boolean enabled)
    {
        // Check if the enabled state has really changed
        boolean enabledStateChanged = super.isEnabled() != enabled;
        
        // The old state is read before this call, since afterwards isEnabled() already equals
        // enabled and a change could not be detected.
        super.setEnabled(enabled);
        
        // The background is only touched on a real change with alpha reduction switched on;
        // disabling an already disabled layout does nothing further.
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
     * Forwards to the handler, so a null handler passed to the setter makes this throw.
     */
    public int getSuggestedMinimumWidth()
    {
        // Default behaviour
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    /**
     * Exposes the framework's own result, which the override above hides from callers outside this
     * class.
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
