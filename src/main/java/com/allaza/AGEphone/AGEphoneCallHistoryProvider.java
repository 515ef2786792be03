/*
 * Adds three columns to the call history table: a TEXT profile id and two REAL call rates. The
 * nested helper appends them to the column lists its base returns, for both the current table
 * layout and the version-15 migration layout. createDatabaseHelper hands out that helper.
 */
package com.allaza.AGEphone;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import androidx.core.util.Pair;

import com.allaza.AGEphone.ContentProvider.CallHistoryProvider;
import com.allaza.AGEphone.ContentProvider.DatabaseHelper;

import java.util.List;

/**
 * The column name constants are shared with the accessor, which selects, filters and writes rows
 * by these names.
 */
@SuppressWarnings("SpellCheckingInspection")
public class AGEphoneCallHistoryProvider extends CallHistoryProvider {
  // Extra columns of the call history table
  public static final String COLUMN_NAME_PROFILE_ID = "profile_id";
  public static final String COLUMN_NAME_CALL_RATE_LEGACY = "call_rate_legacy";
  public static final String COLUMN_NAME_CALL_RATE_VOIP = "call_rate_voip";

  public static DatabaseHelper createDatabaseHelper(Context context) {
    return new AGEphoneDatabaseHelper(context);
  }

  private static class AGEphoneDatabaseHelper extends DatabaseHelper {
    private AGEphoneDatabaseHelper(Context context) {
      super(context);
    }

    /**
     * Calls super first, so the base columns keep their order and the three extra columns come
     * last.
     */
    @Override
    public List<Pair<String, String>> generateCallHistoryTableNameToTypeMapping() {
      List<Pair<String, String>> result = super.generateCallHistoryTableNameToTypeMapping();

      result.add(new Pair<>(COLUMN_NAME_PROFILE_ID, "TEXT"));
      result.add(new Pair<>(COLUMN_NAME_CALL_RATE_LEGACY, "REAL"));
      result.add(new Pair<>(COLUMN_NAME_CALL_RATE_VOIP, "REAL"));

      return result;
    }

    /**
     * Repeats the same three columns, so a table rebuilt by the version-15 migration has them too.
     */
    @Override
    protected List<Pair<String, String>> callHistoryDbStructureForV15Migration() {
      List<Pair<String, String>> result = super.callHistoryDbStructureForV15Migration();

      result.add(new Pair<>(COLUMN_NAME_PROFILE_ID, "TEXT"));
      result.add(new Pair<>(COLUMN_NAME_CALL_RATE_LEGACY, "REAL"));
      result.add(new Pair<>(COLUMN_NAME_CALL_RATE_VOIP, "REAL"));

      return result;
    }

    /**
     * Overridden with an empty body, so this 11-to-12 migration step makes no changes to the
     * database.
     */
    @Override
    protected void migrateCallHistoryFromDatabaseVersion11to12RemoveNttSpecificData(
        SQLiteDatabase db, List<Pair<String, String>> columnsDbStructure) {
      // do nothing
    }
  }
}
