/*
 * A tab button that inflates an icon-and-label template into itself, with the label and icon taken
 * from XML attributes. The label text is passed through StringFormatter first. Once inflation has
 * finished, the template's icon and text views are looked up and filled in. Their shared color is
 * recomputed whenever the drawable state changes or a new theme color id is set. A selected button
 * uses the theme color and any other button uses the default tab color.
 */
package com.allaza.AGEphone.Activity.UserInterface.Various;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class TabHostButton extends FrameLayout
{
    private final static String LOG_TAG = "TabHostButton";

    private String tabName;
    private Drawable tabIcon;

    private ImageView buttonIcon;
    private TextView buttonText;

    /**
     * Holds a color resource id, not a color value; it is resolved in updateColor.
     */
    private int themeColorId;

    public TabHostButton(final Context context, AttributeSet attrs)
    {
        super(context, attrs);

        this.themeColorId = R.color.profile_default_theme_color;

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TabHostButton);
        this.tabName = StringFormatter.replaceFormatterKeysWithFormatterValues(typedArray.getString(R.styleable.TabHostButton_tab_text));
        this.tabIcon = typedArray.getDrawable(R.styleable.TabHostButton_tab_icon);
        typedArray.recycle();

        // Inflation is aborted when the formatted text is null, so a tab button must declare
        // tab_text.
        if (tabName == null)
        {
            throw new InflateException("no text was specified for the tab button");
        }

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the template's views as children of this frame.
        inflater.inflate(R.layout.view_various_tabhost_button, this);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // The child views only exist after the constructor's inflate, so they are looked up here
        // and not earlier.
        this.buttonIcon = (ImageView)UserInterface.findSubViewWithAssertion(this, R.id.TabHostButtonIcon);
        this.buttonText = (TextView)UserInterface.findSubViewWithAssertion(this, R.id.TabHostButtonText);

        // set name and icon
        buttonIcon.setImageDrawable(tabIcon);
        buttonText.setText(tabName);
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();

        updateColor();
    }

    public void setThemeColorId(int id)
    {
        themeColorId = id;
        updateColor();
    }

    /**
     * Linear scan of the current drawable state array for one state attribute.
     */
    private boolean hasDrawableState(int stateId)
    {
        int[] drawableStates = getDrawableState();

        for (int state : drawableStates)
        {
            if (state == stateId)
            {
                return true;
            }
        }

        return false;
    }

    public void updateColor()
    {
        // For example, a selected tab with themeColorId set to the profile color shows that color,
        // while an unselected tab always uses the tab default color.
        int colorId = hasDrawableState(android.R.attr.state_selected) ? themeColorId : R.color.tab_default_theme_color;

        try
        {
            int color = getResources().getColor(colorId);

            buttonIcon.setColorFilter(color); // tints the icon with the chosen color
            buttonText.setTextColor(color);
        }
        catch (Resources.NotFoundException e)
        {
            // When the resource is missing only a warning is raised, and the icon and text keep
            // their previous colors.
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Could not get color from resource.");
        }
    }

    public ImageView getButtonIcon()
    {
        return buttonIcon;
    }

    public TextView getButtonText()
    {
        return buttonText;
    }
}
