package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Setting sub widget collection
 * (contains and handles a collection of setting sub widgets)
 */
public class SettingSubWidgetCollection extends BaseSettingWidget
{
	/** LOG-Tag for logging */
	private static final String LOG_TAG = "SettingSubWidgetCollection";

	/** current setting widget collection to which new setting widgets automatically register themself (used by LayoutInflater) */
	static SettingSubWidgetCollection currentSettingWidgetCollection;
	
	/** all registered setting sub widgets of collection */
	private List<SettingSubWidget> settingSubWidgets = new LinkedList<>();

	/** mapping of setting sub widgets (per setting identifier) */
	private Map<MixedPath, SettingSubWidget> mappingSettingIdentifierToSettingSubWidget = new HashMap<>();

	/**
	 * Initializes a setting sub widget collection
	 * @param context context
	 * @param attrs attributes
	 */
	public SettingSubWidgetCollection(Context context, AttributeSet attrs)
	{
		// Construction runs before the inflater adds children, so prepare() makes this collection
		// the target for the sub widgets inflated inside it. onFinishInflate clears the static
		// again.
		super(context, attrs);

        // prepare collection
        prepare();
	}

	/**
	 * Initializes a setting sub widget collection
	 * @param context context
	 * @param attrs attributes
	 * @param explanationHeading explanation heading for setting widget
	 * @param explanationText explanation text for setting widget
	 */
	public SettingSubWidgetCollection(Context context, AttributeSet attrs, String explanationHeading, String explanationText)
	{
		// Collections cannot be nested. An inner collection's onFinishInflate clears the static,
		// so any sub widget after it in the outer collection finds null and throws.
		super(context, attrs, explanationHeading, explanationText);

        // prepare collection
        prepare();
	}

	/**
	 * Initializes a setting sub widget collection
	 * @param context context
	 * @param explanationHeading explanation heading for setting widget
	 * @param explanationText explanation text for setting widget
	 */
	public SettingSubWidgetCollection(Context context, String explanationHeading, String explanationText)
	{
		// A collection created in code also claims the static. Until some onFinishInflate clears
		// it, sub widgets inflated later register here.
		super(context, explanationHeading, explanationText);

        // prepare collection
        prepare();
	}

	/**
	 * Registers an setting sub widget for the collection
	 * NOTE: A setting widget automatically registers on the last created collection
	 * @param settingSubWidget widget sub setting
	 */
	void registerSettingSubWidget(SettingSubWidget settingSubWidget)
	{
		// register sub widget
		settingSubWidgets.add(settingSubWidget);

		// register (and store old entry) setting sub widget
		SettingSubWidget oldSubWidgetForSameSettingsIdentifier;
		// Every widget stays in the list even when its identifier repeats, but the map keeps only
		// the latest. Lock, fill and update calls reach both widgets, while highlight and name
		// lookups find only the newer one.
		oldSubWidgetForSameSettingsIdentifier = mappingSettingIdentifierToSettingSubWidget.put(settingSubWidget.getSettingIdentifier(), settingSubWidget);

		// check if another setting widget for same setting identifier is already registered
		if (oldSubWidgetForSameSettingsIdentifier != null)
		{
			// The duplicate is reported, but its registration is not undone.
			ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "setting sub widgets use same setting identifier (%s)", settingSubWidget.getSettingIdentifier());
		}
	}

	/**
	 * Prepares collection
	 */
	private void prepare()
	{
		// set current setting widget collection (used for inflating it's sub widgets)
		// NOTE: should be reset NULL in onFinishInflate()
		SettingSubWidgetCollection.currentSettingWidgetCollection = this;
	}

	/**
	 * Gets called when layout inflation is done
	 * NOTE: Resets current setting widget collection
	 */
	@Override
	public void onFinishInflate()
	{
		// reset current setting widget collection
		SettingSubWidgetCollection.currentSettingWidgetCollection = null;

		// call super implementation
		super.onFinishInflate();
	}

	/**
	 * Gets called when view corresponding to widget was opened by an user
	 */
	@Override
	public void onSettingWidgetViewOpened()
	{
		// Sub widgets are notified in registration order, which is the inflation order.
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.onViewOpened();
		}
	}

	/**
	 * Gets called when view corresponding to widget was closed by an user
	 */
	@Override
	public void onSettingWidgetViewClosed()
	{
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.onViewClosed();
		}
	}

	/**
     * Locks setting widget (e.g. to avoid user interaction when background saving running)
     */
    @Override
    public void lockSettingWidget()
    {
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.lockWidget();
		}
    }

    /**
     * Unlocks setting widget from it's locked state (e.g. to allow user interaction again)
     */
    @Override
    public void unlockSettingWidget()
    {
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.unlockWidget();
		}
    }

	/**
	 * Highlights setting widget (if exists) for given setting identifier
	 * @param settingsIdentifier identifies setting to highlight
	 */
	@Override
	public void highlightSettingWidget(IndexedPath settingsIdentifier)
	{
		// get corresponding sub widget
		SettingSubWidget subWidget = getSettingSubWidget(settingsIdentifier);

		// check if found sub widget for setting
		if (subWidget != null)
		{
			subWidget.highlightWidget();
		}
	}

	/**
	 * Unhighlights setting widget (again) (if exists) for given setting identifier
	 * @param settingsIdentifier identifies setting to unhighlight
	 */
	@Override
	public void unhighlightSettingWidget(IndexedPath settingsIdentifier)
	{
		// get corresponding sub widget
		SettingSubWidget subWidget = getSettingSubWidget(settingsIdentifier);

		// check if found sub widget for setting
		if (subWidget != null)
		{
			subWidget.unhighlightWidget();
		}
	}

	/**
	 * Unhighlights setting widget (again) (if exists) for given setting identifier
	 * NOTE: Will only try to unhighlight a setting widget when identifier is completely indexed
	 * @param settingsIdentifier identifies setting to unhighlight
	 */
	@Override
	public void unhighlightSettingWidget(MixedPath settingsIdentifier)
	{
		// check if identifies a single setting
		if (settingsIdentifier.isCompletelyIndexed())
		{
			// unhighlight setting widget
			unhighlightSettingWidget(settingsIdentifier.getIndexedPath());
		}
	}

	/**
	 * Gets the count of setting identifiers (count of the setting widgets) on the collection
	 * @return count of setting identifiers
	 */
	@Override
	public int getSettingIdentifierCount()
	{
		// Counts list entries, so widgets that share an identifier are counted twice. Indices
		// match those of getSettingIdentifier(int).
		return settingSubWidgets.size();
	}

	/**
	 * Gets the setting identifier for one setting sub widget
	 * @param index index of the setting sub widget by which the setting identifier should be gotten
	 * @return setting identifier
	 * @throws IndexOutOfBoundsException if index is out of allowed range (0 - (getSettingIdentifierCount() - 1))
	 */
	@Override
	public MixedPath getSettingIdentifier(int index) throws IndexOutOfBoundsException
	{
		// get correct setting widget
		SettingSubWidget settingSubWidget = settingSubWidgets.get(index);

		// return setting identifier of setting widget
		return settingSubWidget.getSettingIdentifier();
	}

	/**
	 * Gets the setting name for a setting defined by an identifier on the collection
	 * @param settingsIdentifier setting identifier to get setting name for
	 * @return setting name for the setting identifier on the collection
	 */
	@Override
	public String getSettingName(IndexedPath settingsIdentifier)
	{
		SettingSubWidget subWidget = getSettingSubWidget(settingsIdentifier);

		// sure that found a registered setting widget
		if (subWidget == null)
		{
			// Reports the missing widget and returns an empty string, never null.
			ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "not setting widget is registered for the passed setting identifier (%s)", settingsIdentifier);
			return "";
		}
		else
		{
			return subWidget.getSettingName();
		}
	}

	/**
	 * Gets sub widget for a setting identifier (if exists)
	 * @param settingsIdentifier setting identifier for which sub widget should be gotten
	 * @return sub widget related to the setting identifier
	 */
	private SettingSubWidget getSettingSubWidget(IndexedPath settingsIdentifier)
	{
		// Tries an exact map hit first. Only when that fails are the keys scanned for a generic
		// match.
		SettingSubWidget subWidget;

		// try to get corresponding sub widget (for directly provided index)
		subWidget = mappingSettingIdentifierToSettingSubWidget.get(settingsIdentifier);

		// check if not found corresponding direct sub widget
		if (subWidget == null)
		{
			// iterate over all setting widgets (to find corresponding one by generical check)
			for (Map.Entry<MixedPath, SettingSubWidget> settingWidgetEntry : mappingSettingIdentifierToSettingSubWidget.entrySet())
			{
				// check if generical setting identifier match (of registered identifier and provided identifier)
				if (settingWidgetEntry.getKey().doesMatchGenerical(settingsIdentifier))
				{
					// The first generic match wins. HashMap iteration order is unspecified, so
					// when several registered identifiers match, which widget is returned is not
					// defined.
					subWidget = settingWidgetEntry.getValue();
					break;
				}
			}
		}

		// Null when neither lookup matches; callers check for it.
		return subWidget;
	}

	/**
	 * Fills all setting related data for a setting collection with data for a database query,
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
		// Each sub widget swallows its own setting exceptions, so one failing widget does not stop
		// the rest. useDefaultValues is passed through unchanged.
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.fillSettingDataForDatabaseQuery(globalSettingQueries, profileUniqueId, profileSettingQueries, useDefaultValues);
		}
	}

	/**
	 * Fills all setting related data for a setting collection with the already (in the database) stored setting data
	 * (used for amending the database on background)
	 * @param globalSettingValues database update collection for global settings (referenced global settings will be added on demand!)
	 * @param profileUniqueId profile identifier (to identify profile for which the setting should be updated)
	 * @param profileSettingValues database update collection for profile settings (referenced profile settings will be added on demand!)
	 */
	@Override
	public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
	{
		// Same per-widget isolation as above: a consistency failure in one widget still lets the
		// others run.
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.fillSettingDataWithStoredSettings(globalSettingValues, profileUniqueId, profileSettingValues);
		}
	}

	/**
	 * Updates all used settings (via values collection) with the current setting value, which is set in the sub widgets
	 * @param globalSettings global settings which are currently used (in memory) by the caller
	 * @param profileUniqueId profile identifier (to identify used profile)
	 * @param profileSettings profile settings which are currently used (in memory) by the caller
	 */
	@Override
	public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings, ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings)
	{
		// Widgets are applied in registration order, so if two share an identifier, the later
		// one's update runs last.
		for (SettingSubWidget settingSubWidget : settingSubWidgets)
		{
			settingSubWidget.updateUsedSettings(globalSettings, profileUniqueId, profileSettings);
		}
	}
}
