package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import androidx.core.view.ViewCompat;

import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.agephonelibrary.R;

import java.lang.ref.WeakReference;

/**
 * This is a class for displaying a background progress layer.
 * The UI elements which are shown during a ongoing background processing are wrapped inside a layer which prevents user interaction.
 * Whenever the GUI shall wait (or should get displayed) for an asynchronous event, a show() call has to take place with a timeout in seconds.
 * Calling show() triggers the display on screen as well as the start of the timer. After the timeout has been reached, the layer gets hidden again (without notice that the timeout was reached).
 */
public class BackgroundProgressLayer extends RelativeLayout implements View.OnTouchListener, View.OnClickListener, View.OnLongClickListener {
    /**
     * value defining feature of no-timeout
     */
    public static final int NO_TIMEOUT = -1;

    //********************************
    /// Defines the interface for the callback that is triggered if the BackgroundProgressLayer gets hidden. Can for example be used to reset user interface elements which were disabled.
    public interface OnBackgroundProgressLayerHideListener {
        /// Called when the BackgroundProgressLayer gets hidden.
        public void onBackgroundProgressLayerHide();
    }
    //********************************

    /**
     * the log tag of this class
     */
    private final static String LOG_TAG = "BackgroundProgressLayer";

    // the duration we want to use for the fadein animation
    private final static int FADEIN_DURATION = 500;

    // the duration we want to use for the fadeout animation
    private final static int FADEOUT_DURATION = 500;

    // Weak reference to the listener object.
    // A weak reference allows the listener class to get finished normally without implementing explicit listener unsubscription.
    private WeakReference<OnBackgroundProgressLayerHideListener> listener = null;

    /// alpha animation used for fading in
    private AlphaAnimation fadeInAnimation;

    /// alpha animation used for fading out
    private AlphaAnimation fadeOutAnimation;

    /// the target visibility
    private int targetVisibility;

    /// the view that is used as progress indicator
    private View progressIndicator;


    /**
     * Runnable which hides the layer once the timeout has been reached
     */
    private Runnable timeoutRunnable = new Runnable() {
        // Runs on the UI thread after the timeout. hide() does nothing if the layer is already
        // GONE, so a layer hidden early is not hidden or reported a second time.
        public void run() {
            hide();
        }
    };

    /**
     * A public constructor is required by the framework.
     * @param context (the context parameter is passed to the parent class)
     */
    public BackgroundProgressLayer(Context context) {
        // A layer built in code has no inflated children, so onFinishInflate never runs and
        // progressIndicator and the animations stay unset.
        super(context);
    }

    /**
     * This constructor is called when the helper is instantiated via the UserInterface.inflateLayout method.
     * @param context (the context parameter is passed to the parent class)
     * @param attrs (the attribute set, not used in this class)
     */
    public BackgroundProgressLayer(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Runs once the XML children exist. It wires up input capture, looks up the indicator, picks
     * animated or instant transitions and seeds targetVisibility. Without that seed, the first
     * setVisibility call would compare against the default 0, which equals VISIBLE.
     */
    public void onFinishInflate() {
        // handle touch event so that interactions with the content underneath this layer are not delivered
        this.setOnTouchListener(this);

        // handle click events
        this.setOnClickListener(this);

        // retrieve the progress indicator
        progressIndicator = UserInterface.findSubViewWithAssertion(this, R.id.ProgressLayerProgressIndicator);

        // Only high performance mode fades. In other modes both animations are null and every
        // change below applies at once.
        if(SipTypes.PerformanceMode.readCurrentPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {
            // create the alpha animation with adjusted duration and listen to animation end events
            fadeInAnimation = new AlphaAnimation(0, 1);
            fadeInAnimation.setDuration(FADEIN_DURATION);
            fadeInAnimation.setRepeatCount(0);

            fadeOutAnimation = new AlphaAnimation(1, 0);
            fadeOutAnimation.setDuration(FADEOUT_DURATION);
            fadeOutAnimation.setRepeatCount(0);
            // During a fade-out the view stays VISIBLE, and keeps taking touches, until this
            // callback sets GONE.
            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // set the visibility to the super class
                    setSuperClassVisibility(View.GONE);
                }

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        else {
            // disable animation on lower performance systems
            fadeInAnimation = null;
            fadeOutAnimation = null;
        }

        // read the current visibility
        targetVisibility = getVisibility();
    }

    /**
     * This method sets the OnBackgroundProgressLayerHideListener callback interface.
     * @param listener the callback interface which is called when the progress layer gets hidden
     */
    public void setOnBackgroundProgressLayerHideListener(OnBackgroundProgressLayerHideListener listener) {
        // Passing null stores a reference whose get() is null, so hide() then notifies nobody.
        this.listener = new WeakReference<OnBackgroundProgressLayerHideListener>(listener);
    }

    /**
     * This method sets the visibility for this view and the contained progress indicator
     * @param visibility is one of VISIBLE, INVISIBLE or GONE
     */
    private void setSuperClassVisibility(int visibility) {
        // Needs onFinishInflate to have run, since progressIndicator is only assigned there.
        progressIndicator.setVisibility(visibility);
        super.setVisibility(visibility);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setVisibility(int visibility) {
        // animate visibility change
        setVisibility(visibility, false);
    }

    /**
     * This method sets the visibility for this view and animates it
     * @param visibility is one of VISIBLE, INVISIBLE or GONE
     */
    public void setVisibilityWithFading(int visibility) {
        // animate visibility change
        setVisibility(visibility, false);
    }

    /**
     * This method sets the visibility for this view and the contained progress indicator
     * @param visibility is one of VISIBLE, INVISIBLE or GONE
     * @param force true to apply the visibility immediately without fading
     */
    public void setVisibility(int visibility, boolean force) {
        // The forced path stops any running fade and applies the visibility directly. It still
        // updates targetVisibility so later non-forced calls compare against the right state.
        if(force == true) {
            if(fadeInAnimation != null)
                fadeInAnimation.reset();
            if(fadeOutAnimation != null)
                fadeOutAnimation.reset();
            setAnimation(null);
            setSuperClassVisibility(visibility);
            targetVisibility = visibility;
        }
        else {
            // Repeated requests for the same target return here, so repeated calls don't restart a
            // running fade.
            if(targetVisibility == visibility)
                return;
            targetVisibility = visibility;
            switch(visibility) {
            case VISIBLE:
                if(fadeInAnimation != null)
                    fadeInAnimation.reset();
                if(fadeOutAnimation != null)
                    fadeOutAnimation.reset();
                // The view is made visible before the fade-in starts so that the animation is
                // drawn.
                setSuperClassVisibility(View.VISIBLE);
                if(fadeInAnimation != null) {
                    startAnimation(fadeInAnimation);
                }
                break;

            // INVISIBLE is handled like GONE: both end in GONE, either after the fade-out or at
            // once.
            case INVISIBLE:
            case GONE:
                if(fadeInAnimation != null)
                    fadeInAnimation.reset();
                if(fadeOutAnimation != null) {
                    fadeOutAnimation.reset();
                    startAnimation(fadeOutAnimation);
                }
                else
                {
                    setSuperClassVisibility(View.GONE);
                }
                break;
            }
        }
    }

    /**
     * Method for displaying the progress layer for a specific time in seconds.
     * Once the display timeout has been reached, the layer gets hidden.
     * @param timeoutInSeconds (a value of BackgroundProgressLayer.NO_TIMEOUT can be used to indicate a no timeout case and a positive value indicates a timeout in seconds)
     */
    public void show(int timeoutInSeconds) {
        // the visibility is always set, even if it has already been set before
        setVisibility(View.VISIBLE, true);

        // Any negative value, NO_TIMEOUT included, schedules nothing. 0 hides on the next message
        // loop pass, and 5 posts a 5000 ms delay. A layer that is not attached gets no timer at
        // all.
        // drop a timeout left over from an earlier show
        removeCallbacks(timeoutRunnable);
        if(timeoutInSeconds >= 0) {
            if (ViewCompat.isAttachedToWindow(this) == true) {
                // the progress should be displayed for the given time in seconds
                postDelayed(timeoutRunnable, timeoutInSeconds * 1000);
            }
        }
    }

    /**
     * Dropping the pending timeout stops hide() from running after the view has left the window.
     */
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // remove any pending timeout callback
        removeCallbacks(timeoutRunnable);
    }


    /**
     * If this method is called, the view gets hidden.
     */
    public void hide() {
        // getVisibility is the applied state. While a fade-out runs it still reads VISIBLE, so
        // targetVisibility is checked as well and a hide during that fade-out returns here.
        if(getVisibility() == View.GONE || targetVisibility == View.GONE) {
            // view is in gone state, no hiding required
            return;
        }
        // This takes the non-forced path, so it fades out when animations exist.
        setVisibility(View.GONE);

        // inform the listener that the view has been hidden
        if(listener != null)
        {
            // The referent may already have been collected. In that case nobody is notified.
            if(listener.get() != null)
            {
                listener.get().onBackgroundProgressLayerHide();
            }
        }
    }

    // ************************************************************************************************************************
    // touch handling of this class

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true consumes every touch, so views under the layer receive none while it is
        // shown.
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Touch on active progress layer got intercepted");

        // consume touch events (do not deliver them to the underlying windows)
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
        return(true);
    }

    @Override
    public void onClick(View v) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Click on active progress layer got intercepted");

        // consume touch events (do not deliver them to the underlying windows)
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
    }

    @Override
    public boolean onLongClick(View v) {
        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Long click on active progress layer got intercepted");

        // consume touch events (do not deliver them to the underlying windows)
        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
        return(true);
    }
}
