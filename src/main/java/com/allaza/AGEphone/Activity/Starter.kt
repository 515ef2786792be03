/*
 * Gates the app's launch and then hands off to the EULA or main activity. It first checks version
 * expiry, then device architecture support, then runtime permissions, and only then runs startup
 * work on an AsyncTask before finishing itself. On an upgrade or first start, the EULA view is
 * overlaid while the background task runs. onPostExecute and onEulaViewResult coordinate through
 * the eulaViewWasAnswered, eulaViewWasAccepted and applicationBackgroundUpgradeIsInProgress flags,
 * so whichever of the two completes second starts the main activity or quits. The shared dialog
 * field holds at most one blocking or progress dialog and is dismissed in onDestroy.
 */
package com.allaza.AGEphone.Activity

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.allaza.AGEphone.Activity.UserInterface.EulaView
import com.allaza.AGEphone.Activity.UserInterface.UserInterface
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.DialogManager
import com.allaza.AGEphone.Helper.InteractionMonitoring
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Helper.VersionExpiration
import com.allaza.agephonelibrary.R
import java.lang.ref.WeakReference

/**
 * Subclasses can change startup by overriding requiredPermissions, directlyStartAsyncStartupLogic,
 * handleRequiredPermissionsNotGranted, the start methods and
 * additionalStartupLogicOnBackgroundThread.
 */
open class Starter :
    BaseActivityClasses.BaseActivity(),
    ApplicationBase.ApplicationUserInterface,
    EulaView.EulaViewListener
{
    // Set when onCreate shows the expired-version or unsupported-device dialog; onPause then
    // finishes the activity, so leaving the screen closes it instead of resuming into a dead end.
    private var doFinishOnPause = false

    // Holds either the unsupported-device dialog or the progress dialog;
    // showProgressDialogIfApplicable returns early while it is non-null, so only one of these is
    // open at a time.
    private var dialog: Dialog? = null
    // Both EULA flags are written only by onEulaViewResult and read by the upgrade task's
    // onPostExecute to decide whether it must act or keep waiting.
    private var eulaViewWasAnswered = false
    private var eulaViewWasAccepted = false
    // True from the upgrade task's onPreExecute until its onPostExecute; onEulaViewResult uses it
    // to decide whether to wait for the task or finish right away.
    private var applicationBackgroundUpgradeIsInProgress = false

    // onCreate sets this to false when permissions must be requested, so startup runs from the
    // permission callback and not a second time at the end of onCreate.
    protected open var directlyStartAsyncStartupLogic = true

    // Built once when the instance is constructed. ANSWER_PHONE_CALLS is added only on API 28 (P)
    // and above, and the profile may add more, such as CAMERA, which the permission dialog checks
    // for. Being a set, duplicate entries from the profile collapse.
    protected open val requiredPermissions: Set<String> = run {
            val requiredPermissions = mutableSetOf(
                Manifest.permission.READ_CONTACTS,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.RECORD_AUDIO
            )

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                requiredPermissions.add(Manifest.permission.ANSWER_PHONE_CALLS)
            }

            requiredPermissions.addAll(AGEphoneProfile.additionalRequiredPermissions())

            requiredPermissions
        }

    // The three branches are exclusive, and expiry is checked before architecture support, so an
    // expired build on an unsupported device shows only the expiry dialog.
    override fun onCreate(savedInstanceState: Bundle?) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "Starter activity was created")

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate() Instance: %s", hashCode())

        super.onCreate(savedInstanceState)

        setContentView(R.layout.view_starter)

        if (AGEphoneProfile.enableLandscapeOrientation() &&
            AGEphoneProfile.enableDynamicallyDisplayOrientation())
        {
            fixOrientation()
        }

        val activity = this

        // Display dimensions are gathered before any dialog is built, since the dialogs below size
        // themselves as a factor of the display width.
        UserInterface.retrieveDisplayDimensions(activity)

        if (VersionExpiration.hasVersionExpired(activity))
        {
            val messageBoxData = DialogManager.MessageBoxData()

            messageBoxData.parentActivity = WeakReference(activity)
            messageBoxData.title = ""
            messageBoxData.layoutResourceId = R.layout.dialog_startup_version_expired
            messageBoxData.dialogMinimWidthFactorFromDisplayWidth = 0.6f
            messageBoxData.negativeButtonTextResourceId = R.string.ok
            // OK records that the user has been told about the expiry, then closes the activity;
            // the dialog cannot be cancelled otherwise.
            messageBoxData.negativeButtonOnClickListener = DialogInterface.OnClickListener { _, _ ->
                VersionExpiration.updateWhetherUserBeenInformedOfVersionExpiration(activity, true)
                finish()
            }
            messageBoxData.isCancelable = false
            DialogManager.showMessageBox(messageBoxData)

            // Finishing on pause makes the expired-version screen final even if the user leaves
            // without pressing OK.
            doFinishOnPause = true
        }
        else if (!ApplicationBase.getDeviceInfo().isArchitectureSupported) {
            val messageBoxData = DialogManager.MessageBoxData()

            messageBoxData.parentActivity = WeakReference(activity)
            messageBoxData.title = ""
            messageBoxData.layoutResourceId = R.layout.dialog_startup_unsupported_device
            messageBoxData.dialogMinimWidthFactorFromDisplayWidth = 0.6f
            messageBoxData.negativeButtonTextResourceId = R.string.close_activity
            messageBoxData.negativeButtonOnClickListener = DialogInterface.OnClickListener { _, _ ->
                finish()
            }
            messageBoxData.isCancelable = false
            // Clearing the field on dismiss keeps onDestroy from dismissing the dialog a second
            // time.
            messageBoxData.onDismissListener = DialogInterface.OnDismissListener { _ ->
                dialog = null
            }
            dialog = DialogManager.showMessageBox(messageBoxData)

            doFinishOnPause = true
        }
        else {
            // With an empty set, no request is made and startup proceeds directly.
            if(requiredPermissions.isNotEmpty()) {
                // with(PermissionHelper) brings its extension functions into scope for this
                // activity.
                if(!with(PermissionHelper) { activity.hasPermissions(requiredPermissions) }) {
                    ManagedLog.d(LOG_TAG, "Required permission are missing, asking the user")
                    // This must be cleared before the request so the check further down does not
                    // also start startup; the callback starts it after a grant instead.
                    directlyStartAsyncStartupLogic = false
                    with(PermissionHelper) { activity.checkForAndRequestPermissions(requiredPermissions
                    ) { permissionsGranted ->
                            if (!permissionsGranted) {
                                handleRequiredPermissionsNotGranted()
                            } else {
                                ManagedLog.d(
                                    LOG_TAG,
                                    "Permissions were granted, starting async startup"
                                )
                                startAsyncStartupLogic()
                            }
                    } }
                }
            }

            if(directlyStartAsyncStartupLogic) {
                startAsyncStartupLogic()
            } else {
                ManagedLog.d(LOG_TAG,"[LIFECYCLE] Holding off on async startup logic")
            }
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS)
    }

    // Called from the permission callback when any required permission was refused; the profile
    // decides between explaining in a dialog and quitting.
    protected open fun handleRequiredPermissionsNotGranted() {
        if (AGEphoneProfile.showRequestAllowPermissions()) {
            ManagedLog.d(LOG_TAG, "Required permissions were not granted, dialog shows to allow permissions")
            showDialogToRequestAllowPermissions()
        }
        else {
            ManagedLog.d(LOG_TAG, "Required permissions were not granted, we have to finish")
            finish()
        }
    }

    // Builds one line per missing permission group. For example, with only RECORD_AUDIO denied the
    // message is permissions_not_granted, then "\n " and permission_microphone, then "\n" and
    // permissions_request_allow. The phone line appears if CALL_PHONE is denied, or if
    // ANSWER_PHONE_CALLS is required and denied. The camera line appears only when CAMERA is in
    // requiredPermissions.
    protected open fun showDialogToRequestAllowPermissions() {
        val messageBoxData = DialogManager.MessageBoxData()

        var message = StringFormatter.getString(R.string.permissions_not_granted)

        val activity: Activity = this

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            message += "\n " + StringFormatter.getString(R.string.permission_contact)
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED ||
            (requiredPermissions.contains(Manifest.permission.ANSWER_PHONE_CALLS) &&
                ContextCompat.checkSelfPermission(activity, Manifest.permission.ANSWER_PHONE_CALLS) != PackageManager.PERMISSION_GRANTED)) {
            message += "\n " + StringFormatter.getString(R.string.permission_phone)
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            message += "\n " + StringFormatter.getString(R.string.permission_microphone)
        }
        if (requiredPermissions.contains(Manifest.permission.CAMERA) &&
            ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            message += "\n " + StringFormatter.getString(R.string.permission_camera)
        }
        message += "\n" + StringFormatter.getString(R.string.permissions_request_allow)

        messageBoxData.message = message
        messageBoxData.positiveButtonText = StringFormatter.getString(R.string.permissions_settings)
        // Opens this package's app details settings page and finishes, so the user must relaunch
        // after changing permissions.
        messageBoxData.positiveButtonOnClickListener = DialogInterface.OnClickListener { _, _ ->
            val appSettingsIntent = Intent()
            appSettingsIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", applicationContext.packageName, null)
            appSettingsIntent.data = uri
            startActivity(appSettingsIntent)
            finish()
        }
        messageBoxData.negativeButtonText = StringFormatter.getString(R.string.permissions_request_app_exit)
        messageBoxData.negativeButtonOnClickListener = DialogInterface.OnClickListener { _, _ ->
            finish()
        }
        messageBoxData.setParentActivityByContext(activity)

        messageBoxData.isCancelable = false
        val dialog = DialogManager.showMessageBox(messageBoxData)
        dialog.show()
    }

    // The lint suppression covers the anonymous AsyncTasks below, which hold a reference to this
    // activity.
    @SuppressLint("StaticFieldLeak")
    protected fun startAsyncStartupLogic()
    {
        val activity = this

        // The upgrade path runs only when the version changed or this is the first start, and the
        // upgrade has not yet been marked as handled.
        if (UpgradeManager.isUpOrDowngradeOrFirstStart() &&
            !UpgradeManager.wasUpgradeHandled(activity))
        {
            ManagedLog.i(LOG_TAG, "[LIFECYCLE] upgrade situation detected")

            val applicationSettings = ApplicationSettings(activity)
            applicationSettings.initialize()

            // Computed once here and captured by the task below, so later changes to the EULA
            // setting do not affect this run.
            val usesEulaView = AGEphoneProfile.useEulaView() && !applicationSettings.userHasAcceptedEula

            if(usesEulaView) {
                // The EULA view is added inside StarterContent so the user can read it while the
                // background work runs.
                val eulaView = layoutInflater.inflate(R.layout.view_eula, null)
                val eulaViewClass = eulaView.findViewById<EulaView>(R.id.EulaView)
                eulaViewClass!!.setEulaViewListener(this)
                val rootLayout = findViewById<ViewGroup>(R.id.StarterContent)
                rootLayout!!.addView(eulaView)
            }

            // onPreExecute runs on the UI thread before doInBackground. The progress dialog is
            // skipped when the EULA view is shown so it does not cover the EULA.
            object : AsyncTask<Void, Void, Void>() {
                override fun doInBackground(vararg params: Void): Void? {
                    ApplicationBase.applicationUserGotActivated(activity)
                    additionalStartupLogicOnBackgroundThread()
                    return null
                }

                override fun onPreExecute() {
                    applicationBackgroundUpgradeIsInProgress = true

                    if (!usesEulaView) {
                        showProgressDialogIfApplicable(true)
                    }
                }

                /**
                 * The dialog hidden here may be one that onEulaViewResult opened while waiting. If
                 * the EULA is unanswered, nothing happens, because onEulaViewResult will see the
                 * cleared flag and finish.
                 */
                override fun onPostExecute(arg: Void?) {
                    applicationBackgroundUpgradeIsInProgress = false

                    hideProgressDialogIfApplicable()

                    if (!isFinishing)
                    {
                        if (usesEulaView) {
                            if (eulaViewWasAnswered) {
                                if (eulaViewWasAccepted) {
                                    ManagedLog.i(LOG_TAG, "[LIFECYCLE] upgrade finished, Eula was accepted, starting main activity...")

                                    startMainActivity()

                                    finish()
                                } else {
                                    ManagedLog.i(LOG_TAG, "[LIFECYCLE] upgrade finished, Eula was not accepted, will quit now")

                                    finish()
                                }
                            } else {
                                ManagedLog.i(LOG_TAG, "[LIFECYCLE] Eula view was not answered yet, waiting for answer...")
                            }
                        }
                        else {
                            startMainActivity()

                            finish()
                        }
                    }
                    else {
                        ManagedLog.i(LOG_TAG, "[LIFECYCLE] upgrade finished, but activity already is finishing")
                    }
                }
            }.execute()
        }
        else {
            ManagedLog.i(LOG_TAG, "[LIFECYCLE] Normal program start")

            // On a normal start, settings are read only after the background work, and the EULA,
            // if still needed, is shown as a separate activity.
            object : AsyncTask<Void, Void, Void>() {
                override fun doInBackground(vararg params: Void): Void? {
                    ApplicationBase.applicationUserGotActivated(activity)
                    additionalStartupLogicOnBackgroundThread()
                    return null
                }

                override fun onPreExecute() {}

                override fun onPostExecute(arg: Void?) {
                    if (!isFinishing) {
                        val applicationSettings = ApplicationSettings(activity)
                        applicationSettings.initialize()

                        if (AGEphoneProfile.useEulaView() && !applicationSettings.userHasAcceptedEula)
                        {
                            ManagedLog.i(LOG_TAG, "[LIFECYCLE] Start EulaActivity")

                            startEulaActivity()
                        }
                        else
                        {
                            ManagedLog.i(LOG_TAG, "[LIFECYCLE] Start MainActivity")

                            startMainActivity()
                        }

                        // Finishing in both branches removes the starter from the back stack.
                        finish()
                    }
                }
            }.execute()
        }
    }

    // Locks the activity to its current orientation. Rotations 0 and 90 map to the normal variant
    // and the others to the reverse one; for example, landscape at ROTATION_270 gives
    // REVERSE_LANDSCAPE. Any orientation other than portrait or landscape falls back to portrait.
    private fun fixOrientation() {
        val currentOrientation = resources.configuration.orientation
        val currentRotation = windowManager.defaultDisplay.rotation

        ManagedLog.d(LOG_TAG, "fixOrientation() currentOrientation = %d, currentRotation = %d", currentOrientation, currentRotation)

        val targetOrientation : Int
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            targetOrientation = if (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_90) {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }
            else {
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
            }
        }
        else if (currentOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            targetOrientation = if (currentRotation == Surface.ROTATION_0 || currentRotation == Surface.ROTATION_90) {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }
            else {
                ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
            }
        }
        else {
            ManagedLog.w(LOG_TAG, "fixOrientation() Unsupported orientation")
            targetOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        ManagedLog.d(LOG_TAG, "fixOrientation() targetOrientation = %d", targetOrientation)

        requestedOrientation = targetOrientation
    }

    // With true, shows the upgrade layout, displaying the initialization text on the first program
    // start and the upgrade text otherwise. With false, shows the cancelation layout, used when
    // the EULA was declined while the task still runs.
    private fun showProgressDialogIfApplicable(applicationStarts: Boolean)
    {
        if(dialog != null) {
            return
        }

        val messageBoxData = DialogManager.MessageBoxData()

        val activity = this

        messageBoxData.parentActivity = WeakReference(activity)
        messageBoxData.title = ""
        messageBoxData.themeResourceId = DialogManager.THEME_HOLO_DARK

        if (applicationStarts)
        {
            messageBoxData.layoutResourceId = R.layout.dialog_startup_upgrade
            messageBoxData.messageBoxDialogLayoutInflatedCallback = DialogManager.MessageBoxDialogLayoutInflatedCallback { _: AlertDialog, contentView: View ->
                val initializationTextView = contentView.findViewById<View>(R.id.InitializationText)
                val upgradeTextTextView = contentView.findViewById<View>(R.id.UpgradeText)
                initializationTextView!!.visibility =
                    if (UpgradeManager.isFirstProgramStart()) View.VISIBLE else View.GONE
                upgradeTextTextView!!.visibility =
                    if (UpgradeManager.isFirstProgramStart()) View.GONE else View.VISIBLE
            }
        }
        else
        {
            messageBoxData.layoutResourceId = R.layout.dialog_startup_progress_cancelation
        }

        messageBoxData.isCancelable = false
        messageBoxData.showDefaultButtonIfNoButtonsWereSpecified = false

        val dialog = DialogManager.showMessageBox(messageBoxData)

        // Centers the dialog window and lets its height wrap the content.
        dialog.window?.run {
            attributes?.run {
                gravity = Gravity.CENTER
                height = ViewGroup.LayoutParams.WRAP_CONTENT
            }
        }

        this.dialog = dialog
    }

    // Safe to call when no dialog is open; the field is cleared so a later progress dialog can be
    // shown.
    private fun hideProgressDialogIfApplicable() {
        dialog?.dismiss()

        dialog = null
    }

    // The EULA view is removed in every case. If the upgrade task is still running, only a
    // progress dialog is shown and finishing is left to onPostExecute; otherwise this method
    // launches the main activity on acceptance and finishes either way.
    override fun onEulaViewResult(wasEulaAccepted: Boolean) {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onEulaViewResult() wasEulaAccepted: %b", wasEulaAccepted)

        eulaViewWasAccepted = wasEulaAccepted
        eulaViewWasAnswered = true

        val eulaView = findViewById<View>(R.id.EulaView)
        val rootLayout = findViewById<ViewGroup>(R.id.StarterContent)
        rootLayout!!.removeView(eulaView)

        if (!isFinishing)
        {
            if (applicationBackgroundUpgradeIsInProgress)
            {
                ManagedLog.i(LOG_TAG, "[LIFECYCLE] waiting for upgrade to finish...")

                if (eulaViewWasAccepted) {
                    showProgressDialogIfApplicable(true)
                }
                else {
                    showProgressDialogIfApplicable(false)
                }
            }
            else
            {
                if (eulaViewWasAccepted) {
                    ManagedLog.i(LOG_TAG, "[LIFECYCLE] upgrade finished, Eula was accepted, starting main activity...")

                    startMainActivity()
                } else {
                    ManagedLog.i(LOG_TAG, "[LIFECYCLE] upgrade finished, Eula was not accepted, will quit now")
                }

                finish()
            }
        }
    }

    override fun onResume()
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "onResume()")

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onResume() Instance: %s", hashCode())

        super.onResume()

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS)
    }

    override fun onPause()
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "onPause()")

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onPause() Instance: %s", hashCode())

        super.onPause()

        // Set only by the blocking dialogs in onCreate.
        if (doFinishOnPause)
        {
            finish() // closes this activity
        }

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS)
    }

    override fun onDestroy()
    {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.OS, "onDestroy()")

        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onDestroy() Instance = %s, changingConfigurations = 0x%08x", hashCode(), changingConfigurations)

        super.onDestroy()

        // Dismissing here avoids leaking the dialog's window once the activity is gone.
        dialog?.dismiss()
        dialog = null

        // Counterpart of applicationUserGotActivated, which the startup tasks call on a background
        // thread.
        ApplicationBase.applicationUserGotDeactivated(this)

        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.OS)
    }

    protected open fun startEulaActivity()
    {
        val intent = createShowInternalActivityIntent(packageName, ApplicationBase.getActivityEulaClassName())
        startActivity(intent)
    }

    protected open fun startMainActivity()
    {
        val intent = createShowInternalActivityIntent(packageName, ApplicationBase.getActivityClassName())
        startActivity(intent)
    }

    // Reuses the launching intent, so its extras and data reach the target. Flags are reset to
    // zero, and the originally addressed component is stored under ORIGINAL_TARGET_COMPONENT
    // before the component is switched to the given class.
    protected open fun createShowInternalActivityIntent(packageName: String, className: String): Intent
    {
        val intent = getIntent()
        intent.flags = 0
        intent.putExtra(ORIGINAL_TARGET_COMPONENT, getIntent().component)
        intent.component = ComponentName(packageName, className)

        return intent
    }

    // Runs on the AsyncTask worker thread after applicationUserGotActivated and before
    // onPostExecute, so overrides must not touch views.
    protected open fun additionalStartupLogicOnBackgroundThread() {
        // Hook for subclasses
    }

    companion object
    {
        private const val LOG_TAG = "Starter"

        // Intent extra key holding the ComponentName the starter was originally launched with.
        const val ORIGINAL_TARGET_COMPONENT = "originalTargetComponent"
    }
}
