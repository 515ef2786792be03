/*
 * Supplies a private callable singleton that returns the application's database helper from
 * ApplicationBase each time it is invoked.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.ContentProvider.DatabaseHelper

private object CallHistoryLocalDataLocalDatabaseDatabaseHelper2 : () -> DatabaseHelper {
    override fun invoke(): DatabaseHelper = ApplicationBase.getDatabaseHelper()
}
