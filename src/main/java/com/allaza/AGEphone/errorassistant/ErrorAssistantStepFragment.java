package com.allaza.agephone.errorassistant;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.Various.ViewGroupShowingOverflowIndicationOnDisplayClip;
import com.allaza.AGEphone.Helper.ErrorManager;

/**
 * Base for assistant steps. Every step carries an ErrorAssistantHistory in its arguments under the
 * key "ErrorAssistantHistory".
 */
public abstract class ErrorAssistantStepFragment extends ErrorAssistantFragment {

    private ErrorAssistantHistory history;


    protected void setArguments(ErrorAssistantHistory history) {
        this.setArguments(new Bundle(), history);
    }

    /**
     * The given bundle is modified in place and becomes the fragment's arguments. Any existing
     * entry under the history key is overwritten.
     */
    protected void setArguments(Bundle additionalArguments, ErrorAssistantHistory history) {
        additionalArguments.putParcelable("ErrorAssistantHistory", history);
        super.setArguments(additionalArguments);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // get incoming history
        final Parcelable parcelledHistory = super.getArguments().getParcelable(
                "ErrorAssistantHistory");
        // The instanceof check also rejects null. A missing or mistyped history is replaced by a
        // fresh empty one after a warning, so getHistory never returns null once onCreate has run.
        if (parcelledHistory != null && parcelledHistory instanceof ErrorAssistantHistory) {
            this.history = (ErrorAssistantHistory)parcelledHistory;
        } else {
            // this means our started activity is corrupt (should not properly happen in any scenario)
            ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, LOG_TAG, "Error assistant history is not accessible");
            this.history = new ErrorAssistantHistory();
        }
    }

    /**
     * Returns null if called before onCreate.
     */
    protected ErrorAssistantHistory getHistory() {
        return history;
    }

    private static final String LOG_TAG = "ErrorAssistantStepFragment";

    /**
     * Vertical layout made of a primary headline, primary content, an optional secondary headline
     * and content, and a button group. It sizes these so the buttons stay reachable on the first
     * screen.
     */
    public static class ErrorAssistantContentView extends LinearLayout {
        private static String LOG_MODULE = "ErrorAssistantContentView";


        private ViewGroup primaryHeadlineGroup;
        private ViewGroupShowingOverflowIndicationOnDisplayClip primaryContentGroup;
        private ViewGroup secondaryHeadlineGroupOrNull;
        private ViewGroupShowingOverflowIndicationOnDisplayClip secondaryContentGroupOrNull;
        private ViewGroup buttonGroup;

        private int primaryHeadlineGroupResourceId = 0;
        private int primaryContentGroupResourceId = 0;
        private int secondaryHeadlineGroupResourceId = 0;
        private int secondaryContentGroupResourceId = 0;
        private int buttonGroupResourceId = 0;

        boolean isInitialMeasure = true;

        public ErrorAssistantContentView(Context context) {
            super(context);

            // set defaults
            primaryHeadlineGroupResourceId =  R.id.errorDescriptionHeadlineLayout;
            primaryContentGroupResourceId = R.id.errorDescriptionContentLayout;
            secondaryHeadlineGroupResourceId = R.id.suggestionHeadlineLayout;
            secondaryContentGroupResourceId = R.id.suggestionContentLayout;
            buttonGroupResourceId = R.id.buttonsLayout;
        }

        public ErrorAssistantContentView(Context context, AttributeSet attrs) {
            super(context, attrs);

            // proper setting of all resource IDs from XML, needs to be well-formed
            // Code does not check if all the IDs are set, in other words: This class is less flexible in case
            // used step layouts deviate from the standard

            // get styleable attributes
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ErrorAssistantContentView);
            // A missing attribute leaves the id at 0. A secondary id of 0 means that group is
            // absent, while the primary ids and the button id must be present.
            primaryHeadlineGroupResourceId = a.getResourceId(R.styleable.ErrorAssistantContentView_primaryHeadline, primaryHeadlineGroupResourceId);
            primaryContentGroupResourceId = a.getResourceId(R.styleable.ErrorAssistantContentView_primaryContent, primaryContentGroupResourceId);
            secondaryHeadlineGroupResourceId = a.getResourceId(R.styleable.ErrorAssistantContentView_secondaryHeadline, secondaryHeadlineGroupResourceId);
            secondaryContentGroupResourceId = a.getResourceId(R.styleable.ErrorAssistantContentView_secondaryContent, secondaryContentGroupResourceId);
            buttonGroupResourceId = a.getResourceId(R.styleable.ErrorAssistantContentView_buttons, buttonGroupResourceId);
            a.recycle();
        }


        @Override
        public void onFinishInflate() {
            super.onFinishInflate();

            // get views that we need to manage here
            primaryHeadlineGroup = (ViewGroup) UserInterface.findSubViewWithAssertion(this, primaryHeadlineGroupResourceId);
            primaryContentGroup = (ViewGroupShowingOverflowIndicationOnDisplayClip) UserInterface.findSubViewWithAssertion(this, primaryContentGroupResourceId);

            if (secondaryHeadlineGroupResourceId != 0) {
                secondaryHeadlineGroupOrNull = (ViewGroup) UserInterface.findSubViewWithAssertion(this, secondaryHeadlineGroupResourceId);
            }
            if (secondaryContentGroupResourceId != 0) {
                secondaryContentGroupOrNull = (ViewGroupShowingOverflowIndicationOnDisplayClip) UserInterface.findSubViewWithAssertion(this, secondaryContentGroupResourceId);
            }

            buttonGroup = (ViewGroup) UserInterface.findSubViewWithAssertion(this, buttonGroupResourceId);
        }

        /**
         * After the groups are unclipped, requestLayout is needed so onMeasure runs again with
         * their full heights.
         */
        public void expandAllLayouts() {
            primaryContentGroup.unclipLayoutIfApplicable();
            if (secondaryContentGroupOrNull != null) {
                secondaryContentGroupOrNull.unclipLayoutIfApplicable();
            }
            requestLayout();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // implement proper "weights=1" link between the message part and content part to avoid
            // buttons always being fixed at bottom of layout even if content is smaller

            int totalHeightAvailable = MeasureSpec.getSize(heightMeasureSpec);
            // Inside a ScrollView the given height is not usable. The parent's measured height is
            // used instead, which ErrorAssistantContentScrollView sets before it measures its
            // child.
            if (totalHeightAvailable <= 0) {
                // when measuring inside a ScrollView, we do not get usable height values (infinite or -1)
                totalHeightAvailable = ((View)super.getParent()).getMeasuredHeight();
            }

            // UNSPECIFIED lets the children take their natural height, and the size is only a
            // hint.
            int optimalHeightSpec = MeasureSpec.makeMeasureSpec(totalHeightAvailable, MeasureSpec.UNSPECIFIED);

            // do first "basic" measurement
            super.onMeasure(widthMeasureSpec, optimalHeightSpec);

            // Content fits on screen. For example, with 1000 available and 700 measured, the
            // buffer is 300 and the last content group gets a minimum of its height + 300, so the
            // buttons end at the bottom.
            if (super.getMeasuredHeight() <= totalHeightAvailable) {
                // rest of content layout is smaller (or equal) than maximum available height;
                // extend last group of the content to fill the entire first screen

                final int remainingHeightBuffer = (totalHeightAvailable - super.getMeasuredHeight());
                ViewGroupShowingOverflowIndicationOnDisplayClip lastGroupInContent = secondaryContentGroupOrNull != null ?
                        secondaryContentGroupOrNull : primaryContentGroup;

                // The minimum height stays set on the view and also affects every later measure.
                lastGroupInContent.setMinimumHeight(lastGroupInContent.getMeasuredHeight() + remainingHeightBuffer);

                // trigger measuring again - now with a big enough size hint for last group
                super.onMeasure(widthMeasureSpec, optimalHeightSpec);
                return;
            } else {
                // semantic layout is larger than entire available screen - force the button
                // group directly onto the screen

                // get height needed for button group fully, this will be kept fixed
                buttonGroup.setMinimumHeight(
                        buttonGroup.getMeasuredHeight());

                // get optimal height of all other elements in layout
                int optimalHeightForOtherElements = totalHeightAvailable - buttonGroup.getMeasuredHeight();
                // The budget starts from the total minus the buttons, the headlines and the
                // minimum heights of the content groups.
                if (secondaryHeadlineGroupOrNull != null) {
                    optimalHeightForOtherElements = optimalHeightForOtherElements - secondaryHeadlineGroupOrNull.getMeasuredHeight();
                }

                optimalHeightForOtherElements = optimalHeightForOtherElements
                        - primaryHeadlineGroup.getMeasuredHeight()
                        - primaryContentGroup.getMinimumHeight();

                if (secondaryContentGroupOrNull != null) {
                    optimalHeightForOtherElements = optimalHeightForOtherElements - secondaryContentGroupOrNull.getMinimumHeight();
                }

                // Each content group's minimum is added back before that group is measured, so it
                // may use its minimum plus whatever remains. Example: total 1000, buttons 150,
                // headlines 100 and 50, minimums 200 each, gives a budget of 300. Secondary is
                // capped at 500; if it measures 350 the budget is 150. Primary is then capped at
                // 350; if it measures 300 the budget is 50.
                if (secondaryContentGroupOrNull != null) {
                    optimalHeightForOtherElements = optimalHeightForOtherElements + secondaryContentGroupOrNull.getMinimumHeight();

                    // Once either group has been unclipped by the user, the secondary group keeps
                    // its height from the first pass.
                    if (!primaryContentGroup.hasUserUsedUnclipButton() &&
                            !secondaryContentGroupOrNull.hasUserUsedUnclipButton()) {
                        // only limit the secondary group to the remaining space if the user has not
                        // "unclipped" any content manually
                        final int secondaryContentHeightSpec = MeasureSpec.makeMeasureSpec(optimalHeightForOtherElements,
                                MeasureSpec.AT_MOST);
                        secondaryContentGroupOrNull.measure(
                                widthMeasureSpec,
                                secondaryContentHeightSpec);
                    }
                    optimalHeightForOtherElements = optimalHeightForOtherElements - secondaryContentGroupOrNull.getMeasuredHeight();
                }

                // The primary group is capped only when a secondary group exists. With a primary
                // group alone, the first-pass heights are kept.
                if (secondaryContentGroupOrNull != null) {
                    optimalHeightForOtherElements =
                            optimalHeightForOtherElements + primaryContentGroup.getMinimumHeight();

                    if (!primaryContentGroup.hasUserUsedUnclipButton() ) {
                        // only limit the primary group to the remaining space if the user has not
                        // "unclipped" it manually
                        final int primaryContentHeightSpec;

                        if (secondaryContentGroupOrNull.hasUserUsedUnclipButton() &&
                                (optimalHeightForOtherElements < primaryContentGroup.getMinimumHeight())) {
                            // remaining room is below the desired minimum height of the group;
                            // use its minimum height as upper limit instead
                            primaryContentHeightSpec = MeasureSpec.makeMeasureSpec(primaryContentGroup.getMinimumHeight(),
                                    MeasureSpec.AT_MOST);
                        } else {
                            // make sure primary element does not exceed available screen space
                            primaryContentHeightSpec = MeasureSpec.makeMeasureSpec(optimalHeightForOtherElements,
                                    MeasureSpec.AT_MOST);
                        }
                        primaryContentGroup.measure(
                                widthMeasureSpec,
                                primaryContentHeightSpec);
                    }
                    optimalHeightForOtherElements = optimalHeightForOtherElements - primaryContentGroup.getMeasuredHeight();
                } else {
                    optimalHeightForOtherElements = optimalHeightForOtherElements
                            + primaryContentGroup.getMinimumHeight() - primaryContentGroup.getMeasuredHeight();
                }


                // The final height is the total minus what remains. A negative remainder makes the
                // view taller than the screen: for example, -100 gives 1100, which the ScrollView
                // then scrolls.
                super.setMeasuredDimension(super.getMeasuredWidth(),
                        totalHeightAvailable - optimalHeightForOtherElements);

                // Only on the first overflowing measure, the ScrollView is scrolled down by the
                // overflow amount. This needs the direct parent to be a ScrollView.
                if (optimalHeightForOtherElements < 0 &&
                        isInitialMeasure) {
                    ((ScrollView)(super.getParent())).scrollTo(0,-optimalHeightForOtherElements);
                }
            }

            // The fitting branch returns early and never reaches this line, so the flag stays true
            // until the first overflowing measure.
            isInitialMeasure = false;
        }
    }

    public static class ErrorAssistantContentScrollView extends ScrollView {
        private static String LOG_MODULE = "ErrorAssistantContentScrollView";

        public ErrorAssistantContentScrollView(Context context) {
            super(context);
        }

        public ErrorAssistantContentScrollView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public ErrorAssistantContentScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // set the full available size before actually measuring anything, so the child
            // can read it as parent's measured height

            super.setMeasuredDimension(
                    MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));

            // The full size is set first so the child can read it as the parent's measured height
            // during super.onMeasure. super.onMeasure then sets the final dimensions.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
