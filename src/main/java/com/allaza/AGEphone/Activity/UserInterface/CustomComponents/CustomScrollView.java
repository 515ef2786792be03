/*
 * Extends ScrollView with the shared custom-component features (handler-based suggested minimum
 * sizes, adjusted layout parameters, optional disabled-state alpha) and with a list of scroll
 * listeners. Each scroll change first goes to the superclass, then to every listener registered
 * through addOnScrollChangedListener. Each listener receives this view typed as
 * CustomScrollingViewInterface together with the new and old offsets. The constructor picks the
 * handler that the suggested-minimum-size overrides use from then on.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import static com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.adjustLayoutParams;
import static com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.applyEnabledStateChangeToBackground;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentDefaultImplementationHandler;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentInterface;
import com.allaza.AGEphone.Helper.ConcurrentModificationCollections;

public class CustomScrollView extends ScrollView implements CustomComponentInterface, CustomScrollingViewInterface {

    /**
     * Stored copies of the minimums set through the ...OfComponent setters, 0 by default.
     */
    int minimumWidth = 0;
    int minimumHeight = 0;
    /**
     * Off until setAlphaValueInDisabledState is called; 255 is the stored alpha until then.
     */
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;
    /**
     * Holds the listeners that onScrollChanged notifies; registering the same listener twice adds
     * it a second time only if the list itself allows duplicates.
     */
    private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<OnScrollChangedListener> onScrollChangedListeners = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<OnScrollChangedListener>();
    private CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    /**
     * For XML inflation, the handler is read from the attributes.
     */
    public CustomScrollView(Context context, AttributeSet attr) {
        super(context, attr);
        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attr);
    }

    /**
     * For construction in code, a plain handler is used because there are no attributes.
     */
    public CustomScrollView(Context context) {
        super(context);
        customComponentDefaultImplementationHandler = new CustomComponentDefaultImplementationHandler(this);
    }

    /**
     * Passes the style to the framework, but the handler is still read only from the attribute
     * set.
     */
    public CustomScrollView(Context context, AttributeSet attr, int declaredStyle) {
        super(context, attr, declaredStyle);
        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attr);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // The parameters are adjusted before super, so the framework keeps whatever
        // adjustLayoutParams changed.
        adjustLayoutParams(this, params);
        super.setLayoutParams(params);
    }

    @Override
    public void setMinimumWidthOfComponent(int minWidth) {
        // The framework and this field get the same value; the getter reads the field.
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
        // Setting the alpha turns on background handling in setEnabled; for example, 100 becomes
        // the value that alphaValueInDisabledState reports.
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
        // Read before super.setEnabled changes it; without a real change, or with the feature off,
        // the background is left as it is.
        boolean enabledStateChanged = (isEnabled() != enabled);
        super.setEnabled(enabled);

        if (enabledStateChanged && usesAlphaReductionInDisabledState) {
            applyEnabledStateChangeToBackground(this, enabled);
        }
    }

    @Override
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX,
            int oldScrollY) {
        // This is public rather than protected so it can satisfy CustomScrollingViewInterface; the
        // superclass runs first, then each listener gets this view and both offset pairs. For
        // example, a scroll from y=0 to y=40 reports scrollY 40 and oldScrollY 0.
        super.onScrollChanged(scrollX, scrollY, oldScrollX, oldScrollY);

        for (OnScrollChangedListener onScrollChangedListener : onScrollChangedListeners) {
            onScrollChangedListener.onScrollChanged(this, scrollX, scrollY, oldScrollX, oldScrollY);
        }
    }

    @Override
    public void addOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        // Listeners are kept until removeOnScrollChangedListener is called with the same instance.
        onScrollChangedListeners.add(onScrollChangedListener);
    }

    @Override
    public void removeOnScrollChangedListener(OnScrollChangedListener onScrollChangedListener) {
        onScrollChangedListeners.remove(onScrollChangedListener);
    }

    @Override
    public void setCustomComponentDefaultImplementationHandler(
            CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler) {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        // The handler computes the value, and getSuperSuggestedMinimumWidth keeps the framework's
        // result reachable.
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

    /**
     * The callback passes the view as CustomScrollingViewInterface, so a listener uses only the
     * members that interface declares.
     */
    public static interface OnScrollChangedListener {
        public void onScrollChanged(CustomScrollingViewInterface customScrollingViewInterface, int scrollX, int scrollY, int oldScrollX,
                int oldScrollY);
    }
}
