/*
 * Shows the settings-profile management screen as a list backed by SettingsProfilesListAdapter.
 * The adapter is created and set on the list when inflation finishes. It is initialized when the
 * view is attached to a window and disposed when it is detached, so its repository listener is
 * only registered while the view is on screen. The view holds no editable values of its own, so
 * its change, default and storage hooks report no changes and do nothing.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;

import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomListView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class SettingsProfilesManagementView extends SettingsSubView
{
    /**
     * The class tag for logging.
     */
    private static final String LOG_TAG = "SettingsProfilesManagementView";

    /**
     * The visual list of available profiles.
     */
    private CustomListView settingsProfilesList;

    /**
     * The adapter for the list of available profiles.
     */
    private SettingsProfilesListAdapter settingsProfilesListAdapter;

    public SettingsProfilesManagementView(Context context)
    {
        super(context);
    }

    public SettingsProfilesManagementView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Retrieve the sub views
        settingsProfilesList = (CustomListView) UserInterface.findSubViewWithAssertion(this, R.id.SettingsProfilesList);

        // Create the adapter. Note that the adapter is only initialized in onAttachedToWindow and disposed in onDetachedFromWindow.
        settingsProfilesListAdapter = new SettingsProfilesListAdapter(this.getContext());
        // The list gets its adapter here, before the adapter has been initialized. Rows can
        // therefore be requested before attachment, and getView reads the repository directly.
        settingsProfilesList.setAdapter(settingsProfilesListAdapter);
    }

    @Override
    public void onAttachedToWindow()
    {
        ManagedLog.d(LOG_TAG, "onAttachedToWindow");
        super.onAttachedToWindow();

        // This relies on onFinishInflate having created the adapter. If the view is attached
        // without being inflated, the adapter is null here.
        settingsProfilesListAdapter.initialize();
    }

    @Override
    public void onDetachedFromWindow()
    {
        ManagedLog.d(LOG_TAG, "onDetachedFromWindow");

        // The adapter is disposed before super, so its repository listener and row views are
        // released while the view is still set up.
        settingsProfilesListAdapter.dispose();

        super.onDetachedFromWindow();
    }

    @Override
    public void onViewOpen()
    {
        super.onViewOpen();
    }

    @Override
    public boolean onViewClose(CloseViewSpecialReason specialReason)
    {
        return super.onViewClose(specialReason);
    }

    public String getTitle()
    {
        return StringFormatter.getString(R.string.settings_profiles_management_title);
    }

    @Override
    public boolean hasChanges()
    {
        // Profile changes are applied through the profile rows and the repository, not kept in
        // this view, so there is never anything pending to apply or discard.
        return false;
    }

    @Override
    public void discardChanges()
    {
    }

    @Override
    public void applyChanges()
    {
    }

    @Override
    public void setDefaults()
    {
    }

    @Override
    protected boolean saveToStorage(CloseViewSpecialReason specialReason)
    {
        // There is nothing to write to storage, so saving always reports success.
        return true;
    }

    @Override
    protected void loadFromStorage()
    {
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    @Override
    public boolean differsFromDefaults()
    {
        return false;
    }
}
