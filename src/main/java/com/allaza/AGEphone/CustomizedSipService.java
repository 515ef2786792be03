/*
 * Adjusts the SIP account settings for specific providers. The base class first builds the
 * settings from the service config and extras. This override then looks up the provider info for
 * the currently selected provider type and changes only the contact rewrite method for certain
 * resource names, leaving every other setting as the base class produced it.
 */
package com.allaza.AGEphone;

import android.os.Bundle;

import com.allaza.AGEphone.Helper.ServiceConfig;
import com.allaza.AGEphone.Service.SipService;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.sipmanager.datatypes.AccountSettings;

import kotlin.collections.ArraysKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import provider.ProviderInfo;
import provider.ProviderType;

public final class CustomizedSipService extends SipService {
    public CustomizedSipService() {
        super(true);
    }

    @Override
    public AccountSettings createAccountSettings(ServiceConfig ac, Bundle extras) {
        AccountSettings settings = super.createAccountSettings(ac, extras);

        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        ProviderType type = settingsAccessor.getProviderType();
        ProviderInfo info = (ProviderInfo) settingsAccessor.getProviderInfoMap().get(type);
        // A missing map entry or a null resource name becomes the empty string, so the blank check
        // below skips the override.
        String resName = info != null ? info.getResourceName() : null;
        if (resName == null) {
            resName = "";
        }

        // The listed providers use the multiple-request contact rewrite
        if (!StringsKt.isBlank(resName)) {
            if (ArraysKt.contains(new String[] {"ntt_west", "ntt_east"}, resName)) {
                settings.setContactRewriteMethod(AccountSettings.ContactRewriteMethod.MULTIPLE_REQUESTS);
            }
        }

        Intrinsics.checkNotNullExpressionValue(settings, "apply(...)");
        return settings;
    }
}
