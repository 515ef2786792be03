/*
 * Settings profile for a standard SIP server that takes all behaviour from DefaultSettingsProfile
 * except two overrides. One fixes the push type to the built-in V2 push, whatever the user setting
 * is. The other picks this server type's layout for the new-call context menu.
 */
package com.allaza.AGEphone.Activity.SipSettings.Profiles;

import android.content.Context;

import com.allaza.AGEphone.Push.PushType;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileDefinition;
import com.allaza.agephonelibrary.R;

public class StandardSipServerSettingsProfile extends DefaultSettingsProfile {

    private static final String LOG_TAG = "StandardSipServerSettingsProfile";

    public StandardSipServerSettingsProfile(Context context, ProfileDefinition profileDefinition) {
        super(context, profileDefinition);
    }

    /**
     * Returns the same constant on every call and ignores any stored preference.
     */
    @Override
    public PushType getPushTypeForUserSetting() {
        return PushType.Builtin.AGEPHONE_PUSH_V2;
    }

    @Override
    public int getNewCallLineContextMenuLayoutId() {
        return R.layout.dialog_new_call_context_menu_sip_standard;
    }

}
