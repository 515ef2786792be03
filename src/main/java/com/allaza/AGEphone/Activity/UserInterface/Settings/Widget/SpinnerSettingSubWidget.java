/*
 * Shows a spinner whose visible items stand for a parallel array of stored strings, and keeps its
 * selection in step with one setting. The constructor reads the spinner attributes, creates the
 * CustomSpinner, obtains both string arrays through SpinnerSettingWidget.fillStringArray and hands
 * them to a MappedCustomSpinner. Saving writes the mapped value of the current selection, and
 * loading selects the item whose mapped value equals the stored string. Locking only toggles the
 * spinner's enabled state, and highlight and view open or close do nothing.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomSpinner;
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

public class SpinnerSettingSubWidget extends SettingSubWidget {
	/**
	 * Constants
	 */
	// Log tag
	private static final String LOG_TAG = "SpinnerSettingWidget";

	/**
	 * Widgets
	 */
	private CustomSpinner				spinner;
	/**
	 * Pairs the stored-value array with the displayed array. It is set up once in the constructor
	 * and serves every read and write of the selection.
	 */
	private MappedCustomSpinner<String, String>	mappedSpinner;

	public SpinnerSettingSubWidget(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Each of the two arrays can be described by four attributes (resource array, enum class
		// name, value string, class and static field name), and all four are passed to
		// fillStringArray, which decides which one supplies the strings.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SpinnerSettingSubWidget);

		// -1 is the default for the other missing resource attributes. For the id it is View.NO_ID,
		// so a spinner without spinnerId gets no id.
		int id = a.getResourceId(R.styleable.SpinnerSettingSubWidget_spinnerId, NO_ID);
		int backgroundRessourceId = a.getResourceId(R.styleable.SpinnerSettingSubWidget_spinnerBackground, -1);
		int displayedObjectsKeyArrayId = a.getResourceId(R.styleable.SpinnerSettingSubWidget_displayedObjectsStringArray, -1);
		int mappedObjectsValueArrayId = a.getResourceId(R.styleable.SpinnerSettingSubWidget_mappedObjectsStringArray, -1);
		String displayedObjectsKeyClassName = a.getString(R.styleable.SpinnerSettingSubWidget_displayedObjectsEnumClassName);
		String displayedObjectsKeyCollectionFieldName = a.getString(R.styleable.SpinnerSettingSubWidget_displayedObjectsValueString);
		String displayedObjectsKeyCollectionFieldNameAndClass = a
				.getString(R.styleable.SpinnerSettingWidget_displayedObjectsClassAndCollectionStaticFieldName);
		String mappedObjectsValueClassName = a.getString(R.styleable.SpinnerSettingSubWidget_mappedObjectsEnumClassName);
		String mappedObjectsValueCollectionFieldName = a.getString(R.styleable.SpinnerSettingSubWidget_mappedObjectsValueString);
		String mappedObjectsValueCollectionFieldNameAndClass = a
				.getString(R.styleable.SpinnerSettingWidget_mappedObjectsClassAndCollectionStaticFieldName);

		// Every attribute has been copied into locals, so the TypedArray is returned before any
		// view is built or anything can throw.
		a.recycle();

		LinearLayout.LayoutParams viewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

		// initialize spinner
		this.spinner = new CustomSpinner(context, attrs);
		this.spinner.setId(id);
		// The value -1 means no spinnerBackground attribute was given, so the spinner keeps its
		// default background.
		if (backgroundRessourceId != -1)
		{
			this.spinner.setBackgroundResource(backgroundRessourceId);
		}
		this.addView(this.spinner, viewParams);

		String[] displayedObjectsKeys = SpinnerSettingWidget.fillStringArray(displayedObjectsKeyClassName, displayedObjectsKeyArrayId,
				displayedObjectsKeyCollectionFieldName, displayedObjectsKeyCollectionFieldNameAndClass);
		String[] mappedObjectsValues = SpinnerSettingWidget.fillStringArray(mappedObjectsValueClassName, mappedObjectsValueArrayId,
				mappedObjectsValueCollectionFieldName, mappedObjectsValueCollectionFieldNameAndClass);

		// Both arrays are mandatory, so inflation fails at once when either cannot be resolved.
		if (displayedObjectsKeys == null)
		{
			throw new RuntimeException("You have to provide the displayed values of the spinner items");
		}
		if (mappedObjectsValues == null)
		{
			throw new RuntimeException("You have to provide the internal representation of the spinner items");
		}

		this.mappedSpinner = new MappedCustomSpinner<String, String>();
		// The spinner is attached before the adapter is built. The stored values are passed ahead
		// of the displayed strings.
		this.mappedSpinner.initializeSpinner(this.spinner);
		this.mappedSpinner.initializeAdapter(context, android.R.layout.simple_spinner_item, android.R.layout.simple_spinner_dropdown_item, mappedObjectsValues,
				displayedObjectsKeys);
	}

	/**
	 * The listener is registered on the mapping wrapper, so it hears about selection changes
	 * through mapped items, not raw positions.
	 */
	public void setOnItemSelectedListener(MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String> onItemSelectedListener)
	{
		this.mappedSpinner.setOnMappedItemSelectionChangedListener(onItemSelectedListener);
	}

	@Override
	public void highlightWidget()
	{
		// nothing to do
	}

	@Override
	public void unhighlightWidget()
	{
		// nothing to do
	}

	@Override
	public void onViewOpened()
	{
		// nothing to do
	}

	@Override
	public void onViewClosed()
	{
		// nothing to do
	}

	/**
	 * Locking only disables the spinner and leaves the selection in place, so a later save still
	 * returns it.
	 */
	@Override
	public void lockWidget()
	{
		this.spinner.setEnabled(false);
	}

	@Override
	public void unlockWidget()
	{
		this.spinner.setEnabled(true);
	}

	@Override
	protected void fillSettingDataWithStoredSettings(
			GlobalSettings.GlobalSettingsUpdateCollection projectIndependentSettings,
			IndexedPath settingId) throws Exceptions.SettingConsistencyException {
		// The value written is the mapped string of the current selection, not its displayed text.
		projectIndependentSettings.addGlobalSettingUpdate(settingId, getValue());
	}

	@Override
	protected void fillSettingDataWithStoredSettings(
			ProfileSettings.ProfileSettingsUpdateCollection profileSpecificSettings,
			ProfileUniqueIdentifier profileId,
			IndexedPath settingId) throws Exceptions.SettingConsistencyException {
		profileSpecificSettings.addProfileSettingUpdate(profileId, settingId, getValue());
	}

	@Override
	protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection projectIndependentSettings, IndexedPath settingId) throws Exceptions.SettingNotFoundException
	{
		// The stored string is turned back into a selection by looking it up among the mapped
		// values.
		updateValue(projectIndependentSettings.getStringValue(settingId));
	}

	@Override
	protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSpecificSettings, ProfileUniqueIdentifier profileId, IndexedPath settingId) throws Exceptions.SettingNotFoundException
	{
		updateValue(profileSpecificSettings.getStringValue(profileId, settingId));
	}

	private String getValue()
	{
		return this.mappedSpinner.getSelectedMappedItem();
	}

	/**
	 * When no mapped value equals the stored string, the mapping wrapper throws
	 * IndexOutOfBoundsException. It is caught and reported as a WARNING naming the setting path
	 * and value, so an outdated stored value does not abort loading.
	 */
	private void updateValue(String value)
	{
		try
		{
			this.mappedSpinner.setSelectedItemPositionByMappedObject(value);
		} catch (IndexOutOfBoundsException e)
		{
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid setting value is in use (%s, %s)",
					super.getSettingIdentifier().getPathAsString(), value);
		}
	}
}
