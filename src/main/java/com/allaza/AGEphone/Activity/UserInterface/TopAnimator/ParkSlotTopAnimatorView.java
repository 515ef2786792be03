package com.allaza.AGEphone.Activity.UserInterface.TopAnimator;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allaza.AGEphone.Activity.AGEphone;
import com.allaza.AGEphone.Activity.ParkManager;
import com.allaza.AGEphone.Activity.ParkManager.ApplicationParkSlotData;
import com.allaza.AGEphone.Activity.ParkManager.ParkSlotChangeListener;
import com.allaza.AGEphone.Activity.ParkManager.ParkSlotChangeType;
import com.allaza.AGEphone.Activity.ParkManager.SipParkSlotState;
import com.allaza.AGEphone.Activity.UserInterface.LayoutManager;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.TopAnimatorView.SubViewType;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.TopAnimatorView.TopAnimatorSubViewChangeListener;
import com.allaza.AGEphone.Activity.UserInterface.TopAnimator.TopAnimatorView.TopAnimatorSubViewChangeType;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface;
import com.allaza.AGEphone.Activity.UserInterface.UserInterface.LayoutLoadingCompletedCallback;
import com.allaza.AGEphone.Helper.GlobalClassAccess;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.StringFormatter;
import com.allaza.agephonelibrary.R;

import java.util.LinkedList;

//############################################################################
/**
 * 
 * SubView for the {@link TopAnimatorView}, which is used to display the status
 * of an parkslot.
 * 
 */
//############################################################################
public class ParkSlotTopAnimatorView extends TopAnimatorSubView implements ParkSlotChangeListener
{
	// ##########################################################
	// ###################### PRIVATE MEMBERS ###################
	// ##########################################################

	/**
	 * TAG for the debug output.
	 */
	private static final String LOG_TAG = "ParkSlotTopAnimatorView";

	// ##########################################################
	// ###################### WIDGETS ###########################
	// ##########################################################

	/**
	 * Holds the identifier of the parkslot which is currently displayed.
	 */
	private TextView				widgetSlotIdentifier;

	/**
	 * Holds the text which describes the status of the parkslot
	 * (occupied/empty..).
	 */
	private TextView				widgetSlotStatusDescription;

	/**
	 * Holds the data of the parkslot which is currently displayed. This object
	 * is managed by the {@link ParkManager}.
	 */
	private ApplicationParkSlotData	parkSlotData;

	// ##########################################################
	// ###################### CONSTRUCTORS ######################
	// ##########################################################	

	public ParkSlotTopAnimatorView( Context context )
	{
		super( context );
	}

	public ParkSlotTopAnimatorView( Context context, AttributeSet attrs )
	{
		// Inflated views take this path, which fixes the subview type to PARK_SLOT_STATUS. The
		// scheduler registers its listener for that type.
		super( context, attrs, SubViewType.PARK_SLOT_STATUS, TopAnimatorView.PRIORITY_PARK_SLOT_STATUS_DEFAULT );
	}

	// ##########################################################
	// ###################### LIFE CYCLE ########################
	// ##########################################################

	@Override
	public void onFinishInflate()
	{
		super.onFinishInflate();

		// set te widgets
		widgetSlotIdentifier = (TextView)UserInterface.findSubViewWithAssertion( this, R.id.Name );
		// The inflated layout must contain both the Name and Description views, or the lookup
		// asserts.
		widgetSlotStatusDescription = (TextView)UserInterface.findSubViewWithAssertion( this, R.id.Description );
	}

	/**
	 * Must run after onFinishInflate has set the widgets, and before activation, since
	 * updateVisibleData reads parkSlotData. The scheduler calls it again to switch the same view
	 * to another slot.
	 */
	public void initialize( ApplicationParkSlotData parkSlotData )
	{
		this.parkSlotData = parkSlotData;

		// show the park slot identifier right now
		widgetSlotIdentifier.setText( parkSlotData.getIdentifier() );
	}

	// ##########################################################
	// ################ ParkSlotChangeListener ###################
	// ##########################################################

	@Override
	public void onGotActivated()
	{
		// update addition status, also if its just a temporary visibility
		updateVisibleData();

		// register for changes of this parkslot
		GlobalClassAccess.getParkManager().addParkStatusChangedListener( parkSlotData.getIdentifier(), this );
	}

	/**
	 * Deregistration removes this view from every slot it was listening to, so a reused view
	 * receives no updates for its previous slot.
	 */
	@Override
	public void onGotDeactivated()
	{
		// deregister, so no more updates will be delivered
		GlobalClassAccess.getParkManager().removeParkStatusChangedListener( this );
	}

	/**
	 * Will be used to update the TopAnimator.
	 */
	@Override
	public void onParkSlotChanged( ParkSlotChangeType changeType, String identifier, ApplicationParkSlotData parkSlot )
	{
		// update the visible data
		updateVisibleData();
	}

	// ##########################################################
	// ##################### GUI #############################
	// ##########################################################

	/**
	 * Updates the visible data of the park slot.
	 */
	private void updateVisibleData()
	{
		// The identifier is set once in initialize. Only the state text is refreshed on activation
		// and on each slot change.
		widgetSlotStatusDescription.setText( sipParkSlotStateToLocalizedString( parkSlotData.getSipState() ) );
	}

	// ##########################################################
	// ########## HELPER FUNCTIONS #####################
	// ##########################################################

	public static String sipParkSlotStateToLocalizedString( SipParkSlotState sipState )
	{
		String description;

		// A null state throws here. Any state not listed below yields an empty description.
		switch( sipState )
		{
			case UNKNOWN:
				description = StringFormatter.getString( R.string.park_slot_status_unknown );
				break;
			case EMPTY:
				description = StringFormatter.getString( R.string.park_slot_status_empty );
				break;
			case OCCUPIED:
				description = StringFormatter.getString( R.string.park_slot_status_occupied );
				break;
			default:
				description = "";
				break;
		}

		return description;
	}

	// ##########################################################
	// ###################### ParkSlotTopAnimatorUpdateScheduler ##
	// ##########################################################

	/**
	 * The class {@link ParkSlotTopAnimatorUpdateScheduler} is responsible for
	 * animating the {@link ParkSlotTopAnimatorView} over the
	 * {@link TopAnimatorView}. If there are no animations running it will
	 * display the status of the started animation. When an animation is running
	 * the new to display animations will be queued. The new to display
	 * animation will be used by the TopAnimatorView after the timer which was
	 * set from the actual running animation is completed.
	 */
	public static class ParkSlotTopAnimatorUpdateScheduler implements TopAnimatorSubViewChangeListener, AGEphone.StartupCompletedCallback,
																  AGEphone.ShutdownCallback
	{
		// ##########################################################
		// ###################### PRIVATE MEMBERS ###################
		// ##########################################################

		/**
		 * Describes how long this TopAnimatorView should be displayed when it gets
		 * updated by a busy park slot status change (in milliseconds).
		 */
		private static final int	VISIBILITY_DURATION	= 5000;

		/**
		 * Single scheduler shared by all static calls. It is created lazily on the first update
		 * and set back to null by dispose, so the next update after the queue drains builds a
		 * fresh one.
		 */
		private static ParkSlotTopAnimatorUpdateScheduler         instance;

		/**
		 * Holds all parkSlotData objects which are queued to get displayed on
		 * the TopAnimator.
		 */
		private LinkedList<ApplicationParkSlotData>	parkSlotUpdatesToDisplay	= new LinkedList<ApplicationParkSlotData>();

		/**
		 * Holds the {@link ParkSlotTopAnimatorView} which is used for the
		 * animation over the {@link TopAnimatorView}.
		 */
		private ParkSlotTopAnimatorView             currentParkSlotViewInUse;

		// ##########################################################
		// ###################### HELPER FUNCTIONS ##################
		// ##########################################################

		/**
		 * Use this for every park slot status change which should get displayed
		 * over the {@link TopAnimatorView}. This function will decide if it
		 * should display the given parkSlot update or queue it up because its
		 * the first animation or another one is already running.
		 * 
		 * @param parkSlot
		 */
		public void addParkSlotUpdateForDisplayOfStatusUpdateByInstance( ApplicationParkSlotData parkSlot )
		{
			// check if there is any animation running (is the queue empty?)
			if( parkSlotUpdatesToDisplay.isEmpty() )
			{
				// queue the given park slot, it gets displayed right now
				parkSlotUpdatesToDisplay.add( parkSlot );

				// check if the startup has completed
				if( GlobalClassAccess.getMainActivity().hasStartupCompleted() )
				{
					// start to display
					startDisplay();
				}
				else
				{
					// register for the startup complete callback
					if( !GlobalClassAccess.getMainActivity().containsStartupCompletedCallback( this ) )
					{
						// While startup is pending, the queue holds this one entry, so later
						// updates take the else branch and wait behind it. The containment check
						// keeps startDisplay from being triggered twice by the startup callback.
						GlobalClassAccess.getMainActivity().addStartupCompletedCallback( this );
					}
				}
			}
			else
			{
				// check if the park button is already in the queue
				if( parkSlotUpdatesToDisplay.contains( parkSlot ) )
				{
					// A slot already in the queue is never added a second time. If it is not at
					// the head, the update is simply dropped because its later turn will show the
					// current state anyway.
					ManagedLog.d( LOG_TAG, "park slot is already registered (%s)", parkSlot.getIdentifier() );

					// check if the given parkSlot is the first one in the
					// queue, meaning if its the one which gets displayed
					// currently
					if( parkSlotUpdatesToDisplay.getFirst() == parkSlot )
					{
						// add a callback for when the layout loading has really
						// completed
						UserInterface.addLayoutLoadingCompletedCallback( new LayoutLoadingCompletedCallback()
						{
							@Override
							public void handleLayoutLoadingCompleted()
							{
								// set the visibility duration from now on
								final TopAnimatorView topAnimator = UserInterface.getTopAnimator();
								if( topAnimator != null )
								{
									// A repeated update for the slot already on screen restarts
									// its visibility window, using the same priority and
									// VISIBILITY_DURATION (5000 ms) as startDisplay, instead of
									// queueing it again.
									topAnimator.temporaryChangeSubViewPriority( currentParkSlotViewInUse, TopAnimatorView.PRIORITY_PARK_SLOT_STATUS_ACTIVE, VISIBILITY_DURATION );
								}
							}
						} );
					}
				}
				else
				{
					// we already are animating something, queue this update
					parkSlotUpdatesToDisplay.add( parkSlot );
				}
			}
	    }
		
		/**
		 * Entry point for park slot status changes. The shutdown callback is registered only when
		 * a new instance is created, not on every call.
		 */
		public static void addParkSlotUpdateForDisplayOfStatusUpdate( ApplicationParkSlotData parkSlotData )
		{
			if( instance == null )
			{
				instance = new ParkSlotTopAnimatorUpdateScheduler();
				instance.initialize();
			}
			
			instance.addParkSlotUpdateForDisplayOfStatusUpdateByInstance( parkSlotData );
		}

		// ##########################################################
		// ###################### TopAnimatorSubViewChangeListener #
		// ##########################################################

		/**
		 * Will be called by the TopAnimatorView which will tell the
		 * {@link ParkSlotTopAnimatorUpdateScheduler} that the current running
		 * animation has been finished an if there are any updates queued up it
		 * will more over the top animator further.
		 */
		@Override
		public void topAnimatorSubViewChanged( TopAnimatorSubView subView, TopAnimatorSubViewChangeType changeType )
		{
			switch( changeType )
			{
				// The queue head is always the slot currently shown, so the deactivation of the
				// shared subview means the head has finished its turn.
				case GOT_DEACTIVATED:
					// we got a deactivation on our subView, meaning the last
					// updates have been displayed and we can remove the
					// subView right now

					// remove the top active element
					parkSlotUpdatesToDisplay.removeFirst();

					// check the next last park slot status update..
					if( parkSlotUpdatesToDisplay.isEmpty() )
					{
						// there is nothing further to display, stop the
						// ParkSlotTopAnimatorUpdateScheduler and deregister it
						dispose();
					}
					else
					{
						// move over the top animator again
						final ApplicationParkSlotData parkSlot = parkSlotUpdatesToDisplay.getFirst();

						// update the currently displayed ParkSlotTopAnimatorView
						currentParkSlotViewInUse.initialize( parkSlot );

						// add a callback for when the layout loading has
						// really
						// completed
						UserInterface.addLayoutLoadingCompletedCallback( new LayoutLoadingCompletedCallback()
						{
							// The same view instance is reused for the next slot. Only its data
							// changes, and its visibility window is opened again for
							// VISIBILITY_DURATION.
							@Override
							public void handleLayoutLoadingCompleted()
							{
								// set the visibility duration from now on
								final TopAnimatorView topAnimator = UserInterface.getTopAnimator();
								if( topAnimator != null )
								{
									topAnimator.temporaryChangeSubViewPriority( currentParkSlotViewInUse, TopAnimatorView.PRIORITY_PARK_SLOT_STATUS_ACTIVE, VISIBILITY_DURATION );
								}
							}
						} );
					}
					break;
				default:
					break;
			}
		}

		// ##########################################################
		// ################## LIFE CYCLE ############################
		// ##########################################################

		private void initialize()
		{
			// register for the shutdown callback
			GlobalClassAccess.getMainActivity().addShutdownCallback( this );
		}

		private void dispose()
		{
			// remove shutdown callback
			GlobalClassAccess.getMainActivity().removeShutdownCallback( this );

			// remove topAnimatorView at the UI
			if( currentParkSlotViewInUse != null )
			{
				// Removing the view is deferred until layout loading completes. The queue is
				// cleared and instance is reset right away, before this callback runs.
				UserInterface.addLayoutLoadingCompletedCallback( new LayoutLoadingCompletedCallback()
				{
					@Override
					public void handleLayoutLoadingCompleted()
					{
						final TopAnimatorView topAnimator = UserInterface.getTopAnimator();
						// With no TopAnimatorView available, the listener and subview stay
						// registered and currentParkSlotViewInUse keeps its reference.
						if( topAnimator != null )
						{
							// first deregister the listener
							topAnimator.removeSubViewChangeListener( ParkSlotTopAnimatorUpdateScheduler.this );

							// then remove the ParkSlotTopAnimatorView
							topAnimator.unregisterSubView( currentParkSlotViewInUse );
							// Dropping the reference lets dispose skip the removal when it runs
							// again with nothing registered.
							currentParkSlotViewInUse = null;
						}
					}
				} );
			}

			// reset all values
			parkSlotUpdatesToDisplay.clear();

			// From here on, a static update call creates a new scheduler with an empty queue and
			// its own shutdown registration.
			instance = null;
		}

		// ##########################################################
		// ########## AGEphone.ShutdownCallback ###
		// ##########################################################

		@Override
		public void onActivityShutdown()
		{
			// Shutdown discards every queued update, not only the one on screen.
			dispose();
		}

		// ##########################################################
		// ################# AGEphone.StartupCompletedCallback #####
		// ##########################################################

		@Override
		public void onActivityStartupCompleted( AGEphone activity )
		{
			startDisplay();
		}

		// ##########################################################
		// ##################### INTERNAL FUNCTIONS #################
		// ##########################################################

		private void startDisplay()
		{
			// load the ParkSlotTopAnimatorView
			final ApplicationParkSlotData parkslot = parkSlotUpdatesToDisplay.getFirst();

			// inflate a new ParkSlotTopAnimatorView
			currentParkSlotViewInUse = (ParkSlotTopAnimatorView)LayoutManager.inflateLayout( R.layout.view_topanimator_park_slot_status, null );

			// initialize the ParkSlotTopAnimatorView
			currentParkSlotViewInUse.initialize( parkslot );

			// add a callback for when the layout loading has really completed
			UserInterface.addLayoutLoadingCompletedCallback( new LayoutLoadingCompletedCallback()
			{
				@Override
				public void handleLayoutLoadingCompleted()
				{
					// and register for the TopAnimatorView
					final TopAnimatorView topAnimator = UserInterface.getTopAnimator();
					if( topAnimator != null )
					{
						// The listener is attached before the view is registered, so change events
						// for PARK_SLOT_STATUS subviews reach the scheduler from the first
						// registration on.
						topAnimator.addSubViewChangeListener( SubViewType.PARK_SLOT_STATUS, ParkSlotTopAnimatorUpdateScheduler.this );
						topAnimator.registerSubView( currentParkSlotViewInUse );

						// set the visibility duration from now on
						topAnimator.temporaryChangeSubViewPriority( currentParkSlotViewInUse, TopAnimatorView.PRIORITY_PARK_SLOT_STATUS_ACTIVE, VISIBILITY_DURATION );
					}
					else
					{
						// the view was never registered, so drop it and reset the scheduler
						currentParkSlotViewInUse = null;
						dispose();
					}
				}
			} );
		}
	}
}
