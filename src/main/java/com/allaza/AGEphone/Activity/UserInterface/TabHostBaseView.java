/*
 * Builds the shared options menu for the tab host screens, adding entries in a fixed order. That
 * order is close-activity, then entries from the current settings profile, file-logging controls,
 * privacy policy, debug-only tools and a final cancel entry. Each group appears only when its
 * profile flag from AGEphoneProfile allows it, and every label and toggle state is decided when
 * the menu is built. Most click handlers wrap their work in matching InteractionMonitoring entry
 * and exit calls and return true, which marks the click as handled. The class keeps no state of
 * its own, so the method can be called again each time the menu is rebuilt.
 */
package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.ApplicationSettings;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CallHistoryLocalData;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.UserInterface.LogManager.LogManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.CrashlyticsHelper;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InitializationManager;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.InteractionMonitoring.InteractionSource;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;
import com.allaza.agephonelibrary.view.MediaInfoView;
import com.allaza.filelogprovider.FileLogProvider;

public class TabHostBaseView {
    private static final String LOG_TAG = "TabHostBaseView";

    /**
     * Appends the common items to the given menu. The caller keeps ownership of the menu, and any
     * items it added earlier stay ahead of these.
     */
    public static void addCommonItemsToOptionsMenu(Menu menu) {
        // The close entry is offered only when the profile allows leaving the activity and
        // initialization has finished.
        if(AGEphoneProfile.showOptionToExitActivity() && InitializationManager.getHasInitializionFinished()) {
            MenuItem closeActivityMenuItem = menu.add(StringFormatter.getString(R.string.close_activity));
            closeActivityMenuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemCloseActivity));
            closeActivityMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Closing activity...");

                    // Show confirmation dialog (if configured)
                    ApplicationSettings applicationSettings = GlobalClassAccess.getMainActivity().getApplicationSettings();
                    // When the settings are null, the dialog is skipped and the app exits
                    // directly, the same as when the dialog is turned off.
                    if(applicationSettings != null && applicationSettings.getShowQuitActivityConfirmationDialog()) {
                        QuitActivityConfirmationDialog quitActivityConfirmationDialog = new QuitActivityConfirmationDialog();
                        quitActivityConfirmationDialog.show();
                    }
                    else
                        GlobalClassAccess.getMainActivity().exit(false, false, true);

                    // Runs whether or not the dialog was shown, so each entry call gets exactly
                    // one exit call.
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                    return true;
                }
            });
        }

        // If the current profile cannot be read, the exception is printed and settingsProfile
        // stays null, so profile-specific entries are left out instead of breaking the whole menu.
        SettingsProfile settingsProfile = null;
        try {
            settingsProfile = SettingsProfileRepository.getCurrentProfile();
        } catch (ObjectNotAccessibleException e) {
            e.printStackTrace();
        }
        if(settingsProfile != null) {
            // The current tab type is passed so the profile can add different entries per tab.
            // They land right after the close item.
            settingsProfile.addProfileSpecificOptionMenuEntries(menu, UserInterface.getCurrentTabType());
        }

        // The start/stop label is chosen from the file-logging state at build time, so after a
        // toggle the other label appears only when the menu is built again.
        if(AGEphoneProfile.logToFile()) {
            if(FileLogProvider.isEnabled(ApplicationBase.getContext())) {
                MenuItem stopLoggingMenuItem = menu.add(StringFormatter.getString(R.string.stop_logging));
                stopLoggingMenuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemStopLogging));
                stopLoggingMenuItem.setOnMenuItemClickListener(menuItem -> {
                    // The message is logged before switching to crash-only, and in the start
                    // handler it is logged after enabling. Either way, each line is emitted while
                    // file logging is on.
                    ManagedLog.d(LOG_TAG, "Stop logging");
                    FileLogProvider.crashOnly(ApplicationBase.getContext());
                    return true;
                });
            }
            else
            {
                MenuItem startLoggingMenuItem = menu.add(StringFormatter.getString(R.string.start_logging));
                startLoggingMenuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemStartLogging));
                startLoggingMenuItem.setOnMenuItemClickListener(menuItem -> {
                    FileLogProvider.enable(ApplicationBase.getContext());
                    ManagedLog.d(LOG_TAG, "Start logging");
                    return true;
                });
            }

            MenuItem manageLogsMenuItem = menu.add(StringFormatter.getString(R.string.manage_logs));
            manageLogsMenuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemManageLogs));
            manageLogsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // The intent is built with the application context but started from the main
                    // activity, so the log manager opens on top of the current activity's task.
                    final Intent intent = new Intent(ApplicationBase.getContext(), LogManager.class);
                    GlobalClassAccess.getMainActivity().getActivity().startActivity(intent);
                    return true;
                }
            });
        }

        if(AGEphoneProfile.showPrivacyPolicyOnContextMenu()) {
            MenuItem privacyPolicyMenuItem = menu.add(StringFormatter.getString(R.string.privacy_policy));
            privacyPolicyMenuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemInfo));
            privacyPolicyMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    // Show AGEphone Privacy Policy page
                    ApplicationBase.startExternalBrowserActivity(StringFormatter.getString(R.string.privacy_policy_url));
                    return true;
                }
            });
        }

        // Everything in this block appears only in debug profiles and is labelled "(DEBUG)".
        if(AGEphoneProfile.isDebug())
        {
            final ConversationData conversationData = GlobalClassAccess.getConversationManager().getActiveConversation();
            // The media-info action is offered only when a valid conversation exists at build
            // time.
            if(conversationData != null && conversationData.isValid()) {
                // Group id 1 and SHOW_AS_ACTION_ALWAYS put this item in the action bar instead of
                // the overflow list.
                menu.add(1, Menu.NONE, Menu.NONE, "(DEBUG) Media Info")
                        .setShowAsActionFlags(MenuItem.SHOW_AS_ACTION_ALWAYS)
                        .setIcon(android.R.drawable.ic_menu_info_details)
                        .setOnMenuItemClickListener(menuItem -> {
                            // The active conversation is fetched again on click because it may
                            // have ended since the menu was built. If it is now null, the click is
                            // still treated as handled and nothing opens.
                            final ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
                            if(activeConversation == null)
                                return true;
                            // Only the first call of the conversation, index 0, supplies the call
                            // id passed to the media-info dialog.
                            int pjsipCallID = activeConversation.getCallData(0).getId();
                            MediaInfoView.showDialog(GlobalClassAccess.getMainActivity().getActivity(), pjsipCallID);
                            return true;
                        });
            }

            MenuItem startRtpStreamMenuItem = menu.add("(DEBUG) RTP Stream Start");
            startRtpStreamMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
            startRtpStreamMenuItem.setOnMenuItemClickListener(menuItem -> {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Sending rtp stream start command...");
                // Sends a fixed start command through the service connector. The command carries
                // two endpoints and two flags.
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandRtpStreamStart("127.0.0.1:6000", "127.0.0.1:6000", false, true);
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                return true;
            });

            MenuItem stopRtpStreamMenuItem = menu.add("(DEBUG) RTP Stream Stop");
            stopRtpStreamMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
            stopRtpStreamMenuItem.setOnMenuItemClickListener(menuItem -> {
                InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Sending rtp stream stop command...");
                GlobalClassAccess.getServiceConnector().sendSipManagerCommandRtpStreamStop();
                InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                return true;
            });

            // Debug settings live in a private "DebugPreferences" file. The CRM delay is stored
            // there under "CrmCustomDelay" in milliseconds.
            final SharedPreferences debugDataSharedPreferences = ApplicationBase.getContext().getSharedPreferences("DebugPreferences", Context.MODE_PRIVATE);
            // The delay is kept in seconds for the label and multiplied on save. For example, 20
            // becomes 20000 ms.
            final int crmDelayInSeconds = 20;
            // Any stored value above zero counts as an active delay and shows the remove entry.
            // Zero or a missing key, read as 0, shows the set entry.
            if(debugDataSharedPreferences.getInt("CrmCustomDelay", 0) <= 0) {
                MenuItem setDelayItem = menu.add(String.format("(DEBUG) Set Crm delay (%d sec)", crmDelayInSeconds));
                setDelayItem.setIcon(android.R.drawable.ic_menu_zoom);
                setDelayItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Setting crm delay...");
                        SharedPreferences.Editor editor = debugDataSharedPreferences.edit();
                        editor.putInt("CrmCustomDelay",crmDelayInSeconds * 1000); //convert here to milliseconds
                        // commit() writes synchronously, so the new value is on disk before the
                        // handler returns.
                        editor.commit();
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                        return true;
                    }
                });
            }
            else
            {
                // The remove label shows the fixed 20 seconds, not the value actually stored.
                MenuItem setDelayItem = menu.add(String.format("(DEBUG) Remove Crm delay (%d sec)", crmDelayInSeconds));
                setDelayItem.setIcon(android.R.drawable.ic_menu_zoom);
                setDelayItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Removing crm delay...");
                        SharedPreferences.Editor editor = debugDataSharedPreferences.edit();
                        // Writing 0 puts the preference back into the no-delay case tested above.
                        editor.putInt("CrmCustomDelay",0);
                        editor.commit();
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                        return true;
                    }
                });
            }

            MenuItem printViewTreeToLogMenuItem = menu.add("(DEBUG) Print view tree to log");
            printViewTreeToLogMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
            printViewTreeToLogMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem menuItem) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Printing view tree...");
                    // Writes the view hierarchy of the current root view to the log.
                    UserInterface.getRootView().printViewTree();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                    return true;
                }
            });

            MenuItem printSettingsMenuItem = menu.add("(DEBUG) Print Settings to log");
            printSettingsMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
            printSettingsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem menuItem) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Printing settings...");
                    // Settings are printed at DEBUG level through the settings accessor.
                    ApplicationBase.getSettingsAccessor().printSettingsToLog(ManagedLog.LogLevel.DEBUG);
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                    return true;
                }
            });

            // The CRM database dump is offered only when contact management is in use.
            if(AGEphoneProfile.useContactManagement()) {
                MenuItem printCrmDbContentsMenuItem = menu.add("(DEBUG) Print crm db entries to log");
                printCrmDbContentsMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
                printCrmDbContentsMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Printing crm db contents...");
                        CallHistoryLocalData.LocalDatabase.printDatabaseContentsToLog();
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                        return true;
                    }
                });
            }

            // These items exercise the error reporting path and are added only when Crashlytics is
            // in use.
            if(AGEphoneProfile.useCrashlytics()) {
                MenuItem sendNonFatalCrashlyticsReport = menu.add("(DEBUG) Crashlytics report");
                sendNonFatalCrashlyticsReport.setIcon(android.R.drawable.ic_menu_zoom);
                sendNonFatalCrashlyticsReport.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Triggering crashlytics non-fatal report...");
                        // Reports a non-fatal BUG event through ErrorManager without any exception
                        // object.
                        ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "This is a NEW test");
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                        return true;
                    }
                });

                MenuItem sendExceptionMenuItem = menu.add("(DEBUG) Crashlytics exception");
                sendExceptionMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
                sendExceptionMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Triggering crash...");
                        // Passes a newly built RuntimeException as a CRITICAL_ERROR through
                        // ErrorManager instead of throwing it, so the app keeps running.
                        ErrorManager.handleException(ErrorManager.ErrorEventType.CRITICAL_ERROR, LOG_TAG, new RuntimeException("This is an exception test"), "Additional text");
                        InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                        return true;
                    }
                });

                MenuItem triggerCrashMenuItem = menu.add("(DEBUG) Crash");
                triggerCrashMenuItem.setIcon(android.R.drawable.ic_menu_zoom);
                triggerCrashMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    public boolean onMenuItemClick(MenuItem item) {
                        InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Triggering crash...");
                        // Throws straight out of the click handler with nothing here to catch it,
                        // so the exception propagates to the caller.
                        throw new RuntimeException("This is a test");
                    }
                });

                MenuItem sendUnsentReports = menu.add("(DEBUG) Send Unsent Report");
                sendUnsentReports.setIcon(android.R.drawable.ic_menu_zoom);
                sendUnsentReports.setOnMenuItemClickListener(menuItem -> {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Triggering sent unsent report...");
                    // Asks Crashlytics to upload reports it has stored but not yet sent.
                    CrashlyticsHelper.sendUnsentReports();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                    return true;
                });
            }
        }

        // Cancel is appended last and only when some visible item exists, so an otherwise empty
        // menu stays empty.
        if(menu.hasVisibleItems()) {
            MenuItem cancelMenuItem = menu.add(StringFormatter.getString(R.string.cancel));
            cancelMenuItem.setIcon(UserInterface.getResourceIdInCurrentTheme(R.attr.iconMenuItemCancel));
            cancelMenuItem.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                // Does nothing beyond logging the interaction. Returning true consumes the click.
                public boolean onMenuItemClick(MenuItem item) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionSource.USER, "Canceling menu...");
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionSource.USER);
                    return true;
                }
            });
        }
    }
}
