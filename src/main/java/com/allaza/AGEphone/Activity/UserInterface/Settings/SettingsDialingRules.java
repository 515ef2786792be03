/*
 * Shows the dialing rules of a profile as a list in which each row can be edited, deleted or moved
 * up or down, plus a button that opens the new-rule view. The list adapter reads names and count
 * straight from dialingRulesData. That object is filled and refreshed through the setting widget
 * callbacks fillSettingDataForDatabaseQuery, fillSettingDataWithStoredSettings and
 * updateUsedSettings. Deletions and moves are applied to dialingRulesData with the settings
 * accessor and then call notifyDataSetChanged, which redraws the rows and disables the new-rule
 * button once MAXIMUM_RULE_COUNT is reached. Before the edit or new-rule view is opened, the
 * current state is saved with saveToStorage.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.SipSettings.CurrentDialingRules;
import com.allaza.AGEphone.Activity.UserInterface.Settings.Widget.SettingWidgetInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeArrayAdapter;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Exceptions;
import com.allaza.AGEphone.Settings.GlobalSettings;
import com.allaza.AGEphone.Settings.Path.BasicPath;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.MixedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.AGEphone.Settings.ProfileSettings;
import com.allaza.AGEphone.Settings.SettingsAccessor;
import com.allaza.agephonelibrary.R;

/**
 * Acts both as the settings sub view and as its own setting widget, exposing the rule count path
 * and the rule name path as its two setting identifiers.
 */
public class SettingsDialingRules extends SettingsSubView implements SettingWidgetInterface
{
    private static final String LOG_TAG = "SettingsDialingRules";

    private ListView widgetDialingRulesList;
    private Button widgetNewDialingRuleButton;
    /**
     * Cached in onFinishInflate and returned by getSettingName for every identifier.
     */
    private String settingName;

    /**
     * Both paths are resolved in onFinishInflate and stay null if resolving throws.
     */
    private IndexedPath pathDialingRuleCount;
    private BasicPath pathDialingRuleName;

    /**
     * Created at field initialisation with the accessor of that moment; holds the rule names and
     * count the list shows.
     */
    private CurrentDialingRules.DialingRules dialingRulesData = new CurrentDialingRules.DialingRules(ApplicationBase.getSettingsAccessor());
    private SafeArrayAdapter<Pair<Integer, String>> widgetDialingRulesListAdapter;

    public SettingsDialingRules(Context context)
    {
        super(context);
    }

    public SettingsDialingRules(Context context, AttributeSet attributes)
    {
        super(context, attributes);
    }

    @Override
    public void onFinishInflate()
    {
        // If either path cannot be resolved, the error is reported as critical and inflation
        // carries on with the path fields left unset.
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            pathDialingRuleCount = settingsAccessor.getIndexedPath(SettingPaths.ProfileSettingPath.DIALING_RULES_COUNT);
            pathDialingRuleName = settingsAccessor.getBasicPath(SettingPaths.ProfileSettingPath.DIALING_RULES_DIALING_RULE_NAME);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, e);
        }

        SettingsSubView.registerSettingWidget(SettingsDialingRules.this);

        super.onFinishInflate();

        widgetDialingRulesList = (ListView) UserInterface.findSubViewWithAssertion(this, R.id.DialingRulesList);
        widgetNewDialingRuleButton = (Button) UserInterface.findSubViewWithAssertion(this, R.id.NewDialingRuleButton);

        settingName = StringFormatter.getString(R.string.dialing_rules);

        widgetNewDialingRuleButton.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "New dialing rule button activated");

                // persist settings changed by the user before opening the "new dialing rule" setting
                SettingsDialingRules.this.saveToStorage(CloseViewSpecialReason.NONE);

                SettingsDialingRuleNew.open(SettingsDialingRules.super.getProfileUniqueId());

                InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
            }
        });

        // The adapter stores no items itself: getItem and getCount read dialingRulesData on each
        // call, so notifyDataSetChanged only has to be called after that object changes.
        widgetDialingRulesListAdapter = new SafeArrayAdapter<Pair<Integer, String>>(getContext(), R.layout.view_settings_dialing_rules_list_item, R.id.Name)
        {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent)
            {
                // Recycled rows are reused; their text and enabled states are overwritten below
                // for the new position.
                if(convertView == null)
                {
                    convertView = View.inflate(getContext(), R.layout.view_settings_dialing_rules_list_item, null);
                }

                TextView widgetIndex = (TextView) UserInterface.findSubViewWithAssertion(convertView, R.id.Index);
                TextView widgetName = (TextView) UserInterface.findSubViewWithAssertion(convertView, R.id.Name);

                ImageButton widgetEditButton = (ImageButton) UserInterface.findSubViewWithAssertion(convertView, R.id.Edit);
                ImageButton widgetDeleteButton = (ImageButton) UserInterface.findSubViewWithAssertion(convertView, R.id.Delete);
                ImageButton widgetUpButton = (ImageButton) UserInterface.findSubViewWithAssertion(convertView, R.id.Up);
                ImageButton widgetDownButton = (ImageButton) UserInterface.findSubViewWithAssertion(convertView, R.id.Down);

                // fill the widgets
                final Pair<Integer, String> currentDialingRuleEntity = getItem(position);

                // Shows the one-based rank, e.g. position 0 becomes "1.".
                widgetIndex.setText(String.format("%d.", position + 1));

                widgetName.setTypeface(null, Typeface.BOLD);
                widgetName.setText(currentDialingRuleEntity.second);

                // position is captured per row, so each listener acts on the index the row was
                // drawn for.
                widgetEditButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Edit button activated");

                        // persist settings changed by the user before opening the edit view
                        SettingsDialingRules.this.saveToStorage(CloseViewSpecialReason.NONE);

                        SettingsDialingRuleEdit.open(position, SettingsDialingRules.super.getProfileUniqueId());

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                widgetDeleteButton.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Delete button activated");

                        // The deletion runs only in the confirm callback; the outer interaction is
                        // logged as finished as soon as the dialog is shown, and each dialog
                        // button logs its own interaction.
                        DialogManager.showMessageBox(StringFormatter.getString(R.string.please_confirm),
                                StringFormatter.getString(R.string.delete_dialing_rule_confirmation_question),
                                StringFormatter.getString(R.string.delete), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Deletion confirmed");

                                        // Deletes by the position captured when the row was drawn,
                                        // then refreshes the list, which renumbers the remaining
                                        // rows and can re-enable the new-rule button.
                                        dialingRulesData.deleteDialingRule(ApplicationBase.getSettingsAccessor(), position);

                                        onUserChangedDialingRules();

                                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                                    }
                                }, StringFormatter.getString(R.string.cancel), new DialogInterface.OnClickListener()
                                {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which)
                                    {
                                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Deletion canceled");

                                        // just do nothing
                                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                                    }
                                });

                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                    }
                });

                // The first row cannot move up; a recycled row keeps its earlier listener, but a
                // disabled button does not deliver clicks.
                if(position <= 0)
                {
                    widgetUpButton.setEnabled(false);
                }
                else
                {
                    widgetUpButton.setEnabled(true);
                    widgetUpButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Up button activated");

                            // move up
                            if (position > 0)
                            {
                                // Swapping with the previous index moves this rule one place
                                // toward the top, e.g. position 3 swaps indices 2 and 3.
                                dialingRulesData.swapDialingRules(ApplicationBase.getSettingsAccessor(), position - 1, position);

                                onUserChangedDialingRules();
                            }

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
                }

                // The last row cannot move down; this getCount is the adapter's, which returns
                // dialingRulesData.getCount().
                if(position >= this.getCount() - 1)
                {
                    widgetDownButton.setEnabled(false);
                }
                else
                {
                    widgetDownButton.setEnabled(true);
                    widgetDownButton.setOnClickListener(new OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Down button activated");

                            // move down
                            if (position < dialingRulesData.getCount() - 1)
                            {
                                // The click-time check against dialingRulesData.getCount() covers
                                // a row drawn before the count shrank; e.g. position 1 swaps
                                // indices 1 and 2.
                                dialingRulesData.swapDialingRules(ApplicationBase.getSettingsAccessor(), position, position + 1);

                                onUserChangedDialingRules();
                            }

                            InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                        }
                    });
                }

                return convertView;
            }

            @Override
            public Pair<Integer, String> getItem(int position) throws IndexOutOfBoundsException
            {
                // The pair's first value is the list position, not a stored id; an out-of-range
                // position is handled by getDialingRuleName.
                return new Pair<Integer, String>(position, dialingRulesData.getDialingRuleName(position));
            }

            @Override
            public int getCount()
            {
                return dialingRulesData.getCount();
            }

            @Override
            public void notifyDataSetChanged()
            {
                // The base refresh runs first, then the new-rule button follows the current count;
                // e.g. with the count equal to MAXIMUM_RULE_COUNT the button is disabled, and
                // after one deletion it is enabled again.
                super.notifyDataSetChanged();

                // at most 10 dialing rules can be created
                final boolean maximumRulesCountReached = getCount() >= CurrentDialingRules.MAXIMUM_RULE_COUNT;
                widgetNewDialingRuleButton.setEnabled(!maximumRulesCountReached);
            }
        };

        widgetDialingRulesList.setAdapter(widgetDialingRulesListAdapter);
    }

    /**
     * Only refreshes the list; the change itself has already been applied by dialingRulesData.
     */
    private void onUserChangedDialingRules()
    {
        // update the list widgets
        widgetDialingRulesListAdapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.dialing_rules);
    }

    /**
     * Index 0 is the rule count path and index 1 the rule name path; getSettingIdentifierCount
     * must return the number of cases here, two.
     */
    @Override
    public MixedPath getSettingIdentifier(int index) throws IndexOutOfBoundsException
    {
        switch(index)
        {
            case 0: return new MixedPath(pathDialingRuleCount);
            case 1: return new MixedPath(pathDialingRuleName);

            default: throw new IndexOutOfBoundsException();
        }
    }

    @Override
    public String getSettingName(IndexedPath settingsIdentifier)
    {
        // The same display name is returned for both identifiers.
        return settingName;
    }

    @Override
    public int getSettingIdentifierCount()
    {
        return 2;
    }

    @Override
    public void highlightSettingWidget(IndexedPath settingIdentifier)
    {
        // nothing to do at the moment
    }

    /**
     * Locking and unlocking have no effect on this list's buttons.
     */
    @Override
    public void lockSettingWidget()
    {
    }

    @Override
    public void unlockSettingWidget()
    {
    }

    @Override
    public void fillSettingDataForDatabaseQuery(GlobalSettings.GlobalSettingsQueryForValueCollection globalSettingQueries,
                                                ProfileUniqueIdentifier profileUniqueId,
                                                ProfileSettings.ProfileSettingsQueryForValueCollection profileSettingQueries,
                                                boolean useDefaultValues)
    {
        try
        {
            // Failures here are reported as plain errors, unlike the critical error raised for
            // path lookup in onFinishInflate.
            dialingRulesData.fillSettingDataForDatabaseQuery(ApplicationBase.getSettingsAccessor(), profileUniqueId, profileSettingQueries, useDefaultValues);
        }
        catch(Exceptions.SettingBaseException e)
        {
            ErrorManager.handleException(ErrorManager.ErrorEventType.ERROR, LOG_TAG, e);
        }
    }

    @Override
    public void fillSettingDataWithStoredSettings(GlobalSettings.GlobalSettingsUpdateCollection globalSettingValues,
                                                  ProfileUniqueIdentifier profileUniqueId,
                                                  ProfileSettings.ProfileSettingsUpdateCollection profileSettingValues)
    {
        // Hands the stored values to dialingRulesData; the list is redrawn in updateUsedSettings,
        // not here.
        dialingRulesData.fillSettingDataWithStoredSettings(profileUniqueId, profileSettingValues);
    }

    @Override
    public void updateUsedSettings(GlobalSettings.GlobalSettingsValueCollection globalSettings,
                                   ProfileUniqueIdentifier profileUniqueId, ProfileSettings.ProfileSettingsValueCollection profileSettings)
    {
        // The adapter is notified after dialingRulesData is updated, since it reads the count and
        // names from it on demand.
        dialingRulesData.updateUsedSettings(ApplicationBase.getSettingsAccessor(), profileUniqueId, profileSettings);

        widgetDialingRulesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSettingWidgetViewOpened()
    {
        // nothing to do at the moment
    }

    @Override
    public void onSettingWidgetViewClosed()
    {
        // nothing to do at the moment
    }

    @Override
    public void unhighlightSettingWidget(MixedPath settingIdentifier)
    {
        // nothing to do at the moment
    }

    @Override
    public void unhighlightSettingWidget(IndexedPath settingIdentifier)
    {
        // nothing to do at the moment
    }
}
