/*
 * Presents an integer setting as a SeekBar with a centred text label above or below it, stacked in
 * a vertical LinearLayout sub widget. The constructor reads the setting's definition and picks one
 * of two mappings between bar position and value. In GROUP mode the bar indexes the sorted set of
 * allowed values; in INTERVAL mode the position is an offset from the minimum. Loading runs
 * through updateUsedSettings into updateValue, which moves the bar and label; user drags reach
 * onProgressChanged, and storing writes currentValue back out. lockWidget and unlockWidget keep a
 * nesting count, so the controls re-enable only after the last unlock.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.InflateException;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.ElementDefinitions.SettingsElementDefinition;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.Validity.MaximumIntegerValueCheck;
import com.allaza.AGEphone.Settings.Validity.MinimumIntegerValueCheck;
import com.allaza.AGEphone.Settings.Validity.SettingsValidator;
import com.allaza.AGEphone.Settings.Validity.ValidIntegerValueCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.agephonelibrary.R;

import java.util.Arrays;
import java.util.Set;

public class SeekbarSettingSubWidget extends SettingSubWidget implements SeekBar.OnSeekBarChangeListener {
	private final static String LOG_TAG = "SeekbarSettingSubWidget";

	private SeekBar seekbar;
	private TextView currentValueIndication;
	
	/**
	 * Setting value currently shown, in setting units rather than bar position; it is what gets
	 * stored, and it stays 0 until a valid value is loaded or the user drags the bar.
	 */
	private int currentValue = 0;
	/**
	 * Per-value label text that replaces the formatted number; it is keyed by setting value, not
	 * bar position.
	 */
	private SparseArray<String> specificValueDisplayOverrides = new SparseArray<String>();
	
	/**
	 * Nesting depth of lockWidget calls; the controls are enabled only while it is zero.
	 */
	private int lockedCount = 0;
	
	/**
	 * Optional format strings from the XML attributes; each gets the decimal text of the value as
	 * its single argument, and the singular one is used only for 1 and -1.
	 */
	private String currentValueDisplayedFormatString = null;
	private String currentValueDisplayedFormatStringForSingularValue = null;
	
	private OperationType operationType;
	
	/**
	 * GROUP mode: bar position i stands for groupValues[i], in ascending order. INTERVAL mode:
	 * position p stands for intervalStartValue + p, so the bar runs 0..intervalLength.
	 */
	private Integer[] groupValues;
	private int intervalStartValue;
	private int intervalLength;
	
	private enum OperationType {
		INTERVAL,
		GROUP
	}
	
	public SeekbarSettingSubWidget(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekbarSettingSubWidget);
		
		currentValueDisplayedFormatString = a.getString(R.styleable.SeekbarSettingSubWidget_displayedFormatString);
		currentValueDisplayedFormatStringForSingularValue = a.getString(R.styleable.SeekbarSettingSubWidget_displayedFormatStringForSingularValue);
		
		boolean putDescriptionTextAboveSeekbar = a.getBoolean(R.styleable.SeekbarSettingSubWidget_putDescriptionTextAboveSeekbar, false);
		
		a.recycle();
		
		// check setting requirements
		
		SettingsValidator settingsValidator = ApplicationBase.getSettingsAccessor().getSettingsValidator();
		
		SettingsElementDefinition settingElementDefinition;
		try {
			// Global and profile settings are looked up in separate definition tables; a missing
			// definition aborts layout inflation through InflateException.
			if (super.isGlobalSetting()) {
				settingElementDefinition = settingsValidator.getGlobalSettingElementDefinition(super.getSettingIdentifier().getBasicPath());
			} else {
				settingElementDefinition = settingsValidator.getProfileSettingElemenDefinition(super.getSettingIdentifier().getBasicPath());
			}
		} catch (Exceptions.SettingConsistencyException e) {
			throw new InflateException(e);
		}
		
		if (settingElementDefinition.getDataType() != SettingsElementDefinition.SettingsElementDataType.INTEGER) {
			throw new InflateException(String.format("Seekbar setting widget is only valid for use with an integer based setting (%s)", super.getSettingIdentifier().getPathAsString()));
		}
		
		boolean hasMinimumValue = false;
		boolean hasMaximumValue = false;
		boolean hasValuesDefinition = false;
		
		int minimumValue = 0;
		int maximumValue = 0;
		Set<Integer> valuesDefinition = null;

		// If a check type appears more than once, the last one seen wins.
		for (ValidityCheck validityCheck : settingElementDefinition.getValidityChecks()) {
			if (validityCheck instanceof MinimumIntegerValueCheck) {
				minimumValue = ((MinimumIntegerValueCheck) validityCheck).getMinimumIntegerValue();
				
				hasMinimumValue = true;
			} else if (validityCheck instanceof MaximumIntegerValueCheck) {
				maximumValue = ((MaximumIntegerValueCheck) validityCheck).getMaximumIntegerValue();
				
				hasMaximumValue = true;
			} else if (validityCheck instanceof ValidIntegerValueCheck) {
				valuesDefinition = ((ValidIntegerValueCheck) validityCheck).getValidIntegerValues();
				
				hasValuesDefinition = true;
			}
		}
		
		// An explicit list of allowed values takes priority over min/max. Sorting lets
		// binarySearch in updateValue find a value's bar position; e.g. {30, 10, 20} becomes [10,
		// 20, 30], giving three positions.
		if (hasValuesDefinition) {
			this.operationType = OperationType.GROUP;			
			this.groupValues = valuesDefinition.toArray(new Integer[valuesDefinition.size()]);
			Arrays.sort(this.groupValues);
		} else if (hasMinimumValue && hasMaximumValue) {
			this.operationType = OperationType.INTERVAL;
			this.intervalStartValue = minimumValue;
			this.intervalLength = maximumValue - this.intervalStartValue;
		} else {
			throw new InflateException(String.format("No defintion found for valid values (%s)", super.getSettingIdentifier().getPathAsString()));
		}
		
		LinearLayout.LayoutParams linLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// prepare widget
		super.setOrientation(LinearLayout.VERTICAL);
		
		// Both children receive the widget's own AttributeSet, so attributes written on the widget
		// in XML also reach the SeekBar and TextView.
		seekbar = new SeekBar(context, attrs);
		currentValueIndication = new TextView(context, attrs);
			
		if (putDescriptionTextAboveSeekbar) {
			// add description text
			super.addView(currentValueIndication, linLayoutParams);
					
			// add seekbar
			super.addView(seekbar, linLayoutParams);
		} else {
			// add seekbar
			super.addView(seekbar, linLayoutParams);
							
			// add description text
			super.addView(currentValueIndication, linLayoutParams);
		}
		
		currentValueIndication.setTextColor(super.getResources().getColorStateList(R.color.text_black));
		currentValueIndication.setGravity(Gravity.CENTER);
		
		// init values
		seekbar.setProgress(0);
		
		// The bar maximum is the last valid position: list size minus one for GROUP,
		// intervalLength for INTERVAL.
		switch (operationType) {
		case GROUP:
			seekbar.setMax(this.groupValues.length - 1);
			break;
		case INTERVAL:
			seekbar.setMax(this.intervalLength);
			break;
		}
		
		// Registered last, so setProgress(0) and setMax above produce no callbacks into this
		// widget.
		seekbar.setOnSeekBarChangeListener(this);
	}
	
	public void highlightWidget() {}
	public void unhighlightWidget() {}
	
	public void onViewOpened() {}
	public void onViewClosed() {}
	
	public void onStartTrackingTouch(SeekBar seekBar) {
	}
	
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Locks nest: only the first call disables the controls, and every call raises the count, so
	 * two locks need two unlocks.
	 */
	public void lockWidget() {
		if (lockedCount == 0) {
			ManagedLog.debugPrint(LOG_TAG, "locking...");
			
			seekbar.setEnabled(false);
			currentValueIndication.setEnabled(false);
		}
		
		lockedCount++;
	}
	
	public void unlockWidget() {
		// Decrement then clamp: an unlock with no matching lock leaves the count at zero instead
		// of going negative, and still enables the controls.
		if (--lockedCount <= 0) {
			lockedCount = 0;
			
			ManagedLog.debugPrint(LOG_TAG, "unlocking...");
			
			seekbar.setEnabled(true);
			
			currentValueIndication.setEnabled(true);
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		
		if (enabled) {
			unlockWidget();
		} else {
			lockWidget();
		}
	}
	
	/*
	 * store
	 */
	protected void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath path) throws Exceptions.SettingConsistencyException {
		// Writes currentValue, the setting value rather than the bar position.
		globalSettingValues.addGlobalSettingUpdate(path, this.getValue());
	}	
	
	@Override
	protected void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath path) throws Exceptions.SettingConsistencyException {
		profileSettingValues.addProfileSettingUpdate(profileUniqueIdentifier, path, this.getValue());
	}
	
	/*
	 * load
	 */
	protected void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException {
		// If the stored value cannot be read as an int, the error is reported with the raw string
		// and the widget keeps its previous value; SettingNotFoundException passes to the caller.
		try {
			this.updateValue(globalSettings.getIntValue(settingIdentifier));
		} catch (ProfileSettings.InvalidConversionException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e, "Invalid setting value is in use, will be ignored! (%s, %s)", globalSettings.getStringValue(settingIdentifier), super.getSettingIdentifier().getPathAsString());
		}
	}
	
	@Override
	protected void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueIdentifier, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException {
		try {
			this.updateValue(profileSettings.getIntValue(profileUniqueIdentifier, settingIdentifier));
		} catch (ProfileSettings.InvalidConversionException e) {
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e, "Invalid setting value is in use, will be ignored! (%s, %s)", profileSettings.getStringValue(profileUniqueIdentifier, settingIdentifier), super.getSettingIdentifier().getPathAsString());
		}
	}
	
	private int getValue() {
		return currentValue;
	}
	
	/**
	 * Checks newValue against the current mode first; a rejected value is reported and leaves bar,
	 * currentValue and label unchanged.
	 */
	private void updateValue(int newValue) {
		switch (operationType) {
		case INTERVAL:
			if ((newValue < this.intervalStartValue) || (newValue > this.intervalStartValue + this.intervalLength)) {
				ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid setting value is in use, will be ignored! (%d, %s)", newValue, super.getSettingIdentifier().getPathAsString());
				return;
			}
			
			// This progress change is not from the user, so onProgressChanged ignores it and
			// currentValue and the label are set below. E.g. with the interval starting at 5,
			// value 12 gives position 7.
			this.seekbar.setProgress(newValue - this.intervalStartValue);
			break;
		case GROUP:
			// binarySearch relies on groupValues being sorted; a negative result means the value
			// is not allowed, e.g. 15 in [10, 20, 30].
			int searchIndex = Arrays.binarySearch(groupValues, newValue);
			
			if (searchIndex < 0) {
				ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Invalid setting value is in use, will be ignored! (%d, %s)", newValue, super.getSettingIdentifier().getPathAsString());
				return;
			}
			
			this.seekbar.setProgress(searchIndex);
			break;
		}
		
		this.currentValue = newValue;
		
		updateDisplayedValue();
	}
	
	private void updateDisplayedValue() {
		// An override for the exact value wins; otherwise the decimal text is used, wrapped in a
		// format string if one is set. E.g. with "%s seconds" and "%s second", 1 shows "1 second"
		// and 5 shows "5 seconds".
		String displayedValue = this.specificValueDisplayOverrides.get(this.currentValue);
		
		if (displayedValue == null) {
			displayedValue = String.valueOf(this.currentValue);
			
			if (this.currentValueDisplayedFormatString != null)	{
				if ((this.currentValueDisplayedFormatStringForSingularValue != null) && (Math.abs(this.currentValue) == 1)) {
					displayedValue = String.format(this.currentValueDisplayedFormatStringForSingularValue, displayedValue);
				} else {
					displayedValue = String.format(this.currentValueDisplayedFormatString, displayedValue);
				}
			}
		}
		
		currentValueIndication.setText(displayedValue);
	}
	
    // SeekBar.OnSeekBarChangeListener
	public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
		// Only user drags are applied here, since updateValue sets currentValue itself. Position
		// maps back to a value, e.g. position 2 in [10, 20, 30] gives 30.
		if (fromUser) {
			switch (operationType) {
			case INTERVAL:
				this.currentValue = this.intervalStartValue + progressValue;
				break;
			case GROUP:
				this.currentValue = this.groupValues[progressValue];
				break;
			}
			
			updateDisplayedValue();
		}
	}
	
	/**
	 * Replaces the whole override map, dropping entries added earlier; the label changes only at
	 * the next value update.
	 */
	public void setSpecificValueDisplayOverrides(SparseArray<String> specificValueDisplayOverrides) {
		this.specificValueDisplayOverrides = specificValueDisplayOverrides;
	}
	
	/**
	 * Adds to whichever map is current, including one passed to setSpecificValueDisplayOverrides.
	 */
	public void setSpecificValueDisplayOverride(int value, String replacedValueString) {
		this.specificValueDisplayOverrides.put(value, replacedValueString);
	}
}
