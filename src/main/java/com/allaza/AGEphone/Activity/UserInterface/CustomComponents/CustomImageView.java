/*
 * An image view wired into the CustomComponent helpers, created either from XML attributes or from
 * padding factors passed in code. Each constructor leaves a default-implementation handler in
 * place, to which the suggested-minimum-size getters forward; layout parameters pass through
 * CustomComponent before the framework gets them, and minimum sizes set through the component
 * setters are recorded. On a real change of enabled state with alpha reduction on, both the
 * background and the current image drawable are handed to CustomComponent.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CustomImageView extends ImageView implements CustomComponent.CustomComponentInterface 
{
	private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;
    
    //
    // Constructors
    public CustomImageView (Context context, AttributeSet attrs) 
    {
        // Init super
        super(context, attrs);

        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attrs);  

    }
    
    public CustomImageView (Context context)
    {
        // Chains to the padding constructor with null for every factor, so the handler is still
        // built.
        this(context, null, null, null, null, null);        
    }
    
    public CustomImageView (Context context, Float paddingFactor, Float paddingLeftFactor, Float paddingRightFactor, Float paddingTopFactor, Float paddingBottomFactor)
    {
        // Init super
        super(context);

        // No attribute set exists on this path, so the handler is built directly instead of coming
        // from the loader.
        customComponentDefaultImplementationHandler = new CustomComponent.CustomComponentDefaultImplementationHandler(this); 

        // Load padding attributes
        CustomComponent.loadPaddingAttributesForCustomComponent(context, this, paddingFactor, paddingLeftFactor, paddingRightFactor, paddingTopFactor, paddingBottomFactor);          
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
        // Adjustment happens first so the framework stores params with any changes the helper
        // made.
        CustomComponent.adjustLayoutParams(this, params);
        
        super.setLayoutParams(params);
    }
    
    // Minimum size
    public void setMinimumWidthOfComponent( int minimumWidthInPixels )
    {
        super.setMinimumWidth(minimumWidthInPixels);
        
        minimumWidth = minimumWidthInPixels;
    }    
    
    /**
     * Holds 0 until setMinimumWidthOfComponent runs; a direct setMinimumWidth call does not update
     * it.
     */
    private int minimumWidth = 0;
    
    
    public void setMinimumHeightOfComponent( int minimumHeightInPixels )
    {
        super.setMinimumHeight(minimumHeightInPixels);
        
        minimumHeight = minimumHeightInPixels;
    }    
    
    private int minimumHeight = 0;

        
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
        // Switching on is permanent within this class; the alpha is 255 before any call.
        this.usesAlphaReductionInDisabledState = true;
        this.alphaValueInDisabledState = alphaValueInDisabledState;
    }    
    
    public void setEnabled(boolean enabled)
    {
        // Check if the enabled state has really changed
        boolean enabledStateChanged = super.isEnabled() != enabled;
        
        // The comparison above runs before this call because afterwards isEnabled() would already
        // return the new value.
        super.setEnabled(enabled);
        
        if (enabledStateChanged && usesAlphaReductionInDisabledState)
        {
            CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
            // getDrawable() returns null when no image has been set, and an image assigned after
            // the change is not adjusted here until the next change.
            CustomComponent.applyEnabledStateChangeToDrawable(this, this.getDrawable(), enabled);
        }
    
    }

    // CustomComponent Default implementation handling
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler)
    {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    /**
     * Forwards to the handler, which every constructor sets; passing null to the setter would make
     * this throw.
     */
    public int getSuggestedMinimumWidth()
    {
        // Default behaviour
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    /**
     * Lets outside code reach ImageView's own value that the override hides.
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
