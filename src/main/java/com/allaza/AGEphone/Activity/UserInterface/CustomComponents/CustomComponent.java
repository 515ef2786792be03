/*
 * Turns display-relative factors into pixel padding and minimum sizes for custom views, and
 * defines the interfaces those views implement. loadAttributesForCustomComponent creates a
 * CustomComponentDefaultImplementationHandler and sets it on the component before reading any
 * attribute. It then applies padding, minimum width and height, the disabled-state alpha and the
 * background flag from the styled attributes, and recycles the TypedArray. The
 * loadPadding/loadDimension helpers do the same from nullable Float arguments, where null means
 * "not given". adjustLayoutParams later feeds the stored minimum sizes into WRAP_CONTENT layout
 * params. The handler answers suggested-minimum-size queries by calling back into the view through
 * CustomComponentViewMethodsInterface.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.agephonelibrary.R;

public class CustomComponent {

    /**
     * Loads the the custom attributes for the given component from the given xml attributes. The created CustomComponentDefaultImplementationHandler object
     * is set for the provided component instance and also returned.
     */
    public static CustomComponentDefaultImplementationHandler loadAttributesForCustomComponent(Context context, CustomComponentInterface component, AttributeSet attrs) {
        // The handler is set on the component first, so it is in place even if reading attributes
        // throws below.
        CustomComponentDefaultImplementationHandler handler = new CustomComponentDefaultImplementationHandler(component);
        component.setCustomComponentDefaultImplementationHandler(handler);

        // load attributes
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.com_allaza_AGEphone_CustomComponents);

        // set padding
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingFactor)) {
            // A uniform factor wins over all per-side factors and is based on display height.
            // Example: 0.02 × 1920 = 38.4, floored to 38 on all four sides.
            final float relativePadding = a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingFactor,0);
            final int absolutePadding=(int)Math.floor(relativePadding*UserInterface.getDisplayHeight());
            component.setPadding(absolutePadding, absolutePadding, absolutePadding, absolutePadding);
        }else {
            final int paddingLeft;
            final int paddingRight;
            final int paddingTop;
            final int paddingBottom;
            // Left and right scale with display width. Top and bottom scale with display height
            // unless the FromDisplayWidth variant is given. A side with no attribute keeps its
            // current padding.
            if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingLeftFactor)){
                final float relativePadding=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingLeftFactor,0);
                paddingLeft=(int)Math.floor(relativePadding*UserInterface.getDisplayWidth());
            }else{
                paddingLeft = component.getPaddingLeft();
            }
            if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingRightFactor)){
                final float relativePadding=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingRightFactor,0);
                paddingRight=(int)Math.floor(relativePadding*UserInterface.getDisplayWidth());
            }else{
                paddingRight = component.getPaddingRight();
            }
            // If both top attributes are present, the height-based one wins; the same holds for
            // bottom below.
            if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingTopFactor)) {
                final float relativePadding=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingTopFactor,0);
                paddingTop=(int)Math.floor(relativePadding*UserInterface.getDisplayHeight());
            }else if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingTopFactorFromDisplayWidth)){
                final float relativePadding=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingTopFactorFromDisplayWidth,0);
                paddingTop=(int)Math.floor(relativePadding*UserInterface.getDisplayWidth());
            }else{
                paddingTop = component.getPaddingTop();
            }
            if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingBottomFactor)){
                final float relativePadding=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingBottomFactor,0);
                paddingBottom=(int)Math.floor(relativePadding*UserInterface.getDisplayHeight());
            }else if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_paddingBottomFactorFromDisplayWidth)){
                final float relativePadding=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_paddingBottomFactorFromDisplayWidth,0);
                paddingBottom=(int)Math.floor(relativePadding*UserInterface.getDisplayWidth());
            }else{
                paddingBottom = component.getPaddingBottom();
            }

            // set computed padding
            component.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }

        // set width and height
        boolean widthSet=false;
        // The +0.5 then int cast rounds non-negative products to nearest. Example: 0.3333 × 1080 =
        // 359.96, plus 0.5 gives 360.
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_layoutWidthFactor)) {
            // minimum width computed from display width
            widthSet=true;
            final float layoutWidth=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_layoutWidthFactor,0);
            component.setMinimumWidthOfComponent((int)(layoutWidth*UserInterface.getDisplayWidth()+0.5f));
        }
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_layoutWidthFromHeightFactor)) {
            // Giving both width attributes is a layout error and aborts inflation; the height pair
            // below follows the same rule.
            if(widthSet)
                throw new InflateException("minimum width already was specified");
            final float layoutWidthFactorFromHeight=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_layoutWidthFromHeightFactor,0);
            component.setMinimumWidthOfComponent((int)(layoutWidthFactorFromHeight*UserInterface.getDisplayHeight()+0.5f));
        }

        boolean heightSet=false;
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_layoutHeightFactor)) {
            // minimum height computed from display height
            heightSet=true;
            final float layoutHeight=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_layoutHeightFactor,0);
            // Example: 0.1 × 1920 = 192.0, plus 0.5, cast gives 192 pixels.
            component.setMinimumHeightOfComponent((int)(layoutHeight*UserInterface.getDisplayHeight()+0.5f));
        }
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_layoutHeightFromWidthFactor)) {
            if(heightSet)
                throw new InflateException("minimum height already was specified");
            // minimum height computed from display width
            final float layoutHeightFactorFromWidth=a.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_layoutHeightFromWidthFactor,0);
            component.setMinimumHeightOfComponent((int)(layoutHeightFactorFromWidth*UserInterface.getDisplayWidth()+0.5f));
        }

        // The raw int is passed on as is; what it does is up to the component, and in
        // CustomCheckBox it also switches the reduction on.
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_alphaValueInDisabledState))
            component.setAlphaValueInDisabledState(a.getInt(R.styleable.com_allaza_AGEphone_CustomComponents_alphaValueInDisabledState,0));

        // Defaults to true when the attribute is absent, unlike a handler built directly, whose
        // field starts false.
        boolean useBackgroundForMinimumSizeRestrictions=true;
        if(a.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_useBackgroundForMinimumSizeRestrictions))
            useBackgroundForMinimumSizeRestrictions=a.getBoolean(R.styleable.com_allaza_AGEphone_CustomComponents_useBackgroundForMinimumSizeRestrictions, true);
        handler.setWhetherToUseBackgroundForMinimumSizeRestrictions(useBackgroundForMinimumSizeRestrictions);

        // cleanup
        a.recycle();

        // The same handler already set on the component is returned, so callers can keep their own
        // reference.
        return handler;
    }

    /**
     * Helper method for custom components to adjust the provided layout params based on the components height and width. This method should be called from inside the custom components
     * setLayoutParams method.
     */
    public static void adjustLayoutParams(CustomComponentInterface component, ViewGroup.LayoutParams params) {
        // adapt computed size for views which should use wrap_content as layout width setting
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            // Only WRAP_CONTENT is replaced, and only by a positive stored minimum; MATCH_PARENT
            // and fixed sizes stay as they are. The params object is changed in place.
            final int currentMinimumWidth = component.getMinimumWidthOfComponent();
            if (currentMinimumWidth > 0) {
                params.width = currentMinimumWidth;
            }
        }
        if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            final int currentMinimumHeight = component.getMinimumHeightOfComponent();
            if (currentMinimumHeight > 0) {
                params.height = currentMinimumHeight;
            }
        }
    }

    /**
     * Uniform padding only; all per-side factors are passed as null.
     */
    public static void loadPaddingAttributesForCustomComponent(Context context, CustomComponentInterface component, float paddingFactor) {
        loadPaddingAttributesForCustomComponent(context, component, paddingFactor, null, null, null, null);
    }

    /**
     * Per-side padding only; the uniform factor is null, so the per-side branch is taken.
     */
    public static void loadPaddingAttributesForCustomComponent(Context context, CustomComponentInterface component, Float paddingLeftFactor, Float paddingRightFactor, Float paddingTopFactor, Float paddingBottomFactor) {
        loadPaddingAttributesForCustomComponent(context, component, null, paddingLeftFactor, paddingRightFactor, paddingTopFactor, paddingBottomFactor);
    }

    /**
     * Helper method for custom components to apply the components padding based on the display height/width.
     */
    public static void loadPaddingAttributesForCustomComponent(Context context, CustomComponentInterface component, Float paddingFactor, Float paddingLeftFactor, Float paddingRightFactor, Float paddingTopFactor, Float paddingBottomFactor) {
        // set padding
        if (paddingFactor != null) {
            // Same arithmetic as the XML path. Example: 0.05 × 800 = 40.0, floored to 40 on each
            // side.
            final int absolutePadding = (int) Math.floor(paddingFactor * UserInterface.getDisplayHeight());
            component.setPadding(absolutePadding, absolutePadding, absolutePadding, absolutePadding);
        } else {
            final int paddingLeft;
            final int paddingRight;
            final int paddingTop;
            final int paddingBottom;
            // Unlike the XML path, top and bottom here always scale with display height; there is
            // no width-based variant.
            if (paddingLeftFactor != null) {
                paddingLeft = (int) Math.floor(paddingLeftFactor * UserInterface.getDisplayWidth());
            } else {
                paddingLeft = component.getPaddingLeft();
            }
            if (paddingRightFactor != null) {
                paddingRight = (int) Math.floor(paddingRightFactor * UserInterface.getDisplayWidth());
            } else {
                paddingRight = component.getPaddingRight();
            }
            if (paddingTopFactor != null) {
                paddingTop = (int) Math.floor(paddingTopFactor * UserInterface.getDisplayHeight());
            } else {
                paddingTop = component.getPaddingTop();
            }
            if (paddingBottomFactor!=null) {
                paddingBottom = (int) Math.floor(paddingBottomFactor * UserInterface.getDisplayHeight());
            } else {
                paddingBottom = component.getPaddingBottom();
            }

            // set computed padding
            component.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Helper method for custom components to apply the components width and height based on the display height/width.
     */
    public static void loadDimensionAttributesForCustomComponent(Context context, CustomComponentInterface component, Float layoutWidthFactor, Float layoutWidthFromHeightFactor, Float layoutHeightFactor, Float layoutHeightFromWidthFactor) {
        // set width and height
        boolean widthSet = false;
        // Same rounding and exclusivity rules as the XML path, but a conflict throws a plain
        // RuntimeException. Example: width factor 0.5 on a 1080-wide display gives 540.
        if (layoutWidthFactor!=null) {
            // minimum width computed from display width
            widthSet = true;
            final float layoutWidth = layoutWidthFactor;
            final int minimumWidth = (int) (layoutWidth * UserInterface.getDisplayWidth() + 0.5f);
            component.setMinimumWidthOfComponent(minimumWidth);
        }
        if (layoutWidthFromHeightFactor!=null) {
            if (widthSet)
                throw new RuntimeException("minimum width already was specified");
            final float layoutWidthFactorFromHeight = layoutWidthFromHeightFactor;
            final int minimumWidth = (int) (layoutWidthFactorFromHeight * UserInterface.getDisplayHeight() + 0.5f);
            component.setMinimumWidthOfComponent(minimumWidth);
        }

        boolean heightSet = false;
        if (layoutHeightFactor != null) {
            // minimum height computed from display height
            heightSet = true;
            final float layoutHeight = layoutHeightFactor;
            final int minimumHeight = (int) (layoutHeight * UserInterface.getDisplayHeight() + 0.5f);
            component.setMinimumHeightOfComponent(minimumHeight);
        }
        // Height from display width. Example: 0.2 × 1080 = 216.0 gives 216; combining it with
        // layoutHeightFactor throws.
        if (layoutHeightFromWidthFactor != null) {
            if (heightSet)
                throw new RuntimeException("minimum height already was specified");
            // minimum height computed from display width
            final float layoutHeightFactorFromWidth = layoutHeightFromWidthFactor;
            final int minimumHeight = (int) (layoutHeightFactorFromWidth * UserInterface.getDisplayWidth() + 0.5f);
            component.setMinimumHeightOfComponent(minimumHeight);
        }
    }

    /**
     * Applies the defined graphical representation based on the provided customComponent's enabled state.
     */
    public static void applyEnabledStateChangeToBackground(CustomComponentInterface customComponent, boolean enabled) {
        // Uses the component's current background, which may be null.
        applyEnabledStateChangeToDrawable(customComponent, customComponent.getBackground(), enabled);
    }

    /**
     * Applies the defined graphical representation based on the provided customComponent's enabled state.
     */
    public static void applyEnabledStateChangeToDrawable(CustomComponentInterface customComponent, Drawable background, boolean enabled){
        // Does nothing unless the component reports reduction is on, and skips a null drawable.
        if(customComponent.useAlphaReductionInDisabledState()) {
            if(null!=background){
                if(enabled){
                    // Enabling clears the filter and restores full alpha 255.
                    background.clearColorFilter();
                    background.setAlpha(255);

                }else{
                    // The multiply filter scales each colour channel by 0xaa/0xff, about 170/255
                    // or two thirds, and drawable alpha drops to 150 of 255.
                    background.setColorFilter(0xffaaaaaa, PorterDuff.Mode.MULTIPLY);
                    background.setAlpha(150);
                }
            }
        }
    }


    /**
     * Callback for components that report a user interaction with themselves.
     */
    public interface CustomComponentUserInteractionListener {
        public void handleCustomComponentUserInteraction(CustomComponentInterface customComponent);
    }

    /**
     * Lets the handler reach View's own minimum-size methods rather than the component's
     * overrides.
     */
    public interface CustomComponentViewMethodsInterface {
        public int getSuperSuggestedMinimumWidth();
        public int getSuperMinimumWidth();
        public int getSuperSuggestedMinimumHeight();
        public int getSuperMinimumHeight();
    }

    /**
     * Holds the per-component choice of which super minimum-size method answers suggested-minimum
     * queries.
     */
    public static class CustomComponentDefaultImplementationHandler {
        /**
         * Starts false, so a handler built only through its constructor uses the plain minimum
         * size.
         */
        private boolean useBackgroundForMinimumSizeRestrictions;
        private CustomComponentViewMethodsInterface viewMethodsInterface;

        public CustomComponentDefaultImplementationHandler(CustomComponentViewMethodsInterface viewMethods) {
            this.viewMethodsInterface = viewMethods;
        }

        public void setWhetherToUseBackgroundForMinimumSizeRestrictions(boolean useBackgroundForMinimumSizeRestrictions) {
            this.useBackgroundForMinimumSizeRestrictions = useBackgroundForMinimumSizeRestrictions;
        }

        /**
         * When true, it uses View's suggested minimum, which also takes the background's minimum
         * into account; when false, only the value set through setMinimumHeight counts.
         */
        public int getSuggestedMinimumHeight() {
            if (useBackgroundForMinimumSizeRestrictions)
                return viewMethodsInterface.getSuperSuggestedMinimumHeight();
            else
                return viewMethodsInterface.getSuperMinimumHeight();
        }

        /**
         * Same choice as for height, applied to width.
         */
        public int getSuggestedMinimumWidth() {
            if (useBackgroundForMinimumSizeRestrictions)
                return viewMethodsInterface.getSuperSuggestedMinimumWidth();
            else
                return viewMethodsInterface.getSuperMinimumWidth();
        }
    }

    /**
     * Its methods mirror View signatures such as getBackground, getId and setPadding, so a View
     * subclass satisfies them without extra code.
     */
    public interface CustomComponentInterface extends CustomComponentViewMethodsInterface {
        public void setCustomComponentDefaultImplementationHandler(CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler);
        public void onViewOpen();
        public void onViewClose();

        public Drawable getBackground();
        public int getId();
        public void setPadding(int left, int top, int right, int bottom);
        public int getPaddingLeft();
        public int getPaddingRight();
        public int getPaddingTop();
        public int getPaddingBottom();
        public void setMinimumWidthOfComponent(int minimumWidthInPixels);
        public void setMinimumHeightOfComponent(int minimumHeightInPixels);
        public int getMinimumWidthOfComponent();
        public int getMinimumHeightOfComponent();

        public boolean useAlphaReductionInDisabledState();
        public int alphaValueInDisabledState();
        public void setAlphaValueInDisabledState(int alphaValueInDisabledState);
    }

}
