package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.Objects;

/**
 * This class implements an explanation bar usable in user interfaces. It provides an
 * explanation heading and optionally an explanation button that, when touched by the
 * user, displays a dialog showing additional details.
 */
public class ExplanationBar extends LinearLayout
{
    private TextView widgetExplanationHeading;
    private ExplanationButton explanationButton;

    private String explanationHeading;
    private String explanationText;
    private boolean showsExplanationButton;

    /**
     * This constructor is used to create the ExplanationBar when inflating it via XML.
     */
    public ExplanationBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);

        // Reads the ExplanationButton attribute set, so the bar and the button share the
        // explanation_heading and explanation_text attributes.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ExplanationButton);
        String explanationHeading = StringFormatter.replaceFormatterKeysWithFormatterValues(a.getString(R.styleable.ExplanationButton_explanation_heading));
        String explanationText = StringFormatter.replaceFormatterKeysWithFormatterValues(a.getString(R.styleable.ExplanationButton_explanation_text));
        a.recycle();

        prepare(context, explanationHeading, explanationText);
    }

    /**
     * This constructor is used to create the ExplanationBar in code.
     */
    public ExplanationBar(final Context context, final String explanationHeading, final String explanationText)
    {
        super(context);
        prepare(context, explanationHeading, explanationText);
    }

    /**
     * The heading is required. The text decides the button: null or empty text hides it, and any
     * other text shows it. Null text is stored as empty.
     */
    private void prepare(final Context context, final String explanationHeading , final String explanationText)
    {
        Objects.requireNonNull(explanationHeading, "no text for explanation heading was specified");

        //If there is no explanation text than simply prepare without an explanation button
        if(explanationText == null)
        {
            prepare(context, explanationHeading);
            return;
        }

        this.explanationHeading = explanationHeading;
        this.explanationText = explanationText;
        showsExplanationButton = !explanationText.isEmpty();

        LayoutInflater vi;
        // Inflating with attachToRoot true adds the layout's views as children of this bar.
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate layout
        vi.inflate(R.layout.view_explanation_bar, this, true);
    }

    /**
     * This constructor is used to create the ExplanationBar in code.
     */
    public ExplanationBar(final Context context, final String explanationHeading)
    {
        super(context);
        prepare(context, explanationHeading);
    }

    private void prepare(final Context context, final String explanationHeading)
    {
        Objects.requireNonNull(explanationHeading, "no text for explanation heading was specified");

        this.explanationHeading = explanationHeading;
        this.explanationText = "";
        showsExplanationButton = false;

        LayoutInflater vi;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //Inflate layout
        vi.inflate(R.layout.view_explanation_bar, this, true);
    }

    /**
     * Reads fields written by prepare(), which every constructor calls first. Both sub-views must
     * exist in the layout.
     */
    @Override
    public void onFinishInflate()
    {
        widgetExplanationHeading = UserInterface.findSubViewWithAssertion(this, R.id.ExplanationBarTextView);
        explanationButton = UserInterface.findSubViewWithAssertion(this, R.id.ExplanationBarButton);

        widgetExplanationHeading.setText(explanationHeading);

        if(showsExplanationButton)
        {
            explanationButton.setExplanationHeading(explanationHeading);
            explanationButton.setExplanationText(explanationText);
        }
        else
        {
            explanationButton.setVisibility(GONE);
        }
    }

    public String getExplanationHeading()
    {
        return explanationHeading;
    }

    /**
     * Valid only after onFinishInflate has found the widgets. The heading is passed to the button
     * even when the button is hidden, so the two stay in step.
     */
    public void setExplanationHeading(String explanationHeading)
    {
        this.explanationHeading = explanationHeading;

        widgetExplanationHeading.setText(this.explanationHeading);
        explanationButton.setExplanationHeading(this.explanationHeading);
    }

    public String getEplanationText()
    {
        return explanationText;
    }
}
