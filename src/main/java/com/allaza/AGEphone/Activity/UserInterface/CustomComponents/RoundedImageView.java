/*
 * Shows an image with rounded corners by erasing everything outside a rounded rectangle after the
 * image is drawn. The rectangle follows the padding and is rebuilt as a Path whenever the size or
 * the corner radius changes. onDraw lets the superclass draw the image and then paints that
 * inverted path with a clearing paint. On an opaque canvas, a layer with alpha is saved first so
 * the erased pixels can become transparent.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.view.ViewCompat;

import com.allaza.agephonelibrary.R;

/**
 * {@link android.widget.ImageView} with support for providing rounded corners.
 */
public class RoundedImageView extends CustomImageView
{
    // save flag used for saveLayerAlpha below API 26
    private static final int HAS_ALPHA_LAYER_SAVE_FLAG = 0x04;

    /**
     * Paint whose CLEAR transfer mode erases the pixels it covers instead of painting a color.
     */
    private Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Null until a size or a radius is set; onDraw skips the mask while it is null.
     */
    private Path maskPath;
    private int cornerRadius = 0;

    public RoundedImageView(Context context)
    {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs);

        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
        try
        {
            if (typedArray.hasValue(R.styleable.RoundedImageView_cornerRadius))
            {
                // The dimension is converted to whole pixels.
                this.cornerRadius = typedArray.getDimensionPixelSize(R.styleable.RoundedImageView_cornerRadius, 0);
            }
        }
        finally
        {
            typedArray.recycle();
        }

        // Renders the view in software, so the clearing paint works on the view's own pixels.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        if (this.cornerRadius > 0)
        {
            // Builds the path at once; before layout the size is 0, and onSizeChanged rebuilds it
            // later.
            setCornerRadius(this.cornerRadius);
        }
    }


    /**
     * Set the corner radius for this view
     *
     * @param cornerRadius the corner radius in pixels
     */
    public void setCornerRadius(int cornerRadius)
    {
        this.cornerRadius = cornerRadius;

        // Uses the current size, so a radius set before the first layout gives an empty rectangle
        // until onSizeChanged replaces the path.
        generateMaskPath(getWidth(), getHeight());

        invalidate();
    }

    /**
     * Get the corner radius for this view
     *
     * @return the corner radius in pixels
     */
    public int getCornerRadius()
    {
        return this.cornerRadius;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH)
    {
        super.onSizeChanged(w, h, oldW, oldH);

        if (w != oldW || h != oldH)
        {
            generateMaskPath(w, h);
        }
    }

    private void generateMaskPath(int w, int h)
    {
        maskPath = new Path();
        // The rectangle is inset by the padding, so the padding area is cleared as well as the
        // corners.
        maskPath.addRoundRect(new RectF(getPaddingLeft(),
                        getPaddingTop(),
                        w - getPaddingRight(),
                        h - getPaddingBottom()),
                cornerRadius,
                cornerRadius,
                Path.Direction.CW);

        // The inverse fill covers everything outside the rounded rectangle, which is exactly the
        // region to erase.
        maskPath.setFillType(Path.FillType.INVERSE_WINDING);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // An opaque canvas cannot hold transparent pixels, so a layer with alpha is saved first; a
        // radius of 0 skips both the layer and the mask.
        if (this.cornerRadius > 0 && canvas.isOpaque())
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                canvas.saveLayerAlpha(0f, 0f, canvas.getWidth(), canvas.getHeight(),
                        255);
            }
            else
            {
                // The following flag is missing from the official API
                canvas.saveLayerAlpha(0f, 0f, canvas.getWidth(), canvas.getHeight(),
                        255, HAS_ALPHA_LAYER_SAVE_FLAG);
            }
        }

        // default implementation
        super.onDraw(canvas);

        // restoring the canvas is not needed as onDraw() can not be called recursively

        if (this.cornerRadius > 0 && null != maskPath)
        {
            // Drawn after the image so the image's own corners are cleared.
            canvas.drawPath(maskPath, maskPaint);
        }
    }
}
