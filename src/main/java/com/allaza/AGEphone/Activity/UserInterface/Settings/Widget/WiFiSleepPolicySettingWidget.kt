/*
 * Builds a vertical settings block with an explanation bar above a toggle for the global Wi-Fi
 * sleep policy, and always shows both. Constructors taking attributes read the heading and text
 * from the ExplanationButton styleable and expand formatter keys in them. They then share the
 * setup that the string-taking constructor calls directly.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.LinearLayout

import com.allaza.AGEphone.Activity.UserInterface.ExplanationBar
import com.allaza.AGEphone.Activity.UserInterface.Various.GlobalWiFiSleepPolicyToggleButton
import com.allaza.AGEphone.Helper.StringFormatter
import com.allaza.agephonelibrary.R

class WiFiSleepPolicySettingWidget : LinearLayout {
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

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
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
        // Attributes come from the ExplanationButton styleable rather than one named after this
        // widget, so layouts must use that styleable's attribute names.
        val attributes: TypedArray =
                context.obtainStyledAttributes(attrs, R.styleable.ExplanationButton)
        var explanationHeading: String? = attributes.getString(R.styleable.ExplanationButton_explanation_heading)
        // A missing heading or text becomes an empty string before key replacement, so the setup
        // never receives null.
        explanationHeading = StringFormatter.replaceFormatterKeysWithFormatterValues(
            (if (explanationHeading != null) explanationHeading else "")!!
        )
        var explanationText: String? = attributes.getString(R.styleable.ExplanationButton_explanation_text)
        explanationText = StringFormatter.replaceFormatterKeysWithFormatterValues(
            (if (explanationText != null) explanationText else "")!!
        )
        attributes.recycle()
        initialize(context, explanationHeading, explanationText)
    }

    private fun initialize(
            context: Context,
            explanationHeading: String,
            explanationText: String
    ) {
        // add wifiSleepPolicyToggleButton to linear layout
        setOrientation(VERTICAL)
        val explanationBar = ExplanationBar(context, explanationHeading, explanationText)
        // This is called by hand since the bar is built in code and never goes through inflation.
        explanationBar.onFinishInflate()
        val wifiSleepPolicyToggleButton = GlobalWiFiSleepPolicyToggleButton(context)
        val linearLayoutParams =
            LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        // The order of adding sets the vertical order: explanation first, then the toggle below
        // it, both at full width with wrapped height.
        addView(explanationBar, linearLayoutParams)
        addView(wifiSleepPolicyToggleButton, linearLayoutParams)
    }
}
