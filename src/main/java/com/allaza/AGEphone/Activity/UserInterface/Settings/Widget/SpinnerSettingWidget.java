/*
 * Shows one setting as a drop-down list in which each entry has a displayed text and a separate
 * internal string. Either constructor builds a CustomSpinner, adds it to this layout at full width
 * and hands both string arrays to a MappedCustomSpinner. The XML constructor can take each array
 * from an enum class, a string-array resource, a pipe-separated string or a static collection
 * field, through fillStringArray. For persistence, updateUsedSettings selects the entry matching a
 * saved global or profile value, and fillSettingDataWithStoredSettings writes the selected
 * internal string back into an update collection.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.lang.reflect.Field;
import java.util.Collection;

public class SpinnerSettingWidget extends SinglePropertySettingWidget 
{
	// logging
	private static final String LOG_TAG = "SpinnerSettingWidget";
	
	/**
	 * Regular expression for String.split, so the pipe is escaped; "low|mid|high" gives three
	 * items, and since split drops trailing empty items, "a|b|" gives two.
	 */
	public static final String VALUE_STRING_DELIMITER = "\\|";
	
	/**
	 * Both fields stay null when the XML constructor runs with widgetIsInUse false, so the
	 * accessors, lock methods and value methods need a widget that is in use or was built in code.
	 */
	private CustomSpinner spinner;
	protected MappedCustomSpinner<String, String> mappedSpinner;
	
	public SpinnerSettingWidget(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		
		if (widgetIsInUse) 
		{
			// do nothing if not used
			
			// parse the given attributes and store their values
			TypedArray styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSettingWidget);
			
			// The default of View.NO_ID means the spinner then gets no id.
			int spinnerId = styledAttributes.getResourceId(R.styleable.SpinnerSettingWidget_spinnerId, NO_ID);
			// -1 marks a missing background, and the check below then leaves the spinner's default
			// background in place.
			int spinnerBackground = styledAttributes.getResourceId(R.styleable.SpinnerSettingWidget_spinnerBackground, -1);
			
			// -1 is the default for a missing array resource; fillStringArray only uses a resource
			// id greater than zero.
			int displayedObjectsStringArrayId = styledAttributes.getResourceId(R.styleable.SpinnerSettingWidget_displayedObjectsStringArray, -1);
			int mappedObjectsStringArrayId = styledAttributes.getResourceId(R.styleable.SpinnerSettingWidget_mappedObjectsStringArray, -1);

			// Each list can be given in four ways, and fillStringArray picks one in a fixed order,
			// so setting several attributes for the same list raises no error.
			String displayedObjectsEnumClassName = styledAttributes.getString(R.styleable.SpinnerSettingWidget_displayedObjectsEnumClassName);
			String displayedObjectsValueString = styledAttributes.getString(R.styleable.SpinnerSettingWidget_displayedObjectsValueString);
			String displayedObjectsClassAndCollectionStaticFieldName = styledAttributes.getString(
					R.styleable.SpinnerSettingWidget_displayedObjectsClassAndCollectionStaticFieldName);
			
			String mappedObjectsEnumClassName = styledAttributes.getString(R.styleable.SpinnerSettingWidget_mappedObjectsEnumClassName);
			String mappedObjectsValueString = styledAttributes.getString(R.styleable.SpinnerSettingWidget_mappedObjectsValueString);
			String mappedObjectsClassAndCollectionStaticFieldName = styledAttributes.getString(
					R.styleable.SpinnerSettingWidget_mappedObjectsClassAndCollectionStaticFieldName);
			
			// Comes after every attribute read, since a recycled TypedArray must not be used
			// again.
			styledAttributes.recycle();
			
			// get layout params for spinner
			LinearLayout.LayoutParams spinnerLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	
			// add custom spinner object to this view
			spinner = new CustomSpinner(context, attrs);
			spinner.setId(spinnerId);
			if (spinnerBackground != -1) 
			{
				spinner.setBackgroundResource(spinnerBackground);
			}

			addView(spinner, spinnerLayoutParams);
			
			// get string arrays from the given attributes
			String[] displayedObjects = SpinnerSettingWidget.fillStringArray(
					displayedObjectsEnumClassName, displayedObjectsStringArrayId, displayedObjectsValueString, 
					displayedObjectsClassAndCollectionStaticFieldName);
			String[] mappedObjects = SpinnerSettingWidget.fillStringArray(
					mappedObjectsEnumClassName, mappedObjectsStringArrayId, mappedObjectsValueString, 
					mappedObjectsClassAndCollectionStaticFieldName);
	
			// fillStringArray returns null when none of the four sources is set, and the enum
			// source can also yield null for a class that is not an enum; both cases end here.
			if (displayedObjects == null)
			{
				throw new RuntimeException("You have to provide the displayed values of the spinner items");
			}
			if (mappedObjects == null)
			{
				throw new RuntimeException("You have to provide the internal representation of the spinner items");
			}
			
			// initialize spinner with values
			mappedSpinner = new MappedCustomSpinner<String, String>();
			mappedSpinner.initializeSpinner(spinner);
			// The mapped array is passed before the displayed array, the reverse of the order in
			// which they were read.
			mappedSpinner.initializeAdapter(
					context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, 
					mappedObjects, displayedObjects);
		}
	}
	
	public SpinnerSettingWidget(
			Context context, String explanationHeading, String explanationText, 
			IndexedPath settingIdentifier, boolean isGlobalSetting, 
			String[] displayedObjectsStringArray, String[] mappedObjectsStringArray)
	{
		super(
				context, 
				explanationHeading, 
				explanationText, 
				settingIdentifier, 
				isGlobalSetting);
		
		// Unlike the XML constructor, the arrays are checked before any view is created or added.
		if (displayedObjectsStringArray == null)
		{
			throw new RuntimeException("You have to provide the displayed values of the spinner items");
		}
		if (mappedObjectsStringArray == null)
		{
			throw new RuntimeException("You have to provide the internal representation of the spinner items");
		}

		// get layout params for spinner
		LinearLayout.LayoutParams spinnerLayoutParams = 
				new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT);

		// add custom spinner object to this view
		spinner = new CustomSpinner(context, explanationHeading);
		addView(spinner, spinnerLayoutParams);

		// initialize spinner with values
		mappedSpinner = new MappedCustomSpinner<String, String>();
		mappedSpinner.initializeSpinner(spinner);
		mappedSpinner.initializeAdapter(
				context, 
				android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, 
				mappedObjectsStringArray, displayedObjectsStringArray);
	}
	
	/**
	 * Replaces the entries through the same adapter setup as the constructors, but without their
	 * null checks on the arrays.
	 */
	public void setArrays(Context context, String[] displayedObjects, String[] mappedObjects)
	{
		mappedSpinner.initializeAdapter(
				context, 
				android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, 
				mappedObjects, displayedObjects);
	}
	
	/**
	 * Uses the first source that is set, in the order enum class, string-array resource,
	 * pipe-separated string, class#field; with both an enum class and a value string given, only
	 * the enum constants are used. Returns null if no source is set.
	 */
	public static String[] fillStringArray(String enumClassNameOrNull, int stringArrayResourceIdOrInvalidId, String valueStringOrNull, String classAndCollectionStaticFieldNameOrNull)
	{
		String[] stringArray = null;
		
		if(enumClassNameOrNull != null)
		{
			stringArray = fillStringArrayWithEnumValues(enumClassNameOrNull, stringArray);
		}
		else if(stringArrayResourceIdOrInvalidId > 0)
		{
			stringArray = StringFormatter.getStringArray(stringArrayResourceIdOrInvalidId);
		}
		else if(valueStringOrNull != null)
		{
			stringArray = valueStringOrNull.split(VALUE_STRING_DELIMITER);
		}
		else if(classAndCollectionStaticFieldNameOrNull != null)
		{
			stringArray = fillStringArrayWithCollectionValues(classAndCollectionStaticFieldNameOrNull, stringArray);
		}
		
		return stringArray;
	}
	
	/**
	 * Turns each constant of the named enum into its toString text, in the order getEnumConstants
	 * returns. For a class that exists but is not an enum, getEnumConstants yields null and the
	 * passed-in array is returned as it was; an unknown class name becomes a RuntimeException.
	 */
	public static String[] fillStringArrayWithEnumValues(String spinnerMappedObjectsEnumClassName, String[] stringArray)
	{
		try
		{
			Object[] enumConstants = Class.forName(spinnerMappedObjectsEnumClassName).getEnumConstants();
			
			if(enumConstants != null)
			{
				stringArray = new String[enumConstants.length];
				for(int iEnumConst = 0; iEnumConst < enumConstants.length; iEnumConst++)
				{
					stringArray[iEnumConst] = enumConstants[iEnumConst].toString();
				}
			}
		}
		catch(ClassNotFoundException cnfe)
		{
			throw new RuntimeException("the provided class for the internal representation of spinner items is invalid");
		}
		
		return stringArray;
	}
	
	/**
	 * Expects "ClassName#FIELD", such as "com.example.Options#VALUES", naming a public static
	 * field that holds a Collection; each element's toString fills the array in the collection's
	 * iteration order.
	 */
	public static String[] fillStringArrayWithCollectionValues(String classAndCollectionStaticFieldName, String[] stringArray)
	{
		try
		{
			String[] classAndCollectionStaticFieldId = classAndCollectionStaticFieldName.split("#");
			// A string that does not split into exactly two parts, such as "Options" or "a#b#c",
			// fails here, but because this throw is inside the try, the catch below replaces it
			// with its own message.
			if(classAndCollectionStaticFieldId.length != 2)
			{
				throw new RuntimeException(String.format("The provided string for the internal representation of spinner items is invalid", classAndCollectionStaticFieldName));
			}
			
			String className = classAndCollectionStaticFieldId[0];
			String collectionStaticFieldName = classAndCollectionStaticFieldId[1];
			
			Field collectionStaticField = Class.forName(className).getField(collectionStaticFieldName);
			// get(null) is enough for a static field; if the field is not a Collection, the cast
			// throws ClassCastException, which the catch also turns into a RuntimeException.
			Collection<?> collection = (Collection<?>) collectionStaticField.get(null); // null, because field is static

			stringArray = new String[collection.size()];
		   	int iNewValue = 0;
			for(Object objFromCollection: collection)
			{
				stringArray[iNewValue++] = objFromCollection.toString();
			}
		}
		catch(Exception ex)
		{
			// The stack trace is printed first because the new exception is created without the
			// original one as its cause.
			ex.printStackTrace();
			throw new RuntimeException("The provided collection class for the internal representation of spinner items is invalid");
		}
		
		return stringArray;
	}
	
	// add a listener for changes in item selection
	public void setOnItemSelectedListener(MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> listener) 
	{
		mappedSpinner.setOnMappedItemSelectionChangedListener(listener);
	}
	
	@Override 
	public void lockSettingWidget()
	{
		// Disabling only blocks user changes; getValue still reports the current selection.
		spinner.setEnabled(false);
	}
	
	@Override 
	public void unlockSettingWidget()
	{
		spinner.setEnabled(true);
	}

	@Override
	protected void fillSettingDataWithStoredSettings(
			GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues,
			IndexedPath settingIdentifier) 
			throws Exceptions.SettingConsistencyException 
	{
		// Stores the internal string of the current selection, not the displayed text.
		globalSettingValues.addGlobalSettingUpdate(settingIdentifier, this.getValue());
	}

	@Override
	protected void fillSettingDataWithStoredSettings(
			ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues,
			ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) 
			throws Exceptions.SettingConsistencyException
	{
		profileSettingValues.addProfileSettingUpdate(profileUniqueId, settingIdentifier, this.getValue());
	}
	
	@Override
	protected void updateUsedSettings(
			GlobalSettings.GlobalSettingsValueCollection globalSettings,
			IndexedPath settingIdentifier)
			throws Exceptions.SettingNotFoundException
	{
		// Selects the entry whose internal string equals the saved value, through updateValue.
		this.updateValue(
				globalSettings.getStringValue(settingIdentifier));
	}

	@Override
	protected void updateUsedSettings(
			ProfileSettings.ProfileSettingsValueCollection profileSettings,
			ProfileUniqueIdentifier profileUniqueId,
			IndexedPath settingIdentifier)
			throws Exceptions.SettingNotFoundException
	{
		this.updateValue(
				profileSettings.getStringValue(
						profileUniqueId, settingIdentifier));
	}

	public MappedCustomSpinner<String, String> getMappedSpinner()
	{
		return this.mappedSpinner;
	}
	
	public CustomSpinner getSpinner()
	{
		return this.spinner;
	}

	public String getValue()
	{
		// Returns the internal string of the selected entry, the same kind of value that
		// updateValue accepts.
		return this.mappedSpinner.getSelectedMappedItem();
	}

	public void updateValue(String newValue)
	{
		try
		{
			// The catch below treats an IndexOutOfBoundsException from this call as a value the
			// spinner's list cannot select.
			this.mappedSpinner.setSelectedItemPositionByMappedObject(newValue);
		}
		catch(IndexOutOfBoundsException iobe)
		{
			// Reported as a warning naming the first setting path and the rejected value instead
			// of being rethrown, so callers loading settings carry on.
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG,
					"Invalid setting value is in use (%s, %s)", 
					super.getSettingIdentifier(0).getPathAsString(),
					newValue);
		}
	}

	/**
	 * Highlighting and the view opened or closed events need no action for this widget, so these
	 * overrides are empty.
	 */
	@Override
	public void highlightSettingWidget(
			IndexedPath globalSettingIdentifier)
	{
	}

	@Override
	public void unhighlightSettingWidget(
			MixedPath settingIdentifier)
	{
	}

	@Override
	public void unhighlightSettingWidget(
			IndexedPath settingIdentifier)
	{
	}

	@Override
	public void onSettingWidgetViewOpened() {
	}

	@Override
	public void onSettingWidgetViewClosed() {
	}
}
