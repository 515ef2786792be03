/*
 * Runs the given task on a new thread and returns without waiting.
 */
package com.allaza.AGEphone.Helper;

public class ThreadHelper
{
	public static void async(Runnable threadRunnable)
	{
		Thread seriousThread = new Thread(threadRunnable);
		seriousThread.start();
	}
}
