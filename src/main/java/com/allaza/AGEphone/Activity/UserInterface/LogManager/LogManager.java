/*
 * Lists log files, lets the user select them and share or delete them, and switches file logging
 * on or off from the options menu. The selection lives in LogManagerItemData objects held by
 * LogManagerListAdapter; item views report checkbox changes back through
 * onLogManagerItemSelectionChanged, which relabels the select button. Sharing collects the
 * existing files, optionally zips them in the background ZipFileWorker, turns them into share URIs
 * and launches a chooser. Deleting goes through ConfirmationDialogFragment: the items are stored
 * in the dialog's arguments and read back from there in onPositiveButton.
 */
package com.allaza.AGEphone.Activity.UserInterface.LogManager;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.BaseActivityClasses;
import com.allaza.AGEphone.Activity.SaveToRemovableStorage;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PackageUtils;
import com.allaza.AGEphone.Helper.RemovableStorageUtils;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;
import com.allaza.filelogprovider.FileLogProvider;
import com.google.common.collect.Lists;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.util.Zip4jConstants;

public class LogManager extends BaseActivityClasses.BaseActionBarActivity implements LogManagerItemView.OnLogManagerItemSelectionChangedListener, ConfirmationDialogFragment.ConfirmationDialogListener, SwipeRefreshLayout.OnRefreshListener
{
    private final static String LOG_TAG = "LogManager";

    /**
     * The same tag shows the delete dialog and finds it again in showDeleteConfirmationDialog and
     * onPositiveButton; all three uses must stay in step or the delete flow breaks.
     */
    private final static String FRAGMENT_TAG_CONFIRMATION_DIALOG = "confirmation_dialog";
    /**
     * Bundle key for the parcelable list of items to delete, stored next to the dialog's title and
     * message ids.
     */
    private final static String DIALOG_ARGS_KEY_ITEMS = "items";

    private LogManagerListAdapter listAdapter = null;

    private Button selectButton = null;

    private ListView list = null;

    private SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Item ids matched in onContextItemSelected; the Cancel entry is added without an id, so its
     * id is Menu.NONE (0) and it falls to the default branch.
     */
    private static final int CONTEXT_MENU_SHARE_ITEM = 1;
    private static final int CONTEXT_MENU_DELETE_ITEM = 2;

    /**
     * Current zip task, or null. onDestroy detaches it from this activity and drops the reference,
     * and zipAndShareItems reattaches an existing one or starts a new one.
     */
    private ZipFileWorker zipFileWorker = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onCreate() Instance: %s", hashCode());

        super.onCreate(savedInstanceState);

        // Resume adjusting Layout
        UserInterface.checkAndUpdateDisplayOrientationAccordingToUserSetting(this);

        setContentView(R.layout.log_manager);

        list = (ListView) findViewById(R.id.logManagerList);
        // The list's context menu also opens on a plain tap, because LogManagerItemView.onClick
        // calls showContextMenu.
        registerForContextMenu(list);

        listAdapter = new LogManagerListAdapter(this);
        listAdapter.initialize(this);

        list.setAdapter(listAdapter);

        selectButton = (Button) findViewById(R.id.logManagerSelectButton);
        selectButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onSelectButtonClicked();
            }
        });

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.profile_default_theme_color);
        swipeRefreshLayout.setOnRefreshListener(this);

        Button shareButton = (Button) findViewById(R.id.logManagerShareButton);
        shareButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onShareButtonClicked();
            }
        });

        Button deleteButton = (Button) findViewById(R.id.logManagerDeleteButton);
        deleteButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onDeleteButtonClicked();
            }
        });
    }

    @Override
    protected void onStop()
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStop() Instance: %s", hashCode());

        super.onStop();

        // Disable all activity's which are not required anymore
        PackageUtils.disableActivityComponent(this, SaveToRemovableStorage.class);
    }

    @Override
    protected void onStart()
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onStart() Instance: %s", hashCode());

        super.onStart();
    }

    @Override
    protected void onPause()
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onPause() Instance: %s", hashCode());

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onResume() Instance: %s", hashCode());

        super.onResume();

        // The list is refreshed on every resume, and again after deletions and on
        // swipe-to-refresh.
        listAdapter.refresh();
    }

    @Override
    protected void onDestroy()
    {
        ManagedLog.i(LOG_TAG, "[LIFECYCLE] onDestroy() Instance: %s", hashCode());

        if (zipFileWorker != null)
        {
            // After detaching, the worker keeps zipping, but its progress dialog is dismissed and
            // onPostExecute skips the toast and the share because it has no activity.
            zipFileWorker.updateLogManager(null);
            zipFileWorker = null;
        }

        super.onDestroy();
    }

    private void onSelectButtonClicked()
    {
        // If every item is selected, this clears them all; otherwise it selects all. For example,
        // with 2 of 3 items selected, all 3 become selected.
        listAdapter.selectAll(!listAdapter.allItemsAreSelected());
    }

    private void onShareButtonClicked()
    {
        shareItems(listAdapter.getSelectedItems());
    }

    private void onDeleteButtonClicked()
    {
        showDeleteConfirmationDialog(listAdapter.getSelectedItems());
    }

    private void shareItems(List<LogManagerItemData> itemsToShare)
    {
        ManagedLog.i(LOG_TAG, "shareItems() Sharing %d items...", itemsToShare.size());

        ArrayList<File> files = new ArrayList<>();
        for (LogManagerItemData item : itemsToShare)
        {
            File file = item.getFile();

            // Files deleted since the list was built are skipped with a warning instead of
            // aborting the whole share.
            if (!file.exists())
            {
                ManagedLog.w(LOG_TAG, "shareItems() File \"%s\" does not exist.", file);
                continue;
            }

            ManagedLog.w(LOG_TAG, "shareItems() Adding file \"%s\"...", file);

            files.add(file);
        }

        // Zipping needs both the profile option and at least one existing file; an empty list goes
        // to shareFiles, which ends in shareUris logging "No files" and returning.
        if (AGEphoneProfile.zipSharedFilesOnLogExport() && !files.isEmpty())
        {
            zipAndShareItems(files);
        }
        else
        {
            shareFiles(files);
        }
    }

    private void zipAndShareItems(ArrayList<File> files)
    {
        // Update current worker
        if (zipFileWorker != null)
        {
            // An existing worker is pointed at this activity first, so its progress dialog and
            // final share use the current screen; passing the same activity does nothing.
            zipFileWorker.updateLogManager(this);

            if (zipFileWorker.getStatus() != AsyncTask.Status.FINISHED)
            {
                // While a zip is still running, the new request is dropped and the running worker
                // finishes with its own file list.
                return;
            }
        }

        // Each share starts a new worker unless one is still running. It zips into a fixed temp
        // file and shares that file when done.
        zipFileWorker = new ZipFileWorker(this, files);
        // execute() runs doInBackground off the main thread; onPreExecute, onProgressUpdate and
        // onPostExecute run on the main thread.
        zipFileWorker.execute();
    }

    private void shareFiles(ArrayList<File> files)
    {
        ArrayList<Uri> uris = new ArrayList<>();
        for (File file : files)
        {
            // Get the share uri for the file
            Uri uri = FileUtils.getShareUriForFile(this, file);

            // Files for which FileUtils returns Uri.EMPTY get no share URI and are left out
            // without a message.
            if (!uri.equals(Uri.EMPTY))
            {
                uris.add(uri);
            }
        }

        shareUris(uris);
    }

    private void shareUris(ArrayList<Uri> uris)
    {
        // Sharing with nothing to send is a no-op; no chooser is shown.
        if (uris.isEmpty())
        {
            ManagedLog.i(LOG_TAG, "shareItems() No files.");
            return;
        }

        try
        {
            ManagedLog.i(LOG_TAG, "shareItems() Creating share intent...");

            String subject = StringFormatter.getString(R.string.share_log_subject);
            String title = StringFormatter.getString(R.string.share_log_title);
            String message = StringFormatter.getString(R.string.share_log_message);

            String[] to = StringFormatter.getStringArray(R.array.support_email_to);
            String[] cc = StringFormatter.getStringArray(R.array.support_email_cc);
            String[] bcc = StringFormatter.getStringArray(R.array.support_email_bcc);

            Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.setType("text/plain");

            // Recipients come from resource arrays and are added only when an array is non-empty,
            // so an empty array leaves that email field unset.
            if ((to != null) && (to.length > 0))
            {
                intent.putExtra(Intent.EXTRA_EMAIL, to);
            }

            if ((cc != null) && (cc.length > 0))
            {
                intent.putExtra(Intent.EXTRA_CC, cc);
            }

            if ((bcc != null) && (bcc.length > 0))
            {
                intent.putExtra(Intent.EXTRA_BCC, bcc);
            }

            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            intent.putExtra(Intent.EXTRA_TEXT, message);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // The read grant lets the app the user picks open the content URIs placed in
            // EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooserIntent = Intent.createChooser(intent, title);

            boolean hasRemovableStorage = RemovableStorageUtils.hasRemovableStorage(this);

            ManagedLog.i(LOG_TAG, "shareItems() hasRemovableStorage = %s", hasRemovableStorage);

            // Enables the SaveToRemovableStorage component only when removable storage is present,
            // which decides whether it can appear in the chooser; onStop disables it again.
            PackageUtils.setActivityComponentEnabled(this, SaveToRemovableStorage.class, hasRemovableStorage);

            ManagedLog.i(LOG_TAG, "shareItems() Starting activity for result...");

            startActivityForResult(chooserIntent, 0);
        }
        catch (Exception e)
        {
            // Any failure while building or launching the share is only logged; unlike a zip
            // failure, the user gets no toast here.
            ManagedLog.e(LOG_TAG, "shareItems() Could not share items: " + e.getMessage());
        }
    }

    private void showDeleteConfirmationDialog(ArrayList<LogManagerItemData> itemsToDelete)
    {
        ManagedLog.i(LOG_TAG, "showDeleteConfirmationDialog() Deleting %d items.", itemsToDelete.size());

        // An empty selection shows no dialog.
        if (itemsToDelete.size() == 0)
        {
            // Looks like no items where
            // selected. So abort...
            return;
        }

        // Only one confirmation dialog can exist at a time. A second delete request while one is
        // shown is ignored, and the first dialog keeps its own item list.
        if (getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONFIRMATION_DIALOG) != null)
        {
            // A dialog is currently open
            return;
        }

        Bundle arguments = new Bundle();
        arguments.putInt(ConfirmationDialogFragment.KEY_TITLE_STRING_ID, R.string.confirmation_dialog_heading);
        arguments.putInt(ConfirmationDialogFragment.KEY_MESSAGE_STRING_ID, R.string.confirm_delete_logs);
        // The selection travels inside the dialog's arguments, so onPositiveButton deletes exactly
        // the list that was confirmed, even if the checkboxes change while the dialog is open.
        arguments.putParcelableArrayList(DIALOG_ARGS_KEY_ITEMS, itemsToDelete);

        ConfirmationDialogFragment confirmationDialog = new ConfirmationDialogFragment();
        confirmationDialog.setArguments(arguments);
        confirmationDialog.show(getSupportFragmentManager(), FRAGMENT_TAG_CONFIRMATION_DIALOG);
    }

    private void deleteItems(List<LogManagerItemData> itemsToDelete)
    {
        ManagedLog.i(LOG_TAG, "deleteItems() Deleting %d items.", itemsToDelete.size());

        if (itemsToDelete.size() == 0)
        {
            // Looks like no items where
            // selected. So abort...
            return;
        }

        for (LogManagerItemData item : itemsToDelete)
        {
            File file = item.getFile();

            ManagedLog.i(LOG_TAG, "deleteItems() Deleting file \"%s\"...", file);

            // Each file is deleted if it exists; the list is refreshed once, after the loop.
            FileUtils.deleteFileIfExists(file);
        }

        listAdapter.refresh();
    }

    // ////////////////////////////////////////////////
    // OnLogManagerItemSelectionChangedListener
    // ////////////////////////////////////////////////

    @Override
    public void onLogManagerItemSelectionChanged()
    {
        // The label names the action the button will take next, matching the toggle in
        // onSelectButtonClicked.
        if (listAdapter.allItemsAreSelected())
        {
            selectButton.setText(StringFormatter.getText(R.string.unselect_all_logs));
        }
        else
        {
            selectButton.setText(StringFormatter.getText(R.string.select_all_logs));
        }
    }

    // ////////////////////////////////////////////////
    // Context menu
    // ////////////////////////////////////////////////

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        ManagedLog.v(LOG_TAG, "onCreateContextMenu()");

        super.onCreateContextMenu(menu, v, menuInfo);

        menu.add(Menu.NONE, CONTEXT_MENU_SHARE_ITEM, Menu.NONE, StringFormatter.getString(R.string.share_single_log));
        menu.add(Menu.NONE, CONTEXT_MENU_DELETE_ITEM, Menu.NONE, StringFormatter.getString(R.string.delete_single_log));
        // The Cancel entry has id 0, so onContextItemSelected returns false for it and the menu
        // just closes.
        menu.add(R.string.cancel);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        ManagedLog.v(LOG_TAG, "onContextItemSelected() itemId = " + item.getItemId());

        // This first switch rejects unknown ids before the menu info is cast and read.
        switch (item.getItemId())
        {
            case CONTEXT_MENU_SHARE_ITEM:
            case CONTEXT_MENU_DELETE_ITEM:
                break;

            default:
                return false;
        }

        // info.position is the pressed row; the cast holds because the context menu is registered
        // on a ListView.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        LogManagerItemData itemData = (LogManagerItemData) listAdapter.getItem(info.position);

        // A one-element list lets the single-item actions reuse the same share and delete paths as
        // the buttons, including the confirmation dialog.
        ArrayList<LogManagerItemData> items = new ArrayList<>(1);
        items.add(itemData);

        switch (item.getItemId())
        {
            case CONTEXT_MENU_SHARE_ITEM:
                shareItems(items);
                break;

            case CONTEXT_MENU_DELETE_ITEM:
                showDeleteConfirmationDialog(items);
                break;
        }

        return true;
    }

    @Override
    public void onContextMenuClosed(Menu menu)
    {
        ManagedLog.v(LOG_TAG, "onContextMenuClosed()");
    }

    // ////////////////////////////////////////////////
    // Options menu
    // ////////////////////////////////////////////////

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The menu is rebuilt each time it is prepared, so its one entry matches the current
        // logging state: "stop" while file logging is enabled and "start" otherwise.
        menu.clear();

        super.onPrepareOptionsMenu(menu);

        if (FileLogProvider.isEnabled(ApplicationBase.getContext()))
        {
            menu.add(StringFormatter.getString(R.string.stop_logging)).setOnMenuItemClickListener(menuItem -> {
                ManagedLog.d(LOG_TAG, "Stop logging");
                // Stopping switches the provider to crash-only mode rather than turning it off
                // entirely.
                FileLogProvider.crashOnly(ApplicationBase.getContext());
                return true;
            });
        }
        else
        {
            menu.add(StringFormatter.getString(R.string.start_logging)).setOnMenuItemClickListener(menuItem -> {
                FileLogProvider.enable(ApplicationBase.getContext());
                ManagedLog.d(LOG_TAG, "Start logging");
                return true;
            });
        }

        return true;
    }

    // ////////////////////////////////////////////////
    // ConfirmationDialog
    // ////////////////////////////////////////////////

    @Override
    public void onPositiveButton()
    {
        Fragment deleteDialog = getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG_CONFIRMATION_DIALOG);

        if (deleteDialog == null)
        {
            // This should never happen..
            ManagedLog.w(LOG_TAG, "onPositiveButton() Confirmation dialog is null.");
            return;
        }

        // The items come from the dialog's own arguments, written in showDeleteConfirmationDialog
        // under DIALOG_ARGS_KEY_ITEMS.
        ArrayList<LogManagerItemData> itemsToDelete = deleteDialog.getArguments().getParcelableArrayList(DIALOG_ARGS_KEY_ITEMS);

        ManagedLog.i(LOG_TAG, "onPositiveButton() Deleting %d items.", itemsToDelete.size());

        deleteItems(itemsToDelete);
    }

    @Override
    public void onNegativeButton()
    {
        // Nothing to do...
    }

    // ////////////////////////////////////////////////
    // OnRefreshListener
    // ////////////////////////////////////////////////

    @Override
    public void onRefresh()
    {
        listAdapter.refresh();

        // The spinner is cleared right after the adapter refresh is requested.
        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Zip file worker class with progress dialog
     */
    static class ZipFileWorker extends AsyncTask<Void, Integer, Throwable>
    {
        /**
         * Created lazily by showProgressDialog and cleared when the worker is detached.
         */
        private ProgressDialog dialog;
        /**
         * The activity to report to; while it is null, every UI step is skipped but zipping
         * continues.
         */
        private LogManager logManager;
        private ArrayList<File> files;
        /**
         * Every worker writes the same log.zip in the temp directory; onPreExecute deletes it
         * first so each share starts from a new archive.
         */
        private File tempZipFile = new File(FileUtils.getTempDir(), "log.zip");
        private File targetFile;

        /**
         * Creates a new instance of the zip file worker class
         *
         * @param logManager The log manager
         * @param files   The files to zip
         */
        ZipFileWorker(LogManager logManager, ArrayList<File> files)
        {
            this.logManager = logManager;
            this.files = files;
        }

        @Override
        protected void onPreExecute()
        {
            if (logManager != null)
            {
                targetFile = tempZipFile;
                targetFile.delete();
                // The dialog's maximum is the number of files; progress counts the files whose
                // zipping has started.
                showProgressDialog(0, files.size());
            }
        }

        @Override
        protected Throwable doInBackground(Void... unused)
        {
            ZipParameters parameters = new ZipParameters();
            // Maximum deflate compression, applied to every file added.
            parameters.setCompressionLevel(Zip4jConstants.DEFLATE_LEVEL_ULTRA);
            try
            {
                ApplicationBase.ApplicationUserInterface fakeUserInterface = new ApplicationBase.ApplicationUserInterface()
                {
                };
                // The password is read while a placeholder ApplicationUserInterface is registered
                // as active, and that placeholder is unregistered immediately afterwards.
                ApplicationBase.applicationUserGotActivated(fakeUserInterface);
                String password = ApplicationBase.getSettingsAccessor().readGlobalStringValue(SettingPaths.GlobalSettingPath.GENERAL_ENCRYPT_LOG_PASSWORD);
                ApplicationBase.applicationUserGotDeactivated(fakeUserInterface);

                // An empty password produces a plain zip; otherwise every entry uses standard zip
                // encryption with that password.
                if (!password.isEmpty())
                {
                    parameters.setEncryptFiles(true);
                    parameters.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
                    parameters.setPassword(password);
                }

                ZipFile zipfile = new ZipFile(targetFile);

                for (int i = 0; i < files.size(); i++)
                {
                    File file = files.get(i);
                    // Progress is published before each file is added. With 3 files the dialog
                    // shows 1, 2 and then 3 of 3 as each one starts.
                    publishProgress(i + 1);
                    zipfile.addFile(file, parameters);
                }

                return null;
            }
            catch (Exception e)
            {
                // The error is returned instead of thrown so onPostExecute can report it on the
                // main thread.
                return e;
            }
        }

        protected void onProgressUpdate(Integer... value)
        {
            if (logManager != null)
            {
                showProgressDialog(value[0], files.size());
            }
        }

        private void showProgressDialog(int value, int max)
        {
            if (logManager != null)
            {
                // The dialog is built once; its maximum is fixed at that point, and later calls
                // only move the progress value.
                if (dialog == null)
                {
                    dialog = new ProgressDialog(logManager);
                    dialog.setMessage(StringFormatter.getString(R.string.share_log_progress_processing_files));
                    dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                    dialog.setIndeterminate(false);
                    dialog.setMax(max);
                    dialog.show();
                }

                dialog.setProgress(value);
            }
        }

        @Override
        protected void onPostExecute(Throwable error)
        {
            // The dialog is dismissed whether or not the zip succeeded.
            if (dialog != null)
            {
                dialog.dismiss();
            }

            if (logManager != null)
            {
                if (error != null)
                {
                    ManagedLog.e(LOG_TAG, "shareAndZipItems() Could not share items: " + error.getMessage());
                    // Zip failures are logged and shown to the user as a long toast; nothing is
                    // shared.
                    Toast.makeText(logManager, StringFormatter.getString(R.string.share_log_error), Toast.LENGTH_LONG).show();
                }
                else
                {
                    // Share the zip file
                    logManager.shareFiles(Lists.newArrayList(tempZipFile));
                }
            }
        }

        /**
         * Passing a different activity attaches the worker to it; passing null detaches it.
         * Passing the current activity again does nothing.
         */
        void updateLogManager(LogManager newLogManager)
        {
            if (logManager != newLogManager)
            {
                // Do we have a log manager
                if (logManager == null)
                {
                    // initialize the progress dialog
                    showProgressDialog(0, files.size());
                }

                logManager = newLogManager;

                // Detaching dismisses and drops the dialog because it belongs to the old activity
                // window.
                if (newLogManager == null)
                {
                    // Just let the dialog disappear
                    // and mark it as null
                    dialog.dismiss();
                    dialog = null;
                }
            }
        }
    }
}
