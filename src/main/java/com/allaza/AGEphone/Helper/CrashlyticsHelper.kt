/*
 * Forwards log lines, exceptions and a process-name key to Firebase Crashlytics; log prefixes each
 * message with the thread id and a one-letter priority, and logException sends its optional
 * message through log before recording the throwable.
 */
package com.allaza.AGEphone.Helper

import android.os.Process
import android.util.Log
import com.allaza.AGEphone.ApplicationBase
import com.google.firebase.crashlytics.FirebaseCrashlytics

object CrashlyticsHelper {

	@JvmStatic
	fun setup() {
		FirebaseCrashlytics.getInstance().setCustomKey("Process", ApplicationBase.getProcessName())
	}

	@JvmStatic
	fun log(priority: Int, msg: String) {
		val builder = StringBuilder()
		builder.append(Process.myTid().toString())
		builder.append(" ")
		builder.append(priorityToString(priority))
		builder.append(": ")
		builder.append(msg)

		// Each line is logged separately, so only the first carries the prefix: "5 E: a\nb"
		// becomes "5 E: a" and "b".
		for (line in builder.toString().split('\n')) {
			FirebaseCrashlytics.getInstance().log(line)
		}
	}

	@JvmStatic
	@JvmOverloads
	fun logException(throwable: Throwable, message: String? = null) {
		if (message != null) {
			log(Log.ERROR, message)
		}

		FirebaseCrashlytics.getInstance().recordException(throwable)
	}

	@JvmStatic
	fun sendUnsentReports() {
		FirebaseCrashlytics.getInstance().sendUnsentReports()
	}

	private fun priorityToString(priority: Int): String {
		return when (priority) {
			Log.VERBOSE -> "V"
			Log.DEBUG -> "D"
			Log.INFO -> "I"
			Log.WARN -> "W"
			Log.ERROR -> "E"
			Log.ASSERT -> "A"
			else -> priority.toString()
		}
	}
}
