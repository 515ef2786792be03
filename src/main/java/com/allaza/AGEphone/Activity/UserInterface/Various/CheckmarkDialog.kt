package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import com.allaza.agephonelibrary.R

/**
 * This dialog shows a checkmark to indicate a positive result.
 */
class CheckmarkDialog(context: Context) : ToastLikeDialog(
    context,
    R.drawable.ic_animated_checkmark,
    R.dimen.result_dialog_size,
    R.integer.result_dialog_duration
)
