/*
 * Shows the current settings profile's account state inside the top animator: a two-child animator
 * switches between an "available" group (profile info, ready-state text and icon) and an
 * "unavailable" group. Current-profile changes, ready-state changes from the account manager and
 * name edits of the current profile all lead to updateInterface(ReadyState). That method caches
 * the last ready state and profile id to skip redundant text and icon writes, and it calls the
 * visibility hooks only while this view is the top view. onFinishInflate checks the layout and
 * wires clicks and animations, initialize must run before any callback because they use
 * topAnimator, and dispose and onDetachedFromWindow remove the registrations.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.AccountManager;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfile;
import com.allaza.AGEphone.Activity.SipSettings.Profiles.SettingsProfileRepository;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Settings.ProfileManagement.NewSettingsProfileView;
import com.allaza.AGEphone.Activity.UserInterface.Settings.SettingsSubView;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextViewFlipper;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.InteractionMonitoring;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.ObjectNotAccessibleException;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.AGEphone.Service.SipServiceState;
import com.allaza.AGEphone.Service.SipServiceState.ReadyState;
import com.allaza.AGEphone.Settings.ProfileDefinitions.ProfileUniqueIdentifier;
import com.allaza.agephonelibrary.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AccountStatusView extends TopAnimatorSubView implements SettingsProfileRepository.CurrentSettingsProfileChangedListener, AccountManager.ReadyStateChangedListener, SettingsProfileRepository.SpecificSettingsProfileChangeListener {
    private static final String LOG_TAG = "AccountStatusView";

    public enum AccountStatusType {
        URI,
        DISPLAY_NAME,
        USER_ID
    }

    public interface AccountStatusViewDataProvider {
        String getActiveAccountUri();
    }

    /**
     * Child indexes in accountAvailibilityViewAnimator; onFinishInflate checks that the layout's
     * children at these indexes carry the expected ids.
     */
    private static final int CHILD_ID_ACCOUNT_STATUS_AVAILABLE = 0;
    private static final int CHILD_ID_ACCOUNT_STATUS_UNAVAILABLE = 1;
    /**
     * Ready state to child index in stateIconAnimator, so the icon children in the layout must
     * follow this order: NOT_READY, TRYING, READY, DISABLED.
     */
    private static final Map<ReadyState, Integer> mappingReadyStateToChildId = new HashMap<>();

    static {
        // So we know which index to use for which state
        mappingReadyStateToChildId.put(ReadyState.NOT_READY, 0);
        mappingReadyStateToChildId.put(ReadyState.TRYING, 1);
        mappingReadyStateToChildId.put(ReadyState.READY, 2);
        mappingReadyStateToChildId.put(ReadyState.DISABLED, 3);
    }

    private ViewAnimator accountAvailibilityViewAnimator = null;
    private TextViewFlipper profileScreenInfo;

    private TextView readyStatusText;
    private ViewAnimator stateIconAnimator;

    /**
     * The last ready state and profile id written to the text and icon; updateInterface compares
     * against them to decide whether to rewrite.
     */
    private ReadyState currentReadyState = SipServiceState.ReadyState.NOT_READY;
    private ProfileUniqueIdentifier currentProfileUniqueId = ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;
    /**
     * Set by initialize and cleared by dispose. The profile callbacks call
     * topAnimator.getCurrentTopView() directly, so they depend on initialize having run.
     */
    private TopAnimatorView topAnimator;

    public AccountStatusView(Context context, AttributeSet attrs) {
        super(context, attrs, TopAnimatorView.SubViewType.ACCOUNT_STATUS, TopAnimatorView.PRIORITY_ACCOUNT_STATUS_DEFAULT);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        //Check structure
        accountAvailibilityViewAnimator = (ViewAnimator) UserInterface.findSubViewWithAssertion(this, R.id.AccountAvailibilityAnimator);

        View accountAvailableGroup = accountAvailibilityViewAnimator.getChildAt(CHILD_ID_ACCOUNT_STATUS_AVAILABLE);
        int accountAvailableGroupId = accountAvailableGroup.getId();
        // A layout whose children are in another order fails here at inflation, instead of later
        // showing the wrong group.
        if (accountAvailableGroupId != R.id.AccountAvailableGroup) {
            throw new RuntimeException("Invalid view setup");
        }

        View accountUnavailableGroup = accountAvailibilityViewAnimator.getChildAt(CHILD_ID_ACCOUNT_STATUS_UNAVAILABLE);
        int accountUnavailableGroupId = accountUnavailableGroup.getId();
        if (accountUnavailableGroupId != R.id.AccountUnavailableGroup) {
            throw new RuntimeException("Invalid view setup");
        }

        // With profile management enabled, tapping the available group opens profile management
        // and tapping the unavailable group starts creating a profile. Without it, only the
        // flipper inside the unavailable group is hidden.
        if (AGEphoneProfile.enableSettingProfileManagement()) {
            accountAvailableGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Account status view clicked");

                    // The flag is checked again at click time, not only when the listener is
                    // installed.
                    if (AGEphoneProfile.enableSettingProfileManagement())
                        SettingsSubView.showSettingsSubView(R.layout.view_settings_profiles_management);

                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });

            accountUnavailableGroup.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    InteractionMonitoring.interactionEntry(LOG_TAG, InteractionMonitoring.InteractionSource.USER, "Account status top animator view activated to open profile management");
                    NewSettingsProfileView.handleNewSettingsProfileActivated();
                    InteractionMonitoring.interactionExit(LOG_TAG, InteractionMonitoring.InteractionSource.USER);
                }
            });

        } else {
            View flipper = UserInterface.findSubViewWithAssertion(accountUnavailableGroup, R.id.flipper);
            if (flipper != null)
                flipper.setVisibility(GONE);
        }

        profileScreenInfo = (TextViewFlipper) findViewById(R.id.AccountStatusView_ProfileScreenInfo);

        readyStatusText = (TextView) findViewById(R.id.AccountStatusView_ReadyStatusText);
        stateIconAnimator = (ViewAnimator) findViewById(R.id.StateIconCollection);

        CurrentGeneralSettings currentGeneralSettings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());
        // Fade transitions are used only in high performance mode; otherwise null animations make
        // child switches instant.
        if (currentGeneralSettings.getPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {
            accountAvailibilityViewAnimator.setInAnimation(super.getContext(), android.R.anim.fade_in);
            accountAvailibilityViewAnimator.setOutAnimation(super.getContext(), android.R.anim.fade_out);

            stateIconAnimator.setInAnimation(super.getContext(), android.R.anim.fade_in);
            stateIconAnimator.setOutAnimation(super.getContext(), android.R.anim.fade_out);
        } else {
            accountAvailibilityViewAnimator.setInAnimation(null);
            accountAvailibilityViewAnimator.setOutAnimation(null);

            stateIconAnimator.setInAnimation(null);
            stateIconAnimator.setOutAnimation(null);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Only the profile listeners are removed here; the ready-state listener added in
        // initialize is removed only by dispose.
        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);
        super.onDetachedFromWindow();
    }

    public void initialize(Context context, TopAnimatorView topAnimator) {
        ManagedLog.d(LOG_TAG, "initialize");
        this.topAnimator = topAnimator;
        // The specific-profile listener is registered only for a valid current profile id.
        // initializeSpecialized then forces the first display refresh.
        SettingsProfileRepository.registerCurrentSettingsProfileChangedListener(this);
        GlobalClassAccess.getAccountManager().addReadyStateChangedListener(this);

        ProfileUniqueIdentifier currentUniqueProfileIdentifier = SettingsProfileRepository.getCurrentProfileUniqueId();
        if (currentUniqueProfileIdentifier != ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID)
            SettingsProfileRepository.registerSpecificSettingsProfileChangeListener(currentUniqueProfileIdentifier, this);

        initializeSpecialized(context);
    }

    public void dispose() {
        ManagedLog.d(LOG_TAG, "dispose");
        topAnimator = null;
        GlobalClassAccess.getAccountManager().removeReadyStateChangedListener(this);

        SettingsProfileRepository.unregisterCurrentSettingsProfileChangedListener(this);
        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);
    }

    /**
     * Temporarily raises the priority of this view in the top animator for the given duration.
     */
    public void boostPriority(int boostDurationMillis) {
        ManagedLog.v(LOG_TAG, "boostPriority() temporary boosting AccountStatusView");
        if (topAnimator != null) {
            topAnimator.temporaryChangeSubViewPriority(this, TopAnimatorView.PRIORITY_ACCOUNT_STATUS_BOOSTED, boostDurationMillis);
        } else {
            ManagedLog.w(LOG_TAG, "boostPriority() this instance is not initialize!");
        }
    }

    @Override
    public void onCurrentSettingsProfileChanged(SettingsProfile oldCurrentSettingsProfile, SettingsProfile newCurrentSettingsProfile) {
        // The previous profile's listener is dropped and one is added for the new profile, so only
        // edits to the current profile trigger refreshes.
        SettingsProfileRepository.unregisterSettingsProfileChangeListener(this);

        if (newCurrentSettingsProfile == null) {
            // A null profile shows the unavailable group; onGettingInvisible fires only if the
            // child actually changed while this is the top view.
            if (accountAvailibilityViewAnimator.getDisplayedChild() != CHILD_ID_ACCOUNT_STATUS_UNAVAILABLE) {
                accountAvailibilityViewAnimator.setDisplayedChild(CHILD_ID_ACCOUNT_STATUS_UNAVAILABLE);
                if (this == topAnimator.getCurrentTopView())
                    onGettingInvisible();
            }
        } else {
            SettingsProfileRepository.registerSpecificSettingsProfileChangeListener(newCurrentSettingsProfile.getUniqueProfileIdentifier(), this);
            if (accountAvailibilityViewAnimator.getDisplayedChild() != CHILD_ID_ACCOUNT_STATUS_AVAILABLE) {
                accountAvailibilityViewAnimator.setDisplayedChild(CHILD_ID_ACCOUNT_STATUS_AVAILABLE);
                if (this == topAnimator.getCurrentTopView())
                    onGettingVisible();
            }
        }

        // Refreshes text, icon and info; the child switch it also performs is already done, so it
        // does not fire the visibility hooks a second time.
        updateInterface();
    }

    @Override
    public void onSettingsProfileChanged(SettingsProfile changedSettingsProfile, Set<SettingsProfileRepository.SettingsProfileChangeType> changeTypes) {
        // Other change types are ignored; only a name change made by the user needs a redraw.
        if (changeTypes.contains(SettingsProfileRepository.SettingsProfileChangeType.UPDATED_PROFILE_NAME_BY_USER))
            updateInterface();
    }

    @Override
    public boolean onReadyStateChanged(ReadyState newReadyState) {
        updateInterface(newReadyState);
        return false;
    }

    public void updateInterface() {
        updateInterface(GlobalClassAccess.getAccountManager().getReadyState());
    }

    /**
     * The cached state is set to DISABLED before passing NOT_READY, so the two differ and the text
     * and icon are written once even when the profile id is unchanged.
     */
    public void initializeSpecialized(Context context) {
        currentReadyState = SipServiceState.ReadyState.DISABLED;
        updateInterface(SipServiceState.ReadyState.NOT_READY);
    }

    public void updateInterface(final ReadyState newReadyState) {
        ManagedLog.d(LOG_TAG, "updateInterface() with ready state = " + newReadyState.toString());
        SettingsProfile currentSettingsProfile;

        try {
            currentSettingsProfile = SettingsProfileRepository.getCurrentProfile();
        } catch (ObjectNotAccessibleException e) {
            ManagedLog.i(LOG_TAG, "Invalid profile is currently in use");
            currentSettingsProfile = null;
        }

        ProfileUniqueIdentifier newProfileUniqueIdentifier = (currentSettingsProfile != null) ? currentSettingsProfile.getUniqueProfileIdentifier() : ProfileUniqueIdentifier.INVALID_PROFILE_UNIQUE_ID;

        // Profile ids are compared by identity. Either a new ready state or a different profile
        // causes a rewrite.
        if (currentReadyState != newReadyState || currentProfileUniqueId != newProfileUniqueIdentifier) {
            currentReadyState = newReadyState;
            currentProfileUniqueId = newProfileUniqueIdentifier;

            if (currentSettingsProfile != null) {
                updateStateIconAnimatorFor(newReadyState);
                readyStatusText.setText(currentSettingsProfile.getReadyStateText(newReadyState));
            } else {
                // Without a profile, the given state is replaced by NOT_READY in both the icon and
                // the cache. For example, READY with no profile caches NOT_READY, so a later READY
                // once a profile exists differs and is written.
                updateStateIconAnimatorFor(ReadyState.NOT_READY);
                currentReadyState = ReadyState.NOT_READY;
                readyStatusText.setText(StringFormatter.getString(R.string.sip_service_state_text_ready_state_not_ready));
            }
        }

        // The screen info is set on every call with a profile, even when the cached values match;
        // this is how a profile name edit reaches the display.
        if (currentSettingsProfile != null) {
            profileScreenInfo.setTextArray(currentSettingsProfile.getProfileScreenInfo());

            if (accountAvailibilityViewAnimator.getDisplayedChild() != CHILD_ID_ACCOUNT_STATUS_AVAILABLE) {
                accountAvailibilityViewAnimator.setDisplayedChild(CHILD_ID_ACCOUNT_STATUS_AVAILABLE);
                if (this == topAnimator.getCurrentTopView())
                    super.onGettingVisible();
            }
        } else {
            if (accountAvailibilityViewAnimator.getDisplayedChild() != CHILD_ID_ACCOUNT_STATUS_UNAVAILABLE) {
                accountAvailibilityViewAnimator.setDisplayedChild(CHILD_ID_ACCOUNT_STATUS_UNAVAILABLE);
                if (this == topAnimator.getCurrentTopView())
                    super.onGettingInvisible();
            }
        }
    }

    /**
     * An unmapped state only logs a warning. An unchanged child returns early so its running
     * animation is not restarted. Otherwise the outgoing icon's animation is stopped before the
     * switch and the incoming one is started after it.
     */
    private void updateStateIconAnimatorFor(ReadyState newReadyState) {
        Integer childId = mappingReadyStateToChildId.get(newReadyState);
        if (childId == null) {
            ManagedLog.w(LOG_TAG, "updateStateIconAnimatorFor(%s) Not found mapped child id", newReadyState);
            return;
        }

        if (stateIconAnimator.getDisplayedChild() == childId)
            return;

        setReadyStateIconAnimateIfPossible(false);
        stateIconAnimator.setDisplayedChild(childId);
        setReadyStateIconAnimateIfPossible(true);
    }

    /**
     * Acts only when the profile flag allows it and the displayed child is an ImageView whose
     * drawable is an AnimationDrawable; anything else is left untouched.
     */
    private void setReadyStateIconAnimateIfPossible(boolean animate) {
        if (!AGEphoneProfile.useAnimationForReadyStateIcon())
            return;

        View readyStateIconView = stateIconAnimator.getCurrentView();
        if (!(readyStateIconView instanceof ImageView))
            return;

        Drawable imageDrawable = ((ImageView) readyStateIconView).getDrawable();
        if (!(imageDrawable instanceof AnimationDrawable))
            return;

        AnimationDrawable animation = (AnimationDrawable) imageDrawable;
        if (animate)
            animation.start();
        else
            animation.stop();
    }

    /**
     * Both overrides add only a tagged debug log before the base behaviour.
     */
    @Override
    public void onGettingVisible() {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG, "onGettingVisible()");
        super.onGettingVisible();
    }

    @Override
    public void onGettingInvisible() {
        ManagedLog.dTagged(LOG_TAG, LOG_TAG, "onGettingInvisible()");
        super.onGettingInvisible();
    }
}
