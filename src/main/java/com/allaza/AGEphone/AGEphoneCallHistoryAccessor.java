/*
 * Sums a profile's outgoing call data over one calendar month, and adds profile and rate columns
 * when call history rows are written. The static query methods use the instance registered by
 * initializeInstance and cleared by disposeInstance, and they return zero while none is
 * registered. Each query builds a half-open range from the first of the month to the first of the
 * next month and queries the call history content provider with a parameterised selection. It then
 * adds up one column row by row through a private helper that reads NULL as zero.
 * createContentValuesForCustomHistory writes the profile id and the two rates that these queries
 * later filter and sum.
 */
package com.allaza.AGEphone;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.allaza.AGEphone.Activity.Data.CallHistory.CallHistoryAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.ContentProvider.CallHistoryProvider;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.NTT.RateCompare.RateCalculator;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;

import java.util.Calendar;

public class AGEphoneCallHistoryAccessor extends CallHistoryAccessor {

  private static final String LOG_TAG = "AGEphoneCallHistoryAccessor";

  /**
   * Set and cleared only by the lifecycle overrides below, and the static methods check it for
   * null before each query.
   */
  private static AGEphoneCallHistoryAccessor instance;

  AGEphoneCallHistoryAccessor(Context applicationContext) {
    super(applicationContext);
  }

  /**
   * Registers only after the base initialisation has run, so the static methods do not reach the
   * instance before then.
   */
  @Override
  protected void initializeInstance() {
    super.initializeInstance();

    instance = this;
  }

  /**
   * Clears the reference before the base disposal, so the static methods fall back to returning
   * zero instead of querying a disposed instance.
   */
  @Override
  protected void disposeInstance() {
    instance = null;

    super.disposeInstance();
  }

  /**
   * Returns the total connect_duration of outgoing calls for the profile in the given month,
   * counting only rows whose VoIP rate is above zero. month is a zero-based Calendar month, where
   * 0 is January. The result is 0 if the accessor is not initialised, if the query fails or if
   * nothing matches.
   */
  public static Long retrieveTotalConnectDurationOutgoingToMonth(
      ProfileUniqueIdentifier profileUniqueId, int year, int month) {
    if (instance == null) {
      ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NOT_INITIALIZED_EXCEPTION_IN_CALL_HISTORY_ACCESSOR,
          ErrorManager.ErrorEventType.BUG, LOG_TAG, "CallHistoryAccessor was not initialized.");
      return 0L;
    }

    Long dataSum = 0L;

    int startYear = year;
    int startMonth = month;

    int endYear = year;
    // month + 1 may be 12. Calendar is lenient by default, so for December (11) of year Y the end
    // rolls over to January 1 of Y + 1 without endYear changing.
    int endMonth = month + 1;

    Calendar calendarFrom = Calendar.getInstance();
    Calendar calendarTo = Calendar.getInstance();

    calendarFrom.set(startYear, startMonth, 1, 0, 0, 0);
    calendarTo.set(endYear, endMonth, 1, 0, 0, 0);

    Cursor cursor = null;
    String selection = "";
    String selectionOperator = " AND ";

    // Five placeholders, and the selectionArgs below must list their values in this order: start,
    // end, direction, profile id, rate threshold.
    selection += "(date >= ? )";
    selection += selectionOperator;
    selection += "(date < ? )";
    selection += selectionOperator;
    selection += "(direction = ? )";
    selection += selectionOperator;
    selection += "(" + AGEphoneCallHistoryProvider.COLUMN_NAME_PROFILE_ID + " = ? )";
    selection += selectionOperator;
    // Only rows with a positive VoIP rate are counted here, and the two rate sums below have no
    // such filter.
    selection += "(" + AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_VOIP + " > ? )";

    try {
      cursor = instance.contentResolver.query(
          CallHistoryProvider.CONTENT_URI, new String[]{"connect_duration"},
          selection, new String[]{String.valueOf(calendarFrom.getTimeInMillis()),
              String.valueOf(calendarTo.getTimeInMillis()),
              String.valueOf(CallDataProvider.CallDirection.OUTGOING.toInt()),
              profileUniqueId.toString(), "0"},
          null);
    } catch (SQLiteException e) {
      e.printStackTrace();
    }

    // cursor is null when the query threw a SQLiteException or the provider returned no cursor,
    // and either way the sum stays 0.
    if (cursor == null) {
      ManagedLog.e(LOG_TAG, "Error contacting database");
      return dataSum;
    }

    try {
      // ContactAccessor.clearCache runs once, and only when at least one row matched.
      if (cursor.moveToFirst()) {
        ContactAccessor.clearCache();
        do {
          dataSum += instance.retrieveTotalConnectDurationOutgoingToMonthCursor(cursor);
        } while (cursor.moveToNext());
      } else {
        ManagedLog.d(LOG_TAG, "connect duration outgoing is empty");
      }
    } catch (Exception e) {
      // An exception while reading stops the loop, and the total summed so far is returned.
      e.printStackTrace();
    } finally {
      // Closing in finally releases the cursor on both the normal and the failing path.
      cursor.close();
    }

    return dataSum;
  }

  /**
   * Uses the same month range and direction and profile filters as the connect-duration sum, but
   * without the VoIP-rate condition, and sums call_rate_legacy as a float. It returns 0.0 if the
   * accessor is uninitialised, the query fails or nothing matches.
   */
  public static Float retrieveTotalCallRateLegacyToMonth(ProfileUniqueIdentifier profileUniqueId,
      int year, int month) {
    if (instance == null) {
      ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NOT_INITIALIZED_EXCEPTION_IN_CALL_HISTORY_ACCESSOR,
          ErrorManager.ErrorEventType.BUG, LOG_TAG, "CallHistoryAccessor was not initialized.");
      return 0.0f;
    }

    Float dataSum = 0.0f;

    int startYear = year;
    int startMonth = month;

    int endYear = year;
    int endMonth = month + 1;

    Calendar calendarFrom = Calendar.getInstance();
    Calendar calendarTo = Calendar.getInstance();

    calendarFrom.set(startYear, startMonth, 1, 0, 0, 0);
    calendarTo.set(endYear, endMonth, 1, 0, 0, 0);

    Cursor cursor = null;
    String selection = "";
    String selectionOperator = " AND ";

    selection += "(date >= ? )";
    selection += selectionOperator;
    selection += "(date < ? )";
    selection += selectionOperator;
    selection += "(direction = ? )";
    selection += selectionOperator;
    // Four placeholders here, matched in order by the four selectionArgs of the query.
    selection += "(" + AGEphoneCallHistoryProvider.COLUMN_NAME_PROFILE_ID + " = ? )";

    try {
      cursor = instance.contentResolver.query(CallHistoryProvider.CONTENT_URI,
          new String[]{AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_LEGACY}, selection,
          new String[]{String.valueOf(calendarFrom.getTimeInMillis()),
              String.valueOf(calendarTo.getTimeInMillis()),
              String.valueOf(CallDataProvider.CallDirection.OUTGOING.toInt()),
              profileUniqueId.toString()}, null);
    } catch (SQLiteException e) {
      e.printStackTrace();
    }

    if (cursor == null) {
      ManagedLog.e(LOG_TAG, "Error contacting database");
      return dataSum;
    }

    try {
      if (cursor.moveToFirst()) {
        ContactAccessor.clearCache();
        do {
          dataSum += instance.retrieveTotalCallRateLegacyToMonthCursor(cursor);
        } while (cursor.moveToNext());
      } else {
        ManagedLog.d(LOG_TAG, "call rate legacy outgoing is empty");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }

    return dataSum;
  }

  /**
   * Sums call_rate_voip for the profile's outgoing calls in the month, with the same range,
   * filters and zero fallbacks as the legacy-rate sum.
   */
  public static Float retrieveTotalCallRateVoipToMonth(ProfileUniqueIdentifier profileUniqueId,
      int year, int month) {
    if (instance == null) {
      ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NOT_INITIALIZED_EXCEPTION_IN_CALL_HISTORY_ACCESSOR,
          ErrorManager.ErrorEventType.BUG, LOG_TAG, "CallHistoryAccessor was not initialized.");
      return 0.0f;
    }

    Float dataSum = 0.0f;

    int startYear = year;
    int startMonth = month;

    int endYear = year;
    int endMonth = month + 1;

    Calendar calendarFrom = Calendar.getInstance();
    Calendar calendarTo = Calendar.getInstance();

    calendarFrom.set(startYear, startMonth, 1, 0, 0, 0);
    calendarTo.set(endYear, endMonth, 1, 0, 0, 0);

    Cursor cursor = null;
    String selection = "";
    String selectionOperator = " AND ";

    selection += "(date >= ? )";
    selection += selectionOperator;
    selection += "(date < ? )";
    selection += selectionOperator;
    selection += "(direction = ? )";
    selection += selectionOperator;
    selection += "(" + AGEphoneCallHistoryProvider.COLUMN_NAME_PROFILE_ID + " = ? )";

    try {
      cursor = instance.contentResolver.query(CallHistoryProvider.CONTENT_URI,
          new String[]{AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_VOIP}, selection,
          new String[]{String.valueOf(calendarFrom.getTimeInMillis()),
              String.valueOf(calendarTo.getTimeInMillis()),
              String.valueOf(CallDataProvider.CallDirection.OUTGOING.toInt()),
              profileUniqueId.toString()}, null);
    } catch (SQLiteException e) {
      e.printStackTrace();
    }

    if (cursor == null) {
      ManagedLog.e(LOG_TAG, "Error contacting database");
      return dataSum;
    }

    try {
      if (cursor.moveToFirst()) {
        ContactAccessor.clearCache();
        do {
          dataSum += instance.retrieveTotalCallRateVoipToMonthCursor(cursor);
        } while (cursor.moveToNext());
      } else {
        ManagedLog.d(LOG_TAG, "call rate voip outgoing is empty");
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      cursor.close();
    }

    return dataSum;
  }

  /**
   * Extends the base row values with the current profile id and the two compared carrier rates for
   * this call, so the monthly queries can filter by profile and sum the rates.
   */
  @Override
  protected ContentValues createContentValuesForCustomHistory(CallDataProvider callData,
      long idForDeviceHistory) {
    ContentValues values = super.createContentValuesForCustomHistory(callData, idForDeviceHistory);

    // The first carrier rate is stored as the legacy rate and the second as the VoIP rate, so
    // swapping them would swap the two monthly totals.
    RateCalculator.RateComparisonResult rateComparisonResult =
        RateCalculator.compareRatesForCall(callData);

    float rateComparisonResultFirstCarrierRate = rateComparisonResult.getFirstCarrierRate();
    float rateComparisonResultSecondCarrierRate = rateComparisonResult.getSecondCarrierRate();

    // Stores the profile that is current at write time in its toString form, the same form the
    // queries bind in their selection.
    values.put(AGEphoneCallHistoryProvider.COLUMN_NAME_PROFILE_ID,
        ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId().toString());
    values.put(AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_LEGACY,
        rateComparisonResultFirstCarrierRate);
    values.put(AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_VOIP,
        rateComparisonResultSecondCarrierRate);

    return values;
  }

  /**
   * Reads connect_duration from the current row and maps SQL NULL to 0, so such rows add nothing
   * to the sum.
   */
  private Long retrieveTotalConnectDurationOutgoingToMonthCursor(Cursor cursor) {
    Long data = 0L;

    if (cursor.isNull(cursor.getColumnIndex("connect_duration"))) {
      data = 0L;
    } else {
      data = cursor.getLong(cursor.getColumnIndex("connect_duration"));
    }

    return data;
  }

  /**
   * Reads call_rate_legacy the same way, with NULL counted as 0.0.
   */
  private Float retrieveTotalCallRateLegacyToMonthCursor(Cursor cursor) {
    Float data = 0.0f;

    if (cursor
        .isNull(cursor.getColumnIndex(AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_LEGACY))) {
      data = 0.0f;
    } else {
      data = cursor
          .getFloat(cursor.getColumnIndex(AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_LEGACY));
    }

    return data;
  }

  /**
   * Reads call_rate_voip the same way, with NULL counted as 0.0.
   */
  private Float retrieveTotalCallRateVoipToMonthCursor(Cursor cursor) {
    Float data = 0.0f;

    if (cursor
        .isNull(cursor.getColumnIndex(AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_VOIP))) {
      data = 0.0f;
    } else {
      data = cursor
          .getFloat(cursor.getColumnIndex(AGEphoneCallHistoryProvider.COLUMN_NAME_CALL_RATE_VOIP));
    }

    return data;
  }

}
