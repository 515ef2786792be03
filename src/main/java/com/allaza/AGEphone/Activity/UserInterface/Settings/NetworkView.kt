/*
 * A settings page for network options: whether to use mobile data and Wi-Fi, whether to limit
 * Wi-Fi to chosen access points, and how the preferred network affects profile switching and
 * registration. onFinishInflate binds the child widgets and registers this view as their listener.
 * Every checkbox or radio change, each activity resume and each settings reload then funnels into
 * updateVisibilityOfPreferredNetworkComponents, which recomputes what is shown from the widget
 * states, the location permission and whether location is enabled. The list's more button opens an
 * inner dialog of scanned Wi-Fi SSIDs, and tapping one appends it to the access point list. The
 * lifecycle observer is added on attach and removed on detach, so a resume refreshes the page only
 * while it is on screen.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings

import android.Manifest
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.LocationManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.allaza.AGEphone.Activity.AGEphoneProfile
import com.allaza.AGEphone.Activity.PermissionHelper
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.CheckBoxSettingSubWidget
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.RadioButtonsSettingSubWidget
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.StringListSettingWidget
import com.allaza.AGEphone.Activity.UserInterface.UserInterface
import com.allaza.AGEphone.Activity.UserInterface.Various.MappedCustomSpinner
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.getRequireActivity
import com.allaza.AGEphone.Helper.DialogManager
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.AGEphone.Settings.GlobalSettings
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier
import com.allaza.AGEphone.Settings.ProfileSettings
import com.allaza.agephonelibrary.R

class NetworkView : SettingsSubView, MappedCustomSpinner.OnMappedItemSelectionChangedListener<String, String>, CompoundButton.OnCheckedChangeListener, View.OnClickListener, LifecycleObserver {
	companion object {
		private const val LOG_TAG = "NetworkView"

		/**
		 * This one permission is checked, requested and tested for rejection throughout; the
		 * access point list and the scan dialog both depend on it.
		 */
		private const val LOCATION_PERMISSION = Manifest.permission.ACCESS_FINE_LOCATION
	}

	constructor(context: Context?) : super(context)
	constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)

	private fun getLocationManager() = ApplicationBase.getContext().getSystemService(Context.LOCATION_SERVICE) as LocationManager
	/**
	 * From API P the LocationManager flag is read; on older releases the secure LOCATION_MODE
	 * setting is compared against LOCATION_MODE_OFF instead.
	 */
	private val isLocationEnabled: Boolean
		get() =
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				getLocationManager().isLocationEnabled
			} else {
				Settings.Secure.getInt(context.contentResolver, Settings.Secure.LOCATION_MODE) != Settings.Secure.LOCATION_MODE_OFF;
			}

	private val hasLocationPermission: Boolean
		get() = PermissionHelper.hasPermission(LOCATION_PERMISSION)

	/**
	 * Uses getRequireActivity, so it needs a hosting activity; it picks between opening the app
	 * details screen and asking again.
	 */
	private val rejectedLocationPermission: Boolean
		get() = with(PermissionHelper) { getRequireActivity().isPermissionRejectedOrNotRequestedYet(LOCATION_PERMISSION) }

	/**
	 * These widget references are nullable and filled in onFinishInflate, so every use goes
	 * through a safe call; the setters can replace them from outside.
	 */
	private var useMobileCheckBox: CheckBoxSettingSubWidget? = null
	fun getUseMobileCheckBox() = useMobileCheckBox
	fun setUseMobileCheckBox(cb: CheckBoxSettingSubWidget?) {
		useMobileCheckBox = cb
	}

	private var useWifiCheckBox: CheckBoxSettingSubWidget? = null
	fun getUseWifiCheckBox() = useWifiCheckBox
	fun setUseWifiCheckBox(cb: CheckBoxSettingSubWidget?) {
		useWifiCheckBox = cb
	}

	private var onlyRegisterInPreferredNetworkCheckBox: CheckBoxSettingSubWidget? = null
	fun getOnlyRegisterInPreferredNetworkCheckBox() = onlyRegisterInPreferredNetworkCheckBox
	fun setOnlyRegisterInPreferredNetworkCheckBox(cb: CheckBoxSettingSubWidget?) {
		onlyRegisterInPreferredNetworkCheckBox = cb
	}

	private var useSpecificAccessPointsWidget: RadioButtonsSettingSubWidget? = null
	fun getUseSpecificAccessPointsWidget() = useSpecificAccessPointsWidget
	fun setUseSpecificAccessPointsWidget(w: RadioButtonsSettingSubWidget?) {
		useSpecificAccessPointsWidget = w
	}

	private var wifiDetailsGroup: LinearLayout? = null
	fun getWifiDetailsGroup() = wifiDetailsGroup
	fun setWifiDetailsGroup(group: LinearLayout?) {
		wifiDetailsGroup = group
	}

	private var accessPointsListWidget: StringListSettingWidget? = null
	fun getAccessPointsListWidget() = accessPointsListWidget
	fun setAccessPointsListWidget(w: StringListSettingWidget?) {
		accessPointsListWidget = w
	}

	private var locationPermissionDescription: ViewGroup? = null
	fun getLocationPermissionDescription() = locationPermissionDescription
	fun setLocationPermissionDescription(viewGroup: ViewGroup?) {
		locationPermissionDescription = viewGroup
	}

	private var locationPermissionDescriptionText: TextView? = null
	fun getLocationPermissionDescriptionText() = locationPermissionDescriptionText
	fun setLocationPermissionDescriptionText(textView: TextView?) {
		locationPermissionDescriptionText = textView
	}

	private var locationPermissionDescriptionButton: Button? = null
	fun getLocationPermissionDescriptionButton() = locationPermissionDescriptionButton
	fun setLocationPermissionDescriptionButton(button: Button?) {
		locationPermissionDescriptionButton = button
	}

	private var switchProfileInPreferredNetworkCheckBox: CheckBoxSettingSubWidget? = null
	fun getSwitchProfileInPreferredNetworkCheckBox() = switchProfileInPreferredNetworkCheckBox
	fun setSwitchProfileInPreferredNetworkCheckBox(cb: CheckBoxSettingSubWidget?) {
		switchProfileInPreferredNetworkCheckBox = cb
	}

	override fun onFinishInflate() {
		super.onFinishInflate()

		// Each lookup is cast to its expected widget type, so a layout with a different view class
		// under one of these ids fails here with a ClassCastException.
		useMobileCheckBox = UserInterface.findSubViewWithAssertion(this, R.id.useMobileCheckBox) as CheckBoxSettingSubWidget
		useWifiCheckBox = UserInterface.findSubViewWithAssertion(this, R.id.useWifiCheckBox) as CheckBoxSettingSubWidget
		useSpecificAccessPointsWidget = UserInterface.findSubViewWithAssertion(this, R.id.useSpecificAccessPointsWidget) as RadioButtonsSettingSubWidget
		// Only from API P does choosing the "true" item ask for location permission at once; below
		// P the list is shown without any location check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			useSpecificAccessPointsWidget?.findRadioButtonByMappedObject("true")?.setOnClickListener {
				ManagedLog.d(LOG_TAG, "Clicked useSpecificAccessPointsWidget true item")
				requestLocationPermission()
			}
		}
		wifiDetailsGroup = UserInterface.findSubViewWithAssertion(this, R.id.wifiDetailsGroup) as LinearLayout
		accessPointsListWidget = UserInterface.findSubViewWithAssertion(this, R.id.accessPointsListWidget) as StringListSettingWidget
		locationPermissionDescription = UserInterface.findSubViewWithAssertion(this, R.id.locationPermissionDescription) as ViewGroup
		locationPermissionDescriptionText = UserInterface.findSubViewWithAssertion(this, R.id.locationPermissionDescriptionText) as TextView
		// Cast to a nullable Button, unlike the others, so the listener below is attached only if
		// a view is returned.
		locationPermissionDescriptionButton = UserInterface.findSubViewWithAssertion(this, R.id.locationPermissionDescriptionButton) as Button?
		locationPermissionDescriptionButton?.setOnClickListener {
			ManagedLog.d(LOG_TAG, "Clicked locationPermissionDescriptionButton")
			requestLocationPermissionOrOpenSettings()
		}

		switchProfileInPreferredNetworkCheckBox = UserInterface.findSubViewWithAssertion(this, R.id.switchProfileInPreferredNetworkCheckBox) as CheckBoxSettingSubWidget
		onlyRegisterInPreferredNetworkCheckBox = UserInterface.findSubViewWithAssertion(this, R.id.onlyRegisterInPreferredNetworkCheckBox) as CheckBoxSettingSubWidget

		// All four registrations route back into this class, and each one ends in a visibility
		// refresh or the access point dialog.
		useSpecificAccessPointsWidget?.setOnItemSelectedListener(this)
		useMobileCheckBox?.setCheckBoxOnCheckedChangeListener(this)
		useWifiCheckBox?.setCheckBoxOnCheckedChangeListener(this)
		accessPointsListWidget?.setMoreButtonOnClickListener(this)

		// Hidden once here when profile management is off; the refresh method returns early in
		// that case, so these views stay hidden.
		if (!AGEphoneProfile.enableSettingProfileManagement()) {
			wifiDetailsGroup?.visibility = View.GONE
			switchProfileInPreferredNetworkCheckBox?.visibility = View.GONE
			onlyRegisterInPreferredNetworkCheckBox?.visibility = View.GONE
		}
	}

	/**
	 * The order matters: with permission already granted, the remaining obstacle is the location
	 * service, so its settings open; if the permission was rejected, the app details screen opens;
	 * otherwise a fresh request is made.
	 */
	private fun requestLocationPermissionOrOpenSettings() {
		when {
			hasLocationPermission -> openLocationSettings()
			rejectedLocationPermission -> openApplicationDetailsSettings()
			else -> requestLocationPermission()
		}
	}

	private fun openLocationSettings() {
		val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		// NEW_TASK lets startActivity run from a context that may not be an activity.
		context?.startActivity(intent)
	}

	private fun openApplicationDetailsSettings() {
		// The "package:" URI points the details screen at this application.
		val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + ApplicationBase.getApplicationPackageName()))
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
		context?.startActivity(intent)
	}

	/**
	 * Does nothing when the permission is held. The callback only logs, so the view is updated
	 * later by onActivityResumed, not here.
	 */
	private fun requestLocationPermission() {
		if (hasLocationPermission) {
			// Permission already granted
			return
		}

		getActivity()?.let {
			with(PermissionHelper) { it.requestPermissions(arrayOf(LOCATION_PERMISSION)) { permissionGranted ->
				if (permissionGranted) {
					ManagedLog.d(LOG_TAG, "Granted location permission")
				} else {
					ManagedLog.d(LOG_TAG, "Not granted location permission(rejectedLocationPermission = ${rejectedLocationPermission})")
				}
			} }
		}
	}

	/**
	 * Runs on every resume, for example after the user returns from a permission prompt or system
	 * settings, so both the page and any open dialog reflect the new state.
	 */
	@OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
	fun onActivityResumed() {
		ManagedLog.d(LOG_TAG, "onActivityResumed()")
		updateVisibilityOfPreferredNetworkComponents()
		knownAccessPointsSelectionDialog?.reloadAccessPoints()
	}

	/**
	 * If the activity is not an AppCompatActivity, nothing is observed and resumes do not refresh
	 * this view.
	 */
	override fun onAttachedToWindow() {
		super.onAttachedToWindow()
		(getActivity() as? AppCompatActivity)?.lifecycle?.addObserver(this)
	}

	override fun onDetachedFromWindow() {
		(getActivity() as? AppCompatActivity)?.lifecycle?.removeObserver(this)
		super.onDetachedFromWindow()
	}

	/**
	 * Example: mobile and Wi-Fi both checked with specific access points off hides the
	 * only-register checkbox, keeps switch-profile visible and shows the Wi-Fi group with the list
	 * and the permission notice hidden. With Wi-Fi and specific access points on at API P or
	 * above, permission granted but location off, the list is hidden and the notice shows the
	 * location-disabled text.
	 */
	private fun updateVisibilityOfPreferredNetworkComponents() {
		val enableSettingProfileManagement = AGEphoneProfile.enableSettingProfileManagement()
		if (!enableSettingProfileManagement) {
			ManagedLog.i(LOG_TAG, "updateVisibilityOfPreferredNetworkComponents() Profile Management is disabled")
			return
		}

		val useMobile = useMobileCheckBox?.isChecked ?: false
		val useWifi = useWifiCheckBox?.isChecked ?: false
		// The radio item's mapped value is a string; only "true" (case-insensitive) counts, and
		// null or anything else counts as false.
		val useSpecificAccessPoints = useSpecificAccessPointsWidget?.getCheckedValue()?.toBoolean() ?: false

		val noPreferredNetworkIfBothCheckBoxesAreSelected = useMobile && useWifi && !useSpecificAccessPoints
		val bothCheckBoxesUnchecked = !useMobile && !useWifi

		wifiDetailsGroup?.visibility = if (useWifi) View.VISIBLE else View.GONE
		// Below API P the condition is treated as met, so the list never waits on location there.
		val hasLocationPermissionAndLocationIsEnabled = (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || (hasLocationPermission && isLocationEnabled))
		accessPointsListWidget?.visibility = if (hasLocationPermissionAndLocationIsEnabled && useSpecificAccessPoints) View.VISIBLE else View.GONE
		locationPermissionDescription?.visibility = if (!hasLocationPermissionAndLocationIsEnabled && useSpecificAccessPoints) View.VISIBLE else View.GONE

		// The text depends on permission alone: granted means the remaining problem is the
		// disabled location service.
		locationPermissionDescriptionText?.setText(if (hasLocationPermission) R.string.wifi_ap_limit_permission_location_disabled else R.string.wifi_ap_limit_permission_description)

		switchProfileInPreferredNetworkCheckBox?.visibility = if (bothCheckBoxesUnchecked) View.GONE else View.VISIBLE
		onlyRegisterInPreferredNetworkCheckBox?.visibility = if (noPreferredNetworkIfBothCheckBoxesAreSelected) View.GONE else View.VISIBLE
	}

	/**
	 * The selected items are ignored; the full state is read again from the widgets.
	 */
	override fun onItemSelectionChanged(selectedVisibleItem: String, selectedMappedItem: String) {
		updateVisibilityOfPreferredNetworkComponents()
	}

	override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
		updateVisibilityOfPreferredNetworkComponents()
	}

	/**
	 * Kept so onActivityResumed can reload the open dialog; the dialog's dismiss listener sets it
	 * back to null.
	 */
	private var knownAccessPointsSelectionDialog: KnownAccessPointsSelectionDialog? = null

	/**
	 * Registered only on the list's more button; each click builds a new dialog and replaces the
	 * stored reference.
	 */
	override fun onClick(v: View) {
		KnownAccessPointsSelectionDialog().also {
			it.show()
			knownAccessPointsSelectionDialog = it
		}
	}

	/**
	 * The group is only ever hidden here, never shown again by this method.
	 */
	override fun onViewOpen() {
		super.onViewOpen()

		// Display 'ice and turn settings' only if ICE and TURN is set in Profile
		UserInterface.findSubViewWithAssertion<View>(this, R.id.iceAndTurnSettingsGroup).let {
			if (!AGEphoneProfile.useIceAndTurnServer()) {
				it.visibility = View.GONE
			}
		}
	}

	/**
	 * The base class writes stored values into the widgets first, so the visibility refresh sees
	 * the loaded states.
	 */
	override fun updateSettingValuesInSettingWidgets(globalSettings: GlobalSettings.GlobalSettingsValueCollection, profileUniqueId: ProfileUniqueIdentifier, profileSettings: ProfileSettings.ProfileSettingsValueCollection) {
		super.updateSettingValuesInSettingWidgets(globalSettings, profileUniqueId, profileSettings)

		updateVisibilityOfPreferredNetworkComponents()
	}

	override fun getTitle(): String {
		return StringFormatter.getString(R.string.network)
	}

	/**
	 * Builds a message box whose body is a scroll view holding a vertical list, which is either a
	 * caution message with a button or one button per scanned SSID.
	 */
	private inner class KnownAccessPointsSelectionDialog : DialogManager.MessageBoxData(), View.OnClickListener {

		private val baseLayout: ViewGroup
		private var dialog: Dialog? = null

		init {
			val scrollView = ScrollView(context)
			layout = scrollView
			baseLayout = LinearLayout(context).also { linearLayout ->
				linearLayout.orientation = LinearLayout.VERTICAL
				linearLayout.setPadding(10, 10, 10, 10)
			}
			scrollView.addView(baseLayout)

			// baseLayout is assigned before this call, which reload depends on.
			reloadAccessPoints()

			titleResourceId = R.string.available_access_points
			neutralButtonTextResourceId = R.string.cancel

			onDismissListener = DialogInterface.OnDismissListener {
				knownAccessPointsSelectionDialog = null
			}

			setParentActivityByContext(context)
		}

		/**
		 * Checked from API M, where Wi-Fi scan results need both the location permission and an
		 * enabled location service.
		 */
		private val needLocationPermission: Boolean
			get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !hasLocationPermission
		private val needLocationService: Boolean
			get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !isLocationEnabled

		/**
		 * The dialog is shown even while the permission request is pending; it shows the caution
		 * view until a resume reloads it.
		 */
		fun show() {
			if (needLocationPermission) {
				requestLocationPermission()
			}

			dialog = DialogManager.showMessageBox(this)
		}

		/**
		 * Only buttons for SSIDs not yet in the list carry this listener; the tapped SSID is
		 * appended and the dialog closes, which also clears the outer reference.
		 */
		override fun onClick(v: View) {
			if (v is Button) {
				accessPointsListWidget?.addNewEntry(v.text.toString())
			} else {
				ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid view class in use")
			}
			dialog?.dismiss()
		}

		/**
		 * Clearing first keeps repeated reloads from stacking duplicate views.
		 */
		fun reloadAccessPoints() {
			ManagedLog.d(LOG_TAG, "reloadAccessPoints()")
			baseLayout.removeAllViews()
			if (needLocationPermission || needLocationService) initCautionView()
			else initAccessPointsView()
		}

		/**
		 * A missing permission is reported before a disabled location service; the button reuses
		 * the same permission-or-settings decision as the page's own button.
		 */
		fun initCautionView() {
			TextView(baseLayout.context).apply {
				text = StringFormatter.getString(if (needLocationPermission) R.string.wifi_access_points_no_permission else R.string.wifi_access_points_disabled_location_service)
				baseLayout.addView(this)
			}
			Button(baseLayout.context).apply {
				text = StringFormatter.getString(R.string.wifi_ap_limit_permission_confirm)
				setOnClickListener {
					requestLocationPermissionOrOpenSettings()
				}
				baseLayout.addView(this)
			}
		}

		fun initAccessPointsView() {
			val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
			val existsAccesspoints = accessPointsListWidget?.gatherCurrentStringList()
					?: listOf<String>()
			// Null or blank SSIDs are dropped and repeats collapsed, so results "Home", "Home",
			// "", "Office" give buttons "Home" and "Office".
			val accessPoints = wifiManager.scanResults?.mapNotNull { result ->
				result.SSID?.let {
					if (it.isNullOrBlank()) null
					else it
				}
			}?.distinct() ?: listOf()
			// Becomes true once any SSID is not in the list yet, meaning at least one button can
			// be tapped.
			var canAddAnyAccesspoint = false
			for (entry in accessPoints) {
				Button(context).apply {
					text = entry
					isAllCaps = false
					if (existsAccesspoints.contains(entry)) {
						isEnabled = false
					} else {
						canAddAnyAccesspoint = true
						setOnClickListener(this@KnownAccessPointsSelectionDialog)
					}
					baseLayout.addView(this)
				}
			}
			// With nothing addable, a message is put above the buttons: an empty scan gives the
			// none-in-range text, otherwise every listed SSID is already added and shown disabled.
			if (!canAddAnyAccesspoint) {
				TextView(context).apply {
					gravity = Gravity.CENTER
					text = if (accessPoints.isEmpty()) StringFormatter.getText(R.string.no_wifi_access_points_in_range) else StringFormatter.getText(R.string.all_available_wifi_access_points_already_added)
					baseLayout.addView(this, 0) // add the message on top of button list
				}
			}
		}
	}

}
