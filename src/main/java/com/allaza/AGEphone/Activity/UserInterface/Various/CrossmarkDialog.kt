package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import com.allaza.agephonelibrary.R

/**
 * This dialog shows a crossmark to indicate a negative result.
 */
class CrossmarkDialog(context: Context) : ToastLikeDialog(
    context,
    R.drawable.ic_crossmark,
    R.dimen.result_dialog_size,
    R.integer.result_dialog_duration
)
