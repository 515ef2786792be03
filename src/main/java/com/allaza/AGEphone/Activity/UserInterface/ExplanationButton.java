/*
 * Provides an image button whose heading and explanation come from XML attributes, with formatter
 * keys substituted. Inflation is refused when either value is null. A click listener installed at
 * construction shows a message box with the heading, the text and a return button, and logs the
 * interaction around it. The listener reads the fields when clicked, so values set later through
 * the setters take effect on the next click.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.View;
import android.widget.ImageButton;

import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

/**
 * This class implements an explanation button that can be used in user interfaces. When this
 * button is touched by the user, an dialog will be displayed that contains the supplied
 * explanation text.
 */
public class ExplanationButton extends ImageButton
{
    /**
     * Tag used for the interaction entry and exit logged on each click.
     */
    private static final String LOG_TAG = "ExplanationButton";

    private String explanationHeading;
    private String explanationText;

    /**
     * Only attribute-taking constructors exist, so the button is meant to be inflated from XML,
     * and each constructor runs the same initialization.
     */
    public ExplanationButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initialize(context, attrs);
    }

    public ExplanationButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initialize(context, attrs);
    }

    private void initialize(final Context context, AttributeSet attrs)
    {
        // Reads both attributes from the ExplanationButton styleable, and recycles the TypedArray
        // once both strings are read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExplanationButton);
        explanationHeading = StringFormatter.replaceFormatterKeysWithFormatterValues(a.getString(R.styleable.ExplanationButton_explanation_heading));
        explanationText = StringFormatter.replaceFormatterKeysWithFormatterValues(a.getString(R.styleable.ExplanationButton_explanation_text));
        a.recycle();


        // Either value being null aborts inflation with an InflateException, so a layout must give
        // both attributes. An empty string still passes.
        if(explanationHeading == null)
        {
            throw new InflateException("no text for explanation heading was specified");
        }
        if(explanationText == null)
        {
            throw new InflateException("no text for explanation was specified");
        }

        setOnClickListener(
            new OnClickListener()
            {
                public void onClick(View v)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Explanation button was activated");

                    // Heading and text are read from the fields at click time, not captured at
                    // construction.
                    DialogManager.MessageBoxData messageBoxData = new DialogManager.MessageBoxData();
                    messageBoxData.title = explanationHeading;
                    messageBoxData.message = explanationText;
                    messageBoxData.neutralButtonTextResourceId = R.string.return_string;
                    DialogManager.showMessageBox(messageBoxData);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            }
        );
    }

    /**
     * Unlike initialization, neither setter rejects null.
     */
    public void setExplanationHeading(String text)
    {
        explanationHeading = text;
    }

    public void setExplanationText(String text)
    {
        explanationText = text;
    }
}
