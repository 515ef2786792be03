/*
 * Base layout for the sub-views shown by TopAnimatorView, carrying a sub-view type and a default
 * priority fixed at construction. Its activation, priority and visibility hooks do nothing here,
 * so subclasses override only the ones they need.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;

public abstract class TopAnimatorSubView extends CustomLinearLayout {

    public void onGotActivated() {
    }

    public void onGotDeactivated() {
    }

    public void onPriorityChanged() {
    }

    public void onGettingInvisible() {
    }

    public void onGettingVisible() {
    }

    public int getDefaultPriority() {
        return defaultPriority;
    }

    public TopAnimatorView.SubViewType getSubViewType() {
        return subViewType;
    }

    /**
     * With this constructor the default priority stays 0 and the sub-view type stays null.
     */
    public TopAnimatorSubView(Context context) {
        super(context);
    }

    public TopAnimatorSubView(Context context, AttributeSet attrs, TopAnimatorView.SubViewType subViewType, int defaultPriority) {
        super(context, attrs);
        this.defaultPriority = defaultPriority;
        this.subViewType = subViewType;
    }

    private int defaultPriority;
    private TopAnimatorView.SubViewType subViewType;
}
