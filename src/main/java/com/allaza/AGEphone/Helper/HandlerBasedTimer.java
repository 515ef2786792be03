/*
 * A repeating timer on the main thread's Handler. start posts run after one interval, and each run
 * adds the wall-clock time since the last tick to the elapsed total, reposts itself and notifies
 * the listener. stop cancels the posting but keeps the total, resume continues from it, and start
 * or restart begin again from zero.
 */
package com.allaza.AGEphone.Helper;

import android.os.Handler;
import android.os.Looper;

public class HandlerBasedTimer implements Runnable
{
	// private members
	
	private int intervalInMs = 0;
	private OnHandlerBasedTimerUpdatedListener listener = null;
	
	private Handler handler = new Handler(Looper.getMainLooper());
		private long elapsedTimeInMs = 0;
		private long lastTimeInMs = 0;
		
		private HandlerBasedTimer handlerBasedTimer = null;
	
	private boolean running = false;
	
	
	
	
	// public methods
	
	public HandlerBasedTimer(int intervalInMs, long initTime)
	{
		this.intervalInMs = intervalInMs;
		this.lastTimeInMs = initTime;
		
		handlerBasedTimer = this;
		
		this.running = false;
	}
	
	public HandlerBasedTimer(int intervalInMs)
	{
		this(intervalInMs, System.currentTimeMillis());
	}
	
	public void start()
	{
		this.start(System.currentTimeMillis());
	}
	
	public void start(long initTime)
	{
		this.elapsedTimeInMs = 0;
		this.lastTimeInMs = initTime;
		
		handler.postDelayed(this, this.intervalInMs);
		
		this.running = true;
	}
	
	public void reset()
	{
		this.elapsedTimeInMs = 0;
	}
	
	public void resume()
	{
		// Resetting the reference time first keeps the stopped period out of the elapsed total.
		this.lastTimeInMs = System.currentTimeMillis();
		handler.postDelayed(this, this.intervalInMs);
		
		this.running = true;
	}
	
	public void stop()
	{
		handler.removeCallbacks(this);
		
		this.running = false;
	}
	
	public void restart()
	{
		this.stop();
		this.start();
	}
	
	public long getElapsedTimeInMs()
	{
		return this.elapsedTimeInMs;
	}
	
	public int getIntervalInMs()
	{
		return intervalInMs;
	}
	
	public void setOnHandlerBasedTimerListener(OnHandlerBasedTimerUpdatedListener listener)
	{
		this.listener = listener;
	}
	
	public void run() 
	{
		long currentTimeInMs = System.currentTimeMillis();
		
		// Elapsed time follows real time, not tick count: with a 1000 ms interval and a tick
		// delayed to 1040 ms, 1040 is added.
		this.elapsedTimeInMs += (currentTimeInMs - lastTimeInMs);
		this.lastTimeInMs = currentTimeInMs;
		
		// Removing before reposting leaves a single pending callback.
		handler.removeCallbacks(this);
		handler.postDelayed(this, this.intervalInMs);
		
		try
		{
			this.listener.onHandlerBasedTimerUpdated(handlerBasedTimer);
		}
		catch (NullPointerException e)
		{
			e.printStackTrace();
		}
	}
	
	public boolean isRunning()
	{
		return this.running;
	}
}
