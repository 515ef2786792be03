/*
 * Binds a widget to exactly one setting path and sends each settings callback down a global or a
 * profile branch, chosen by a flag fixed at construction. The XML constructor reads the identifier
 * attribute, expands formatter keys and resolves it to an IndexedPath, either directly when the
 * setting is project-specific or through the matching global or profile enum constant. The
 * programmatic constructors take a ready path instead, and all three constructors end in prepare,
 * which stores the path and scope. The query, load and apply callbacks check for null collections
 * and for duplicate or missing entries, then pass the value transfer to four abstract hooks that
 * subclasses implement.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.Widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.allaza.AGEphone.Activity.UserInterface.ExplanationBar;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.agephonelibrary.R;

import java.util.Objects;

/**
 * Base class of widgets that don't have sub widgets but modify only one specific AGEphone setting.
 */
public abstract class SinglePropertySettingWidget extends BaseSettingWidget {
    /**
     * Constants
     */
    // Log tag
    private static final String LOG_TAG = "SinglePropertySettingWidget";

    /**
     * Data
     */
    // The setting's identifier
    private IndexedPath settingIdentifier;
    // Indicates whether the widget manages a global setting or a profile setting
    private boolean isGlobalSetting;

    public SinglePropertySettingWidget(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is recycled further down, after every attribute is read and before the
        // null check can throw.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SinglePropertySettingWidget);

        String settingIdentifier = a.getString(R.styleable.SinglePropertySettingWidget_settingIdentifier);
        // Formatter keys are expanded first, so the scope check and the enum lookup both see the
        // final identifier string.
        settingIdentifier = StringFormatter.replaceFormatterKeysWithFormatterValues(settingIdentifier);
        // The scope comes from the identifier string, not from an attribute, and it is computed
        // even for project-specific settings, where it still decides the flag handed to prepare.
        boolean isGlobalSetting = SettingPaths.isGlobalSetting(settingIdentifier);
        boolean isProjectSpecificSetting = a.getBoolean(R.styleable.SinglePropertySettingWidget_isProjectSpecificSetting, false);

        IndexedPath parsedSettingIdentifier = null;
        try {
            // Project-specific identifiers are resolved by string. All others must equal a
            // GlobalSettingPath or ProfileSettingPath constant name exactly. Otherwise valueOf
            // throws (IllegalArgumentException, or NullPointerException when the attribute is
            // absent), and the generic catch below reports it.
            if (isProjectSpecificSetting) {
                parsedSettingIdentifier = ApplicationBase.getSettingsAccessor().getIndexedPath(settingIdentifier);
            } else {
                if (isGlobalSetting) {
                    SettingPaths.GlobalSettingPath settingsPath = SettingPaths.GlobalSettingPath.valueOf(settingIdentifier);
                    parsedSettingIdentifier = ApplicationBase.getSettingsAccessor().getIndexedPath(settingsPath);
                } else {
                    SettingPaths.ProfileSettingPath settingsPath = SettingPaths.ProfileSettingPath.valueOf(settingIdentifier);
                    parsedSettingIdentifier = ApplicationBase.getSettingsAccessor().getIndexedPath(settingsPath);
                }
            }
        } catch (Exceptions.SettingBaseException e) {
            // Failures are reported but not rethrown, so parsedSettingIdentifier stays null and
            // the check below turns them into a RuntimeException.
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        } catch (Exception e) {
            e.printStackTrace();
            ErrorManager.handleError(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, "Invalid settingIdentifier in use (%s)!", String.valueOf(settingIdentifier));
        }

        a.recycle();

        // Every missing or unresolvable identifier ends here, so a widget built from XML always
        // holds a non-null path.
        if (parsedSettingIdentifier == null) {
            throw new RuntimeException("settingIdentifier was not specified");
        }

        ManagedLog.v(
                LOG_TAG,
                "isGlobalSetting = " + isGlobalSetting
                        + " for " + settingIdentifier
                        + " (" + parsedSettingIdentifier + ")"
        );

        this.prepare(parsedSettingIdentifier, isGlobalSetting);
    }

    /**
     * The caller supplies both the path and its scope, and nothing checks that the flag matches
     * the path.
     */
    public SinglePropertySettingWidget(Context context, AttributeSet attrs, String header, String explanation, IndexedPath settingIdentifier, boolean isGlobalSetting) {
        super(context, attrs, header, explanation);

        this.prepare(settingIdentifier, isGlobalSetting);
    }

    public SinglePropertySettingWidget(Context context, String header, String explanation, IndexedPath settingIdentifier, boolean isGlobalSetting) {
        super(context, header, explanation);

        this.prepare(settingIdentifier, isGlobalSetting);
    }

    /**
     * This is shared by all constructors. requireNonNull gives the programmatic constructors the
     * same non-null guarantee as the XML one.
     */
    private void prepare(IndexedPath settingIdentifier, boolean isGlobalSetting) {
        Objects.requireNonNull(settingIdentifier);

        this.settingIdentifier = settingIdentifier;
        this.isGlobalSetting = isGlobalSetting;
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Registers this widget's single setting in the query collection for its scope. A null
     * collection is reported as an ERROR and skipped, and so is an identifier that another widget
     * has already registered, so one setting is queried only once. The useDefaultValues flag is
     * not read here.
     */
    @Override
    public void fillSettingDataForDatabaseQuery(
            GlobalSettings.GlobalSettingsQueryForValueCollection projectIndependentSettings,
            ProfileUniqueIdentifier profileSpecificSettingsProfileIdentifier,
            ProfileSettings.ProfileSettingsQueryForValueCollection profileSpecificSettings,
            boolean useDefaultValues
    ) {
        if (this.isGlobalSetting) {
            if (projectIndependentSettings == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "null pointer was passed");
            } else if (projectIndependentSettings.containsEntry(this.settingIdentifier)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "setting data identifier is already in use (%s)", this.settingIdentifier);
            } else {
                try {
                    projectIndependentSettings.addGlobalSettingQueryForValue(settingIdentifier);
                } catch (Exceptions.SettingConsistencyException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                }
            }
        } else {
            // The profile branch needs both the profile identifier and the collection, and
            // proceeds only if neither is null.
            if ((profileSpecificSettingsProfileIdentifier == null)
                    || (profileSpecificSettings == null)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "null pointer was passed");
            } else if (profileSpecificSettings.containsEntry(profileSpecificSettingsProfileIdentifier, this.settingIdentifier)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "setting data identifier is already in use (%s)", this.settingIdentifier);
            } else {
                try {
                    profileSpecificSettings.addProfileSettingQueryForValue(profileSpecificSettingsProfileIdentifier, settingIdentifier);
                } catch (Exceptions.SettingConsistencyException e) {
                    ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
                }
            }
        }
    }

    /**
     * Uses the same null and duplicate guards as the query step, but the add itself goes to the
     * subclass hook. A SettingConsistencyException from the hook is rethrown unchecked instead of
     * being reported like in the query step.
     */
    @Override
    public void fillSettingDataWithStoredSettings(
            GlobalSettings.GlobalSettingsUpdateCollection projectIndependentSettings,
            ProfileUniqueIdentifier profileSpecificSettingsProfileIdentifier,
            ProfileSettings.ProfileSettingsUpdateCollection profileSpecificSettings
    ) {
        if (this.isGlobalSetting) {
            if (projectIndependentSettings == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "null pointer was passed");
            } else if (projectIndependentSettings.containsEntry(this.settingIdentifier)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "setting data identifier is already in use (%s)", this.settingIdentifier);
            } else {
                try {
                    fillSettingDataWithStoredSettings(projectIndependentSettings, settingIdentifier);
                } catch (Exceptions.SettingConsistencyException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            if ((profileSpecificSettingsProfileIdentifier == null)
                    || (profileSpecificSettings == null)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "null pointer was passed");
            } else if (profileSpecificSettings.containsEntry(profileSpecificSettingsProfileIdentifier, this.settingIdentifier)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "setting data identifier is already in use (%s)", this.settingIdentifier);
            } else {
                try {
                    fillSettingDataWithStoredSettings(profileSpecificSettings, profileSpecificSettingsProfileIdentifier, settingIdentifier);
                } catch (Exceptions.SettingConsistencyException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * Pushes stored values into the widget. Unlike the two fill steps, the entry must already be
     * present. A missing one is reported as an ERROR and the hook is not called. A
     * SettingNotFoundException from the hook is rethrown as RuntimeException.
     */
    @Override
    public void updateUsedSettings(
            GlobalSettings.GlobalSettingsValueCollection projectIndependentSettings,
            ProfileUniqueIdentifier profileSpecificSettingsProfileIdentifier,
            ProfileSettings.ProfileSettingsValueCollection profileSpecificSettings
    ) {
        if (this.isGlobalSetting) {
            if (projectIndependentSettings == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "null pointer was passed");
            } else if (!projectIndependentSettings.containsEntry(this.settingIdentifier)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "setting data identifier is not present (%s)", this.settingIdentifier);
            } else {
                try {
                    updateUsedSettings(projectIndependentSettings, settingIdentifier);
                } catch (Exceptions.SettingNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        } else {
            if ((profileSpecificSettingsProfileIdentifier == null)
                    || (profileSpecificSettings == null)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "null pointer was passed");
            } else if (!profileSpecificSettings.containsEntry(profileSpecificSettingsProfileIdentifier, this.settingIdentifier)) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "setting data identifier is not present (%s)", this.settingIdentifier);
            } else {
                try {
                    updateUsedSettings(profileSpecificSettings, profileSpecificSettingsProfileIdentifier, settingIdentifier);
                } catch (Exceptions.SettingNotFoundException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }

    /**
     * The count is fixed at one, matching getSettingIdentifier(int), which accepts only position
     * 0.
     */
    @Override
    public int getSettingIdentifierCount() {
        return 1;
    }

    @Override
    public MixedPath getSettingIdentifier(int position) throws IndexOutOfBoundsException {
        if (position != 0) {
            throw new IndexOutOfBoundsException();
        }

        // A new MixedPath wrapper is built on every call from the stored IndexedPath.
        return new MixedPath(this.settingIdentifier);
    }

    public MixedPath getSettingIdentifier() {
        return new MixedPath(this.settingIdentifier);
    }

    /**
     * The settingId argument is ignored. The name is the explanation heading when a bar exists and
     * its heading is non-empty, otherwise the path's element string, and it is an empty string if
     * that is null too. Example: with no explanation bar and an element string of "Volume", the
     * result is "Volume".
     */
    @Override
    public String getSettingName(IndexedPath settingId) {
        String name = "";

        String header = (this.explanationbar != null) ? this.explanationbar.getExplanationHeading() : "";
        if ((header == null) || (header.length() == 0)) {
            // as a last resort use the setting identifier
            header = this.settingIdentifier.getElementAsString();
        }

        if (header != null) {
            name = header;
        }

        return name;
    }

    public boolean isGlobalSetting() {
        return this.isGlobalSetting;
    }

    /**
     * The hook runs only after the null and duplicate guards pass, and it must add this widget's
     * current value under settingId.
     */
    protected abstract void fillSettingDataWithStoredSettings(
            GlobalSettings.GlobalSettingsUpdateCollection projectIndependentSettings,
            IndexedPath settingId
    ) throws Exceptions.SettingConsistencyException;

    /**
     * This is the profile counterpart of the hook above and takes the already-checked profile
     * identifier.
     */
    protected abstract void fillSettingDataWithStoredSettings(
            ProfileSettings.ProfileSettingsUpdateCollection profileSpecificSettings,
            ProfileUniqueIdentifier profileId,
            IndexedPath settingId
    ) throws Exceptions.SettingConsistencyException;

    /**
     * The hook runs only once the entry is known to be present, and it reads the stored value and
     * shows it in the widget.
     */
    protected abstract void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection projectIndependentSettings, IndexedPath settingId) throws Exceptions.SettingNotFoundException;

    /**
     * This is the profile counterpart of the hook above. SettingNotFoundException is rethrown
     * unchecked by the caller.
     */
    protected abstract void updateUsedSettings(ProfileSettings.ProfileSettingsValueCollection profileSpecificSettings, ProfileUniqueIdentifier profileId, IndexedPath settingId) throws Exceptions.SettingNotFoundException;
}
