package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.ViewFlipper;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.Data.AgephoneCrm.CrmErrors;
import com.allaza.AGEphone.Activity.Data.Contacts.ContactData;
import com.allaza.AGEphone.Activity.Data.Contacts.ListLoadingHelper;
import com.allaza.AGEphone.Activity.Data.Contacts.PredictiveInfo;
import com.allaza.AGEphone.Activity.Fragments.FragmentDial;
import com.allaza.AGEphone.Activity.Fragments.TabFragment;
import com.allaza.AGEphone.Activity.SipSettings.CurrentGeneralSettings;
import com.allaza.AGEphone.Activity.SipStatus.CallStatus;
import com.allaza.AGEphone.Activity.SipStatus.SipTypes;
import com.allaza.AGEphone.Activity.UserInterface.Contacts.AgephoneCrm.AddressBookViewer.ContactSearchCoordinator;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomImageView;
import com.allaza.AGEphone.Activity.UserInterface.CustomComponents.CustomTextView;
import com.allaza.AGEphone.Activity.UserInterface.Dial.DialView;
import com.allaza.AGEphone.Activity.UserInterface.Helper;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ContentProvider.CallHistoryProvider;
import com.allaza.AGEphone.Helper.DialogManager;
import com.allaza.AGEphone.Helper.ErrorManager;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.PendingOperation;
import com.allaza.AGEphone.Service.LegacyCallHandler;
import com.allaza.agephonecrmapi.SearchMode;
import com.allaza.agephonelibrary.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Provides the predictive contact dialing feature.
 * 
 */
public class PredictiveDialView
	extends TopAnimatorSubView
	implements
	DialView.DialViewListener, View.OnClickListener, AdapterView.OnItemClickListener,
	PendingOperation.RestartablePendingOperation.PendingOperationRestartedUpdatedOrFinishedCallback<PredictiveInfo[]>,
	TabFragment.TabFragmentLayoutLoadedCallback
{
	private static final String LOG_TAG = "PredictiveView";

	// Predictive dialing
	// ------------------
	// dial layout
	private ImageView predictionContactIcon;
	private CustomTextView predictionContactName;
	private CustomTextView predictionContactNumber;
	private CustomTextView predictionContactCount;
	private ViewFlipper progressIndicationFlipper;
	// more dialog
	private AlertDialog predictiveListDialog;

	/**
	 * Reference to top animator for access to the top animator while the view
	 * is not yet attached.
	 */
	private TopAnimatorView topAnimator;

	/**
	 * Reference to main dialpad for dialpad edittext access.
	 */
	private FragmentDial.DialViewInterface dialView;

	private PredictiveInfo currentPredictionInfoOrNull = null;

	/**
	 * Predictive info manager providing predictive information for the current
	 * number.
	 */
	private PredictiveInfoManager predictiveInfoManager;

	private boolean isInitialized = false;

	public PredictiveDialView( final Context context, final AttributeSet attrs )
	{
		super( context, attrs, TopAnimatorView.SubViewType.PREDICTION, TopAnimatorView.PRIORITY_PREDICTION_DEFAULT );
	}

	@Override
	public void onViewClose()
	{
		ManagedLog.d( LOG_TAG, "onViewClose()" );
		super.onViewClose();
	}

	/**
	 * Initializes the predictive view once the top animator view is available.
	 * 
	 * @param topAnimator
	 *            the top animator
	 */
	public void initialize( final TopAnimatorView topAnimator )
	{
		this.topAnimator = topAnimator;

		// initialize dialpad
		this.dialView = UserInterface.getDialView();
		// If the dial pad is not available yet, the manager starts with an empty number (an
		// immediate empty result). The dial pad is attached later in onTabFragmentLayoutLoaded.
		if ( this.dialView.isValid() )
		{
			this.predictiveInfoManager =
				new PredictiveInfoManager( this.dialView.getDialNumber() );

			this.dialView.addDialViewListener( this );
		}
		else
		{
			this.predictiveInfoManager = new PredictiveInfoManager( "" );

			TabFragment
				.addTabFragmentLayoutLoadedCallback(
					TabFragment.TabFragmentType.DIAL,
					this );
		}

		// The callback is registered after the constructor's first updateNumber, which has already
		// restarted or finished the operation by this point.
		this.predictiveInfoManager.getLookupOperation()
			.addCallbackTriggeredOnMainThread( this );

		// This is set last. Lookup results are applied only while it is true.
		this.isInitialized = true;
	}

	/**
	 * Frees any used resources.
	 */
	public void dispose()
	{
		// This is cleared first so that lookup results arriving during or after disposal are
		// skipped.
		this.isInitialized = false;

		// remove potentially dialpads we are listening to
		TabFragment.removeTabFragmentLayoutLoadedCallback( this );

		if ( this.predictionContactIcon != null )
		{
			// cleanup to free memory as soon as possible
			this.predictionContactIcon.setImageDrawable( null );
		}
		// The manager is stopped before the dial pad listener is removed, so no new lookup is
		// started from dial input during disposal.
		this.predictiveInfoManager.stop();

		this.dialView.removeDialViewListener( this );
		this.dialView = null;

		this.topAnimator = null;
	}

	@Override
	public void onTabFragmentLayoutLoaded(
		final TabFragment.TabFragmentType fragmentType, final View layout )
	{
		// The callback is removed first so that this runs only once per initialization.
		TabFragment.removeTabFragmentLayoutLoadedCallback( this );

		this.dialView = (FragmentDial.DialViewInterface) layout;
		// This catches up with whatever was typed before the dial pad was known.
		this.predictiveInfoManager.updateNumber( this.dialView
			.getDialNumber() );
		this.dialView.addDialViewListener( this );
	}

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		this.predictionContactIcon =
			(ImageView) UserInterface.findSubViewWithAssertion(
				this,
				R.id.PredictiveContactIcon );
		this.predictionContactName =
			(CustomTextView) UserInterface.findSubViewWithAssertion(
				this,
				R.id.PredictiveContactName );
		this.predictionContactNumber =
			(CustomTextView) UserInterface.findSubViewWithAssertion(
				this,
				R.id.PredictiveContactNumber );
		this.predictionContactCount =
			(CustomTextView) UserInterface.findSubViewWithAssertion(
				this,
				R.id.PredictiveContactCount );
		setOnClickListener( this );
		this.progressIndicationFlipper =
			(ViewFlipper) UserInterface.findSubViewWithAssertion(
				this,
				R.id.PredictiveContactMoreGroup );
		final View predictiveContactMoreLayout =
			UserInterface.findSubViewWithAssertion(
				this,
				R.id.PredictiveViewInMore );
		predictiveContactMoreLayout.setOnClickListener( this );
	}

	/**
	 * Shows the predictive contact(s) to be dialed.
	 */
	private void showPredictive()
	{
		// The && binds tighter than the ||, so this reads as "can make a call, or (account manager
		// not ready and no legacy call active)". In every other case the view stays at its current
		// priority.
		if ( GlobalClassAccess.getCallManager().canMakeCall()
			|| !GlobalClassAccess.getAccountManager().isReady()
				&& !LegacyCallHandler.isLegacyCallActive() )
		{
			if ( this.topAnimator != null )
			{
				// The view is shown by raising its sub view priority and hidden by setting it to
				// -1 in hidePredictive.
				this.topAnimator.changeSubViewPriority(
					this,
					TopAnimatorView.PRIORITY_PREDICTION_BOOSTED );
			}
			else
			{
				ErrorManager
					.handleKnownError(
						ErrorManager.KnownIssueType.PREDICTIVE_DIALING_VIEW_ASYNC_CALLBACK_WHEN_DISPOSED,
						ErrorManager.ErrorEventType.BUG,
						"PredictiveView",
						"Trying to access unavailable top animator" );
			}
		}
	}

	/**
	 * Hides the predictive contact to be dialed.
	 */
	private void hidePredictive()
	{
		if ( this.topAnimator != null )
		{
			this.topAnimator.changeSubViewPriority(
				this,
				TopAnimatorView.PRIORITY_DISABLED );
		}
		else
		{
			ErrorManager.handleKnownError(
				ErrorManager.KnownIssueType.PREDICTIVE_DIALING_VIEW_ASYNC_CALLBACK_WHEN_DISPOSED,
				ErrorManager.ErrorEventType.BUG,
				"PredictiveView",
				"Trying to access unavailable top animator" );
		}
	}

	/**
	 * Shows the indication that the predictive contact information is loaded.
	 */
	private void showProgressIndication()
	{
		ManagedLog.d( LOG_TAG, "Showing progress indication" );

		// Child 0 is shown while a lookup runs. Child 1 is shown once it has finished.
		this.progressIndicationFlipper.setDisplayedChild( 0 );
	}

	/**
	 * Hides the indication that the predictive contact information is loading.
	 */
	private void hideProgressIndication()
	{
		ManagedLog.d( LOG_TAG, "Hiding progress indication" );

		this.progressIndicationFlipper.setDisplayedChild( 1 );
	}

	/**
	 * Checks for changes of the current contact dial string (in the GUI) and
	 * changes the information displayed e.g. in case the number changed.
	 * 
	 * @param phoneNumber
	 *            the phone number to be dialed
	 */
	private void updatePredictiveView( final String phoneNumber )
	{
		ManagedLog.d( LOG_TAG, "Checking for predictive dial update" );

		this.predictiveInfoManager.updateNumber( phoneNumber );
	}

	@Override
	public void onPendingOperationStarted(
		final PendingOperation<PredictiveInfo[]> pendingOperation,
		final PredictiveInfo[] initialValue )
	{
		// A fresh start is treated like a restart from a non-finished state.
		onPendingOperationRestarted( pendingOperation, initialValue, false );
	}

	@Override
	public void onPendingOperationRestarted(
		final PendingOperation<PredictiveInfo[]> pendingOperation,
		final PredictiveInfo[] currentValue,
		final boolean wasFinished )
	{
		showProgressIndication();
	}

	@Override
	public void onPendingOperationUpdated(
		final PendingOperation<PredictiveInfo[]> pendingOperation,
		final PredictiveInfo[] intermediaryResult )
	{
		// Partial results are shown while loading continues. Only the finished callback hides the
		// progress indication.
		applyNewPredictiveInfoLookupResult( intermediaryResult );
	}

	@Override
	public void onPendingOperationFinished(
		final PendingOperation<PredictiveInfo[]> pendingOperation,
		final PredictiveInfo[] result )
	{
		hideProgressIndication();

		applyNewPredictiveInfoLookupResult( result );
	}

	/**
	 * Applies a new result of predictive info lookup to the GUI showing the
	 * counter, the name, the number, and the contact image.
	 * 
	 * @param result
	 *            the particular predictive result
	 */
	private void applyNewPredictiveInfoLookupResult(
		final PredictiveInfo[] result )
	{
		if ( !this.isInitialized )
		{
			ManagedLog
				.i(
					LOG_TAG,
					"Skipping application of result of gathering predictive data as not initialized anymore" );
			return;
		}

		if ( result.length > 0 )
		{
			final PredictiveInfo firstPredictiveInfo = result[0];

			// This field doubles as an identity token. The picture callback below compares against
			// it and only touches the icon if no newer result has been applied in the meantime.
			this.currentPredictionInfoOrNull = firstPredictiveInfo;

			this.predictionContactCount.setText( String.valueOf( result.length ) );
			this.predictionContactName.setText( firstPredictiveInfo.getName() );
			this.predictionContactNumber
				.setText( firstPredictiveInfo.getNumber() );

			firstPredictiveInfo
				.getPictureOperation()
				.addCallbackTriggeredOnMainThread(
					new PendingOperation.PendingOperationUpdatedOrFinishedCallback<Bitmap>()
					{
						@Override
						public void onPendingOperationUpdated(
							final PendingOperation<Bitmap> pendingOperation,
							final Bitmap intermediaryResult )
						{
							// Intermediate bitmaps are handled like final ones, so the icon
							// updates as soon as any picture is available.
							onPendingOperationFinished(
								pendingOperation,
								intermediaryResult );
						}

						@Override
						public void onPendingOperationFinished(
							final PendingOperation<Bitmap> pendingOperation,
							final Bitmap result )
						{
							// check if this is still relevant, otherwise ignore
							if ( PredictiveDialView.this.currentPredictionInfoOrNull == firstPredictiveInfo )
							{
								// The previous drawable is released before a new one is set. A
								// null bitmap falls back to the default contact picture.
								Helper
									.cleanupImageViewDrawable( PredictiveDialView.this.predictionContactIcon );

								if ( result != null )
								{
									Helper
										.setRoundedCornerDrawable(
											PredictiveDialView.this.predictionContactIcon,
											result );
								}
								else
								{
									PredictiveDialView.this.predictionContactIcon
										.setImageBitmap( UserInterface
											.getDefaultContactBitmap() );
								}
							}
						}
					} );

			// handle multiple contacts
			final LinearLayout predictiveContactMoreLayout =
				(LinearLayout) findViewById( R.id.PredictiveViewInMore );
			// INVISIBLE keeps the space of the "more" group, so the layout does not shift between
			// one and several results.
			if ( result.length > 1 )
			{
				predictiveContactMoreLayout.setVisibility( View.VISIBLE );
			}
			else
			{
				predictiveContactMoreLayout.setVisibility( View.INVISIBLE );
			}

			showPredictive();
		}
		else
		{
			// An empty result clears the token, so a picture still loading for the old first entry
			// is ignored.
			this.currentPredictionInfoOrNull = null;

			Helper.cleanupImageViewDrawable( this.predictionContactIcon );

			hidePredictive();
		}
	}

	/**
	 * Invokes the call out for the given number and cleans up the UI.
	 * 
	 * @param phoneNumber
	 *            the number to be dialed
	 */
	private void callFromPredictive( final String phoneNumber )
	{
		final GlobalClassAccess.CallManagerInterface callManager =
			GlobalClassAccess.getCallManager();

		if ( callManager.canMakeCall() )
		{
			callManager.call( phoneNumber );
		}
		else if ( GlobalClassAccess.getAccountManager().isReady()
			|| LegacyCallHandler.isLegacyCallActive() )
		{
			// ignore
			return;
		}
		else if ( GlobalClassAccess.getServiceConnector().getRealCallIsActive()
			&& GlobalClassAccess.getCallManager().getOverallCallState() != CallStatus.OverallCallState.OVERALL_CALL_STATE_IDLE
				|| GlobalClassAccess.getServiceConnector().getRealCallIsActive() == false )
		{
			// cleanup the GUI and invoke the call as soon as possible
			this.dialView.deleteDialNumber();

			// perform actual call out
			if ( callManager.isValid() )
			{
				callManager.makeCallWithDeviceDialer( phoneNumber );
			}
			else
			{
				ErrorManager.handleError( ErrorManager.ErrorEventType.ERROR, LOG_TAG,
					"Call manager is not found to make a call with" );
			}
		}
	}

	@Override
	public void onDialViewNumberInputChanged( final String phoneNumber )
	{
		ManagedLog.d( LOG_TAG, "Number to dial changed" );

		updatePredictiveView( phoneNumber );
	}

	@Override
	public void onClick( final View view )
	{
		final int viewId = view.getId();
		if ( viewId == R.id.PredictiveDialView )
		{
			// do call when there is a current prediction
			if ( this.currentPredictionInfoOrNull == null )
			{
				return;
			}
			callFromPredictive( this.currentPredictionInfoOrNull
				.getNumber() );
		}
		else if ( viewId == R.id.PredictiveViewInMore )
		{
			// This prevents stacking a second list dialog on top of an open one.
			if ( this.predictiveListDialog != null
				&& this.predictiveListDialog.isShowing() )
			{
				// dialog is already showing, do not show another one
				return;
			}

			final PendingOperation<PredictiveInfo[]> predictiveInfoLookupOperation =
				this.predictiveInfoManager.getLookupOperation();

			ManagedLog.d(
				LOG_TAG,
				"PredictiveInfMoreListener predictionInfo[] current length : %d",
				predictiveInfoLookupOperation
					.getCurrentValue().length );

			final AGEphone activity =
				GlobalClassAccess
					.getMainActivity().getActivity();
			final AlertDialog.Builder builder =
				new AlertDialog.Builder(
					activity, DialogManager.THEME_HOLO_DARK );

			// dialog has to fit into screen
			final int listDialogHeight;
			// In portrait, the top animator and the tab bar stay visible, so their heights are
			// subtracted. For example, a display height of 1920 with a 300 top animator and a 150
			// tab bar gives 1470.
			if ( getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT )
			{
				int extraHeight = 0;
				final TopAnimatorView topAnimator =
					UserInterface
						.getTopAnimator();
				if ( topAnimator != null )
				{
					extraHeight += topAnimator.getHeight();
				}

				final TabHost tabHost = UserInterface.getTabHost();
				if ( tabHost != null )
				{
					extraHeight += tabHost.getTabWidget().getHeight();
				}

				listDialogHeight =
					UserInterface.getDisplayHeight() - extraHeight;
			}
			else
			{
				listDialogHeight = UserInterface.getDisplayHeight();
			}

			final ListView predictiveListView =
				new ListView( activity );
			predictiveListView.setScrollingCacheEnabled( false );

			// The adapter is given the lookup operation itself, not its current array.
			final PredictiveListAdapter predictionMoreListItems =
				new PredictiveListAdapter(
					activity, R.layout.dialog_predictive_list_item,
					predictiveInfoLookupOperation );
			predictiveListView.setAdapter( predictionMoreListItems );
			predictiveListView.setOnItemClickListener( this );

			final View titleView =
				inflate(
					activity, R.layout.dialog_predictive_list_title,
					null );
			final CustomImageView predictiveClose =
				(CustomImageView) titleView
					.findViewById( R.id.PredictiveListDialogClose );
			// The close button is routed through this view's onClick, which handles the
			// PredictiveListDialogClose id.
			predictiveClose.setOnClickListener( this );
			builder.setCustomTitle( titleView );

			builder.setView( predictiveListView );

			this.predictiveListDialog = builder.create();

			this.predictiveListDialog
				.setOnDismissListener( new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss( final DialogInterface dialog )
					{
						ManagedLog.d( LOG_TAG, "onDismiss() predictionMoreListItems release" );
						// Photo icons held by the adapter are released whenever the dialog goes
						// away, whether through the close button, an item click or dismissal by
						// the system.
						predictionMoreListItems.releasePhotoIcons();
					}
				} );

			this.predictiveListDialog.show();

			final WindowManager.LayoutParams predictiveListViewLayoutParams =
				this.predictiveListDialog.getWindow().getAttributes();
			// The window attributes are changed after show() and written back with setAttributes
			// below.
			predictiveListViewLayoutParams.x = 0;
			predictiveListViewLayoutParams.width =
				ViewGroup.LayoutParams.MATCH_PARENT;
			predictiveListViewLayoutParams.height = listDialogHeight;

			// use the slide up animation only in high performance mode
			final CurrentGeneralSettings currentSettings =
				new CurrentGeneralSettings(
					ApplicationBase.getSettingsAccessor() );
			if ( currentSettings.getPerformanceMode() == SipTypes.PerformanceMode.HIGH_PERFORMANCE )
			{
				predictiveListViewLayoutParams.windowAnimations =
					R.style.DialogSlideUpAnimation;
			}

			this.predictiveListDialog.getWindow().setAttributes(
				predictiveListViewLayoutParams );
		}
		else if ( viewId == R.id.PredictiveListDialogClose )
		{
			if ( this.predictiveListDialog == null )
			{
				ManagedLog.w( LOG_TAG, "PredictiveListDialogClose No dialog!" );
				return;
			}
			this.predictiveListDialog.dismiss();
		}
	}

	@Override
	public void onItemClick(
		final AdapterView<?> parent, final View view, final int position,
		final long id )
	{
		final PredictiveInfo predictiveInfo =
			(PredictiveInfo) parent.getItemAtPosition( position );
		final String phoneNumber = predictiveInfo.getNumber();

		callFromPredictive( phoneNumber );

		// Item clicks only come from the list inside this dialog, so it exists here.
		this.predictiveListDialog.dismiss();
	}

	/**
	 * Predictive info manager handling the loading of predictive information
	 * from call history by looking up the contact names in the address book as
	 * well as the counts of numbers in the call history.
	 */
	private static class PredictiveInfoManager
		implements
		ContactSearchCoordinator.ContactTypeSearchCoordinator.ContactTypeSearchCoordinatorListener
	{
		/**
		 * Operation responsible for loading the predictive information for the
		 * told number.
		 */
		private PendingOperation.RestartablePendingOperation.Builder<PredictiveInfo[]> predictiveInfoLookupOperationBuilder =
			new PendingOperation.RestartablePendingOperation.Builder<PredictiveInfo[]>(
				new PredictiveInfo[0] );

		private PendingOperation.RestartablePendingOperation<PredictiveInfo[]> predictiveInfoLookupOperation =
			this.predictiveInfoLookupOperationBuilder.build();

		/**
		 * Number of outgoing numbers wrapped in a weak reference to be released
		 * in low memory situations. Saves us of permanent call history access.
		 * Shared across all instances for performance.
		 */
		private static WeakReference<Map<String, Integer>> numbersInCallHistoryWithCountReference =
			new WeakReference<Map<String, Integer>>( null );

		/**
		 * Coordinator administering and maintaining the contact list loading
		 * for the provided phone number. Is created as soon as the first phone
		 * number is provided and updated with the future phone numbers.
		 */
		private ContactSearchCoordinator.ContactListSearchCoordinator contactListSearchCoordinator;

		/**
		 * Predictive info manager based on the given phone number string.
		 * 
		 * @param phoneNumber
		 *            the phone number string to be dialed
		 */
		public PredictiveInfoManager( final String phoneNumber )
		{
			// starts the lookup if the number has at least 3 characters
			updateNumber( phoneNumber );
		}

		/**
		 * Method to be called by the predictive view in order to indicate that
		 * the phone number to be dialed changed.
		 * 
		 * @param phoneNumber
		 *            the number to be dialed
		 * @return the operation that is updated as soon as the result of the
		 *         new phone number is available
		 */
		public PendingOperation.RestartablePendingOperation<PredictiveInfo[]> updateNumber(
			final String phoneNumber )
		{
			ManagedLog.d( LOG_TAG, "Checking for predictive dial update (%s)", phoneNumber );
			// Numbers with fewer than three characters never reach the contact search. For
			// example, "12" finishes the operation with an empty array and hides the view, while
			// "123" starts or updates the lookup.
			if ( phoneNumber.length() >= 3 )
			{
				ManagedLog.d( LOG_TAG, "Phone number is long enough" );

				// The operation is reset to an empty array first, so observers see a restart and
				// the progress indication, even though a lookup is already running.
				this.predictiveInfoLookupOperationBuilder
					.handleOperationRestarted( new PredictiveInfo[0] );

				// The coordinator is created on the first long enough number and reused
				// afterwards. Later numbers only add a new lookup to it.
				if ( this.contactListSearchCoordinator == null )
				{
					ManagedLog.d( LOG_TAG,
						"Starting predictive dial lookup update" );

					this.contactListSearchCoordinator =
						new ContactSearchCoordinator.ContactListSearchCoordinator(
							ContactSearchCoordinator.ContactSearchType.ALL_CONTACTS, phoneNumber,
							SearchMode.BEGINS_WITH,
							this );
				}
				else
				{
					this.contactListSearchCoordinator.addNewContactLookup(
						phoneNumber,
						SearchMode.BEGINS_WITH );
				}
			}
			else
			{
				ManagedLog.d( LOG_TAG, "Phone number is too short" );

				// tell operation that number is too short
				this.predictiveInfoLookupOperationBuilder
					.handleOperationRestarted( new PredictiveInfo[0] );
				// The restart just before this set the current value to an empty array, so the
				// operation finishes with an empty result.
				this.predictiveInfoLookupOperationBuilder.handleOperationFinished( this.predictiveInfoLookupOperation
					.getCurrentValue() );

				if ( this.contactListSearchCoordinator != null )
				{
					ManagedLog.d( LOG_TAG,
						"Stopping predictive dial lookup update" );

					// Detaching and dropping the coordinator makes the next long enough number
					// create a fresh one.
					this.contactListSearchCoordinator
						.removeListener( this );
					this.contactListSearchCoordinator = null;
				}
			}

			return this.predictiveInfoLookupOperation;
		}

		/**
		 * Stops the updates of the information for the given phone number.
		 */
		public void stop()
		{
			if ( this.contactListSearchCoordinator != null )
			{
				this.contactListSearchCoordinator.removeListener( this );
				this.contactListSearchCoordinator = null;
			}
		}

		@Override
		public void onContactListUpdateStarted(
			final ContactSearchCoordinator.ContactTypeSearchCoordinator contactListSearchCoordinator,
			final boolean isOnlyActiveRequest,
			final boolean isInitialRequest,
			final boolean willResetListStructure )
		{
			// not used
		}

		@Override
		public void onContactListUpdateFinished(
			final ContactSearchCoordinator.ContactTypeSearchCoordinator contactListSearchCoordinator,
			final boolean isOnlyActiveRequest,
			final boolean isFinalRequest,
			final boolean didResetListStructure )
		{
			// Callbacks from a coordinator that was stopped or replaced no longer match the field
			// and are dropped, so a short or cleared number is never overwritten by an old lookup.
			if ( contactListSearchCoordinator == this.contactListSearchCoordinator )
			{
				final ListLoadingHelper.ContactListLoadingHelper contactListLoadingHelper =
					this.contactListSearchCoordinator
						.getActiveContactListLoadingHelper();

				final PredictiveInfo[] result = handleContactLookupUpdate( contactListLoadingHelper );
				if ( isFinalRequest )
				{
					// handle final update
					this.predictiveInfoLookupOperationBuilder.handleOperationFinished( result );
				}
				else
				{
					this.predictiveInfoLookupOperationBuilder.handleOperationUpdated( result );

					// load more if we are the only requester
					if ( isOnlyActiveRequest )
					{
						// More elements are only requested when no other lookup is active on the
						// coordinator and this update is not the final one.
						contactListLoadingHelper.loadNewElements();
					}
				}
			}
		}

		@Override
		public void onContactListLoadingError( final CrmErrors.CrmError crmError )
		{
			// retain current result and finish the operation with it
			ManagedLog.dTagged( LOG_TAG, "CRM",
				"Error on contact list loading" );
			this.predictiveInfoLookupOperationBuilder.handleOperationFinished( this.predictiveInfoLookupOperation
				.getCurrentValue() );
		}

		/**
		 * Handles an update of the contact lookup by combining the contacts
		 * currently loaded with the counts of their numbers in outgoing calls.
		 * 
		 * @return an array of {@link PredictiveInfo}s for the phone number and
		 *         the contacts currently in the loading set
		 */
		private PredictiveInfo[] handleContactLookupUpdate(
			final ListLoadingHelper.ContactListLoadingHelper contactListLoadingHelper )
		{
			// The map is read once into a local so it stays strongly reachable for the whole pass,
			// even if the collector clears the weak reference meanwhile.
			final Map<String, Integer> numbersInCallHistoryWithCount =
				PredictiveInfoManager.numbersInCallHistoryWithCountReference
					.get();

			if ( numbersInCallHistoryWithCount != null )
			{
				ManagedLog.d( LOG_TAG, "using cached result" );

				// call history already loaded, just process directly without
				// blocking
				return handleContactLookupUpdate(
					contactListLoadingHelper, numbersInCallHistoryWithCount );
			}
			else
			{
				// When the cache has been cleared, the outgoing call history is read again on this
				// thread, and the result is shared by all instances through the static reference.
				final Map<String, Integer> reloadedNumbersInCallHistoryWithCount =
					CallHistoryProvider
						.retrieveAllOutgoingCallNumbersWithCount();
				PredictiveInfoManager.numbersInCallHistoryWithCountReference =
					new WeakReference<Map<String, Integer>>(
						reloadedNumbersInCallHistoryWithCount );

				return handleContactLookupUpdate(
					contactListLoadingHelper, reloadedNumbersInCallHistoryWithCount );
			}
		}

		/**
		 * Handles the update of the contact lookups using the given call
		 * history counts.
		 * 
		 * @param contactListLoadingHelper
		 *            the current contact list loading helper
		 * @param numbersInCallHistoryWithCount
		 *            the numbers of call history in outgoing direction for the
		 *            particular count
		 * @return an array of {@link PredictiveInfo}s for the phone number and
		 *         the contacts currently in the loading set
		 */
		private PredictiveInfo[] handleContactLookupUpdate(
			final ListLoadingHelper.ContactListLoadingHelper contactListLoadingHelper,
			final Map<String, Integer> numbersInCallHistoryWithCount )
		{
			// search string used to filter the numbers of each contact
			final String numberSearched =
				(this.contactListSearchCoordinator == null || this.contactListSearchCoordinator
					.getActiveContactListLoadingHelper() == null) ? null : this.contactListSearchCoordinator
					.getActiveContactListLoadingHelper().getSearchString();

			final List<PredictiveInfo> result =
				new ArrayList<PredictiveInfo>(
					contactListLoadingHelper.getLoadedCount() );

			for ( int i = 0; i < contactListLoadingHelper.getLoadedCount(); ++i )
			{
				final ContactData contact =
					contactListLoadingHelper.getLoadedElement( i );

				// build info for each number of the contacts
				for ( final String number : contact.getPhoneNumbers() )
				{
					// load count, null if the number was never called
					Integer count =
						numbersInCallHistoryWithCount.get( number );
					// A number missing from the call history counts as 0 outgoing calls.
					if ( count == null )
					{
						count = 0;
					}

					boolean matchesFilter = true;

					// either no filter or the plain stored number contains the
					// searched filter as a substring
					if ( !TextUtils.isEmpty( numberSearched ) )
					{
						// Hyphens are removed before matching, and the search string may occur
						// anywhere in the number. For example, "03-1234-5678" becomes "0312345678"
						// and matches "0312" as well as "1234".
						final String plainNumber =
							number.replaceAll( "-", "" );
						if ( !plainNumber.contains( numberSearched ) )
						{
							// current number is not interesting, skip to next
							matchesFilter = false;
						}
					}

					if ( matchesFilter )
					{
						// add new info to the list for the current number
						final PredictiveInfo predictiveInfo =
							new PredictiveInfo(
								contact,
								number, count );
						result.add( predictiveInfo );
					}
				}
			}

			// sort them in descending order
			if ( result.size() > 1 )
			{
				// Highest relevance comes first. Collections.sort is stable, so entries with equal
				// relevance keep their load order.
				Collections.sort( result, new Comparator<PredictiveInfo>()
				{
					@Override
					public int compare(
						final PredictiveInfo lhs, final PredictiveInfo rhs )
					{
						return rhs.getRelevance() - lhs.getRelevance();
					}
				} );
			}

			return result.toArray( new PredictiveInfo[result.size()] );
		}

		/**
		 * Loads the list of predictive contact information sets for the given
		 * number.
		 * 
		 * @param phoneNumber
		 *            the phone number to be dialed soon
		 * @return the predictive contact info list loaded
		 */
		static private PredictiveInfo[] loadPredictiveContactInfoList(
			final String phoneNumber )
		{
			final PredictiveInfoManager predictiveInfoLookup =
				new PredictiveInfoManager( phoneNumber );
			// This blocks until the lookup operation has a final value. For numbers shorter than
			// three characters, the constructor has already finished it with an empty array.
			return predictiveInfoLookup.predictiveInfoLookupOperation
				.getOrBlock();
		}

		/**
		 * Returns the operation reflecting the asynchronous loading of the
		 * predictive information data.
		 * 
		 * @return the predictive info lookup operation
		 */
		public PendingOperation.RestartablePendingOperation<PredictiveInfo[]> getLookupOperation()
		{
			return this.predictiveInfoLookupOperation;
		}

	}
}
