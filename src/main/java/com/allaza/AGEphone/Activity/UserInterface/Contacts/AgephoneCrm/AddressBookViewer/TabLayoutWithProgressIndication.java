/*
 * Turns each tab of a ViewPager-bound tab bar into a row showing a step-spinning progress
 * indicator beside a two-line title, and keeps that row in step with contact list loading.
 * initializeTabs lets setupWithViewPager create the tabs, then pairs each tab, by index, with the
 * per-type search coordinator and hands both to addCustomViewToTab. That method builds the row and
 * stores a TabCustomViewAccessor in the tab's tag; the accessor listens to its coordinator. It
 * spins the indicator while loading runs, then hides it and rewrites the title as type name plus
 * total contact count.
 */
package com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors.CrmError;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator.ContactSearchType;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator.ContactTypeSearchCoordinator;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener;
import com.allaza.AGEphone.Activity.UserInterface.Various.ProgressIndicator;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;
import com.google.android.material.tabs.TabLayout;

public class TabLayoutWithProgressIndication extends TabLayout {

    public TabLayoutWithProgressIndication(Context context) {
        super(context);
    }

    public TabLayoutWithProgressIndication(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TabLayoutWithProgressIndication(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void initializeTabs(ContactSearchCoordinator coordinator, ViewPager viewPager) {
        // Initial setup of tabLayout with ViewPager
        this.setupWithViewPager(viewPager);

        // Iterate over all tabs
        for (int tabIndex = 0; tabIndex < this.getTabCount(); ++tabIndex) {
            // Get TabLayout tab and corresponding contact type
            TabLayout.Tab tab = this.getTabAt(tabIndex);
            // The tab index is used directly as an index into getCoveredContactTypes(), so that
            // list must be in the same order as the pager's pages; each entry is mapped to a
            // search type through getRelatedTypeForTitle before the matching coordinator is looked
            // up.
            ContactTypeSearchCoordinator contactTypeSearchCoordinator = coordinator.getContactTypeSearchCoordinator(ContactSearchType.getRelatedTypeForTitle(coordinator.getCoveredContactTypes().get(tabIndex)));

            // Add our custom view (to display progress indication)
            addCustomViewToTab(contactTypeSearchCoordinator, tab);
        }
    }

    /**
     * Builds a horizontal LinearLayout holding the progress indicator and a title TextView,
     * installs it as the tab's custom view, and ties both views to the coordinator through a
     * TabCustomViewAccessor.
     */
    private void addCustomViewToTab(ContactTypeSearchCoordinator contactTypeSearchCoordinator, TabLayout.Tab tab) {
        Context context = this.getContext();

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);

        TextView textView = new TextView(context);
        textView.setMaxLines(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setGravity(Gravity.CENTER);

        ProgressIndicator imageView = new ProgressIndicator(context);

        // The indicator width and its right margin are raw pixel values, not scaled by screen
        // density; the margin keeps a 10 pixel gap before the text.
        int progressIndicatorWithInPixel = 20;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(progressIndicatorWithInPixel, LinearLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 0, 10, 0);
        layout.addView(imageView, params);
        // Width 0 with weight 1.0 makes the title take all width left over after the fixed-width
        // indicator.
        layout.addView(textView, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));

        tab.setCustomView(layout);

        // Creating the accessor already starts the spinner and registers it with the coordinator;
        // keeping it as the tab's tag keeps it reachable from the tab.
        tab.setTag(new TabCustomViewAccessor(contactTypeSearchCoordinator, tab, textView, imageView));

        // Set original text and remove it from tab
        textView.setText(tab.getText());
        // The tab's text has to be read before it is cleared here; from now on the label is shown
        // only by the custom TextView.
        tab.setText(null);
    }

    /**
     * Bound to one tab; translates the coordinator's start and finish events into showing, hiding
     * and retitling that tab's indicator and text.
     */
    public static class TabCustomViewAccessor implements ContactTypeSearchCoordinatorListener {
        private static final String LOG_TAG = "TabCustomViewAccessor";

        public TabLayout.Tab tab;
        public TextView textView;
        public ImageView imageView;

        /**
         * The spinner is started before the listener is added, so it is visible from creation even
         * if no update event has arrived yet.
         */
        public TabCustomViewAccessor(ContactTypeSearchCoordinator contactTypeSearchCoordinator, TabLayout.Tab tab, TextView textView, ImageView imageView) {
            this.tab = tab;
            this.textView = textView;
            this.imageView = imageView;

            // start progress display when created
            startProgressDisplay();

            contactTypeSearchCoordinator.addListener(this);
        }

        // ###############
        // ### Updates ###
        // ###############

        @Override
        public void onContactListLoadingError(CrmError crmError) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "Error on contact list loading");
        }

        @Override
        public void onContactListUpdateStarted(ContactTypeSearchCoordinator searchCoordinator, boolean isOnlyActiveRequest, boolean isInitialRequest, boolean willResetListStructure) {
            // Only an initial request brings back a spinner that an earlier finish hid; requests
            // that are not initial leave the indicator as it is.
            ManagedLog.dTagged(LOG_TAG, "CRM", "onContactListUpdateStarted(isOnlyActiveRequest: %b, isInitialRequest: %b)", isOnlyActiveRequest, isInitialRequest);

            // Restart the progress display if it was stopped before
            if (isInitialRequest && (imageView.getVisibility() == View.GONE)) {
                // Start progress indication
                startProgressDisplay();
            }
        }

        @Override
        public void onContactListUpdateFinished(ContactTypeSearchCoordinator searchCoordinator, boolean wasOnlyActiveRequest, boolean wasFinalRequest, boolean didResetListStructure) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "onContactListUpdateFinished(wasOnlyActiveRequest: %b, wasFinalRequest: %b)", wasOnlyActiveRequest, wasFinalRequest);

            // The spinner stops only when the finished request was the only active one and it is
            // still showing. With two overlapping requests, the first to finish reports
            // wasOnlyActiveRequest false, so only the count text is refreshed and spinning
            // continues.
            if (wasOnlyActiveRequest && (imageView.getVisibility() == View.VISIBLE)) {
                // Finalize progress indication
                stopProgressDisplay(searchCoordinator);
            } else {
                // Always update the progress display with the new number of contacts
                updateProgressDisplayText(searchCoordinator);
            }
        }

        private void startProgressDisplay() {
            ManagedLog.dTagged(LOG_TAG, "CRM", "starting to display progress");

            // Start progress indication
            imageView.setVisibility(View.VISIBLE);

            // Check if an animation needs to be created
            Animation fullAnimation = imageView.getAnimation();
            // An animation still attached to the view is reused; stopProgressDisplay detaches it,
            // so each restart after a stop builds a fresh one.
            boolean needToInitializeNewAnimation = (fullAnimation == null);
            if (needToInitializeNewAnimation) {
                int rotationAngle = 360;
                // create a rotate animation between 0 and 360 degrees, thus effectively spinning the element around one time
                fullAnimation = new RotateAnimation(0.0f, rotationAngle,
                        Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

                // Set spinning duration
                fullAnimation.setRepeatCount(Animation.INFINITE);
                fullAnimation.setRepeatMode(Animation.RESTART);
                // One full turn takes 1000 ms and restarts from 0 degrees forever, so the spinner
                // runs until stopProgressDisplay cancels it.
                fullAnimation.setDuration(1000 /* in ms */);

                // set animation
                imageView.setAnimation(fullAnimation);

                // create an interpolator which enforces only "stair" values (thus in this case 12 rotation steps for one full spin)
                float numberOfSteps = 12;
                Interpolator highFrequencyLinearInterpolator = new Interpolator() {
                    @Override
                    public float getInterpolation(float input) {
                        // Rounds progress down to twelfths, so rotation jumps in 30 degree steps.
                        // Input 0.49 gives floor(5.88)/12 = 5/12, which is 150 degrees; input 0.5
                        // gives 6/12, which is 180 degrees.
                        return (float)Math.floor(input * numberOfSteps) / numberOfSteps;
                    }
                };
                fullAnimation.setInterpolator(highFrequencyLinearInterpolator);
            }

            // start the animation
            imageView.startAnimation(fullAnimation);
        }

        private void stopProgressDisplay(ContactTypeSearchCoordinator searchCoordinator) {
            ManagedLog.dTagged(LOG_TAG, "CRM", "stopping to display progress");

            // Reset the current animation
            Animation currentAnimation = imageView.getAnimation();
            // Cancelling and then resetting stops the rotation and returns the animation to its
            // start. Clearing it from the view means the next startProgressDisplay builds a new
            // animation instead of resuming this one.
            if (currentAnimation != null) {
                currentAnimation.cancel();
                currentAnimation.reset();
                // Also reset the animation on the view so that the loading animation will be recreated next time
                imageView.setAnimation(null);
            }

            // Stop progress indication
            imageView.setVisibility(View.GONE);
            updateProgressDisplayText(searchCoordinator);
        }

        private void updateProgressDisplayText(ContactTypeSearchCoordinator searchCoordinator) {
            // The count shown comes from the coordinator's currently active list loading helper,
            // so the title reflects whichever list that coordinator is loading now.
            textView.setText(getFullPageTitle(searchCoordinator.getContactSearchType(), searchCoordinator.getActiveListLoadingHelper().getTotalCountOrNull(null)));
        }

        // #############
        // ### Other ###
        // #############

        public static String getGeneralPageTitle(ContactSearchCoordinator.ContactSearchType contactSearchType) {
            // Both department search types share the group label. Any other unlisted type is
            // reported as a bug and falls back to the error string instead of throwing, so a title
            // is always returned.
            int resourceId;
            switch (contactSearchType) {
                case ALL_CONTACTS: {
                    resourceId = R.string.agephone_crm_contact_type_unspecified;
                    break;
                }
                case PRIVATE_CONTACTS: {
                    resourceId = R.string.agephone_crm_contact_type_private;
                    break;
                }
                case DEPARTMENT_CONTACTS: {
                    resourceId = R.string.agephone_crm_contact_type_group;
                    break;
                }
                case DEPARTMENT_CONTACTS_GROUPED: {
                    resourceId = R.string.agephone_crm_contact_type_group;
                    break;
                }
                case CORPORATE_CONTACTS: {
                    resourceId = R.string.agephone_crm_contact_type_company;
                    break;
                }
                default: {
                    ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Invalid contact search type in use (%s)", contactSearchType);
                    resourceId = R.string.error;
                    break;
                }
            }
            return StringFormatter.getString(resourceId);
        }

        public static String getFullPageTitle(ContactSearchCoordinator.ContactSearchType contactSearchType, int contactCount) {
            // The newline puts the count on a second line, which is why the TextView allows two
            // lines. A label L with 42 contacts yields "L", a line break, then "(42)".
            return String.format("%s\n(%d)", getGeneralPageTitle(contactSearchType), contactCount);
        }
    }
}
