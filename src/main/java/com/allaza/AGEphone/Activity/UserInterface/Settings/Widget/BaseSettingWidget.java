/*
 * Lays out a setting widget vertically with an optional ExplanationBar on top, fed either by XML
 * attributes or by constructor arguments. The XML path can mark the widget debug-only, and outside
 * a debug build it then skips the layout setup entirely. Subclass constructors run afterwards, so
 * their controls land below the bar. After XML inflation the widget registers with SettingsSubView
 * as a normal or a debug setting widget.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.UserInterface.ExplanationBar;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public abstract class BaseSettingWidget extends LinearLayout implements SettingWidgetInterface
{
    private static final String LOG_TAG = "BaseSettingWidget";

    /**
     * Stays null when prepare finds no non-empty heading or text, or when prepare never runs.
     */
    protected ExplanationBar explanationbar;

    protected boolean onlyUseOnDebugBuild;
    /**
     * Chooses which SettingsSubView registration onFinishInflate makes; the two programmatic
     * constructors always set it true.
     */
    protected boolean widgetIsInUse;

    public BaseSettingWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // get xml attributes
        TypedArray typedArray           = context.obtainStyledAttributes(attrs, R.styleable.BaseSettingWidget);
        String     explanationHeading   = typedArray.getString(R.styleable.BaseSettingWidget_explanation_heading);
        String     explanationText      = typedArray.getString(R.styleable.BaseSettingWidget_explanation_text);
        onlyUseOnDebugBuild             = typedArray.getBoolean(R.styleable.BaseSettingWidget_onlyUseOnDebugBuild, false);

        typedArray.recycle();


        // check if widget has to be loaded
        boolean widgetIsInUse           = !onlyUseOnDebugBuild || (AGEphoneProfile.isDebug() && onlyUseOnDebugBuild);
        this.widgetIsInUse              = widgetIsInUse;

        // When false, prepare is skipped, so the layout keeps its default orientation and gets no
        // explanation bar, yet onFinishInflate still registers it.
        if (widgetIsInUse == true)
        {
            String explanationHeadingTextValue = null;
            String explanationTextValue        = null;

            if(explanationHeading != null)
            {
                explanationHeadingTextValue = StringFormatter.replaceFormatterKeysWithFormatterValues(explanationHeading);
            }
            else
            {
                // A missing heading becomes empty so the debug suffix below reads " (debug build
                // only)" rather than starting with "null"; a missing text stays null.
                explanationHeadingTextValue = "";
            }

            if(explanationText != null)
            {
                explanationTextValue = StringFormatter.replaceFormatterKeysWithFormatterValues(explanationText);
            }

            // With the flag set the heading cannot be empty, because the suffix alone is not, so
            // prepare then always builds an explanation bar.
            prepare(context, onlyUseOnDebugBuild ? (explanationHeadingTextValue + " (debug build only)") : explanationHeadingTextValue, explanationTextValue);
        }
    }

    public BaseSettingWidget(Context context, AttributeSet attrs, String explanationHeading, String explanationText)
    {
        super(context, attrs);

        widgetIsInUse = true;
        prepare(context, explanationHeading, explanationText);
    }

    public BaseSettingWidget(Context context, String explanationHeading, String explanationText)
    {
        super(context);

        widgetIsInUse = true;
        prepare(context, explanationHeading, explanationText);
    }

    private void prepare(Context context, String explanationHeading, String explanationText)
    {
        // use vertical orientation for layout
        setOrientation(LinearLayout.VERTICAL);

        // create explanation bar
        if((explanationHeading != null && explanationHeading.length() > 0) || (explanationText != null && explanationText.length() > 0))
        {
            // Text without a heading fails inflation, while a heading with null text is passed on
            // to ExplanationBar unchanged.
            if(explanationHeading == null)
            {
                throw new InflateException("no text for explanation heading was specified");
            }

            // The bar is made in code rather than inflated, so its onFinishInflate is called by
            // hand before it is added.
            explanationbar = new ExplanationBar(context, explanationHeading, explanationText);

            // add to layout
            explanationbar.onFinishInflate();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(explanationbar, layoutParams);
        }
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        if (widgetIsInUse == true)
        {
            SettingsSubView.registerSettingWidget(this);
        }
        else
        {
            SettingsSubView.registerDebugSettingWidget(this);
        }
    }
}
