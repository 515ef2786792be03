/*
 * Lists the settings profiles from SettingsProfileRepository and, when profile management is
 * enabled and a template can be instantiated, adds one extra "new profile" view after them. The
 * owner must call initialize after construction and dispose at the end, because these register and
 * unregister the repository listener and start and stop the new-profile view. getView and getCount
 * read the repository live on every call. Every profile row view that is handed out is kept in a
 * set, so that dispose can release each one.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.Various.SafeBaseAdapter;
import com.allaza.agephonelibrary.R;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class SettingsProfilesListAdapter extends SafeBaseAdapter implements SettingsProfileRepository.GeneralSettingsProfileChangeListener
{
    /**
     * The class tag for logging.
     */
    private static final String LOG_TAG = "SettingsProfilesListAdapter";

    /**
     * The view for creating a new profile.
     */
    private NewSettingsProfileView newSettingsProfileView = null;

    /**
     * Checks if the new settings profile view will be shown.
     */
    private boolean showNewSettingsProfileView = false;

    /**
     * The <code>LayoutInflater</code> that can be used to create the views.
     */
    private LayoutInflater layoutInflater = null;

    /**
     * The settings profile views that were created by this adapter.
     */
    private Set<SettingsProfileView> createdSettingsProfileViews;

    public SettingsProfilesListAdapter(Context context)
    {
        super();

        layoutInflater = LayoutInflater.from(context);

        // This is decided once, at construction. Later changes to the setting or the templates do
        // not add or remove the trailing view from this adapter.
        this.showNewSettingsProfileView = AGEphoneProfile.enableSettingProfileManagement() && NewSettingsProfileView.hasTemplateToInstantiate();

        createdSettingsProfileViews = new HashSet<>();

        // Load the "New Profile" view
        this.loadNewProfileView();
    }

    public void initialize()
    {
        // Register on settings profile changes
        SettingsProfileRepository.registerGeneralSettingsProfileChangeListener(this);

        // Initialize the "New Profile" view
        if (showNewSettingsProfileView)
        {
            newSettingsProfileView.initialize();
        }
    }

    public void dispose()
    {
        // Dispose the "New Profile" view
        if (showNewSettingsProfileView)
        {
            newSettingsProfileView.dispose();
        }

        // Dispose existing settings profile views
        disposeCreatedViews();

        // Unregister from settings profile changes
        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
    }

    public void reloadNewProfileView()
    {
        this.loadNewProfileView();
        if (showNewSettingsProfileView)
        {
            newSettingsProfileView.initialize();
        }
        this.notifyDataSetChanged();
    }

    /**
     * Loads the <code>newSettingsProfileView</code> which can be shown at the end of the list
     */
    private void loadNewProfileView()
    {
        if (showNewSettingsProfileView)
        {
            // The view is inflated with no parent because the list attaches it itself when getView
            // returns it for the last position.
            newSettingsProfileView = (NewSettingsProfileView) this.layoutInflater.inflate(R.layout.view_settings_profiles_new_item, null, false);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Positions below the profile count are profile rows. Only the position just after them,
        // which exists only when showNewSettingsProfileView is true, reaches the else branch.
        if (position < SettingsProfileRepository.getProfileCount())
        {
            SettingsProfileView settingProfileView = null;

            if (convertView instanceof SettingsProfileView)
            {
                settingProfileView = (SettingsProfileView) convertView;
                // A recycled row is disposed before it is initialized for its new profile, so
                // every initialize is matched by a dispose.
                settingProfileView.dispose();
                // The set ignores duplicates, so a row that is recycled many times is still stored
                // and disposed only once.
                this.createdSettingsProfileViews.add(settingProfileView);
            }
            else
            {
                settingProfileView = (SettingsProfileView) this.layoutInflater.inflate(R.layout.view_settings_profiles_list_item, parent, false);
                this.createdSettingsProfileViews.add(settingProfileView);
            }

            final SettingsProfile profile = SettingsProfileRepository.getProfile(position);
            settingProfileView.initialize(profile, true);
            return settingProfileView;
        }
        else
        {
            // For example, with 3 profiles getCount returns 4, and position 3 returns this shared
            // view instead of a profile row.
            return newSettingsProfileView;
        }
    }

    public int getCount()
    {
        int settingsProfileCount = SettingsProfileRepository.getProfileCount();
        if (this.showNewSettingsProfileView)
        {
            // This counts the trailing "new profile" entry. For example, 2 profiles with the view
            // enabled give a count of 3.
            settingsProfileCount++;
        }
        return settingsProfileCount;
    }

    public Object getItem(int position)
    {
        if (position < SettingsProfileRepository.getProfileCount())
            return SettingsProfileRepository.getProfile(position);
        // The trailing "new profile" position has no profile behind it, so it yields null.
        return null;
    }

    public long getItemId(int position)
    {
        // Every position reports the same id, 0.
        return 0;
    }

    /**
     * Disposes all created views
     */
    private void disposeCreatedViews()
    {
        Iterator<SettingsProfileView> settingsProfileIterator = this.createdSettingsProfileViews.iterator();
        while (settingsProfileIterator.hasNext())
        {
            settingsProfileIterator.next().dispose();
        }
        // The set is cleared after each view is disposed, so a later dispose call does not dispose
        // these views again.
        this.createdSettingsProfileViews.clear();
    }

    @Override
    public void onSettingsProfileChangesFinished(Set<SettingsProfileRepository.SettingsProfileChangeType> changedProperties)
    {
        // The list is rebuilt only after a batch of profile changes finishes. The counts and rows
        // are then read again from the repository.
        super.notifyDataSetChanged();
    }

    @Override
    public void onSettingsProfileChanged(SettingsProfile changedProfile, Set<SettingsProfileRepository.SettingsProfileChangeType> changedProperties)
    {
        // Nothing to do
    }
}
