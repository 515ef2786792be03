/*
 * A ViewFlipper wired into the CustomComponent scheme. Attributes loaded in the constructor
 * produce a default implementation handler, which then answers the suggested minimum width and
 * height. The getSuper methods give that handler access to View's own results. Layout params are
 * adjusted by CustomComponent before the parent stores them, the component minimum sizes are
 * mirrored in fields, and an enabled change triggers a background update through CustomComponent
 * only when alpha reduction is on.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ViewFlipper;

public class CustomViewFlipper extends ViewFlipper implements CustomComponent.CustomComponentInterface
{
    /**
     * Hold the last values given to the minimum size setters, 0 until set.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;

    /**
     * Becomes true only through setAlphaValueInDisabledState.
     */
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;

    /**
     * Dereferenced by the suggested-minimum getters, so it must be non-null during measurement;
     * set in the constructor and replaceable through the setter.
     */
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;


    public CustomViewFlipper(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attributeSet);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // The parent receives the params only after CustomComponent adjusted them.
        CustomComponent.adjustLayoutParams(this, params);
        super.setLayoutParams(params);
    }


    // minimum width
    public void setMinimumWidthOfComponent(int minimumWidthInPixels)
    {
        // save the minimum width
        super.setMinimumWidth(minimumWidthInPixels);
        minimumWidth = minimumWidthInPixels;
    }


    // minimum height
    public void setMinimumHeightOfComponent(int minimumHeightInPixels)
    {
        // save the minimum height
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


    public boolean useAlphaReductionInDisabledState()
    {
        return this.usesAlphaReductionInDisabledState;
    }

    public int alphaValueInDisabledState()
    {
        return this.alphaValueInDisabledState;
    }

    public void setAlphaValueInDisabledState(final int alpha)
    {
        // Setting an alpha also enables alpha reduction, and no method here disables it.
        this.usesAlphaReductionInDisabledState = true;
        this.alphaValueInDisabledState = alpha;
    }


    @Override
    public void setEnabled(final boolean enabled)
    {
        // check if the state changed
        final boolean stateChanged = super.isEnabled() != enabled;

        super.setEnabled(enabled);

        if (stateChanged)
        {
            // With alpha reduction off, enabling or disabling leaves the background as it is.
            if (usesAlphaReductionInDisabledState)
            {
                // call an additional method to change the background
                CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
            }
        }
    }


    @Override
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler)
    {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }


    // own methods for size adjustments that simply forward the call to the interface default implementation
    public int getSuggestedMinimumWidth()
    {
        // Answered by the handler, which can reach View's own values through the getSuper methods.
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperSuggestedMinimumWidth()
    {
        return super.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperMinimumWidth()
    {
        return super.getMinimumWidth();
    }

    @Override
    public int getSuggestedMinimumHeight()
    {
        return customComponentDefaultImplementationHandler.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperSuggestedMinimumHeight()
    {
        return super.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperMinimumHeight()
    {
        return super.getMinimumHeight();
    }


    // ****************************
    // * handle lifecycle of view *
    // ****************************

    public void onViewOpen()
    {
        // nothing to do here
    }

    /**
     * Opening and closing require no work here.
     */
    public void onViewClose()
    {
        // nothing to do here
    }
}
