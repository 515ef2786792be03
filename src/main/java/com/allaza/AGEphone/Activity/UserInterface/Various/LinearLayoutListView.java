/*
 * Shows every item of an Adapter as a child of a linear layout, rebuilding the children whenever
 * the adapter reports a change.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Adapter;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A linear layout that creates one child view per adapter item, like a ListView without scrolling.
 */
public class LinearLayoutListView extends CustomLinearLayout
{
    @SuppressWarnings("unused")
    private final static String LOG_TAG = "LinearLayoutListView";

    public LinearLayoutListView(Context context)
    {
        super(context);
    }

    public LinearLayoutListView(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);
    }

    private Adapter adapter;
    private Observer observer = new Observer();

    /**
     * onChanged removes all children and then hands them back to the adapter in order as
     * convertView. With 3 children and 5 items, positions 0 to 2 get old views and 3 and 4 get
     * null, while children beyond the item count are dropped. onInvalidated only clears the
     * layout.
     */
    private class Observer extends DataSetObserver
    {
        @Override
        public void onChanged()
        {
            // reuse views
            List<View> reusableViews = new ArrayList<View>(getChildCount());
            for(int i = 0; i < getChildCount(); i++)
                reusableViews.add(getChildAt(i));
            removeAllViews();
            Iterator<View> viewIterator = reusableViews.iterator();

            for(int i = 0; i < adapter.getCount(); i++)
            {
                View view = null;

                if (viewIterator.hasNext())
                    view = viewIterator.next();

                addView(adapter.getView(i, view, LinearLayoutListView.this));
            }

            super.onChanged();
        }

        @Override
        public void onInvalidated()
        {
            removeAllViews();

            super.onInvalidated();
        }
    }

    /**
     * Moves the observer from the old adapter to the new one and fills the layout at once, without
     * waiting for a change event.
     */
    public void setAdapter(Adapter adapter)
    {
        if(this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);

        this.adapter = adapter;
        this.adapter.registerDataSetObserver(observer);
        observer.onChanged();
    }
}
