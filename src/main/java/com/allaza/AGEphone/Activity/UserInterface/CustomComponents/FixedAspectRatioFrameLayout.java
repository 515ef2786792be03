/*
 * Lays out its children in a frame whose width-to-height ratio is fixed, taken from a constructor
 * argument or from layout attributes. onMeasure shrinks the offered area to the largest box with
 * that ratio and hands both sizes to FrameLayout as exact measurements.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.FrameLayout;

import com.allaza.agephonelibrary.R;

/**
 * FrameLayout that ensures its aspect ratio.
 */
public class FixedAspectRatioFrameLayout extends FrameLayout
{
    /**
     * Width divided by height; 1 gives a square.
     */
    private float aspectRatio = 1.0f;

    public FixedAspectRatioFrameLayout(Context context)
    {
        super(context);
    }

    public FixedAspectRatioFrameLayout(final Context context, final float aspectRatio)
    {
        super(context);

        this.aspectRatio = aspectRatio;
    }

    public FixedAspectRatioFrameLayout(final Context context, final int aspectRatioWidth, final int aspectRatioHeight)
    {
        super(context);

        // Both values are cast to float first so the fraction is kept; for example, 4 and 3 give
        // 1.333.
        this.aspectRatio = (float) aspectRatioWidth / (float) aspectRatioHeight;
    }

    public FixedAspectRatioFrameLayout(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);

        initialize(context, attrs);
    }

    private void initialize(final Context context, final AttributeSet attrs)
    {
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.FixedAspectRatioFrameLayout);

        try
        {

            // A single aspectRatio attribute takes precedence over the width and height pair; the
            // pair needs both parts, otherwise inflation fails.
            if (array.hasValue(R.styleable.FixedAspectRatioFrameLayout_aspectRatio))
            {
                this.aspectRatio = array.getFloat(R.styleable.FixedAspectRatioFrameLayout_aspectRatio, 4.0f);
            }
            else if (array.hasValue(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth) &&
                    array.hasValue(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight))
            {
                this.aspectRatio = (float) array.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioWidth, 1) /
                        (float) array.getInt(R.styleable.FixedAspectRatioFrameLayout_aspectRatioHeight, 1);
            }
            else
            {
                throw new InflateException("You have to provide the aspect ratio for this component");
            }
        }
        finally
        {
            // Recycled even when the exception above is thrown.
            array.recycle();
        }
    }

    public FixedAspectRatioFrameLayout(final Context context, final AttributeSet attrs, final int defStyle)
    {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec)
    {
        // Only the sizes are used; the measure modes are ignored.
        final int inWidth = MeasureSpec.getSize(widthMeasureSpec);
        final int inHeight = MeasureSpec.getSize(heightMeasureSpec);

        // Starts from the full height. Example: a ratio of 16/9 in a 1000 by 900 area gives a
        // width of 1600, which is too wide, so the width becomes 1000 and the height 562.
        int outWidth = (int) (inHeight * this.aspectRatio);
        int outHeight = inHeight;

        // fit the height to the width
        if (outWidth > inWidth && inWidth > 0)
        {
            // Only a positive offered width limits the result; a width of 0 leaves the size
            // derived from the height.
            outWidth = inWidth;
            outHeight = (int) (inWidth / this.aspectRatio);
        }

        // now you have the means to call the superclass to finish the job
        super.onMeasure(MeasureSpec.makeMeasureSpec(outWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(outHeight, MeasureSpec.EXACTLY));
    }

    public float getAspectRatio()
    {
        return this.aspectRatio;
    }
}
