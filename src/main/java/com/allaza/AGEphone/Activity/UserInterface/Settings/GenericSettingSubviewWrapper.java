/*
 * Builds a settings sub-view that wraps the children declared for it in XML inside a shared
 * wrapper layout, titled by the required settingGroupName attribute. After inflation the children
 * are pulled out, the wrapper layout is inflated into this view, and the children are re-added to
 * its content group in their original order.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;
import java.util.List;

public class GenericSettingSubviewWrapper extends SettingsSubView
{

    private static final String LOG_TAG = "GenericSubviewWrapper";
    private String settingGroupName;

    public GenericSettingSubviewWrapper(Context context)
    {
        super(context);

    }

    public GenericSettingSubviewWrapper(Context context, AttributeSet attributeSet)
    {
        super(context, attributeSet);

        // A missing or empty group name stops inflation with a RuntimeException.
        TypedArray attributes = context.obtainStyledAttributes(attributeSet, R.styleable.GenericSettingSubviewWrapper);

        this.settingGroupName = attributes.getString(R.styleable.GenericSettingSubviewWrapper_settingGroupName);

        if (TextUtils.isEmpty(this.settingGroupName))
        {
            throw new RuntimeException("GenericSettingSubviewWrapper must provide a settingGroupName attribute");
        }

        attributes.recycle();
    }

    @Override
    public void onFinishInflate()
    {
        // The children are collected before removeAllViews detaches them; re-adding them
        // afterwards keeps their XML order.
        List<View> content = new LinkedList();
        for (int i = 0; i < super.getChildCount(); i++)
        {
            content.add(super.getChildAt(i));
        }

        super.removeAllViews();

        LayoutInflater.from(getContext()).inflate(R.layout.view_settings_generic_subview_wrapper, this);

        LinearLayout wrappingSubView = (LinearLayout) UserInterface.findSubViewWithAssertion(this, R.id.GroupForContent);
        for (View item : content)
        {
            wrappingSubView.addView(item);
        }

        super.setOrientation(LinearLayout.VERTICAL);

        // Called last so the base class's own inflation step sees the final wrapped hierarchy.
        super.onFinishInflate();
    }

    @Override
    public String getTitle()
    {
        return this.settingGroupName;
    }
}
