/*
 * Finds the Activity behind a Context or View by unwrapping ContextWrapper layers; the require
 * variants throw IllegalArgumentException when none exists.
 */
@file:JvmName("ContextUtils")

package com.allaza.AGEphone.Helper

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View

/**
 * Recurses through each baseContext until an Activity appears; a non-wrapper context or a null
 * base gives null.
 */
fun Context.asActivity(): Activity? {
	return when (this) {
		is Activity -> this
		is ContextWrapper -> baseContext?.asActivity()
		else -> null
	}
}

fun Context.asRequireActivity(): Activity {
	return asActivity() ?: throw IllegalArgumentException("Required value was null.")
}

fun Context.isActivity() = asActivity() != null

fun Context.isNotActivity() = !isActivity()

fun View.getActivity() = context?.asActivity()

fun View.getRequireActivity() = getActivity() ?: throw IllegalArgumentException("Required value was null.")
