/*
 * Shows a toast with the icon for the given speaker route, internal or external, reusing one
 * IconToast and swapping its icon on each call.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various

import android.content.Context
import com.allaza.AGEphone.Activity.SipStatus.SipTypes
import com.allaza.agephonelibrary.R

class SpeakerStatusToast(context: Context) {
    private val iconToast: IconToast = IconToast(context)

    fun show(speakerRoute: SipTypes.SpeakerRoute) {
        // As an expression the when must cover each SpeakerRoute value, so a new route needs its
        // own icon here.
        val iconResourceId: Int = when (speakerRoute) {
            SipTypes.SpeakerRoute.INTERNAL -> R.drawable.ic_speaker_toast_internal
            SipTypes.SpeakerRoute.EXTERNAL -> R.drawable.ic_speaker_toast_external
        }

        this.iconToast.setIconImageResource(iconResourceId)
        this.iconToast.show()
    }
}
