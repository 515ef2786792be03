/*
 * Maps background type names to theme style resource ids and re-themes the main activity when the
 * general background type setting changes. The constructor fills the name-to-id map from two
 * parallel resource arrays, and initialize and dispose register and unregister this instance as a
 * global setting listener. When that setting changes, onSettingChanged reads the stored value and
 * looks up its theme id. It then sets the theme, reinitializes AnimationRepository, and on the UI
 * thread clears the settings view and recreates the activity.
 */
package com.allaza.AGEphone.Activity.UserInterface.Theme;

import android.content.res.Resources;
import android.content.res.TypedArray;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.UserInterface.AnimationRepository;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsBaseView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.GlobalSettingsDatabaseEntry;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;

public class BackgroundSetting implements SettingsAccessor.GlobalSettingChangeListener {
    private static final String LOG_TAG = "BackgroundSetting";
    /**
     * Key is the name at index i of background_type_items_mapping and value is the style resource
     * at the same index of background_type_styles. It is filled only in the constructor, so it is
     * fixed for the life of the instance.
     */
    private Map<String, Integer> backgroundResourceIdMap = new HashMap<>();

    /**
     * Id that indicates that an item has no valid mapping
     */
    public static final int INVALID_ID = -1;

    /**
     * Both arrays must have equal length or a RuntimeException is thrown, since entries are paired
     * by index alone.
     */
    public BackgroundSetting() {
        Resources resources = ApplicationBase.getContext().getResources();
        String[] mappedValues = StringFormatter.getStringArray(R.array.background_type_items_mapping);
        TypedArray backgrounds = resources.obtainTypedArray(R.array.background_type_styles);

        try {
            if (mappedValues.length != backgrounds.length())
                throw new RuntimeException(String.format("mapped and displayed object sizes differ (%d != %d", mappedValues.length, backgrounds.length()));

            for (int i = 0; i < mappedValues.length; i++) {
                // An entry that is not a resource reference stores INVALID_ID, and a duplicate
                // name keeps the id from its last index.
                backgroundResourceIdMap.put(mappedValues[i], backgrounds.getResourceId(i, INVALID_ID));
            }
        } finally {
            // Recycled in finally so the TypedArray is released even when the length check throws.
            backgrounds.recycle();
        }
    }

    /**
     * Must be balanced by dispose, otherwise the accessor keeps delivering changes to this
     * instance.
     */
    public void initialize() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        settingsAccessor.registerGeneralGlobalSettingChangeListener(this);
    }

    public void dispose() {
        SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        settingsAccessor.unregisterGlobalSettingChangeListener(this);
    }

    @Override
    public void onSettingChanged(SettingsAccessor.SettingChangeType changeType, GlobalSettingsDatabaseEntry oldEntry, GlobalSettingsDatabaseEntry newEntry, int settingsAccessId) {
        final SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
        // A change arriving while the main activity is not valid is reported as a bug, and the
        // listener removes itself so later changes stop reaching it.
        if (!GlobalClassAccess.getMainActivity().isValid()) {
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.BACKGROUND_SETTINGS_CLASS_REGISTERED_OUTSIDE_MAIN_ACTIVITY_LIFETIME,
                    ErrorManager.ErrorEventType.BUG,
                    LOG_TAG,
                    "BackgroundSettings class is registered as setting change listener outside of the lifetime of the main activity");
            if (settingsAccessor != null)
                settingsAccessor.unregisterGlobalSettingChangeListener(this);
            return;
        }

        try {
            boolean backgroundSettingChanged = false;
            // Only the general background type path counts; a change to any other global setting
            // returns without touching the theme.
            if (settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_BACKGROUND_TYPE).equals(newEntry.getPath())) {
                backgroundSettingChanged = true;
            }

            if (!backgroundSettingChanged) {
                return;
            }

            // The value is read back from storage rather than from newEntry.
            String currentBackgroundType = settingsAccessor.readGlobalStringValue(settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_BACKGROUND_TYPE));
            int resourceId = getResourceIdForBackgroundTypeName(currentBackgroundType);
            // An unknown name has already logged a warning in the lookup, and the current theme is
            // left as it is.
            if (resourceId == BackgroundSetting.INVALID_ID)
                return;

            GlobalClassAccess.getMainActivity().getActivity().setTheme(resourceId);
            AnimationRepository.initialize();

            // The view teardown and recreate are posted to the UI thread, while setTheme and the
            // animation reset above run on the calling thread.
            GlobalClassAccess.getMainActivity().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AGEphone activity = GlobalClassAccess.getMainActivity().getActivity();
                    if(activity == null)
                    {
                        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "No Activity");
                        return;
                    }
                    SettingsBaseView settingsBaseView = UserInterface.getSettingsView().getSettingsBaseView();
                    if(settingsBaseView == null) {
                        ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NO_SETTINGS_VIEW,
                                ErrorManager.ErrorEventType.BUG, LOG_TAG, "No settings base view");
                    } else {
                        // The settings view is emptied and its detach callback invoked by hand
                        // before recreate. If the view is missing, the error is reported but the
                        // activity is still recreated.
                        settingsBaseView.removeAllViews();
                        settingsBaseView.onDetachedFromWindow();
                    }
                    activity.recreate();
                }
            });
        } catch (Exceptions.SettingBaseException e) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Can not read setting from storage!");
        }
    }

    /**
     * Returns INVALID_ID (-1) for a name missing from the map, with a warning. For example, an
     * unlisted name gives -1, and the caller then skips re-theming.
     */
    public int getResourceIdForBackgroundTypeName(String backgroundTypeName) {
        if (backgroundResourceIdMap.containsKey(backgroundTypeName)) {
            return backgroundResourceIdMap.get(backgroundTypeName);
        }

        ManagedLog.w(LOG_TAG, "No resource ID was found for background type with name \"%s\"", backgroundTypeName);
        return INVALID_ID;
    }

    /**
     * True only when at least two distinct names were mapped.
     */
    public boolean isAvailableBackgroundSetting() {
        // If we only have one item in the map, the user should not select another one in interface
        return backgroundResourceIdMap.size() > 1;
    }
}
