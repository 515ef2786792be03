package com.allaza.AGEphone.Activity.UserInterface;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.allaza.AGEphone.Helper.FileUtils;
import com.allaza.AGEphone.Helper.ManagedLog;
import com.allaza.AGEphone.Helper.SoundEffect;
import com.allaza.agephonelibrary.R;

/**
 * {@link AnsweringMachineRecorderView}-derived class that additionally
 * visualizes the announce during playback
 *
 * @see AnsweringMachineRecorderView
 */
public class AnsweringMachineRecorderViewV9 extends
		AnsweringMachineRecorderView {

	/** Log tag for the current class */
	private static final String LOG_TAG = "AnsweringMachineRecorderViewV9";
	
	/**  VisualizeView control */
	private VisualizeView visualizeView = null;

	/** whether visualizer is currently started */
	boolean isStarted = false;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 *            Context
	 */
	public AnsweringMachineRecorderViewV9(Context context) {
		super(context);
		
		super.initialize(context);
	}

	/**
	 * {@inheritDoc}
	 */
	public AnsweringMachineRecorderViewV9(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		super.initialize(context);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setIsPlaying(boolean isPlaying)
	{
		// The visualizer changes before the base state, so it is already linked when isPlaying
		// turns true.
		if (isPlaying) {
			ManagedLog.v(LOG_TAG, "[VISUALIZER] setIsPlaying() Starting VisualizeView...");    
			startVisualizeView(); 
		} else {
			ManagedLog.v(LOG_TAG, "[VISUALIZER] setIsPlaying() Stopping VisualizeView...");    
			stopVisualizeView();
		}
		
		super.setIsPlaying(isPlaying);
	}
	
	/**
	 * Call this once the onPlayButtonClicked event is triggered
	 * <p>
	 * Stops the visualizer if playback is still marked as running afterwards
	 * </p>
	 */
	protected void onPlayButtonClicked() {
		// If playing is still true after the base handler, this click was a stop. The visualizer
		// is released without waiting for the stopped callback.
		super.onPlayButtonClicked();
		
		// stop VisualizeView, if we are still in playing state
		if (!getIsRecording() && getIsPlaying()) {
			ManagedLog.v(LOG_TAG, "[VISUALIZER] onPlayButtonClicked() Stopping VisualizeView...");    
			stopVisualizeView();
		}
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		ManagedLog.v(LOG_TAG, "[VISUALIZER] onFinishInflate() loading VisualizeView...");    
		
		// load the visualizer
		visualizeView = (VisualizeView) UserInterface
				.findSubViewWithAssertion(this,
						R.id.AnsweringMachineRecorderVisualizeView);
	}

	/**
	 * Starts the VisualizeView. Does the following:
	 * <ul>
	 * <li>Links the audio session of the current sound player to the VisualizeView
	 * <li>Adds line renderer to the VisualizeView
	 * <li>Sets isStarted to <code>true</code>
	 * </ul>
	 */
	private void startVisualizeView()
	{	
		// isStarted prevents linking twice or releasing twice. Start and stop both lock on this
		// view.
		synchronized(this) {	
			// check if we already are visualizing?
			if (isStarted) {			
				ManagedLog.w(LOG_TAG, "[VISUALIZER] startVisualizeView() Already started.");    
				return;
			}
		
			ManagedLog.v(LOG_TAG, "[VISUALIZER] startVisualizeView() Retrieving current sound file...");    
			SoundEffect soundEffect = null;
			
			// Hook to sound player. Try recorded answering machine announce
			// first. Otherwise take default announce as fallback
			if (FileUtils.getCustomAnsweringMachineAnnounceFile().exists()) { // custom answering machine announce exists
				// The file check matches the one used to choose what to play, so it links the
				// effect actually playing.
				soundEffect = getRecordedAnnounce();
			} else {
				soundEffect = getDefaultAnnounce();
			}

			ManagedLog.v(LOG_TAG, "[VISUALIZER] startVisualizeView() Linking VisualizeView...");    
			visualizeView.link(soundEffect.getSoundPlayer().getAudioSessionId());	
	        addLineRenderer();
			
	        isStarted = true;
		}
	}
	
	/**
	 * Stops the VisualizeView. Does the following:
	 * <ul>
	 * <li>VisualizeView.release()
	 * <li>VisualizeView.clearRenderers()
	 * <li>Sets isStarted to <code>false</code>
	 * </ul>
	 */
	private void stopVisualizeView()
	{
		synchronized(this) {
			// check if we are not visualizing?
			if (!isStarted) {			
				ManagedLog.w(LOG_TAG, "[VISUALIZER] stopVisualizeView() Not started.");    
				return;
			}
						
			ManagedLog.v(LOG_TAG, "[VISUALIZER] stopVisualizeView() Releasing VisualizeView...");    

			// Each step is tried on its own so a failing release still clears the renderers and
			// resets isStarted.
			try {
				visualizeView.release();
			} catch (Exception e) {
				ManagedLog.w(LOG_TAG, "[VISUALIZER] stopVisualizeView() Could not release VisualizeView: " + e.getMessage());		
			}
			
			ManagedLog.v(LOG_TAG, "[VISUALIZER] stopVisualizeView() Clearing Renderers...");    

			try {
				visualizeView.clearRenderers();
			} catch (Exception e) {
				ManagedLog.w(LOG_TAG, "[VISUALIZER] stopVisualizeView() Could not clear renderers: " + e.getMessage());		
			}
			
			isStarted = false;
		}
	}
	
	/**
	 * Add the line renderer of the current class
	 */
	private void addLineRenderer()
	{
		ManagedLog.v(LOG_TAG, "[VISUALIZER] addLineRenderer() Adding line renderer...");    
		
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		// The base line uses alpha 88 of 255. The flash paint is five times wider and more opaque.
		linePaint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(5f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
		
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint, true);
        visualizeView.addRenderer(lineRenderer);		
	}
}
