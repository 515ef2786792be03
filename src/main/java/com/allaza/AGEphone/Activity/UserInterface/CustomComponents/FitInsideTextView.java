/*
 * Draws one line of text scaled to fill the padded area of the view. The size is capped at a
 * maximum, and if it would fall below a minimum the text is drawn at that minimum and cut off with
 * an ellipsis. Text, typeface and layout changes all go through onCalculationParameterChanged,
 * which runs calculateTextSize only while the view is both attached and VISIBLE; otherwise it sets
 * a flag so the work is done once the view becomes visible. calculateTextSize fills visibleText,
 * textBounds and centeredTextBounds. applyGravityToTextPosition turns these into the baseline
 * origin gravityTextPosition, and onDraw only draws visibleText at that point.
 */
package com.allaza.AGEphone.Activity.UserInterface.CustomComponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.agephonelibrary.R;
import com.google.common.base.Objects;

public class FitInsideTextView extends TextView implements CustomComponent.CustomComponentInterface
{
    private static final String LOG_TAG = FitInsideTextView.class.getSimpleName();

    // For debugging purposes only
    private static final boolean SHOW_DEBUG_LINES = false;

    /**
     * Multiplies the fitted size in calculateTextSize; at 1 the text keeps exactly the size given
     * by the measured ratio.
     */
    private static final float TEXT_SIZE_ADJUSTMENT = 1f;

    /**
     * Full text as last set by onTextChanged or updateText; new text is compared against it so
     * unchanged text triggers no recalculation.
     */
    private String text;
    /**
     * Text that onDraw actually draws, either text itself or its ellipsized form; it starts empty,
     * so nothing is drawn before the first calculation.
     */
    private String visibleText = "";

    /**
     * The TextView's own paint, set in initialize(), so every size set on it during calculation is
     * also what getTextSize reports.
     */
    private TextPaint textPaint;
    /**
     * Bounds of visibleText at the final size, relative to the baseline origin; its left and
     * bottom are the glyph offsets that applyGravityToTextPosition subtracts.
     */
    private Rect textBounds = new Rect();

    /**
     * Box the text would occupy if centered in the padded area, in view coordinates; gravity
     * handling reuses its width and height, and its edges for centered gravity.
     */
    private Rect centeredTextBounds = new Rect();
    private Point centeredTextPosition = new Point();

    /**
     * Upper limit for the fitted text size; larger calculated sizes are clamped to it.
     */
    private int maximumTextSizeInPixels;

    /**
     * Width and height of the padded content area, each reduced by one pixel and never negative,
     * set in onLayout.
     */
    private Point availableSize = new Point();

    /**
     * Box of the text after horizontal and vertical gravity are applied, in view coordinates.
     */
    private Rect gravityTextBounds = new Rect();
    /**
     * Baseline origin handed to drawText in onDraw.
     */
    private Point gravityTextPosition = new Point();

    /**
     * Fitted sizes below this are raised to it, and the text is then ellipsized to the available
     * width.
     */
    private int minimumTextSizeInPixels;

    private Paint helperPaint = null;

    // handling of hiding and showing the view
    private boolean isAttached = false;
    /**
     * True while the last visibility reported to onVisibilityChanged was VISIBLE; INVISIBLE and
     * GONE both clear it.
     */
    private boolean isInVisibleState = true;

    /**
     * Combined state of isAttached and isInVisibleState, kept current by
     * onVisibilityParameterChanged.
     */
    private boolean isVisible = false;
    // used to update the text size calculation when the view was not visible during text size update
    // calculations were shifted to save performance
    private boolean doRecalculateOnBecomingVisible = false;

    /**
     * Inputs of a size calculation; when the current inputs equal the stored ones,
     * calculateTextSize keeps the previous size and visibleText.
     */
    private static class CalculationParameters
    {
        public String text = "";
        public int availableWidth = 0;
        public int availableHeight = 0;
        public Typeface typeface = null;

        @Override
        public int hashCode()
        {
            // Hashes the same four fields that equals compares, so equal objects give equal hash
            // codes.
            return Objects.hashCode(text, availableWidth, availableHeight, typeface);
        }

        @Override
        public boolean equals(final Object obj)
        {
            if (this == obj)
            {
                return true;
            }

            if (null == obj || getClass() != obj.getClass())
            {
                return false;
            }

            final CalculationParameters other = (CalculationParameters) obj;

            // True only when all four fields match; the int fields are boxed for Objects.equal and
            // compared by value.
            return !(!Objects.equal(text, other.text) ||
                    !Objects.equal(availableWidth, other.availableWidth) ||
                    !Objects.equal(availableHeight, other.availableHeight) ||
                    !Objects.equal(typeface, other.typeface));

        }

        /**
         * Copies field values, so lastCalculationParameters stays a separate object while
         * currentCalculationParameters is refilled on each calculation.
         */
        public void updateTo(final CalculationParameters other)
        {
            this.text = other.text;
            this.availableWidth = other.availableWidth;
            this.availableHeight = other.availableHeight;
            this.typeface = other.typeface;
        }
    }

    /**
     * Refilled from the current state before each comparison.
     */
    private CalculationParameters currentCalculationParameters = new CalculationParameters();
    /**
     * Inputs of the last completed measurement.
     */
    private CalculationParameters lastCalculationParameters = new CalculationParameters();

    //======================================================================================================================
    //  custom component features
    //======================================================================================================================
    private int minimumWidth = 0;
    private int minimumHeight = 0;

    private boolean usesAlphaReductionInDisabledState = false;
    private int alphaValueInDisabledState = 255;

    /**
     * Answers the suggested minimum width and height requests further down.
     */
    private CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler;

    //======================================================================================================================
    //  Constructors
    //======================================================================================================================
    public FitInsideTextView(Context context)
    {
        super(context);

        // No attributes are read on this path, so both text size limits keep their default of
        // zero.
        initialize();
    }

    public FitInsideTextView(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Attribute checks and text size limits come first, then the shared setup in initialize().
        initialize(context, attrs);
    }

    public FitInsideTextView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);

        initialize(context, attrs);
    }

    public FitInsideTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);

        initialize(context, attrs);
    }

    //======================================================================================================================
    //  initializer
    //======================================================================================================================
    private static final String ANDROID_NAMESPACE = "http://schemas.android.com/apk/res/android";
    private static final String APP_NAMESPACE = "http://schemas.android.com/apk/res-auto";

    /**
     * Validates the layout attributes, then derives minimumTextSizeInPixels and
     * maximumTextSizeInPixels. For each limit, an absolute pixel value wins over a factor of the
     * display height, which wins over a factor of the display width. Giving several definitions
     * only logs a warning.
     */
    private void initialize(final Context context, final AttributeSet attributeSet)
    {
        // Perform some sanity checks
        if (false == super.isInEditMode())
        {
            // Checks run only outside the layout editor preview. A missing attribute reads as -1,
            // the value of MATCH_PARENT, so it passes both WRAP_CONTENT checks.
            final int defaultValue = -1;

            final int layoutWidth = attributeSet.getAttributeIntValue(ANDROID_NAMESPACE, "layout_width", defaultValue);
            final int layoutHeight = attributeSet.getAttributeIntValue(ANDROID_NAMESPACE, "layout_height", defaultValue);

            // do not allow WRAP_CONTENT for layout height and width as it won't really work as wanted
            if (layoutWidth == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                // A WRAP_CONTENT width is accepted only when one of these two factor attributes in
                // the app namespace is present and not negative.
                final float layoutWidthFactor = attributeSet.getAttributeFloatValue(APP_NAMESPACE, "layoutWidthFactor", -1f);
                final float layoutWidthFromHeightFactor = attributeSet.getAttributeFloatValue(APP_NAMESPACE, "layoutWidthFromHeightFactor", -1f);

                if (layoutWidthFactor < 0f && layoutWidthFromHeightFactor < 0f)
                {
                    // The program will crash on layout which is exactly what you want done since it is not
                    // possible to generate a view that is correctly filled. If filling a view correctly is not
                    // possible, then make it impossible to even try to do that
                    throw new RuntimeException("FitInsideTextView is not allowed to use WRAP_CONTENT as only layout width attribute!");
                }
            }

            if (layoutHeight == ViewGroup.LayoutParams.WRAP_CONTENT)
            {
                // Same rule for the height, using the two height factor attributes.
                final float layoutHeightFactor = attributeSet.getAttributeFloatValue(APP_NAMESPACE, "layoutHeightFactor", -1f);
                final float layoutHeightFromWidthFactor = attributeSet.getAttributeFloatValue(APP_NAMESPACE, "layoutHeightFromWidthFactor", -1f);

                if (layoutHeightFactor < 0f && layoutHeightFromWidthFactor < 0f)
                {
                    // The program will crash on layout which is exactly what you want done since it is not
                    // possible to generate a view that is correctly filled. If filling a view correctly is not
                    // possible, then make it impossible to even try to do that
                    throw new RuntimeException("FitInsideTextView is not allowed to use WRAP_CONTENT as only layout height attribute!");
                }
            }


            // A missing singleLine attribute defaults to true here, so only an explicit false is
            // rejected.
            final boolean singleLine = attributeSet.getAttributeBooleanValue(ANDROID_NAMESPACE, "singleLine", true);
            if (false == singleLine)
            {
                // Prevent the calculations from the diverging between TextView implementations for multiline and
                // single line. Also ensure that ellipsize will work correctly. You can probably fix these issues.
                // Still correctly implementing the FitInsideTextView remains a challenge.
                throw new RuntimeException("FitInsideTextView has to define the singleLine attribute!");
            }
        }


        customComponentDefaultImplementationHandler = CustomComponent.loadAttributesForCustomComponent(context, this, attributeSet);

        final TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.FitInsideTextView);

        int minTextSizeCalculations = 0;

        // -1 marks an absent attribute; zero counts as a defined size.
        final int constantMinTextSizeInPixels = typedArray.getInt(R.styleable.FitInsideTextView_minimumTextSizeInPixels, -1);
        if (constantMinTextSizeInPixels >= 0)
        {
            ++minTextSizeCalculations;
        }

        final float minTextSizeFactorFromHeight = typedArray.getFloat(R.styleable.FitInsideTextView_minimumTextSizeFactorFromScreenHeight, -1f);
        if (minTextSizeFactorFromHeight >= 0.0f)
        {
            ++minTextSizeCalculations;
        }

        final float minTextSizeFactorFromWidth = typedArray.getFloat(R.styleable.FitInsideTextView_minimumTextSizeFactorFromScreenWidth, -1f);
        if (minTextSizeFactorFromWidth >= 0.0f)
        {
            ++minTextSizeCalculations;
        }

        // Several definitions only produce a warning; the order of the if chain below decides
        // which one applies.
        if (minTextSizeCalculations > 1)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Multiple definitions given for minimumTextSize!");
        }

        if (constantMinTextSizeInPixels >= 0)
        {
            this.minimumTextSizeInPixels = constantMinTextSizeInPixels;
        }
        else if (minTextSizeFactorFromHeight >= 0.0f)
        {
            // Example: a factor of 0.05 with a display height of 1920 pixels gives floor(96.0) =
            // 96.
            this.minimumTextSizeInPixels = (int) Math.floor(minTextSizeFactorFromHeight * UserInterface.getDisplayHeight());
        }
        else if (minTextSizeFactorFromWidth >= 0.0f)
        {
            this.minimumTextSizeInPixels = (int) Math.floor(minTextSizeFactorFromWidth * UserInterface.getDisplayWidth());
        }
        else
        {
            // default value
            this.minimumTextSizeInPixels = 0;
        }

        int maxTextSizeCalculations = 0;

        final int constantMaxTextSizeInPixels = typedArray.getInt(R.styleable.FitInsideTextView_maximumTextSizeInPixels, -1);
        if (constantMaxTextSizeInPixels >= 0)
        {
            ++maxTextSizeCalculations;
        }

        final float maxTextSizeFactorFromHeight = typedArray.getFloat(R.styleable.FitInsideTextView_maximumTextSizeFactorFromScreenHeight, -1f);
        if (maxTextSizeFactorFromHeight >= 0.0f)
        {
            ++maxTextSizeCalculations;
        }

        final float maxTextSizeFactorFromWidth = typedArray.getFloat(R.styleable.FitInsideTextView_maximumTextSizeFactorFromScreenWidth, -1f);
        if (maxTextSizeFactorFromWidth >= 0.0f)
        {
            ++maxTextSizeCalculations;
        }

        if (maxTextSizeCalculations > 1)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Multiple definitions given for maximumTextSize!");
        }

        if (constantMaxTextSizeInPixels >= 0)
        {
            this.maximumTextSizeInPixels = constantMaxTextSizeInPixels;
        }
        else if (maxTextSizeFactorFromHeight >= 0.0f)
        {
            this.maximumTextSizeInPixels = (int) Math.floor(maxTextSizeFactorFromHeight * UserInterface.getDisplayHeight());
        }
        else if (maxTextSizeFactorFromWidth >= 0.0f)
        {
            this.maximumTextSizeInPixels = (int) Math.floor(maxTextSizeFactorFromWidth * UserInterface.getDisplayWidth());
        }
        else
        {
            // Without any maximum, the limit is the larger display dimension, e.g. 1920 for a 1080
            // by 1920 display.
            this.maximumTextSizeInPixels = Math.max(UserInterface.getDisplayHeight(), UserInterface.getDisplayWidth());
        }

        // Recycled once every attribute value has been read.
        typedArray.recycle();

        initialize();
    }

    private void initialize()
    {
        customComponentDefaultImplementationHandler = new CustomComponent.CustomComponentDefaultImplementationHandler(this);

        this.lastCalculationParameters.text = this.text;

        // Reusing the TextView's paint means the text size set during calculation is the one
        // getTextSize returns.
        this.textPaint = super.getPaint(); // reuse the TextPaint object
        // With left alignment, the x passed to drawText is where the glyph run starts, which the
        // origin math in applyGravityToTextPosition assumes.
        this.textPaint.setTextAlign(Paint.Align.LEFT); // avid additional position adaptations through TextPaint flags
    }

    //======================================================================================================================
    //  Overrides
    //======================================================================================================================
    @Override
    public void onDraw(final Canvas canvas)
    {
        // The debug paint is created lazily, and only when SHOW_DEBUG_LINES is set.
        if (SHOW_DEBUG_LINES && null == helperPaint)
        {
            this.helperPaint = new Paint();
            helperPaint.setAntiAlias(true);
        }

        // The color is read on every draw so state-dependent text colors apply; TextView's own
        // onDraw is not called, so only visibleText appears.
        textPaint.setColor(super.getCurrentTextColor());

        // actually draw the text
        canvas.drawText(visibleText, gravityTextPosition.x, gravityTextPosition.y, textPaint);

        if (SHOW_DEBUG_LINES)
        {
            // draw the text bounds
            helperPaint.setColor(Color.RED);
            canvas.drawRect(gravityTextBounds, helperPaint);

            // draw the padding
            helperPaint.setColor(Color.BLUE);
            // Right and bottom use width - 1 and height - 1, the same inclusive edges onLayout
            // uses for availableSize.
            canvas.drawRect(super.getPaddingLeft(), super.getPaddingTop(),
                    super.getWidth() - 1 - super.getPaddingRight(), super.getHeight() - 1 - super.getPaddingBottom(), helperPaint);
        }
    }

    /*
     * Code adaptations needed to follow the behaviour of TextView without padding. No
     * adaptations were performed for RTL layouts. This in general requires setting textAlignment to TEXT_ALIGNMENT_TEXT_START
     * and using the gravity attribute start instead of left.
     */
    @Override
    public void onLayout(final boolean changed, final int left, int top, final int right, final int bottom)
    {
        super.onLayout(changed, left, top, right, bottom);

        // Only a changed frame recomputes the available area; a layout pass without changes keeps
        // the previous size.
        if (changed)
        {
            // Example: a width of 200 with 10 pixels of padding on each side gives 200 - 1 - 10 -
            // 10 = 179. Padding larger than the view clamps to 0, which calculateTextSize treats
            // as nothing to draw.
            int calculationWidth = super.getWidth() - 1 - super.getPaddingLeft() - super.getPaddingRight();
            if (calculationWidth < 0)
            {
                calculationWidth = 0;
            }

            int calculationHeight = super.getHeight() - 1 - super.getPaddingTop() - super.getPaddingBottom();
            if (calculationHeight < 0)
            {
                calculationHeight = 0;
            }

            this.availableSize.set(calculationWidth, calculationHeight);

            // Goes through the visibility gate, so a layout while hidden only marks the size for
            // later recalculation.
            onCalculationParameterChanged();
        }
    }

    @Override
    public void onVisibilityChanged(final View changedView, final int visibility)
    {
        super.onVisibilityChanged(changedView, visibility);

        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        final boolean isVisible = visibility == View.VISIBLE;

        // Repeated reports of the same state return early, so no recalculation is triggered.
        if (this.isInVisibleState == isVisible)
        {
            return;
        }

        this.isInVisibleState = isVisible;

        onVisibilityParameterChanged();
    }

    @Override
    public void onAttachedToWindow()
    {
        super.onAttachedToWindow();

        // Ignores a second attach callback that arrives without a detach in between.
        if (this.isAttached)
        {
            return;
        }

        this.isAttached = true;

        onVisibilityParameterChanged();
    }

    @Override
    public void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();

        if (false == this.isAttached)
        {
            return;
        }

        this.isAttached = false;

        onVisibilityParameterChanged();
    }

    @Override
    protected void onTextChanged(final CharSequence text, final int start, final int lengthBefore, final int lengthAfter)
    {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);

        // The CharSequence is converted so that content, not object identity, is compared.
        final String newText = text.toString();

        // Unchanged text returns without a size calculation.
        if (newText.equals(this.text))
        {
            return;
        }

        this.text = newText;

        onCalculationParameterChanged();
    }

    /**
     * Replaces the cached text used for sizing and drawing without calling setText, so the
     * TextView's own text is left as it was and onTextChanged does not run.
     */
    public void updateText(final String text)
    {
        if (this.text.equals(text))
        {
            return;
        }

        this.text = text;

        onCalculationParameterChanged();
    }

    @Override
    public void setGravity(final int gravity)
    {
        super.setGravity(gravity);

        // A gravity change only moves the text, so when visible just the position is recomputed
        // from the existing bounds; when hidden, a full recalculation is queued.
        if (this.isVisible)
        {
            applyGravityToTextPosition();
        }
        else
        {
            this.doRecalculateOnBecomingVisible = true;
        }
    }

    @Override
    public void setTypeface(final Typeface typeFace)
    {
        super.setTypeface(typeFace);

        // The typeface is one of the CalculationParameters, so a new one leads to a new
        // measurement.
        onCalculationParameterChanged();
    }

    @Override
    public void setTypeface(final Typeface typeFace, final int style)
    {
        super.setTypeface(typeFace, style);

        onCalculationParameterChanged();
    }

    //======================================================================================================================
    //  handling of calculation
    //======================================================================================================================
    private void onVisibilityParameterChanged()
    {
        // The view counts as visible only when attached and in the VISIBLE state.
        final boolean isVisible = this.isAttached && this.isInVisibleState;

        if (this.isVisible == isVisible)
        {
            return;
        }

        this.isVisible = isVisible;

        // Pending work runs only on the change from hidden to visible; becoming hidden does
        // nothing further.
        if (this.isVisible && this.doRecalculateOnBecomingVisible)
        {
            onCalculationParameterChanged();
        }
    }

    private void onCalculationParameterChanged()
    {
        // While visible, the size is recalculated and a redraw requested at once; while hidden,
        // the work waits until onVisibilityParameterChanged sees the view become visible.
        if (this.isVisible)
        {
            calculateTextSize();
            invalidate();
        }
        else
        {
            // store the fact that we had a text size change
            this.doRecalculateOnBecomingVisible = true;
        }
    }

    //======================================================================================================================
    //  Text size calculation
    //======================================================================================================================
    private void calculateTextSize()
    {
        // TextUtils.isEmpty also covers null text; empty text, like a zero-sized area, leaves the
        // centered bounds empty, and gravity is still applied below.
        if (TextUtils.isEmpty(text))
        {
            centeredTextBounds.setEmpty();
            centeredTextPosition.set(0, 0);
        }
        else
        {
            final int availableWidth = availableSize.x;
            final int availableHeight = availableSize.y;

            // A zero size occurs before the first layout or when padding fills the view.
            if (0 == availableWidth || 0 == availableHeight)
            {
                centeredTextBounds.setEmpty();
                centeredTextPosition.set(0, 0);
            }
            else
            {
                currentCalculationParameters.text = text;
                currentCalculationParameters.availableWidth = availableWidth;
                currentCalculationParameters.availableHeight = availableHeight;
                currentCalculationParameters.typeface = super.getTypeface();

                // only recalculate the size if it will change the displayed result
                if (currentCalculationParameters.equals(lastCalculationParameters))
                {
                    // visibleText from the last calculation still applies, ellipsized or not
                    // text size does not have to change
                }
                else
                {
                    // Padding offsets turn coordinates within the area into view coordinates.
                    final int textLeft = super.getPaddingLeft();
                    final int textTop = super.getPaddingTop();

                    // Update the paint with the available height as text size to get the bounds
                    textPaint.setTextSize(availableHeight);
                    final Rect tempTextBounds = new Rect();
                    // Measuring at the full available height gives a reference width and height
                    // for scaling.
                    textPaint.getTextBounds(text, 0, text.length(), tempTextBounds);

                    // Glyph bounds grow roughly in proportion to text size, so the reference size
                    // is scaled by the tighter of the two ratios. Example: an area of 300 by 100,
                    // measured at size 100 as 400 by 80, gives min(0.75, 1.25) = 0.75 and a size
                    // of 75. A zero bound makes its ratio infinite, leaving the other ratio or the
                    // maximum cap to decide.
                    final float textSize = TEXT_SIZE_ADJUSTMENT * availableHeight *
                            Math.min(availableWidth / (float) tempTextBounds.width(), availableHeight / (float) tempTextBounds.height());
                    // capping text size to maximum
                    float calculatedTextSize = textSize > maximumTextSizeInPixels ? maximumTextSizeInPixels : textSize;

                    // capping the text size at minimum to some reasonable size and then ellipsize the text to display as much as possible
                    if (calculatedTextSize < minimumTextSizeInPixels)
                    {
                        // Example: with a minimum of 20 and a fitted size of 12, the text is drawn
                        // at 20 and cut at the available width with a trailing ellipsis.
                        calculatedTextSize = minimumTextSizeInPixels;
                        textPaint.setTextSize(calculatedTextSize);
                        this.visibleText = TextUtils.ellipsize(text, textPaint, availableWidth, TextUtils.TruncateAt.END).toString();
                    }
                    else
                    {
                        this.visibleText = text;
                    }

                    // update the paint with the calculated text size to get the bounds
                    textPaint.setTextSize(calculatedTextSize);
                    // Bounds are taken from visibleText, the text actually drawn.
                    textPaint.getTextBounds(visibleText, 0, visibleText.length(), textBounds);

                    // get the bounds of a the text assuming center alignment
                    centeredTextBounds.set((availableWidth - textBounds.width()) / 2 + textLeft,
                            (availableHeight - textBounds.height()) / 2 + textTop,
                            (availableWidth + textBounds.width()) / 2 + textLeft,
                            (availableHeight + textBounds.height()) / 2 + textTop);

                    // prepare the drawing object to not create a new object in onDraw()
                    centeredTextPosition.set(centeredTextBounds.left - textBounds.left + textLeft,
                            centeredTextBounds.bottom - textBounds.bottom + textTop);

                    // Stored only after a full measurement, so the next call with the same inputs
                    // skips it.
                    lastCalculationParameters.updateTo(currentCalculationParameters);
                }
            }
        }
        // Runs on every path, including the cached and empty ones, so gravity changes made since
        // the last measurement take effect.
        applyGravityToTextPosition();

        // Clears the pending flag because the position now matches the current inputs.
        this.doRecalculateOnBecomingVisible = false;
    }

    /**
     * Places the text box inside the padded area according to gravity, using the size of
     * centeredTextBounds for edge alignment and its edges for centering, then derives the drawing
     * origin. textBounds.left and textBounds.bottom are the glyph offsets from the baseline
     * origin. For example, a box with left 10 and bottom 90 and glyph offsets 2 and 5 gives the
     * origin (8, 85).
     */
    private void applyGravityToTextPosition()
    {
        final int textLeft = super.getPaddingLeft();
        final int textTop = super.getPaddingTop();

        // define the text's location regarding the desired gravity
        switch (super.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK)
        {
            // Masked values other than LEFT and RIGHT, such as center or fill, fall through to the
            // centered default.
            case Gravity.LEFT:
            {
                gravityTextBounds.left = textLeft;
                gravityTextBounds.right = gravityTextBounds.left + centeredTextBounds.width();
                break;
            }

            case Gravity.RIGHT:
            {
                // Aligns the box's right edge with the right end of the padded area, textLeft +
                // availableSize.x.
                gravityTextBounds.left = textLeft + availableSize.x - centeredTextBounds.width();
                gravityTextBounds.right = textLeft + availableSize.x;
                break;
            }

            default: // because centered is the 0 default
            {
                gravityTextBounds.left = centeredTextBounds.left;
                gravityTextBounds.right = centeredTextBounds.right;
                break;
            }
        }

        switch (super.getGravity() & Gravity.VERTICAL_GRAVITY_MASK)
        {
            case Gravity.TOP:
            {
                gravityTextBounds.top = textTop;
                gravityTextBounds.bottom = gravityTextBounds.top + centeredTextBounds.height();
                break;
            }

            case Gravity.BOTTOM:
            {
                // Aligns the box's bottom edge with the bottom of the padded area, textTop +
                // availableSize.y.
                gravityTextBounds.top = textTop + availableSize.y - centeredTextBounds.height();
                gravityTextBounds.bottom = textTop + availableSize.y;
                break;
            }

            default: // because centered is the 0 default
            {
                gravityTextBounds.top = centeredTextBounds.top;
                gravityTextBounds.bottom = centeredTextBounds.bottom;
                break;
            }
        }

        // prepare the drawing object to not create a new object in onDraw()
        gravityTextPosition.set(gravityTextBounds.left - textBounds.left, gravityTextBounds.bottom - textBounds.bottom);
    }

    //======================================================================================================================
    //  getter and setter
    //======================================================================================================================
    @Override
    public String getText()
    {
        // Returns the cached String, which after updateText can differ from the TextView's own
        // text.
        return this.text;
    }

    @Override
    public float getTextSize()
    {
        final float result;

        // textPaint stays null until initialize() runs after the superclass constructor, so
        // earlier calls get the TextView's own value.
        if (null == this.textPaint)
        {
            result = super.getTextSize();
        }
        else
        {
            result = this.textPaint.getTextSize();
        }

        return result;
    }

    //======================================================================================================================
    //  custom component methods
    //======================================================================================================================
    @Override
    public void setMinimumWidthOfComponent(int minimumWidthInPixels)
    {
        super.setMinimumWidth(minimumWidthInPixels);

        this.minimumWidth = minimumWidthInPixels;
    }

    @Override
    public void setMinimumHeightOfComponent(int minimumHeightInPixels)
    {
        super.setMinimumHeight(minimumHeightInPixels);

        this.minimumHeight = minimumHeightInPixels;
    }

    @Override
    public int getMinimumWidthOfComponent()
    {
        return this.minimumWidth;
    }


    @Override
    public int getMinimumHeightOfComponent()
    {
        return this.minimumHeight;
    }

    @Override
    public void onViewOpen()
    {

    }

    @Override
    public void onViewClose()
    {

    }

    @Override
    public boolean useAlphaReductionInDisabledState()
    {
        return this.usesAlphaReductionInDisabledState;
    }

    @Override
    public int alphaValueInDisabledState()
    {
        return this.alphaValueInDisabledState;
    }

    @Override
    public void setAlphaValueInDisabledState(final int alphaValue)
    {
        this.alphaValueInDisabledState = alphaValue;
    }

    @Override
    public void setCustomComponentDefaultImplementationHandler(final CustomComponent.CustomComponentDefaultImplementationHandler customComponentDefaultImplementationHandler)
    {
        this.customComponentDefaultImplementationHandler = customComponentDefaultImplementationHandler;
    }

    //======================================================================================================================
    //  calculation of the views minimum dimensions
    //======================================================================================================================
    @Override
    public int getSuggestedMinimumWidth()
    {
        // The handler computes the minimum; getSuperSuggestedMinimumWidth and getSuperMinimumWidth
        // return the TextView results that this override hides.
        return this.customComponentDefaultImplementationHandler.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperSuggestedMinimumWidth()
    {
        return super.getSuggestedMinimumWidth();
    }

    @Override
    public int getSuperMinimumWidth()
    {
        return super.getMinimumWidth();
    }

    @Override
    public int getSuggestedMinimumHeight()
    {
        // Same delegation for the height, with the matching getSuper methods below.
        return this.customComponentDefaultImplementationHandler.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperSuggestedMinimumHeight()
    {
        return super.getSuggestedMinimumHeight();
    }

    @Override
    public int getSuperMinimumHeight()
    {
        return super.getMinimumHeight();
    }
}
