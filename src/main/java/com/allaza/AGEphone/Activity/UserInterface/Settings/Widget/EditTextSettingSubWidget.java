/*
 * Wraps one CustomEditText in a SettingSubWidget so that a text setting can be shown, edited and
 * written back. The constructor reads an id and an optional background drawable from the XML
 * attributes. It then adds the field either directly or inside a RelativeLayout that carries that
 * background. The updateUsedSettings overloads copy a stored global or per-profile string into the
 * field through setValue, and the fillSettingDataWithStoredSettings overloads take the field's
 * current text through getValue and queue it as an update. Locking and highlighting act only on
 * the field's enabled, focus and colour state.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomEditText;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class EditTextSettingSubWidget extends SettingSubWidget
{
    /** the label of the class. */
    @SuppressWarnings("unused")
    private static final String LOG_TAG = "EditTextSettingSubWidget";

    /**
     * Created once in the constructor and not reassigned afterwards, so every other method can use
     * it without a null check.
     */
    private CustomEditText editText;

    public EditTextSettingSubWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.EditTextSettingSubWidget);
        int editTextId = array.getResourceId(R.styleable.EditTextSettingSubWidget_editTextId, NO_ID);
        int backgroundId = array.getResourceId(R.styleable.EditTextSettingWidget_editTextBackgroundId, -1);
        // The TypedArray is recycled as soon as both ids are read, because it must not be used
        // after recycle.
        array.recycle();

        // initialize the edit text
        LinearLayout.LayoutParams editTextLayoutParam = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The widget's own attrs are passed on, so attributes written in the layout XML also apply
        // to the inner field.
        editText = new CustomEditText(context, attrs);
        // Without an editTextId attribute the id is View.NO_ID, so the field
        // cannot be looked up by id.
        editText.setId(editTextId);
        // -1 is the fallback when no background attribute is given; only then is the field added
        // straight to this widget.
        if (backgroundId != -1)
        {
            RelativeLayout relLayout = new RelativeLayout(getContext());
            relLayout.setBackground(getResources().getDrawable(backgroundId));
            // The params are set on the field before it goes into the RelativeLayout, so it spans
            // the wrapper's full width and wraps its content height.
            editText.setLayoutParams(editTextLayoutParam);
            relLayout.addView(editText);
            addView(relLayout);
        } else
        {
            addView(editText, editTextLayoutParam);
        }
    }

    @Override
    public void onViewClosed()
    {
    }

    @Override
    public void onViewOpened()
    {
    }

    @Override
    public void lockWidget()
    {
        // disable the edit text
        editText.setEnabled(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);

        // Disabling does not by itself drop a focus the field already holds, so clearFocus is
        // called last to leave the locked field unfocused.
        editText.clearFocus();
    }

    @Override
    public void unlockWidget()
    {
        // enable the edit text
        editText.setEnabled(true);
        editText.setFocusable(true);
        // Restores the three flags that lockWidget cleared; focus is not requested again, so the
        // field stays unfocused until the user selects it.
        editText.setFocusableInTouchMode(true);
    }

    @Override
    public void highlightWidget()
    {
        // Red text marks the field; unhighlightWidget sets black rather than any colour given in
        // XML, so a highlight and unhighlight cycle always ends in black.
        editText.setTextColor(Color.RED);

    }

    @Override
    public void unhighlightWidget()
    {
        editText.setTextColor(Color.BLACK);

    }

    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {

        // Queues the current text under settingIdentifier, even when it is empty; a
        // SettingConsistencyException from the collection passes on to the caller.
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier,getValue());

    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException
    {
        profileSettingValues.addProfileSettingUpdate(profileUniqueId,settingIdentifier,getValue());
    }

    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        // If the lookup throws SettingNotFoundException, setValue is never reached and the field
        // keeps its old text.
        setValue(globalSettings.getStringValue(settingIdentifier));
    }

    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings,
        ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException
    {
        setValue(profileSettings.getStringValue(profileUniqueId, settingIdentifier));
    }

    /**
     * Gets value.
     *
     * @return the value
     */
    private String getValue()
    {
        // Converts the Editable to a String, which is empty when nothing was typed, so the queued
        // value does not change with later edits.
        return editText.getText().toString();
    }

    /**
     * Sets value.
     *
     * @param newValue the new value
     */
    private void setValue(String newValue)
    {
        editText.setText(newValue);
    }

    /**
     * The listener goes on the inner edit text, not on this widget, so it reports clicks on the
     * field itself.
     */
    public void setEditTextOnClickListener(View.OnClickListener onClickListener)
    {
        editText.setOnClickListener(onClickListener);
    }

    public void setEditTextOnFocusChangeListener(View.OnFocusChangeListener onFocusChangeListener)
    {
        editText.setOnFocusChangeListener(onFocusChangeListener);
    }
}
