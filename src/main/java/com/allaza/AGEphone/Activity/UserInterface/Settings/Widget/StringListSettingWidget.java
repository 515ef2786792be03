/*
 * Shows an editable list of strings stored as a list setting and writes it back as a count plus
 * one value per entry. The constructor resolves three setting paths (list node, count, entry) from
 * a layout attribute, then builds the empty-list placeholder, the row container and the new-entry
 * row. Values flow from stored settings into StringListAdapter through updateUsedSettings, and
 * back out through fillSettingDataWithStoredSettings. Every change to the adapter reaches
 * StringListView through its DataSetObserver, which rebuilds the rows and recomputes whether the
 * add button may be enabled.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.ExplanationBar;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeArrayAdapter;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.MaximumIntegerValueCheck;
import com.allaza.AGEphone.Settings.Validity.ValidityCheck;
import com.allaza.agephonelibrary.R;

import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class StringListSettingWidget extends BaseSettingWidget
{
	private static final String LOG_TAG = "StringListSettingWidget";

	/**
	 * Sorts case-insensitively first and breaks ties case-sensitively, so "apple" and "Apple" keep
	 * a fixed order ("Apple" first, since 'A' is 65 and 'a' is 97) rather than comparing equal.
	 */
	private static Comparator<String> ALPHABETICAL_ORDER = new Comparator<String>()
	{
		public int compare(String object1, String object2)
		{
			int res = String.CASE_INSENSITIVE_ORDER.compare(object1, object2);
			if (res == 0)
			{
				res = object1.compareTo(object2);
			}
			return res;
		}
	};

	/**
	 * Set in the constructor when an empty-list text or layout is configured; it decides whether
	 * the visibility observer is registered at all.
	 */
	private boolean showSpecialContentIfListIsEmpty = false;
	private boolean showSpecialContentTextIfListIsEmpty = false;
	private TextView emptyListContentTextOrNull = null;
	private boolean showSpecialContentLayoutIfListIsEmpty = false;
	private View emptyListContentLayoutOrNull = null;

	/**
	 * Defaults here also serve as the fallback values when the layout attributes are absent.
	 */
	private boolean sortListWhenInsertingNewEntries = false;

	private boolean allowChangingOrderOfListEntries = true;

	// Settings identifier
	private MixedPath listNodeSettingPath = null;
	private MixedPath listCountSettingPath = null;
	private MixedPath listEntrySettingPath = null;

	/**
	 * Stays null when the count setting has no maximum check, which means the add button is never
	 * limited by list size.
	 */
	private Integer maximumListCountOrNull = null;

	/**
	 * Chooses between the global and the per-profile variants of every settings read, query and
	 * update in this class.
	 */
	private boolean isGlobalSetting;

	private StringListView listContent;

	private StringListAdapter listAdapter;
	private NewEntryWidget newListEntryWidget;

	/**
	 * A plain vertical LinearLayout rather than a scrolling list, so every entry gets a real child
	 * view each time the data changes.
	 */
	private class StringListView extends LinearLayout
	{
		private StringListAdapter adapter;
		/**
		 * Both change and invalidation rebuild all rows, so any adapter mutation that notifies is
		 * enough to keep the screen in sync.
		 */
		private DataSetObserver dataSetObserver = new DataSetObserver()
		{
			@Override
			public void onChanged()
			{
				refillList();
			}

			@Override
			public void onInvalidated()
			{
				refillList();
			}
		};

		public StringListView(Context context)
		{
			super(context);
			super.setOrientation(LinearLayout.VERTICAL);
		}

		public void setAdapter(StringListAdapter adapter)
		{
			this.adapter = adapter;

			this.adapter.registerDataSetObserver(dataSetObserver);
		}

		/**
		 * Detaches the current children and offers them back to the adapter in order as
		 * convertView, so existing rows are rebound instead of inflated again. If the list shrank,
		 * the extra views are dropped; if it grew, pollFirst returns null and the adapter inflates
		 * a fresh row.
		 */
		private void refillList()
		{
			// Refill list
			LinkedList<View> reuseableViews = new LinkedList<View>();
			for (int childIndex = 0; childIndex < getChildCount(); childIndex++)
			{
				reuseableViews.add(getChildAt(childIndex));
			}
			// Removing first is required, because addView would fail for a child that still has
			// this layout as its parent.
			removeAllViews();
			for (int elementIndex = 0; elementIndex < adapter.getCount(); elementIndex++)
			{
				View view = reuseableViews.pollFirst();
				// if list entry is new, view will be null

				addView(adapter.getView(elementIndex, view, this));
			}

			// Update enabled state of the add button in the new entry widget
			newListEntryWidget.updateAddButtonEnabledState();
		}
	}

	/**
	 * Owns the text field, add button and optional more button below the list; it listens to text
	 * edits and add clicks to keep the add button enabled only when adding is allowed.
	 */
	private class NewEntryWidget implements View.OnClickListener, TextWatcher
	{
		private ViewGroup newEntryContent;
		private EditText newEntryText;
		private View addButton;
		private View moreButton;

		public NewEntryWidget(Context context)
		{
			LayoutInflater inflater = LayoutInflater.from(context);

			// Create new entry view
			newEntryContent = (ViewGroup)inflater.inflate(R.layout.view_setting_widget_string_list_new_entry, null);

			newEntryText = (EditText)UserInterface.findSubViewWithAssertion(newEntryContent, R.id.text);
			addButton = UserInterface.findSubViewWithAssertion(newEntryContent, R.id.add);
			moreButton = UserInterface.findSubViewWithAssertion(newEntryContent, R.id.more);

			newEntryText.addTextChangedListener(this);

			addButton.setOnClickListener(this);

			// Update add button state manually to set the state according to the current new entry text
			updateAddButtonEnabledState();
		}

		/**
		 * Disables only the input row; the per-entry move and remove buttons are not touched here.
		 */
		public void lockSettingWidget()
		{
			newEntryText.setEnabled(false);
			addButton.setEnabled(false);
			moreButton.setEnabled(false);
		}

		/**
		 * The add button is recomputed rather than simply enabled, so an empty, duplicate or
		 * over-limit entry stays blocked after unlocking.
		 */
		public void unlockSettingWidget()
		{
			newEntryText.setEnabled(true);
			moreButton.setEnabled(true);
			updateAddButtonEnabledState();
		}

		public void setMoreButtonOnClickListener(View.OnClickListener moreButtonOnClickListener)
		{
			moreButton.setOnClickListener(moreButtonOnClickListener);

			// Get button visibility to change if necessary
			boolean updateButtonVisibility;
			{
				boolean buttonVisible = moreButtonOnClickListener != null;
				// True only when the wanted visibility differs from the current one, so the weight
				// transfer below runs once per real change and the weights do not drift on
				// repeated calls.
				updateButtonVisibility = ((moreButton.getVisibility() != GONE) != buttonVisible);
			}

			if (updateButtonVisibility)
			{
				LinearLayout.LayoutParams moreButtonLayoutParams = (LinearLayout.LayoutParams)moreButton.getLayoutParams();
				LinearLayout.LayoutParams newEntryTextLayoutParams = (LinearLayout.LayoutParams)newEntryText.getLayoutParams();

				if (moreButtonOnClickListener != null)
				{
					// Gives the more button's weight back to it when it appears; for example, with
					// a text weight of 4 and a more-button weight of 1, showing the button leaves
					// the text at 3 and hiding it again restores 4.
					newEntryTextLayoutParams.weight -= moreButtonLayoutParams.weight;

					moreButton.setVisibility(View.VISIBLE);
				}
				else
				{
					newEntryTextLayoutParams.weight += moreButtonLayoutParams.weight;

					moreButton.setVisibility(View.GONE);
				}
			}
		}

		@Override
		public void onClick(View view)
		{
			if (view == addButton)
			{
				// The text is read before it is cleared; clearing then fires afterTextChanged,
				// which disables the add button again because the field is empty.
				addNewEntry(newEntryText.getText().toString());

				// Clear control
				newEntryText.setText("");
			}
			else
			{
				ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Unknown button was pressed");
			}
		}

		@Override
		public void afterTextChanged(Editable editable)
		{
			// Update enabled state of the add button
			updateAddButtonEnabledState();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
		}

		/**
		 * Depends on listAdapter already existing, which is why the adapter is created before this
		 * widget in the outer constructor.
		 */
		private void updateAddButtonEnabledState()
		{
			// Only enable the button if the entered text is not empty and the list is not already at its maximum capacity
			String newEntry = newEntryText.getText().toString();
			boolean addButtonEnabled = !TextUtils.isEmpty(newEntry)
					&& (maximumListCountOrNull == null || listAdapter.getCount() < maximumListCountOrNull);

			// With a maximum of 3 and 3 entries present, the size check above already yields false
			// and the duplicate lookup is skipped. The lookup below is an exact, case-sensitive
			// match, so "Foo" may still be added next to "foo".
			if (addButtonEnabled)
			{
				// Also only enable the button if the list does not already contain an element with the entered name
				addButtonEnabled = !(listAdapter.getPosition(newEntry) >= 0);
			}

			addButton.setEnabled(addButtonEnabled);
		}
	}

	/**
	 * Reads the layout attributes, resolves the setting paths, then adds children in display
	 * order: empty text, empty layout, the entry rows, and finally the new-entry row.
	 */
	public StringListSettingWidget(Context context, AttributeSet attributeSet)
	{
		super(context, attributeSet);

		// Read attributes
		TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.StringListSettingWidget);
		// Formatter keys are replaced before the identifier is used as an enum constant name
		// below.
		String listNodeSettingIdentifier = StringFormatter.replaceFormatterKeysWithFormatterValues(attributes.getString(R.styleable.StringListSettingWidget_listNodeSettingIdentifier));
		sortListWhenInsertingNewEntries = attributes.getBoolean(R.styleable.StringListSettingWidget_sortListWhenInsertingNewEntries, sortListWhenInsertingNewEntries);
		allowChangingOrderOfListEntries = attributes.getBoolean(R.styleable.StringListSettingWidget_allowChangingOrderOfListEntries, allowChangingOrderOfListEntries);
		// Content for empty view
		String emptyListContentText = attributes.getString(R.styleable.StringListSettingWidget_textIfListIsEmpty);
		// A value of 0 means no layout was given, which the check further down relies on.
		int emptyListContentLayoutId = attributes.getResourceId(R.styleable.StringListSettingWidget_layoutIfListIsEmpty, 0);
		attributes.recycle();

		// Find setting
		isGlobalSetting = SettingPaths.isGlobalSetting(listNodeSettingIdentifier);
		// An identifier that names no constant of the chosen enum makes valueOf throw, and a null
		// path or a non-list node is turned into an exception here as well. All of these land in
		// the generic catch, which reports the identifier, and the widget is still built with null
		// paths.
		try
		{
			IndexedPath listNodeIndexedPath;
			if (isGlobalSetting)
			{
				SettingPaths.GlobalSettingPath globalSettingPath = SettingPaths.GlobalSettingPath.valueOf(listNodeSettingIdentifier);
				listNodeIndexedPath = ApplicationBase.getSettingsAccessor().getIndexedPath(globalSettingPath);
			}
			else
			{
				SettingPaths.ProfileSettingPath profileSettingPath = SettingPaths.ProfileSettingPath.valueOf(listNodeSettingIdentifier);
				listNodeIndexedPath = ApplicationBase.getSettingsAccessor().getIndexedPath(profileSettingPath);
			}

			if (listNodeIndexedPath == null)
			{
				throw new NullPointerException();
			}

			// Setting handle
			listNodeSettingPath = new MixedPath(listNodeIndexedPath);

			BasicPath basicListNodePath = listNodeSettingPath.getBasicPath();
			if (!basicListNodePath.isListNode())
			{
				throw new RuntimeException("The given setting identifier does not correspond to a list node");
			}

			BasicPath listCountPath = basicListNodePath.getListCountPathOrNull();
			// The node's list indices are reused so that the count and entry paths point into the
			// same parent entry as the node itself.
			int[] listIndices = listNodeIndexedPath.retrieveListIndices();

			listCountSettingPath = new MixedPath(listCountPath, listIndices);
			BasicPath listEntryPath = basicListNodePath.getListEntryPathOrNull();
			listEntrySettingPath = new MixedPath(listEntryPath, listIndices);

			// Determine maximum list count (if applicable)
			for(ValidityCheck validityCheck : listCountSettingPath.getBasicPath().getElementDefinition().getValidityChecks())
			{
				// If several maximum checks exist, the last one in iteration order decides the
				// limit.
				if (validityCheck instanceof MaximumIntegerValueCheck)
				{
					// Determine maximum list count
					maximumListCountOrNull = ((MaximumIntegerValueCheck)validityCheck).getMaximumIntegerValue();
				}
			}
		}
		catch (Exceptions.SettingBaseException exception)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, exception);
		}
		catch (Exception exception)
		{
			exception.printStackTrace();
			ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Invalid settingIdentifier in use (%s)!",
					String.valueOf(listNodeSettingIdentifier));
		}

		// Initialize control
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// Special content for empty list
		if (!TextUtils.isEmpty(emptyListContentText))
		{
			emptyListContentText = StringFormatter.replaceFormatterKeysWithFormatterValues(emptyListContentText);

			showSpecialContentIfListIsEmpty = true;
			showSpecialContentTextIfListIsEmpty = true;

			emptyListContentTextOrNull = new TextView(context);
			emptyListContentTextOrNull.setText(emptyListContentText);
			emptyListContentTextOrNull.setVisibility(GONE);
			addView(emptyListContentTextOrNull, layoutParams);
		}
		// Text and layout placeholders are independent; both can be configured, and then both are
		// toggled together.
		if (emptyListContentLayoutId != 0)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(context);

			showSpecialContentIfListIsEmpty = true;
			showSpecialContentLayoutIfListIsEmpty = true;

			emptyListContentLayoutOrNull = layoutInflater.inflate(emptyListContentLayoutId, null);
			emptyListContentLayoutOrNull.setVisibility(GONE);
			addView(emptyListContentLayoutOrNull, layoutParams);
		}

		// The adapter is attached before the new-entry widget exists, so nothing may notify the
		// adapter until that widget has been created.
		listContent = new StringListView(context);

		listAdapter = new StringListAdapter(context);

		listContent.setAdapter(listAdapter);

		addView(listContent, layoutParams);

		newListEntryWidget = new NewEntryWidget(context);
		addView(newListEntryWidget.newEntryContent, layoutParams);

		// Both placeholders start as GONE and only become visible after the first notification
		// that reports an empty adapter.
		if (showSpecialContentIfListIsEmpty)
		{
			listAdapter.registerDataSetObserver(new DataSetObserver()
			{
				@Override
				public void onChanged()
				{
					int emptyListContentVisibility = listAdapter.isEmpty() ? VISIBLE : GONE;

					if (showSpecialContentTextIfListIsEmpty)
					{
						emptyListContentTextOrNull.setVisibility(emptyListContentVisibility);
					}
					if (showSpecialContentLayoutIfListIsEmpty)
					{
						emptyListContentLayoutOrNull.setVisibility(emptyListContentVisibility);
					}
				}
			});
		}
	}

	@Override
	public void lockSettingWidget()
	{
		newListEntryWidget.lockSettingWidget();
	}

	@Override
	public void unlockSettingWidget()
	{
		newListEntryWidget.unlockSettingWidget();
	}

	@Override
	public void onSettingWidgetViewOpened()
	{

	}

	@Override
	public void onSettingWidgetViewClosed()
	{

	}

	/**
	 * Matches the three cases handled in getSettingIdentifier: node, count and entry.
	 */
	@Override
	public int getSettingIdentifierCount()
	{
		return 3;
	}

	/**
	 * Indexes outside 0 to 2 return null instead of throwing.
	 */
	@Override
	public MixedPath getSettingIdentifier(int settingIdentifierIndex) throws IndexOutOfBoundsException
	{
		switch(settingIdentifierIndex)
		{
			case 0:
				return listNodeSettingPath;
			case 1:
				return listCountSettingPath;
			case 2:
				return listEntrySettingPath;
			default:
				return null;
		}
	}

	/**
	 * Prefers the explanation heading, falls back to the element name of the given path, and
	 * returns an empty string if both are missing.
	 */
	@Override
	public String getSettingName(IndexedPath settingIdentifier)
	{
		// Retrieve setting name to return from the explanation
		String settingName =
				(explanationbar != null)
						? explanationbar.getExplanationHeading()
						: "";
		if ((settingName == null) || (settingName.length() == 0))
		{
			// (Re)use the assigned setting identifier as setting name
			settingName = settingIdentifier.getElementAsString();
		}
		if (settingName == null)
		{
			// Just to be safe (explanationbar.getExplanationHeading() or getElementAsString() should not be
			// null!)
			settingName = "";
		}

		return settingName;
	}

	/**
	 * The entry count comes from the settings currently stored, not from the adapter, so the
	 * queries match what is saved rather than any unsaved edits.
	 */
	@Override
	public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueryDestination,
												ProfileUniqueIdentifier profileToQuery,
												ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueryDestination,
												boolean useDefaultValues)
	{
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

		try
		{
			// Read the current number of list entries
			int elementCount = isGlobalSetting
					? settingsAccessor.readGlobalIntValue(listCountSettingPath.getIndexedPath())
					: settingsAccessor.readProfileIntValue(profileToQuery, listCountSettingPath.getIndexedPath());

			// Add a query for each existing element in the list
			for (int entryIndex = 0; entryIndex < elementCount; ++entryIndex)
			{
				// Entry paths are built from the basic entry path with just the entry position,
				// one per index from 0 to count minus 1.
				IndexedPath entrySettingIdentifier = listEntrySettingPath.getBasicPath().createIndexedPath(entryIndex);

				if (isGlobalSetting)
				{
					globalSettingQueryDestination.addGlobalSettingQueryForValue(entrySettingIdentifier);
				}
				else
				{
					profileSettingQueryDestination.addProfileSettingQueryForValue(profileToQuery,
							entrySettingIdentifier);
				}
			}

			// Query the element count as well
			if (isGlobalSetting)
			{
				// The count is queried too, because updateUsedSettings reads it first from the
				// returned collection.
				globalSettingQueryDestination.addGlobalSettingQueryForValue(listCountSettingPath.getIndexedPath());
			}
			else
			{
				profileSettingQueryDestination.addProfileSettingQueryForValue(profileToQuery,
						listCountSettingPath.getIndexedPath());
			}
		}
		catch (Exceptions.SettingBaseException exception)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, exception);
		}
	}

	/**
	 * Replaces the adapter contents with the values from the collections filled by the queries set
	 * up in fillSettingDataForDatabaseQuery.
	 */
	@Override
	public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettingValueSource,
								   ProfileUniqueIdentifier profileToQuery,
								   ProfileSettings.ProfileSettingsValueCollection profileSettingValueSource)
	{
		// Clearing first means a failed read leaves the list empty rather than mixing old and new
		// entries.
		listAdapter.clear();

		try
		{
			int elementCount = isGlobalSetting
					? globalSettingValueSource.getIntValue(listCountSettingPath.getIndexedPath())
					: profileSettingValueSource.getIntValue(profileToQuery, listCountSettingPath.getIndexedPath());

			// Notification is switched off so that the adds in the loop cause one row rebuild,
			// done by the notifyDataSetChanged call below, instead of one rebuild per entry.
			listAdapter.setNotifyOnChange(false);
			for (int entryIndex = 0; entryIndex < elementCount; ++entryIndex)
			{
				IndexedPath entrySettingIdentifier = listEntrySettingPath.getBasicPath().createIndexedPath(entryIndex);

				String settingValue = isGlobalSetting
						? globalSettingValueSource.getValue(entrySettingIdentifier)
						: profileSettingValueSource.getValue(profileToQuery, entrySettingIdentifier);

				listAdapter.add(settingValue);
			}

			listAdapter.notifyDataSetChanged();
		}
		catch (Exceptions.SettingBaseException exception)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, exception);
		}
	}

	@Override
	public void highlightSettingWidget(IndexedPath changedSettingIdentifier)
	{

	}

	@Override
	public void unhighlightSettingWidget(IndexedPath changedSettingIdentifier)
	{

	}

	@Override
	public void unhighlightSettingWidget(MixedPath changedSettingIdentifier)
	{

	}

	/**
	 * Writes the count first and then entries 0 to count minus 1 in display order, so the stored
	 * order follows any moves and sorting done in the adapter.
	 */
	@Override
	public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingUpdateDestination,
												  ProfileUniqueIdentifier profileToQuery,
												  ProfileSettings.ProfileSettingsUpdateCollection profileSettingUpdateDestination)
	{
		try
		{
			// Indicate the number of element first
			int elementCount = listAdapter.getCount();
			if (isGlobalSetting)
			{
				globalSettingUpdateDestination.addGlobalSettingUpdate(listCountSettingPath.getIndexedPath(), elementCount);
			}
			else
			{
				profileSettingUpdateDestination.addProfileSettingUpdate(profileToQuery,
						listCountSettingPath.getIndexedPath(), elementCount);
			}

			// Then update the list entries
			for(int entryIndex = 0; entryIndex < elementCount; ++entryIndex)
			{
				IndexedPath entrySettingIdentifier = listEntrySettingPath.getBasicPath().createIndexedPath(entryIndex);

				String settingValue = listAdapter.getItem(entryIndex);

				if (isGlobalSetting)
				{
					globalSettingUpdateDestination.addGlobalSettingUpdate(entrySettingIdentifier, settingValue);
				}
				else
				{
					profileSettingUpdateDestination.addProfileSettingUpdate(profileToQuery, entrySettingIdentifier, settingValue);
				}
			}
		}
		catch (Exceptions.SettingBaseException exception)
		{
			ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, exception);
		}
	}

	/**
	 * Returns a separate list in display order; changing it does not affect the adapter.
	 */
	public List<String> gatherCurrentStringList()
	{
		List<String> stringList = new LinkedList<String>();

		for(int index = 0; index < listAdapter.getCount(); ++index)
		{
			stringList.add(listAdapter.getItem(index));
		}

		return stringList;
	}

	/**
	 * Setting the text fires the TextWatcher, so the add button state updates right away.
	 */
	public void setNewEntryText(String newEntryText)
	{
		newListEntryWidget.newEntryText.setText(newEntryText);
	}

	/**
	 * Adds without checking for emptiness, duplicates or the maximum; those checks gate only the
	 * add button.
	 */
	public void addNewEntry(String newEntryText)
	{
		listAdapter.setNotifyOnChange(false);

		listAdapter.add(newEntryText);

		// Sort list, if desired
		if (sortListWhenInsertingNewEntries)
		{
			// Sorting happens after the add, so the new entry ends up at its sorted position and
			// any manual order is replaced.
			listAdapter.sort(ALPHABETICAL_ORDER);
		}

		listAdapter.notifyDataSetChanged();
	}

	public void setMoreButtonOnClickListener(View.OnClickListener moreButtonOnClickListener)
	{
		newListEntryWidget.setMoreButtonOnClickListener(moreButtonOnClickListener);
	}

	/**
	 * Binds each entry to a row with move up, move down and remove buttons; each button's tag
	 * holds the row position from its last bind, and the click listeners use that position.
	 */
	private class StringListAdapter extends SafeArrayAdapter<String>
	{
		public StringListAdapter(Context context)
		{
			super(context, R.layout.view_setting_widget_string_list_list_entry, R.id.text);
		}

		/**
		 * Moving by removing and inserting: with [a, b, c], pressing up on row 2 removes c and
		 * inserts it at index 1, giving [a, c, b].
		 */
		private View.OnClickListener upOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Integer oldIndex = (Integer)view.getTag();
				// Row 0 has nowhere to move, and its up button is also disabled in getView.
				if (oldIndex > 0)
				{
					String movedElement = getItem(oldIndex);

					int newIndex = oldIndex - 1;

					setNotifyOnChange(false);

					remove(movedElement);

					insert(movedElement, newIndex);

					notifyDataSetChanged();
				}
			}
		};

		private View.OnClickListener downOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Integer oldIndex = (Integer)view.getTag();
				// The last row cannot move down; for a single entry both this check and the check
				// in the up listener fail.
				if (oldIndex < getCount() - 1)
				{
					String movedElement = getItem(oldIndex);

					int newIndex = oldIndex + 1;

					setNotifyOnChange(false);

					remove(movedElement);

					insert(movedElement, newIndex);

					notifyDataSetChanged();
				}
			}
		};

		/**
		 * Relies on remove notifying on its own, because this listener makes no explicit
		 * notifyDataSetChanged call.
		 */
		private View.OnClickListener removeOnClickListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				Integer listItemIndex = (Integer)view.getTag();
				String listItem = getItem(listItemIndex);

				remove(listItem);
			}
		};

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			View view = super.getView(position, convertView, parent);

			// Find buttons
			View moveUpButton = UserInterface.findSubViewWithAssertion(view, R.id.moveUp);
			View moveDownButton = UserInterface.findSubViewWithAssertion(view, R.id.moveDown);
			View removeButton = UserInterface.findSubViewWithAssertion(view, R.id.remove);

			// Update tag to contain the current position
			Integer nonFinalPosition = position;
			// Tags are refreshed on every bind, because rebuilt rows are reused at different
			// positions after moves and removals.
			moveUpButton.setTag(nonFinalPosition);
			moveDownButton.setTag(nonFinalPosition);
			removeButton.setTag(nonFinalPosition);

			// Bind view buttons to actions
			if (convertView == null)
			{
				// Setup change button events
				removeButton.setOnClickListener(removeOnClickListener);

				// This branch runs only for freshly inflated rows, so listeners and the weight
				// transfer happen once per view; a reused row keeps them, and repeating the weight
				// addition would keep growing the text weight.
				if (allowChangingOrderOfListEntries)
				{
					moveUpButton.setOnClickListener(upOnClickListener);
					moveDownButton.setOnClickListener(downOnClickListener);
				}
				else
				{
					// Hide the move up and move down buttons
					moveUpButton.setVisibility(View.GONE);
					moveDownButton.setVisibility(View.GONE);

					// Assign button space to the text
					View textView = UserInterface.findSubViewWithAssertion(view, R.id.text);
					// Adds both hidden buttons' weights to the text, so the row's total weight
					// stays the same and the text fills the freed space.
					float moveUpButtonWeight = ((LinearLayout.LayoutParams)moveUpButton.getLayoutParams()).weight;
					float moveDownButtonWeight = ((LinearLayout.LayoutParams)moveDownButton.getLayoutParams()).weight;
					((LinearLayout.LayoutParams)textView.getLayoutParams()).weight += moveUpButtonWeight + moveDownButtonWeight;
				}
			}

			// The first row cannot move up and the last cannot move down; with one entry both
			// buttons are disabled.
			moveUpButton.setEnabled(position != 0);
			moveDownButton.setEnabled(position != super.getCount() - 1);

			return view;
		}
	}
}
