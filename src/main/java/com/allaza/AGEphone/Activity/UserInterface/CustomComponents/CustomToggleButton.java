/*
 * A toggle button that takes part in a shared text-sizing scheme run by TextSizeManager. The
 * constructor loads custom attributes and formats the text through CustomTextComponent. While
 * attached and with adjustTextSizeToFitInsideView set, the view is registered with TextSizeManager
 * and asks it for a new text size on size, text or appearance changes; the width and
 * baseline-height methods report the room the text has to fit in. setTextSize drops the cached
 * TextSizeData when a pixel size differs from the current one, and suggested minimum sizes are
 * answered by a handler object, while setEnabled restyles the background.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;

public class CustomToggleButton extends ToggleButton implements CustomTextComponent.CustomTextComponentInterface
{
    /**
     * Group name handed to TextSizeManager through getEqualSizeGroupName; changing it while
     * registered makes setEqualSizeGroupName register the view again.
     */
    private String equalSizeGroupName = "";
    /**
     * When false, none of the TextSizeManager calls in this class are made, since every one of
     * them is guarded by this flag.
     */
    private boolean adjustTextSizeToFitInsideView = false;
    /**
     * The six factor fields are only stored and returned here; how they turn into a size is up to
     * callers of the interface getters.
     */
    private float textSizeFactorFromScreenWidth;
    private float textSizeFactorFromScreenHeight;
    private float minimumTextSizeFactorFromScreenWidth;
    private float minimumTextSizeFactorFromScreenHeight;
    private float maximumTextSizeFactorFromScreenWidth;
    private float maximumTextSizeFactorFromScreenHeight;
    private int minimumTextSizeInPixels;
    private int maximumTextSizeInPixels;
    /**
     * Package-private mirror of the last value passed to setMinimumWidthOfComponent, 0 until it is
     * set; minimumHeight does the same for height.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;
    /**
     * Last non-negative baseline seen by the two available-height methods; -1 means none has been
     * seen yet.
     */
    private int storedBaselineHeight = -1;

    /**
     * Tracks window attachment so that text or name changes made while detached do not touch
     * TextSizeManager.
     */
    private boolean isAttachedToView = false;

    /**
     * Result of the last text size calculation; setTextSize clears it when a pixel size is set
     * that differs from the current size.
     */
    private Helper.TextSizeData currentTextSizeData = null;

    /**
     * Switched on only by setAlphaValueInDisabledState, and chooses how setEnabled restyles the
     * background.
     */
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;

    /**
     * Set in the constructor from attribute loading and replaceable through the setter; both
     * suggested-minimum getters call it, so it must be non-null before the view is measured.
     */
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;


    public CustomToggleButton(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // Attributes are loaded before formatText runs on this view.
        customComponentDefaultImplementationHandler = CustomTextComponent.loadAttributesForCustomTextComponent(context, this, attributeSet);

        CustomTextComponent.formatText(this);
    }


    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // The params are passed to CustomComponent first, so the parent stores the adjusted
        // values.
        CustomComponent.adjustLayoutParams(this, params);
        super.setLayoutParams(params);
    }


    // minimum width
    public void setMinimumWidthOfComponent(int minimumWidthInPixels)
    {
        // save the minimum width
        super.setMinimumWidth(minimumWidthInPixels);
        // Kept apart from View's own minimum width, which getSuperMinimumWidth returns.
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


    public int getMinimumTextSizeInPixels()
    {
        return minimumTextSizeInPixels;
    }

    public int getMaximumTextSizeInPixels()
    {
        return maximumTextSizeInPixels;
    }

    public void setMinimumTextSizeInPixels(int minimumTextSizeInPixels)
    {
        this.minimumTextSizeInPixels = minimumTextSizeInPixels;
    }

    public void setMaximumTextSizeInPixels(int maximumTextSizeInPixels)
    {
        this.maximumTextSizeInPixels = maximumTextSizeInPixels;
    }

    public float getAvailableWidth()
    {
        // Width between the compound paddings, which include any compound drawables: left 10,
        // right 210 and compound paddings of 12 left and 8 right give 210 - 8 - (10 + 12) = 180.
        return getRight() - getCompoundPaddingRight() - (getLeft() + getCompoundPaddingLeft());
    }

    public float getAvailableHeightAboveBaseline()
    {
        int baselineHeight = getBaseline();
        if (baselineHeight < 0)
        {
            // baseline is -1 when it has not been drawn yet. We use a previously measured baseline at this point.
            baselineHeight = storedBaselineHeight;
        }
        else
        {
            // store the baseline
            storedBaselineHeight = baselineHeight;
        }

        // If no baseline was ever seen, the full view height is used instead, so the result
        // becomes the height minus the top padding.
        if (baselineHeight < 0)
        {
            baselineHeight = getHeight();
        }

        // Example: baseline 40 and top padding 6 give 34.
        return baselineHeight - getPaddingTop();
    }

    public float getAvailableHeightBelowBaseline()
    {
        int baselineHeight = getBaseline();
        if (baselineHeight < 0)
        {
            // baseline is -1 when it has not been drawn yet. We use a previously measured baseline at this point.
            baselineHeight = storedBaselineHeight;
        }
        else
        {
            // store the baseline
            storedBaselineHeight = baselineHeight;
        }

        // With no known baseline this returns 0 rather than falling back to the height as the
        // method above does; otherwise height 60, bottom padding 6 and baseline 40 give 14.
        return baselineHeight >= 0 ? getHeight() - getPaddingBottom() - baselineHeight : 0;
    }


    public void setAdjustTextSizeToFitInsideView(boolean adjustTextSizeToFitInsideView)
    {
        this.adjustTextSizeToFitInsideView = adjustTextSizeToFitInsideView;
    }

    public boolean getAdjustTextSizeToFitInsideView()
    {
        return adjustTextSizeToFitInsideView;
    }


    public void setEqualSizeGroupName(String equalSizeGroupName)
    {
        this.equalSizeGroupName = equalSizeGroupName;

        // Only a registered view, meaning attached with fitting on, needs the remove and add pair,
        // which hands the view to the manager again after the name changed.
        if (isAttachedToView && adjustTextSizeToFitInsideView)
        {
            // re-register the text
            TextSizeManager.removeTextComponent(this);
            TextSizeManager.addTextComponent(this);
        }
    }

    public String getEqualSizeGroupName()
    {
        return equalSizeGroupName;
    }


    public void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);

        // Unlike onChangeOfParameterThatInfluencesTextSize, this requests an update on every size
        // change with fitting on, without checking attachment.
        if (adjustTextSizeToFitInsideView)
        {
            // register for the text size update
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    public void onAttachedToWindow()
    {
        // The flag is set before the super call and before registration; on detach it is cleared
        // first in the same way.
        isAttachedToView = true;

        super.onAttachedToWindow();

        // register the text component when attached to the window
        if (adjustTextSizeToFitInsideView)
        {
            TextSizeManager.addTextComponent(this);
        }
    }

    public void onDetachedFromWindow()
    {
        isAttachedToView = false;

        super.onDetachedFromWindow();

        // unregister the text component when detached from the window
        if (adjustTextSizeToFitInsideView)
        {
            TextSizeManager.removeTextComponent(this);
        }
    }


    /* (non-Javadoc)
     * @see android.widget.TextView#onTextChanged(java.lang.CharSequence, int, int, int)
     */
    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // Any text edit can change the size the text needs, so an update is requested.
        onChangeOfParameterThatInfluencesTextSize();
    }


    @Override
    public void setTextAppearance(Context context, int resid)
    {
        super.setTextAppearance(context, resid);

        // A new appearance can change the font and size, so an update is requested.
        onChangeOfParameterThatInfluencesTextSize();
    }


    /**
     * Requests an update only when fitting is on and the view is attached, so detached views are
     * never registered from here.
     */
    private void onChangeOfParameterThatInfluencesTextSize()
    {
        // re-register for the text size update when the text changed
        if (adjustTextSizeToFitInsideView)
        {
            if (isAttachedToView)
            {
                TextSizeManager.registerForTextSizeUpdate(this);
            }
        }
    }


    public void setCurrentTextSizeData(final Helper.TextSizeData textSizeData)
    {
        currentTextSizeData = textSizeData;
    }

    public Helper.TextSizeData getCurrentTextSizeData()
    {
        return currentTextSizeData;
    }


    @Override
    public void setTextSize(int unit, float size)
    {
        if (unit == TypedValue.COMPLEX_UNIT_PX)
        {
            // Only pixel-unit calls are compared, within 0.001 px: with data cached at 24 px,
            // setTextSize(PX, 20) clears it and setTextSize(PX, 24) keeps it, while calls in other
            // units leave it alone.
            if (currentTextSizeData != null && Math.abs(super.getTextSize() - size) > 0.001f)
            {
                // the text was updated behind our back. Delete the text size data
                currentTextSizeData = null;
            }
        }

        // Only pixel calls can clear the stored text size data.
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextSize(final float size)
    {
        // The one-argument form is treated as pixels here, whereas TextView's own one-argument
        // form takes scaled pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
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
        // Any call also switches alpha reduction on; no method in this class switches it off
        // again.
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
            if (usesAlphaReductionInDisabledState)
            {
                // call an additional method to change the background
                CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
            }
            else
            {
                // apply a color transformation to the background
                final Drawable backgroundDrawable = super.getBackground();
                // Without a background drawable the enabled change leaves the look untouched.
                if (backgroundDrawable != null)
                {
                    if (!enabled)
                    {
                        // Multiplying by grey 0xaa scales each colour channel to 170/255, about
                        // two thirds, and alpha 150 of 255 adds fading.
                        backgroundDrawable.setColorFilter(0xffaaaaaa, PorterDuff.Mode.MULTIPLY);
                        backgroundDrawable.setAlpha(150);
                    }
                    else
                    {
                        // Re-enabling removes the filter and sets full opacity, which replaces
                        // whatever alpha the drawable had before it was disabled.
                        backgroundDrawable.clearColorFilter();
                        backgroundDrawable.setAlpha(255);
                    }
                }
            }
        }
    }


    /**
     * The factor setters and getters below only store and return values; nothing else in this
     * class reads them.
     */
    @Override
    public void setTextSizeFactorFromScreenWidth(float textSizeFactorFromScreenWidth)
    {
        this.textSizeFactorFromScreenWidth = textSizeFactorFromScreenWidth;
    }

    @Override
    public void setTextSizeFactorFromScreenHeight(float textSizeFactorFromScreenHeight)
    {
        this.textSizeFactorFromScreenHeight = textSizeFactorFromScreenHeight;
    }

    @Override
    public void setMinimumTextSizeFactorFromScreenWidth(float minimumTextSizeFactorFromScreenWidth)
    {
        this.minimumTextSizeFactorFromScreenWidth = minimumTextSizeFactorFromScreenWidth;
    }

    @Override
    public void setMinimumTextSizeFactorFromScreenHeight(float minimumTextSizeFactorFromScreenHeight)
    {
        this.minimumTextSizeFactorFromScreenHeight = minimumTextSizeFactorFromScreenHeight;
    }

    @Override
    public void setMaximumTextSizeFactorFromScreenWidth(float maximumTextSizeFactorFromScreenWidth)
    {
        this.maximumTextSizeFactorFromScreenWidth = maximumTextSizeFactorFromScreenWidth;
    }

    @Override
    public void setMaximumTextSizeFactorFromScreenHeight(float maximumTextSizeFactorFromScreenHeight)
    {
        this.maximumTextSizeFactorFromScreenHeight = maximumTextSizeFactorFromScreenHeight;
    }

    @Override
    public float getTextSizeFactorFromScreenWidth()
    {
        return textSizeFactorFromScreenWidth;
    }

    @Override
    public float getTextSizeFactorFromScreenHeight()
    {
        return textSizeFactorFromScreenHeight;
    }

    @Override
    public float getMinimumTextSizeFactorFromScreenWidth()
    {
        return minimumTextSizeFactorFromScreenWidth;
    }

    @Override
    public float getMinimumTextSizeFactorFromScreenHeight()
    {
        return minimumTextSizeFactorFromScreenHeight;
    }

    @Override
    public float getMaximumTextSizeFactorFromScreenWidth()
    {
        return maximumTextSizeFactorFromScreenWidth;
    }

    @Override
    public float getMaximumTextSizeFactorFromScreenHeight()
    {
        return maximumTextSizeFactorFromScreenHeight;
    }


    @Override
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler)
    {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }


    // own methods for size adjustments that simply forward the call to the interface default implementation
    public int getSuggestedMinimumWidth()
    {
        // Overrides View's protected getSuggestedMinimumWidth as public and lets the handler
        // answer; getSuperSuggestedMinimumWidth exposes View's own result for it.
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
        // Returns View's stored minimum width, which setMinimumWidthOfComponent also updates.
        return super.getMinimumWidth();
    }

    @Override
    public int getSuggestedMinimumHeight()
    {
        // The handler answers for height as well; View's own value stays reachable through
        // getSuperSuggestedMinimumHeight.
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
     * Neither opening nor closing the view needs any work in this component.
     */
    public void onViewClose()
    {
        // nothing to do here
    }
}
