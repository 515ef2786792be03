/*
 * A ViewAnimator that joins the CustomComponent scheme. The constructor loads attributes into a
 * default implementation handler, and layout params pass through
 * CustomComponent.adjustLayoutParams before the parent stores them. Suggested minimum sizes are
 * answered by that handler, while the getSuper methods expose View's own values. Minimum sizes set
 * through the component setters are mirrored in fields, and the background is restyled through
 * CustomComponent only when the enabled state really changes with alpha reduction switched on.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ViewAnimator;

public class CustomViewAnimator extends ViewAnimator implements CustomComponent.CustomComponentInterface
{
    /**
     * Package-private mirrors of the values passed to the minimum size setters, 0 until set.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;

    /**
     * Switched on only by setAlphaValueInDisabledState.
     */
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;

    /**
     * Used by both suggested-minimum getters, so it must be set before measuring; it comes from
     * the constructor and can be replaced through the setter.
     */
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;


    public CustomViewAnimator(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attributeSet);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Adjusted first so the parent stores the adjusted params.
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
        // Any call also turns alpha reduction on; nothing here turns it off.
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
            // Without alpha reduction the background stays unchanged, unlike CustomToggleButton,
            // which applies a grey filter.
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
        // The handler answers both suggested minimums and can fall back on View's values through
        // the getSuper methods.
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
     * Neither lifecycle hook has work to do in this component.
     */
    public void onViewClose()
    {
        // nothing to do here
    }
}
