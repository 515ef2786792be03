package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.LoadingSettingSubViewWidgetHolder;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetErrorComponents;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ContextUtils;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.ReturnParameters;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Database.Entries.EntryNotFoundCollectionException;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Database.Entries.UniqueKey;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedException;
import com.allaza.AGEphone.Settings.Validity.ValidityCheckFailedExceptionCollection;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Base for one page of settings. It collects the setting widgets declared in its layout during
 * inflation, then loads their values from storage, saves them, compares them with stored or
 * default values and shows validation errors. All values are read and written for one profile: the
 * one given to initialize, or the current profile.
 */
public abstract class SettingsSubView extends CustomLinearLayout implements
        SettingsSubViewInterface, LoadingSettingSubViewWidgetHolder, SettingsAccessor.SettingChangesFinishedListener
{
    private static final String LOG_TAG = "SettingsSubView";

    /**
     * Holds the sub view whose children are being inflated right now. The constructor sets it and
     * onFinishInflate clears it, so widgets can only register while their enclosing sub view is
     * inflating. Only one sub view may inflate at a time: a nested one would replace this holder
     * and then clear it when it finishes, and the outer view's later widgets would be rejected.
     */
    private static LoadingSettingSubViewWidgetHolder loadingSettingSubViewWidgetHolder;
    /**
     * Collected across inflation and emptied by the next sub view that finishes inflating,
     * whichever one that is. Each registered view must by then have a parent that is a ViewGroup,
     * or the removal below fails.
     */
    private static Set<View> debugSettingWidgets = new HashSet<>();

    public SettingsSubView(Context context)
    {
        super(context);
        // Android runs a parent's constructor before it inflates the parent's children, so this
        // view is the holder by the time child widgets call registerSettingWidget.
        startSettingSubViewWidgetLoading();
    }

    public SettingsSubView(Context context, AttributeSet attributes)
    {
        super(context, attributes);
        startSettingSubViewWidgetLoading();
    }

    private Set<SettingWidgetInterface> settingWidgets = new HashSet<>();
    private Map<MixedPath, SettingWidgetInterface> mappingSettingPathToWidget = new HashMap<>();
    private ProfileUniqueIdentifier profileUniqueId;

    public static void registerSettingWidget(SettingWidgetInterface settingWidget)
    {
        Objects.requireNonNull(settingWidget);

        // A widget that registers outside layout inflation is reported as a bug and ignored. It
        // then never loads, saves or highlights.
        if(loadingSettingSubViewWidgetHolder == null)
        {
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG,
                "loading setting widget without setting sub view, you have to register a setting widget during layout loading, usually as the first operation inside the onFinishInflate() method");
            return;
        }

        loadingSettingSubViewWidgetHolder.loadSettingWidget(settingWidget);
    }

    public static void registerDebugSettingWidget(View settingWidget)
    {
        Objects.requireNonNull(settingWidget);

        debugSettingWidgets.add(settingWidget);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // remove setting widgets that are only needed for debug everywhere
        for (View view : debugSettingWidgets)
        {
            // The cast needs a ViewGroup parent. A view that was never attached has no parent and
            // fails here.
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        }

        // Cleared so the next sub view does not try to remove views that are already detached.
        debugSettingWidgets.clear();

        // Registration closes only after the whole layout below this view has been inflated.
        stopSettingSubViewWidgetLoading();
    }

    private void startSettingSubViewWidgetLoading()
    {
        loadingSettingSubViewWidgetHolder = this;
    }

    private void stopSettingSubViewWidgetLoading()
    {
        loadingSettingSubViewWidgetHolder = null;
    }

    /**
     * This base version only stores the profile id; the context and bundle are ignored. Until it
     * runs the profile id is null.
     */
    public void initialize(Context context,
                           ProfileUniqueIdentifier profileUniqueId,
                           Bundle additionalInitializationData)
    {
        this.profileUniqueId = profileUniqueId;
    }

    public static void showSettingsSubView(int settingsSubViewResourceId)
    {
        SettingsSubView.showSettingsSubView(settingsSubViewResourceId, (Bundle)null);
    }

    public static void showSettingsSubView(int settingsSubViewResourceId, Bundle additionalInitializationData)
    {
        // The profile id is taken when the page is requested, not when it is later loaded.
        ProfileUniqueIdentifier uniqueProfileId = SettingsProfileRepository.getCurrentProfileUniqueId();
        SettingsSubView.showSettingsSubView(settingsSubViewResourceId, uniqueProfileId, additionalInitializationData);
    }

    public static void showSettingsSubView(int settingsSubViewResourceId, ProfileUniqueIdentifier uniqueProfileId)
    {
        SettingsSubView.showSettingsSubView(settingsSubViewResourceId, uniqueProfileId, null);
    }

    public static void showSettingsSubView(int settingsSubViewResourceId, ProfileUniqueIdentifier uniqueProfileId, Bundle additionalInitializationData)
    {
        SettingsActivity.show(ApplicationBase.getContext(), settingsSubViewResourceId, uniqueProfileId, additionalInitializationData);
    }

    @Override
    public void onViewOpen()
    {
        // load the complete settings from storage
        this.loadFromStorage();

        // register as a settings changes finished listener
        ApplicationBase.getSettingsAccessor().registerSettingChangesFinishedListener(this);

        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.onSettingWidgetViewOpened();
        }

        SettingsView settingsView = UserInterface.getSettingsView().getSettingsView();
        if(settingsView == null)
        {
            // Without a settings view the lock state is unknown, and the view stays unlocked.
            ErrorManager.handleKnownError(ErrorManager.KnownIssueType.NO_SETTINGS_VIEW, ErrorManager.ErrorEventType.BUG, LOG_TAG, "No settings view");
        }
        else if (settingsView.areSettingsLocked())
        {
            lockView();
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");
        super.onDetachedFromWindow();
        // Also unregisters here, so a view detached without onViewClose stops receiving reloads.
        ApplicationBase.getSettingsAccessor().unregisterSettingChangesFinishedListener(this);
    }

    @Override
    public void onViewClose()
    {
        ManagedLog.d(LOG_TAG, "onViewClose");
        // The save result is ignored here. A failed save still closes the view.
        this.onViewClose(CloseViewSpecialReason.NONE);
    }

    @Override
    public boolean onViewClose(CloseViewSpecialReason closeViewSpecialReason)
    {
        ManagedLog.d(LOG_TAG, "onViewClose");
        this.unhighlightSettingWidgets();

        // Unregistering happens before saving. This view is then not among the listeners that
        // would reload it from storage, which would overwrite the widgets, when the write it
        // queues below finishes.
        ApplicationBase.getSettingsAccessor().unregisterSettingChangesFinishedListener(this);

        boolean continueProcessing = true;

        // Closing with the back button never saves; edits still in the widgets are not written.
        // hasChanges also returns true when a setting is not found, and a save is then attempted.
        if (hasChanges() && closeViewSpecialReason != CloseViewSpecialReason.BACK_BUTTON)
        {
            // The write is asynchronous, so success only means it passed validation and was
            // queued. Even when it fails, the widgets are still told the view closed and the
            // keyboard is hidden.
            if (!saveToStorage(closeViewSpecialReason))
            {
                continueProcessing = false;
            }
        }

        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.onSettingWidgetViewClosed();
        }

        this.hideSoftkeyboard();

        return continueProcessing;
    }

    protected void hideSoftkeyboard()
    {
        Activity activity = getActivity();

        // Without an activity the keyboard is left as it is.
        if(activity != null)
        {
            InputMethodManager imm = (InputMethodManager) ApplicationBase.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            View decorView = activity.getWindow().getDecorView();
            IBinder windowToken = decorView.getWindowToken();

            imm.hideSoftInputFromWindow(windowToken, 0);
        }
    }

    @Override
    public void lockView()
    {
        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.lockSettingWidget();
        }
    }

    @Override
    public void unlockView()
    {
        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.unlockSettingWidget();
        }
    }

    @Override
    public void loadSettingWidget(SettingWidgetInterface settingWidget)
    {
        // The set ignores a widget that is already registered, but its paths are still mapped
        // again below.
        this.settingWidgets.add(settingWidget);

        // create the associations of Ids to Widgets
        int settingIdentifierCount = settingWidget.getSettingIdentifierCount();
        for (int i = 0; i < settingIdentifierCount; ++i)
        {
            MixedPath settingIdentifier = settingWidget.getSettingIdentifier(i);
            // If two widgets report the same path, the one registered later replaces the earlier
            // one in this map. Both stay in settingWidgets.
            this.mappingSettingPathToWidget.put(settingIdentifier, settingWidget);
        }
    }

    protected void loadFromStorage()
    {
        // create collection with all needed query parameters
        GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueryCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();
        ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueryCollection = new ProfileSettings.ProfileSettingsQueryForValueCollection();

        ProfileUniqueIdentifier selectedProfileUniqueId;

        // Use SettingsSubView profile unique ID if it is set, otherwise use the current profile unique ID.
        if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            selectedProfileUniqueId = profileUniqueId;
        }
        else
        {
            SettingsProfile currentProfile;
            try
            {
                currentProfile = SettingsProfileRepository.getCurrentProfile();
            }
            catch (ObjectNotAccessibleException ex)
            {
                // Without a profile nothing is read and the widgets keep whatever they show.
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, ex);
                return;
            }

            selectedProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
        }

        // Queries regular values, not defaults.
        this.retrieveSettingIdentifiersFromSettingWidgets(globalSettingQueryCollection, selectedProfileUniqueId, profileSettingQueryCollection, false);

        // fill the widgets with the regular values read now
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            GlobalSettings.GlobalSettingsValueCollection globalSettingValueCollection = settingsAccessor.readGlobalSettingRegularValues(globalSettingQueryCollection);
            ProfileSettings.ProfileSettingsValueCollection profileSettingValueCollection = settingsAccessor.readProfileSettingRegularValues(profileSettingQueryCollection);

            // Widgets are updated only after both reads succeed. If either read throws, no widget
            // changes.
            updateSettingValuesInSettingWidgets(globalSettingValueCollection, selectedProfileUniqueId, profileSettingValueCollection);
        }
        catch (EntryNotFoundCollectionException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }
    }

    protected boolean saveToStorage(CloseViewSpecialReason closeViewSpecialReason)
    {
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection();

        ProfileUniqueIdentifier selectedProfileUniqueId;

        // Use SettingsSubView profile unique ID if it is set, otherwise use the current profile unique ID.
        if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            selectedProfileUniqueId = profileUniqueId;
        }
        else
        {
            SettingsProfile currentProfile;
            try
            {
                currentProfile = SettingsProfileRepository.getCurrentProfile();
            }
            catch (ObjectNotAccessibleException ex)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, ex);
                return false;
            }

            selectedProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
        }

        retrieveSettingValuesFromSettingWidgets(globalSettingUpdateCollection, selectedProfileUniqueId, profileSettingUpdateCollection);

        // Runs after the values are taken from the widgets and before the write, so a subclass can
        // adjust what gets stored.
        beforeSavingSettingRegularValues(globalSettingUpdateCollection, profileSettingUpdateCollection);

        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            // Validation errors are thrown here, while the call is still running. Only a
            // collection that passes is queued for writing.
            settingsAccessor.writeSettingRegularValuesAsynchronous(globalSettingUpdateCollection, profileSettingUpdateCollection);
            return true;
        }
        catch (ValidityCheckFailedExceptionCollection ex)
        {
            // The dialog style depends on the close reason. The caller gets false and should keep
            // the view open.
            displayErrorDialog(ex, closeViewSpecialReason);
        }
        catch (Exceptions.SettingNotFoundException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }

        return false;
    }

    protected void displayErrorDialog(ValidityCheckFailedExceptionCollection exceptionCollection, final CloseViewSpecialReason closeViewSpecialReason)
    {
        this.displayErrorDialog(exceptionCollection, closeViewSpecialReason, null);
    }

    /**
     * Displays a Dialog showing the errors found.
     * @param exceptionCollection A collection of validity check exceptions which shall be visualized
     * @param closeViewSpecialReason Specifies the state in which the settings view currently is. Is used to show the correct dialog style.
     * @param mappingSettingIdToWidget Specifies a mapping of setting ids to widgets able to execute highlighting of this ids, may be null.
     */
    protected void displayErrorDialog(ValidityCheckFailedExceptionCollection exceptionCollection, final CloseViewSpecialReason closeViewSpecialReason, Map<IndexedPath, SettingWidgetInterface> mappingSettingIdToWidget)
    {
        /*
         * Build dialog caption and dialog text
         */

        List<String> captionsAdded = new LinkedList<>();

        // go through all exceptions and collect one caption each: setting name, value that failed and error description
        for(ValidityCheckFailedException validityCheckFailedException : exceptionCollection)
        {
            UniqueKey pathThatFailed = validityCheckFailedException.getPathThatFailed();

            IndexedPath indexedPath = pathThatFailed.getKey();

            SettingWidgetInterface settingWidget = null;
            String settingName;

            // A caller's map is checked first. If it has no entry, the lookup falls back to this
            // view's own paths.
            if(mappingSettingIdToWidget != null)
            {
                settingWidget = mappingSettingIdToWidget.get(indexedPath);
            }

            if(settingWidget == null)
            {
                // if no mapping was set or it did not contain the wanted id then get it from all added ids
                settingWidget = this.getSettingWidget(indexedPath);
            }

            if(settingWidget != null)
            {
                settingName = settingWidget.getSettingName(indexedPath);
            }
            else
            {
                // Every failed path must resolve to a widget, through the given map or through
                // this view's own paths. If one doesn't, this throws and no dialog is shown.
                throw new RuntimeException();
            }

            String valueThatFailed = validityCheckFailedException.getValueThatFailed();
            String exceptionMessageString = validityCheckFailedException.getUserErrorDescription();

            // An override may drop the message for this path, or replace the name, value or text
            // it shows.
            if(settingWidget instanceof SettingWidgetErrorComponents.SettingWidgetErrorOverride)
            {
                SettingWidgetErrorComponents.SettingWidgetErrorOverride settingWidgetErrorOverride = (SettingWidgetErrorComponents.SettingWidgetErrorOverride) settingWidget;

                if(settingWidgetErrorOverride.skipErrorMessage(indexedPath, validityCheckFailedException))
                {
                    // skip the error message
                    continue;
                }

                SettingWidgetErrorComponents.SettingWidgetErrorDescription settingWidgetErrorDescription = new SettingWidgetErrorComponents.SettingWidgetErrorDescription(indexedPath, settingName, valueThatFailed, exceptionMessageString);

                settingWidgetErrorOverride.adjustErrorMessage(settingWidgetErrorDescription, validityCheckFailedException);

                settingName = settingWidgetErrorDescription.settingName;
                valueThatFailed = settingWidgetErrorDescription.settingValue;
                exceptionMessageString = settingWidgetErrorDescription.errorMessage;
            }

            // Each reported path is highlighted, even when its caption duplicates an earlier one.
            // Paths skipped by an error override are not highlighted.
            settingWidget.highlightSettingWidget(indexedPath);

            // For example, name "A", value "x" and description "d" give "A: x \n  d".
            String errorCaption = String.format("%s: %s \n  %s", settingName, valueThatFailed, exceptionMessageString);

            boolean alreadyExisting = false;

            for(String temp : captionsAdded)
            {
                if(temp.equals(errorCaption))
                {
                    alreadyExisting = true;
                    break;
                }
            }

            // Identical captions are kept once, in the order they first appeared.
            if(!alreadyExisting)
            {
                captionsAdded.add(errorCaption);
            }
        }

        // create caption from messageStrings
        String errorMessage = "";

        // Each caption ends with a newline. If every error was skipped the text stays empty, but a
        // dialog is still shown.
        for(String temp : captionsAdded)
        {
            errorMessage += temp + "\n";
        }

        /*
         * Show an error dialog to the user
         */
        switch (closeViewSpecialReason)
        {
            case NONE:
                DialogManager.showMessageBox(StringFormatter.getString(R.string.user_input_error), errorMessage);
                break;
            case DONE_BUTTON: // Fall-through to APPLICATION_EXIT is intended
            case APPLICATION_EXIT: {

                String discardText;
                DialogInterface.OnClickListener onDiscardClickedListener;

                if (closeViewSpecialReason == CloseViewSpecialReason.DONE_BUTTON)
                {
                    discardText = StringFormatter.getString(R.string.discard_changes_and_leave_page);
                    onDiscardClickedListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Error on user input, changes are discarded and page left");

                            discardChanges();
                            ((Activity) getContext()).finish();

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    };
                }
                else
                {
                    discardText = StringFormatter.getString(R.string.discard_changes_and_quit_application);
                    onDiscardClickedListener = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Error on user input, changes are discarded and page left");

                            discardChanges();
                            // Ends the application after the edits are discarded instead of only
                            // leaving the page.
                            GlobalClassAccess.getMainActivity().exit(true, false, true);

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    };
                }

                DialogManager.showMessageBox(StringFormatter.getString(R.string.user_input_error),
                        errorMessage,
                        discardText,
                        onDiscardClickedListener,
                        StringFormatter.getString(R.string.ok),
                        new DialogInterface.OnClickListener()
                        {
                            // Pressing OK only logs and closes the dialog. The edits remain in the
                            // widgets for correction.
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Error on user input, user remains on page");
                                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                            }
                        });
                break;
            }
        }
    }

    @Override
    public void applyChanges()
    {
        // Old highlights are cleared first, so only errors from this save stay highlighted.
        this.unhighlightSettingWidgets();

        this.saveToStorage(CloseViewSpecialReason.NONE);
    }

    @Override
    public void discardChanges()
    {
        this.unhighlightSettingWidgets();

        // Replaces unapplied edits with the stored regular values.
        this.loadFromStorage();
    }

    @Override
    public void setDefaults()
    {
        this.unhighlightSettingWidgets();

        // create collection with all needed query parameters
        GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueryCollection = new GlobalSettings.GlobalSettingsQueryForValueCollection();
        ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueryCollection = new ProfileSettings.ProfileSettingsQueryForValueCollection();

        ProfileUniqueIdentifier selectedProfileUniqueId;

        // Use SettingsSubView profile unique ID if it is set, otherwise use the current profile unique ID.
        if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            selectedProfileUniqueId = profileUniqueId;
        }
        else
        {
            SettingsProfile currentProfile;
            try
            {
                currentProfile = SettingsProfileRepository.getCurrentProfile();
            }
            catch (ObjectNotAccessibleException ex)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, ex);
                return;
            }

            selectedProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
        }

        // Queries default values. The widgets only show them; nothing is stored until the changes
        // are saved.
        this.retrieveSettingIdentifiersFromSettingWidgets(globalSettingQueryCollection, selectedProfileUniqueId, profileSettingQueryCollection, true);

        // fill the widgets with the default values read now
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();
            GlobalSettings.GlobalSettingsValueCollection globalSettingValueCollection = settingsAccessor.readGlobalSettingDefaultValues(globalSettingQueryCollection);
            ProfileSettings.ProfileSettingsValueCollection profileSettingValueCollection = settingsAccessor.readProfileSettingDefaultValues(profileSettingQueryCollection);

            this.updateSettingValuesInSettingWidgets(globalSettingValueCollection, selectedProfileUniqueId, profileSettingValueCollection);
        }
        catch (EntryNotFoundCollectionException ex)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, ex);
        }
    }

    @Override
    public boolean hasChanges()
    {
        // Filled from the widgets and compared with the stored regular values. Nothing is written.
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection();

        ProfileUniqueIdentifier selectedProfileUniqueId;

        // Use SettingsSubView profile unique ID if it is set, otherwise use the current profile unique ID.
        if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            selectedProfileUniqueId = profileUniqueId;
        }
        else
        {
            SettingsProfile currentProfile;
            try
            {
                currentProfile = SettingsProfileRepository.getCurrentProfile();
            }
            catch (ObjectNotAccessibleException ex)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, ex);
                // If the profile can't be resolved, this reports no changes. In contrast, a
                // missing setting below reports changes.
                return false;
            }

            selectedProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
        }

        retrieveSettingValuesFromSettingWidgets(globalSettingUpdateCollection, selectedProfileUniqueId, profileSettingUpdateCollection);

        boolean hasChanges = false;

        // use single '|' instead of double '||' in order to be able to get the has changes flag from all collections
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            hasChanges |= settingsAccessor.hasChangesToRegularValues(globalSettingUpdateCollection);
            hasChanges |= settingsAccessor.hasChangesToRegularValues(profileSettingUpdateCollection);
        }
        catch (Exceptions.SettingNotFoundException ex)
        {
            // Assume that there are changes if exception was thrown.
            return true;
        }

        return hasChanges;
    }

    @Override
    public boolean differsFromDefaults()
    {
        // Filled from the widgets and compared with the default values. Nothing is written.
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingUpdateCollection = new GlobalSettings.GlobalSettingsUpdateCollection();
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingUpdateCollection = new ProfileSettings.ProfileSettingsUpdateCollection();

        ProfileUniqueIdentifier selectedProfileUniqueId;

        // Use SettingsSubView profile unique ID if it is set, otherwise use the current profile unique ID.
        if (profileUniqueId != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
        {
            selectedProfileUniqueId = profileUniqueId;
        }
        else
        {
            SettingsProfile currentProfile;
            try
            {
                currentProfile = SettingsProfileRepository.getCurrentProfile();
            }
            catch (ObjectNotAccessibleException ex)
            {
                ErrorManager.handleException(ErrorManager.ErrorEventType.BUG, LOG_TAG, ex);
                // If the profile can't be resolved, this reports no difference from the defaults,
                // so no default item is offered.
                return false;
            }

            selectedProfileUniqueId = currentProfile.getUniqueProfileIdentifier();
        }

        retrieveSettingValuesFromSettingWidgets(globalSettingUpdateCollection, selectedProfileUniqueId, profileSettingUpdateCollection);

        boolean hasDifferences = false;

        // use single '|' instead of double '||' in order to be able to get the has differences flag from all collections
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            hasDifferences |= settingsAccessor.hasChangesToDefaultValues(globalSettingUpdateCollection);
            hasDifferences |= settingsAccessor.hasChangesToDefaultValues(profileSettingUpdateCollection);
        }
        catch (Exceptions.SettingNotFoundException ex)
        {
            // Assume that there are changes if exception was thrown.
            return true;
        }

        return hasDifferences;
    }

    public abstract String getTitle();

    @Override
    public boolean hasCancelOptionsMenuItem()
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return this.createOptionsMenu(menu);
    }

    /**
     * Retrieves all setting identifiers and deposits them in the provided collections.
     * <br>
     * @param globalSettingQueryCollection Collection for global setting queries.
     * @param selectedProfileUniqueId Selected profile unique ID for which we need the identifiers.
     * @param profileSettingQueryCollection Collection for profile setting queries.
     * @param getDefaultValues Whether the queries are meant for the default values.
     */
    protected void retrieveSettingIdentifiersFromSettingWidgets(
        GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueryCollection,
        ProfileUniqueIdentifier selectedProfileUniqueId,
        ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueryCollection,
        boolean getDefaultValues)
    {
        // retrieve the setting identifiers and the corresponding data types from the widgets
        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.fillSettingDataForDatabaseQuery(globalSettingQueryCollection, selectedProfileUniqueId, profileSettingQueryCollection, getDefaultValues);
        }
    }

    /**
     * Retrieves all setting values for the identifiers in the provided value collections (i.e. this method
     * assumes that all identifiers are already set in the collections) from the setting widgets.
     * <br>
     * @param globalSettingUpdateCollection Collection for global setting values (already containing all identifiers).
     * @param selectedProfileUniqueId Selected profile unique ID for which we need the values.
     * @param profileSettingUpdateCollection Collection for profile setting values (already containing all identifiers).
     */
    protected void retrieveSettingValuesFromSettingWidgets(
        GlobalSettings.GlobalSettingsUpdateCollection globalSettingUpdateCollection,
        ProfileUniqueIdentifier selectedProfileUniqueId,
        ProfileSettings.ProfileSettingsUpdateCollection profileSettingUpdateCollection)
    {
        // retrieve the setting values from the widgets
        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.fillSettingDataWithStoredSettings(globalSettingUpdateCollection, selectedProfileUniqueId, profileSettingUpdateCollection);
        }
    }

    /**
     * Updates the setting widgets with the values in the provided collections.
     * <br>
     * @param globalSettingValues Global setting values.
     * @param profileUniqueId Profile unique ID for the profile setting values.
     * @param profileSettingValues Profile setting values for the specified profile.
     */
    protected void updateSettingValuesInSettingWidgets(
        GlobalSettings.GlobalSettingsValueCollection globalSettingValues,
        ProfileUniqueIdentifier profileUniqueId,
        ProfileSettings.ProfileSettingsValueCollection profileSettingValues)
    {
        // refresh each of the setting widgets
        for (SettingWidgetInterface settingWidget : this.settingWidgets)
        {
            settingWidget.updateUsedSettings(globalSettingValues, profileUniqueId, profileSettingValues);
        }
    }

    /**
     * Invoked before storing changed setting values into database.
     * <br>
     * @param globalSettingValues Global setting values.
     * @param profileSettingValues Profile setting values for the specified profile.
     */
    protected void beforeSavingSettingRegularValues(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues,
                                                    ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
    {

    }

    protected void unhighlightSettingWidgets()
    {
        // Called once per mapped path, so a widget with several paths is unhighlighted once for
        // each.
        for (Map.Entry<MixedPath, SettingWidgetInterface> entry : this.mappingSettingPathToWidget.entrySet())
        {
            MixedPath mixedPath = entry.getKey();
            entry.getValue().unhighlightSettingWidget(mixedPath);
        }
    }

    /**
     * Retrieves the setting widget for the specified setting identifier.<br>
     * @param settingPath Setting identifier for which the setting widget is needed.
     * @return Setting widget handling the specified setting identifier, null if there is no such setting widget.
     */
    public SettingWidgetInterface getSettingWidget(IndexedPath settingPath)
    {
        // An exact match is tried first. The generic match below is only a fallback.
        SettingWidgetInterface settingWidget = mappingSettingPathToWidget.get(settingPath);

        if (settingWidget == null)
        {
            for (Map.Entry<MixedPath, SettingWidgetInterface> entry : mappingSettingPathToWidget.entrySet())
            {
                MixedPath mixedPath = entry.getKey();
                // The generic fallback takes the first match in HashMap iteration order. When
                // several generic paths match, which widget is returned is not fixed.
                if (mixedPath.doesMatchGenerical(settingPath))
                {
                    settingWidget = entry.getValue();
                    break;
                }
            }
        }

        return settingWidget;
    }

    /**
     * Creates an option menu dependent on the actual state of this SettingsView.<br>
     * @param menu The menu the items are added to.<br>
     * @return Always true.
     */
    public boolean createOptionsMenu(Menu menu)
    {
        // The menu reflects the state when it is built. Each check below reads storage again.
        if (this.hasChanges())
        {
            MenuItem applyChanges = menu.add(StringFormatter.getString(R.string.apply_changes));
            applyChanges.setIcon(android.R.drawable.ic_menu_edit);
            applyChanges.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Applying changes...");
                    applyChanges();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    return true;
                }
            });

            MenuItem discardChanges = menu.add(StringFormatter.getString(R.string.discard_changes));
            discardChanges.setIcon(android.R.drawable.ic_menu_close_clear_cancel);
            discardChanges.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Discarding changes...");
                    discardChanges();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    return true;
                }
            });
        }

        // Offered separately from apply and discard, so a page with no pending edits can still be
        // reset to defaults.
        if(this.differsFromDefaults())
        {
            MenuItem defaultSettings = menu.add(StringFormatter.getString(R.string.default_settings));
            defaultSettings.setIcon(android.R.drawable.ic_menu_rotate);
            defaultSettings.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener()
            {
                @Override
                public boolean onMenuItemClick(MenuItem item)
                {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Applying default settings...");
                    setDefaults();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    return true;
                }
            });
        }

        return true;
    }

    /**
     * Gets called if changes writing was finished and if the view might be interested in updating all used setting after
     * they have been written into the database by someone. This method is meant to be used by the currently visible view.
     * @param shouldRemainRegistered A parameter for returning the information if the view which is implementing the
     *                               SettingChangesInterface wants to remain registered.
     *                               If true, then this view will remain registered as listener for future
     *                               onSettingChangesFinished events.
     */
    @Override
    public void onSettingChangesFinished(ReturnParameters.BooleanReturnParameter shouldRemainRegistered)
    {
        // this method's purpose is to get notified if some other UI part writes some changes and to update the view accordingly (even if the user has not done an Apply and maybe already made some changes)
        shouldRemainRegistered.set(true);
        // Replaces whatever the widgets show, including edits not yet applied. The view stays
        // registered until onViewClose or onDetachedFromWindow unregisters it.
        loadFromStorage();
    }

    protected Activity getActivity()
    {
        return ContextUtils.getRequireActivity(this);
    }

    public ProfileUniqueIdentifier getProfileUniqueId()
    {
        return profileUniqueId;
    }

    /**
     * The reasons why a SettingsViewInterface is closed.
     */
    public enum CloseViewSpecialReason
    {
        /**
         * The DONE button is pressed to close this SettingsSubView.
         */
        DONE_BUTTON,

        /**
         * The back button is pressed to close this SettingsSubView.
         */
        BACK_BUTTON,

        /**
         * This SettingsSubView is closed, because the application shall exit.
         */
        APPLICATION_EXIT,

        /**
         * This SettingsSubView is closed for no or an unspecified reason.
         */
        NONE
    }
}
