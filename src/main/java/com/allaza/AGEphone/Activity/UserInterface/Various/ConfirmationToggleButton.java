package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.ViewGroup;
import android.widget.ToggleButton;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

/**
 * This is a toggle button which gets its checked state confirmed through a message box.
 */
public class ConfirmationToggleButton extends ToggleButton implements CustomComponent.CustomComponentInterface {
    /**
     * Checking needs confirmation in a message box only after setConfirmationEnabled(true).
     * Unchecking never needs it.
     */
    private final static String LOG_TAG = "ConfirmationToggleButton";

    //===============================================================================================================
    // variables used when handling a confirmation
    /// the text which is displayed in the confirmation message box heading
    private String confirmationHeading = "";

    /// the text which is displayed in the confirmation message box
    private String confirmationText = "";

    /// the text which is displayed on the positive button
    private String confirmationAcceptButtonText = "";

    /// the text which is displayed on the negative button
    private String confirmationCancelButtonText = "";

    /// defines whether the confirmation functionality is enabled
    private boolean isConfirmationEnabled = false;
    //===============================================================================================================

    /// pixel values defining the default enabled minimum width and height
    int minimumWidth = 0;
    int minimumHeight = 0;

    /// flag indicating whether the alpha value reduction is used
    private boolean usesAlphaReductionInDisabledState = false;

    /// the alpha value which is used in the disabled state (if usesAlphaReductionInDisabledState is set to true)
    private int alphaValueInDisabledState = 255;

    /// instance of the default implementation of the CustomComponentInterface behaviour
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler = new CustomComponent.CustomComponentDefaultImplementationHandler(this);

    /**
     * Heading and text are required and throw InflateException if absent. The button labels fall
     * back to the ok and cancel strings. The null checks run on the values after key replacement.
     */
    public ConfirmationToggleButton(final Context context, AttributeSet attrs) {
        super(context, attrs);

        // load the declared attributes
        TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ConfirmationToggleButton);

        //===========================================================================================================================================
        // read the confirmation related settings

        // read the confirmation heading
        confirmationHeading = StringFormatter.replaceFormatterKeysWithFormatterValues(
                styledAttributes.getString(R.styleable.ConfirmationToggleButton_confirmation_heading));

        // read the confirmation text
        confirmationText = StringFormatter.replaceFormatterKeysWithFormatterValues(
                styledAttributes.getString(R.styleable.ConfirmationToggleButton_confirmation_text));

        // read the confirmation accept button text
        confirmationAcceptButtonText = StringFormatter.replaceFormatterKeysWithFormatterValues(
                styledAttributes.getString(R.styleable.ConfirmationToggleButton_confirmation_acceptButtonText));

        // read the confirmation cancel button text
        confirmationCancelButtonText = StringFormatter.replaceFormatterKeysWithFormatterValues(
                styledAttributes.getString(R.styleable.ConfirmationToggleButton_confirmation_cancelButtonText));

        // free the current styled attributes
        styledAttributes.recycle();

        // evaluate the confirmation related settings
        if(confirmationHeading == null)
            throw(new InflateException("no text for the confirmation heading was specified"));
        if(confirmationText == null)
            throw(new InflateException("no text for the confirmation was specified"));
        if(confirmationAcceptButtonText == null)
        {
            confirmationAcceptButtonText = StringFormatter.getString(R.string.ok);
        }
        if(confirmationCancelButtonText == null)
        {
            confirmationCancelButtonText = StringFormatter.getString(R.string.cancel);
        }
    }

    //=============================================
    // functionality of the CustomComponentInterface
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // adjust the layout parameters
        CustomComponent.adjustLayoutParams(this, params);

        // apply the layout parameters to the super class
        super.setLayoutParams(params);
    }

    /**
     * The value is also kept here so getMinimumWidthOfComponent returns what was last set through
     * this interface.
     */
    @Override
    public void setMinimumWidthOfComponent(int minimumWidthInPixels) {
        // set via the super class and also remember the minimum width
        super.setMinimumWidth(minimumWidthInPixels);
        minimumWidth = minimumWidthInPixels;
    }

    /**
     * The value is also kept here so getMinimumHeightOfComponent returns what was last set through
     * this interface.
     */
    @Override
    public void setMinimumHeightOfComponent(int minimumHeightInPixels) {
        // set via the super class and also remember the minimum height
        super.setMinimumHeight(minimumHeightInPixels);
        minimumHeight = minimumHeightInPixels;
    }

    /// get the default minimum width of the component
    public int getMinimumWidthOfComponent() {
        return(minimumWidth);
    }

    /// get the default minimum height of the component
    public int getMinimumHeightOfComponent() {
        return(minimumHeight);
    }

    //===================================================
    // functionality for handling the confirmation state
    @Override
    public void setChecked(boolean checked) {
        // set the checked state after confirmation
        setCheckedUser(checked);
    }

    /**
     * This method allows setting the checked state without behaving like a user interaction.
     * @param checked (true to check the toggle button, false to uncheck it.)
     */
    public void setCheckedSilent(boolean checked) {
        // Skips confirmation completely. Use this when the state comes from the program rather
        // than the user.
        super.setChecked(checked);
    }

    /**
     * Set the checked state (based on the confirmation state)
     * @param checked is the new check state
     */
    private void setCheckedUser(boolean checked) {
        // Any setChecked call made while the superclass constructor runs sees the field default
        // false, so it passes straight through.
        if(isConfirmationEnabled == false) {
            // no confirmation is currently enabled, check state is displayed immediately
            super.setChecked(checked);
            return;
        }

        // check whether the button should be unchecked
        if(checked == false)
        {
            // unchecking is possible without further confirmation
            super.setChecked(checked);
            // Unchecking is applied at once, with no dialog, even when confirmation is enabled.
            return;
        }

        // confirmation is required, display message box...
        DialogManager.showMessageBox(
                confirmationHeading,
                confirmationText,
                confirmationAcceptButtonText,
                new DialogInterface.OnClickListener() {
                    // The state stays unchecked while the dialog is open and changes only here,
                    // after setChecked has already returned.
                    public void onClick(DialogInterface dialog, int which) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Confirmation was accepted");
                        handleConfirmationResult(true);
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                },
                confirmationCancelButtonText,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Confirmation was declined");
                        // Declining leaves the button unchecked. Nothing else is reverted.
                        handleConfirmationResult(false);
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });
    }

    /**
     * This method is responsible for handling the confirmation result.
     * If the result is "proceed", the checked state is set to true.
     * @param confirmationResultIsProceed is a flag indicating whether the user selected "proceed" or "cancel"
     */
    private void handleConfirmationResult(boolean confirmationResultIsProceed)
    {
        // Only acceptance changes the state. super.setChecked is used so that this does not open
        // the dialog again.
        if(confirmationResultIsProceed == true) {
            // proceed and check the button
            super.setChecked(true);
        }
    }

    /**
     * This method is used to enable/disable the confirmation handling during state changes.
     * @param enabled is the new enable state
     */
    public void setConfirmationEnabled(boolean enabled) {
        isConfirmationEnabled = enabled;
    }
    //===================================================

    @Override
    public boolean useAlphaReductionInDisabledState() {
        return(usesAlphaReductionInDisabledState);
    }

    @Override
    public int alphaValueInDisabledState() {
        return(alphaValueInDisabledState);
    }

    /**
     * Setting a value also turns the reduction on, and nothing in this class turns it off again.
     */
    @Override
    public void setAlphaValueInDisabledState(int alphaValue) {
        // enable the alpha reduction for this view and also specify it
        usesAlphaReductionInDisabledState = true;
        alphaValueInDisabledState = alphaValue;
    }

    @Override
    public void setEnabled(boolean enabled) {

        // remember whether the enabled status change by this invocation, i.e. the invocation of the setEnabled method of the super class
        boolean enabledStatusChanged = (super.isEnabled() != enabled);

        // inform the super class about the state change
        super.setEnabled(enabled);

        // treat the state change only if the state changed and the alpha reduction is used
        if(enabledStatusChanged == true && usesAlphaReductionInDisabledState == true) {
            // adjust the view alpha based on the current enabled state
            CustomComponent.applyEnabledStateChangeToBackground(this, enabled);
        }
    }

    @Override
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler handler) {
        // Replaces the handler that decides the suggested minimum sizes below.
        customComponentDefaultImplementationHandler = handler;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        // Width and height are delegated to the handler. The getSuper* methods return the
        // inherited ToggleButton values and bypass these overrides.
        return (customComponentDefaultImplementationHandler.getSuggestedMinimumWidth());
    }

    @Override
    public int getSuperSuggestedMinimumWidth() {
        return(super.getSuggestedMinimumWidth());
    }

    @Override
    public int getSuperMinimumWidth() {
        return(super.getMinimumWidth());
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return (customComponentDefaultImplementationHandler.getSuggestedMinimumHeight());
    }

    @Override
    public int getSuperSuggestedMinimumHeight() {
        return(super.getSuggestedMinimumHeight());
    }

    @Override
    public int getSuperMinimumHeight() {
        return(super.getMinimumHeight());
    }

    @Override
    public void onViewOpen() {
        // do nothing
    }

    @Override
    public void onViewClose() {
        // do nothing
    }


    //=======================================================
}
