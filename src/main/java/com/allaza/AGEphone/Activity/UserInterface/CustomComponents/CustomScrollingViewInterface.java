/*
 * Declares what a scroll listener can ask of a scrolling view. The bounds and child getters match
 * View and ViewGroup signatures, so CustomScrollView meets them by inheritance.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.view.View;

public interface CustomScrollingViewInterface {

    /**
     * This is public here, so an implementing View has to widen its protected onScrollChanged.
     */
    public void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);

    public int getLeft();

    public int getTop();

    public int getWidth();

    public int getHeight();

    public View getChildAt(int index);

    public void addOnScrollChangedListener(CustomScrollView.OnScrollChangedListener onScrollChangedListener);

    public void removeOnScrollChangedListener(CustomScrollView.OnScrollChangedListener onScrollChangedListener);
}
