package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

import com.allaza.AGEphone.Activity.SettingsActivity;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomButton;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomLinearLayout;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Set;

/**
 * This class provides methods for a view in order to add dynamic buttons to it.
 */
public class SettingsBaseViewDynamicButtons extends CustomLinearLayout implements SettingsProfileRepository.CurrentSettingsProfileChangedListener {
    private final static String LOG_TAG = "SettingsBaseViewDynamicButtons";
    private CustomButton line1Button1 = null;
    private CustomButton line1Button2 = null;
    private CustomButton line2Button1 = null;
    private CustomButton line2Button2 = null;

    /**
     * The set is static and shared by every instance of this view. A registered listener stays
     * referenced until it is removed. Adding the same listener twice keeps a single entry.
     */
    private static final Set<OnFillButtonsListener> OnFillButtonsListeners = new HashSet<OnFillButtonsListener>();
    private LinkedList<CustomButton> buttons = new LinkedList<CustomButton>();
    private SparseArray<ArrayList<CustomButton>> buttonsMappedByCountAndOrderedByUsagePriority = new SparseArray<ArrayList<CustomButton>>(4);
    private boolean isInLockedState = false;

    public SettingsBaseViewDynamicButtons(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Find the buttons in the layout and assign them to variables
        line1Button1 = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.Line1Button1);
        line1Button2 = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.Line1Button2);
        line2Button1 = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.Line2Button1);
        line2Button2 = (CustomButton) UserInterface.findSubViewWithAssertion(this, R.id.Line2Button2);

        // All buttons of the layout, used to clear them before refilling
        buttons.add(line1Button1);
        // These entries are used only for clearing, so their order does not matter. The display
        // order comes from the priority map.
        buttons.add(line2Button1);
        buttons.add(line1Button2);
        buttons.add(line2Button2);

        // Store for each count of buttons the buttons in useage priority order in order to make it easy to fill a subset / all
        buttonsMappedByCountAndOrderedByUsagePriority.put(0, new ArrayList<CustomButton>(0));
        ArrayList<CustomButton> oneButton = new ArrayList<CustomButton>(1);
        oneButton.add(line1Button1);
        buttonsMappedByCountAndOrderedByUsagePriority.put(1, oneButton);

        ArrayList<CustomButton> twoButtons = new ArrayList<CustomButton>(2);
        twoButtons.add(line1Button1);
        twoButtons.add(line2Button1);
        buttonsMappedByCountAndOrderedByUsagePriority.put(2, twoButtons);

        // With three buttons, the second line is filled before line1Button2.
        ArrayList<CustomButton> triButtons = new ArrayList<CustomButton>(3);
        triButtons.add(line1Button1);
        triButtons.add(line2Button1);
        triButtons.add(line2Button2);
        buttonsMappedByCountAndOrderedByUsagePriority.put(3, triButtons);

        ArrayList<CustomButton> fourButtons = new ArrayList<CustomButton>(4);
        fourButtons.add(line1Button1);
        fourButtons.add(line2Button1);
        fourButtons.add(line1Button2);
        fourButtons.add(line2Button2);
        buttonsMappedByCountAndOrderedByUsagePriority.put(4, fourButtons);
    }

    /**
     * You can register to fill the buttons in this view with the a listener via this method
     * @param onFillButtonsListener to be notified
     */
    public static void addOnFillButtonsListeners(OnFillButtonsListener onFillButtonsListener){
        OnFillButtonsListeners.add(onFillButtonsListener);
    }

    public static void removeOnFillButtonsListeners(OnFillButtonsListener onFillButtonsListener){
        OnFillButtonsListeners.remove(onFillButtonsListener);
    }

    /**
     * In locked state, buttons added with a click listener are disabled
     * @param isLocked whether the view is locked
     */
    public void setLockedState(boolean isLocked){
        // The enabled state is fixed when a button is added, so the buttons must be refilled for a
        // lock change to show.
        this.isInLockedState = isLocked;
        refillButtons();
    }

    @Override
    public void onAttachedToWindow() {
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

        // The buttons are filled once on attach, and from then on are refilled only through
        // profile-change callbacks until the view is detached.
        refillButtons();
        // Listen for profile changes
        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);
    }

    @Override
    public void onDetachedFromWindow() {
        ManagedLog.d(LOG_TAG, "onDetachedToWindow");
        super.onDetachedFromWindow();

        // Unregistering on detach stops profile changes from refilling a view that is no longer
        // shown.
        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);
    }

    @Override
    public void onCurrentSettingsProfileChanged(SettingsProfile oldCurrentSettingsProfile, SettingsProfile newCurrentSettingsProfile) {
        // The new profile is passed directly instead of being read back from the repository.
        refillButtons(newCurrentSettingsProfile);
    }

    /**
     * Removes all existing button information, acquires new names and callbacks for them and renews the data
     */
    public void refillButtons() {
        // Stays null when the repository reports the current profile as inaccessible, and the
        // buttons are still refilled from the listeners alone.
        SettingsProfile currentProfile = null;

        try {
            currentProfile = SettingsProfileRepository.getCurrentProfile();
        }catch(ObjectNotAccessibleException e){
            ManagedLog.d(LOG_TAG, "Current profile is not available");
        }

        refillButtons(currentProfile);
    }

    /**
     * Removes all existing button information, acquires new names and callbacks for them and renews the data
     */
    private void refillButtons(SettingsProfile currentSettingsProfile) {
        ManagedLog.d(LOG_TAG, "Refilling setting buttons");

        // Create a new provider so no old button data is kept
        ButtonProvider buttonProvider = new ButtonProvider();

        // Profile buttons are added before any listener buttons, so they take the first priority
        // positions. A null profile leaves only listener buttons.
        if (currentSettingsProfile != null) {
            currentSettingsProfile.addProfileSpecificButtonsToSettingBaseView(buttonProvider);
        }

        // Call the listeners to add their buttons
        for(OnFillButtonsListener onFillButtonsListener : OnFillButtonsListeners){
            onFillButtonsListener.onFillButtons(buttonProvider);
        }

        // Apply the collected button data to the views
        buttonProvider.finishButtonDistribution();
    }

    /**
     * This interface is implemented by listeners which can be notified to provide buttons on other components
     */
    public static interface OnFillButtonsListener{
        void onFillButtons(ButtonProvider buttonProvider);
    }

    /**
     * Collects the buttons to be shown and distributes them onto the layout's buttons
     */
    public final class ButtonProvider {
        private ArrayList<ButtonData> buttonData = new ArrayList<ButtonData>(4);

        /**
         * Only this view creates providers, during a refill, so listeners can add buttons only
         * through the provider they are given.
         */
        private ButtonProvider() {
        }

        /**
         * Adds a button which is not clickable / enabled
         * @param buttonNameResourceId Identifier for button string
         */
        public void addDisabledButton(
                int buttonNameResourceId) {

            if(!checkIfButtonIsAllowed()){
                return;
            }

            // Create the button data
            ButtonData buttonData = new ButtonData();
            buttonData.buttonNameResourceId = buttonNameResourceId;
            buttonData.onClickListener = null;
            // Stays disabled whatever the lock state, with no click listener.
            buttonData.isEnabled = false;
            this.buttonData.add(buttonData);
        }

        /**
         * Adds a standard button to the view
         * @param buttonNameResourceId Identifier for button string
         */
        public void addButton(
                int buttonNameResourceId,
                OnClickListener onClickListener) {

            if(!checkIfButtonIsAllowed()){
                return;
            }

            // Create the button data
            ButtonData buttonData = new ButtonData();
            buttonData.buttonNameResourceId = buttonNameResourceId;
            buttonData.onClickListener = onClickListener;
            // Locked state disallows these interactions
            buttonData.isEnabled = !isInLockedState;
            this.buttonData.add(buttonData);
        }

        /*
         * Adds a quick-settings button to the settings base view.  The button
         * text defaults to R.string.quick_settings.  It is added as a
         * dynamic button via {@link #addQuickSettingsButton(int) }
         */
        public void addQuickSettingsButton() {
            addQuickSettingsButton(R.string.quick_settings);
        }

        /**
         * Adds a button to the view which represents the quick-settings
         * @param buttonTextResourceId identifier for the text of quick-settings button
         */
        public void addQuickSettingsButton(int buttonTextResourceId) {

            if(!checkIfButtonIsAllowed()){
                return;
            }

            // Create the button data
            ButtonData buttonData = new ButtonData();
            buttonData.buttonNameResourceId = buttonTextResourceId;
            buttonData.onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Quick settings button activated");

                    // Show quick settings
                    try {
                        // The profile is looked up at click time, so the settings opened belong to
                        // whichever profile is current then, not the one present at fill time.
                        SettingsProfile currentProfile = SettingsProfileRepository.getCurrentProfile();
                        SettingsActivity.show(getContext(), currentProfile.getQuickSettingsLayoutId(), currentProfile.getUniqueProfileIdentifier());
                    } catch (ObjectNotAccessibleException e) {
                        // When no profile is accessible, a warning is reported and the interaction
                        // exit below still runs.
                        ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };
            // Locked state disallows these interactions
            buttonData.isEnabled = !isInLockedState;
            buttonData.buttonType = SettingsButtonType.QUICK_SETTINGS;

            this.buttonData.add(buttonData);
        }

        /**
         * Adds a detailed settings button to the setting base view.  The detaileed settings text defaults to R.string.details.
         * It is added as a dynamic button via {@link #addDetailedSettingsButton(int)}
         */
        public void addDetailedSettingsButton() {
            addDetailedSettingsButton(R.string.details);
        }

        /*
         * Adds a detailed settings button to the setting base view which
         * represents the detailed settings.  The text of the detailed settings
         * button is passed with the buttonTextResourceId.
         * @param buttonTextResourceId identifier for the text of detailed settings button
         */
        public void addDetailedSettingsButton(int buttonTextResourceId) {

            if(!checkIfButtonIsAllowed()){
                return;
            }

            // Create the button data
            ButtonData buttonData = new ButtonData();
            buttonData.buttonNameResourceId = buttonTextResourceId;
            buttonData.onClickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Detailed settings button activated");

                    // Show detailed settings
                    try {
                        SettingsProfile currentProfile = SettingsProfileRepository.getCurrentProfile();
                        SettingsActivity.show(getContext(), currentProfile.getDetailedSettingsLayoutId(), currentProfile.getUniqueProfileIdentifier());
                    } catch (ObjectNotAccessibleException e) {
                        // When no profile is accessible, a warning is reported and the interaction
                        // exit below still runs.
                        ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
                    }

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            };
            // Locked state disallows these interactions
            buttonData.isEnabled = !isInLockedState;
            buttonData.buttonType = SettingsButtonType.DETAILED_SETTINGS;

            this.buttonData.add(buttonData);
        }

        private boolean checkIfButtonIsAllowed() {
            // Check that the layout provides room for one more button
            if (buttonsMappedByCountAndOrderedByUsagePriority.get(buttonData.size() + 1) == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "More buttons are in use than are provided in the layout!");
                return false;
            }

            return true;
        }

        private void clearButtons() {
            // Remove all existing buttons
            for (CustomButton customButton : buttons) {
                customButton.setText("");
                customButton.setOnClickListener(null);
                customButton.setVisibility(GONE);
            }
        }

        private void finishButtonDistribution() {
            // Clearing first hides every layout button, so any position not reached by the loop
            // below ends up GONE, without text or listener.
            clearButtons();

            int buttonCountToUse = this.buttonData.size();
            // Assign the button data to the buttons in usage priority order
            ArrayList<CustomButton> customButtons = buttonsMappedByCountAndOrderedByUsagePriority.get(buttonCountToUse);

            // Button data goes onto layout buttons by index in priority order. With three entries
            // they land on line1Button1, line2Button1 and line2Button2, while line1Button2 stays
            // hidden. With zero entries all four stay hidden.
            for (int buttonIndex = 0; buttonIndex < buttonCountToUse; buttonIndex++) {
                ButtonData buttonData = this.buttonData.get(buttonIndex);

                CustomButton customButton = customButtons.get(buttonIndex);
                customButton.setText(StringFormatter.getString(buttonData.buttonNameResourceId));
                customButton.setOnClickListener(buttonData.onClickListener);
                // clearButtons does not reset the enabled flag, so it is set here on every button
                // that is made visible.
                customButton.setEnabled(buttonData.isEnabled);
                customButton.setVisibility(VISIBLE);
            }
        }
    }

    private enum SettingsButtonType {
        /* Buy button for example */
        PURCHASE, QUICK_SETTINGS, DETAILED_SETTINGS, OTHER
    }

    private static class ButtonData {
        public int buttonNameResourceId;
        public View.OnClickListener onClickListener;
        public boolean isEnabled;
        public SettingsButtonType buttonType = SettingsButtonType.OTHER;
    }
}
