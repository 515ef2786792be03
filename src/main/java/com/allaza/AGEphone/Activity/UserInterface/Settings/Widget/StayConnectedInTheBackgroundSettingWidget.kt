/*
 * Builds a vertical settings block that pairs an explanation bar with a toggle for the
 * battery-optimization exemption. If the context can't both request that exemption and open its
 * settings screen, the block hides itself entirely. Constructors taking attributes read the
 * heading and text from this widget's styleable, expand formatter keys in them, and then use the
 * same setup path that the string-taking constructor calls directly.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import com.allaza.AGEphone.Activity.UserInterface.ExplanationBar
import com.allaza.AGEphone.Activity.UserInterface.Various.IgnoringBatteryOptimizationsToggleButton
import com.allaza.AGEphone.Helper.canOpenIgnoreBatteryOptimizationSettings
import com.allaza.AGEphone.Helper.canRequestIgnoreBatteryOptimizations
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.agephonelibrary.R

class StayConnectedInTheBackgroundSettingWidget : LinearLayout {
    constructor(
            context: Context,
            explanationHeading: String,
            explanationText: String
    ) : super(context) {
        initialize(context, explanationHeading, explanationText)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initialize(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initialize(context, attrs)
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int,
            defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        initialize(context, attrs)
    }

    private fun initialize(
            context: Context,
            attrs: AttributeSet?
    ) {
        val attributes: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.StayConnectedInTheBackgroundSettingWidget)
        var explanationHeading: String? = attributes.getString(R.styleable.StayConnectedInTheBackgroundSettingWidget_explanation_heading)
        // A missing attribute becomes an empty string before formatter keys are replaced, so the
        // setup below never receives null.
        explanationHeading = StringFormatter.replaceFormatterKeysWithFormatterValues(
            (if (explanationHeading != null) explanationHeading else "")!!
        )
        var explanationText: String? = attributes.getString(R.styleable.StayConnectedInTheBackgroundSettingWidget_explanation_text)
        explanationText = StringFormatter.replaceFormatterKeysWithFormatterValues(
            if (explanationText != null) explanationText else ""
        )
        // The typed array is recycled only after both strings are read, because Android requires
        // that before it can be reused.
        attributes.recycle()
        initialize(context, explanationHeading, explanationText)
    }

    private fun initialize(
            context: Context,
            explanationHeading: String,
            explanationText: String
    ) {
        // Both checks must pass; if either fails, no child views are created and only the
        // visibility changes.
        if (context.canRequestIgnoreBatteryOptimizations()
                && context.canOpenIgnoreBatteryOptimizationSettings()
        ) {
            // add ignoringBatteryOptimizationsToggleButton to linear layout
            setOrientation(VERTICAL)
            val explanationBar = ExplanationBar(context, explanationHeading, explanationText)
            // This is called by hand because the bar is constructed in code, so Android's
            // inflation step that normally calls it never runs.
            explanationBar.onFinishInflate()
            val ignoringBatteryOptimizationsToggleButton = IgnoringBatteryOptimizationsToggleButton(context)
            val linearLayoutParams =
                LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // Both children share one params object with full width and wrapped height. Adding the
            // bar first places it above the toggle.
            addView(explanationBar, linearLayoutParams)
            addView(ignoringBatteryOptimizationsToggleButton, linearLayoutParams)
        } else {
            /*
            if ignoring battery optimizations can't be requested or its settings can't be opened, hide the whole view
             */
            setVisibility(GONE)
        }
    }
}
