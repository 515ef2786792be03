package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;

/**
 * EditText that takes part in the custom component layout and can have its text size fitted to the
 * view by TextSizeManager. It only registers with TextSizeManager when
 * adjustTextSizeToFitInsideView is set, and the registration follows attach and detach.
 */
public class CustomEditText extends EditText implements CustomTextComponent.CustomTextComponentInterface
{
	
private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    // Constructors

    public CustomEditText(Context context)
    {
        super(context);

        // The handler must exist before anything calls getSuggestedMinimumWidth or
        // getSuggestedMinimumHeight, because those delegate to it.
        customComponentDefaultImplementationHandler = new CustomComponent.CustomComponentDefaultImplementationHandler(this);
        
        CustomTextComponent.formatText(this);
    }

    public CustomEditText(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        customComponentDefaultImplementationHandler = CustomTextComponent.loadAttributesForCustomTextComponent(context, this, attrs);

        CustomTextComponent.formatText(this);
    }
     
    // Layout related methods
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Runs before super.setLayoutParams so that any adjustment made to params is in place when
        // the view stores them.
        CustomComponent.adjustLayoutParams(this, params);

        super.setLayoutParams(params);
    }

    // Minimum size
    int minimumWidth = 0;

    int minimumHeight = 0;

    /**
     * The value is also kept locally, because getMinimumWidthOfComponent returns this copy and not
     * the View's own minimum.
     */
    public void setMinimumWidthOfComponent( int minimumWidthInPixels )
    {
         super.setMinimumWidth(minimumWidthInPixels);

        minimumWidth = minimumWidthInPixels;
    }

    public void setMinimumHeightOfComponent( int minimumHeightInPixels )
    {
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

    // Size related methods
    public float getAvailableWidth()
    {
        // Width minus horizontal padding, e.g. 200 - 10 - 10 = 180. Before layout the width is 0,
        // so this can be negative.
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    public float getAvailableHeightAboveBaseline()
    {
        // getBaseline returns -1 when there is no baseline. storedBaselineHeight is shared with
        // getAvailableHeightBelowBaseline.
        int baselineHeight = getBaseline ();

        if (baselineHeight < 0)
        {
            // View is no longer attached to the window?
            // Try to reuse the data stored on the last occasion
            // when the view was attached to it

            baselineHeight = storedBaselineHeight;
        }
        else
        {
            // View is part of the window (might have changed since last time, so store it)

            storedBaselineHeight = baselineHeight;
        }

        // If no baseline has ever been seen, the full view height is used instead. Example:
        // baseline 30, paddingTop 4 gives 26.
        int height = baselineHeight < 0? getHeight() : baselineHeight;

        height -= getPaddingTop();

        return height;
    }

    public float getAvailableHeightBelowBaseline()
    {
        int baselineHeight = getBaseline ();

        if (baselineHeight < 0)
        {
            // View is no longer attached to the window?
            // Try to reuse the data stored on the last occasion
            // when the view was attached to it

            baselineHeight = storedBaselineHeight;
        }
        else
        {
            // View is part of the window (might have changed since last time, so store it)

            storedBaselineHeight = baselineHeight;
        }

        // Example: height 50, paddingBottom 4, baseline 30 gives 16. With no known baseline,
        // nothing is treated as below it.
        return baselineHeight < 0? 0 : getHeight() - getPaddingBottom() - baselineHeight;
    }

    /**
     * -1 means no baseline has been recorded yet, which makes both getters take their fallback.
     */
    private int storedBaselineHeight = -1;
    
    // State related methods (from CustomComponentInterface)
    public void onViewOpen ()
    {

    }

    public void onViewClose ()
    {
    	// Hides the soft keyboard shown for this field when its view is closed.
    	InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    // Text size adjustment
    private boolean adjustTextSizeToFitInsideView = false;

    public void setAdjustTextSizeToFitInsideView (boolean adjustTextSizeToFitInsideView)
    {
        this.adjustTextSizeToFitInsideView = adjustTextSizeToFitInsideView;
    }

    public boolean getAdjustTextSizeToFitInsideView()
    {
        return adjustTextSizeToFitInsideView;
    }

    private String equalSizeGroupName = "";
  
    public void setEqualSizeGroupName (String equalSizeGroupName)
    {
        // Only while attached is this component known to TextSizeManager. Removing and re-adding
        // it is how the manager picks up the new group name.
        this.equalSizeGroupName = equalSizeGroupName;

        // Update the group name within the TextSizeManager
        if (isAttachedToView && adjustTextSizeToFitInsideView)
        {
            TextSizeManager.removeTextComponent(this);
            TextSizeManager.addTextComponent(this);
        }
    }

    public String getEqualSizeGroupName()
    {
        return equalSizeGroupName;
    }

    private int minimumTextSizeInPixels;
    private int maximumTextSizeInPixels;
  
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

    /**
     * Every text change, including programmatic ones, counts as user interaction. Each call adds
     * another TextWatcher, while the editor action listener is replaced.
     */
    public void setCustomComponentUserInteractionListener (final CustomComponent.CustomComponentUserInteractionListener listener)
    {
        final CustomEditText component = this;

        this.addTextChangedListener(new TextWatcher()
        {
            public void afterTextChanged(Editable s)
            {
                
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }

            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // user interaction detected
                listener.handleCustomComponentUserInteraction(component);
            }
        });

        this.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
            {
                // user interaction detected
                listener.handleCustomComponentUserInteraction(component);

                // Returning false leaves the action unconsumed, so the default IME handling still
                // runs.
                return false;
            }
        });
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // A size change may require the text size to be readjusted

        super.onSizeChanged(w, h, oldw, oldh);
            
        // Only components that opted into size fitting are queued for readjustment.
        if (adjustTextSizeToFitInsideView)
        {
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    private boolean isAttachedToView = false;

    @Override
    public void onAttachedToWindow()
    {
        // isAttachedToView gates the registration in onChangeOfParameterThatInfluencesTextSize and
        // the re-registration in setEqualSizeGroupName.
        isAttachedToView = true;
            
        super.onAttachedToWindow();

        if (adjustTextSizeToFitInsideView)
        {
            TextSizeManager.addTextComponent(this);
        }
    }

    @Override
    public void onDetachedFromWindow()
    {
        isAttachedToView = false;
            
        super.onDetachedFromWindow();

            
        if (adjustTextSizeToFitInsideView)
        {
            // Matches the add in onAttachedToWindow, so a detached view stays out of the size
            // groups.
            TextSizeManager.removeTextComponent(this);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter)
    {
        // A text change may require the text size to be readjusted

        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        onChangeOfParameterThatInfluencesTextSize();
    }

    @Override
    public void setTextAppearance(android.content.Context context, int resid)
    {
        // A new text appearance may require the text size to be readjusted

        super.setTextAppearance(context, resid);

        onChangeOfParameterThatInfluencesTextSize();
    }

    private void onChangeOfParameterThatInfluencesTextSize()
    {
        // Changes made while detached are not queued. onAttachedToWindow adds the component again
        // when it returns.
        if (adjustTextSizeToFitInsideView && isAttachedToView)
        {
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    /**
     * Null means no computed text size is recorded. setTextSize clears it when a different pixel
     * size is applied.
     */
    private Helper.TextSizeData currentTextSizeData = null;

    public void setCurrentTextSizeData (Helper.TextSizeData currentTextSizeData)
    {
        this.currentTextSizeData = currentTextSizeData;
    }

    public Helper.TextSizeData getCurrentTextSizeData()
    {
        return currentTextSizeData;
    }
        
    /**
     * The size is applied in the unit passed. The size data is only cleared for pixel calls whose
     * size differs from the current one by more than 0.001 px. For example, going from 24.0 to
     * 24.0005 keeps the data, while going to 20 clears it.
     */
    @Override
    public void setTextSize(int unit, float size)
    {
        // Override default behaviour in order to make sure
        // that the text size data info is reset if the text size
        // has been changed to anything but the expected text size

        if (unit == TypedValue.COMPLEX_UNIT_PX)
        {
            if (currentTextSizeData != null)
            {
                if (Math.abs(super.getTextSize() - size) > 0.001f)
                {
                    // The new text size is not what is expected to be set;
                    // reset the text size data

                    currentTextSizeData = null;                        
                }
            }
        }

        super.setTextSize(unit, size);
    }

    /**
     * Unlike TextView's one-argument overload, which uses SP, this one takes pixels.
     */
    public void setTextSize(float size)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    // Alpha reduction
    private boolean usesAlphaReductionInDisabledState = false;
    /**
     * 255 is full opacity. setAlphaValueInDisabledState switches the reduction on, and nothing in
     * this class switches it off again.
     */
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
        this.usesAlphaReductionInDisabledState = true;
        this.alphaValueInDisabledState = alphaValueInDisabledState;
    }

    @Override
    public void setEnabled(boolean enabled)
    {
        // Check if the enabled state has really changed
        boolean enabledStateChanged = super.isEnabled() != enabled;

        super.setEnabled(enabled);

        if (enabledStateChanged && usesAlphaReductionInDisabledState)
        {
            CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
        }
    }

    // Relative text size adjustment
    private float textSizeFactorFromScreenWidth;
    private float textSizeFactorFromScreenHeight;

    private float minimumTextSizeFactorFromScreenWidth;
    private float minimumTextSizeFactorFromScreenHeight;

    private float maximumTextSizeFactorFromScreenWidth;
    private float maximumTextSizeFactorFromScreenHeight;

    public void setTextSizeFactorFromScreenWidth(float factor)
    {
        textSizeFactorFromScreenWidth = factor;
    }

    public void setTextSizeFactorFromScreenHeight(float factor)
    {
        textSizeFactorFromScreenHeight = factor;
    }

    public void setMinimumTextSizeFactorFromScreenWidth(float factor)
    {
        minimumTextSizeFactorFromScreenWidth = factor;
    }

    public void setMinimumTextSizeFactorFromScreenHeight(float factor)
    {
        minimumTextSizeFactorFromScreenHeight = factor;
    }

    public void setMaximumTextSizeFactorFromScreenWidth(float factor)
    {
        maximumTextSizeFactorFromScreenWidth = factor;
    }

    public void setMaximumTextSizeFactorFromScreenHeight(float factor)
    {
        maximumTextSizeFactorFromScreenHeight = factor;
    }

    public float getTextSizeFactorFromScreenWidth()
    {
        return textSizeFactorFromScreenWidth;
    }

    public float getTextSizeFactorFromScreenHeight()
    {
        return textSizeFactorFromScreenHeight;
    }

    public float getMinimumTextSizeFactorFromScreenWidth()
    {
        return minimumTextSizeFactorFromScreenWidth;
    }

    public float getMinimumTextSizeFactorFromScreenHeight()
    {
        return minimumTextSizeFactorFromScreenHeight;
    }

    public float getMaximumTextSizeFactorFromScreenWidth()
    {
        return maximumTextSizeFactorFromScreenWidth;
    }

    public float getMaximumTextSizeFactorFromScreenHeight()
    {
        return maximumTextSizeFactorFromScreenHeight;
    }

    // CustomComponent Default implementation handling
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler)
    {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    /**
     * Sizing goes through the handler. The getSuper* methods give it the View defaults without
     * calling back into these overrides.
     */
    public int getSuggestedMinimumWidth()
    {
        // Default behaviour
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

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
