/*
 * Shows options as radio buttons and maps the checked button to a string value kept in global or
 * profile settings. It is built either from layout attributes, whose parallel arrays come from a
 * shared helper, or from a heading, explanation, setting path and two ready-made arrays; both
 * paths create one button per entry with view id 1000 plus its index. updateUsedSettings checks
 * the button matching a stored string, fillSettingDataWithStoredSettings writes the checked
 * button's mapped value back, and selection changes reach an optional listener. Two static helpers
 * turn an enum class or a static collection field, named by string, into a string array.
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
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class RadioButtonsSettingWidget extends SinglePropertySettingWidget implements RadioGroup.OnCheckedChangeListener {

    private static final String LOG_TAG = "RadioButtonsSettingWidget";

    /**
     * Parallel arrays: index i holds the text of button i and the settings value that button
     * stands for.
     */
    private String[] displayedStringArray = null;
    private String[] mappedStringArray = null;

    /**
     * View id to array index, filled in as each button is created, for example id 1000 to index 0.
     */
    private SparseIntArray radioButtonsViewIdToIndexMapping = new SparseIntArray();

    /**
     * Ids start at this base, which keeps them positive so getCheckedValue can tell them apart
     * from the -1 of an empty selection.
     */
    private static final int RADIO_BUTTON_VIEW_ID_BASE = 1000;

    private MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> onMappedItemSelectionChangedListener = null;

    private List<RadioButton> radioButtons;
    private RadioGroup radioGroup;

    public RadioButtonsSettingWidget(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // When the inherited widgetIsInUse flag is false, construction stops before any view or
        // array is built, leaving radioGroup, radioButtons and both arrays null.
        if (!widgetIsInUse) {
            return;
        }

        // All attributes are read into locals before recycle; a missing resource id comes back as
        // -1.
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioButtonsSettingWidget);

        int displayedObjectsStringArrayResourceId = typedArray.getResourceId(R.styleable.RadioButtonsSettingWidget_displayedObjectsStringArray, -1);
        int mappedObjectsStringArrayResourceId = typedArray.getResourceId(R.styleable.RadioButtonsSettingWidget_mappedObjectsStringArray, -1);

        String displayedObjectsEnumClassName = typedArray.getString(R.styleable.RadioButtonsSettingWidget_displayedObjectsEnumClassName);
        String displayedObjectsValueString = typedArray.getString(R.styleable.RadioButtonsSettingWidget_displayedObjectsValueString);
        String displayedObjectsClassAndCollectionStaticFieldName = typedArray.getString(R.styleable.RadioButtonsSettingWidget_displayedObjectsClassAndCollectionStaticFieldName);

        String mappedObjectsEnumClassName = typedArray.getString(R.styleable.RadioButtonsSettingWidget_mappedObjectsEnumClassName);
        String mappedObjectsValueString = typedArray.getString(R.styleable.RadioButtonsSettingWidget_mappedObjectsValueString);
        String mappedObjectsClassAndCollectionStaticFieldName = typedArray.getString(R.styleable.RadioButtonsSettingWidget_mappedObjectsClassAndCollectionStaticFieldName);

        typedArray.recycle();

        LinearLayout.LayoutParams defaultLayoutParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        radioGroup = new RadioGroup(context);
        addView(radioGroup, defaultLayoutParameters);

        displayedStringArray = null;
        mappedStringArray = null;

        {
            // Each array is built by the same helper from whichever of its four attribute sources
            // was set; a null result means none of them was.
            displayedStringArray = SpinnerSettingWidget.fillStringArray(displayedObjectsEnumClassName, displayedObjectsStringArrayResourceId, displayedObjectsValueString, displayedObjectsClassAndCollectionStaticFieldName);
            mappedStringArray = SpinnerSettingWidget.fillStringArray(mappedObjectsEnumClassName, mappedObjectsStringArrayResourceId, mappedObjectsValueString, mappedObjectsClassAndCollectionStaticFieldName);
        }

        if (displayedStringArray == null) {
            throw new RuntimeException("You have to provide the displayed values for the radio button texts");
        }

        if (mappedStringArray == null) {
            throw new RuntimeException("You have to provide the internal representation of the radio buttons");
        }

        // An empty option list is refused, and matching lengths guarantee every button has a
        // settings value at the same index.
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
        // No button is checked here, so until a stored setting is applied getCheckedValue reports
        // a bug and returns null.
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Regular expression matching a literal "|", for use with String.split, where the bare
     * character would mean alternation.
     */
    public static final String VALUE_STRING_DELIMITER = "\\|";

    /**
     * @param explanationHeading   The heading of the explanatory box
     * @param explanationText      The text of the explanatory box
     * @param displayedStringArray The values to be displayed to the user
     * @param mappedStringArray    The values used to represent the items inside the program (that means in the settings file)
     */
    @SuppressWarnings("CanBeFinal")
    public RadioButtonsSettingWidget(final Context context,
                                     final String explanationHeading,
                                     final String explanationText,
                                     final IndexedPath settingIdentifier,
                                     final boolean isGlobalSetting,
                                     final String[] displayedStringArray,
                                     final String[] mappedStringArray) {
        // The arrays are kept as passed; only null and a length mismatch are rejected, so a
        // zero-length pair gives an empty group.
        super(context, explanationHeading, explanationText, settingIdentifier, isGlobalSetting);

        this.displayedStringArray = displayedStringArray;
        this.mappedStringArray = mappedStringArray;

        if (this.displayedStringArray == null) {
            throw new RuntimeException("You have to provide the displayed values of the spinner items");
        }

        if (this.mappedStringArray == null) {
            throw new RuntimeException("You have to provide the internal representation of the spinner items");
        }

        if (this.displayedStringArray.length != this.mappedStringArray.length) {
            throw new RuntimeException("Displayed and mapped values do not match!");
        }

        LinearLayout.LayoutParams defaultLayoutParameters = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        radioGroup = new RadioGroup(context);
        addView(radioGroup, defaultLayoutParameters);

        int numberOfRadioButtons = this.displayedStringArray.length;
        radioButtons = new ArrayList<>(numberOfRadioButtons);
        for (int i = 0; i < numberOfRadioButtons; i++) {
            String radioButtonText = this.displayedStringArray[i];
            RadioButton newRadioButton = new RadioButton(context);
            int viewId = i + RADIO_BUTTON_VIEW_ID_BASE;
            newRadioButton.setId(viewId);
            newRadioButton.setText(radioButtonText);

            radioButtons.add(newRadioButton);
            radioButtonsViewIdToIndexMapping.put(viewId, i);

            radioGroup.addView(newRadioButton, defaultLayoutParameters);
        }

        // As with the attribute constructor, no button starts checked, and the listener is in
        // place for every later change.
        radioGroup.setOnCheckedChangeListener(this);
    }

    /**
     * Loads the named class, which has to be an enum, and returns each constant's toString in
     * declaration order; for example, an enum with constants LOW and HIGH gives {"LOW", "HIGH"}.
     * An unknown class name becomes a RuntimeException.
     */
    public static String[] fillStringArrayWithEnumValues(final String spinnerMappedObjectsEnumClassName, final String[] stringArray) {
        String[] newStringArray;

        try {
            @SuppressWarnings("unchecked")
            final Class<Enum> spinnerMappedObjectsEnumClass = (Class<Enum>) Class.forName(spinnerMappedObjectsEnumClassName);


            final Object[] mappedValuesEnum = spinnerMappedObjectsEnumClass.getEnumConstants();
            newStringArray = new String[mappedValuesEnum.length];

            if (mappedValuesEnum != null) {
                for (int i = 0; i < mappedValuesEnum.length; i++) {
                    newStringArray[i] = mappedValuesEnum[i].toString();
                }
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException("the provided class for the internal representation of spinner items is invalid");
        }

        return newStringArray;
    }

    /**
     * Reads a public static Collection field named as class#field and returns each element's
     * toString in the collection's iteration order. Any failure, including the format check's own
     * exception, is caught, its stack trace printed, and replaced by one generic RuntimeException.
     */
    public static String[] fillStringArrayWithCollectionValues(final String classAndCollectionStaticFieldName, final String[] stringArray) {
        String[] newStringArray;

        try {
            // expected format: "<class name>#<static collection field name>"
            final String[] classAndFieldNameArray = classAndCollectionStaticFieldName.split("#");
            if (classAndFieldNameArray.length != 2) {
                throw new RuntimeException(String.format("The provided string for the internal representation of spinner items is invalid", classAndCollectionStaticFieldName));
            }

            // For example, "a.b.Options#VALUES" gives class "a.b.Options" and field "VALUES";
            // getField finds only public fields, and get(null) reads the static value.
            final String className = classAndFieldNameArray[0];
            final String fieldName = classAndFieldNameArray[1];

            final Class<?> cls = Class.forName(className);
            final java.lang.reflect.Field collectionField = cls.getField(fieldName);

            @SuppressWarnings("unchecked")
            final Collection valueCollection = (Collection) collectionField.get(null);

            newStringArray = new String[valueCollection.size()];
            int i = 0;
            for (Object o : valueCollection) {
                newStringArray[i] = o.toString();
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException("The provided collection class for the internal representation of spinner items is invalid");
        }

        return newStringArray;
    }

    public void setOnItemSelectedListener(MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> onMappedItemSelectionChangedListener) {
        this.onMappedItemSelectionChangedListener = onMappedItemSelectionChangedListener;
    }

    @Override
    public void lockSettingWidget() {
        // Disabling each button blocks user changes, while setChecked from updateUsedSettings
        // still takes effect; unlockSettingWidget re-enables them all.
        for (RadioButton rb : radioButtons) {
            rb.setEnabled(false);
        }
    }

    @Override
    public void unlockSettingWidget() {
        for (RadioButton rb : radioButtons) {
            rb.setEnabled(true);
        }
    }

    @Override
    public void highlightSettingWidget(IndexedPath settingIdentifier) {
    }

    @Override
    public void unhighlightSettingWidget(IndexedPath settingIdentifier) {
    }

    @Override
    public void unhighlightSettingWidget(MixedPath path) {

    }

    @Override
    public void onSettingWidgetViewOpened() {

    }

    @Override
    public void onSettingWidgetViewClosed() {

    }

    @Override
    protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException {
        // Writes the checked button's mapped value into the update collection; with nothing
        // checked, this is null after a bug report.
        globalSettingValues.addGlobalSettingUpdate(settingIdentifier, getCheckedValue());
    }

    @Override
    protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException {
        profileSettingValues.addProfileSettingUpdate(profileUniqueIdentifier, settingIdentifier, getCheckedValue());
    }

    @Override
    protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException {
        // The stored string selects the matching button; an unknown value keeps the current
        // selection and logs a warning with the setting path.
        String settingMappedString = globalSettings.getStringValue(settingIdentifier);
        updateCheckedValue(settingMappedString);
    }

    @Override
    protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException {
        String settingMappedString = profileSettings.getStringValue(profileUniqueIdentifier, settingIdentifier);
        updateCheckedValue(settingMappedString);
    }


    /**
     * Resolves checked id to index to mapped value, for example id 1002 gives
     * mappedStringArray[2]. A non-positive id means no selection, so a bug is reported and null
     * returned.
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
            // Checking a button inside the group unchecks the others and fires onCheckedChanged,
            // so a registered listener is notified of loaded values too.
            radioButtons.get(indexOfMappedObject).setChecked(true);
        } else {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid setting value is in use (%s, %s)", super.getSettingIdentifier().getPathAsString(), settingMappedString);
        }
    }

    /**
     * The first match wins if mapped values repeat; no match, or a null argument, gives -1.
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

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedViewRadioButtonId) {
        // Only resolved when a listener is set; the view id's index selects the displayed and
        // mapped strings of the same option.
        if (onMappedItemSelectionChangedListener != null) {
            int index = radioButtonsViewIdToIndexMapping.get(checkedViewRadioButtonId);
            String displayedString = displayedStringArray[index];
            String mappedString = mappedStringArray[index];
            onMappedItemSelectionChangedListener.onItemSelectionChanged(displayedString, mappedString);
        }
    }

}
