package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.Objects;

/**
 * Base class for all setting sub widgets
 * (handles some common functionalities)
 */
public abstract class SettingSubWidget extends LinearLayout implements SettingSubWidgetInterface
{
	/** LOG-Tag for logging */
    private static final String LOG_TAG = "SettingSubWidget";

    /** identifies setting entry */
    private IndexedPath settingIdentifier;

    /** stores whether is global or profile setting */
    private boolean isGlobalSetting;

    /** reference to sub widget collection which manages the sub widget */
    private SettingSubWidgetCollection subWidgetCollection;

	/**
	 * Initializes a setting sub widget
	 * NOTE: setting identifier has not to be set when using this c'tor variant (must be specified in layout XML)
	 * @param context context
	 * @param attrs attributes
	 */
	public SettingSubWidget(Context context, AttributeSet attrs)
	{
		// Used when inflating from layout XML, where the settingIdentifier attribute is required.
		// If the identifier cannot be resolved it stays null, so prepare() ends construction with
		// a NullPointerException after the error has been reported.
		super(context, attrs);

		// get setting identifier from XML
		// NOTE: is mandatory parameter
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SettingSubWidget);
		// Null when the attribute is absent; that null is still passed on to isGlobalSetting and
		// to the parsing below.
		String settingIdentifierString = a.getString(R.styleable.SettingSubWidget_settingIdentifier);

		// check if is global setting identifier
		boolean isGlobalSetting = SettingPaths.isGlobalSetting(settingIdentifierString);

		// When true, the raw string goes to the settings accessor and the global/profile enum
		// branches are skipped. isGlobalSetting is still taken from the string in both cases.
		boolean isProjectSpecificSetting = a.getBoolean(R.styleable.SettingSubWidget_isProjectSpecificSetting, false);

		// obtain setting identifier
		IndexedPath settingIdentifier;
		try
		{
			if (isProjectSpecificSetting)
			{
				// parse setting identifier string to correct setting identifier
				settingIdentifier = ApplicationBase.getSettingsAccessor().getIndexedPath(settingIdentifierString);
			}
			else
			{
				// The enum valueOf calls throw IllegalArgumentException for a name outside the
				// enum and NullPointerException for null. Both end up in the generic catch below.
				if (isGlobalSetting)
				{
					// parse setting identifier string to correct setting identifier
					SettingPaths.GlobalSettingPath settingPath = SettingPaths.GlobalSettingPath.valueOf(settingIdentifierString);
					settingIdentifier = ApplicationBase.getSettingsAccessor().getIndexedPath(settingPath);
				}
				else
				{
					// parse setting identifier string to correct setting identifier
					SettingPaths.ProfileSettingPath settingPath = SettingPaths.ProfileSettingPath.valueOf(settingIdentifierString);
					settingIdentifier = ApplicationBase.getSettingsAccessor().getIndexedPath(settingPath);
				}
			}
		}
		catch (Exceptions.SettingBaseException e)
		{
			// Setting-layer failures are reported as critical errors together with the exception
			// itself. Any other failure only logs the identifier string.
			ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
			settingIdentifier = null;
		}
		catch (Exception e)
		{
			// String.valueOf keeps a missing identifier printable as "null".
			ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Invalid settingIdentifier in use (%s)!", String.valueOf(settingIdentifierString));
			settingIdentifier = null;
		}
		// Recycled only after the last attribute read. Every Exception is caught above, so this
		// also runs on the failure paths.
		a.recycle();

		ManagedLog.v(LOG_TAG, "isGlobalSetting = " + isGlobalSetting + " for " + settingIdentifierString + " (" + settingIdentifier + ")");

		// prepare sub widget
		prepare(settingIdentifier, isGlobalSetting);
	}

	/**
	 * Initializes a setting sub widget
	 * NOTE: if this c'tor variant is used, it will overwrite the setting identifier from XML
	 * @param context context
	 * @param attrs attributes
	 * @param settingIdentifier identifies setting
	 * @param isGlobalSetting stores whether setting is global setting (true) or profile setting (false)
	 */
	public SettingSubWidget(Context context, AttributeSet attrs, IndexedPath settingIdentifier, boolean isGlobalSetting)
	{
		// The explicit identifier and flag are used here; no settingIdentifier attribute in attrs
		// is read.
		super(context, attrs);

        // prepare sub widget
        prepare(settingIdentifier, isGlobalSetting);
	}

	/**
	 * Initializes a setting sub widget
	 * @param context context
	 * @param settingIdentifier identifies setting
	 * @param isGlobalSetting stores whether setting is global setting (true) or profile setting (false)
	 */
	public SettingSubWidget(Context context, IndexedPath settingIdentifier, boolean isGlobalSetting)
	{
		super(context);

        // prepare sub widget
        prepare(settingIdentifier, isGlobalSetting);
	}

	/**
	 * Prepares setting sub widget with given data
	 * @param settingIdentifier identifies setting
	 * @param isGlobalSetting stores whether setting is global setting (true) or profile setting (false)
	 */
	private void prepare(IndexedPath settingIdentifier, boolean isGlobalSetting)
	{
		// All three constructors pass through here, so no widget ever holds a null identifier.
		Objects.requireNonNull(settingIdentifier);

		// prepare sub widget with given data
        this.settingIdentifier = settingIdentifier;
		this.isGlobalSetting = isGlobalSetting;
	}

	/**
	 * Gets called when layout inflation is done
	 */
	@Override
	public void onFinishInflate() 
	{
		// check if is called by sub widget collection
		if (SettingSubWidgetCollection.currentSettingWidgetCollection == null)
		{
			// exit with exception
			throw new RuntimeException("setting sub widgets have to be wrapped by a sub widget collection!");
		}

		// register at parent
		SettingSubWidgetCollection.currentSettingWidgetCollection.registerSettingSubWidget(this);
        // Android runs a child's onFinishInflate before its parent's, so the static still points
        // at the enclosing collection here. getSettingName() dereferences this field and therefore
        // needs this method to have run first.
        this.subWidgetCollection = SettingSubWidgetCollection.currentSettingWidgetCollection;
	}

    /**
     * Gets the setting identifier for the sub widget
     * @return setting identifier
     */
	@Override
	public MixedPath getSettingIdentifier()
	{
		// Returns a new MixedPath on every call. The collection uses these as HashMap keys, so
		// lookups depend on MixedPath equality, not identity.
		return new MixedPath(settingIdentifier);
	}

	/**
	 * Gets the setting name for the sub widget
	 * @return setting name
	 */
	@Override
	public String getSettingName()
	{
        // try to get setting name from explanation bar message heading (is the "nice" setting name)
        String settingsName = (subWidgetCollection.explanationbar != null) ? subWidgetCollection.explanationbar.getExplanationHeading() : "";

        // check if loaded setting name
        if (settingsName == null || settingsName.length() == 0)
        {
            // Falls back to the raw path element when there is no explanation bar or its heading
            // is null or empty.
            settingsName = settingIdentifier.getElementAsString();
        }

        // check if loaded valid setting name
		return (settingsName != null) ? settingsName : "";
	}

	/**
	 * Fills sub widget related data for a setting for a database query,
	 * where the data criteria, which should be queried for,
	 * are added to the appropriate database query collection (used for background query/update)
	 * @param globalSettingQueries database query collection for global settings
	 * @param profileUniqueId profile identifier (to identify profile from which the setting value be queried)
	 * @param profileSettingQueries database query collection for profile settings
     * @param useDefaultValues stores whether setting default values for settings (true) or not (false)
	 */
	@Override
	public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries, boolean useDefaultValues)
    {
		// A SettingConsistencyException is reported and swallowed here, so the collection's loop
		// goes on with the next widget. Other exceptions still propagate.
		try
		{
			// check if setting is a global setting
			if (isGlobalSetting)
			{
				// Only the collection that matches the widget's kind is touched; the other
				// argument is left alone.
				globalSettingQueries.addGlobalSettingQueryForValue(settingIdentifier);
			}
			else
			{
				profileSettingQueries.addProfileSettingQueryForValue(profileUniqueId, settingIdentifier);
			}
		}
		catch (Exceptions.SettingConsistencyException e)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
		}
	}

	/**
	 * Fills sub widget related data for a setting with the already (in the database) stored setting data
	 * (used for amending the database on background)
	 * @param globalSettingValues database update collection for global settings (referenced global settings will be added on demand!)
	 * @param profileUniqueId profile identifier (to identify profile for which the setting should be updated)
	 * @param profileSettingValues database update collection for profile settings (referenced profile settings will be added on demand!)
	 */
	@Override
	public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
	{
		try
		{
			// check if setting is a global setting
			if (isGlobalSetting)
			{
				// Dispatches to the subclass overload for the widget's kind.
				fillSettingDataWithStoredSettings(globalSettingValues, settingIdentifier);
			}
			else
			{
				fillSettingDataWithStoredSettings(profileSettingValues, profileUniqueId, settingIdentifier);
			}
		}
		catch (Exceptions.SettingConsistencyException e)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
		}
	}

	/**
	 * Updates used settings (via values collection) with the current setting value, which is set in the sub widget
	 * @param globalSettings global settings which are currently used (in memory) by the caller
	 * @param profileUniqueId profile identifier (to identify used profile)
	 * @param profileSettings profile settings which are currently used (in memory) by the caller
	 */
	@Override
	public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings)
	{
		// Here SettingNotFoundException is the one reported and swallowed, unlike the consistency
		// exceptions in the two fill methods.
		try
		{
			// check if setting is a global setting
			if (isGlobalSetting)
			{
				updateUsedSettings(globalSettings, settingIdentifier);
			}
			else
			{
				updateUsedSettings(profileSettings, profileUniqueId, settingIdentifier);
			}
		}
		catch (Exceptions.SettingNotFoundException e)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
		}
	}

	/**
	 * Checks whether setting widget setting is a global setting
	 * @return global setting check result (true => is global setting, false => is profile setting)
	 */
	public boolean isGlobalSetting()
	{
		return isGlobalSetting;
	}

	/**
	 * Fills global setting related data for a setting with the already (in the database) stored setting data for the sub widget
	 * (used for amending the database on background)
	 * @param globalSettingValues database update collection for global settings (referenced global settings will be added on demand!)
	 * @param settingIdentifier identifies setting for which the data should be stored
	 */
	protected abstract void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException;

	/**
	 * Fills profile setting related data for a setting with the already (in the database) stored setting data for the sub widget
	 * (used for amending the database on background)
	 * @param profileSettingValues database update collection for profile settings (referenced profile settings will be added on demand!)
	 * @param profileUniqueId profile identifier (to identify profile for which the setting should be updated)
	 * @param settingIdentifier identifies setting for which the data should be stored
	 */
	protected abstract void fillSettingDataWithStoredSettings(ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingConsistencyException;

	/**
	 * Updates used global settings with the correct setting value for the sub widget
	 * @param globalSettings global settings which are currently used (in memory) by the caller
	 * @param settingIdentifier identifies setting for which the data should be stored
	 */
	protected abstract void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException;

	/**
	 * Updates used profile settings with the correct setting value for the sub widget
	 * @param profileSettings profile settings which are currently used (in memory) by the caller
	 * @param profileUniqueId profile identifier (to identify used profile)
	 * @param settingIdentifier identifies setting for which the data should be stored
	 */
	protected abstract void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSettings, ProfileUniqueIdentifier profileUniqueId, IndexedPath settingIdentifier) throws Exceptions.SettingNotFoundException;
}
