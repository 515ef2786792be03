package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomViewFlipper;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

/**
 * Shows one text view per non-empty string and flips between them only when there are at least
 * two.
 */
public class TextViewFlipper extends CustomViewFlipper
{
    // messages for event handler
    private static final int MESSAGE_UPDATE_ITEM_VIEWS = 0;

    // member variables
    private int itemLayoutId;
    private CharSequence[] textArray;
    private boolean isFlippingPrevious;

    // event handler
    private Handler mainThreadHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            updateItemViews();
        }
    };

    public TextViewFlipper(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // init members
        itemLayoutId = -1;
        // An empty array lets the first update run even when no textArray attribute is given.
        textArray = new String[0];
        isFlippingPrevious = true;

        // get attribute values
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.com_allaza_AGEphone_Activity_UserInterface_Various_TextViewFlipper);

        // -1 marks an absent attribute.
        int arraySourceId = typedArray.getResourceId(R.styleable.com_allaza_AGEphone_Activity_UserInterface_Various_TextViewFlipper_textArray, -1);
        if (arraySourceId != -1)
        {
            textArray = StringFormatter.getStringArray(arraySourceId);
        }

        itemLayoutId = typedArray.getResourceId(R.styleable.com_allaza_AGEphone_Activity_UserInterface_Various_TextViewFlipper_itemLayout, -1);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        isFlippingPrevious = isAutoStart(); // starting of flipping is used as default value for the flipping state of next call of 'setTextArray' method
        setTextArray(textArray);
    }

    public void setTextArray(CharSequence[] newTextArray)
    {
        // save flipping state from previous calls of this method if the text array is (valid and) longer than 1
        if (getValidTextArrayLength() > 1)
        {
            isFlippingPrevious = isFlipping();
        }

        // asynchronously update item views
        textArray = newTextArray;
        // Only one update is queued at a time. Several calls before it runs cause a single rebuild
        // with the latest array, on the main thread.
        if (!mainThreadHandler.hasMessages(MESSAGE_UPDATE_ITEM_VIEWS))
        {
            mainThreadHandler.sendEmptyMessage(MESSAGE_UPDATE_ITEM_VIEWS);
        }
    }

    private void updateItemViews()
    {
        removeAllViewsInLayout();

        for(CharSequence text : textArray)
        {
            // don't add empty views
            if (text == null || text.length() == 0)
            {
                continue;
            }

            CustomTextView itemView;

            // inflate item view
            if (itemLayoutId != -1)
            {
                // The item layout's root must be a CustomTextView.
                itemView = (CustomTextView)View.inflate(getContext(), itemLayoutId, null);
            }
            else
            {
                itemView = (CustomTextView)View.inflate(getContext(), R.layout.view_text_flipper_item_default, null);
            }

            // setup item view
            itemView.setText(text);

            // add item view
            addView(itemView);
        }

        // (de)activate automatic flipping
        updateFlipping();
    }

    private int getValidTextArrayLength()
    {
        if (textArray == null)
        {
            return 0;
        }

        // count array elements that are valid (= not null or length >0)
        int validCount = 0;

        for(CharSequence text : textArray)
        {
            if(text != null && text.length() != 0)
            {
                validCount++;
            }
        }

        return validCount;
    }

    private void updateFlipping()
    {
        // Flipping starts only if it was wanted before; with fewer than two items it is always
        // stopped.
        if (getValidTextArrayLength() > 1)
        {
            // start flipping if it is not already active
            if (!isFlipping() && isFlippingPrevious)
            {
                startFlipping();
            }
        }
        else
        {
            // stop flipping if it is active
            if (isFlipping())
            {
                stopFlipping();
            }
        }
    }
}
