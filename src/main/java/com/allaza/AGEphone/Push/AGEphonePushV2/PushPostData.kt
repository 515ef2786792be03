/*
 * Builds the device registration payload for the push server and posts it as JSON over HTTPS. The
 * constructor reads the push token, server address, app ARN and SIP account from settings, then
 * takes the tenant from the current settings template. postToPushProvider then sends a POST on a
 * new thread, writes the JSON built by generatePostDatas and logs the response. A value that is
 * not loaded before a settings exception stays an empty string and is still sent.
 */
package com.allaza.AGEphone.Push.AGEphonePushV2

import android.os.Build

import com.allaza.AGEphone.Activity.SipSettings.CurrentAccountSettings
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository
import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ErrorManager.ErrorEventType
import com.allaza.AGEphone.Helper.ManagedLog
import com.allaza.AGEphone.Push.GooglePushUtils
import com.allaza.AGEphone.Settings.Exceptions
import com.allaza.AGEphone.Settings.Path.SettingPaths

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

import org.json.JSONException
import org.json.JSONObject

/**
 * Class manage push post data
 */
class PushPostData {
	companion object {
		private const val LOG_TAG = "PushPostData"

		private const val HTTP_SCHEME = "https://"
		private const val POST_METHOD = "POST"
	}

	/**
	 * Holds the part placed between the https scheme and the fixed endpoint path; it is empty
	 * until loadFromStorage reads it.
	 */
	private var serverAddress: String = ""

	/**
	 * Create post data from the stored settings and the current template
	 */
	constructor() {
		// Property initializers have already run when this body executes, so the values loaded
		// here are not reset to their empty defaults.
		loadFromStorage()
		val currentTemplate = SettingsTemplateRepository.getCurrentTemplate(ApplicationBase.getSettingsAccessor())
		tenant = currentTemplate.templateId
	}

	/**
	 * Generate post data Json format as String format
	 * @return Json format as String
	 */
	private fun generatePostDatas(): String {
		// A JSON failure yields an empty string, which is then posted as an empty body.
		try {
			return JSONObject().let {
				it.put(SendData.SIP_URI.key, sipUri)

				it.put(SendData.APP_ARN.key, appArn)
				it.put(SendData.DEVICE_NAME.key, deviceName)
				it.put(SendData.TOKEN.key, token)

				it.put(SendData.TENANT.key, tenant)

				// The logged payload includes the device token.
				ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", it.toString())
				return@let it.toString()
			}
		} catch (e: JSONException) {
			ErrorManager.handleError(
				ErrorEventType.ERROR, LOG_TAG,
				"[PUSH_NOTIFICATION] Could not generate post data because of JSON error (%s)", e.message)

			return ""
		}
	}

	private var sipUri: String = ""
	private var appArn: String = ""
	/**
	 * Build.MODEL is the device model name reported by Android.
	 */
	private val deviceName: String = Build.MODEL
	private var token: String = ""
	private var tenant: String = ""

	private fun loadFromStorage() {
		val settingsAccessor = ApplicationBase.getSettingsAccessor()

		try {
			token = GooglePushUtils.loadRegistrationId(settingsAccessor)

			serverAddress = settingsAccessor.readGlobalStringDefaultValue(SettingPaths.GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_SERVER_URL)
			appArn = settingsAccessor.readGlobalStringDefaultValue(SettingPaths.GlobalSettingPath.PUSH_AGEPHONE_PUSH_V2_APP_ARN)
			val currentAccount = CurrentAccountSettings(settingsAccessor)
			sipUri = "${currentAccount.userId}@${currentAccount.domain}"
		} catch (e: Exceptions.SettingBaseException) {
			// The exception is only printed, and every field after the failing read keeps its
			// empty default.
			e.printStackTrace()
		}
	}

	/**
	 * Post push data to server
	 */
	fun postToPushProvider() {
		// The request is posted on a separate thread.
		Thread {
			// It is declared outside the try so that the finally block can disconnect it.
			var conn: HttpURLConnection? = null

			try {
				val url = URL("${HTTP_SCHEME}${serverAddress}/prod/push_put_device/")
				conn = (url.openConnection() as HttpURLConnection).also {
					it.requestMethod = POST_METHOD
					it.setRequestProperty(HeaderField.API_KEY.field, "YOUR_API_KEY")
					it.setRequestProperty(HeaderField.CONTENT_TYPE.field, "application/json")
				}

				val stream = conn.outputStream

				val postData = generatePostDatas()
				stream.write(postData.toByteArray())
				stream.close()

				// Reading responseCode waits for the server's reply; the status is only logged.
				ManagedLog.dTagged(LOG_TAG, "PUSH_NOTIFICATION", "\nresponseCode: %d\nresponseMessage: %s", conn.responseCode, conn.responseMessage)
			} catch (e: IOException) {
				// I/O failures, including a bad URL, are reported as warnings and not rethrown.
				ErrorManager.handleException(ErrorEventType.WARNING, LOG_TAG, e)
			} finally {
				// The finally block runs on both success and failure, and is skipped only when the
				// connection never opened.
				conn?.disconnect()
			}
		}.also {
			// start returns at once, so the caller gets no result or completion signal.
			it.start()
		}
	}

	/**
	 * Send data enum
	 * @param key Key of send data
	 */
	enum class SendData(val key: String) {
		/**
		 * Device name
		 */
		DEVICE_NAME("device_name"),

		/**
		 * App Arn
		 */
		APP_ARN("app_arn"),

		/**
		 * Device token
		 */
		TOKEN("token"),

		SIP_URI("sip_uri"),

		/**
		 * Tenant Id
		 */
		TENANT("tenant");

		/**
		 * Returning the key lets the constant stand directly for its JSON field name wherever it
		 * is turned into a string.
		 */
		override fun toString(): String {
			return key
		}
	}

	/**
	 * Header field enum
	 * @param field Key of header field
	 */
	enum class HeaderField(val field: String) {
		/**
		 * API key
		 */
		API_KEY("x-api-key"),

		/**
		 * Content-Type
		 */
		CONTENT_TYPE("Content-Type");

		override fun toString(): String {
			return field
		}
	}
}
