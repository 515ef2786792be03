/*
 * The top-level frame of the user interface, built on CustomFrameLayout. All three constructors
 * call initialize, and printViewTree passes this view and its context to
 * UserInterface.printViewTree to dump the hierarchy below it.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomFrameLayout;

public class RootView extends CustomFrameLayout
{
    private static final String LOG_TAG = "RootView";

    public RootView(Context context) {
        super(context);

        initialize();
    }

    public RootView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public RootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialize();
    }

    /**
     * This is empty, but every constructor calls it, so setup placed here runs however the view is
     * created.
     */
    private void initialize()
    {
    }

    public void printViewTree()
    {
        UserInterface.printViewTree(getContext(), this);
    }
}
