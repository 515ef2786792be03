/*
 * Shows one text setting as a CustomEditText inside a SinglePropertySettingWidget. The XML
 * constructor reads an id and an optional background from the attributes. The code constructor
 * takes a name, explanation, path and a global/profile flag and adds a plain field with neither.
 * Stored values reach the field through updateUsedSettings and updateSettingValue.
 * fillSettingDataWithStoredSettings takes the current text through getSettingValue and queues it
 * as a global or per-profile update. Highlighting and the view open and close hooks do nothing
 * here.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomEditText;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

/**
 * The view class containing the UI for the EditTextSettingWidget setting.
 * Represents a dynamic generated edit text element.
 */
public class EditTextSettingWidget extends SinglePropertySettingWidget
{
    /**
     * The constant LOG_TAG.
     */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "EditTextSettingWidget";

    /**
     * The edit text element.
     */
    private CustomEditText editText;

    public EditTextSettingWidget( Context context, AttributeSet attrs)
    {
        super(context,attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditTextSettingWidget);
        // A missing id attribute gives NO_ID and a missing background gives -1, which the check
        // below treats as no background.
        int editTextId = array.getResourceId(R.styleable.EditTextSettingWidget_editTextId, NO_ID);
        int backgroundId = array.getResourceId(R.styleable.EditTextSettingWidget_editTextBackgroundId, -1);
        // Recycled right after reading, because the TypedArray must not be touched after recycle.
        array.recycle();

        // initialize the edit text
        LinearLayout.LayoutParams editTextLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Passing attrs on lets attributes written for this widget in XML also style the inner
        // field.
        editText = new CustomEditText(context, attrs);
        editText.setId(editTextId);
        if (backgroundId != -1)
        {
            RelativeLayout relLayout = new RelativeLayout(getContext());
            // setBackgroundResource loads the drawable from the resource id; the RelativeLayout is
            // there only to carry that background around the field.
            relLayout.setBackgroundResource(backgroundId);

            // Params are set before adding, so the field spans the wrapper's width and wraps its
            // content height.
            editText.setLayoutParams(editTextLayoutParam);
            relLayout.addView(editText);
            addView(relLayout);
        } else
        {
            addView(editText, editTextLayoutParam);
        }
    }

    /**
     * Instantiates a new EditTextSettingWidget.
     *
     * @param context            the current context.
     * @param settingName        the name of the setting.
     * @param explanationText    the explanation text.
     * @param settingPath        the setting path.
     * @param isGlobalSetting    is the setting a global setting.
     */
    public EditTextSettingWidget(
            Context context,
            String settingName,
            String explanationText,
            IndexedPath settingPath,
            boolean isGlobalSetting)
    {
        super(context,settingName,explanationText,settingPath,isGlobalSetting);

        // initialize the EditText
        LinearLayout.LayoutParams editTextLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Unlike the XML constructor, the field gets no attrs, no id and no background wrapper.
        editText = new CustomEditText(context);
        addView(editText, editTextLayoutParam);
    }

    /**
     * The highlight hooks are left empty, so a highlighted setting of this type shows no visual
     * change.
     */
    @Override
    public void highlightSettingWidget(IndexedPath setting)
    {

    }

    @Override
    public void unhighlightSettingWidget(IndexedPath setting)
    {

    }

    @Override
    public void unhighlightSettingWidget(MixedPath setting)
    {

    }

    @Override
    public void onSettingWidgetViewClosed()
    {
    }

    @Override
    public void onSettingWidgetViewOpened()
    {
    }

    /**
     * Returns a String copy of the field's text, empty when nothing was typed; it backs both
     * fillSettingDataWithStoredSettings overloads.
     */
    protected String getSettingValue()
    {
        return editText.getText().toString();
    }

    /**
     * Replaces the whole text; both updateUsedSettings overloads route stored values through here.
     */
    protected void updateSettingValue(String newValue)
    {
        editText.setText(newValue);
    }

    @Override
    public void lockSettingWidget()
    {
        // disable the edit text
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);

        // Disabling alone does not drop an existing focus, so clearFocus is called after the three
        // flags are cleared.
        editText.clearFocus();
    }

    @Override
    public void unlockSettingWidget()
    {
        // enable the edit text
        editText.setEnabled(true);
        editText.setFocusable(true);
        // Restores the flags cleared by lockSettingWidget; focus is not requested again.
        editText.setFocusableInTouchMode(true);
    }

    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        // Queues the current text under the setting's path; a SettingConsistencyException from the
        // collection passes on to the caller.
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getSettingValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings (ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        profileSettingValues.addProfileSettingUpdate(profileUniqueId,settingIdentifier,getSettingValue());
    }

    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // If the lookup throws SettingNotFoundException, the field keeps its previous text.
        updateSettingValue(globalSettings.getStringValue(settingIdentifier));
    }

    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        updateSettingValue(profileSettings.getStringValue(profileUniqueId, settingIdentifier));
    }

    /**
     * Gets the edit text element.
     *
     * @return the edit text element.
     */
    public CustomEditText getTextView()
    {
        // Returns the live field, so changes made through it are seen by the next getSettingValue
        // call.
        return this.editText;
    }
}
