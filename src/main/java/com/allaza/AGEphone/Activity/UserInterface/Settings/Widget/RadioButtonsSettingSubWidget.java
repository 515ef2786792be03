/*
 * Shows a fixed set of options as radio buttons and translates between the checked button and a
 * string value kept in global or profile settings. The constructor reads two parallel string
 * arrays from layout attributes, creates one button per entry with view id 1000 plus its index,
 * and checks the first one. updateUsedSettings looks a stored string up in the mapped array and
 * checks the matching button, while fillSettingDataWithStoredSettings reads the checked button
 * back into an update collection. Each user change is passed to an optional listener as the
 * displayed text and mapped value of the same index.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

public class RadioButtonsSettingSubWidget extends SettingSubWidget implements RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG = "RadioButtonsSettingSubWidget";

    /**
     * Parallel arrays: entry i of displayedStringArray is the text of button i, and entry i of
     * mappedStringArray is the value written to and read from settings. The constructor refuses to
     * finish unless both are present, non-empty and equally long.
     */
    private String[] displayedStringArray = null;
    private String[] mappedStringArray = null;

    /**
     * Maps each button's view id back to its index in the two arrays, for example id 1002 to index
     * 2.
     */
    private SparseIntArray radioButtonsViewIdToIndexMapping = new SparseIntArray();

    /**
     * Button ids are this base plus the index, so every id is positive and differs from the -1
     * that RadioGroup reports when nothing is checked.
     */
    private static final int RADIO_BUTTON_VIEW_ID_BASE = 1000;

    private MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> onMappedItemSelectionChangedListener = null;

    private List<RadioButton> radioButtons;
    private RadioGroup radioGroup;

    public RadioButtonsSettingSubWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Every attribute is copied into a local before recycle, because the TypedArray must not
        // be read after it is returned. Resource ids fall back to -1 when the attribute is absent.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonsSettingSubWidget);

        int displayedObjectsStringArrayResourceId = typedArray.getResourceId(R.styleable.RadioButtonsSettingSubWidget_displayedObjectsStringArray, -1);
        int mappedObjectsStringArrayResourceId = typedArray.getResourceId(R.styleable.RadioButtonsSettingSubWidget_mappedObjectsStringArray, -1);

        String displayedObjectsEnumClassName = typedArray.getString(R.styleable.RadioButtonsSettingSubWidget_displayedObjectsEnumClassName);
        String displayedObjectsValueString = typedArray.getString(R.styleable.RadioButtonsSettingSubWidget_displayedObjectsValueString);
        String displayedObjectsClassAndCollectionStaticFieldName = typedArray.getString(R.styleable.RadioButtonsSettingSubWidget_displayedObjectsClassAndCollectionStaticFieldName);

        String mappedObjectsEnumClassName = typedArray.getString(R.styleable.RadioButtonsSettingSubWidget_mappedObjectsEnumClassName);
        String mappedObjectsValueString = typedArray.getString(R.styleable.RadioButtonsSettingSubWidget_mappedObjectsValueString);
        String mappedObjectsClassAndCollectionStaticFieldName = typedArray.getString(R.styleable.RadioButtonsSettingSubWidget_mappedObjectsClassAndCollectionStaticFieldName);

        typedArray.recycle();

        LinearLayout.LayoutParams defaultLayoutParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        radioGroup = new RadioGroup(context);
        addView(radioGroup, defaultLayoutParameters);

        displayedStringArray = null;
        mappedStringArray = null;

        {
            // Both arrays come from the same helper, each from whichever of its four attribute
            // sources was given; a null result means none of them supplied a value.
            displayedStringArray = SpinnerSettingWidget.fillStringArray(displayedObjectsEnumClassName, displayedObjectsStringArrayResourceId, displayedObjectsValueString, displayedObjectsClassAndCollectionStaticFieldName);
            mappedStringArray = SpinnerSettingWidget.fillStringArray(mappedObjectsEnumClassName, mappedObjectsStringArrayResourceId, mappedObjectsValueString, mappedObjectsClassAndCollectionStaticFieldName);
        }

        if (displayedStringArray == null) {
            throw new RuntimeException("You have to provide the displayed values for the radio button texts");
        }

        if (mappedStringArray == null) {
            throw new RuntimeException("You have to provide the internal representation of the radio buttons");
        }

        // An empty option list is refused here, which also guarantees that radioButtons.get(0)
        // below exists.
        if (displayedStringArray.length == 0) {
            throw new RuntimeException("No options available!");
        }

        if (displayedStringArray.length != mappedStringArray.length) {
            throw new RuntimeException("Displayed and mapped values do not match!");
        }

        int numberOfRadioButtons = displayedStringArray.length;
        radioButtons = new ArrayList<>(numberOfRadioButtons);
        for (int i = 0; i < numberOfRadioButtons; i++) {
            String radioButtonText = displayedStringArray[i];
            RadioButton newRadioButton = new RadioButton(context);
            int viewId = i + RADIO_BUTTON_VIEW_ID_BASE;
            newRadioButton.setId(viewId);
            newRadioButton.setText(radioButtonText);

            radioButtons.add(newRadioButton);
            radioButtonsViewIdToIndexMapping.put(viewId, i);

            radioGroup.addView(newRadioButton, defaultLayoutParameters);
        }
        // Checking the first button before the listener is attached gives getCheckedValue a value
        // until stored settings are applied, and keeps this initial selection from notifying
        // anyone.
        radioGroup.check(radioButtons.get(0).getId());
        radioGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onViewClosed() {

    }

    @Override
    public void onViewOpened() {

    }

    public void setOnItemSelectedListener(MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> onMappedItemSelectionChangedListener) {
        this.onMappedItemSelectionChangedListener = onMappedItemSelectionChangedListener;
    }

    @Override
    public void lockWidget() {
        for (RadioButton rb : radioButtons) {
            rb.setEnabled(false);
        }
    }

    @Override
    public void unlockWidget() {
        for (RadioButton rb : radioButtons) {
            rb.setEnabled(true);
        }
    }

    @Override
    public void highlightWidget() {
    }

    @Override
    public void unhighlightWidget() {
    }

    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException {
        // Writes the mapped value of the checked button; if none is checked, getCheckedValue
        // reports a bug and null is passed on.
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getCheckedValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException {
        profileSettingValues.addProfileSettingUpdate(profileUniqueIdentifier, settingIdentifier, getCheckedValue());
    }

    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException {
        // Reads the stored string and checks the button whose mapped value equals it; an unknown
        // value leaves the selection unchanged and logs a warning.
        String settingMappedString = globalSettings.getStringValue(settingIdentifier);
        updateCheckedValue(settingMappedString);
    }

    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException {
        String settingMappedString = profileSettings.getStringValue(profileUniqueIdentifier, settingIdentifier);
        updateCheckedValue(settingMappedString);
    }


    /**
     * Turns the group's checked id into its mapped value, for example checked id 1001 gives index
     * 1 and so mappedStringArray[1]. A non-positive id means no selection, in which case a bug is
     * reported and null is returned.
     */
    public String getCheckedValue() {
        String ret = null;

        int checkedRadioButtonViewId = radioGroup.getCheckedRadioButtonId();
        if(checkedRadioButtonViewId > 0) {
            int index = radioButtonsViewIdToIndexMapping.get(checkedRadioButtonViewId);
            ret = mappedStringArray[index];
        }

        if (ret == null) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No RadioButton is checked!");
        }

        return ret;
    }

    private void updateCheckedValue(String settingMappedString) {
        int indexOfMappedObject = getIndexOfMappedObject(settingMappedString);
        if (indexOfMappedObject >= 0) {
            // Checking a button inside the RadioGroup unchecks the previous one and fires
            // onCheckedChanged, so a registered listener also hears about values loaded from
            // settings.
            radioButtons.get(indexOfMappedObject).setChecked(true);
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid setting value is in use (%s, %s)", super.getSettingIdentifier().getPathAsString(), settingMappedString);
        }
    }

    /**
     * Linear search that returns the first index whose mapped value equals the argument, or -1
     * when none does; a null argument therefore yields -1.
     */
    private int getIndexOfMappedObject(String searchedMappedString) {
        int index = -1;
        for (int i = 0; i < mappedStringArray.length; i++) {
            String currentMappedString = mappedStringArray[i];

            if (currentMappedString.equals(searchedMappedString)) {
                index = i;
                break;
            }
        }

        return index;
    }

    @Nullable
    public RadioButton findRadioButtonByMappedObject(String searchedMappedString) {
        int index = getIndexOfMappedObject(searchedMappedString);
        if (index >= 0) {
            return radioButtons.get(index);
        } else {
            return null;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedViewRadioButtonId) {
        // Nothing is resolved when no listener is set; otherwise the view id is mapped to its
        // index and both strings of that index are delivered together.
        if (onMappedItemSelectionChangedListener != null) {
            int index = radioButtonsViewIdToIndexMapping.get(checkedViewRadioButtonId);
            String displayedString = displayedStringArray[index];
            String mappedString = mappedStringArray[index];
            onMappedItemSelectionChangedListener.onItemSelectionChanged(displayedString, mappedString);
        }
    }
}
