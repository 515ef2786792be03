package com.allaza.AGEphone.Activity.UserInterface.Various

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Animatable
import android.os.Bundle
import android.view.Window
import android.widget.ImageView

import com.allaza.AGEphone.Helper.safeDismiss
import com.allaza.agephonelibrary.R

/**
 * [Dialog] which shows a toast-like animation (i.e. not disturbing the focus)
 * @param context Used context
 * @param imageResource Resource id of the drawable (e.g. `R.drawable.animated_progress`)
 * @param imageSize Resource id of the size (e.g. `R.dimen.default_dialog_image_size`)
 * @param durationResourceId Resource id of the amount of time (in milliseconds) the dialog shall be displayed (e.g. `android.R.integer.config_mediumAnimTime`)
 * @param themeResId Resource id of the used theme (e.g. `com.allaza.agephonelibrary.R.style.ToastLikeDialog`)
 */
open class ToastLikeDialog(
    context: Context,
    private val imageResource: Int,
    private val imageSize: Int,
    private val durationResourceId: Int,
    themeResId: Int = R.style.ToastLikeDialog
) : Dialog(context, themeResId) {
    /**
     * Lifecycle callback from parent
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        val imageView = ImageView(context)
        // imageSize is a dimension resource id, resolved here to pixels, and it only sets a
        // minimum size.
        val size = context.resources.getDimensionPixelSize(imageSize)
        imageView.minimumHeight = size
        imageView.minimumWidth = size
        imageView.setImageResource(imageResource)
        (imageView.drawable as? Animatable)?.start()
        setContentView(imageView)

        // The dialog can't be cancelled by the user, so it closes only through the animation
        // listener below.
        setCancelable(false)

        window?.let {
            // Starting transparent keeps the dialog from flashing at full opacity before it fades
            // in.
            it.decorView.alpha = 0.0f

            ObjectAnimator.ofFloat(it.decorView, "alpha", 0.0f, 0.6f).apply {
                // this.duration is the animator's own property; durationResourceId is the
                // dialog's resource id.
                this.duration = context.resources.getInteger(durationResourceId).toLong()
                // One reversed repeat fades from 0 to 0.6 and back to 0, so a 400 ms resource
                // keeps the dialog up for 800 ms.
                repeatCount = 1
                repeatMode = ValueAnimator.REVERSE
                addListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {
                        // Nothing to do here
                    }
                    override fun onAnimationEnd(animation: Animator) {
                        // Dismissing on both end and cancel closes the dialog whenever the
                        // animation stops.
                        this@ToastLikeDialog.safeDismiss()
                    }
                    override fun onAnimationCancel(animation: Animator) {
                        this@ToastLikeDialog.safeDismiss()
                    }
                    override fun onAnimationStart(animation: Animator) {
                        // Nothing to do here
                    }
                })
                start()
            }
        }
    }
}
