/*
 * Thin subclass of the SQLCipher settings helper that rejects a null context and passes the static
 * log dump straight to its parent.
 */
package com.allaza.AGEphone.Settings.Database;

import android.content.Context;

import java.util.Objects;

public class SettingsDatabaseHelper extends SQLCipherSettingsDatabaseHelper
{
	public SettingsDatabaseHelper(Context context)
	{
		super(context);
		Objects.requireNonNull(context, "Context is null!");
	}
	
	public static void printDatabaseToLog(Context context)
	{
        SQLCipherSettingsDatabaseHelper.printDatabaseToLog(context);
    }
}
