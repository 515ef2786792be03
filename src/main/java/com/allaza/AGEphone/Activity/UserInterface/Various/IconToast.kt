/*
 * Builds a centered short toast whose custom view, inflated from icon_toast, shows one icon image
 * that can be given at construction or replaced before each show. A resource id of 0 leaves the
 * image unset.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import com.allaza.agephonelibrary.R

class IconToast @JvmOverloads constructor(context: Context, iconResourceId: Int = 0) {
    private val toast: Toast
    private val imageView: ImageView

    fun setIconImageResource(iconResourceId: Int) {
        this.imageView.setImageResource(iconResourceId)
        // 208 of 255 gives the icon about 82 percent opacity.
        this.imageView.setImageAlpha(ICON_ALPHA)
    }

    fun show() {
        this.toast.show()
    }

    init {
        @SuppressLint("InflateParams")
        val view = View.inflate(context, R.layout.icon_toast, null)
        this.imageView = view.findViewById(R.id.IconImage)
        // 0 is never a valid resource id, so it means no icon.
        if (iconResourceId != 0) {
            this.setIconImageResource(iconResourceId)
        }
        this.toast = Toast(context)
        this.toast.setGravity(Gravity.CENTER, 0, 0)
        this.toast.setDuration(Toast.LENGTH_SHORT)
        this.toast.setView(view)
    }

    companion object {
        private const val ICON_ALPHA = 208
    }
}
