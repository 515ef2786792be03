/*
 * Reads strings, styled text and string arrays from Android resources and rewrites each result by
 * replacing every formatter key with the formatter value at the same index. initialize must run
 * first to store the Context; until then getResources returns null and the getters fall back to an
 * empty string or null. The key and value arrays come from the formatter_keys and formatter_values
 * array resources and are reloaded whenever either is empty. All state sits in static fields
 * shared by every caller. formatDuration stands apart and turns milliseconds into a capped
 * hh:mm:ss string.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.SpannedString;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.agephonelibrary.R;

import java.util.Locale;

public class StringFormatter
{
	private static final String LOG_TAG = StringFormatter.class.getName();
	/**
	 * Parallel arrays in which keys[i] is replaced by values[i]; they start empty, which triggers
	 * loading on first use.
	 */
	private static String[] formatterKeys = new String[]{};
	private static String[] formatterValues = new String[]{};
	private static Context context;

	/**
	 * Stores the context for every later lookup and loads the key and value arrays; the load's
	 * success flag is ignored.
	 */
	public static void initialize(Context context)
	{
		StringFormatter.context = context;
		initializeFormatterKeysAndValues();
	}

	/**
	 * Returns false when resources are unavailable or the arrays cannot be found. Both arrays must
	 * come out the same length or a RuntimeException is thrown, because replacement walks them by
	 * one shared index.
	 */
	private static boolean initializeFormatterKeysAndValues()
	{
		boolean success = true;
		Resources resources = getResources();

		if (resources != null)
		{
			try
			{
				formatterKeys = resources.getStringArray(R.array.formatter_keys);
				formatterValues = resources.getStringArray(R.array.formatter_values);
			}
			catch (NoClassDefFoundError ex)
			{
				// Fall back to looking up the arrays by name
				int keysID = resources.getIdentifier("formatter_keys", "array", context.getPackageName());
				int valuesID = resources.getIdentifier("formatter_values", "array", context.getPackageName());

				// getIdentifier returns 0 when no resource of that name and type exists, so both
				// lookups must succeed.
				if (keysID != 0 && valuesID != 0)
				{
					try
					{
						formatterKeys = resources.getStringArray(keysID);
						formatterValues = resources.getStringArray(valuesID);
					}
					catch (Resources.NotFoundException e)
					{
						ManagedLog.w(LOG_TAG, "initializeFormatterKeysAndValues() failed(resource is not found!)");
						e.printStackTrace();

						formatterKeys = new String[]{};
						formatterValues = new String[]{};

						success = false;
					}
				}
				else
				{
					success = false;
				}
			}
			catch (Resources.NotFoundException e)
			{
				ManagedLog.w(LOG_TAG, "initializeFormatterKeysAndValues() failed(resource is not found!)");
				e.printStackTrace();

				formatterKeys = new String[]{};
				formatterValues = new String[]{};

				success = false;
			}
		}
		else
		{
			success = false;
		}
		if (formatterKeys.length != formatterValues.length)
		{
			throw new RuntimeException("formatterKeys and formatterValues must have the same length!");
		}
		return success;
	}


	/**
	 * Returns the resource text without key replacement, or an empty string when it is not found
	 * or the formatter is not initialized.
	 */
	public static String getUnadjustedString(int resourceID)
	{
		Resources resources = getResources();
		String value = "";

		if (resources != null)
		{
			try
			{
				value = resources.getString(resourceID);
			}
			catch (Resources.NotFoundException e)
			{
				ManagedLog.w(LOG_TAG, "getUnadjustedString(%d) failed(resource is not found!)", resourceID);
				e.printStackTrace();
			}
		}

		return value;
	}

	public static String getString(int resourceID)
	{
		Resources resources = getResources();
		String value = "";

		if (resources != null)
		{
			try
			{
				value = resources.getString(resourceID);
				value = replaceFormatterKeysWithFormatterValues(value);
			}
			catch (Resources.NotFoundException e)
			{
				ManagedLog.w(LOG_TAG, "getString(%d) failed(resource is not found!)", resourceID);
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Looks up a string resource by its name in the app package; an unknown name logs and yields
	 * an empty string.
	 */
	public static String getStringByKey(String name)
	{
		Resources resources = getResources();

		if (resources != null)
		{
			int stringID = resources.getIdentifier(name, "string", context.getPackageName());

			if (stringID != 0)
			{
				return getString(stringID);
			}
			else
			{
				ManagedLog.w(LOG_TAG, "getStringByKey(%s) String with key \"" + name + "\" not found.", name);
				return "";
			}
		}
		else
		{
			return "";
		}
	}

	/**
	 * Picks the replacement by runtime type. A plain String gets text replacement. A Spannable
	 * gets span-preserving replacement and comes back as a SpannableStringBuilder. A
	 * SpannedString, which is Spanned but not Spannable, is rebuilt as a SpannedString after
	 * replacement. Any other type throws in debug builds and otherwise returns unchanged. A
	 * missing resource is not caught here.
	 */
	public static CharSequence getText(int resourceID)
	{
		Resources resources = getResources();
		CharSequence value = "";

		if (resources != null)
		{
			value = resources.getText(resourceID);

			if (value instanceof String)
			{
				value = StringFormatter.replaceFormatterKeysWithFormatterValues((String) value);
			}
			else if (value instanceof Spannable)
			{
				value = replaceFormatterKeysWithFormatterValues((Spannable) value);
			}
			else if (value instanceof SpannedString)
			{
				value = new SpannedString(replaceFormatterKeysWithFormatterValues((SpannedString) value));
			}
			else
			{
				ManagedLog.w(LOG_TAG, "getText(%d) failed(resource type is invalid!)", resourceID );
				RuntimeException e = new RuntimeException(String.format("unknown string type in use (%s)", value.getClass().getName()));
				if (AGEphoneProfile.isDebug())
				{
					throw e;
				}
				else
				{
					e.printStackTrace();
				}
			}
		}

		return value;
	}

	/**
	 * Replaces keys in each element in place; returns null, not an empty array, when the array is
	 * missing or the formatter is not initialized.
	 */
	public static String[] getStringArray(int resourceID)
	{
		Resources resources = getResources();
		String[] values = null;

		if (resources != null)
		{
			try
			{
				values = resources.getStringArray(resourceID);

				for (int i = 0; i < values.length; i++)
				{
					values[i] = replaceFormatterKeysWithFormatterValues(values[i]);
				}
			}
			catch (Resources.NotFoundException e)
			{
				ManagedLog.w(LOG_TAG, "getStringArray(%d) failed(resource is not found!)", resourceID);
				e.printStackTrace();
			}
		}

		return values;
	}

	public static String[] getStringArrayByKey(String name)
	{
		Resources resources = getResources();

		if (resources != null)
		{
			int arrayID = resources.getIdentifier(name, "array", context.getPackageName());

			if (arrayID != 0)
			{
				return getStringArray(arrayID);
			}
			else
			{
				ManagedLog.w(LOG_TAG, "getStringByKey() String with key \"" + name + "\" not found.");
				return null;
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Formats with the parameters first and replaces keys afterwards, so keys that appear inside
	 * parameter values are replaced too.
	 */
	public static String getString(int resourceID, Object... formatParameters)
	{
		Resources resources = getResources();
		String value = "";

		if (resources != null)
		{
			try
			{
				value = resources.getString(resourceID, formatParameters);
				value = replaceFormatterKeysWithFormatterValues(value);
			}
			catch (Resources.NotFoundException e)
			{
				ManagedLog.w(LOG_TAG, "getString(%d, %s) failed(resource is not found!)", resourceID, formatParameters);
				e.printStackTrace();
			}
		}

		return value;
	}

	/**
	 * Applies the pairs in array order, each on the output of the one before, so a value that
	 * contains a later key is replaced again. With keys {a}, {b} and values {b}, x, the text {a}
	 * becomes x.
	 */
	public static String replaceFormatterKeysWithFormatterValues(String s)
	{
		String[] keys = getFormatterKeys();
		String[] values = getFormatterValues();

		try
		{
			for (int i = 0; i < keys.length; i++)
			{
				s = s.replace(keys[i], values[i]);
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return s;
	}

	public static Spanned replaceFormatterKeysWithFormatterValues(Spanned spanned)
	{
		String source = spanned.toString();
		SpannableStringBuilder stringBuilder = new SpannableStringBuilder(spanned);
		String[] keys = getFormatterKeys();
		String[] values = getFormatterValues();

		try
		{
			for (int i = 0; i < keys.length; i++)
			{
				String key = keys[i];
				String value = values[i];

				// Searching resumes after the inserted value, so a value containing its own key is
				// not replaced again. For key {a}, value x{a} and text {a}, the replacement lands
				// at 0 and the next search starts at 4, past the end.
				int index = source.indexOf(key);
				while (index >= 0)
				{
					stringBuilder.replace(index, index + key.length(), value);
					// keep the searched text in sync with the builder
					source = stringBuilder.toString();
					index = source.indexOf(key, index + value.length());
				}
			}
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}

		return stringBuilder;
	}

	/**
	 * Returns null, with a logged stack trace, while initialize has not yet stored a context.
	 */
	private static Resources getResources()
	{
		if (context == null)
		{
			ManagedLog.w(LOG_TAG, "getResources() context is null");
			new NotInitializedException().printStackTrace();
			return null;
		}

		Resources resources = context.getResources();

		if (resources == null)
		{
			ManagedLog.w(LOG_TAG, "getResources() resources is null");
			new IllegalStateException().printStackTrace();
		}

		return resources;
	}

	/**
	 * Retries loading whenever the array is empty, so an app without formatter arrays re-reads
	 * resources on every call.
	 */
	private static String[] getFormatterKeys()
	{
		if (formatterKeys.length == 0)
		{
			initializeFormatterKeysAndValues();
		}
		return formatterKeys;
	}

	private static String[] getFormatterValues()
	{
		if (formatterValues.length == 0)
		{
			initializeFormatterKeysAndValues();
		}
		return formatterValues;
	}

	/**
	 * Expects milliseconds: 3,723,000 gives 1 h, 2 min, 3 s and prints 01:02:03; 100 hours or more
	 * shows as 99:59:59.
	 */
	public static String formatDuration(long duration)
	{
		long durationSeconds = duration / 1000 % 60;
		long durationMinutes = duration / (1000 * 60) % 60;
		long durationHours = duration / (1000 * 60 * 60);

		if (durationHours > 99)
		{
			return "99:59:59";
		}
		else
		{
			return String.format(Locale.US, "%02d:%02d:%02d", durationHours, durationMinutes, durationSeconds);
		}
	}
}
