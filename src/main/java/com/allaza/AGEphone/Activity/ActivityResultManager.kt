package com.allaza.AGEphone.Activity

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent

import com.allaza.AGEphone.ApplicationBase
import com.allaza.AGEphone.Helper.ErrorManager
import com.allaza.AGEphone.Helper.ManagedLog

import java.util.WeakHashMap

/**
 * Class for handling activity results when starting an activity.
 */
object ActivityResultManager
{
	/**
	 * Log tag for logging.
	 */
	private const val LOG_TAG = "ActivityResultManager"

	/**
	 * Result handlers for different activities.
	 */
	private val resultHandlers = WeakHashMap<Activity, MutableMap<Int, ActivityResultHandler>>()

	/**
	 * The range of allowed request codes.
	 */
	private val rangeOfRequestCode: IntRange
		get() = 0..0xFFFF

	/**
	 * Get all request codes that are currently reserved for activities.
	 *
	 * @param activity The activity.
	 * @return The reserved request codes.
	 */
	private fun getReservedRequestCodes(activity: Activity?): Set<Int>
	{
		var reservedRequestCodes: Set<Int>? = null

		// Check if there is at least one result listener for this activity
		val resultHandlerForActivity = resultHandlers[activity]
		if (resultHandlerForActivity != null)
		{
			// This is the live key set of the handler map, so codes registered or removed later
			// show up in it.
			reservedRequestCodes = resultHandlerForActivity.keys
		}

		// Covers a null activity and an activity with no registered handlers; neither reserves any
		// code.
		reservedRequestCodes = reservedRequestCodes ?: emptySet()

		return reservedRequestCodes
	}

	/**
	 * Get unique request code that can be used for starting an activity.
	 *
	 * @param activity The activity.
	 * @return A request code, or 'null' if request code range is fully used.
	 */
	fun getUniqueRequestCode(activity: Activity): Int?
	{
		// Reserved request codes
		val reservedRequestCodes = getReservedRequestCodes(activity)

		// Takes the lowest free code, so freed codes are reused. For example, with 0 and 1
		// reserved it returns 2. It returns null only when all 65536 codes from 0 to 0xFFFF are
		// reserved.
		return rangeOfRequestCode.firstOrNull { requestCode -> !reservedRequestCodes.contains(requestCode) }
	}

	/**
	 * Register an activity result handler for a specific activity.
	 *
	 * @param activity The activity.
	 * @param resultHandler The handler.
	 * @return The request code, or 'null' when no unique request code could be found.
	 */
	private fun registerActivityResultHandler(activity: Activity,
											  resultHandler: ActivityResultHandler): Int?
	{
		// Get or create result handler map
		val resultHandlerMap = resultHandlers.getOrPut(activity) { mutableMapOf() }

		// Get unique request code
		val requestCode = getUniqueRequestCode(activity)

		// Put result handler
		if (requestCode != null)
		{
			// A code is reserved only while its handler sits in this map, so two pending requests
			// from one activity never share a code.
			resultHandlerMap[requestCode] = resultHandler
		}

		return requestCode
	}

	/**
	 * Unregister an activity result handler from a specific activity.
	 *
	 * @param activity The activity.
	 * @param requestCode The request code.
	 */
	private fun unregisterActivityResultHandler(activity: Activity?,
												requestCode: Int)
	{
		// Unregister the handler
		val resultHandlerMap = resultHandlers[activity] ?: return
		resultHandlerMap.remove(requestCode)
		// Dropping the emptied entry keeps the map from holding activities that no longer have
		// pending requests.
		if (resultHandlerMap.isEmpty())
		{
			resultHandlers.remove(activity)
		}
	}

	/**
	 * Handle an activity result for a specific activity.
	 *
	 * @param activity The activity.
	 * @param requestCode The request code.
	 * @param resultCode The result code.
	 * @param data The data intent.
	 */
	@JvmStatic
	fun handleActivityResult(activity: Activity,
							 requestCode: Int,
							 resultCode: Int,
							 data: Intent?)
	{
		ManagedLog.i(LOG_TAG, "handleActivityResult() requestCode = $requestCode, resultCode = $resultCode")

		// Inform activity result handlers
		resultHandlers[activity]?.let {
			// Results with no registered handler are ignored. The handler runs before its code is
			// released, so a request started inside the callback gets a different code.
			it[requestCode]?.handleActivityResult(resultCode, data)
		}

		// Unregister activity result handler for this activity
		unregisterActivityResultHandler(activity, requestCode)
	}

	/**
	 * Start an activity for a result and handle the result for a specific activity.
	 * The caller activity will be used as a weak reference, no cleanup necessary.
	 *
	 * @param callerActivity The activity, from which the new activity is started.
	 * @param startIntent The intent that defines the start of the activity.
	 * @param resultHandler The result handler.
	 */
	@JvmStatic
	fun startActivityForResult(callerActivity: Activity,
							   startIntent: Intent,
							   resultHandler: ActivityResultHandler)
	{
		// Register result handler and get unique request code
		val requestCode = registerActivityResultHandler(callerActivity, resultHandler)

		// Is the request code available?
		if (requestCode != null)
		{
			// Start activity
			try
			{
				callerActivity.startActivityForResult(startIntent, requestCode)
			}
			catch (noActivityFoundException: ActivityNotFoundException)
			{
				// Release the request code again, because no result will arrive for it
				unregisterActivityResultHandler(callerActivity, requestCode)
				throw noActivityFoundException
			}
		}
		else
		{
			// No unique request code available, error
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING,
									 LOG_TAG,
									 "Could not start activity, because not found available request code.")
		}
	}

	/**
	 * Safely start an activity for a result and handle the result for a specific activity.
	 * The caller activity will be used as a weak reference, no cleanup necessary.
	 *
	 * @param callerActivity The activity, from which the new activity is started.
	 * @param startIntent The intent that defines the start of the activity.
	 * @param resultHandler The result handler.
	 *
	 * @return 'True' if activity could be started, 'false' if activity could not be started.
	 */
	@JvmStatic
	fun startSafeActivityForResult(callerActivity: Activity,
								   startIntent: Intent,
								   resultHandler: ActivityResultHandler): Boolean
	{
		// Only ActivityNotFoundException is caught here; any other exception from starting the
		// activity reaches the caller.
		var started = false
		try
		{
			startActivityForResult(callerActivity, startIntent, resultHandler)
			started = true
		}
		catch (noActivityFoundException: ActivityNotFoundException)
		{
			// No target activity found, error
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING,
									 LOG_TAG,
									 "Could not start activity, because not found target activity.")
		}

		return started
	}

	/**
	 * Start an activity for a result and handle the result for the current activity.
	 *
	 * @param startIntent The intent that defines the start of the activity.
	 * @param resultHandler The result handler.
	 */
	@JvmStatic
	fun startActivityForResult(startIntent: Intent,
							   resultHandler: ActivityResultHandler)
	{
		// The result goes to whichever activity is current at call time. With none, nothing is
		// started and only a warning is reported.
		val currentActivity = ApplicationBase.getCurrentActivity()?.activity
		if (currentActivity != null)
		{
			// Start activity for result
			startActivityForResult(currentActivity, startIntent, resultHandler)
		}
		else
		{
			// Current activity is 'null', error
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING,
									 LOG_TAG,
									 "Could not start activity, because current activity is null.")
		}
	}

	/**
	 * Safely start an activity for a result and handle the result for the current activity.
	 *
	 * @param startIntent The intent that defines the start of the activity.
	 * @param resultHandler The result handler.
	 *
	 * @return 'True' if activity could be started, 'false' if activity could not be started.
	 */
	@JvmStatic
	fun startSafeActivityForResult(startIntent: Intent,
								   resultHandler: ActivityResultHandler): Boolean
	{
		// Stays false when there is no current activity or the target activity cannot be found.
		val currentActivity = ApplicationBase.getCurrentActivity()?.activity
		var started = false
		if (currentActivity != null)
		{
			// Start activity for result
			started = startSafeActivityForResult(currentActivity, startIntent, resultHandler)
		}
		else
		{
			// Current activity is 'null', error
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING,
									 LOG_TAG,
									 "Could not start activity, because current activity is null.")
		}

		return started
	}

	/**
	 * Interface for an activity result handler.
	 */
	interface ActivityResultHandler
	{
		/**
		 * Called when an activity result occurs.
		 *
		 * @param resultCode The result code.
		 * @param data The data intent.
		 */
		fun handleActivityResult(resultCode: Int,
								 data: Intent?)
	}
}
