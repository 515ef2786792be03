/*
 * Holds the settings category for four action URLs (incoming, outgoing, connected, disconnected),
 * each an edit-text widget looked up once inflation finishes. When the base class reports changes,
 * hasChanges also switches ActionUrlHandler on if any of the four fields has text and off if all
 * are empty. The category title comes from the general string resource.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.ActionUrlHandler;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.EditTextSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

/**
 * Implements an action url settings category container.
 */
public class SettingsActionUrlView extends SettingsSubView
{

    private static final String LOG_TAG = SettingsActionUrlView.class.getSimpleName();

    private EditTextSettingWidget settingWidgetActionUrlInconing;
    private EditTextSettingWidget settingWidgetActionUrlOutgoing;
    private EditTextSettingWidget settingWidgetActionUrlConnected;
    private EditTextSettingWidget settingWidgetActionUrlDisconnected;

    public SettingsActionUrlView(Context context)
    {
        super(context);
    }

    public SettingsActionUrlView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();
        // The widget lookups run only after super.onFinishInflate, when the child views exist.
        this.settingWidgetActionUrlInconing = (EditTextSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.SettingWidgetActionUrlIncoming);
        this.settingWidgetActionUrlOutgoing = (EditTextSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.SettingWidgetActionUrlOutgoing);
        this.settingWidgetActionUrlConnected = (EditTextSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.SettingWidgetActionUrlConnected);
        this.settingWidgetActionUrlDisconnected = (EditTextSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.SettingWidgetActionUrlDisconnected);
    }

    /**
     * Besides reporting changes, this sets the global action URL switch; when the base reports no
     * changes, the switch is left as it is.
     */
    @Override
    public boolean hasChanges()
    {
        boolean result = super.hasChanges();
        if (result)
        {
            // TextUtils.isEmpty is true for null or zero-length text only, so a field holding
            // spaces counts as filled. Example: only the connected URL filled enables the handler.
            boolean isIncomingUrlBlank = TextUtils.isEmpty(this.settingWidgetActionUrlInconing.getTextView().getText());
            boolean isOutgoingUrlBlank = TextUtils.isEmpty(this.settingWidgetActionUrlOutgoing.getTextView().getText());
            boolean isConnectedUrlBlank = TextUtils.isEmpty(this.settingWidgetActionUrlConnected.getTextView().getText());
            boolean isDisconnectedBlank = TextUtils.isEmpty(this.settingWidgetActionUrlDisconnected.getTextView().getText());

            if (isIncomingUrlBlank && isOutgoingUrlBlank && isConnectedUrlBlank && isDisconnectedBlank)
            {
                ActionUrlHandler.INSTANCE.setEnable(false);
            }
            else
            {
                ActionUrlHandler.INSTANCE.setEnable(true);
            }
        }
        return result;
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.general);
    }

}
