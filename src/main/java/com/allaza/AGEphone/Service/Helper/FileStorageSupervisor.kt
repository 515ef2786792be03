/*
 * Keeps recorded files within the age and size limits from the global settings by scheduling one
 * background WorkManager job. initialize makes a scheduling decision right away and registers
 * listeners on the two limit settings, and dispose unregisters them. A change to either setting is
 * turned into a reschedule once the setting changes are finished. scheduleCheckTaskByConditions
 * reads both limits into FileCheckParams and stores them in the request's input Data. The worker
 * rebuilds the limits from that Data and runs the age check, then the size check, through
 * FileUtils.
 */
package com.allaza.AGEphone.Service.Helper

import android.content.Context
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.FileAgeLimit
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.FileSizeLimit
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.ApplicationBase.ApplicationUserInterface
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.FileUtils
import com.allaza.AGEphone.Helper.InteractionMonitoring
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath
import com.allaza.AGEphone.Settings.SettingsAccessor
import com.allaza.AGEphone.Settings.SettingsAccessor.GlobalSettingChangeListener
import com.allaza.AGEphone.Settings.SettingsAccessor.SettingChangesFinishedListener
import java.io.IOException
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

object FileStorageSupervisor {

    private const val LOG_TAG = "FileStorageSupervisor"
    /**
     * Both the periodic and the one-time request use this name, so a REPLACE enqueue or a cancel
     * always acts on whichever request is current.
     */
    private const val UNIQUE_WORK_NAME = "$LOG_TAG:checkRestrictions"

    /**
     * Does not reschedule directly. It registers the finished listener, so scheduling waits until
     * the setting changes end and then reads the final values of both limits.
     */
    private val fileAgeLimitSettingChangeListener = GlobalSettingChangeListener { eventType, oldValue, newValue, index ->
        ManagedLog.d(LOG_TAG, "File age limit setting changed (${newValue.stringValue})")
        ApplicationBase.getSettingsAccessor().registerSettingChangesFinishedListener(settingChangesFinishedListener)
    }

    private val fileSizeLimitSettingChangeListener = GlobalSettingChangeListener { eventType, oldValue, newValue, index ->
        ManagedLog.d(LOG_TAG, "File size limit setting changed (${newValue.stringValue})")
        ApplicationBase.getSettingsAccessor().registerSettingChangesFinishedListener(settingChangesFinishedListener)
    }

    /**
     * Calls setToFalse on the argument before rescheduling from the settings as they now stand.
     */
    private val settingChangesFinishedListener = SettingChangesFinishedListener {
        it.setToFalse()
        scheduleCheckTaskByConditions()
    }

    @JvmStatic
    fun initialize() {
        ManagedLog.d(LOG_TAG, "Initializing file storage supervision")

        // Check conditions on startup.
        scheduleCheckTaskByConditions()

        // Register listeners to get informed about changed settings.
        val settingsAccessor = ApplicationBase.getSettingsAccessor()
        // Only listener registration is guarded here; the scheduling call above runs outside this
        // try. An NPE is reported as a known issue of type BUG rather than thrown.
        try {
            settingsAccessor.registerSpecificGlobalSettingChangeListener(GlobalSettingPath.GENERAL_FILE_AGE_LIMIT, fileAgeLimitSettingChangeListener)
            settingsAccessor.registerSpecificGlobalSettingChangeListener(GlobalSettingPath.GENERAL_FILE_SIZE_LIMIT, fileSizeLimitSettingChangeListener)
        } catch (e: SettingBaseException) {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e)
        } catch (e: NullPointerException) {
            ErrorManager.handleKnownException(ErrorManager.KnownIssueType.NPE_IN_FILE_STORAGE_SUPERVISOR, ErrorManager.ErrorEventType.BUG, LOG_TAG, e)
        }
    }

    @JvmStatic
    fun dispose() {
        ManagedLog.d(LOG_TAG, "Disposing file storage supervision")

        // Unregister all listeners.
        val settingsAccessor = ApplicationBase.getSettingsAccessor()
        settingsAccessor.unregisterGlobalSettingChangeListener(fileAgeLimitSettingChangeListener)
        settingsAccessor.unregisterGlobalSettingChangeListener(fileSizeLimitSettingChangeListener)
    }

    @JvmStatic
    fun scheduleCheckTaskByConditions() {
        val settingsAccessor = ApplicationBase.getSettingsAccessor()
        val params = FileCheckParams.from(settingsAccessor)
        if (params.fileAgeLimit != FileAgeLimit.UNLIMITED) {
            ManagedLog.d(LOG_TAG, "scheduleCheckTaskByConditions() Enqueue periodic task (params = $params)")
            enqueuePeriodicTask(params)
        } else if (params.fileSizeLimit != FileSizeLimit.UNLIMITED) {
            ManagedLog.d(LOG_TAG, "scheduleCheckTaskByConditions() Enqueue one time task (params = $params)")
            enqueueOneTimeTask(params)
        } else {
            ManagedLog.d(LOG_TAG, "scheduleCheckTaskByConditions() Cancel task")
            cancelTask()
        }
    }

    class FileCheckTaskWorker (context: Context, workerParams: WorkerParameters) : Worker(context, workerParams), ApplicationUserInterface {

        companion object {
            private const val LOG_TAG = "FileCheckTaskWorker"
        }

        /**
         * Returns success even after an IOException or SecurityException, so WorkManager does not
         * retry a failed run. The exception is reported as a warning. If the age check throws, the
         * size check is skipped for that run.
         */
        override fun doWork(): Result {
            // The limits come from the input data captured when the request was enqueued, not from
            // the current settings. A later setting change reaches the worker only when scheduling
            // replaces the request.
            val params = FileCheckParams.from(inputData)

            // The exceptions are caught inside the try, so the matching interactionExit below is
            // still reached after an IOException or SecurityException.
            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "doWork() params = $params")

            try {
                checkAgeRestrictions(params)
                checkSizeRestrictions(params)
            } catch (e: IOException) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e)
            } catch (e: SecurityException) {
                ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e)
            }

            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS)
            return Result.success()
        }

        private fun checkSizeRestrictions(params: FileCheckParams) {
            ManagedLog.d(LOG_TAG, "Checking file size restrictions")
            FileUtils.ifOverRecordFileSizeLimitDelete(params.fileSizeLimit)
        }

        private fun checkAgeRestrictions(params: FileCheckParams) {
            ManagedLog.d(LOG_TAG, "Checking file age restrictions")
            FileUtils.ifOverRecordFileAgeLimitDelete(params.fileAgeLimit)
        }
    }

    /**
     * Both limits default to UNLIMITED, which scheduleCheckTaskByConditions treats as "no check
     * needed".
     */
    data class FileCheckParams (
        val fileAgeLimit: FileAgeLimit = FileAgeLimit.UNLIMITED,
        val fileSizeLimit: FileSizeLimit = FileSizeLimit.UNLIMITED
    ) {

        companion object {
            private const val FILE_AGE_LIMIT = "fileAgeLimit"
            private const val FILE_SIZE_LIMIT = "fileSizeLimit"

            fun from(settingsAccessor: SettingsAccessor) : FileCheckParams {
                // Each limit is read as a string at the indexed path and converted to its enum
                // with safeValueOf.
                val fileAgeLimit = FileAgeLimit.safeValueOf(settingsAccessor.readGlobalStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_FILE_AGE_LIMIT)))
                val fileSizeLimit = FileSizeLimit.safeValueOf(settingsAccessor.readGlobalStringValue(settingsAccessor.getIndexedPath(GlobalSettingPath.GENERAL_FILE_SIZE_LIMIT)))

                return FileCheckParams(fileAgeLimit, fileSizeLimit)
            }

            fun from(data: Data) : FileCheckParams {
                // A missing key passes an empty string to safeValueOf, so the resulting limit is
                // whatever safeValueOf returns for that input.
                val fileAgeLimit = FileAgeLimit.safeValueOf(data.getString(FILE_AGE_LIMIT) ?: "")
                val fileSizeLimit = FileSizeLimit.safeValueOf(data.getString(FILE_SIZE_LIMIT) ?: "")

                return FileCheckParams(fileAgeLimit, fileSizeLimit)
            }
        }

        /**
         * Writes each enum's name under the same keys that from(Data) reads, so the limits survive
         * the trip into the worker.
         */
        fun toData() : Data {
            return Data.Builder().apply {
                putString(FILE_AGE_LIMIT, fileAgeLimit.name)
                putString(FILE_SIZE_LIMIT, fileSizeLimit.name)
            }.build()
        }
    }

    private fun enqueuePeriodicTask(params: FileCheckParams) {
        // The job repeats every 24 hours with the limits captured at this point.
        val periodicTaskRequest = PeriodicWorkRequest.Builder(FileCheckTaskWorker::class.java, 24, TimeUnit.HOURS)
                .setInputData(params.toData())
                .build()

        // REPLACE swaps out any existing request under the shared name, including a pending
        // one-time request, so only one check job exists.
        WorkManager.getInstance(ApplicationBase.getContext()).enqueueUniquePeriodicWork(UNIQUE_WORK_NAME, ExistingPeriodicWorkPolicy.REPLACE, periodicTaskRequest)
    }

    private fun enqueueOneTimeTask(params: FileCheckParams) {
        val oneTimeTaskRequest = OneTimeWorkRequest.Builder(FileCheckTaskWorker::class.java)
                .setInputData(params.toData())
                .build()

        // REPLACE drops an earlier periodic request when the age limit has changed to UNLIMITED.
        WorkManager.getInstance(ApplicationBase.getContext()).enqueueUniqueWork(UNIQUE_WORK_NAME, ExistingWorkPolicy.REPLACE, oneTimeTaskRequest)
    }

    private fun cancelTask() {
        // Removes whichever request, periodic or one-time, is registered under the shared name.
        WorkManager.getInstance(ApplicationBase.getContext()).cancelUniqueWork(UNIQUE_WORK_NAME)
    }
}
