/*
 * Shows a menu of buttons that each open one settings sub view for the same profile, by passing a
 * layout id and this view's profile id to SettingsSubView.showSettingsSubView. When the layout is
 * inflated, onFinishInflate looks up every button once and attaches click listeners; each listener
 * logs an interaction entry, navigates, then logs the exit. Which buttons appear is decided by
 * updateChildViewVisibility, which runs on attach and again on every onViewOpen. It combines
 * per-profile flags from the SettingsProfileRepository with app-wide switches on AGEphoneProfile.
 * The view holds no editable values of its own, so its change, default and menu methods do nothing
 * and report no changes.
 */
package com.allaza.AGEphone.Activity.UserInterface.Settings;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

public class SettingsDetailsView extends SettingsSubView
{
    private static final String LOG_TAG = "SettingsDetailsView";

    /**
     * Each button field is null until onFinishInflate assigns it; updateChildViewVisibility and
     * the listeners rely on it having run first.
     */
    private Button buttonEditAccount;
    private Button buttonOpenDialingRulesView;
    private Button buttonOpenParkSettingsView;
    private Button buttonOpenNetworkView;
    private Button buttonOpenSipView;
    private Button buttonOpenMediaView;
    private Button buttonOpenContactManagementView;
    private Button buttonOpenGeneralView;
    private Button buttonOpenPowerView;

    public SettingsDetailsView(Context context)
    {
        super(context);
    }

    public SettingsDetailsView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate()
    {
        super.onFinishInflate();

        // Buttons are resolved once here, after the child views exist, and the result is cast to
        // Button, so each id must refer to a Button in the inflated layout.
        this.buttonEditAccount = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewAccountButton);
        this.buttonOpenDialingRulesView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewDialingRulesButton);
        this.buttonOpenParkSettingsView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewParkSettingsButton);
        this.buttonOpenNetworkView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewNetworkButton);
        this.buttonOpenSipView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewSipButton);
        this.buttonOpenMediaView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewMediaButton);
        this.buttonOpenContactManagementView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewContactManagementButton);
        this.buttonOpenGeneralView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewGeneralButton);
        this.buttonOpenPowerView = (Button)UserInterface.findSubViewWithAssertion(this, R.id.SettingsDetailsViewPowerButton);

        // Every listener follows the same pattern: it calls interactionEntry and interactionExit
        // with the same source tag around the navigation call, so the monitored interaction spans
        // the switch to the sub view.
        this.buttonEditAccount.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Account settings button activated");

                showSettingsEditAccountView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.buttonOpenDialingRulesView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Dialing rules settings button activated");

                showSettingsDialingRulesView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.buttonOpenParkSettingsView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Park settings button activated");

                showSettingsParkView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.buttonOpenNetworkView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Network settings button activated");

                showSettingsNetworkView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.buttonOpenSipView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Sip settings button activated");

                showSettingsSipView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.buttonOpenMediaView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Media settings button activated");

                showSettingsMediaView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        // When contact management is off, the button is hidden and gets no listener.
        // updateChildViewVisibility never touches this button, so the choice made here holds for
        // the view's whole lifetime; when the feature is on, the button keeps the visibility set
        // in the layout.
        if (AGEphoneProfile.useContactManagement() == false)
            this.buttonOpenContactManagementView.setVisibility(GONE);
        else
        {
            this.buttonOpenContactManagementView.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View view)
                {
                    InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Contact management settings button activated");

                    // Unlike the other buttons, this destination is opened inline rather than
                    // through a protected show method, so a subclass cannot redirect it by
                    // overriding.
                    SettingsSubView.showSettingsSubView(R.layout.view_settings_contact_management_and_history, SettingsDetailsView.this.getProfileUniqueId());

                    InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
                }
            });
        }

        this.buttonOpenGeneralView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "General settings button activated");

                showSettingsGeneralView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });

        this.buttonOpenPowerView.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                InteractionMonitoring.interactionEntry("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER, "Power settings button activated");

                showSettingsPowerView();

                InteractionMonitoring.interactionExit("SettingsDetailsView", InteractionMonitoring.InteractionSource.USER);
            }
        });
    }

    /**
     * Each protected show method opens one layout for this view's profile id, so the sub view
     * edits the same profile; a subclass may override any of them to change where a button leads.
     */
    protected void showSettingsEditAccountView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_edit_account, this.getProfileUniqueId());
    }

    protected void showSettingsDialingRulesView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_dialing_rules, this.getProfileUniqueId());
    }

    protected void showSettingsParkView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_park, this.getProfileUniqueId());
    }

    protected void showSettingsNetworkView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_network, this.getProfileUniqueId());
    }

    protected void showSettingsSipView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_sip, this.getProfileUniqueId());
    }

    protected void showSettingsMediaView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_media, this.getProfileUniqueId());
    }

    protected void showSettingsGeneralView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_general, this.getProfileUniqueId());
    }

    protected void showSettingsPowerView()
    {
        SettingsSubView.showSettingsSubView(R.layout.view_settings_power, this.getProfileUniqueId());
    }

    /**
     * Visibility is set before super.onAttachedToWindow runs, so the buttons already have their
     * final state when attachment completes.
     */
    @Override
    public void onAttachedToWindow()
    {
        updateChildViewVisibility();

        super.onAttachedToWindow();
    }

    /**
     * Recomputed on every open, so profile flags that changed while a sub view was shown are
     * reflected when the user returns here.
     */
    @Override
    public void onViewOpen()
    {
        updateChildViewVisibility();
    }

    /**
     * Nothing to apply, because this view only navigates and stores no setting values.
     */
    @Override
    public void applyChanges()
    {
    }

    @Override
    public String getTitle()
    {
        return StringFormatter.getString(R.string.details);
    }

    /**
     * Always false, together with hasChanges, so callers never see this view as modified or as
     * differing from defaults.
     */
    public boolean differsFromDefaults()
    {
        return false;
    }

    public void discardChanges()
    {
    }

    public void setDefaults()
    {
    }

    public boolean hasChanges()
    {
        return false;
    }

    /**
     * Adds no menu items and never consumes a selection, so menu handling is left to others.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        return false;
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        return false;
    }

    /**
     * Shows or hides each profile-dependent button from the current profile. If the repository
     * returns no profile for the id, it logs a warning and returns early, so all buttons keep
     * whatever visibility they already had.
     */
    private void updateChildViewVisibility()
    {
        ManagedLog.d(LOG_TAG, "updateChildViewVisibility()");

        SettingsProfile settingsProfile = SettingsProfileRepository.getProfile(this.getProfileUniqueId());
        if (settingsProfile == null)
        {
            ManagedLog.w(LOG_TAG, "updateChildViewVisibility() settingsProfile is null");
            return;
        }

        // Account, network, SIP, media and general buttons depend only on their matching
        // per-profile flag.
        if (settingsProfile.getShowDetailedAccountSettings())
            this.buttonEditAccount.setVisibility(VISIBLE);
        else
            this.buttonEditAccount.setVisibility(GONE);

        // Dialing rules and park need both the app-wide switch and the profile flag. For example,
        // showDialingRulesSettings() true with getShowDetailedDialingRuleSettings() false still
        // gives GONE.
        if (AGEphoneProfile.showDialingRulesSettings() && settingsProfile.getShowDetailedDialingRuleSettings())
            this.buttonOpenDialingRulesView.setVisibility(VISIBLE);
        else
            this.buttonOpenDialingRulesView.setVisibility(GONE);

        if (AGEphoneProfile.useParkFunctionality() && settingsProfile.getShowDetailedParkSettings())
            this.buttonOpenParkSettingsView.setVisibility(VISIBLE);
        else
            this.buttonOpenParkSettingsView.setVisibility(GONE);

        if (settingsProfile.getShowDetailedNetworkSettings())
            this.buttonOpenNetworkView.setVisibility(VISIBLE);
        else
            this.buttonOpenNetworkView.setVisibility(GONE);

        if (settingsProfile.getShowDetailedSipSettings())
            this.buttonOpenSipView.setVisibility(VISIBLE);
        else
            this.buttonOpenSipView.setVisibility(GONE);

        if (settingsProfile.getShowDetailedMediaSettings())
            this.buttonOpenMediaView.setVisibility(VISIBLE);
        else
            this.buttonOpenMediaView.setVisibility(GONE);

        if (settingsProfile.getShowDetailedGeneralSettings())
            this.buttonOpenGeneralView.setVisibility(VISIBLE);
        else
            this.buttonOpenGeneralView.setVisibility(GONE);

        // The power button ignores the profile entirely and is shown only when
        // AGEphoneProfile.isDebug() is true.
        if (AGEphoneProfile.isDebug())
            this.buttonOpenPowerView.setVisibility(VISIBLE);
        else
            this.buttonOpenPowerView.setVisibility(GONE);
    }
}
