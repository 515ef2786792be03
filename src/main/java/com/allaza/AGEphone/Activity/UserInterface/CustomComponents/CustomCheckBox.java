/*
 * A CheckBox that sizes its padding, minimum size and text from screen-relative settings. Each
 * constructor calls initialize, which builds the default-implementation handler, from XML
 * attributes when both context and attrs are present and with defaults otherwise, and then formats
 * the text. The text-fitting settings (factors, pixel bounds, group name, current size data) are
 * stored here and read back by the text-size code through the interface getters. Registration with
 * TextSizeManager follows window attach and detach, and only while adjustTextSizeToFitInsideView
 * is true. Changes to text, text appearance or view size ask for a new text-size pass.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;

public class CustomCheckBox extends CheckBox implements CustomTextComponent.CustomTextComponentInterface {

    // used by CustomTextComponentInterface interface
    private boolean adjustTextSizeToFitInsideView=false;
    /**
     * Group under which this view is registered with TextSizeManager; setEqualSizeGroupName
     * re-registers it while attached so the new name takes effect.
     */
    private String equalSizeGroupName="";
    private float minimumTextSizeFactorFromScreenHeight;
    private float minimumTextSizeFactorFromScreenWidth;
    private float maximumTextSizeFactorFromScreenHeight;
    private float maximumTextSizeFactorFromScreenWidth;
    private float textSizeFactorFromScreenHeight;
    private float textSizeFactorFromScreenWidth;
    private int minimumTextSizeInPixels;
    private int maximumTextSizeInPixels;
    /**
     * Pixel minimums last set through setMinimumWidthOfComponent/setMinimumHeightOfComponent; 0
     * means none, so adjustLayoutParams leaves WRAP_CONTENT untouched.
     */
    int minimumWidth=0;
    int minimumHeight=0;
    /**
     * Last non-negative baseline seen, or -1 until one is seen; the baseline helpers fall back to
     * it whenever getBaseline returns a negative value.
     */
    private int storedBaselineHeight=-1;
    /**
     * True from onAttachedToWindow until onDetachedFromWindow; gates re-registration and text-size
     * update requests.
     */
    private boolean isAttachedToView=false;
    /**
     * Stays null until setCurrentTextSizeData is called; setTextSize drops it when a pixel size
     * differing by more than 0.001 is applied.
     */
    private Helper.TextSizeData currentTextSizeData=null;

    // used for custom alpha value in the disabled state
    private boolean usesAlphaReductionInDisabledState=false;
    /**
     * Defaults to 255 and is stored with the flag above, which only setAlphaValueInDisabledState
     * turns on.
     */
    private int alphaValueInDisabledState=255;

    /**
     * Assigned in initialize; the getSuggestedMinimum* overrides dereference it, so it must be set
     * before the first measure.
     */
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    public CustomCheckBox(Context context) {
        super(context);
        initialize(context, null);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs);
    }

    public CustomCheckBox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context,attrs);
    }

    /**
     * The one-argument constructor passes null attrs and so always takes the default path, where
     * the handler's background flag keeps its false default and suggested minimums come from the
     * plain minimum size.
     */
    private void initialize(Context context, AttributeSet attrs) {
        if(context!=null && attrs!=null) {
            customComponentDefaultImplementationHandler= CustomTextComponent.loadAttributesForCustomTextComponent(context, this, attrs);
        }else{
            // setup with default values
            customComponentDefaultImplementationHandler=new CustomComponent.CustomComponentDefaultImplementationHandler(this);
        }
        // Runs after the handler is assigned, so formatting sees a fully set-up handler.
        CustomTextComponent.formatText(this);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Runs before super stores params, so a WRAP_CONTENT width becomes, for example, 270 when
        // minimumWidth is 270.
        CustomComponent.adjustLayoutParams(this,params);
        super.setLayoutParams(params);
    }

    @Override
    public void setMinimumWidthOfComponent(int minimumWidthInPixels) {
        super.setMinimumWidth(minimumWidthInPixels);
        // Kept separately because getMinimumWidthOfComponent returns this copy, not the View's own
        // minimum.
        this.minimumWidth =minimumWidthInPixels;
    }

    @Override
    public void setMinimumHeightOfComponent(int minimumHeightInPixels) {
        super.setMinimumHeight(minimumHeightInPixels);
        this.minimumHeight =minimumHeightInPixels;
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
    public float getAvailableWidth() {
        // Example: width 200 with paddings 10 and 12 gives 178; before layout the width is 0, so
        // the result can be negative.
        return getWidth()-getPaddingLeft()-getPaddingRight();
    }

    @Override
    public float getAvailableHeightAboveBaseline() {
        // Falls back from the live baseline to the stored one and then to the full height.
        // Example: baseline 40 and paddingTop 6 give 34, and 40 is cached.
        int usedBaseline=getBaseline();
        if(usedBaseline<0)
            usedBaseline=storedBaselineHeight;
        else
            storedBaselineHeight=usedBaseline;

        // baseline is measured from top if there is no layout yet
        if(usedBaseline<0)
            usedBaseline=getHeight();

        return usedBaseline-getPaddingTop();
    }

    @Override
    public float getAvailableHeightBelowBaseline() {
        int usedBaseline=getBaseline();
        if(usedBaseline<0)
            usedBaseline=storedBaselineHeight;
        else
            storedBaselineHeight=usedBaseline;

        // With no baseline known at all, 0 is returned. Example: height 60, paddingBottom 6,
        // baseline 40 give 14.
        return (usedBaseline>=0) ? getHeight()-getPaddingBottom()-usedBaseline : 0;
    }

    @Override
    public void setAdjustTextSizeToFitInsideView(boolean adjustTextSizeToFitInsideView) {
        this.adjustTextSizeToFitInsideView=adjustTextSizeToFitInsideView;
    }

    @Override
    public boolean getAdjustTextSizeToFitInsideView() {
        return adjustTextSizeToFitInsideView;
    }

    @Override
    public void setEqualSizeGroupName(String equalSizeGroupName) {
        this.equalSizeGroupName=equalSizeGroupName;
        // The view is removed and then added again so TextSizeManager lists it under the new name;
        // while detached the name is only stored, and onAttachedToWindow registers it later.
        if(isAttachedToView && adjustTextSizeToFitInsideView){
            // update registration so the component is listed under the new group
            TextSizeManager.removeTextComponent(this);
            TextSizeManager.addTextComponent(this);
        }
    }

    @Override
    public String getEqualSizeGroupName() {
        return equalSizeGroupName;
    }

    @Override
    public void setMinimumTextSizeInPixels(int minimumTextSizeInPixels) {
        this.minimumTextSizeInPixels=minimumTextSizeInPixels;
    }

    @Override
    public void setMaximumTextSizeInPixels(int maximumTextSizeInPixels) {
        this.maximumTextSizeInPixels=maximumTextSizeInPixels;
    }

    @Override
    public int getMinimumTextSizeInPixels() {
        return minimumTextSizeInPixels;
    }

    @Override
    public int getMaximumTextSizeInPixels() {
        return maximumTextSizeInPixels;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // A new size changes the space available for the text, so another fitting pass is
        // requested.
        if(adjustTextSizeToFitInsideView)
            TextSizeManager.registerForTextSizeUpdate(this);
    }

    @Override
    public void onAttachedToWindow() {
        // The flag is set before registering, and on detach it is cleared before removal, so
        // update requests never see a stale value.
        isAttachedToView=true;
        super.onAttachedToWindow();
        if(adjustTextSizeToFitInsideView)
            TextSizeManager.addTextComponent(this);
    }

    @Override
    public void onDetachedFromWindow() {
        isAttachedToView=false;
        super.onDetachedFromWindow();
        if(adjustTextSizeToFitInsideView)
            TextSizeManager.removeTextComponent(this);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Changing text or text appearance can change the size the text needs.
        onChangeOfParameterThatInfluencesTextSize();
    }

    @Override
    public void setTextAppearance(Context context, int resid) {
        super.setTextAppearance(context, resid);
        onChangeOfParameterThatInfluencesTextSize();
    }

    private void onChangeOfParameterThatInfluencesTextSize(){
        // Before attachment no request is made; onAttachedToWindow adds the view instead.
        if(adjustTextSizeToFitInsideView && isAttachedToView){
            TextSizeManager.registerForTextSizeUpdate(this);
        }
    }

    @Override
    public void setCurrentTextSizeData(Helper.TextSizeData currentTextSizeData) {
        this.currentTextSizeData=currentTextSizeData;
    }

    @Override
    public Helper.TextSizeData getCurrentTextSizeData() {
        return currentTextSizeData;
    }

    @Override
    public void setTextSize(int unit, float textSize) {
        // Only pixel-unit calls can clear the cached data, with a 0.001 tolerance. Example:
        // current 24.0 and new 24.0 keep it, while new 20.0 clears it. Other units pass straight
        // to super.
        if(TypedValue.COMPLEX_UNIT_PX==unit){
            // clear current text size data if the text size was changed
            final float currentTextSize=super.getTextSize();
            if(null!=currentTextSizeData && Math.abs(currentTextSize-textSize)>0.001f)
                currentTextSizeData=null;
        }
        super.setTextSize(unit,textSize);
    }

    @Override
    public void setTextSize(float size) {
        // Unlike the plain TextView method, this treats the value as pixels.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,size);
    }

    @Override
    public boolean useAlphaReductionInDisabledState() {
        return this.usesAlphaReductionInDisabledState;
    }

    @Override
    public int alphaValueInDisabledState() {
        return this.alphaValueInDisabledState;
    }

    @Override
    public void setAlphaValueInDisabledState(int alphaValueInDisabledState) {
        // Any value switches the reduction on; no setter here turns it off again.
        this.usesAlphaReductionInDisabledState=true;
        this.alphaValueInDisabledState=alphaValueInDisabledState;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Read before super.setEnabled, because afterwards isEnabled already equals enabled. The
        // background is restyled only on a real change with reduction on.
        final boolean enabledStateChanged=(super.isEnabled()!=enabled);
        super.setEnabled(enabled);

        if(enabledStateChanged && usesAlphaReductionInDisabledState){
            CustomComponent.applyEnabledStateChangeToBackground(this,enabled);
        }
    }

    @Override
    public void setTextSizeFactorFromScreenWidth(float textSizeFactorFromScreenWidth){
        this.textSizeFactorFromScreenWidth=textSizeFactorFromScreenWidth;
    }

    @Override
    public void setTextSizeFactorFromScreenHeight(float textSizeFactorFromScreenHeight){
        this.textSizeFactorFromScreenHeight=textSizeFactorFromScreenHeight;
    }

    @Override
    public void setMinimumTextSizeFactorFromScreenWidth(float minimumTextSizeFactorFromScreenWidth){
        this.minimumTextSizeFactorFromScreenWidth=minimumTextSizeFactorFromScreenWidth;
    }

    @Override
    public void setMinimumTextSizeFactorFromScreenHeight(float minimumTextSizeFactorFromScreenHeight){
        this.minimumTextSizeFactorFromScreenHeight=minimumTextSizeFactorFromScreenHeight;
    }

    @Override
    public void setMaximumTextSizeFactorFromScreenWidth(float maximumTextSizeFactorFromScreenWidth){
        this.maximumTextSizeFactorFromScreenWidth=maximumTextSizeFactorFromScreenWidth;
    }

    @Override
    public void setMaximumTextSizeFactorFromScreenHeight(float maximumTextSizeFactorFromScreenHeight){
        this.maximumTextSizeFactorFromScreenHeight=maximumTextSizeFactorFromScreenHeight;
    }

    @Override
    public float getTextSizeFactorFromScreenWidth(){
        return textSizeFactorFromScreenWidth;
    }

    @Override
    public float getTextSizeFactorFromScreenHeight(){
        return textSizeFactorFromScreenHeight;
    }

    @Override
    public float getMinimumTextSizeFactorFromScreenWidth(){
        return minimumTextSizeFactorFromScreenWidth;
    }

    @Override
    public float getMinimumTextSizeFactorFromScreenHeight(){
        return minimumTextSizeFactorFromScreenHeight;
    }

    @Override
    public float getMaximumTextSizeFactorFromScreenWidth(){
        return maximumTextSizeFactorFromScreenWidth;
    }

    @Override
    public float getMaximumTextSizeFactorFromScreenHeight(){
        return maximumTextSizeFactorFromScreenHeight;
    }


    // CustomComponentInterface Interface Implementation

    @Override
    public void setCustomComponentDefaultImplementationHandler(CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler) {
        this.customComponentDefaultImplementationHandler=customComponentDefaultImplementationHandler;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        // The handler picks either the background-aware super minimum or the plain super minimum,
        // depending on its flag.
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperSuggestedMinimumWidth() {
        // These super* methods give the handler View's own implementations, so it can reach them
        // without calling back into the overrides here.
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
     * Intentionally has no behaviour for this view, like onViewOpen.
     */
    @Override
    public void onViewClose() {
    }

    @Override
    public void onViewOpen() {
    }
}
