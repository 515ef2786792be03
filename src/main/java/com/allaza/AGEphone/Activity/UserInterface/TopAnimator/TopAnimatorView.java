/*
 * Shows one of several registered subviews at a time, picking the active subview with the highest
 * priority. All registered subviews are tracked in subViewSet and mappingSubViewToPriority. Those
 * with a priority above PRIORITY_DISABLED also sit in subViewStack, kept sorted ascending by
 * priority and then by last update time, so its last element is what rearrangeViews displays.
 * Priority changes go through one private changeSubViewPriority, which re-sorts, calls the
 * subview's hooks, notifies listeners registered per SubViewType, and activates or deactivates the
 * subview. Temporary and postponed changes schedule a main-looper callback that later restores a
 * stored base priority; onFinishInflate must precede initialize, and dispose ends use.
 */
package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.allaza.AGEphone.Activity.AGEphoneProfile;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.AnimationRepository;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomViewAnimator;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GenericMappedChangeListenerCollection;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.agephonelibrary.R;

import java.security.InvalidParameterException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;

public class TopAnimatorView extends CustomViewAnimator implements Runnable {
    private static final String LOG_TAG = "TopAnimatorView";

    /**
     * Priorities are compared numerically: higher values sit nearer the top of subViewStack, and
     * any value at or below PRIORITY_DISABLED takes a subview off it. Each BOOSTED value exceeds
     * its matching DEFAULT, e.g. account status 60 against 30.
     */
    public static final int PRIORITY_NEW_LINE_ACTIVE = 100;
    public static final int PRIORITY_PARK_SLOT_STATUS_ACTIVE = 110;
    public static final int PRIORITY_CONVERATION_STATUS_ACTIVE_BOOSTED = 57;
    public static final int PRIORITY_PREDICTION_BOOSTED = 56;
    public static final int PRIORITY_ACCOUNT_STATUS_BOOSTED = 60;
    public static final int PRIORITY_CONVERATION_STATUS_ACTIVE_DEFAULT = 40;
    public static final int PRIORITY_ACCOUNT_STATUS_DEFAULT = 30;
    public static final int PRIORITY_CONVERATION_STATUS_BACKGROUND_BOOSTED = 45;
    public static final int PRIORITY_PREDICTION_DEFAULT = 10;
    public static final int PRIORITY_CONVERATION_STATUS_BACKGROUND_DEFAULT = PRIORITY_PREDICTION_DEFAULT;
    /**
     * Park-slot status starts disabled, so registering such a subview does not put it on the
     * stack. The qualified name is what allows referring to PRIORITY_DISABLED, which is declared
     * further down.
     */
    public static final int PRIORITY_PARK_SLOT_STATUS_DEFAULT = TopAnimatorView.PRIORITY_DISABLED;

    public static final int PRIORITY_DISABLED = -1;

    /**
     * Milliseconds (5000, 10000, 20000), the same unit as the time arguments of the temporary and
     * postponed priority methods.
     */
    public static final int DURATION_SHORT = 5 * 1000;
    public static final int DURATION_MID = 10 * 1000;
    public static final int DURATION_LONG = 20 * 1000;
    public static final int DURATION_DEFAULT = DURATION_SHORT;

    private AccountStatusView accountStatusView;
    private PredictiveDialView predicitionView;

    // animation
    private TranslateAnimation animationMoveDown;
    /**
     * All three animations are built in initialize only in high-performance mode and are null
     * otherwise.
     */
    private TranslateAnimation animationMoveUp;
    private TranslateAnimation animationStatic;

    /**
     * Holds the current priority of every registered subview; the comparator reads it, so each
     * subview on subViewStack needs an entry here. The time map holds the moment of registration
     * or of the latest priority change.
     */
    private Map<TopAnimatorSubView, Integer> mappingSubViewToPriority = new HashMap<TopAnimatorSubView, Integer>();
    private Map<TopAnimatorSubView, Long> mappingSubViewToLastUpdateTime = new HashMap<TopAnimatorSubView, Long>();

    /**
     * Active subviews sorted ascending by subViewTypeComparator, so the last element is the top
     * and the one displayed. subViewSet holds every registered subview, active or not.
     */
    private LinkedList<TopAnimatorSubView> subViewStack = new LinkedList<TopAnimatorSubView>();
    private Set<TopAnimatorSubView> subViewSet = new HashSet<TopAnimatorSubView>();

    /**
     * Per-subview state of a scheduled revert: the main-looper handler, its queued runnable, and
     * the base priority to restore when it fires.
     */
    private Map<TopAnimatorSubView, Handler> delayedPriorityHandlers = new HashMap<TopAnimatorSubView, Handler>();
    private Map<TopAnimatorSubView, Runnable> delayedPriorityRunnables = new HashMap<TopAnimatorSubView, Runnable>();
    private Map<TopAnimatorSubView, Integer> delayedPriorityChangeBasePriorities = new HashMap<TopAnimatorSubView, Integer>();

    /**
     * Orders by priority first, then by last update time, so the higher priority and, on a tie,
     * the more recently changed subview ends last. E.g. A and B both at 40, updated at 100 and 200
     * ms: compare(A, B) is negative, so B ends up last and is shown.
     */
    private Comparator<TopAnimatorSubView> subViewTypeComparator = new Comparator<TopAnimatorSubView>() {
        @Override
        public int compare(TopAnimatorSubView object1, TopAnimatorSubView object2) {
            Integer priority1 = mappingSubViewToPriority.get(object1);
            Integer priority2 = mappingSubViewToPriority.get(object2);
            // A missing entry makes the pair count as equal after the error is reported, so the
            // sort still completes.
            if (priority1 == null || priority2 == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Incomplete administration data encountered");
                return 0;
            }
            int subviewTypePriorityDifference = priority1.intValue() - priority2.intValue();
            if (subviewTypePriorityDifference != 0) {
                // major criteria are the clearly defined priorities
                return subviewTypePriorityDifference;
            }

            // for definitely decidable order, also take the update time into account
            Long lastUpdateTime1 = mappingSubViewToLastUpdateTime.get(object1);
            Long lastUpdateTime2 = mappingSubViewToLastUpdateTime.get(object2);
            if (lastUpdateTime1 == null || lastUpdateTime2 == null) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Incomplete administration data encountered");
                return 0;
            }
            int timeDifference = lastUpdateTime1.compareTo(lastUpdateTime2);
            return timeDifference;
        }
    };

    private GenericMappedChangeListenerCollection<SubViewType, TopAnimatorSubViewChangeListener, TopAnimatorSubViewChangeType> subViewChangeListeners;

    /**
     * Read once per instance; turns on stack printing at each notification and the consistency
     * check in rearrangeViews.
     */
    private final boolean DEBUG = AGEphoneProfile.isDebug();

    public TopAnimatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        // The listener collection exists only from here on, so listener registration and any
        // notification depend on inflation having finished.
        this.subViewChangeListeners = new GenericMappedChangeListenerCollection<SubViewType, TopAnimatorView.TopAnimatorSubViewChangeListener, TopAnimatorView.TopAnimatorSubViewChangeType>();

        // The prediction view is looked up only when the profile enables it; otherwise
        // predicitionView stays null and every later use in this class is guarded by the same
        // check.
        if (AGEphoneProfile.usePredictionView()) {
            this.predicitionView = (PredictiveDialView) UserInterface.findSubViewWithAssertion(this, R.id.PredictiveDialView);
        }

        this.accountStatusView = (AccountStatusView) UserInterface.findSubViewWithAssertion(this, R.id.AccountStatusView);
    }

    public boolean isSubViewRegistered(TopAnimatorSubView subView) {
        return subViewSet.contains(subView);
    }

    /**
     * Records the default priority and the current time, puts the subview on the active stack if
     * that priority is above PRIORITY_DISABLED, and lets rearrangeViews show it if it is now the
     * top.
     */
    public void registerSubView(final TopAnimatorSubView subView) {
        if (subViewSet.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to register already registered subview (%s)",
                    subView.getSubViewType());
            return;
        }

        long currentTime = System.currentTimeMillis();

        int initialPriority = subView.getDefaultPriority();

        // Android's addView fails for a view that still has a parent, which is why initialize
        // clears the inflated children before registering them.
        addView(subView);
        subViewSet.add(subView);
        mappingSubViewToPriority.put(subView, initialPriority);
        mappingSubViewToLastUpdateTime.put(subView, currentTime);

        if (mappingSubViewToPriority.get(subView) > PRIORITY_DISABLED) {
            activateSubView(subView);
        }

        // activateSubView only appends, so this sort is what moves a new subview to its place by
        // priority.
        Collections.sort(subViewStack, subViewTypeComparator);

        rearrangeViews();
    }

    public void unregisterSubView(TopAnimatorSubView subView) {
        if (!subViewSet.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unregistered subview in use (%s)", subView.getSubViewType());
            return;
        }

        removeView(subView);
        // Read before the mapping is dropped, because it decides whether the subview must also
        // leave the active stack.
        int currentPriority = mappingSubViewToPriority.get(subView);
        subViewSet.remove(subView);
        mappingSubViewToPriority.remove(subView);
        mappingSubViewToLastUpdateTime.remove(subView);

        // Only the bookkeeping is dropped here; with no base priority left, a callback still
        // queued for this subview finds nothing to apply when it runs.
        this.delayedPriorityHandlers.remove(subView);
        this.delayedPriorityRunnables.remove(subView);
        this.delayedPriorityChangeBasePriorities.remove(subView);

        if (currentPriority > PRIORITY_DISABLED) {
            deactivateSubView(subView);
        }

        rearrangeViews();
    }

    /**
     * Scans all registered subviews and returns the last match in HashSet iteration order, or null
     * when none has that type.
     */
    public TopAnimatorSubView getRegisteredSubView(SubViewType subViewType) {
        TopAnimatorSubView result = null;
        for (TopAnimatorSubView curr : subViewSet) {
            if (curr.getSubViewType() == subViewType) {
                result = curr;
            }
        }

        return result;
    }

    /**
     * Relies on onFinishInflate having found the subviews. It builds the animations, initializes
     * the subviews, then re-adds them through registerSubView so they get priorities and stack
     * entries.
     */
    public void initialize(Context context) {
        SipTypes.PerformanceMode performanceMode = SipTypes.PerformanceMode.readCurrentPerformanceMode();

        // animations are only activated in high performance mode
        if (performanceMode == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {
            // Each animation lasts 1000 ms. Move-down slides in from one own height above, move-up
            // slides out by one height, and static stays in place.
            this.animationMoveUp = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            this.animationMoveUp.setDuration(1000);

            this.animationMoveDown = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            this.animationMoveDown.setDuration(1000);

            this.animationStatic = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 0f);

            this.animationStatic.setDuration(1000);
        } else {
            this.animationMoveUp = null;
            this.animationMoveDown = null;
            this.animationStatic = null;
        }

        this.accountStatusView.initialize(context, this);

        if (AGEphoneProfile.usePredictionView()) {
            this.predicitionView.initialize(this);
        }

        // The inflated subviews are already children; clearing them lets registerSubView add each
        // one again.
        removeAllViews();
        registerSubView(this.accountStatusView);
        // rearrangeViews calls onGettingVisible only when the stack top differs from the displayed
        // child, which does not happen for the first and only child, so the call is made here
        // instead.
        this.accountStatusView.onGettingVisible();
        if (AGEphoneProfile.usePredictionView()) {
            registerSubView(this.predicitionView);
        }
    }

    /**
     * Disposes and unregisters the known subviews, disables any others still on the stack, reports
     * leftovers, then cancels pending reverts and sets the delayed-change maps to null.
     */
    public void dispose() {
        if (AGEphoneProfile.usePredictionView()) {
            this.predicitionView.dispose();
            unregisterSubView(predicitionView);
        }
        this.accountStatusView.dispose();
        unregisterSubView(this.accountStatusView);

        this.predicitionView = null;
        this.accountStatusView = null;

        if (!subViewStack.isEmpty()) {
            ManagedLog.w(LOG_TAG, "Not all subviews were unregistered!");
            // Iterates a copy because disabling a subview removes it from subViewStack through
            // deactivateSubView.
            LinkedList<TopAnimatorSubView> temporaryCopy = new LinkedList<TopAnimatorSubView>(subViewStack);
            for (TopAnimatorSubView curr : temporaryCopy) {
                ManagedLog.w(LOG_TAG, "Manually unregistering subview (%s)", curr.getSubViewType());
                changeSubViewPriority(curr, PRIORITY_DISABLED);
            }
        }

        if (!subViewStack.isEmpty()) {
            for (TopAnimatorSubView curr : subViewStack) {
                ManagedLog.debugPrint(TopAnimatorView.LOG_TAG, "still registered and active (%s)", curr.toString());
            }
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Incomplete cleanup");
        }
        if (!subViewSet.isEmpty()) {
            for (TopAnimatorSubView curr : subViewSet) {
                ManagedLog.debugPrint(TopAnimatorView.LOG_TAG, "still registered (%s)", curr.toString());
            }
            ErrorManager.handleError(ErrorManager.ErrorEventType.BUG, LOG_TAG, "Incomplete cleanup");
        }

        if (this.subViewChangeListeners != null) {
            this.subViewChangeListeners.dispose();
            this.subViewChangeListeners = null;
        }

        // Removes each still-queued revert from its handler; a revert that already ran removed its
        // own entries.
        for (Map.Entry<TopAnimatorSubView, Handler> curr : this.delayedPriorityHandlers.entrySet()) {
            // there may be still registered callbacks
            TopAnimatorSubView subView = curr.getKey();
            Runnable runnable = this.delayedPriorityRunnables.get(subView);
            curr.getValue().removeCallbacks(runnable);

            // there is no need to check if the runnable is really a registered callback, that contract is secured by
            // Android
        }
        this.delayedPriorityHandlers.clear();
        this.delayedPriorityHandlers = null;

        this.delayedPriorityRunnables.clear();
        this.delayedPriorityRunnables = null;

        this.delayedPriorityChangeBasePriorities.clear();
        this.delayedPriorityChangeBasePriorities = null;
    }

    /**
     * This method adds a new Listener for notification if the qualifying subview changes.
     * 
     * @param subViewType - the type of the view to corresp to
     * @param subViewChangeListener - a new Listener
     */
    public void addSubViewChangeListener(SubViewType subViewType, TopAnimatorSubViewChangeListener subViewChangeListener) {
        this.subViewChangeListeners.addListener(subViewType, subViewChangeListener);
    }

    /**
     * This method removes a Listener as notification recipient if the qualifying subview changes.
     * 
     * @param subViewChangeListener - the Listener to be removed
     */
    public void removeSubViewChangeListener(TopAnimatorSubViewChangeListener subViewChangeListener) {
        this.subViewChangeListeners.removeListener(subViewChangeListener);
    }

    /**
     * Notifies only the listeners registered for the subview's type, after the collection has
     * applied its pending changes. Iterating a copy lets a listener add or remove listeners from
     * inside its callback without disturbing this loop.
     */
    private void informSubViewChangeListeners(TopAnimatorSubView subView, TopAnimatorSubViewChangeType topAnimatorSubViewChangeType) {
        if (DEBUG) {
            this.printViewStackToLog();
        }

        this.subViewChangeListeners.conductPendingChanges();

        Set<TopAnimatorSubViewChangeListener> userListeners = this.subViewChangeListeners.getData().get(subView.getSubViewType());
        if (userListeners != null) {
            Set<TopAnimatorSubViewChangeListener> userListenersCopy = new HashSet<TopAnimatorSubViewChangeListener>(userListeners);
            for (TopAnimatorSubViewChangeListener curr : userListenersCopy) {
                curr.topAnimatorSubViewChanged(subView, topAnimatorSubViewChangeType);
            }
        }
    }

    /**
     * Sets the new priority for a qualified subview. <br>
     * Note: The new priority will be enabled immediately!
     * 
     * @param subView - the subview to be changed
     * @param newPriority - the new priority
     */
    public void changeSubViewPriority(TopAnimatorSubView subView, int newPriority) {
        if (!subViewSet.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unregistered subview in use (%s)", subView.getSubViewType());
            return;
        }

        // if there is a postponed priority change active for this subview
        removePostponedPriorityChanges(subView);

        // Cancelling the scheduled revert above keeps it from later overwriting this explicit
        // value. The stored priority is passed as the previous value so a switch between enabled
        // and disabled can be detected.
        int initialPriority = mappingSubViewToPriority.get(subView);

        changeSubViewPriority(subView, initialPriority, newPriority, true);
    }

    /**
     * Cancels the queued runnable and drops all three delayed-change entries; does nothing when no
     * revert is scheduled.
     */
    private void removePostponedPriorityChanges(TopAnimatorSubView subView) {
        // if there is a postponed priority change active for this subview
        // --> remove it!
        if (this.delayedPriorityRunnables.containsKey(subView)) {
            Handler handler = this.delayedPriorityHandlers.remove(subView);
            Runnable runnable = this.delayedPriorityRunnables.remove(subView);
            delayedPriorityChangeBasePriorities.remove(subView);
            handler.removeCallbacks(runnable);
        }
    }

    /**
     * Logs the active subviews from the top (highest priority, numbered 1) downward.
     */
    public void printViewStackToLog() {
        // LinkedList iterator is ordered from elements added first to the elements added recently (from beginning to
        // end). Anyway, with listIterator, we are able to iterate from end to the beginning!
        int counter = 0;

        ListIterator<TopAnimatorSubView> iterator = subViewStack.listIterator(subViewStack.size());
        while (iterator.hasPrevious()) {
            counter++;
            TopAnimatorSubView currentSubView = iterator.previous();
            ManagedLog.d(LOG_TAG, "%s name: %s priority: %d", String.format("%d.%s", counter, (counter == 1) ? "(top)" : ""), currentSubView
                    .getSubViewType().toString(), mappingSubViewToPriority.get(currentSubView));
        }
    }

    /**
     * Changes the priority of a subview and activates, deactivates and rearranges the subviews accordingly.
     * 
     * @param subView - the subview to be changed
     * @param initialPriority - the priority of the subview before the change
     * @param newPriority - the new priority
     * @param isFinalPriorityChangeForCurrentUpdate - only if set, the new priority is applied
     */
    private void changeSubViewPriority(TopAnimatorSubView subView, int initialPriority, int newPriority, boolean isFinalPriorityChangeForCurrentUpdate) {
        ManagedLog.d(LOG_TAG, "changeSubViewPriority(%s, %d, %b)", subView.getSubViewType().toString(), newPriority, isFinalPriorityChangeForCurrentUpdate);

        // change the last updated time only, sorting is done later
        long currentTime = System.currentTimeMillis();
        mappingSubViewToLastUpdateTime.put(subView, currentTime);

        if (isFinalPriorityChangeForCurrentUpdate) {
            // store permanent state of priority variable
            mappingSubViewToPriority.put(subView, newPriority);

            // A newly disabled subview is left out of the sort because it is about to leave the
            // stack, and removing it keeps the remaining order intact.
            if (newPriority > PRIORITY_DISABLED) {
                Collections.sort(subViewStack, subViewTypeComparator);
            }

            subView.onPriorityChanged();

            // notify listeners about the priority change, but at this time, the new priority is already active
            informSubViewChangeListeners(subView, TopAnimatorSubViewChangeType.PRIORITY_CHANGED);

            if (initialPriority > PRIORITY_DISABLED && newPriority <= PRIORITY_DISABLED) {
                deactivateSubView(subView);
            } else if (initialPriority <= PRIORITY_DISABLED && newPriority > PRIORITY_DISABLED) {
                // Activation appends to the end of the stack, so a second sort moves the subview
                // to its place.
                activateSubView(subView);
                Collections.sort(subViewStack, subViewTypeComparator);
            }

            rearrangeViews();
        }
    }

    /**
     * Keeps the current priority for postponeDuration and only then switches to newPriority, by
     * passing the current value as the temporary one and newPriority as the final one. E.g. at 30
     * with newPriority 60 and 5000 ms: it stays at 30, with a fresh update time, for 5 s, then
     * becomes 60.
     */
    public void changeSubViewPriorityPostponed(TopAnimatorSubView subView, int newPriority, long postponeDuration) {
        ManagedLog.d(LOG_TAG, String.format("changeSubViewPriorityPostponed(%s, %d, %d)", subView.getSubViewType().toString(), newPriority, postponeDuration));

        if (!subViewSet.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unregistered subview in use (%s)", subView.getSubViewType());
            return;
        }

        removePostponedPriorityChanges(subView);

        int currentPriority = mappingSubViewToPriority.get(subView);

        temporaryChangeSubViewPriority(subView, currentPriority, newPriority, postponeDuration);
    }

    /**
     * Changes the priority of a subview temporarily.<br>
     * After the minimum time, the priority falls back to a still pending final priority or otherwise to the current
     * priority.<br>
     * 
     * @see {@link #changeSubViewPriority(TopAnimatorSubView, int)}
     * @param subView - the subview to be changed
     * @param newPriority - the new priority temporarily
     * @param minimumTime - the minimum timespan in milliseconds during the new priority is in action
     */
    public void temporaryChangeSubViewPriority(TopAnimatorSubView subView, int newPriority, long minimumTime) {
        ManagedLog.d(LOG_TAG, String.format("temporaryChangeSubViewPriority(%s, %d, %d)", subView.getSubViewType().toString(), newPriority, minimumTime));

        if (!subViewSet.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unregistered subview in use (%s)", subView.getSubViewType());
            return;
        }

        // When a revert is already pending, its base priority is kept rather than the temporary
        // value in effect. E.g. default 10, boosted to 56 for 5 s, then to 60 within that time:
        // the base stays 10, the timer restarts, and the subview returns to 10, not 56.
        int finalPriority = delayedPriorityChangeBasePriorities.containsKey(subView) ? delayedPriorityChangeBasePriorities.get(subView) : mappingSubViewToPriority
                .get(subView);

        temporaryChangeSubViewPriority(subView, newPriority, finalPriority, minimumTime);
    }

    /**
     * Records finalPriority as the value to restore, schedules a single revert per subview on the
     * main looper after minimumTime ms, then applies newPriority immediately.
     */
    public void temporaryChangeSubViewPriority(final TopAnimatorSubView subView, int newPriority, int finalPriority, long minimumTime) {
        ManagedLog
                .d(LOG_TAG, String.format("temporaryChangeSubViewPriority(%s, %d, %d, %d)", subView.getSubViewType().toString(), newPriority, finalPriority, minimumTime));

        if (!subViewSet.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Unregistered subview in use (%s)", subView.getSubViewType());
            return;
        }

        delayedPriorityChangeBasePriorities.put(subView, finalPriority);

        // One handler is kept per subview. An existing handler is reused and its queued revert is
        // replaced, so only the latest call decides when the revert happens.
        Handler handler = this.delayedPriorityHandlers.get(subView);
        Runnable runnable = this.delayedPriorityRunnables.get(subView);

        if (handler == null) {
            // (1) no handler for this subview yet: create a new one
            handler = new Handler(Looper.getMainLooper());
            this.delayedPriorityHandlers.put(subView, handler);
        } else {
            // (2) handler is there and its runnable may still be pending: stop it before the new registration
            handler.removeCallbacks(runnable);
        }

        Runnable priorityRunnable = new Runnable() {
            @Override
            public void run() {
                // dispose sets these maps to null, so a revert arriving after disposal only logs.
                if (delayedPriorityChangeBasePriorities != null && mappingSubViewToPriority != null && delayedPriorityHandlers != null
                        && delayedPriorityRunnables != null) {
                    // Removing the base marks the revert as consumed; a null result means no base
                    // is stored, and the priority is left alone.
                    Integer basePriority = delayedPriorityChangeBasePriorities.remove(subView);
                    if (basePriority != null) {
                        // there is no race condition, because this runnable is executed in the UI thread

                        // set the priority that was saved in the private member variable
                        int previousPriority = mappingSubViewToPriority.get(subView);
                        // The private overload applies the change without cancelling scheduled
                        // work. The handler and runnable entries are dropped afterwards, so the
                        // next temporary change creates a new handler.
                        changeSubViewPriority(subView, previousPriority, basePriority, true);

                        delayedPriorityHandlers.remove(subView);
                        delayedPriorityRunnables.remove(subView);
                    }
                } else {
                    ManagedLog.w(LOG_TAG, "temporaryChangeSubViewPriority() class variable is already disposed now");
                }
            }
        };

        this.delayedPriorityRunnables.put(subView, priorityRunnable);
        // Android's postDelayed returns false when the looper is exiting; the method then returns
        // without applying newPriority.
        if (!handler.postDelayed(priorityRunnable, minimumTime)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Could not start delayed callback");
            return;
        }

        int initialPriority = mappingSubViewToPriority.get(subView);
        changeSubViewPriority(subView, initialPriority, newPriority, true);
    }

    /**
     * Appends to the stack without sorting, and each caller sorts afterwards. It refuses subviews
     * that are already active or whose stored priority is at or below PRIORITY_DISABLED.
     */
    private void activateSubView(TopAnimatorSubView subView) throws InvalidParameterException {
        if (subViewStack.contains(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to activate subview that is already activated (%s)",
                    subView.getSubViewType());
            return;
        }

        int currentPriority = mappingSubViewToPriority.get(subView);
        if (currentPriority <= PRIORITY_DISABLED) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to activate a subview that actually is disabled (%s)",
                    subView.getSubViewType());
            return;
        }

        subViewStack.add(subView);
        subView.onGotActivated();
        this.informSubViewChangeListeners(subView, TopAnimatorSubViewChangeType.GOT_ACTIVATED);
    }

    private void deactivateSubView(TopAnimatorSubView subView) throws InvalidParameterException {
        // LinkedList.remove returns false when the subview is absent, which doubles as the check
        // that it was active.
        if (!subViewStack.remove(subView)) {
            ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "Trying to deactivate a subview that is not registered (%s)", subView.getSubViewType());
            return;
        }

        subView.onGotDeactivated();
        this.informSubViewChangeListeners(subView, TopAnimatorSubViewChangeType.GOT_DEACTIVATED);
    }

    /**
     * Shows the stack top if it is not already the displayed child. It tells the old view it is
     * becoming invisible and the new one that it is becoming visible, then switches by the child's
     * index. With an empty stack the displayed child stays as it is.
     */
    private void rearrangeViews() {
        if (subViewStack.isEmpty()) {
            return;
        }

        if (DEBUG) {
            // every active subview has to be registered
            for (TopAnimatorSubView curr : subViewStack) {
                if (subViewSet.contains(curr) == false) {
                    throw new RuntimeException();
                }
            }
        }

        TopAnimatorSubView lastItem = this.subViewStack.getLast();
        TopAnimatorSubView currentDisplayedSubView = (TopAnimatorSubView) this.getChildAt(this.getDisplayedChild());

        if (lastItem != currentDisplayedSubView) {
            ManagedLog.d(LOG_TAG, "rearrangeViews()");

            // The performance mode is read from the settings on every switch. In high-performance
            // mode the new view slides down and the old one fades out; otherwise the switch
            // happens without animation.
            CurrentGeneralSettings settings = new CurrentGeneralSettings(ApplicationBase.getSettingsAccessor());
            if (settings.getPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE) {
                this.setInAnimation(this.animationMoveDown);
                this.setOutAnimation(AnimationRepository.animationFadeOut);
            } else {
                this.setInAnimation(null);
                this.setOutAnimation(null);
            }

            currentDisplayedSubView.onGettingInvisible();

            lastItem.onGettingVisible();

            boolean subViewFound = false;
            // Children are matched by identity, because setDisplayedChild needs the index of the
            // view within this container.
            for (int i = 0; i < this.getChildCount(); i++) {
                View currView = this.getChildAt(i);
                if (currView == lastItem) {
                    this.setDisplayedChild(i);
                    subViewFound = true;
                    break;
                }
            }

            if (subViewFound == false) {
                ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG,
                        "The subview to be displayed is not registered within the view hierarchy (%s)", lastItem.getSubViewType());
            }
        }
    }

    @Override
    public void run() {
        // nothing to do
    }

    public AccountStatusView getAccountStatusView() {
        return this.accountStatusView;
    }

    public PredictiveDialView getPredicitionView() {
        return this.predicitionView;
    }

    /**
     * Returns the highest-priority active subview, which is the one rearrangeViews displays, or
     * null when no subview is active.
     */
    public TopAnimatorSubView getCurrentTopView() {
        if (this.subViewStack.isEmpty()) {
            return null;
        } else {
            return this.subViewStack.getLast();
        }
    }

    /**
     * Keys for listener registration; getRegisteredSubView also looks up a registered subview by
     * them.
     */
    public enum SubViewType {
        PREDICTION,
        ACCOUNT_STATUS,
        CONVERSATION_STATUS,
        NEW_LINE,
        PARK_SLOT_STATUS
    }

    /**
     * PRIORITY_CHANGED is sent for each applied priority change; the other two are sent when a
     * subview enters or leaves the active stack.
     */
    public enum TopAnimatorSubViewChangeType {
        PRIORITY_CHANGED,
        GOT_DEACTIVATED,
        GOT_ACTIVATED
    }

    public interface TopAnimatorSubViewChangeListener {
        void topAnimatorSubViewChanged(TopAnimatorSubView subView, TopAnimatorSubViewChangeType changeType);
    }
}
