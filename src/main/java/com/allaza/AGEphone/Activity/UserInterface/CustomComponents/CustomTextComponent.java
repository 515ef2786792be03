/*
 * Derives pixel text sizes for text components from fractions of the display height and width and
 * clamps them between a minimum and a maximum. It stores the fractions on the component so the
 * sizes can be rebuilt later. There are two loaders: one reads layout XML attributes and the other
 * takes values passed from code. Both push their results through CustomTextComponentInterface
 * setters and register the component in a static set of weak references. onOrientationChanged
 * walks that set, recomputes bounds and size against the new display dimensions, and drops entries
 * whose components have been collected.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.InflateException;

import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

public class CustomTextComponent
{
    /**
     * Weak references let registered components be garbage collected; cleared entries stay in the
     * set until onOrientationChanged prunes them. WeakReference uses identity equality, so
     * registering the same component twice adds two entries. The static HashSet has no
     * synchronization.
     */
    private static Set<WeakReference<CustomTextComponentInterface>> customTextComponentReferences = new HashSet<WeakReference<CustomTextComponentInterface>>();

    /**
     * The base custom-component attributes are loaded first, and the returned handler is set on
     * the component before any text attributes are read. The minimum starts at 0 and the maximum
     * at the display size, and each factor attribute that is present tightens these bounds. A text
     * size factor above 1 aborts inflation with InflateException.
     */
    public static CustomComponent.CustomComponentDefaultImplementationHandler loadAttributesForCustomTextComponent(Context context, CustomTextComponentInterface customTextComponentInterface, AttributeSet attributeSet)
    {
        CustomComponent.CustomComponentDefaultImplementationHandler result = CustomComponent.loadAttributesForCustomComponent(context, customTextComponentInterface, attributeSet);
        customTextComponentInterface.setCustomComponentDefaultImplementationHandler(result);

        TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.com_allaza_AGEphone_CustomComponents);

        // min text size
        int minimumTextSizeInPixelsFromFactors = 0;

        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_minimumTextSizeFactorFromScreenHeight))
        {
            float minimumTextSizeFactorFromScreenHeight = typedArray.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_minimumTextSizeFactorFromScreenHeight, 0);
            customTextComponentInterface.setMinimumTextSizeFactorFromScreenHeight(minimumTextSizeFactorFromScreenHeight);
            // Example: a factor of 0.02 on a display 1920 high gives ceil(38.4) = 39 px.
            minimumTextSizeInPixelsFromFactors = (int)Math.ceil(minimumTextSizeFactorFromScreenHeight * UserInterface.getDisplayHeight());
        }

        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_minimumTextSizeFactorFromScreenWidth))
        {
            float minimumTextSizeFactorFromScreenWidth = typedArray.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_minimumTextSizeFactorFromScreenWidth, 0);
            customTextComponentInterface.setMinimumTextSizeFactorFromScreenWidth(minimumTextSizeFactorFromScreenWidth);
            int minimumTextSizeInPixelsFromWidth = (int)Math.ceil(minimumTextSizeFactorFromScreenWidth * UserInterface.getDisplayWidth());
            // The larger of the height-based and width-based minimums is kept, so both minimums
            // hold at once.
            minimumTextSizeInPixelsFromFactors = Math.max(minimumTextSizeInPixelsFromFactors, minimumTextSizeInPixelsFromWidth);
        }

        // max text size
        int maximumTextSizeInPixelsFromFactors = UserInterface.getDisplayHeight();

        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_maximumTextSizeFactorFromScreenHeight))
        {
            float maximumTextSizeFactorFromScreenHeight = typedArray.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_maximumTextSizeFactorFromScreenHeight, 1);
            customTextComponentInterface.setMaximumTextSizeFactorFromScreenHeight(maximumTextSizeFactorFromScreenHeight);
            maximumTextSizeInPixelsFromFactors = (int)Math.ceil(maximumTextSizeFactorFromScreenHeight * UserInterface.getDisplayHeight());
        }

        int maximumTextSizeInPixelsFromWidth = UserInterface.getDisplayWidth();

        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_maximumTextSizeFactorFromScreenWidth))
        {
            float maximumTextSizeFactorFromScreenWidth = typedArray.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_maximumTextSizeFactorFromScreenWidth, 1);
            customTextComponentInterface.setMaximumTextSizeFactorFromScreenWidth(maximumTextSizeFactorFromScreenWidth);
            maximumTextSizeInPixelsFromWidth = (int)Math.ceil(maximumTextSizeFactorFromScreenWidth * UserInterface.getDisplayWidth());
        }

        // The smaller cap wins. Example: a 1920 x 1080 display with no maximum factors gives 1080
        // px.
        maximumTextSizeInPixelsFromFactors = Math.min(maximumTextSizeInPixelsFromFactors, maximumTextSizeInPixelsFromWidth);

        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_textSize))
        {
            float textSize = typedArray.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_textSize, -1.0f);
            // Only factors above 1 are rejected; zero and negative factors pass and are then
            // raised to the minimum by the clamp.
            if (textSize <= 1)
            {
                // The raw factor is stored before clamping so onOrientationChanged can rebuild the
                // size from it.
                customTextComponentInterface.setTextSizeFactorFromScreenHeight(textSize);
                // The minimum is applied first and the maximum last, so the maximum wins if the
                // bounds cross. Example: height 1920 and factor 0.03 give 57.6; with min 39 and
                // max 1080 this becomes 57 px.
                customTextComponentInterface.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.min(maximumTextSizeInPixelsFromFactors, Math.max(minimumTextSizeInPixelsFromFactors, UserInterface.getDisplayHeight()*textSize)));
            }
            else
            {
                throw new InflateException("provided textSize has to be smaller than 1");
            }
        }

        // This block runs after the height factor. If both attributes are present, the width-based
        // size replaces the size set just above.
        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_CustomComponents_textSizeFactorFromScreenWidth))
        {
            float textSize = typedArray.getFloat(R.styleable.com_allaza_AGEphone_CustomComponents_textSizeFactorFromScreenWidth, -1.0f);
            if (textSize <= 1)
            {
                customTextComponentInterface.setTextSizeFactorFromScreenWidth(textSize);

                int textSizePixels = (int)Math.min(maximumTextSizeInPixelsFromFactors, Math.max(minimumTextSizeInPixelsFromFactors, UserInterface.getDisplayWidth()*textSize));
                customTextComponentInterface.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePixels);

                // The fitted size also becomes the new maximum, so later fitting can only shrink
                // the text from here. Example: width 1080 and factor 0.05 give 54 px, and the
                // maximum drops from 1080 to 54.
                if (textSizePixels < maximumTextSizeInPixelsFromFactors)
                {
                    maximumTextSizeInPixelsFromFactors = textSizePixels;
                }
            }
            else
            {
                throw new InflateException("provided textSize has to be smaller than 1");
            }
        }

        // Both values must be read before recycle(), because the TypedArray may not be used
        // afterwards. A missing group name reads as null.
        boolean fitInsideView = typedArray.getBoolean(R.styleable.com_allaza_AGEphone_CustomComponents_fitInsideView, false);
        String equalTextSizeGroupName = typedArray.getString(R.styleable.com_allaza_AGEphone_CustomComponents_equalTextSizeGroupName);

        typedArray.recycle();

        customTextComponentInterface.setAdjustTextSizeToFitInsideView(fitInsideView);
        customTextComponentInterface.setEqualSizeGroupName(equalTextSizeGroupName);

        // These pixel bounds include any lowering of the maximum done by the width text size
        // factor.
        customTextComponentInterface.setMinimumTextSizeInPixels(minimumTextSizeInPixelsFromFactors);
        customTextComponentInterface.setMaximumTextSizeInPixels(maximumTextSizeInPixelsFromFactors);

        // add to static list
        customTextComponentReferences.add(new WeakReference<CustomTextComponentInterface>(customTextComponentInterface));

        return result;
    }

    /**
     * Code-driven loader. Padding goes through CustomComponent, and both bounds come only from the
     * display height: the minimum is rounded up and the maximum rounded down. Example: height
     * 1920, min factor 0.02 and max factor 0.05 give 39 and 96 px. A null textSize leaves the
     * current size alone. No factors are stored on the component, so onOrientationChanged
     * recomputes nothing for it unless factors were set by other code.
     */
    public static void loadAttributesForCustomTextComponent(Context context, CustomTextComponentInterface textComponent, float minimumTextSizeFactor, float maximumTextSizeFactor, Float textSize, boolean fitInsideView, String equalTextSizeGroupName, Float paddingFactor, Float paddingLeftFactor, Float paddingRightFactor, Float paddingTopFactor, Float paddingBottomFactor)
    {
        CustomComponent.loadPaddingAttributesForCustomComponent(context, textComponent, paddingFactor, paddingLeftFactor, paddingRightFactor, paddingTopFactor, paddingBottomFactor);

        int minimumTextSizeInPixels = (int)Math.ceil(UserInterface.getDisplayHeight()*minimumTextSizeFactor);
        int maximumTextSizeInPixels = (int)Math.floor(UserInterface.getDisplayHeight()*maximumTextSizeFactor);

        if (textSize != null)
        {
            if (textSize <= 1)
            {
                textComponent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.min(maximumTextSizeInPixels, Math.max(minimumTextSizeInPixels, UserInterface.getDisplayHeight()*textSize)));
            }
            else
            {
                throw new InflateException("provided textSize has to be smaller than 1");
            }
        }

        textComponent.setAdjustTextSizeToFitInsideView(fitInsideView);
        textComponent.setEqualSizeGroupName(equalTextSizeGroupName);

        textComponent.setMinimumTextSizeInPixels(minimumTextSizeInPixels);
        textComponent.setMaximumTextSizeInPixels(maximumTextSizeInPixels);

        // add to static list
        customTextComponentReferences.add(new WeakReference<CustomTextComponentInterface>(textComponent));
    }

    /**
     * For each of min, max and text size, a positive height factor takes precedence over the width
     * factor, unlike loading, which combines both. Dead references are collected in a separate set
     * and removed after the loop, because removing from the HashSet during the for-each would
     * throw ConcurrentModificationException.
     */
    public static void onOrientationChanged(int oldDisplayWidth, int oldDisplayHeight, int newDisplayWidth, int newDisplayHeight)
    {
        Set<WeakReference<CustomTextComponentInterface>> textComponentsToRemove = new HashSet<WeakReference<CustomTextComponentInterface>>();

        for (WeakReference<CustomTextComponentInterface> textComponentReference : customTextComponentReferences)
        {
            CustomTextComponentInterface textComponent = textComponentReference.get();

            if (textComponent == null)
            {
                textComponentsToRemove.add(textComponentReference);
                continue;
            }

            // With no positive minimum factor, 0 is used only locally for clamping, and the
            // component's stored minimum is left unchanged.
            int minimumTextSizeInPixels = 0;
            if (textComponent.getMinimumTextSizeFactorFromScreenHeight() > 0)
            {
                minimumTextSizeInPixels = (int) Math.ceil(newDisplayHeight * textComponent.getMinimumTextSizeFactorFromScreenHeight());
                textComponent.setMinimumTextSizeInPixels(minimumTextSizeInPixels);
            }
            else if (textComponent.getMinimumTextSizeFactorFromScreenWidth() > 0)
            {
                minimumTextSizeInPixels = (int) Math.ceil(newDisplayWidth * textComponent.getMinimumTextSizeFactorFromScreenWidth());
                textComponent.setMinimumTextSizeInPixels(minimumTextSizeInPixels);
            }

            // Likewise, the new display height is used as a local cap without overwriting the
            // stored maximum.
            int maximumTextSizeInPixels = newDisplayHeight;
            if (textComponent.getMaximumTextSizeFactorFromScreenHeight() > 0)
            {
                maximumTextSizeInPixels = (int) Math.ceil(newDisplayHeight * textComponent.getMaximumTextSizeFactorFromScreenHeight());
                textComponent.setMaximumTextSizeInPixels(maximumTextSizeInPixels);
            }
            else if (textComponent.getMaximumTextSizeFactorFromScreenWidth() > 0)
            {
                maximumTextSizeInPixels = (int) Math.ceil(newDisplayWidth * textComponent.getMaximumTextSizeFactorFromScreenWidth());
                textComponent.setMaximumTextSizeInPixels(maximumTextSizeInPixels);
            }

            // Example after rotating to a height of 1080, with text factor 0.03 and min factor
            // 0.02: min = ceil(21.6) = 22, max = 1080, text = 32.4, which becomes 32 px.
            if (textComponent.getTextSizeFactorFromScreenHeight() > 0)
            {
                textComponent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.min(maximumTextSizeInPixels, Math.max(minimumTextSizeInPixels, newDisplayHeight*textComponent.getTextSizeFactorFromScreenHeight())));
            }
            else if (textComponent.getTextSizeFactorFromScreenWidth() > 0)
            {
                textComponent.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.min(maximumTextSizeInPixels, Math.max(minimumTextSizeInPixels, newDisplayWidth*textComponent.getTextSizeFactorFromScreenWidth())));
            }
        }

        customTextComponentReferences.removeAll(textComponentsToRemove);
    }

    /**
     * getText() must not return null. In CustomTextView the setText call fires onTextChanged,
     * which may request a fit-size update.
     */
    public static void formatText(CustomTextComponentInterface customTextComponentInterface)
    {
        // format string
        customTextComponentInterface.setText(StringFormatter.replaceFormatterKeysWithFormatterValues(customTextComponentInterface.getText().toString()));
    }

    /**
     * Components registered before this call no longer receive orientation updates.
     */
    public static void clearReference()
    {
        customTextComponentReferences.clear();
    }

    /**
     * Contract used by the loaders and onOrientationChanged. The factor getters return what the
     * setters stored, and a value of 0 or less is treated as unset when sizes are rebuilt.
     */
    public static interface CustomTextComponentInterface extends CustomComponent.CustomComponentInterface
    {
        void setAdjustTextSizeToFitInsideView(boolean toFitInsideView);

        boolean getAdjustTextSizeToFitInsideView();

        void setEqualSizeGroupName(String groupName);

        String getEqualSizeGroupName();

        float getAvailableWidth();

        float getAvailableHeightAboveBaseline();

        float getAvailableHeightBelowBaseline();

        void setMinimumTextSizeInPixels(int minimumTextSizeInPixels);

        int getMinimumTextSizeInPixels();

        void setMaximumTextSizeInPixels(int maximumTextSizeInPixels);

        int getMaximumTextSizeInPixels();

        void setMinimumTextSizeFactorFromScreenWidth(float minimumTextSizeFactorFromScreenWidth);

        void setMinimumTextSizeFactorFromScreenHeight(float minimumTextSizeFactorFromScreenHeight);

        void setMaximumTextSizeFactorFromScreenWidth(float maximumTextSizeFactorFromScreenWidth);

        void setMaximumTextSizeFactorFromScreenHeight(float maximumTextSizeFactorFromScreenHeight);

        void setTextSizeFactorFromScreenWidth(float textSizeFactorFromScreenWidth);

        void setTextSizeFactorFromScreenHeight(float textSizeFactorFromScreenHeight);

        float getTextSizeFactorFromScreenWidth();

        float getTextSizeFactorFromScreenHeight();

        float getMinimumTextSizeFactorFromScreenWidth();

        float getMinimumTextSizeFactorFromScreenHeight();

        float getMaximumTextSizeFactorFromScreenWidth();

        float getMaximumTextSizeFactorFromScreenHeight();

        float getTextSize();

        void setText(CharSequence text);

        CharSequence getText();

        TextPaint getPaint();

        void setCurrentTextSizeData(Helper.TextSizeData textSizeData);

        Helper.TextSizeData getCurrentTextSizeData();

        void setTextSize(float size);

        void setTextSize(int unit, float size);

        int getWidth();

        int getHeight();
    }
}
