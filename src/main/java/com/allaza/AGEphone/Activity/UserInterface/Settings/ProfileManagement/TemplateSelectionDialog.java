package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplate;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsTemplateRepository;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ISOCountryCodeHelper;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Locale;

/**
 * Lets the user pick a template from grouped lists. At most one instance is tracked in
 * instanceOrNull. A selection made before dismissal continues to the profile-name dialog.
 */
public class TemplateSelectionDialog implements DialogInterface.OnDismissListener, DialogManager.MessageBoxDialogLayoutInflatedCallback
{
    /**
     * The class tag for logging.
     */
    private static final String LOG_TAG = "TemplateSelectionDialog";

    /**
     * The callback for this dialog.
     */
    private TemplateSelectionDialogCallback callback = null;

    /**
     * The settings template that got selected by the user.
     * Will be <code>null</code> if the selection wasn't done yet or was canceled by the user.
     */
    private SettingsTemplate selectedSettingsTemplate = null;

    /**
     * The template selection dialog.
     */
    private Dialog dialog = null;

    /**
     * The only instance of this dialog.
     * Will be <code>null</code> if the dialog currently isn't shown.
     */
    private static TemplateSelectionDialog instanceOrNull = null;

    /**
     * Constructor that should only be called from #showDialog.
     *
     * @param callback The callback for the dialog.
     */
    protected TemplateSelectionDialog(TemplateSelectionDialogCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Shows the template selection dialog.
     */
    public static void showDialog()
    {
        // Cancel if we already have an instance which is shown
        if (instanceOrNull != null)
        {
            // An instance with a live dialog is re-shown if it is hidden, and no new instance is
            // made. If the instance's dialog is null, for example after hide(), a new instance
            // replaces it.
            if (instanceOrNull.dialog != null)
            {
                if (!instanceOrNull.dialog.isShowing())
                {
                    // The dialog instance is still valid, so just show it
                    instanceOrNull.dialog.show();

                    // And adapt its window's size and position
                    WindowManager.LayoutParams params = instanceOrNull.dialog.getWindow().getAttributes();
                    // Same window sizing as in show(), so the re-shown dialog wraps its content
                    // height and stays centered.
                    params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    params.gravity = Gravity.CENTER;
                    instanceOrNull.dialog.getWindow().setAttributes(params);
                }

                // Cancel here
                return;
            }
        }

        // Create the dialog with the defined callback
        instanceOrNull = new TemplateSelectionDialog(new TemplateSelectionDialogCallback()
        {
            @Override
            public void onTemplateSelectionDialogClosed(boolean success, final SettingsTemplate selectedSettingsTemplate)
            {
                if (success)
                {
                    // Only a selection continues to naming the new profile. Cancelling ends the
                    // flow.
                    NewSettingsProfileView.showNewProfileNameDialog(selectedSettingsTemplate);
                }
            }
        });

        // Finally show the dialog
        instanceOrNull.show();
    }

    /**
     * Shows the template selection dialog.
     */
    public void show()
    {
        // Reset the selected template
        selectedSettingsTemplate = null;

        // Initialize the dialog data
        DialogManager.MessageBoxData dialogData = new DialogManager.MessageBoxData();
        dialogData.titleResourceId = R.string.dialog_template_selection_title;
        dialogData.themeResourceId = DialogManager.THEME_HOLO_DARK;
        dialogData.layoutResourceId = R.layout.dialog_empty;
        // 10 pixels of padding on the left and right, none on the top and bottom.
        dialogData.layoutPadding = new Rect(10, 0, 10, 0);
        dialogData.onDismissListener = this;
        dialogData.negativeButtonTextResourceId = R.string.cancel;
        // The empty layout is filled with template groups in onDialogLayoutInflated.
        dialogData.messageBoxDialogLayoutInflatedCallback = this;

        // Show the dialog
        dialog = DialogManager.showMessageBox(dialogData);

        // Dynamically adapt the dialog's size
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        // Applied after showMessageBox returns, so the window's height follows the template list
        // and the window is centered.
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * Hide the template selection dialog.
     */
    public void hide()
    {
        if (dialog != null)
        {
            // Dialog.hide() does not dismiss the dialog. onDismiss and the callback do not run,
            // and instanceOrNull stays set with a null dialog.
            dialog.hide();
            dialog = null;
        }
    }

    @Override
    public void onDialogLayoutInflated(AlertDialog alertDialog, View inflatedView)
    {
        LinearLayout parentLayout = (LinearLayout) UserInterface.findSubViewWithAssertion(inflatedView, R.id.LinearLayout);
        // Clears whatever the empty layout holds so that only the template groups appear.
        parentLayout.removeAllViews();

        // Heading, highlighted templates, non-highlighted templates of the current country, other countries,
        // assign all SettingsTemplate objects for the given label
        LinkedList<SettingsTemplate> highlightedTemplates = new LinkedList<>();
        LinkedList<SettingsTemplate> currentLocationTemplates = new LinkedList<>();
        LinkedList<SettingsTemplate> worldwideTemplates = new LinkedList<>();
        LinkedList<SettingsTemplate> otherLocationTemplates = new LinkedList<>();

        // Assign all matching templates
        String currentLocationIdentifier;
        try
        {
            // Falls back to the default locale's country code if the setting cannot be read.
            currentLocationIdentifier = ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.CURRENT_LOCATION_ISO_CODE);
        }
        catch (Exceptions.SettingBaseException e)
        {
            // Try to fall back to the default ISO code
            ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
            currentLocationIdentifier = Locale.getDefault().getCountry();
        }

        // Templates the user cannot instantiate are skipped and appear in no group.
        for (int index = 0; index < SettingsTemplateRepository.getTemplateCount(); ++index)
        {
            SettingsTemplate settingsTemplate = SettingsTemplateRepository.getTemplate(index);

            // Check if the template can be instantiated by the user
            if (!settingsTemplate.canGetInstantiatedByUser())
                continue;

            // Availability and highlighting are each checked against both the current country code
            // and the "any country" identifier.
            boolean isAvailableForCurrentLocation = settingsTemplate.getAvailableCountries().contains(currentLocationIdentifier);
            boolean isAppliedToAnyLocation = settingsTemplate.getAvailableCountries().contains(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER);

            boolean isHighlightedForCurrentLocation = settingsTemplate.getHighlightedCountries().contains(currentLocationIdentifier);
            boolean isHighlightedForAnyLocation = settingsTemplate.getHighlightedCountries().contains(ISOCountryCodeHelper.ANY_COUNTRY_IDENTIFIER);

            // Check for the most relevant group (so we prefer the group according to an earlier check)
            if ((isHighlightedForCurrentLocation || isHighlightedForAnyLocation) && (isAvailableForCurrentLocation || isAppliedToAnyLocation))
            {
                // Highlighted templates
                highlightedTemplates.add(settingsTemplate);
            }
            else
            {
                // A highlighted template that is available here or anywhere goes only into the
                // highlighted group. Any other template may land in two groups. For example, a
                // template available for the current country and for "any" appears under both the
                // current country and worldwide. One available only for "any" is worldwide only.
                // One available for "any" and a different country appears under other countries
                // and worldwide. One available nowhere relevant goes to other countries.
                if (isAvailableForCurrentLocation)
                {
                    // Current location templates
                    currentLocationTemplates.add(settingsTemplate);
                }
                else if (!isAppliedToAnyLocation || settingsTemplate.getAvailableCountries().size() > 1)
                {
                    // Other location templates (also templates which are that specific that they apply to a set of other countries and might or might not apply to the current country)
                    otherLocationTemplates.add(settingsTemplate);
                }

                // Non-highlighted templates that apply anywhere are also listed as worldwide templates
                if (isAppliedToAnyLocation)
                {
                    // Worldwide templates
                    worldwideTemplates.add(settingsTemplate);
                }
            }
        }

        // Sort the other countries' templates alphabetically
        Collections.sort(otherLocationTemplates, new Comparator<SettingsTemplate>()
        {
            @Override
            public int compare(SettingsTemplate lhs, SettingsTemplate rhs)
            {
                // Case-sensitive String order. The other groups keep the repository order.
                return lhs.getTemplateName().compareTo(rhs.getTemplateName());
            }
        });

        // The call order fixes the on-screen order of the groups. Highlighted templates are listed
        // flat with no heading, and the other groups become collapsible folders. Empty groups are
        // skipped entirely.
        addTemplateGroupToDialog(alertDialog, parentLayout, highlightedTemplates, false, R.string.heading_highlighted_templates);
        // The current country code is passed as the format argument for this heading.
        addTemplateGroupToDialog(alertDialog, parentLayout, currentLocationTemplates, true, R.string.heading_templates_for_current_country, currentLocationIdentifier);
        addTemplateGroupToDialog(alertDialog, parentLayout, worldwideTemplates, true, R.string.heading_templates_that_operate_worldwide);
        addTemplateGroupToDialog(alertDialog, parentLayout, otherLocationTemplates, true, R.string.heading_templates_for_other_countries);
    }

    /**
     * Adds a group of templates to the parent layout.
     *
     * @param alertDialog           The dialog which owns the parent layout. Used for retrieving the layout inflater.
     * @param parentLayout          The parent linear layout where the templates are added.
     * @param settingsTemplateList  The list of <code>SettingsTemplate</code> entities which should be in the group.
     * @param useFolderStyle        <code>true</code>: The template group will use the folder style, <code>false</code>: The template group will be shown without any header.
     * @param headingTextResourceId The resource ID of the text block that should be displayed.
     * @param headingTextArguments  An object, or array of objects to be formatted and substituted. See <code>StringFormatter</code> for more information.
     */
    private void addTemplateGroupToDialog(AlertDialog alertDialog, LinearLayout parentLayout, LinkedList<SettingsTemplate> settingsTemplateList, boolean useFolderStyle, int headingTextResourceId, Object... headingTextArguments)
    {
        // Only add a group if it contains any items
        if (!settingsTemplateList.isEmpty())
        {
            // Generate heading text
            String headingText = StringFormatter.getString(headingTextResourceId, headingTextArguments);

            // Generate list
            LinearLayout settingsTemplateListLayout = parentLayout;

            // Use a folder view if desired
            if (useFolderStyle)
            {
                // Inflate the view switching folder view
                ViewGroup settingsTemplateFolderGroup = (ViewGroup) alertDialog.getLayoutInflater().inflate(R.layout.dialog_profile_management_template_selection_group_headline, null);

                // Assign all first elements of the group
                final ViewSwitcher switchFolderViewSwitcher = (ViewSwitcher) UserInterface.findSubViewWithAssertion(settingsTemplateFolderGroup, R.id.HeadingSwitcher);

                // Assign the settings templates list from the folder view
                final ViewSwitcher settingsTemplateFolderSwitcher = (ViewSwitcher) UserInterface.findSubViewWithAssertion(settingsTemplateFolderGroup, R.id.ContentSwitcher);

                // Assign the folder heading view group
                LinearLayout folderHeadingLayout = (LinearLayout) UserInterface.findSubViewWithAssertion(switchFolderViewSwitcher, R.id.FolderClosedGroup);
                TextView folderHeadingText = (TextView) UserInterface.findSubViewWithAssertion(folderHeadingLayout, R.id.GroupName);

                LinearLayout openedFolderHeadingLayout = (LinearLayout) UserInterface.findSubViewWithAssertion(switchFolderViewSwitcher, R.id.FolderOpenedGroup);
                // The closed and opened headings each have their own GroupName view, and both
                // receive the same text.
                TextView openedFolderHeadingText = (TextView) UserInterface.findSubViewWithAssertion(openedFolderHeadingLayout, R.id.GroupName);

                // Assign the template list view of the opened state
                settingsTemplateListLayout = (LinearLayout) UserInterface.findSubViewWithAssertion(settingsTemplateFolderSwitcher, R.id.FolderOpenedContents);

                // Assign the heading texts and detach both switchers from the inflated group
                folderHeadingText.setText(headingText);
                openedFolderHeadingText.setText(headingText);

                // A view that still has a parent cannot be added to another parent. Both switchers
                // are therefore detached from the inflated wrapper, and the wrapper is then
                // dropped.
                settingsTemplateFolderGroup.removeView(switchFolderViewSwitcher);
                settingsTemplateFolderGroup.removeView(settingsTemplateFolderSwitcher);

                // Add all elements to the parent
                parentLayout.addView(switchFolderViewSwitcher);
                parentLayout.addView(settingsTemplateFolderSwitcher);

                // Finally associate the events to the heading group buttons for opening / closing the folder.
                folderHeadingLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Showing template group contents");

                        // Both switchers step together so that the heading state always matches
                        // whether the contents are visible.
                        switchFolderViewSwitcher.showNext();
                        settingsTemplateFolderSwitcher.showNext();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                openedFolderHeadingLayout.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Hiding template group contents");

                        switchFolderViewSwitcher.showPrevious();

                        // Measure all children so the switcher is laid out again while switching back
                        settingsTemplateFolderSwitcher.setMeasureAllChildren(true);
                        settingsTemplateFolderSwitcher.requestLayout();

                        settingsTemplateFolderSwitcher.showPrevious();

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                // Finally if the animation finished, we reset the MeasureAllChildren flag. See above for an explanation.
                settingsTemplateFolderSwitcher.getOutAnimation().setAnimationListener(new Animation.AnimationListener()
                {
                    public void onAnimationStart(Animation animation)
                    {
                    }

                    public void onAnimationEnd(Animation animation)
                    {
                        // With the flag off, the switcher measures only its visible child. The
                        // closed folder then takes no space for the hidden list.
                        settingsTemplateFolderSwitcher.setMeasureAllChildren(false);
                        settingsTemplateFolderSwitcher.requestLayout();
                    }

                    public void onAnimationRepeat(Animation animation)
                    {
                    }
                });
            }

            // And add all items
            for (final SettingsTemplate currentTemplate : settingsTemplateList)
            {
                // Each entry is a new view whose click handler captures its own template.
                View settingsTemplateView = alertDialog.getLayoutInflater().inflate(R.layout.dialog_profile_management_template_selection_entry, null);

                ImageView templateIcon = (ImageView) UserInterface.findSubViewWithAssertion(settingsTemplateView, R.id.TemplateIcon);
                TextView templateName = (TextView) UserInterface.findSubViewWithAssertion(settingsTemplateView, R.id.TemplateName);

                templateIcon.setImageResource(currentTemplate.getTemplateIconResourceId());
                templateName.setText(currentTemplate.getTemplateName());

                settingsTemplateView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Template selected");

                        // Save the template and close the dialog
                        selectedSettingsTemplate = currentTemplate;
                        // Dismissing triggers onDismiss, which reports the stored selection. If
                        // the dialog was already hidden, the selection is stored but no callback
                        // runs from here.
                        if (dialog == null)
                        {
                            ManagedLog.w(LOG_TAG, "onClick() Dialog was already hidden.");
                        }
                        else
                        {
                            dialog.dismiss();
                        }

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                settingsTemplateListLayout.addView(settingsTemplateView);
            }
        }
    }

    // Called when the user hides the dialog
    public void onDismiss(DialogInterface dialogInterface)
    {
        // Check if we have any callback
        dialog = null;
        // A non-null selection means success. The cancel button or back dismisses with a null
        // selection, so success is false. After the callback, the instance is released and the
        // next showDialog creates a new one.
        if (callback != null)
        {
            // Call the callback with the selected template. The dialog is only successful if the user selected any template
            callback.onTemplateSelectionDialogClosed(selectedSettingsTemplate != null, selectedSettingsTemplate);
        }

        // Release the selected template
        selectedSettingsTemplate = null;

        // Finally release the instance of this dialog
        instanceOrNull = null;
    }

    /**
     * The callback for the template selection dialog.
     */
    public static interface TemplateSelectionDialogCallback
    {
        /**
         * Called when the user closed the template selection dialog.
         *
         * @param success  Indicator if the user selected any valid template (=<code>true</code>) or not (=<code>false</code>).
         * @param template The template that got selected if <code>success</code> is <code>true</code>. <code>null</code> if <code>success</code> is false.
         */
        public void onTemplateSelectionDialogClosed(boolean success, SettingsTemplate template);
    }
}
