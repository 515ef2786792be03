/*
 * A TextView that applies the display-relative sizing from CustomTextComponent when it is
 * constructed. When fitInsideView is on, it works with TextSizeManager: it is added on attach,
 * removed on detach, and registered for an update when its size, text or text appearance changes.
 * It keeps the factors and pixel bounds that the loaders write and onOrientationChanged reads
 * back. It also caches the last valid baseline for space measurements, delegates suggested minimum
 * sizes to a CustomComponentDefaultImplementationHandler, and can fade its background when
 * disabled.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;

public class CustomTextView extends TextView implements CustomTextComponent.CustomTextComponentInterface
{
    private static final String LOG_TAG = "CustomTextView";

    private String equalSizeGroupName = "";
    private boolean adjustTextSizeToFitInsideView = false;

    /**
     * These mirror the values passed to setMinimum*OfComponent, because the getters return them
     * instead of TextView's own minimums.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;

    /**
     * -1 means no non-negative baseline has been seen yet.
     */
    private int storedBaselineHeight = -1;

    private int minimumTextSizeInPixels;
    private int maximumTextSizeInPixels;

    private float minimumTextSizeFactorFromScreenWidth;
    private float minimumTextSizeFactorFromScreenHeight;
    private float maximumTextSizeFactorFromScreenWidth;
    private float maximumTextSizeFactorFromScreenHeight;
    private float textSizeFactorFromScreenWidth;
    private float textSizeFactorFromScreenHeight;

    /**
     * Limits TextSizeManager updates to times when the view is on a window.
     */
    private boolean isAttachedToView = false;
    /**
     * Cleared by setTextSize whenever a pixel size different from the current size is applied.
     */
    private Helper.TextSizeData currentTextSizeData = null;

    private boolean usesAlphaReductionInDisabledState = false;
    /**
     * Used only after setAlphaValueInDisabledState turns on the flag above.
     */
    private int alphaValueInDisabledState = 255;

    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    /**
     * Font padding is turned off before the attributes are loaded. The loader both returns the
     * handler and sets it through setCustomComponentDefaultImplementationHandler. formatText runs
     * last, so formatter keys in the XML text are replaced.
     */
    public CustomTextView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // no extra font padding around the text
        setIncludeFontPadding(false);

        customComponentDefaultImplementationHandler = CustomTextComponent.loadAttributesForCustomTextComponent(context, this, attributeSet);

        CustomTextComponent.formatText(this);
    }

    /**
     * The handler is created here because the code-path loader does not produce one. The text is
     * set before formatText so its formatter keys get replaced.
     */
    public CustomTextView(Context context, String innerText, float minimumTextSizeFactor, float maximumTextSizeFactor, Float textSize, boolean fitInsideView, String equalTextSizeGroupName, Float paddingFactor, Float paddingLeftFactor, Float paddingRightFactor, Float paddingTopFactor, Float paddingBottomFactor)
    {
        super(context);

        customComponentDefaultImplementationHandler = new CustomComponent.CustomComponentDefaultImplementationHandler(this);

        super.setText(innerText);

        // no extra font padding around the text
        setIncludeFontPadding(false);

        CustomTextComponent.loadAttributesForCustomTextComponent(context, this, minimumTextSizeFactor, maximumTextSizeFactor, textSize, fitInsideView, equalTextSizeGroupName, paddingFactor, paddingLeftFactor, paddingRightFactor, paddingTopFactor, paddingBottomFactor);

        CustomTextComponent.formatText(this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams)
    {
        // The params are adjusted before super stores them, so the view keeps the adjusted values.
        CustomComponent.adjustLayoutParams(this, layoutParams);

        super.setLayoutParams(layoutParams);
    }

    @Override
    public void setMinimumWidthOfComponent(int minimumWidthInPixels)
    {
        super.setMinimumWidth(minimumWidthInPixels);

        this.minimumWidth = minimumWidthInPixels;
    }

    @Override
    public void setMinimumHeightOfComponent(int minimumHeightInPixels)
    {
        super.setMinimumHeight(minimumHeightInPixels);

        this.minimumHeight = minimumHeightInPixels;
    }

    @Override
    public int getMinimumWidthOfComponent()
    {
        return minimumWidth;
    }

    @Override
    public int getMinimumHeightOfComponent()
    {
        return minimumHeight;
    }

    @Override
    public float getAvailableWidth()
    {
        // Before layout the width is 0, so the result can be negative when there is padding.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    @Override
    public float getAvailableHeightAboveBaseline()
    {
        // getBaseline() returns -1 when there is no layout. The code then falls back to the cached
        // baseline, and then to the full height. Example: height 100 and padding top 10 with no
        // baseline ever seen gives 90.
        int baseline = getBaseline();
        if (baseline < 0)
        {
            baseline = storedBaselineHeight;
        }
        else
        {
            storedBaselineHeight = baseline;
        }

        if (baseline < 0)
        {
            baseline = getHeight();
        }

        return baseline - getPaddingTop();
    }

    @Override
    public float getAvailableHeightBelowBaseline()
    {
        // With no baseline known, there is assumed to be no space below it. Example: height 100,
        // baseline 80 and padding bottom 5 give 15.
        int baseline = getBaseline();
        if (baseline < 0)
        {
            baseline = storedBaselineHeight;
        }
        else
        {
            storedBaselineHeight = baseline;
        }

        if (baseline < 0)
        {
            return 0;
        }

        return getHeight() - getPaddingBottom() - baseline;
    }

    @Override
    public void setAdjustTextSizeToFitInsideView(boolean toFitInsideView)
    {
        this.adjustTextSizeToFitInsideView = toFitInsideView;
    }

    @Override
    public boolean getAdjustTextSizeToFitInsideView()
    {
        return adjustTextSizeToFitInsideView;
    }

    @Override
    public void setEqualSizeGroupName(String groupName)
    {
        this.equalSizeGroupName = groupName;

        // Removing and re-adding lets TextSizeManager see the new group. This happens only while
        // attached with fitting on, the only case where the view is registered. During
        // construction the view is not attached, so nothing is registered.
        if (this.isAttachedToView && this.adjustTextSizeToFitInsideView)
        {
            TextSizeManager.removeTextComponent(this);
            TextSizeManager.addTextComponent(this);
        }
    }

    @Override
    public String getEqualSizeGroupName()
    {
        return this.equalSizeGroupName;
    }

    @Override
    public int getMinimumTextSizeInPixels()
    {
        return this.minimumTextSizeInPixels;
    }

    @Override
    public int getMaximumTextSizeInPixels()
    {
        return this.maximumTextSizeInPixels;
    }

    @Override
    public void setMinimumTextSizeInPixels(int minimumTextSizeInPixels)
    {
        this.minimumTextSizeInPixels = minimumTextSizeInPixels;
    }

    @Override
    public void setMaximumTextSizeInPixels(int maximumTextSizeInPixels)
    {
        this.maximumTextSizeInPixels = maximumTextSizeInPixels;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new size changes the available space, so the fitted text size must be recomputed.
        if (this.adjustTextSizeToFitInsideView)
        {
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    @Override
    public void onViewOpen()
    {

    }

    @Override
    public void onViewClose()
    {

    }

    @Override
    public void onAttachedToWindow()
    {
        // Pairs with the removal in onDetachedFromWindow. The fitting flag is read at each event,
        // so changing it while attached can leave the two calls unbalanced.
        this.isAttachedToView = true;

        super.onAttachedToWindow();

        if (this.adjustTextSizeToFitInsideView)
        {
            TextSizeManager.addTextComponent(this);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        this.isAttachedToView = false;

        super.onDetachedFromWindow();

        if (this.adjustTextSizeToFitInsideView)
        {
            TextSizeManager.removeTextComponent(this);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        onChangeOfParameterThatInfluencesTextSize();
    }

    @Override
    public void setTextAppearance(Context context, int resid)
    {
        super.setTextAppearance(context, resid);

        onChangeOfParameterThatInfluencesTextSize();
    }

    /**
     * Detached views are not registered here, since their space is not settled.
     */
    private void onChangeOfParameterThatInfluencesTextSize()
    {
        if (this.adjustTextSizeToFitInsideView)
        {
            if (this.isAttachedToView)
            {
                TextSizeManager.registerForTextSizeUpdate(this);
            }
        }
    }

    @Override
    public void setCurrentTextSizeData(Helper.TextSizeData textSizeData)
    {
        this.currentTextSizeData = textSizeData;
    }

    @Override
    public Helper.TextSizeData getCurrentTextSizeData()
    {
        return currentTextSizeData;
    }

    @Override
    public void setTextSize(int unit, float size)
    {
        // Only pixel-unit calls are compared. A change of more than 0.001 px drops the cached
        // TextSizeData, because it no longer describes the size. Example: at 40 px, setting
        // 40.0005 keeps it and setting 36 clears it. Calls in other units leave it unchanged.
        if (unit == TypedValue.COMPLEX_UNIT_PX)
        {
            if (this.currentTextSizeData != null)
            {
                float actualTextSize = super.getTextSize();
                if (Math.abs(actualTextSize-size) > 0.001f)
                {
                    this.currentTextSizeData = null;
                }
            }
        }
        super.setTextSize(unit, size);
    }

    @Override
    public void setTextSize(float size)
    {
        // Unlike TextView, where the one-argument form uses scaled sp units, this override treats
        // the value as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public boolean useAlphaReductionInDisabledState()
    {
        return usesAlphaReductionInDisabledState;
    }

    @Override
    public int alphaValueInDisabledState()
    {
        return alphaValueInDisabledState;
    }

    @Override
    public void setAlphaValueInDisabledState(int alphaValueInDisabledState)
    {
        // Setting a value turns alpha reduction on; the code gives no way to turn it off again.
        this.usesAlphaReductionInDisabledState = true;
        this.alphaValueInDisabledState = alphaValueInDisabledState;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Enabled state is compared before super changes it, so the background is updated only on
        // a real transition.
        boolean enabledChanged = (super.isEnabled() != enabled);

        super.setEnabled(enabled);

        if (enabledChanged && this.usesAlphaReductionInDisabledState)
        {
            CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
        }
    }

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

    @Override
    public int getSuggestedMinimumWidth()
    {
        // Suggested minimums come from the handler. The getSuper* methods bypass these overrides
        // and return TextView's own values.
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
}
