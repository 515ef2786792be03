/*
 * A horizontal or vertical row of mutually exclusive state buttons, each keyed by a string state
 * taken from the child's tag or, failing that, its text. Children declared in the layout are
 * registered in onFinishInflate, and addState can add more later. Every click and every
 * changeState call goes through onStateChange, which stores the state, updates every registered
 * button and notifies the single listener. The state-to-view mapping keeps buttons in insertion
 * order and is shared by lookups and by that update loop. The initial state, from the XML
 * attribute or else the first child, is only applied when onViewOpen runs.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomComponent;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;

public class StateSwitcher extends CustomLinearLayout
{
    private final static String LOG_TAG = "StateSwitcher";

    /**
     * Stays null until onFinishInflate finds at least one child; after that it holds the last
     * state passed to onStateChange.
     */
    private String currentState = null;
    /**
     * Set from the initialState XML attribute, from the first child's state, or by
     * setInitialState; only applied by onViewOpen.
     */
    private String initialState = null;
    private MappingStateToButton mappingStateToButton = new MappingStateToButton();

    /**
     * Keeps two parallel lists, so index i of stateList always belongs to index i of viewList;
     * every put and clear touches both lists together to keep them aligned.
     */
    private class MappingStateToButton
    {
        private LinkedList<String> stateList = new LinkedList<String>();
        private LinkedList<View> viewList = new LinkedList<View>();

        public void put(String state, View view)
        {
            stateList.add(state);
            viewList.add(view);
        }

        /**
         * Index must lie between 0 and the current size, otherwise LinkedList throws
         * IndexOutOfBoundsException.
         */
        public void put(int index, String state, View view)
        {
            stateList.add(index, state);
            viewList.add(index, view);
        }

        public void clear()
        {
            stateList.clear();
            viewList.clear();
        }

        /**
         * Linear search that returns the first view whose state matches, so with duplicate states
         * the earlier button wins; an unknown state gives null.
         */
        public View getViewOfState(String state)
        {
            int index = stateList.indexOf(state);
            if(index < 0)
                return null;

            return viewList.get(index);
        }
    }

    int minimumWidth = 0;
    int minimumHeight = 0;

    /**
     * Carries no arguments, so a listener reads the new value through getCurrentState.
     */
    public interface OnStateChangedListener
    {
        public void onStateChanged();
    }
    private OnStateChangedListener onStateChangedListener;

    public StateSwitcher(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.com_allaza_AGEphone_Activity_UserInterface_Various_StateSwitcher);
        // Without the attribute initialState stays null and onFinishInflate falls back to the
        // first child's state.
        if (typedArray.hasValue(R.styleable.com_allaza_AGEphone_Activity_UserInterface_Various_StateSwitcher_initialState))
            this.initialState = typedArray.getString(R.styleable.com_allaza_AGEphone_Activity_UserInterface_Various_StateSwitcher_initialState);

        typedArray.recycle();
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // add switch buttons
        int numberOfButtons = super.getChildCount();
        if (numberOfButtons > 0)
        {
            for( int i = 0; i < numberOfButtons; i++)
            {
                View switchButton = super.getChildAt(i);
                String tag;

                // The cast means a tag that is not a String makes inflation fail with a
                // ClassCastException.
                tag = (String)switchButton.getTag();
                if (tag == null)
                {
                    // Untagged TextViews, which includes Buttons, use their displayed text as the
                    // state and store it as the tag, because onStateChange compares tags.
                    if (switchButton instanceof TextView)
                    {
                        TextView textView = (TextView)switchButton;
                        tag = textView.getText().toString();
                        switchButton.setTag(tag);
                    }
                }

                if (tag == null)
                {
                    // A child with no tag that is not a TextView cannot be given a state, so
                    // inflation is aborted.
                    throw new InflateException("You have to provide a tag for the StateSwitcher child");
                }

                // Copied into a final local so that each click listener keeps its own child's
                // state.
                final String state = tag;

                // handle clicks and add to mapping
                switchButton.setOnClickListener(new OnClickListener()
                {
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "State switcher sub view was activated");
                        StateSwitcher.this.onStateChange(state);                  
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                this.mappingStateToButton.put(state, switchButton);
            }

            // set default selection
            if (this.initialState != null)
            {
                this.currentState = this.initialState;
            }
            else
            {
                // Safe to call getFirst here, since the loop above has put numberOfButtons, which
                // is at least one, entries into the mapping.
                this.initialState = this.mappingStateToButton.stateList.getFirst();
                this.currentState = this.initialState;
            }
        }
    }

    public String getCurrentState()
    {
        return this.currentState;
    }

    /**
     * Creates a button from the shared button layout, using the state both as its visible text and
     * as the tag that onStateChange compares against.
     */
    private Button prepareSwitchButton(final String state)
    {
        // create and setup buttons
        Button newSwitchButton = (Button)inflate(getContext(), R.layout.view_state_switcher_button, null);
        newSwitchButton.setText(state);
        newSwitchButton.setTag(state);

        // set callback
        newSwitchButton.setOnClickListener(new OnClickListener()
        {
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "State switcher button was activated");
                onStateChange(state);
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        return newSwitchButton;
    }

    /**
     * Empties the mapping before removing the child views, so lookups stop finding the buttons;
     * currentState and initialState are left unchanged.
     */
    public void dispose()
    {
        this.mappingStateToButton.clear();
        removeAllViews();
    }

    /**
     * Index places the button both in the mapping and among the child views, so both orders stay
     * the same only while all children were added through this class.
     */
    public void addState(String state, int index)
    {
        addSwitchButton(state, index);
    }

    public void addState(String state)
    {
        addSwitchButton(state);
    }

    private void addSwitchButton(String state)
    {
        // create and setup buttons
        Button newSwitchButton = prepareSwitchButton(state);

        // add button
        this.mappingStateToButton.put(state, newSwitchButton);
        // Equal weight of 1.0 makes every button take an equal share of the space along the
        // layout's orientation.
        addView(newSwitchButton, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
    }

    private void addSwitchButton(String state, int index)
    {
        // create and setup buttons
        Button newSwitchButton = prepareSwitchButton(state);

        // add button
        this.mappingStateToButton.put(index, state, newSwitchButton);
        addView(newSwitchButton, index, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1.0f));
    }

    public void changeState(String state)
    {
        // Unknown states, including null, are ignored silently, so neither the buttons nor the
        // listener change.
        if (this.mappingStateToButton.stateList.contains(state) == false)
        {
            return;
        }
        onStateChange(state);
    }

    public void setInitialState(String state)
    {
        // An unknown state is only reported; it is still stored, and onViewOpen will then ignore
        // it through changeState.
        if (this.mappingStateToButton.getViewOfState(state) == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Unknown default state");
        }

        this.initialState = state;
    }

    // function called, when the state will be changed (by clicking on a button ...)
    private void onStateChange(String state)
    {
        // The chosen button becomes non-clickable so it cannot be picked again, while every other
        // button is made clickable again; the two groups also get opposite selected flags.
        this.currentState = state;

        // update selection and clickability
        for (View view : this.mappingStateToButton.viewList)
        {
            // Relies on every mapped view having a non-null tag, which onFinishInflate and
            // prepareSwitchButton both ensure.
            if (view.getTag().equals(state))
            {
                view.setSelected(false);
                view.setClickable(false);
            }
            else
            {
                view.setSelected(true);
                view.setClickable(true);
            }
        }

        // inform listener
        if (this.onStateChangedListener != null)
        {
            // Called even when the new state equals the current one, for example when onViewOpen
            // reapplies the initial state.
            this.onStateChangedListener.onStateChanged();
        }
    }

    public void setOnStateChangedListener(OnStateChangedListener listener)
    {
        this.onStateChangedListener = listener;
    }

    @Override
    public void onViewOpen()
    {
        // Each time the view opens it returns to the initial state rather than keeping the last
        // choice; if initialState is null or unknown, nothing happens.
        changeState(this.initialState);
    }

    @Override
    public void onViewClose()
    {
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        // Lets the shared CustomComponent helper adjust the params before the layout stores them.
        CustomComponent.adjustLayoutParams(this, params);

        super.setLayoutParams(params);
    }

    @Override
    public void setMinimumWidthOfComponent(int minimumWidthInPixels)
    {
        super.setMinimumWidthOfComponent(minimumWidthInPixels);
        // Kept locally because the getters below return these values instead of asking the
        // superclass.
        minimumWidth = minimumWidthInPixels;
    }

    @Override
    public void setMinimumHeightOfComponent(int minimumHeightInPixels)
    {
        super.setMinimumHeightOfComponent(minimumHeightInPixels);
        minimumHeight = minimumHeightInPixels;
    }

    @Override
    public int getMinimumWidthOfComponent()
    {
        return minimumWidth;
    }

    @Override
    public int getMinimumHeightOfComponent()
    {
        return minimumHeight;
    }

    /**
     * Returns null for an unknown state; with duplicate states it returns the first matching
     * button.
     */
    public View getMappingStateButton(String mappingState)
    {
        return this.mappingStateToButton.getViewOfState(mappingState);
    }
}
