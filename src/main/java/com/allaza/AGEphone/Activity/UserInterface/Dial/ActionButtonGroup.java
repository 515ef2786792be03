/*
 * A view animator that shows one action button child at a time, chosen from the call state of the
 * active conversation's first call and from each button's sub-conditions. While it inflates, the
 * constructor installs a static loader that collects buttons; onFinishInflate turns them into a
 * map from call state to an ordered list of (button, sub-conditions, child index), checks that
 * every state is covered and ends in an unconditioned fallback, then freezes the map. At runtime,
 * conversation changes, filter changes, call-state updates and sub-condition changes all lead to
 * adjustActiveButton. That method picks the first entry whose conditions hold, deactivates the old
 * button, switches the displayed child and activates the new one. Because the loader field is
 * static, a second group constructed while one is still inflating is rejected.
 */
package com.allaza.AGEphone.Activity.UserInterface.Dial;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.ViewAnimator;

import com.allaza.AGEphone.Activity.CallManager;
import com.allaza.AGEphone.Activity.ConversationManager;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider;
import com.allaza.AGEphone.Activity.SipStatus.CallDataProvider.CallState;
import com.allaza.AGEphone.Activity.SipStatus.ConversationData;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes.PerformanceMode;
import com.allaza.AGEphone.Activity.UserInterface.Dial.ActionButtonSubConditions.SubConditionCollection;
import com.allaza.AGEphone.Activity.UserInterface.Various.TextSizeManager;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.Exceptions;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.Triple;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.agephonelibrary.R;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActionButtonGroup
        extends ViewAnimator
				implements CallManager.CallStateListener,
		ConversationManager.ActivateConversationChangeListener,
		ActionButtonSubConditions.SubConditionChangeCallback,
		ConversationManager.ConversationFilterChangedCallback {

	private static final String LOG_TAG = "ActionButtonGroup";
	
	/**
	 * Per call state, the candidate buttons in the order onFinishInflate added them. The first
	 * whose sub-conditions hold is shown, and the last must define none so that it acts as the
	 * fallback.
	 */
	private Map<CallState, LinkedList<Triple<ActionButton, SubConditionCollection, Integer>>> actionButtonMapping = new HashMap<CallState, LinkedList<Triple<ActionButton, SubConditionCollection, Integer>>>();
	
	/**
	 * The state and entry currently shown. Both are null before the first adjustment and after
	 * detaching; the state tells handleActionButtonBecomesInactive which collections to stop
	 * watching.
	 */
	private CallState activeCallState = null;
	private Triple<ActionButton, SubConditionCollection, Integer> activeActionButtonData = null;

	private Drawable actionButtonBackgroundDrawable;
	private Drawable actionButtonSelectedBackgroundDrawable;

	/**
	 * Non-null only between a group's constructor and its onFinishInflate, so its presence marks
	 * an inflation in progress.
	 */
	public static ActionButtonGroupLoader actionButtonGroupLoader;
	
	public ActionButtonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);

		final TypedArray actionButtonBackgroundDrawableStyledAttributes = context.obtainStyledAttributes(attrs, R.styleable.ActionButtonGroup);
		actionButtonBackgroundDrawable = actionButtonBackgroundDrawableStyledAttributes.getDrawable(R.styleable.ActionButtonGroup_background_texture);
		actionButtonSelectedBackgroundDrawable = actionButtonBackgroundDrawableStyledAttributes.getDrawable(R.styleable.ActionButtonGroup_background_texture_selected);

		actionButtonBackgroundDrawableStyledAttributes.recycle();

		// Both textures are required layout attributes; a missing one aborts construction.
		if ( actionButtonBackgroundDrawable == null ) {

			throw new RuntimeException();
		}

		if ( actionButtonSelectedBackgroundDrawable == null ) {

			throw new RuntimeException();
		}

		// Sets the starting animations: standard fades in high-performance mode, none otherwise.
		final SipTypes.PerformanceMode performanceMode = this.readPerformanceMode();

		// Initialize the animations based on the current performance mode.
		this.handleActionButtonAnimation( performanceMode );

		
		// Register this action button group at the load process
		if ( ActionButtonGroup.actionButtonGroupLoader != null ) {

			// A loader still present means another group has not finished inflating, i.e. this
			// group sits inside it.
			throw new Exceptions.StartupException(
					"ActionButtonGroup is not allowed to get placed inside another ActionButtonGroup!");
		}
		else {

			ActionButtonGroup.actionButtonGroupLoader = new ActionButtonGroupLoader(this);
		}
	}

	/**
	 * Called after all layout resource were inflated. Processes all contained {@link ActionButton}s, which
	 * were registered at the {@link ActionButtonGroupLoader}.
	 * <p/>
	 * NOTE: all children of the {@link ActionButtonGroup} get initialized at this point, since by resource loading,
	 * all child resources already get inflated (and since a {@link ActionButton} is a child-of-the-child, all {@link ActionButton}s
	 * are enumerated already here.
	 * <p/>
	 * sets {@link ActionButtonGroup#actionButtonGroupLoader} back to null.
	 */
	@Override
	public void onFinishInflate() {

		super.onFinishInflate();

		// The loader must be the one this group's constructor installed, otherwise buttons could
		// land in the wrong group.
		if ( ActionButtonGroup.actionButtonGroupLoader.getActionButtonGroupInUse() != this ) {

			throw new Exceptions.StartupException(
					"Invalid setup of ActionButtonGroups");
		}

		// Process all action buttons
		for ( ActionButton actionButton : ActionButtonGroup.actionButtonGroupLoader.actionButtonsToLoad ) {

			// The loader list order becomes the priority order within each call state's list.
			this.addActionButton(actionButton, actionButton.getCallStatesWhenButtonIsInUse(), actionButton.getSubConditionsLimitingActionButtonUse());
		}

		// Detach the loader again. All action buttons were loaded (the loading is complete)
		ActionButtonGroup.actionButtonGroupLoader = null;

		// Check if every CallState is covered
		Set<CallState> remainingStates = new HashSet<CallState>();
		// Collects every state that got no button at all; any left over fails startup.
		for (CallState state : CallState.values())
			remainingStates.add(state);

		for (CallState state : actionButtonMapping.keySet())
			remainingStates.remove(state);

		if ( !remainingStates.isEmpty() )
			throw new Exceptions.StartupException(
					"Not all possible CallStates were specified!");

		// Check if every CallStates ends with an action button without sub conditions
		for ( Map.Entry<CallState, LinkedList<Triple<ActionButton, SubConditionCollection, Integer>>> entry : actionButtonMapping.entrySet() ) {
			
			// The last entry is what adjustActiveButton falls back to when no earlier entry's
			// conditions hold.
			Triple<ActionButton, SubConditionCollection, Integer> fallbackEntry = entry
					.getValue().getLast();

			if (fallbackEntry.second.getSubConditionCount() > 0) {

				// Appends the resource name to the error message when the group has an id, e.g. "
				// - someGroup".
				String actionButtonGroupName = this.getId() == View.NO_ID ? "" : " - " + ApplicationBase.getContext().getResources().getResourceEntryName(this.getId());

				throw new Exceptions.StartupException(
						"For every call state there has to be an action button that does not define sub conditions! %s",
						entry.getKey().toString() + actionButtonGroupName);
			}
		}
		
		// New call-state keys can no longer be added after this; the inner lists themselves remain
		// mutable.
		actionButtonMapping = Collections.unmodifiableMap(actionButtonMapping);
	}

	/**
	 * A separate Triple is created for each state, so the identity check in adjustActiveButton
	 * treats the same button under two states as different entries.
	 */
	private void addActionButton(ActionButton actionButton, Set<CallState> callStateList, SubConditionCollection subConditionCollection) {

		// The index is the same for every state the button serves, so it is computed once.
		int childIndex = this.retrieveChildIndexOfActionButton(actionButton);

		for ( CallState currentCallState : callStateList ) {

			LinkedList<Triple<ActionButton, SubConditionCollection, Integer>> list = actionButtonMapping
					.get(currentCallState);

			if ( list == null ) {

				list = new LinkedList<Triple<ActionButton, SubConditionCollection, Integer>>();
				actionButtonMapping.put(currentCallState, list);
			}

			list.add(new Triple<ActionButton, SubConditionCollection, Integer>(
					actionButton, subConditionCollection, childIndex));
		}
	}

	/**
	 * Walks up from the button to the ancestor that is a direct child of this group and returns
	 * that child's index, the value setDisplayedChild needs. Example: a button inside a layout
	 * that is the group's third child yields 2.
	 */
	private int retrieveChildIndexOfActionButton(ActionButton actionButton) {

		// Retrieve the action button child index
		ViewParent parent = actionButton.getParent();
		ViewParent childOfGroup = actionButton;

		// Stops either at this group, with childOfGroup holding its direct child, or at the top of
		// the hierarchy.
		while ( parent != null && parent != this ) {

			ViewParent nextParent = parent.getParent();
			childOfGroup = parent;
			parent = nextParent;
		}

		// Reaching null means the button is not a descendant of this group.
		if ( parent == null ) {

			Context context = GlobalClassAccess.getMainActivity().getDisplayContext();

			throw new Exceptions.StartupException(
					"The ActionButton (%s) is not in the view hierarchy of the ActionButtonGroup (%s)",
					context.getResources().getResourceEntryName(actionButton.getId()),
					context.getResources().getResourceEntryName(this.getId()));
		}

		int childIndex = 0;
		// Linear search by reference over the direct children.
		while ( childIndex < getChildCount() && getChildAt(childIndex) != childOfGroup )
			childIndex++;

		if ( childIndex == getChildCount() ) {

			childIndex = -1;
		}

		if ( childIndex == -1 ) {

			throw new Exceptions.StartupException("ActionButton childId not found");
		}

		return childIndex;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();

		GlobalClassAccess.ConversationManagerInterface conversationManager = GlobalClassAccess.getConversationManager();

		// Syncs the shown button with the current conversation before subscribing, so the first
		// displayed button is correct even without a later change event.
		this.handleActiveConversationChanged(null, conversationManager.getActiveConversation());

		conversationManager.addActiveConversationChangedListener( this );
		conversationManager.addGeneralConversationFilterChangedCallback( this );
	}

	@Override
	public void onDetachedFromWindow() {

		// force the current button to become inactive
		handleActionButtonBecomesInactive(activeCallState, activeActionButtonData);

		activeCallState = null;
		activeActionButtonData = null;
		
		super.onDetachedFromWindow();

		// Remove all listeners
		GlobalClassAccess.getConversationManager().removeActiveConversationChangedListener(this);
		GlobalClassAccess.getConversationManager().removeConversationFilterChangedCallback(this);
		// Also drops the per-call listener that handleActiveConversationChanged registered.
		GlobalClassAccess.getCallManager().removeCallStateListener(this);
	}

	@Override
	public void handleCallStateUpdate(
			int callId,
			CallDataProvider callData,
			CallManager.CallStateChangeType changeType) {

		// is valid check, because call not necessarily exists in time
		// of callStateUpdate
		if (callData.isValid()) {

			// Only valid call data drives the button; an update for a call that does not exist yet
			// is ignored.
			adjustActiveButton(callData.getCurrentCallState());
		}
	}

	@Override
	public void handleActiveConversationChanged(
			ConversationData oldActiveConversation,
			ConversationData newActiveConversation) {

		// Unregisters first, then re-registers below only for the new conversation's first call
		// (index 0).
		GlobalClassAccess.getCallManager().removeCallStateListener(this);

		if (newActiveConversation != null) {

			adjustActiveButton(newActiveConversation.getCallData(0)
					.getCurrentCallState());
			GlobalClassAccess.getCallManager().addCallStateListener(
					newActiveConversation.getCallData(0).getCallId(), this);
		} else {

			// No active conversation is shown as the IDLE state.
			adjustActiveButton(CallState.IDLE);
		}
	}

	@Override
	public void onConversationGotFiltered(ConversationData conversationData, ConversationManager.FilterType activeFilter) {

		ManagedLog.d(LOG_TAG, "conversation got filtered(%s, %s) adjusting active button (%s)",
				conversationData.getConversationName().getCurrentValue(),
				String.valueOf(activeFilter),
				getName());

		ConversationData activeConversation = GlobalClassAccess.getConversationManager().getActiveConversation();
		// With no active conversation the current button stays as it is, unlike
		// onSubConditionChanged, which falls back to IDLE.
		if ( activeConversation != null ) {

			adjustActiveButton(activeConversation.getCallData(0).getCurrentCallState());
		}
	}

	/**
	 * Adjusts the currently showing action button to fit the given state
	 * @param callState the state to handle.
	 */
	private void adjustActiveButton(CallState callState) {

		ManagedLog.d(LOG_TAG, "adjustActiveButton(%s) %s", callState, getName());

		Triple<ActionButton, SubConditionCollection, Integer> currentTriple = null;
		// After onFinishInflate every state has a list here.
		for ( Triple<ActionButton, SubConditionCollection, Integer> triple : this.actionButtonMapping.get( callState )) {

			ManagedLog.d(LOG_TAG, "Checking ActionButton %s", triple.first.getButtonType().toString());
			// The first match in list order wins. Example: for [A with conditions, B without], A
			// is shown while its conditions hold, otherwise B.
			if (triple.second.areConditionsMet()) {

				ManagedLog.d(LOG_TAG, "conditions are met");
				currentTriple = triple;
				break;
			}
		}

		// Reached only if not even the last entry's conditions hold; it logs an error and keeps
		// the current button.
		if (currentTriple == null) {

			ErrorManager.handleError(ErrorManager.ErrorEventType.ERROR, LOG_TAG, "No matching action button found");
			return;
		}

		// Nothing to do if it is the same button
		if ( this.activeActionButtonData == currentTriple ) {

			return;
		}

		// The old state's watchers must be stopped before the fields are overwritten, because the
		// old state is needed to find them.
		this.handleActionButtonBecomesInactive(activeCallState, activeActionButtonData);

		this.activeCallState = callState;
		this.activeActionButtonData = currentTriple;

		this.handleActionButtonBecomesActive(callState, activeActionButtonData);

		// The visible button changed, so text sizes may need recalculating.
		TextSizeManager.calculateIfNecessary();
	}

	/**
	 * Handles the active state of the given {@link ActionButton}.
	 * @param actionButtonData the data of the {@link ActionButton}
	 */
	private void handleActionButtonBecomesActive(
			CallState callState,
			Triple<ActionButton, SubConditionCollection, Integer> actionButtonData) {

		// Null only if called without a chosen entry; watching below still starts for the state.
		if ( actionButtonData != null ) {

			int childIndex = actionButtonData.third;

			// Re-showing the displayed child would replay the animations, so it is skipped.
			if ( this.getDisplayedChild() != childIndex ) {

				PerformanceMode performanceMode = this.readPerformanceMode();
				if ( performanceMode == PerformanceMode.HIGH_PERFORMANCE ) {

					// Animation direction follows index order. Example: showing child 3 and
					// switching to 1 keeps the new child still while the old one fades out;
					// switching from 1 to 3 fades the new one in over the old.
					if ( this.getDisplayedChild() > childIndex ) {

						this.setInAnimation( this.getContext(), R.anim.stay_long );
						this.setOutAnimation( this.getContext(), R.anim.fade_out_long );
					}
					else {

						this.setInAnimation( this.getContext(), R.anim.fade_in_long );
						this.setOutAnimation( this.getContext(), R.anim.stay_long );
					}
				}

				// Plays whichever animations are set: the long ones above in high-performance
				// mode, none otherwise.
				this.setDisplayedChild( childIndex );
			}

			actionButtonData.first.onBecomesActive();
		}

		// Start sub condition watching
		for (Triple<ActionButton, SubConditionCollection, Integer> triple : this.actionButtonMapping.get(callState)) {

			triple.second.startSubConditionWatching(this);
		}
	}

	/**
	 * Handles the inactive state of the given {@link ActionButton}.
	 * @param actionButtonData the data of the {@link ActionButton}
	 */
	private void handleActionButtonBecomesInactive(
			CallState callState,
			Triple<ActionButton, SubConditionCollection, Integer> actionButtonData) {

		if ( actionButtonData != null ) {

			actionButtonData.first.onBecomesInactive();
		}

		// The state is null on the first activation and after detaching, when no watchers are
		// running.
		if ( callState != null ) {

			// Stop sub condition watching
			for ( Triple<ActionButton, SubConditionCollection, Integer> triple : this.actionButtonMapping.get(callState) ) {

				triple.second.stopSubConditionWatching();
			}
		}
	}

	/**
	 * Handles the setup for the animation between the current {@link ActionButton}s. As long as
	 * the animations were set to null, the animation for displaying a {@link ActionButton} is not executed
	 * @param performanceMode {@link PerformanceMode}
	 */
	private void handleActionButtonAnimation(PerformanceMode performanceMode) {

		// Null animations make a switch immediate; in high-performance mode
		// handleActionButtonBecomesActive replaces these with longer, direction-dependent ones on
		// each switch.
		if ( performanceMode == PerformanceMode.HIGH_PERFORMANCE ) {

			this.setOutAnimation( this.getContext(), android.R.anim.fade_out );
			this.setInAnimation( this.getContext(), android.R.anim.fade_in );
		}
		else {

			this.setOutAnimation( null );
			this.setInAnimation( null );
		}
	}
	
	public Drawable getActionButtonBackgroundDrawable() {
		
		return actionButtonBackgroundDrawable;
	}

	public Drawable getActionButtonSelectedBackgroundDrawable() {
		
		return actionButtonSelectedBackgroundDrawable;
	}

	@Override
	public void onSubConditionChanged() {

		// Same rule as the conversation-change path: the first call's state of the active
		// conversation, or IDLE when there is none.
		ConversationData activeConversation = GlobalClassAccess
				.getConversationManager().getActiveConversation();

		if ( activeConversation != null ) {

			adjustActiveButton(activeConversation.getCallData(0)
					.getCurrentCallState());
		} else {

			adjustActiveButton(CallState.IDLE);
		}

		// Re-reads the setting, so a changed performance mode takes effect here, after the switch
		// above.
		PerformanceMode performanceMode = this.readPerformanceMode();

		this.handleActionButtonAnimation( performanceMode );
	}

	private PerformanceMode readPerformanceMode() {

		PerformanceMode result;
		try {

			result = PerformanceMode.safeValueOf(ApplicationBase
					.getSettingsAccessor().readGlobalStringValue(
							SettingPaths.GlobalSettingPath.GENERAL_PERFORMANCE_MODE));
		} catch (com.allaza.AGEphone.Settings.Exceptions.SettingBaseException e) {

			// A failed settings read is logged as a warning and the mode falls back to
			// DEFAULT_VALUE instead of aborting.
			ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, LOG_TAG, e);
			result = PerformanceMode.DEFAULT_VALUE;
		}

		return result;
	}

	private String getName() {

		// Used only in log messages; it is empty for a group without an id.
		return this.getId() == View.NO_ID ? "" : ApplicationBase.getContext().getResources().getResourceName(this.getId());
	}

	/**
	 * Loader instance that is used init time to register all {@link ActionButton}s
	 */
	public static class ActionButtonGroupLoader {

		/**
		 * Kept in insertion order, which sets the priority of buttons within each call state.
		 */
		private List<ActionButton> actionButtonsToLoad = new LinkedList<ActionButton>();
		private ActionButtonGroup actionButtonGroupInUse;

		public ActionButtonGroupLoader( ActionButtonGroup actionButtonGroupInUse ) {

			this.actionButtonGroupInUse = actionButtonGroupInUse;
		}

		/**
		 * @param actionButton the {@link ActionButton} to add to the list of {@link ActionButton}s, which
		 *                     will get loaded as soon as {@link ActionButtonGroup#onFinishInflate()} was called
		 */
		public void addActionButton( ActionButton actionButton ) {

			this.actionButtonsToLoad.add(actionButton);
		}

		/**
		 * @return the {@link ActionButtonGroup} that uses this loader
		 */
		public ActionButtonGroup getActionButtonGroupInUse() {

			return this.actionButtonGroupInUse;
		}
	}
}
