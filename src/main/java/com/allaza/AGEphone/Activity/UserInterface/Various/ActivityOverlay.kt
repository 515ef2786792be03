/*
 * Shows a view as an overlay over an activity by adding it to the activity's content view, fading
 * it in and later fading it out and removing it. Every public call is moved onto the UI thread, so
 * the animator fields and the view are only touched there. A show cancels any fade-out, attaches
 * the view at alpha 0, fades it to 1 in 500 ms and schedules a hide through a main-looper handler
 * unless the duration is negative. A hide fades to 0 in 400 ms and removes the view when the
 * animation ends; a cancelled fade-out drops its listener so the view stays attached.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various

import android.animation.Animator
import android.animation.ObjectAnimator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup

class ActivityOverlay(private val activity: Activity, private val view: View) {
    /**
     * Clearing the reference makes the next animated show build a new animator instead of treating
     * this one as running.
     */
    private fun cancelShowAnimation() {
        this.showAnimator?.let {
            if (it.isStarted()) {
                it.cancel()
            }
        }
        this.showAnimator = null
    }

    private fun cancelHideAnimation() {
        this.hideAnimator?.let {
            if (it.isStarted()) {
                it.cancel()
            }
        }
        this.hideAnimator = null
    }

    /**
     * DURATION_INFINITY is negative, so no hide is scheduled and the overlay stays until hide is
     * called; any earlier pending hide is still removed.
     */
    @JvmOverloads
    fun show(showAnim: Boolean = true) {
        showForDuration(
            DURATION_INFINITY,
            showAnim
        )
    }

    @JvmOverloads
    fun showForShortDuration(showAnim: Boolean = true, hideAnim: Boolean = true) {
        showForDuration(
            DURATION_SHORT,
            showAnim,
            hideAnim
        )
    }

    @JvmOverloads
    fun showForLongDuration(showAnim: Boolean = true, hideAnim: Boolean = true) {
        showForDuration(
            DURATION_LONG,
            showAnim,
            hideAnim
        )
    }

    @JvmOverloads
    fun showForDuration(durationInMs: Long, showAnim: Boolean = true, hideAnim: Boolean = true) {
        // Activity.runOnUiThread runs the block at once when already on the UI thread, otherwise
        // it posts it there.
        activity.runOnUiThread { this.showForDurationOnUiThread(durationInMs, showAnim, hideAnim) }
    }

    @JvmOverloads
    fun hide(hideAnim: Boolean = true) {
        activity.runOnUiThread { this.hideOnUiThread(hideAnim) }
    }

    private fun showForDurationOnUiThread(durationInMs: Long, showAnim: Boolean, hideAnim: Boolean) {
        // Cancelling first fires onAnimationCancel, which removes the detach listener, so a
        // fade-out in progress cannot remove the view being shown again.
        this.cancelHideAnimation()

        if (!isAttachedView()) {
            // A newly attached view starts transparent so the fade-in begins from invisible.
            this.view.alpha = 0f
            this.attachView()
        }

        if (showAnim) {
            // A fade-in already running is left alone so it keeps going rather than restarting.
            val showAnimatorStarted = (this.showAnimator?.isStarted() == true)
            if (!showAnimatorStarted) {
                // With one value the animator starts from the current alpha; a view left at 0.4 by
                // a cancelled fade-out fades back from 0.4 to 1.
                val showAnimator = ObjectAnimator.ofFloat(this.view, "alpha", 1f)
                this.startAnimation(showAnimator, 500)
                this.showAnimator = showAnimator
            }
        } else {
            this.cancelShowAnimation()
            this.view.alpha = 1f
        }

        this.hideAfterDuration(durationInMs, hideAnim)
    }

    private fun hideAfterDuration(durationInMs: Long, hideAnim: Boolean) {
        // Removing every pending message lets the latest call's duration win: showForShortDuration
        // then showForLongDuration a second later hides 3500 ms after the second call.
        this.handler.removeCallbacksAndMessages(null)
        if (durationInMs >= 0) {
            this.handler.postDelayed({ this.hide(hideAnim) }, durationInMs)
        }
    }

    private fun hideOnUiThread(hideAnim: Boolean) {
        // Hiding a view that is not attached does nothing.
        if (!isAttachedView()) {
            return
        }

        if (hideAnim) {
            val hideAnimatorStarted = (this.hideAnimator?.isStarted() == true)
            if (!hideAnimatorStarted) {
                val hideAnimator = ObjectAnimator.ofFloat(this.view, "alpha", 0f)
                hideAnimator.addListener(this.hideAnimatorListener)
                this.startAnimation(hideAnimator, 400)
                this.hideAnimator = hideAnimator
            }
        } else {
            this.cancelHideAnimation()
            // Without animation the view is removed at once, stopping a fade-out still running.
            this.detachView()
        }
    }

    private fun startAnimation(animator: ObjectAnimator, durationInMs: Long) {
        animator.setDuration(durationInMs)
        // Auto-cancel stops any other running ObjectAnimator on the same target and property when
        // this one starts, so a fade-out ends a running fade-in on alpha and the reverse.
        animator.setAutoCancel(true)
        animator.start()
    }

    private val handler: Handler = Handler(Looper.getMainLooper())
    private var showAnimator: ObjectAnimator? = null
    private var hideAnimator: ObjectAnimator? = null
    private val hideAnimatorListener: Animator.AnimatorListener = object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {}
        override fun onAnimationEnd(animator: Animator) {
            detachView()
        }

        override fun onAnimationCancel(animator: Animator) {
            animator.removeListener(this)
        }

        override fun onAnimationRepeat(animator: Animator) {}
    }

    /**
     * Looked up on first use, so the activity's content view must exist by the first show or hide.
     */
    private val contentView: ViewGroup by lazy { activity.findViewById(android.R.id.content) }
    private fun attachView() {
        this.contentView.addView(this.view)
    }

    private fun detachView() {
        this.contentView.removeView(this.view)
    }

    private fun isAttachedView(): Boolean {
        // indexOfChild returns -1 when the view is not a direct child of the content view.
        return (this.contentView.indexOfChild(this.view) != -1)
    }

    companion object {
        private const val LOG_TAG: String = "ActivityOverlay"
        /**
         * Durations are in milliseconds; any negative value means never hide automatically.
         */
        private const val DURATION_INFINITY: Long = -1
        private const val DURATION_SHORT: Long = 2000
        private const val DURATION_LONG: Long = 3500
    }
}
