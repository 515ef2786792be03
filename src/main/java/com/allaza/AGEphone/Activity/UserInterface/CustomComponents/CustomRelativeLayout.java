/*
 * Gives a RelativeLayout the same custom-component behaviour as the other layouts in this package.
 * The constructor selects a CustomComponentDefaultImplementationHandler, which later answers
 * suggested-minimum-size queries. Layout parameters are passed through adjustLayoutParams before
 * the framework sees them. Enable changes can re-tint the background once a disabled-state alpha
 * has been set. The getSuper methods expose the framework's own sizing values alongside the
 * handler-based overrides.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import static com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.adjustLayoutParams;
import static com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.applyEnabledStateChangeToBackground;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentDefaultImplementationHandler;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentInterface;

public class CustomRelativeLayout extends RelativeLayout implements CustomComponentInterface {
    /**
     * Both are mirrors of what was passed to the set...OfComponent methods, and both start at 0.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;
    /**
     * This only becomes true through setAlphaValueInDisabledState; until then the alpha value of
     * 255 is not used by setEnabled.
     */
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;
    private CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    /**
     * When inflated from XML, the handler is created from the attributes.
     */
    public CustomRelativeLayout(Context context, AttributeSet attr) {
        super(context, attr);
        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attr);
    }

    /**
     * With no attribute set, a handler tied only to this view is created.
     */
    public CustomRelativeLayout(Context context) {
        super(context);
        customComponentDefaultImplementationHandler = new CustomComponentDefaultImplementationHandler(this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The parameters are adjusted first so that the superclass receives the adjusted object.
        adjustLayoutParams(this, params);
        super.setLayoutParams(params);
    }

    @Override
    public void setMinimumWidthOfComponent(int minWidth) {
        // The framework receives the minimum, and the field keeps the value that
        // getMinimumHeightOfComponent and getMinimumWidthOfComponent return.
        super.setMinimumWidth(minWidth);
        minimumWidth = minWidth;
    }

    @Override
    public void setMinimumHeightOfComponent(int minHeight) {
        super.setMinimumHeight(minHeight);
        minimumHeight = minHeight;
    }

    @Override
    public int getMinimumWidthOfComponent() {
        return minimumWidth;
    }

    @Override
    public int getMinimumHeightOfComponent() {
        return minimumHeight;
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
    public void setAlphaValueInDisabledState(int alpha) {
        // Any call enables alpha reduction, including setAlphaValueInDisabledState(255), which
        // turns it on with full opacity.
        usesAlphaReductionInDisabledState = true;
        alphaValueInDisabledState = alpha;
    }

    @Override
    public void onViewOpen() {

    }

    @Override
    public void onViewClose() {

    }

    @Override
    public void setEnabled(boolean enabled) {
        // This must be read before super.setEnabled changes the state; repeating the current state
        // skips applyEnabledStateChangeToBackground.
        boolean enabledStateChanged = (isEnabled() != enabled);
        super.setEnabled(enabled);

        if (enabledStateChanged && usesAlphaReductionInDisabledState) {
            applyEnabledStateChangeToBackground(this, enabled);
        }
    }

    @Override
    public void setCustomComponentDefaultImplementationHandler(
            CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler) {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        // The handler decides the suggested minimum, and getSuperSuggestedMinimumWidth still gives
        // the framework's figure.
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
