/*
 * Builds an alert dialog where the user picks a ready (auto-answer) mode from a single-choice list
 * and sets a ringing timeout with a seek bar, then writes changed values to the global settings.
 * The constructor inflates the views, reads the stored mode and delay, and fills the list from
 * three parallel resource arrays. It then checks the row of the stored mode. prepareDialog must
 * run before showDialog, because showDialog uses the dialog that prepareDialog creates. The OK
 * button saves only when the delay or the checked mode differs from the last stored values. Any
 * dismissal recycles every item icon and empties the adapter.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TabHost;

import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.AutoAnswerMode;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.TopAnimatorView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The instance is its own seek bar listener and its own dismiss listener, so both callbacks share
 * the fields below.
 */
public class ReadyModeDialog implements OnSeekBarChangeListener, OnDismissListener
{

	private static final String LOG_TAG = "ReadyModeDialog";

	private AlertDialog dialog = null;
	private AlertDialog.Builder builder = null;
	private CustomTextView showRingingTimeout = null;
	private CustomListView statusListView = null;
	private SeekBar ringingTimeoutDelay = null;
	private View dialogInnerView = null;

	/**
	 * The "last" values mirror what is stored, while currentRingingTimeoutDelay follows the seek
	 * bar; the OK button compares the two pairs to decide whether to write.
	 */
	private int lastRingingTimeoutDelay = 0;
	private int currentRingingTimeoutDelay = 0;
	/**
	 * Stays NONE if reading the stored mode throws, because loadCurrentAutoAnswerMode only prints
	 * the exception.
	 */
	private AutoAnswerMode lastAutoAnswerMode = AutoAnswerMode.NONE;
	private StateItemsAdapter adapter = null; // hold it to free it

	public ReadyModeDialog(Context context)
	{

		// Inflate the views from XML
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View customTitleView = layoutInflater.inflate(R.layout.dialog_ready_mode_explanation_title, null);
		dialogInnerView = layoutInflater.inflate(R.layout.dialog_ready_mode_list_view, null);

		CustomImageView ringingTimeoutHint = (CustomImageView)customTitleView.findViewById(R.id.ReadyModeDialog_Hint);

		showRingingTimeout = (CustomTextView)dialogInnerView.findViewById(R.id.ShowRingingTimeout);
		ringingTimeoutDelay = (SeekBar)dialogInnerView.findViewById(R.id.RingingTimeoutDelay);

		// Fill UI with settings from global settings
		loadCurrentAutoAnswerMode();
		// Runs before the seek bar listener is attached, so its setProgress does not fire
		// onProgressChanged. currentRingingTimeoutDelay keeps the exact stored seconds instead of
		// a round-tripped value (25 s becomes progress 41, which would read back as 24 s).
		loadDelayFromStorage();

		// Set up the ListView
		statusListView = (CustomListView)dialogInnerView.findViewById(R.id.ReadyModeList);
		statusListView.setScrollingCacheEnabled(false);

		// Set choice mode - user can select exactly one item
		statusListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);

		// Set up dialog
		builder = new AlertDialog.Builder(context, DialogManager.THEME_HOLO_DARK);
		builder.setCustomTitle(customTitleView);

		// Fill list of status
		adapter = new StateItemsAdapter(context, R.layout.dialog_ready_mode_list_item, getReadyModeItems());
		// Rows come from getReadyModeItems in resource order, so a list position maps directly to
		// an adapter item.
		statusListView.setAdapter(adapter);

		// Create Click action for ReadyModeDialog Hint
		ringingTimeoutHint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogManager.showMessageBox(

						StringFormatter.getString(R.string.ready_mode_dialog_title),
						StringFormatter.getString(R.string.setting_name_ringing_timeout_in_seconds)
								+ "\n" + StringFormatter.getString(R.string.ringing_timeout_in_seconds_explanation)
								+ "\n\n" + StringFormatter.getString(R.string.ready_mode_dialog_title)
								+ "\n" + StringFormatter.getString(R.string.ready_mode_explanation)

				);
			}
		});

		// Set up delay ringing timeout slider
		ringingTimeoutDelay.setOnSeekBarChangeListener(this);

		// Select matching entry in list
		int position = adapter.getPositionFromItemValue(lastAutoAnswerMode);
		// If the stored mode has no row, nothing is checked. getCurrentCheckedAutoAnswerModeOrNull
		// then returns null, and OK writes only the delay.
		if (position != StateItemsAdapter.NO_POSITION)
		{
			statusListView.setItemChecked(position, true);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int rawProgress, boolean fromUser)
	{
		// Fires for user drags and for programmatic changes made after the listener is set. For
		// example, progress 50 becomes 50 / 100 * 60 = 30 seconds.
		int ringingDelay = ringingTimeoutFromProgress(rawProgress);

		// Set Text
		showRingingTimeout.setText(StringFormatter.getString(
				R.string.ready_mode_dialog_ringing_timeout_delay_format_string,
				StringFormatter.getString(R.string.ready_mode_dialog_ringing_timeout_delay),
				ringingDelay
		));

		// Save into variable (for comparison)
		currentRingingTimeoutDelay = ringingDelay;
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	} // Not needed

	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	} // Not needed

	/**
	 * Builds a one-entry query for the READY_MODE path, reads it back as a string and maps it with
	 * safeValueOf. On a SettingBaseException the trace is printed and lastAutoAnswerMode keeps its
	 * previous value.
	 */
	private void loadCurrentAutoAnswerMode()
	{
		try {
			SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
			GlobalSettings.GlobalSettingsQueryForValueCollection query = new GlobalSettings.GlobalSettingsQueryForValueCollection();

			query.addGlobalSettingQueryForValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.READY_MODE));

			// Read setting
			lastAutoAnswerMode = AutoAnswerMode.safeValueOf(
					settingsAccessor.readGlobalSettingRegularValues(query)
							.getStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.READY_MODE))
			);
		}
		catch (Exceptions.SettingBaseException e)
		{
			e.printStackTrace();
		}
	}

	private void loadDelayFromStorage()
	{
		int delay = 0;
		int progress = 0;
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		CurrentGeneralSettings generalSettings = new CurrentGeneralSettings(settingsAccessor);

		// Seconds are mapped onto the seek bar scale, where 60 seconds is progress 100. For
		// example, 30 s gives 50, and 25 s gives 41 after truncation.
		delay = generalSettings.getRingingTimeoutInSeconds();
		progress =  progressFromRingingTimeout(delay);

		// Save as last
		lastRingingTimeoutDelay = delay;
		currentRingingTimeoutDelay = delay;

		// Update UI (Text and progress bar) with new delay
		showRingingTimeout.setText(StringFormatter.getString(
				R.string.ready_mode_dialog_ringing_timeout_delay_format_string,
				StringFormatter.getString(R.string.ready_mode_dialog_ringing_timeout_delay),
				delay
		));
		ringingTimeoutDelay.setProgress(progress);
	}

	/**
	 * The delay is always queued, but the mode is queued only when a row is checked. Both go out
	 * in one synchronous write. lastAutoAnswerMode is set before that write, whereas
	 * lastRingingTimeoutDelay is set only after it returns without throwing.
	 */
	public void saveSettingsToStorage()
	{
		// Get settings accessor
		SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
		GlobalSettings.GlobalSettingsUpdateCollection settings = new GlobalSettings.GlobalSettingsUpdateCollection();
		AutoAnswerMode currentCheckedAutoAnswerMode = getCurrentCheckedAutoAnswerModeOrNull();

		try
		{
			// Read Delay from ProgressBar
			settings.addOrReplaceGlobalSettingUpdate(
					settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_RINGING_TIMEOUT_IN_SECONDS),
					currentRingingTimeoutDelay
			);

			// Read Auto Answer Mode Setting
			if (null != currentCheckedAutoAnswerMode)
			{
				settings.addOrReplaceGlobalSettingUpdate(
						settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.READY_MODE),
						currentCheckedAutoAnswerMode.toString()
				);
				lastAutoAnswerMode = currentCheckedAutoAnswerMode;
			}

			// Write to settings accessor synchronously
			settingsAccessor.writeSettingRegularValuesSynchronous(settings);

			// Set new "last delay"
			lastRingingTimeoutDelay = currentRingingTimeoutDelay;
		} catch (Exceptions.SettingBaseException e)
		{
			// The exception is reported only as a message. lastRingingTimeoutDelay stays
			// unchanged, so a later OK still sees the delay as changed.
			ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Can not save to storage!");
		}
	}

	/**
	 * Creates the AlertDialog that showDialog, isShowing and closeDialog work on. Cancel has no
	 * listener, so it only closes the dialog, and the dismiss listener still runs.
	 */
	public void prepareDialog()
	{
		// Set inner view
		builder.setView(dialogInnerView);

		// Set OK
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// Save to storage, if something changed
				AutoAnswerMode currentCheckedAutoAnswerMode = getCurrentCheckedAutoAnswerModeOrNull();
				// A null checked mode (empty list or no selection) never counts as a change by
				// itself, so only the delay can trigger the save in that case.
				if ((lastRingingTimeoutDelay != currentRingingTimeoutDelay) ||
						(null != currentCheckedAutoAnswerMode && currentCheckedAutoAnswerMode != lastAutoAnswerMode))
				{
					saveSettingsToStorage();
				}
			}
		});

		// Set Cancel
		builder.setNegativeButton(R.string.cancel, null);

		// Dialog from builder
		dialog = builder.create();

		// Add OnDismiss listener to force release the adapter
		dialog.setOnDismissListener(this);
	}

	/**
	 * The window size is set right after show(). In portrait the height is the display height
	 * minus the tab widget and the top animator; for example, 1920 - 150 - 200 = 1570. A missing
	 * view counts as 0. In landscape the full display height is used.
	 */
	public void showDialog()
	{
		// Show dialog
		if (!dialog.isShowing())
		{
			dialog.show();

			// Set Dialog width to fullscreen and height to max without top animator view and tab widget
			int dialogHeight;
			if (dialog.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				int topAnimatorHeight = 0;
				int tabWidgetHeight = 0;
				TopAnimatorView topAnimatorView = UserInterface.getTopAnimator();
				if (topAnimatorView != null)
				{
					topAnimatorHeight = topAnimatorView.getHeight();
				}
				TabHost tabHost = UserInterface.getTabHost();
				if (tabHost != null)
				{
					tabWidgetHeight = tabHost.getTabWidget().getHeight();
				}
				dialogHeight = UserInterface.getDisplayHeight() - tabWidgetHeight - topAnimatorHeight;
			}
			else
			{
				dialogHeight = UserInterface.getDisplayHeight();
			}
			WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
			layoutParams.x = 0;
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = dialogHeight;
			dialog.getWindow().setAttributes(layoutParams);
		}
	}

	/**
	 * The null check lets this be called before prepareDialog without throwing.
	 */
	public boolean isShowing()
	{
		return dialog != null && dialog.isShowing();
	}

	/**
	 * Dismissing here also runs onDismiss, which releases the list items.
	 */
	public void closeDialog()
	{
		if (isShowing())
		{
			dialog.dismiss();
		}
	}

	/**
	 * Joins three parallel resource arrays by index: names, enum names and icons. A length
	 * mismatch is only logged. Each mapping entry must exactly match an AutoAnswerMode constant,
	 * since Enum.valueOf throws for an unknown name.
	 */
	private List<ReadyModeItem> getReadyModeItems()
	{
		Context context = ApplicationBase.getContext();
		Resources resources = context.getResources();
		List<ReadyModeItem> items = new ArrayList<ReadyModeItem>();
		String[] names = resources.getStringArray(R.array.ready_mode_items);
		String[] values = resources.getStringArray(R.array.ready_mode_items_mapping);
		TypedArray icons = resources.obtainTypedArray(R.array.ready_mode_item_icons);

		// Sanity check
		if (names.length != values.length || names.length != icons.length())
		{
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Invalid resources for ReadyMode (names size = %d, values size = %d, icons size = %d)",
					names.length,
					values.length,
					icons.length()
			);
		}

		// Process resources, create and add StateItem objects
		for (int n = 0; n < names.length; ++n)
		{
			Drawable iconDrawable = icons.getDrawable(n);
			String name = names[n];
			AutoAnswerMode value = AutoAnswerMode.valueOf(values[n]);
			ReadyModeItem item = new ReadyModeItem(iconDrawable, name, value);

			items.add(item);
		}

		// We don't need icon resources any more
		icons.recycle();

		return items;
	}

	/**
	 * The float result is truncated toward zero. For example, progress 99 gives 59.4, which
	 * becomes 59 seconds. Progress 0 returns 0 directly.
	 */
	private static int ringingTimeoutFromProgress(int triggeredSeekBarProgress)
	{
		int ringingTimeout =0;

		if (triggeredSeekBarProgress != 0)
		{
			ringingTimeout = (int) ((float) triggeredSeekBarProgress / 100.0f * 60.0f);
		}

		return ringingTimeout;
	}

	/**
	 * Inverse of ringingTimeoutFromProgress. For example, 60 s gives 100, and 10 s gives 16.67,
	 * which becomes 16. The round trip can lose a second.
	 */
	private static int progressFromRingingTimeout(int ringingTimeoutSeconds)
	{
		int progress = 0;

		if (ringingTimeoutSeconds != 0)
		{
			progress = (int) ((float) ringingTimeoutSeconds / 60.0f * 100.0f);
		}

		return progress;
	}

	/**
	 * Runs for OK, Cancel and closeDialog alike. It hands each item icon to cleanUpUnusedDrawable
	 * and then clears the adapter. Afterwards getCurrentCheckedAutoAnswerModeOrNull returns null
	 * because the count is 0.
	 */
	@Override
	public void onDismiss(DialogInterface dialog)
	{
		ManagedLog.i(LOG_TAG, "Dismiss to ReadyModeDialog");
		// All items are useless now, why not recycle them 
		int elementsCount = adapter.getCount();
		for (int i = 0; i < elementsCount; ++i)
		{
			ReadyModeItem element = adapter.getItem(i);
			element.recycle();
		}
		adapter.clear();
	}

	/**
	 * Shows each ReadyModeItem as an icon and a label in one list row.
	 */
	private class StateItemsAdapter extends SafeArrayAdapter<ReadyModeItem>
	{
		private static final int NO_POSITION = -1;

		private LayoutInflater inflator = null;

		public StateItemsAdapter(Context context, int textViewResourceId, List<ReadyModeItem> items)
		{
			super(context, textViewResourceId, items);

			// Obtain inflator
			inflator = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Reuses convertView when the list supplies one, and inflates the item layout only for a
		 * new row; the icon and text are reset each time.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Obtain object
			ReadyModeItem item = getItem(position);

			// Inflate new view if needed
			if (null == convertView)
			{
				convertView = inflator.inflate(R.layout.dialog_ready_mode_list_item, null);
			}

			// Prepare UIs
			CustomImageView icon = (CustomImageView)convertView.findViewById(R.id.ReadyModeIcon);
			CustomTextView name = (CustomTextView)convertView.findViewById(R.id.ReadyModeName);

			// Set content
			icon.setImageDrawable(item.getIcon());
			icon.setScaleType(ImageView.ScaleType.CENTER_CROP);
			name.setText(item.getName());

			return convertView;
		}
		
		/**
		 * Returns index of first entry containing the given value, or NO_POSITION if not found
		 * Should not occur, because there should only one entry per value.
		 */
		public int getPositionFromItemValue(AutoAnswerMode autoAnswerMode)
		{
			// Enum constants are compared by identity, so == matches the stored mode exactly.
			for (int i = 0, count = getCount(); i < count; ++i)
			{
				ReadyModeItem item = getItem(i);
				if (item.getValue() == autoAnswerMode)
				{
					return i;
				}
			}
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "getPositionFromAutoAnswerMode() Not found value in items (autoAnswerMode = %s)", autoAnswerMode);
			return NO_POSITION;
		}
	}

	/**
	 * Pairs one row's icon and label with the mode that is written to settings when that row is
	 * checked.
	 */
	private class ReadyModeItem
	{
		private Drawable icon;
		private String name;
		private AutoAnswerMode value;

		/**
		 * Creates a ReadyModeItem descriptor to use with ReadyMode. This class is a wrapper to fill ListView content
		 * 
		 * @param icon Drawable for the shown icon
		 * @param name Name to shown as description
		 * @param value AutoAnswerMode associated with this name
		 */
		public ReadyModeItem(Drawable icon, String name, AutoAnswerMode value)
		{
			this.icon = icon;
			this.name = name;
			this.value = value;
		}

		public Drawable getIcon()
		{
			return icon;
		}

		public String getName()
		{
			return name;
		}

		public AutoAnswerMode getValue()
		{
			return value;
		}

		/**
		 * Called from onDismiss for every item in the adapter.
		 */
		public void recycle()
		{
			UserInterface.cleanUpUnusedDrawable(icon);
		}
	}

	/**
	 * Returns null in two cases: the adapter was emptied by onDismiss, or the list has no checked
	 * row. Both callers treat null as "leave the stored mode unchanged".
	 */
	private AutoAnswerMode getCurrentCheckedAutoAnswerModeOrNull()
	{
		if(adapter.getCount() == 0)
		{
			ManagedLog.w(LOG_TAG, "getCurrentCheckedAutoAnswerModeOrNull() Item count is 0, using default");
			return null;
		}
		int position = statusListView.getCheckedItemPosition();
		if(position == CustomListView.INVALID_POSITION)
		{
			ManagedLog.w(LOG_TAG, "getCurrentCheckedAutoAnswerModeOrNull() No item selected, using default");
			return null;
		}
		ReadyModeItem item = adapter.getItem(position);
		return item.getValue();
	}
}
