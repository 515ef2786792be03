/*
 * Shows a toast with a mute or unmute microphone icon, reusing one IconToast whose icon is swapped
 * on each call.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import com.allaza.agephonelibrary.R

class MicStatusToast(context: Context) {
    private val iconToast: IconToast = IconToast(context)

    fun show(mute: Boolean) {
        val iconResourceId = if (mute) R.drawable.ic_mic_mute else R.drawable.ic_mic_unmute
        this.iconToast.setIconImageResource(iconResourceId)
        this.iconToast.show()
    }
}
