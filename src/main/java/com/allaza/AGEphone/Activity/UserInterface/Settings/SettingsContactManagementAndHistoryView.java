/*
 * Shows which contact source is active and offers a call-history mode spinner limited to the modes
 * available now. On inflation it finds its child views, snapshots the spinner's full item lists,
 * and makes the change button open the contact management view. While attached to a window it
 * listens for contact source changes. Every change or update reruns
 * updateCurrentContactSourceIndication, which sets the source label, shows a missing-credential
 * hint for the built-in CRM source, and rebuilds the spinner from the snapshot. Because the
 * snapshot is never filtered, a mode that becomes available again can reappear.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.Data.Contacts.ContactAccessor;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactSourceInterface;
import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SpinnerSettingWidget;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;
import com.google.common.collect.Lists;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class SettingsContactManagementAndHistoryView extends SettingsSubView implements ContactAccessor.CurrentContactSourceChangedCallback {
    private static final String LOG_TAG = "SettingsContactManagementAndHistoryView";

    /**
     * Parallel lists: position i of the mapped and displayed lists describes the same spinner
     * item.
     */
    private List<String> originalMappedStrings;
    private List<String> originalDisplayedStrings;

    private TextView currentCrmSource;

    private CustomButton changeCrmSource;

    private TextView agephoneCrmDataWarningMessage;

    private SpinnerSettingWidget callHistoryModeWidget;

    public SettingsContactManagementAndHistoryView(Context context)
    {
        super(context);
    }

    public SettingsContactManagementAndHistoryView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        currentCrmSource = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.CurrentCrmSource);
        changeCrmSource = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.ChangeCrmSourceButton);
        agephoneCrmDataWarningMessage = (TextView) UserInterface.findSubViewWithAssertion(this, R.id.AGEphoneCrmDataWarningMessage);

        callHistoryModeWidget = (SpinnerSettingWidget) UserInterface.findSubViewWithAssertion(this, R.id.CallHistoryModeSettingWidget);

        // Copied before any filtering, so later rebuilds always start from the complete set of
        // modes.
        originalMappedStrings = Lists.newArrayList(callHistoryModeWidget.getMappedSpinner().getMappedItems());
        originalDisplayedStrings = Lists.newArrayList(callHistoryModeWidget.getMappedSpinner().getDisplayedItems(new String[originalMappedStrings.size()]));

        changeCrmSource.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The navigation to the contact management view is bracketed by interaction entry
                // and exit records for a user action.
                InteractionMonitoring.interactionEntry(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER,
                        "User opens contact management view"
                );

                SettingsSubView.showSettingsSubView(R.layout.view_settings_contact_management);

                InteractionMonitoring.interactionExit(LOG_TAG,
                        InteractionMonitoring.InteractionSource.USER
                );
            }
        });
    }

    @Override
    protected void loadFromStorage()
    {
        super.loadFromStorage();
    }

    @Override
    protected boolean saveToStorage(CloseViewSpecialReason closeViewSpecialReason)
    {
        return super.saveToStorage(closeViewSpecialReason);
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.contact_management_and_history_title);
    }

    /**
     * Refreshes immediately before registering, so the view is correct even when the source
     * changed while it was detached.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateCurrentContactSourceIndication(ContactAccessor.getCurrentContactSource());
        ContactAccessor.addCurrentContactSourceChangedCallback(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering stops callbacks from reaching a view that is no longer on screen.
        ContactAccessor.removeCurrentContactSourceChangedCallback(this);
    }

    @Override
    public void onCurrentContactSourceChanged(boolean isStartupOrShutdown, ContactSourceInterface oldContactSource, ContactSourceInterface currentContactSource) {
        updateCurrentContactSourceIndication(currentContactSource);
    }

    @Override
    public void onCurrentContactSourceUpdated(Set<String> changedSettingPaths) {
        updateCurrentContactSourceIndication(ContactAccessor.getCurrentContactSource());
    }

    /**
     * Sets the source label, the CRM warning and the filtered call-history spinner for the given
     * source; an unknown or null source shows the "unknown" string.
     */
    private void updateCurrentContactSourceIndication(ContactSourceInterface currentContactSource)
    {
        // Hidden first so that only the CRM branch, when a credential is missing, can make the
        // warning visible.
        agephoneCrmDataWarningMessage.setVisibility(View.GONE);

        final String currentCrmSourceStr;
        // Fixed positions in the choices array: 0 address book, 1 built-in CRM, 2 cloud phone
        // book, 3 phone app.
        String[] contactSourceStringArray = StringFormatter.getStringArray(R.array.contact_source_choices);

        if (currentContactSource == ContactAccessor.BuiltinContactSource.ANDROID_ADDRESS_BOOK)
        {
            currentCrmSourceStr = contactSourceStringArray[0];
        }
        else if (currentContactSource == ContactAccessor.BuiltinContactSource.PLUS_PHONE_BOOK_CLOUD)
        {
            currentCrmSourceStr = contactSourceStringArray[2];
        }
        else if (currentContactSource == ContactAccessor.BuiltinContactSource.PHONE_APPLI)
        {
            currentCrmSourceStr = contactSourceStringArray[3];
        }
        else if (currentContactSource == ContactAccessor.BuiltinContactSource.AGEPHONE_CRM)
        {
            String additionalAccountInformation = "";
            final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            String domain;
            String tenantId;
            String username;
            String password;

            try
            {
                domain = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_DOMAIN);
                tenantId = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_TENANT_ID);
                username = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_USERNAME);
                password = settingsAccessor.readGlobalStringValue(SettingPaths.GlobalSettingPath.CONTACTS_AGEPHONE_CRM_PASSWORD);
            }
            catch (Exceptions.SettingBaseException e)
            {
                // On a read failure all four values become empty, which leads to the
                // missing-domain hint below.
                domain = "";
                tenantId = "";
                username = "";
                password = "";

                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, e, "Could not read contact source settings, failed to set contact source!");
            }

            // The concatenation is empty only when both tenant and username are empty; then no
            // account suffix is added. Example: tenant "t1" and an empty username give "(-@t1)";
            // username "u1" and an empty tenant give "(u1)".
            if(!TextUtils.isEmpty(tenantId + username))
            {
                if (TextUtils.isEmpty(username))
                {
                    // username is unknown => show this with a '-'.
                    additionalAccountInformation = String.format("(-@%s)", tenantId);
                }
                else if (TextUtils.isEmpty(tenantId))
                {
                    // tenant iD is unknown => show only username.
                    additionalAccountInformation = String.format("(%s)", username);
                }
                else
                {
                    // both tenant iD and username are known => format as username@tenantId.
                    additionalAccountInformation = String.format("(%s@%s)", username, tenantId);
                }
            }

            if (!TextUtils.isEmpty(additionalAccountInformation))
            {
                // The account suffix goes on its own line under the source name.
                additionalAccountInformation = "\n" + additionalAccountInformation;
            }

            int currentMessageId = 0;
            boolean showCurrentMessage = false;

            // Only the first missing field, in the order domain, tenant, username, password, is
            // reported. Example: a set domain with an empty tenant and password shows the tenant
            // hint.
            if (TextUtils.isEmpty(domain))
            {
                currentMessageId = R.string.crm_settings_error_hint_missing_domain;
                showCurrentMessage = true;
            }
            else if (TextUtils.isEmpty(tenantId))
            {
                currentMessageId = R.string.crm_settings_error_hint_missing_tenant;
                showCurrentMessage = true;
            }
            else if (TextUtils.isEmpty(username))
            {
                currentMessageId = R.string.crm_settings_error_hint_missing_username;
                showCurrentMessage = true;
            }
            else if (TextUtils.isEmpty(password))
            {
                currentMessageId = R.string.crm_settings_error_hint_missing_password;
                showCurrentMessage = true;
            }


            if (showCurrentMessage == true)
            {
                agephoneCrmDataWarningMessage.setText(StringFormatter.getString(currentMessageId));
                agephoneCrmDataWarningMessage.setVisibility(View.VISIBLE);
            }

            // Example: entry 1 of the choices array followed by "\n(u1@t1)".
            currentCrmSourceStr = String.format("%s%s", contactSourceStringArray[1], additionalAccountInformation);
        }
        else
        {
            currentCrmSourceStr = StringFormatter.getString(R.string.unknown);
        }

        currentCrmSource.setText(currentCrmSourceStr);

        // Working copies, so the snapshots from onFinishInflate are never shortened.
        List<String> filteredMappedStrings = Lists.newArrayList(originalMappedStrings);
        List<String> filteredDisplayedStrings = Lists.newArrayList(originalDisplayedStrings);
        List<SipGeneralSettings.CallHistoryMode> availableCallHistoryModes = new LinkedList<SipGeneralSettings.CallHistoryMode>();

        // iterate over the call history mode list in reverse order
        // so removing by index does not shift the items still to be visited

        for (int i = filteredMappedStrings.size() - 1; i >= 0; --i)
        {
            // Each mapped string is converted with safeValueOf, which handles strings that are not
            // valid mode names.
            SipGeneralSettings.CallHistoryMode callHistoryMode = SipGeneralSettings.CallHistoryMode.safeValueOf(filteredMappedStrings.get(i));

            if (callHistoryMode.isCurrentlyAvailable() == false)
            {
                filteredDisplayedStrings.remove(i);
                filteredMappedStrings.remove(i);
            }
            else
            {
                // Collected in reverse order; the list is only used for the emptiness and
                // single-NONE check below.
                availableCallHistoryModes.add(callHistoryMode);
            }
        }

        // The selection is read before the arrays are replaced, so it can be restored afterwards.
        String currentValue = callHistoryModeWidget.getValue();

        callHistoryModeWidget.setArrays(getContext(),
                filteredDisplayedStrings.toArray(new String[filteredDisplayedStrings.size()]),
                filteredMappedStrings.toArray(new String[filteredMappedStrings.size()]));

        // The spinner is hidden when no mode is available or when NONE is the only one, since
        // there is then nothing to choose.
        if (availableCallHistoryModes.isEmpty() || (availableCallHistoryModes.size() == 1 && availableCallHistoryModes.get(0) == SipGeneralSettings.CallHistoryMode.NONE))
        {
            callHistoryModeWidget.setVisibility(View.GONE);
        }
        else
        {
            // The previous selection is restored only if its mode survived the filtering.
            if (filteredMappedStrings.contains(currentValue))
            {
                callHistoryModeWidget.getMappedSpinner().setSelectedItemPositionByMappedObject(currentValue);
            }

            callHistoryModeWidget.setVisibility(View.VISIBLE);
        }
    }
}
