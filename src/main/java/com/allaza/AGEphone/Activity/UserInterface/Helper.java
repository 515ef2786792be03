/*
 * Static helpers for views: fitting a text size into an available box, rounding image corners,
 * releasing an image view's drawable, and enabling or disabling a view tree. Text fitting has two
 * layers. The interface overload snapshots all inputs into a TextSizeData, compares it with the
 * component's stored snapshot, and only runs the measuring overload when something changed. It
 * then stores the new snapshot. The measuring overload resizes the TextView itself and reports
 * whether the final size fits.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextComponent;
import com.google.common.base.Objects;
import com.makeramen.roundedimageview.RoundedImageView;

public class Helper
{
    private static final String LOG_TAG = "Helper";

    /**
     * Returns true without measuring when the new snapshot equals the stored one. Otherwise it
     * delegates to the measuring overload and returns its result.
     */
    public static boolean adjustTextSizeToFitView(CustomTextComponent.CustomTextComponentInterface viewAsCustomTextComponentInterface)
    {
        //Calculate the current text size data
        TextSizeData newTextSizeData = new TextSizeData(
                viewAsCustomTextComponentInterface.getText().toString(),
                viewAsCustomTextComponentInterface.getPaint(),
                viewAsCustomTextComponentInterface.getAvailableWidth(),
                viewAsCustomTextComponentInterface.getAvailableHeightAboveBaseline(),
                viewAsCustomTextComponentInterface.getAvailableHeightBelowBaseline(),
                viewAsCustomTextComponentInterface.getMinimumTextSizeInPixels(),
                viewAsCustomTextComponentInterface.getMaximumTextSizeInPixels()
        );

        //Only update the text size if it is no to be different from the last text size
        if(newTextSizeData.equals(viewAsCustomTextComponentInterface.getCurrentTextSizeData()) == true)
        {
            //Text size is to be kept as before
            return true;
        }

        // The cast requires the component to be a TextView subclass. Otherwise a
        // ClassCastException is thrown here.
        boolean success = adjustTextSizeToFitView((TextView)viewAsCustomTextComponentInterface, viewAsCustomTextComponentInterface.getAvailableWidth(), viewAsCustomTextComponentInterface.getAvailableHeightAboveBaseline(), viewAsCustomTextComponentInterface.getAvailableHeightBelowBaseline(), viewAsCustomTextComponentInterface.getMinimumTextSizeInPixels(), viewAsCustomTextComponentInterface.getMaximumTextSizeInPixels());

        // Stored whether or not the fit succeeded, so a later call with unchanged inputs returns
        // true even if this fit failed.
        viewAsCustomTextComponentInterface.setCurrentTextSizeData(newTextSizeData);

        return success;
    }

    /**
     * Starts from an estimate based on the text's width-to-height ratio. It then steps the size
     * down or up in 1px steps until the fit changes, keeps 95% of the result and clamps it to the
     * min and max. The return value is whether width, ascent and descent all fit after that.
     */
    public static boolean adjustTextSizeToFitView(TextView textView, float availableWidth, float availableHeightAboveBaseline, float availableHeightBelowBaseline, int minTextSizeInPixel, int maxTextSizeInPixel)
    {
        // Ascent and descent are limited separately, but the estimate only uses their sum.
        float availableHeight = availableHeightAboveBaseline + availableHeightBelowBaseline;

        final String text = textView.getText().toString();
        final int textLength = text.length();

        float textSize = textView.getTextSize();

        //If text size is not jet defined, define it as the entire available height of the textView
        //at a starting point for further recalculations
        if(textSize < 1)
        {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, availableHeight);
        }

        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();

        //Estimate the textSize to fit at least the available width
        textPaint.getTextBounds(text, 0, textLength, bounds);
        // The bounds width is the text's rendered width at the current size, and descent plus
        // ascent is its line height. Their ratio is the width per pixel of height.
        float fontNativeWidth = bounds.width();
        float fontNativeHeight = textPaint.descent() + (-1 * textPaint.ascent());

        // Example: text 200px wide at a 50px line height gives a ratio of 4. With 120px available
        // width that is 30, and with 40px available height min(30, 40) = 30. For empty text the
        // ratio is 0, the float division gives Infinity, and the available height is used.
        textSize = Math.min((availableWidth / (fontNativeWidth / fontNativeHeight)), availableHeight);

        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //Down scale text size if it's still larger than the available space
        textPaint.getTextBounds(text, 0, textLength, bounds);
        float textWidth = bounds.width();
        float textAscent = -1 * textPaint.ascent();
        float textDescent = textPaint.descent();

        // If any dimension overflows, the size is stepped down; otherwise it is stepped up.
        if((textWidth > availableWidth) || (textAscent > availableHeightAboveBaseline) || (textDescent > availableHeightBelowBaseline))
        {
            // The textSize > 0 bound ends the loop at zero even when the text still does not fit.
            while(textSize > 0)
            {
                if((textWidth <= availableWidth) && (textAscent <= availableHeightAboveBaseline) && (textDescent <= availableHeightBelowBaseline))
                {
                    //Text size is now smaller than the available area -> finished
                    break;
                }

                // Each step shrinks by 1px and measures again, so the cost grows with the distance
                // from the estimate.
                textSize -= 1;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

                textPaint.getTextBounds(text, 0, textLength, bounds);
                textWidth = bounds.width();
                textAscent = -1 * textPaint.ascent();
                textDescent = textPaint.descent();
            }
        }
        //Up scale text size if it's to small to take advantage of the available space
        else
        {
            // Grows while all three dimensions are strictly below their limits, and stops at the
            // first size where any one reaches or exceeds its limit.
            while((textWidth < availableWidth) && (textAscent < availableHeightAboveBaseline) && (textDescent < availableHeightBelowBaseline))
            {
                textSize += 1;
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                textPaint.getTextBounds(text, 0, textLength, bounds);
                textWidth = bounds.width();
                textAscent = -1 * textPaint.ascent();
                textDescent = textPaint.descent();
            }

            //Correct for increasing beyond available area by one step (see above)
            textSize -= 1;
        }

        //Use only 95% of the maximum size that leads to filling the entire available area,
        //because this would mean that there is no padding at all between text and border
        textSize *= 0.95;

        // The min clamp runs before the max clamp, so if the minimum exceeds the maximum the
        // maximum wins: with min 12 and max 10 the result is 10. Example with no clamping: 40
        // after the 95% step becomes 38.
        if(textSize < minTextSizeInPixel)
        {
            textSize = minTextSizeInPixel;
        }
        if(textSize > maxTextSizeInPixel)
        {
            textSize = maxTextSizeInPixel;
        }

        //Finally, change the text size to the calculated value
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        //Measure the text with the final text size
        textPaint.getTextBounds(text, 0, textLength, bounds);
        // Measured again because clamping to the minimum can make the text overflow, which the
        // return value then reports.
        textWidth = bounds.width();
        textAscent = -1 * textPaint.ascent();
        textDescent = textPaint.descent();

        //Return whether the text fits into the available area in every dimension
        return ((textWidth <= availableWidth) && (textAscent <= availableHeightAboveBaseline) && (textDescent <= availableHeightBelowBaseline)) ? true : false;
    }

    /**
     * An immutable snapshot of one fit's inputs, used only to detect whether a refit is needed.
     */
    public static class TextSizeData
    {
        private String text;
        private Paint paint;
        private float availableWidth;
        private float availableHeightAboveBaseline;
        private float availableHeightBelowBaseline;
        private int minTextSizeInPixel;
        private int maxTextSizeInPixel;

        public TextSizeData(String text, Paint paint, float availableWidth, float availableHeightAboveBaseline, float availableHeightBelowBaseline, int minTextSizeInPixel, int maxTextSizeInPixel)
        {
            this.text = text;
            this.paint = paint;
            this.availableWidth = availableWidth;
            this.availableHeightAboveBaseline = availableHeightAboveBaseline;
            this.availableHeightBelowBaseline = availableHeightBelowBaseline;
            this.minTextSizeInPixel = minTextSizeInPixel;
            this.maxTextSizeInPixel = maxTextSizeInPixel;
        }

        @Override
        public int hashCode()
        {
            // Uses the same seven fields as equals, so equal snapshots hash equally.
            return Objects.hashCode(text, paint, availableWidth, availableHeightAboveBaseline, availableHeightBelowBaseline, minTextSizeInPixel, maxTextSizeInPixel);
        }

        @Override
        public boolean equals(Object other)
        {
            //Identity check beforehand for improved performance
            if(this == other)
            {
                return true;
            }
            if(other == null)
            {
                return false;
            }
            // Uses getClass instead of instanceof, so an instance of a subclass is never equal to
            // a TextSizeData.
            if(getClass() != other.getClass())
            {
                return false;
            }

            TextSizeData otherTextSizeData = (TextSizeData)other;
            // The float fields are boxed and compared with Float.equals, so NaN equals NaN while
            // 0.0 and -0.0 differ. The paint comparison depends on Paint's own equals.
            return Objects.equal(this.text, otherTextSizeData.text) &&
                   Objects.equal(this.paint, otherTextSizeData.paint) &&
                   Objects.equal(this.availableWidth, otherTextSizeData.availableWidth) &&
                   Objects.equal(this.availableHeightAboveBaseline, otherTextSizeData.availableHeightAboveBaseline) &&
                   Objects.equal(this.availableHeightBelowBaseline, otherTextSizeData.availableHeightBelowBaseline) &&
                   Objects.equal(this.minTextSizeInPixel, otherTextSizeData.minTextSizeInPixel) &&
                   Objects.equal(this.maxTextSizeInPixel, otherTextSizeData.maxTextSizeInPixel);
        }

        @Override
        public String toString()
        {
            // The paint is left out of the text, though equals compares it.
            return String.format(
                    "text: %s\n" +
                    "availableWidth: %.2f\n" +
                    "availableHeightAboveBaseline: %.2f\n" +
                    "availableHeightBelowBaseline: %.2f\n" +
                    "minTextSizeInPixel: %d\n" +
                    "maxTextSizeInPixel: %d\n",
                    text,
                    availableWidth,
                    availableHeightAboveBaseline,
                    availableHeightBelowBaseline,
                    minTextSizeInPixel,
                    maxTextSizeInPixel
            );
        }
    }

    /**
     * The 15dp radius is converted to screen pixels. RoundedImageView takes that radius directly.
     */
    public static void setRoundedCornerDrawable(ImageView view, Bitmap bitmap)
    {
        Resources resources = view.getContext().getResources();
        float cornerRadius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());

        if(view instanceof RoundedImageView)
        {
            RoundedImageView roundedImageView = (RoundedImageView)view;
            roundedImageView.setCornerRadius(cornerRadius);
            view.setImageBitmap(bitmap);
        }
        else
        {
            // A RoundedBitmapDrawable's radius is in bitmap pixels, so it is scaled by bitmap
            // width over measured view width. Example: 45px radius, 600px bitmap in a 300px view
            // gives 600 × 45 / 300 = 90.
            RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(resources, bitmap);
            roundedBitmapDrawable.setCornerRadius(bitmap.getWidth() * (cornerRadius / view.getMeasuredWidth()));
            view.setImageDrawable(roundedBitmapDrawable);
        }
    }

    /**
     * A null view is ignored. Otherwise the rounding is reset, any running animation is stopped,
     * and the drawable is detached before the image is cleared.
     */
    public static void cleanupImageViewDrawable(ImageView imageView)
    {
        if(imageView == null)
        {
            return;
        }

        if(imageView instanceof RoundedImageView)
        {
            //Ensure reset to non-rounded image drawable
            ((RoundedImageView)imageView).setCornerRadius(0);
        }

        Drawable rawDrawable = imageView.getDrawable();

        if(rawDrawable != null)
        {
            if(rawDrawable instanceof AnimationDrawable)
            {
                AnimationDrawable animationDrawable = (AnimationDrawable)rawDrawable;
                if(animationDrawable.isRunning())
                {
                    animationDrawable.stop();
                }
            }

            // Clearing the callback and unscheduling leaves the drawable with no link back to the
            // view.
            rawDrawable.setCallback(null);
            imageView.unscheduleDrawable(rawDrawable);
        }

        // Both setters are called with null to clear the image.
        imageView.setImageDrawable(null);
        imageView.setImageBitmap(null);
    }

    /**
     * Returns early when the view already has the requested state, so its children are only
     * visited when the view itself changes.
     */
    public static void setViewTreeEnabledState(View view, boolean enabled)
    {
        if(view.isEnabled() == enabled)
        {
            return;
        }

        view.setEnabled(enabled);

        if(view instanceof ViewGroup)
        {
            ViewGroup viewGroup = (ViewGroup)view;
            for(int index = 0; index < viewGroup.getChildCount(); index++)
            {
                // Recurses into each child, so nested groups are handled to any depth.
                setViewTreeEnabledState(viewGroup.getChildAt(index), enabled);
            }
        }
    }
}
