/*
 * Spinner that joins the shared custom-component scheme and passes item selections to an outside
 * listener. The constructor makes the spinner its own framework listener. setSelection then works
 * as a small state machine: a change sets isBusy, the following onItemSelected or
 * onNothingSelected clears it, and calls that arrive meanwhile are queued as Runnables and run one
 * at a time after each callback. A silent selection sets isSilent so that the next selection
 * callback is swallowed, not passed on to the listener or the user-interaction listener.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import static com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.adjustLayoutParams;
import static com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.applyEnabledStateChangeToBackground;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentDefaultImplementationHandler;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentInterface;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent.CustomComponentUserInteractionListener;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;

import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Spinner that queues setSelection() calls while a selection is pending and can optionally
 * suppress the resulting selection callback.
 */
public class CustomSpinner extends Spinner implements CustomComponentInterface, android.widget.AdapterView.OnItemSelectedListener {
    private static final String LOG_TAG = "CustomSpinner";
    /**
     * Always created in initialize() rather than from attributes; it answers the
     * suggested-minimum-size queries.
     */
    private CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;
    
    /**
     * Set only by a silent setSelection that changes the selection; cleared by the next selection
     * callback.
     */
    private boolean isSilent = false;
    /**
     * The outside listener; the framework-level listener is always this spinner.
     */
    private AdapterView.OnItemSelectedListener onItemSelectedListener = null;
    private CustomComponentUserInteractionListener customComponentUserInteractionListener = null;
    
    /**
     * True from a changing setSelection until onItemSelected or onNothingSelected; while it is
     * true, new selections are queued instead of applied.
     */
    private volatile boolean isBusy = false;
    /**
     * The default LinkedBlockingQueue constructor has no practical capacity limit, so offer()
     * succeeds here.
     */
    private Queue<Runnable> queue = new LinkedBlockingQueue<Runnable>();

    int minimumWidth = 0;
    int minimumHeight = 0;
    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;

    public CustomSpinner(Context context, AttributeSet attr) {
        super(context, attr);
        initialize();
    }

    public CustomSpinner(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
        initialize();
    }

    /**
     * The prompt is set before initialize(), which reads it back and rewrites it.
     */
    public CustomSpinner(Context context, String prompt) {
        super(context);
        setPrompt(prompt);
        initialize();
    }

    private void initialize() {
        customComponentDefaultImplementationHandler = new CustomComponentDefaultImplementationHandler(this);
        
        isSilent = false;
        onItemSelectedListener = null;
        // super is used because this class's own setOnItemSelectedListener only stores an outside
        // listener; the spinner therefore receives every selection first and decides whether to
        // pass it on.
        super.setOnItemSelectedListener(this);       
        // The current prompt is passed through StringFormatter's key replacement; a null prompt
        // becomes an empty string.
        String prompt = (getPrompt() != null) ? StringFormatter.replaceFormatterKeysWithFormatterValues(getPrompt().toString()) : "";
        setPrompt(prompt);
    }
    
    @Override
    public void onViewOpen() {

    }

    @Override
    public void onViewClose() {
        // On close, the spinner calls the superclass's detach handler and then its attach handler,
        // in that order.
        super.onDetachedFromWindow();
        super.onAttachedToWindow();
    }    
    
    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // params are adjusted before super, so the framework keeps the adjusted values.
        adjustLayoutParams(this, params);
        super.setLayoutParams(params);
    }

    @Override
    public void setMinimumWidthOfComponent(int minWidth) {
        // The value is sent to the framework and also kept for getMinimumWidthOfComponent.
        super.setMinimumWidth(minWidth);
        minimumWidth = minWidth;
    }

    @Override
    public void setMinimumHeightOfComponent(int minHeight) {
        super.setMinimumHeight(minHeight);
        minimumHeight = minHeight;
    }

    @Override
    public int getMinimumWidthOfComponent() {
        return minimumWidth;
    }

    @Override
    public int getMinimumHeightOfComponent() {
        return minimumHeight;
    }

    @Override
    public boolean useAlphaReductionInDisabledState() {
        return usesAlphaReductionInDisabledState;
    }

    @Override
    public int alphaValueInDisabledState() {
        return alphaValueInDisabledState;
    }

    @Override
    public void setAlphaValueInDisabledState(int alpha) {
        // Setting an alpha switches background handling on for later enable changes.
        usesAlphaReductionInDisabledState = true;
        alphaValueInDisabledState = alpha;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // This is read before super.setEnabled, because isEnabled() reflects the new state
        // afterwards.
        boolean enabledStateChanged = (isEnabled() != enabled);
        super.setEnabled(enabled);

        if (enabledStateChanged && usesAlphaReductionInDisabledState) {
            applyEnabledStateChangeToBackground(this, enabled);
        }
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public void setOnItemSelectedListener(AdapterView.OnItemSelectedListener listener) {
        // This does not reach the framework; the listener is stored and called from onItemSelected
        // and onNothingSelected.
        onItemSelectedListener = listener;
    }

    @Override
    public void setSelection(int position) {
        // A public selection is never silent and animates by default.
        setSelection(false, true, position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        setSelection(false, animate, position);
    }

    /**
     * Silent variants: the change is applied, but the callback it causes is not passed on.
     */
    public void setSelectionSilent(int position, boolean animate) {
        setSelection(true, animate, position);
    }

    public void setSelectionSilent(int position) {
        setSelection(true, true, position);
    }

    private void setSelection(final boolean silent, final boolean animate, final int position) {
        ManagedLog.i(LOG_TAG, "setSelection() silent:" + silent + ", animate:" + animate + ", position:" + position);
        ManagedLog.i(LOG_TAG, "setSelection() this.isBusy:" + isBusy);
        // While a change is pending, the call is stored and replayed later; for example,
        // setSelection(4) while busy runs after the next callback.
        if (isBusy) {
            queueCommand(silent, animate, position);
        } else {
            int currentPosition = getSelectedItemPosition();
            long currentItemId = getItemIdAtPosition(currentPosition);
            long targetItemId = getItemIdAtPosition(position);

            ManagedLog.i(LOG_TAG, "setSelection() currentItemId:" + currentItemId + ", targetItemId:" + targetItemId);
            ManagedLog.i(LOG_TAG, "setSelection() current:" + currentPosition + ", target:" + position);

            // Same position and same item id means nothing changes and no callback would clear
            // isBusy, so the next queued command runs right away.
            if ((currentPosition == position) && (currentItemId == targetItemId)) {
                dequeueAndRunCommand();
            } else {
                // Marked busy before the change, so calls that the following callback triggers are
                // queued.
                isBusy = true;

                ManagedLog.i(LOG_TAG, "setSelection() silent:" + silent);
                if (silent) {
                    // The next onItemSelected or onNothingSelected consumes this flag.
                    isSilent = true;
                    ManagedLog.i(LOG_TAG, "setSelection() was called. itemId will change. setting spinner to silent.");
                } else {
                    ManagedLog.i(LOG_TAG, "setSelection() was called. itemId will not change.");
                }

                // Layout is rerun at the spinner's current bounds right after the selection
                // changes.
                super.setSelection(position, animate);               
                layout(getLeft(), getTop(), getRight(), getBottom());             
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
        ManagedLog.i(LOG_TAG, "onItemSelected() position:" + position + ", id:" + id + ", this.isSilent:" + isSilent);
        // Example: with position 1 selected, setSelectionSilent(3) sets isSilent, and the
        // resulting callback arrives here, clears the flag and notifies no one.
        if (false == isSilent) {
            if (customComponentUserInteractionListener != null) {
                customComponentUserInteractionListener.handleCustomComponentUserInteraction(this);
            }            
            if (onItemSelectedListener != null) {
                ManagedLog.d(LOG_TAG, "onItemSelected() will be relayed to the user's listener");
                onItemSelectedListener.onItemSelected(parent, v, position, id);
            } else {
                ManagedLog.d(LOG_TAG, "onItemSelected() no listener is registered");
            }
        } else {
            isSilent = false;
            ManagedLog.d(LOG_TAG, "onItemSelected() event was intercepted because it was caused by a call to setSelectionSilent(), not by a user action.");
        }
        // The busy state is cleared before dequeuing, so the queued setSelection applies its
        // change instead of being queued again.
        isBusy = false;
        dequeueAndRunCommand();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        if (onItemSelectedListener != null) {
            ManagedLog.d(LOG_TAG, "onNothingSelected() will be relayed to the user's listener");
            onItemSelectedListener.onNothingSelected(parent);
        } else {
            ManagedLog.d(LOG_TAG, "onNothingSelected() no listener is registered");
        }
        // Both flags are reset here as well, so a silent request that ends with no item selected
        // does not swallow a later user selection.
        isSilent = false;
        isBusy = false;
        dequeueAndRunCommand();
    }
    
    public void setCustomComponentUserInteractionListener(final CustomComponentUserInteractionListener customComponentUserInteractionListener) {
        this.customComponentUserInteractionListener = customComponentUserInteractionListener;
    }

    private boolean queueCommand(final boolean silent, final boolean animate, final int position) {
        // The Runnable captures the three arguments and simply repeats the private setSelection
        // call later.
        boolean offerResult = queue.offer(new Runnable() {
            @Override
            public void run() {
                setSelection(silent, animate, position);
            }
        });
        ManagedLog.d(LOG_TAG, "setSelection() QUEUE result:" + offerResult);
        return offerResult;
    }

    private void dequeueAndRunCommand() {
        // poll() returns null on an empty queue, which ends the chain. Each command that is run
        // may itself run the next one when it causes no change.
        Runnable runnable = queue.poll();
        boolean pollResult = (runnable != null);
        ManagedLog.d(LOG_TAG, "setSelection() DEQUEUE result:" + pollResult);
        if (pollResult) {
            runnable.run();
        }
    }

    @Override
    public void setCustomComponentDefaultImplementationHandler(
            CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler) {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        // The handler computes the value; getSuperSuggestedMinimumWidth still returns the
        // framework's own figure.
        return customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperSuggestedMinimumWidth() {
        return super.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperMinimumWidth() {
        return super.getMinimumWidth();
    }

    @Override
    public int getSuggestedMinimumHeight() {
        return customComponentDefaultImplementationHandler.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperSuggestedMinimumHeight() {
        return super.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperMinimumHeight() {
        return super.getMinimumHeight();
    }
}
