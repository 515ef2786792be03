/*
 * A Button that takes part in the app's shared text-sizing and custom-component helpers. The
 * constructor loads its attributes through CustomTextComponent, which returns the handler that
 * later answers the suggested minimum width and height; the getSuper* methods give that handler
 * Button's own values. While adjustTextSizeToFitInsideView is set, the button joins
 * TextSizeManager on attach, leaves it on detach, and asks it for an update when its size, text or
 * text appearance changes. Getters for available space and size factors are there for that sizing
 * code. currentTextSizeData caches the last applied size data and is dropped when a different
 * pixel size is set.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;

import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;

public class CustomButton extends Button implements CustomTextComponent.CustomTextComponentInterface {

    /**
     * Set in the constructor and used by getSuggestedMinimumWidth and getSuggestedMinimumHeight,
     * so it must be non-null before the view is measured.
     */
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    /**
     * These factors and the pixel limits below are only stored here and handed out through
     * getters; this class does not use them in any calculation.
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
     * The group name is passed on to TextSizeManager through getEqualSizeGroupName; the default is
     * an empty string.
     */
    private String equalSizeGroupName = "";
    private boolean adjustTextSizeToFitInsideView = false;

    /**
     * Mirrors the values passed to setMinimumWidthOfComponent and setMinimumHeightOfComponent, so
     * the latest ones can be read back.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;

    /**
     * -1 means no baseline has been seen yet. Otherwise it holds the last non-negative getBaseline
     * result, used when getBaseline later returns -1.
     */
    private int storedBaselineHeight = -1;

    /**
     * Controls whether a group-name change or a text change may touch TextSizeManager.
     */
    private boolean isAttachedToView = false;

    private Helper.TextSizeData currentTextSizeData = null;

    /**
     * Stays false until setAlphaValueInDisabledState is called. Until then setEnabled falls back
     * to its own grey-and-fade treatment of the background.
     */
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Font padding is switched off before the attributes are loaded and the text is formatted.
        setIncludeFontPadding(false);

        customComponentDefaultImplementationHandler = CustomTextComponent.loadAttributesForCustomTextComponent(context, this, attrs);
        CustomTextComponent.formatText(this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // The params are adjusted in place before super applies them.
        CustomComponent.adjustLayoutParams(this, layoutParams);
        super.setLayoutParams(layoutParams);
    }

    public void setMinimumWidthOfComponent(int minimumWidthInPixels) {
        // The value goes to View and is also recorded so getMinimumWidthOfComponent can return it.
        super.setMinimumWidth(minimumWidthInPixels);
        this.minimumWidth = minimumWidthInPixels;
    }

    public void setMinimumHeightOfComponent(int minimumHeightInPixels) {
        super.setMinimumHeight(minimumHeightInPixels);
        this.minimumHeight = minimumHeightInPixels;
    }

    public int getMinimumWidthOfComponent() {
        return this.minimumWidth;
    }

    public int getMinimumHeightOfComponent() {
        return this.minimumHeight;
    }

    public int getMinimumTextSizeInPixels() {
        return minimumTextSizeInPixels;
    }

    public int getMaximumTextSizeInPixels() {
        return maximumTextSizeInPixels;
    }

    public void setMinimumTextSizeInPixels(int minimumTextSizeInPixels) {
        this.minimumTextSizeInPixels = minimumTextSizeInPixels;
    }

    public void setMaximumTextSizeInPixels(int maximumTextSizeInPixels) {
        this.maximumTextSizeInPixels = maximumTextSizeInPixels;
    }

    public float getAvailableWidth() {
        // The width between the compound paddings, so padding and any compound drawables are left
        // out. For example, left 10, right 110 and paddings of 8 and 12 give 80.
        float contentLeft = getLeft() + getCompoundPaddingLeft();
        float contentRight = getRight() - getCompoundPaddingRight();

        return contentRight - contentLeft;
    }

    public float getAvailableHeightAboveBaseline() {
        // Falls back from the current baseline to the stored one, and then to the full height. For
        // example, baseline 30 with paddingTop 6 gives 24. With no baseline ever seen, the result
        // is the height minus the top padding.
        int heightAboveBaseline = getBaseline();
        if (heightAboveBaseline < 0) heightAboveBaseline = storedBaselineHeight;
        else storedBaselineHeight = heightAboveBaseline;

        if (heightAboveBaseline < 0) heightAboveBaseline = getHeight();

        return heightAboveBaseline - getPaddingTop();
    }

    public float getAvailableHeightBelowBaseline() {
        int baselineHeight = getBaseline();
        if (baselineHeight < 0) baselineHeight = storedBaselineHeight;
        else storedBaselineHeight = baselineHeight;

        // Returns 0 when no baseline is known. For example, height 48, paddingBottom 6 and
        // baseline 30 give 12.
        if (baselineHeight >= 0) {
            int bottom = getHeight() - getPaddingBottom();
            return bottom - baselineHeight;
        }
        else {
            return 0;
        }
    }

    public void setAdjustTextSizeToFitInsideView(boolean adjustTextSizeToFitInsideView) {
        this.adjustTextSizeToFitInsideView = adjustTextSizeToFitInsideView;
    }

    public boolean getAdjustTextSizeToFitInsideView() {
        return adjustTextSizeToFitInsideView;
    }

    public void setEqualSizeGroupName(String equalSizeGroupName) {
        this.equalSizeGroupName = equalSizeGroupName;
        // Re-registering makes TextSizeManager place the button in the new group; while detached,
        // onAttachedToWindow does the registration.
        if (isAttachedToView) {
            TextSizeManager.removeTextComponent(this);
            if (this.adjustTextSizeToFitInsideView) {
                TextSizeManager.addTextComponent(this);
            }
        }
    }

    public String getEqualSizeGroupName() {
        return equalSizeGroupName;
    }

    @Override
    public void onSizeChanged(int width, int height, int oldwidth, int oldheight) {
        super.onSizeChanged(width, height, oldwidth, oldheight);

        if (this.adjustTextSizeToFitInsideView) {
            // A new size can change which text size fits, so an update is requested.
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is set before the super call and the registration below.
        isAttachedToView = true;

        super.onAttachedToWindow();

        if (this.adjustTextSizeToFitInsideView) {
            TextSizeManager.addTextComponent(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        isAttachedToView = false;

        super.onDetachedFromWindow();

        if (this.adjustTextSizeToFitInsideView) {
            TextSizeManager.removeTextComponent(this);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // onTextChanged can fire before the view is attached, for example while it is being built;
        // the guard below makes such calls do nothing.
        onChangeOfParameterThatInfluencesTextSize();
    }

    @Override
    public void setTextAppearance(Context context, int resourceId) {
        super.setTextAppearance(context, resourceId);

        // A new appearance can change the font size, so the same update request as for text
        // changes is made.
        onChangeOfParameterThatInfluencesTextSize();
    }

    private void onChangeOfParameterThatInfluencesTextSize() {
        // Only request a text size update while the view is attached
        if (this.adjustTextSizeToFitInsideView && isAttachedToView) {
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    @Override
    public void onViewOpen() {
    }

    @Override
    public void onViewClose() {
    }

    @Override
    public void setCurrentTextSizeData(Helper.TextSizeData textSizeData) {
        // Stores what the sizing code hands in; setTextSize clears it when the size changes.
        currentTextSizeData = textSizeData;
    }

    @Override
    public Helper.TextSizeData getCurrentTextSizeData() {
        return currentTextSizeData;
    }

    @Override
    public void setTextSize(int unit, float size) {
        // Reset last stored text size data when the text size is changed
        if (unit == TypedValue.COMPLEX_UNIT_PX && (currentTextSizeData != null)) {
            if (Math.abs(super.getTextSize() - size) > 0.001f) {
                currentTextSizeData = null;
            }
        }

        super.setTextSize(unit, size);
    }

    @Override
    public void setTextSize(float size) {
        // Unlike TextView, where this overload means scaled pixels, here a bare size is taken as
        // pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    @Override
    public boolean useAlphaReductionInDisabledState() {
        return usesAlphaReductionInDisabledState;
    }

    @Override
    public int alphaValueInDisabledState() {
        return alphaValueInDisabledState;
    }

    @Override
    public void setAlphaValueInDisabledState(int alphaValue) {
        // Supplying an alpha value also switches setEnabled over to CustomComponent's background
        // handling.
        usesAlphaReductionInDisabledState = true;
        alphaValueInDisabledState = alphaValue;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The background is only adapted when the enabled state really changes
        boolean enabledStateChanged = (super.isEnabled() != enabled);

        super.setEnabled(enabled);

        if (enabledStateChanged) {
            if (usesAlphaReductionInDisabledState) {
                CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
            }
            else {
                // Grey out and fade the background while disabled
                Drawable backgroundDrawable = super.getBackground();
                if (backgroundDrawable != null) {
                    if (!enabled) {
                        // While disabled, the background is multiplied with grey and its alpha set
                        // to 150 of 255. Enabling clears any colour filter and sets full alpha,
                        // which also drops a filter the background had before.
                        backgroundDrawable.setColorFilter(0xffaaaaaa, PorterDuff.Mode.MULTIPLY);
                        backgroundDrawable.setAlpha(150);
                    }
                    else {
                        backgroundDrawable.clearColorFilter();
                        backgroundDrawable.setAlpha(255);
                    }
                }
            }
        }
    }

    /**
     * These setters only store values for the sizing code to read through the matching getters.
     */
    public void setTextSizeFactorFromScreenWidth(float textSizeFactorFromScreenWidth) {
        this.textSizeFactorFromScreenWidth = textSizeFactorFromScreenWidth;
    }

    public void setTextSizeFactorFromScreenHeight(float textSizeFactorFromScreenHeight) {
        this.textSizeFactorFromScreenHeight = textSizeFactorFromScreenHeight;
    }

    public void setMinimumTextSizeFactorFromScreenWidth(float minimumTextSizeFactorFromScreenWidth) {
        this.minimumTextSizeFactorFromScreenWidth = minimumTextSizeFactorFromScreenWidth;
    }

    public void setMinimumTextSizeFactorFromScreenHeight(float minimumTextSizeFactorFromScreenHeight) {
        this.minimumTextSizeFactorFromScreenHeight = minimumTextSizeFactorFromScreenHeight;
    }

    public void setMaximumTextSizeFactorFromScreenWidth(float maximumTextSizeFactorFromScreenWidth) {
        this.maximumTextSizeFactorFromScreenWidth = maximumTextSizeFactorFromScreenWidth;
    }

    public void setMaximumTextSizeFactorFromScreenHeight(float maximumTextSizeFactorFromScreenHeight) {
        this.maximumTextSizeFactorFromScreenHeight = maximumTextSizeFactorFromScreenHeight;
    }

    public float getTextSizeFactorFromScreenWidth() {
        return textSizeFactorFromScreenWidth;
    }

    public float getTextSizeFactorFromScreenHeight() {
        return textSizeFactorFromScreenHeight;
    }

    public float getMinimumTextSizeFactorFromScreenWidth() {
        return minimumTextSizeFactorFromScreenWidth;
    }

    public float getMinimumTextSizeFactorFromScreenHeight() {
        return minimumTextSizeFactorFromScreenHeight;
    }

    public float getMaximumTextSizeFactorFromScreenWidth() {
        return maximumTextSizeFactorFromScreenWidth;
    }

    public float getMaximumTextSizeFactorFromScreenHeight() {
        return maximumTextSizeFactorFromScreenHeight;
    }

    @Override
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler) {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        // Sizing is left to the handler, which can reach Button's own minimums through the
        // getSuper* methods below without calling back into this override.
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperSuggestedMinimumWidth() {
        return super.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperMinimumWidth() {
        return super.getMinimumWidth();
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return customComponentDefaultImplementationHandler.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperSuggestedMinimumHeight() {
        return super.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperMinimumHeight() {
        return super.getMinimumHeight();
    }
}
