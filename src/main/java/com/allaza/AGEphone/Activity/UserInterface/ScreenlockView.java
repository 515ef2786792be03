/*
 * A lock-screen overlay with three slider bars: unlock and accept a call, unlock and decline a
 * call, and plain unlock. After inflation it finds the bars and connects each bar's trigger to
 * ScreenlockManager. The accept and decline triggers call methods on the instance passed to
 * setScreenlockManager, so that must be set before those bars can fire; plain unlock uses the
 * static ScreenlockManager.unlockScreen. The view is its own click listener, so taps on the
 * overlay are handled here and only logged. The setSlider*Enabled methods switch each bar between
 * VISIBLE and INVISIBLE.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.ScreenlockManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.agephonelibrary.R;

public class ScreenlockView extends LinearLayout implements View.OnClickListener {

    private final static String LOG_TAG = "ScreenlockView";

    /**
     * This is null until setScreenlockManager is called. The accept and decline handlers
     * dereference it when they fire.
     */
    private ScreenlockManager screenlockManager;

    private ScreenlockViewSliderBar widgetUnlockAndAcceptBar;
    private ScreenlockViewSliderBar widgetUnlockAndDeclineCall;
    private ScreenlockViewSliderBar widgetUnlock;

    public ScreenlockView(Context context) {
        super(context);
    }

    public ScreenlockView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        // findSubViewWithAssertion is used for all three bars, so each id must exist in the
        // inflated layout as a ScreenlockViewSliderBar.
        widgetUnlockAndAcceptBar    = (ScreenlockViewSliderBar)UserInterface.findSubViewWithAssertion(this, R.id.ScreenLockViewAcceptBar);
        widgetUnlockAndDeclineCall  = (ScreenlockViewSliderBar)UserInterface.findSubViewWithAssertion(this, R.id.ScreenLockViewDeclineBar);
        widgetUnlock                = (ScreenlockViewSliderBar)UserInterface.findSubViewWithAssertion(this, R.id.ScreenLockViewUnlockBar);

        // Registering a click listener makes the overlay clickable. Taps that fall between the
        // sliders end up in onClick and are not handled elsewhere.
        setOnClickListener(this);

        widgetUnlockAndAcceptBar.setScreenlockSliderTriggerHandler(new ScreenlockViewSliderBar.ScreenlockSliderTriggerHandler() {
            @Override
            public void handleSliderTriggered() {
                screenlockManager.handleUnlockScreenAndAnswerCall();
            }
        });

        widgetUnlockAndDeclineCall.setScreenlockSliderTriggerHandler(new ScreenlockViewSliderBar.ScreenlockSliderTriggerHandler() {
            @Override
            public void handleSliderTriggered() {
                screenlockManager.handleUnlockScreenAndDeclineCall();
            }
        });
        widgetUnlock.setScreenlockSliderTriggerHandler(new ScreenlockViewSliderBar.ScreenlockSliderTriggerHandler() {
            @Override
            public void handleSliderTriggered() {
                // This needs no manager instance, so it works even before setScreenlockManager has
                // been called.
                ScreenlockManager.unlockScreen();
            }
        });
    }

    public void setScreenlockManager(ScreenlockManager screenlockManager)
    {
        this.screenlockManager = screenlockManager;
    }

    public void setSliderAnswerCallEnabled(boolean enabled)
    {
        // INVISIBLE keeps the bar's space, so the other bars stay in place. Hiding a bar also
        // cancels any drag in progress on it, through the bar's setVisibility override.
        if (enabled)
        {
            widgetUnlockAndAcceptBar.setVisibility(View.VISIBLE);
        }
        else
        {
            widgetUnlockAndAcceptBar.setVisibility(View.INVISIBLE);
        }
    }

    public void setSliderDeclineCallEnabled(boolean enabled)
    {
        if (enabled)
        {
            widgetUnlockAndDeclineCall.setVisibility(View.VISIBLE);
        }
        else
        {
            widgetUnlockAndDeclineCall.setVisibility(View.INVISIBLE);
        }
    }

    public void setSliderUnlockEnabled (boolean enabled)
    {
        if (enabled)
        {
            widgetUnlock.setVisibility(View.VISIBLE);
        }
        else
        {
            widgetUnlock.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v)
    {
        // The click is only recorded as an entry/exit pair; nothing else happens.
        InteractionMonitoring.interactionEntry(
                LOG_TAG,
                InteractionMonitoring.InteractionSource.USER,
                "Click on active screen lock got intercepted");
        InteractionMonitoring.interactionExit(
                LOG_TAG,
                InteractionMonitoring.InteractionSource.USER);
    }
}
