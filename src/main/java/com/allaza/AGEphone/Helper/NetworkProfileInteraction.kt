/*
 * Decides, from each profile's stored preferred-network settings and the device's live connection
 * state, whether a profile counts as inside its preferred network, whether its usage should be
 * locked outside it, and which profile to switch to. Public entry points first confirm that a
 * valid current profile is set. They then read profile settings through the accessor returned by
 * ApplicationBase.getSettingsAccessor() and pass them to analyzePreferredNetworkTypeStatus, which
 * compares them with NetworkConnection. A SettingBaseException is reported to ErrorManager as a
 * BUG and turned into false or null, so callers never receive it. The object keeps no state
 * between calls, so every query re-reads the settings and the network status.
 */
package com.allaza.AGEphone.Helper

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType
import com.allaza.AGEphone.Settings.GlobalSettings.GlobalSettingsUpdateCollection
import com.allaza.AGEphone.Settings.Path.SettingPaths.GlobalSettingPath
import com.allaza.AGEphone.Settings.Path.SettingPaths.ProfileSettingPath
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier
import com.allaza.AGEphone.Settings.Exceptions.SettingBaseException

object NetworkProfileInteraction {
  private val LOG_TAG = NetworkProfileInteraction::class.java.simpleName

  /**
   * Second tag passed to every dTagged and vTagged call here, so all messages from this object can
   * be filtered together.
   */
  const val LOG_TAG_NETWORK_PROFILE_INTERACTION = "NETWORK_PROFILE_INTERACTION"

  /**
   * False when no valid current profile is set; otherwise the current profile's network match,
   * which is logged before it is returned.
   */
  @JvmStatic
  val isCurrentProfileInPreferredNetwork: Boolean
    get() {
      ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "Checking if current profile is in preferred network")

      // Checking first means a missing or invalid current profile yields false without reading any
      // profile setting.
      if (!isProfileAvailable) {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "No profile, therefore not in preferred network")
        return false
      }

      val result = isCurrentProfileInPreferredNetworkInternal
      ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "Result: %b", result)
      return result
    }

  /**
   * Skips the availability check and the logging; used by the public getter and by the lock check,
   * which run their own guard first.
   */
  private val isCurrentProfileInPreferredNetworkInternal: Boolean
    get() {
      val profileUniqueId = ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId()

      return getIsProfileInPreferredNetworkInternal(profileUniqueId)
    }

  /**
   * Result starts false and is only replaced on success, so any settings read failure is reported
   * and treated as "not in preferred network".
   */
  private fun getIsProfileInPreferredNetworkInternal(profileUniqueId: ProfileUniqueIdentifier): Boolean {
    var isInPreferredNetwork = false

    try {
      val settingsAccessor = ApplicationBase.getSettingsAccessor()

      val useMobileNetwork = settingsAccessor.readProfileBooleanValue(
          profileUniqueId,
          ProfileSettingPath.NETWORK_PREFERRED_USE_MOBILE_NETWORK
      )
      val useWifiNetwork = settingsAccessor.readProfileBooleanValue(
          profileUniqueId,
          ProfileSettingPath.NETWORK_PREFERRED_USE_WIFI_NETWORK
      )
      val useSpecificWifiAccessPoints = settingsAccessor.readProfileBooleanValue(
          profileUniqueId,
          ProfileSettingPath.NETWORK_PREFERRED_USE_SPECIFIC_WIFI_ACCESS_POINTS
      )

      val specificWifiAccessPoints: Set<String>
      // The list is read only when Wi-Fi and specific access points are both enabled. Otherwise
      // the empty set is harmless, because analyzePreferredNetworkTypeStatus consults the set only
      // when useSpecificWifiAccessPoints is true, and with Wi-Fi off wifiResult is false anyway.
      // toSet drops duplicate entries.
      if (useWifiNetwork && useSpecificWifiAccessPoints) {
        specificWifiAccessPoints = settingsAccessor.readProfileStringList(
            profileUniqueId,
            ProfileSettingPath.NETWORK_PREFERRED_SPECIFIC_WIFI_ACCESS_POINTS_LIST
        ).toSet()
      } else {
        specificWifiAccessPoints = emptySet()
      }

      isInPreferredNetwork = analyzePreferredNetworkTypeStatus(
          useMobileNetwork,
          useWifiNetwork,
          useSpecificWifiAccessPoints,
          specificWifiAccessPoints
      )
    } catch (e: SettingBaseException) {
      ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e)
    }

    return isInPreferredNetwork
  }

  /**
   * A read failure yields false, so that profile is left out of the switch candidates instead of
   * aborting the search.
   */
  private fun getSwitchToProfileWhenInPreferredNetworkInternal(profileUniqueId: ProfileUniqueIdentifier): Boolean {
    val result: Boolean
    try {
      result = ApplicationBase.getSettingsAccessor().readProfileBooleanValue(
          profileUniqueId,
          ProfileSettingPath.NETWORK_PREFERRED_SWITCH_TO_PROFILE_WHEN_ENTERING_PREFERRED_NETWORK
      )
    } catch (e: SettingBaseException) {
      ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e)
      return false
    }

    return result
  }

  /**
   * Reports only the profile's locking setting, not whether the device is currently outside the
   * preferred network; false when no valid current profile is set.
   */
  @JvmStatic
  val isCurrentProfileLockingUsageOutsidePreferredNetwork: Boolean
    get() {
      ManagedLog.dTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Checking if current profile should not be used when not in preferred network"
      )

      if (!isProfileAvailable) {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "No profile, therefore not locking usage")
        return false
      }

      val result = getIsCurrentProfileLockingUsageOutsidePreferredNetworkInternal()
      ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "Result: %b", result)
      return result
    }

  /**
   * Reads through readCurrentProfileBooleanValue, so no profile id is needed. A read failure
   * counts as "not locking".
   */
  private fun getIsCurrentProfileLockingUsageOutsidePreferredNetworkInternal(): Boolean {
    val result: Boolean
    try {
      result = ApplicationBase.getSettingsAccessor().readCurrentProfileBooleanValue(
          ProfileSettingPath.NETWORK_PREFERRED_REGISTER_ACCOUNT_ONLY_IN_PREFERRED_NETWORK
      )
    } catch (e: SettingBaseException) {
      ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e)
      return false
    }

    return result
  }

  /**
   * Same setting as the current-profile variant, but for an explicit profile id; a failure
   * likewise counts as "not locking".
   */
  private fun getIsProfileLockingUsageOutsidePreferredNetworkInternal(profileUniqueId: ProfileUniqueIdentifier): Boolean {
    val result: Boolean
    try {
      result = ApplicationBase.getSettingsAccessor().readProfileBooleanValue(
          profileUniqueId,
          ProfileSettingPath.NETWORK_PREFERRED_REGISTER_ACCOUNT_ONLY_IN_PREFERRED_NETWORK
      )
    } catch (e: SettingBaseException) {
      ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e)
      return false
    }

    return result
  }

  /**
   * True only when a valid current profile exists, that profile locks usage outside its preferred
   * network, and the device is not in that network. Example: the locking flag is on, only Wi-Fi is
   * preferred and the device is on mobile data, so the result is true.
   */
  @JvmStatic
  val isCurrentProfileUsageLockedBecauseOutsidePreferredNetwork: Boolean
    get() {
      ManagedLog.dTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Checking if current profile should not be used because not in preferred network"
      )

      if (!isProfileAvailable) {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "No profile, therefore not locking usage")
        return false
      }

      // The locking flag is read before the network status, so the network is never analysed for
      // profiles that do not lock.
      val isCurrentProfileLockingUserOutsidePreferredNetwork = getIsCurrentProfileLockingUsageOutsidePreferredNetworkInternal()

      if (!isCurrentProfileLockingUserOutsidePreferredNetwork) {
        ManagedLog.dTagged(
            LOG_TAG,
            LOG_TAG_NETWORK_PROFILE_INTERACTION,
            "Current profile does not lock usage outside of preferred network"
        )
        return false
      }

      val isCurrentProfileInPreferredNetwork = isCurrentProfileInPreferredNetworkInternal
      if (isCurrentProfileInPreferredNetwork) {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "Current profile is in preferred network")
        return false
      }

      ManagedLog.dTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Current profile is not in preferred network, usage should be locked"
      )
      return true
    }

  /**
   * Same decision as the current-profile getter, but for any profile id and without the
   * isProfileAvailable guard, so it works even when no current profile is set.
   */
  @JvmStatic
  fun isProfileUsageLockedBecauseOutsidePreferredNetwork(profileUniqueId: ProfileUniqueIdentifier): Boolean {
    ManagedLog.dTagged(
        LOG_TAG,
        LOG_TAG_NETWORK_PROFILE_INTERACTION,
        "Checking if profile should not be used because not in preferred network (%s)",
        profileUniqueId
    )

    val isProfileLockingUserOutsidePreferredNetwork = getIsProfileLockingUsageOutsidePreferredNetworkInternal(profileUniqueId)

    if (!isProfileLockingUserOutsidePreferredNetwork) {
      ManagedLog.dTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Profile does not lock usage outside of preferred network"
      )
      return false
    }

    val isProfileInPreferredNetwork = getIsProfileInPreferredNetworkInternal(profileUniqueId)
    if (isProfileInPreferredNetwork) {
      ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "Profile is in preferred network")
      return false
    }

    ManagedLog.dTagged(
        LOG_TAG,
        LOG_TAG_NETWORK_PROFILE_INTERACTION,
        "Profile is not in preferred network, usage should be locked"
    )
    return true
  }

  /**
   * False on a settings read failure, when the stored id maps to null, or when it maps to the
   * INVALID_PROFILE_UNIQUE_ID instance. The return inside the catch exits the whole getter.
   */
  private val isProfileAvailable: Boolean
    get() {
      val existingProfileUniqueIdentifier: ProfileUniqueIdentifier? = try {
        val currentProfileUniqueId = ApplicationBase.getSettingsAccessor().readGlobalStringValue(
            GlobalSettingPath.CURRENT_PROFILE
        )

        ProfileUniqueIdentifier.get(currentProfileUniqueId)
      } catch (e: SettingBaseException) {
        ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e)
        return false
      }

      return existingProfileUniqueIdentifier != null && existingProfileUniqueIdentifier !== ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID
    }

  /**
   * Returns true only when a matching profile was found, it differs from the current profile, and
   * the CURRENT_PROFILE write finished without a SettingBaseException. Otherwise it returns false,
   * including when the match is already active.
   */
  @JvmStatic
  fun switchProfileToMatchingPreferredNetworkIfApplicable(): Boolean {
    ManagedLog.dTagged(
        LOG_TAG,
        LOG_TAG_NETWORK_PROFILE_INTERACTION,
        "Trying to switch to a profile in preferred network"
    )

    val profileUniqueIdentifier = profileUniqueIdentifierWithMatchingPreferredNetworkOrNull
    val result: Boolean
    if (profileUniqueIdentifier != null) {
      ManagedLog.dTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Profile to switch to found: %s",
          profileUniqueIdentifier
      )

      val settingsAccessor = ApplicationBase.getSettingsAccessor()
      // The candidate is compared by reference with the current id, so writing happens only for a
      // different profile instance.
      if (profileUniqueIdentifier !== settingsAccessor.readCurrentProfileUniqueId()) {

        // Activate profile
        result = try {
          // Uses the same global CURRENT_PROFILE setting that isProfileAvailable reads. The write
          // is synchronous, so on a true result the new profile is already stored.
          val settingsUpdateCollection = GlobalSettingsUpdateCollection()
          settingsUpdateCollection.addGlobalSettingUpdate(
              settingsAccessor.getIndexedPath(GlobalSettingPath.CURRENT_PROFILE),
              profileUniqueIdentifier.toString()
          )
          settingsAccessor.writeSettingRegularValuesSynchronous(settingsUpdateCollection, null)
          true
        } catch (e: SettingBaseException) {
          ErrorManager.handleException(ErrorEventType.BUG, LOG_TAG, e)
          false
        }
      } else {
        ManagedLog.dTagged(
            LOG_TAG,
            LOG_TAG_NETWORK_PROFILE_INTERACTION,
            "Profile to switch to is already active"
        )

        result = false
      }
    } else {
      ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "No profile to switch to found")

      result = false
    }

    return result
  }

  /**
   * Same selection and comparison as the switch method, but it writes nothing, so callers can
   * check before switching.
   */
  @JvmStatic
  fun canSwitchToProfileWithMatchingPreferredNetwork(): Boolean {
    val canSwitchToProfileWithMatchingPreferredNetwork: Boolean

    val profileUniqueIdentifier = profileUniqueIdentifierWithMatchingPreferredNetworkOrNull
    if (profileUniqueIdentifier != null) {
      if (profileUniqueIdentifier !== ApplicationBase.getSettingsAccessor().readCurrentProfileUniqueId()) {
        canSwitchToProfileWithMatchingPreferredNetwork = true
      } else {
        ManagedLog.dTagged(
            LOG_TAG,
            LOG_TAG_NETWORK_PROFILE_INTERACTION,
            "Profile to switch to would already be active"
        )
        canSwitchToProfileWithMatchingPreferredNetwork = false
      }
    } else {
      canSwitchToProfileWithMatchingPreferredNetwork = false
    }

    ManagedLog.dTagged(
        LOG_TAG,
        LOG_TAG_NETWORK_PROFILE_INTERACTION,
        "Can switch to a profile with matching preferred network: %b",
        canSwitchToProfileWithMatchingPreferredNetwork
    )

    return canSwitchToProfileWithMatchingPreferredNetwork
  }

  /**
   * Returns null when no valid current profile is set. Otherwise it returns the first match in the
   * order of readExistingProfileUniqueIds. Example: if A is current and profiles A and B both
   * match with A listed first, A is returned, and both switch methods report false even though B
   * matches.
   */
  @JvmStatic
  val profileUniqueIdentifierWithMatchingPreferredNetworkOrNull: ProfileUniqueIdentifier?
    get() {
      ManagedLog.dTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Trying to find a profile that is inside its preferred network"
      )

      if (!isProfileAvailable) {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "No profile")
        return null
      }

      // Every profile is evaluated even though only the first match is used.
      val profilesWithMatchingPreferredNetwork = allProfileUniqueIdentifiersWithMatchingPreferredNetwork
      val profileUniqueIdentifierWithMatchingPreferredNetwork = profilesWithMatchingPreferredNetwork.firstOrNull()

      if (profileUniqueIdentifierWithMatchingPreferredNetwork != null) {
        ManagedLog.dTagged(
            LOG_TAG,
            LOG_TAG_NETWORK_PROFILE_INTERACTION,
            "Found a profile that is inside its preferred network (%s)",
            profileUniqueIdentifierWithMatchingPreferredNetwork
        )
      } else {
        ManagedLog.dTagged(
            LOG_TAG,
            LOG_TAG_NETWORK_PROFILE_INTERACTION,
            "No profile that is inside its preferred network found"
        )
      }

      return profileUniqueIdentifierWithMatchingPreferredNetwork
    }

  /**
   * Collects the profiles whose switch-on-enter flag is on and whose preferred network is
   * currently met. Profiles with the flag off, or whose flag could not be read, are never checked
   * against the network.
   */
  private val allProfileUniqueIdentifiersWithMatchingPreferredNetwork: List<ProfileUniqueIdentifier>
    get() {
      ManagedLog.vTagged(
          LOG_TAG,
          LOG_TAG_NETWORK_PROFILE_INTERACTION,
          "Retrieving profiles with matching preferred network"
      )

      val existingProfileUniqueIdentifiers = ApplicationBase.getSettingsAccessor().readExistingProfileUniqueIds()

      val result = ArrayList<ProfileUniqueIdentifier>()

      for (profileUniqueIdentifier in existingProfileUniqueIdentifiers) {
        ManagedLog.vTagged(
            LOG_TAG,
            LOG_TAG_NETWORK_PROFILE_INTERACTION,
            "Checking profile: %s",
            profileUniqueIdentifier
        )

        val wantsToSwitchProfile = getSwitchToProfileWhenInPreferredNetworkInternal(profileUniqueIdentifier)

        val isInPreferredNetwork: Boolean
        // The flag is checked first, so the settings reads and network checks in
        // getIsProfileInPreferredNetworkInternal run only for profiles that want switching.
        if (wantsToSwitchProfile) {
          isInPreferredNetwork = getIsProfileInPreferredNetworkInternal(profileUniqueIdentifier)
          if (isInPreferredNetwork) {
            ManagedLog.vTagged(LOG_TAG, LOG_TAG_NETWORK_PROFILE_INTERACTION, "Profile matches ")
          }
        } else {
          ManagedLog.vTagged(
              LOG_TAG,
              LOG_TAG_NETWORK_PROFILE_INTERACTION,
              "Profile does not want to switch when inside preferred network"
          )
          isInPreferredNetwork = false
        }

        if (isInPreferredNetwork) {
          result.add(profileUniqueIdentifier)
        }
      }

      return result
    }

  /**
   * Returns true when either connection type satisfies the profile. For Wi-Fi, Wi-Fi must be
   * allowed, the device must be on Wi-Fi, and either any access point is accepted or the current
   * SSID is in the set. For mobile, mobile must be allowed and the device must be on mobile.
   * Example: Wi-Fi and specific access points are on with the set {"Office"}, the device is on
   * Wi-Fi with SSID "Home", and mobile is off, so the result is false.
   */
  private fun analyzePreferredNetworkTypeStatus(
    useMobileNetwork: Boolean,
    useWifiNetwork: Boolean,
    useSpecificWifiAccessPoints: Boolean,
    specificWifiAccessPoints: Set<String>
  ): Boolean {
    // The SSID is read once before the checks and reused both for the membership test and for the
    // log line.
    val wifiSsid = NetworkConnection.wifiSsid

    // Analyze WiFi status
    val wifiResult =
        useWifiNetwork && NetworkConnection.usesWifiNetwork() && (!useSpecificWifiAccessPoints || specificWifiAccessPoints.contains(
            wifiSsid
        ))

    // Analyze mobile status
    val mobileResult = useMobileNetwork && NetworkConnection.usesMobileNetwork()
    ManagedLog.dTagged(
        LOG_TAG,
        LOG_TAG_NETWORK_PROFILE_INTERACTION,
        "wifiResult = " + wifiResult + ", mobileResult = " + mobileResult + ", wifiSsid = " + wifiSsid
    )

    return wifiResult || mobileResult
  }
}
