/*
 * Declares an empty class that has no members and no behavior.
 */
package com.allaza.AGEphone.Activity.Data.AgephoneCrm

class CallHistoryLocalDataCallHistoryEntryCreationData_ExternalSynthetic0 {
}
