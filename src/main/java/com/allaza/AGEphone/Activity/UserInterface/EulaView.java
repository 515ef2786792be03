package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allaza.AGEphone.Activity.ApplicationSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.agephonelibrary.R;

/**
 * Shows the EULA with accept and deny buttons. Acceptance is stored in ApplicationSettings before
 * the listener is told.
 */
public class EulaView extends CustomLinearLayout
{
    private static final String LOG_TAG = "EulaView";

    public interface EulaViewListener
    {
        /**
         * The EULA view has be interacted with by the user via a button in the view
         * @param accepted if accepted is true then the user accepted the terms given in the EULA,
         *                 otherwise they declined it.
         */
        void onEulaViewResult(boolean accepted);
    }

    private EulaViewListener eulaViewListener;

    private ApplicationSettings applicationSettings;
    private CustomButton inputAccept;
    private CustomButton inputDeny;

    public EulaView(@NonNull Context context)
    {
        super(context);
        initialize();
    }

    public EulaView(@NonNull Context context, @Nullable AttributeSet attributeSet)
    {
        super(context, attributeSet);
        initialize();
    }

    /**
     * Runs from both constructors, so applicationSettings is ready before any button can be
     * pressed.
     */
    protected void initialize()
    {
        applicationSettings = new ApplicationSettings(this.getContext());
        applicationSettings.initialize();
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();

        // Child views exist only once inflation is finished, so lookups and click listeners are
        // set up here rather than in the constructor.
        inputAccept = UserInterface.findSubViewWithAssertion(this, R.id.EulaViewAccept);
        inputDeny = UserInterface.findSubViewWithAssertion(this, R.id.EulaViewDeny);

        //Initialize input acceptance button
        inputAccept.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleAccept();
            }
        });

        //Initialize input denial button
        inputDeny.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                handleDeny();
            }
        });

        //Convert EULA text content from HTML to a styled Spannable
        CustomTextView bodyContent = UserInterface.findSubViewWithAssertion(this, R.id.EulaViewBody);
        // The layout holds the body as HTML source text. Reading it back and passing it through
        // Html.fromHtml turns the tags into styling.
        CharSequence text = bodyContent.getText();
        bodyContent.setText(Html.fromHtml(text.toString()));
    }

    /**
     * Sets the EulaViewListener for the EulaView, which will be called when the user interacts
     * with one of the buttons in the view. Setting the EulaViewListener is optional.
     */
    public void setEulaViewListener(@Nullable EulaViewListener eulaViewListener)
    {
        this.eulaViewListener = eulaViewListener;
    }

    private void handleAccept()
    {
        applicationSettings.updateUserHasAcceptedEula(true);

        if(eulaViewListener != null)
        {
            eulaViewListener.onEulaViewResult(true);
        }
    }

    /**
     * Declining stores nothing, so an earlier acceptance flag is left as it was.
     */
    private void handleDeny()
    {
        if(eulaViewListener != null)
        {
            eulaViewListener.onEulaViewResult(false);
        }
    }
}
