package com.allaza.AGEphone.Helper;

import com.allaza.AGEphone.ApplicationBase;

/**
 * Allows an operation that is not yet finished to be waited for/polled using the getOrBlock/getCurrentValue method.
 *
 * Callbacks for updates/finishing of the operation can be supplied. Note that those will always be called, regardless
 * how much later than the operation finished, they are added!
 */
public class PendingOperation<T> {

	// region Fields
	protected final ReturnParameters.BooleanReturnParameter isDone = new ReturnParameters.BooleanReturnParameter(false);
	/**
	 * Guarded by the isDone monitor like the flag itself, so readers see value and done state
	 * change together.
	 */
	protected T value = null;

	public interface PendingOperationFinishedCallback<T> {
		public void onPendingOperationFinished(PendingOperation<T> operation, T value);
	};
	public interface PendingOperationUpdatedOrFinishedCallback<T> extends PendingOperationFinishedCallback<T> {
		public void onPendingOperationUpdated(PendingOperation<T> operation, T value);
	}

	/**
	 * Callbacks for updates and finishing (called until finished. After that, they are removed!).
	 */
	private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingOperationUpdatedOrFinishedCallback<T>> updatedCallbacks = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();
	/**
	 * These lists are only read from the main thread; a caller on another thread posts the
	 * delivery there instead.
	 */
	private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingOperationUpdatedOrFinishedCallback<T>> updatedCallbacksOnMainThread = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();
	private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingOperationFinishedCallback<T>> finishedCallbacks = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();
	private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingOperationFinishedCallback<T>> finishedCallbacksOnMainThread = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();
	// endregion Fields


	// region Constructors
	/**
	 * Create a pending operation with the given initial value and an optional callback.
	 */
	public PendingOperation(T initialValue, PendingOperationFinishedCallback<T> callback, boolean forceBeingTriggeredOnMainThread) {
		this.value = initialValue;
		// A null callback is skipped, leaving the operation without listeners.
		if (callback != null)
			addCallback(callback, forceBeingTriggeredOnMainThread, false); // can't be done since operation was just created (and isn't done yet)
	}
	/**
	 * Create a pending operation without a callbacks or initial value.
	 */
	public PendingOperation() {
		this(null, null, false);
	}
	/**
	 * Create a pending operation with the given initial value and without a callbacks.
	 */
	public PendingOperation(T initialValue) {
		this(initialValue, null, false);
	}
	/**
	 * Create a pending operation with the given callback and initially without a value.
	 */
	public PendingOperation(PendingOperationFinishedCallback<T> callback, boolean forceBeingTriggeredOnMainThread) {
		this(null, callback, forceBeingTriggeredOnMainThread);
	}
	// endregion Constructors


	// region Waiting for value
	/**
	 * Returns whether the pending operation is still going on, or is done.
	 */
	public boolean isDone() {
		synchronized (isDone) {
			return isDone.get();
		}
	}

	/**
	 * Blocks until the pending operation is done running and returns its result.
	 *
	 * @return the result of the operation, after it has finished
	 */
	public T getOrBlock() {
		// Only a warning: the call still blocks the main thread until the operation finishes.
		if (ApplicationBase.isOnMainThread())
			ErrorManager.handleError(ErrorManager.ErrorEventType.WARNING, "PendingOperation", "Blocking wait on main thread");
		synchronized (isDone) {
			// Rechecked in a loop so that a wakeup which is not a finish never returns an
			// unfinished value.
			while (!isDone.get()) {
				try {
					isDone.wait();
				}
				catch (InterruptedException e) {
					// Interruption is logged and the wait goes on; it never ends getOrBlock early.
					ErrorManager.handleException(ErrorManager.ErrorEventType.WARNING, "PendingOperation", e);
				}
			}
			return value;
		}
	}

	/**
	 * Does not wait: this may be the initial value, an intermediate result or the final one.
	 */
	public T getCurrentValue() {
		synchronized (isDone) {
			return value;
		}
	}
	// endregion Waiting for value


	// region Update operation
	/**
	 * Called by the enclosing class to signal that this pending operation has an intermediary result.
	 */
	protected void onOperationUpdated(T intermediaryResult) {
		synchronized (isDone) {
			// Stored and delivered under the same lock, so update callbacks receive intermediate
			// results in the order they were set.
			value = intermediaryResult;

			informUpdatedCallbacks();
		}
	}

	/**
	 * Informs all added update callbacks of the current value.
	 */
	private void informUpdatedCallbacks() {
		synchronized (isDone) { // lock to prevent further updates during the informCallbacks call (=> "old" value can be correctly sent to the update callbacks)
			// keep reference to called value to deliver correct value to callbacks, even if operation already started again
			final T finalUpdatedValue = value;
			synchronized (updatedCallbacks) {
				// call direct callbacks
				for (PendingOperationUpdatedOrFinishedCallback<T> callback : updatedCallbacks)
					callback.onPendingOperationUpdated(PendingOperation.this, finalUpdatedValue);

				// call callbacks to be forced to be executed on main thread, if possible
				if (!updatedCallbacksOnMainThread.isEmpty()) {
					// Already on the main thread, so the callbacks run right away; otherwise they
					// are posted.
					if (ApplicationBase.isOnMainThread()) {
						for (PendingOperationUpdatedOrFinishedCallback<T> callback : updatedCallbacksOnMainThread)
							callback.onPendingOperationUpdated(PendingOperation.this, finalUpdatedValue);
					}
					else {
						ApplicationBase.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								// The posted task takes the locks again and reads the list when it
								// runs, so callbacks added or removed in the meantime change who
								// is called, but not the value.
								synchronized (isDone) {
									synchronized (updatedCallbacks) {
										for (PendingOperationUpdatedOrFinishedCallback<T> mainThreadCallback : updatedCallbacksOnMainThread)
											mainThreadCallback.onPendingOperationUpdated(PendingOperation.this, finalUpdatedValue);
									}
								}
							}
						});
					}
				}
			}
		}
	}
	// endregion Update operation


	// region Finish operation
	/**
	 * Called by the enclosing class to signal that this pending operation has finished.
	 */
	protected void onOperationFinished(T result) {
		synchronized (isDone) {
			// Order matters: value first, then the flag, then callbacks, then waiters. A callback
			// added from inside a finished callback sees isDone true and is told at once instead
			// of being queued into a list that is about to be cleared.
			value = result;
			isDone.set(true);
			informAndClearFinishedCallbacks();
			// Waiters wake only once this block releases the lock, after every direct callback has
			// run.
			isDone.notifyAll();
		}
	}

	/**
	 * Informs all finished callbacks and then removes all callbacks.
	 */
	protected void informAndClearFinishedCallbacks() {
		// Inform, then clear: main-thread callbacks get their inform task posted before their
		// clear task, so they are still called if posted tasks run in order.
		synchronized (finishedCallbacks) { // lock to prevent further updates during the informCallbacks call (=> "old" value can be correctly sent to the update callbacks)
			informFinishedCallbacks();
			clearCallbacks();
		}
	}

	/**
	 * Informs all finished callbacks.
	 */
	protected void informFinishedCallbacks() {
		synchronized (isDone) { // lock to prevent further updates during the informCallbacks call (=> "old" value can be correctly sent to the update callbacks)
			// keep reference to called value to deliver correct value to callbacks, even if operation already started again
			final T finalValue = value;
			synchronized (finishedCallbacks) {
				// call direct callbacks
				for (PendingOperationFinishedCallback<T> callback : finishedCallbacks)
					callback.onPendingOperationFinished(PendingOperation.this, finalValue);

				// call callbacks to be forced to be executed on main thread, if possible
				if (!finishedCallbacksOnMainThread.isEmpty()) {
					if (ApplicationBase.isOnMainThread()) {
						for (PendingOperationFinishedCallback<T> callback : finishedCallbacksOnMainThread)
							callback.onPendingOperationFinished(PendingOperation.this, finalValue);
					}
					else {
						ApplicationBase.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								synchronized (isDone) {
									synchronized (finishedCallbacks) {
										for (PendingOperationFinishedCallback<T> mainThreadCallback : finishedCallbacksOnMainThread)
											mainThreadCallback.onPendingOperationFinished(PendingOperation.this, finalValue);
									}
								}
							}
						});
					}
				}
			}
		}
	}

	/**
	 * Removes all callbacks (update and finish).
	 */
	protected void clearCallbacks() {
		// Lock order is finishedCallbacks then updatedCallbacks; the posted clear tasks keep that
		// order.
		synchronized (finishedCallbacks) {
			synchronized (updatedCallbacks) {
				updatedCallbacks.clear();

				// The main-thread lists are only changed on the main thread; from any other thread
				// the clear is posted.
				if (ApplicationBase.isOnMainThread()) {
					updatedCallbacksOnMainThread.clear();
				}
				else if (!updatedCallbacksOnMainThread.isEmpty()) {
					ApplicationBase.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							synchronized (finishedCallbacks) {
								synchronized (updatedCallbacks) {
									updatedCallbacksOnMainThread.clear();
								}
							}
						}
					});
				}
			}

			finishedCallbacks.clear();

			if (ApplicationBase.isOnMainThread()) {
				finishedCallbacksOnMainThread.clear();
			}
			else if (!finishedCallbacksOnMainThread.isEmpty()) {
				ApplicationBase.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						synchronized (finishedCallbacks) {
							finishedCallbacksOnMainThread.clear();
						}
					}
				});
			}
		}
	}
	// endregion Finish operation


	// region Update callback
	public boolean addCallback(PendingOperationUpdatedOrFinishedCallback<T> callback) {
		return addCallback(callback, false, false);
	}
	public boolean addCallbackTriggeredOnMainThread(PendingOperationUpdatedOrFinishedCallback<T> callback) {
		return addCallback(callback, true, false);
	}

	/**
	 * Registers the callback for both updates and finish, then replays the current state: the
	 * final value if done, otherwise the current value as an update.
	 */
	protected boolean addCallback(final PendingOperationUpdatedOrFinishedCallback<T> finalCallback, boolean forceBeingTriggeredOnMainThread, boolean addToCallbacksEvenWhenAlreadyDone) {
		boolean result = false;
		if (finalCallback != null) {
			synchronized (isDone) {
				// A finished operation stores the callback only when
				// addToCallbacksEvenWhenAlreadyDone is set, since no further finish would ever
				// reach it.
				if (isDone.isFalse() || addToCallbacksEvenWhenAlreadyDone) {
					synchronized (updatedCallbacks) {
						if (forceBeingTriggeredOnMainThread)
							updatedCallbacksOnMainThread.add(finalCallback);
						else
							updatedCallbacks.add(finalCallback);
					}
					// The result reflects only the finished-list registration; false means nothing
					// was stored (null callback, or already done).
					result = addCallback((PendingOperationFinishedCallback<T>) finalCallback, forceBeingTriggeredOnMainThread, addToCallbacksEvenWhenAlreadyDone); // also add to normal callbacks (meaning onFinished() will always be called at the end, even if update is called immediately when callback is added)
				}
				if (isDone.isTrue()) {
					if (!addToCallbacksEvenWhenAlreadyDone) // otherwise the registration above has already informed it
						informSingleFinishedCallback(finalCallback, forceBeingTriggeredOnMainThread);
				}
				else {
					// still ongoing operation -> report the current value as an update, on the main thread if required
					if (forceBeingTriggeredOnMainThread && !ApplicationBase.isOnMainThread()) {
						// keep reference to called value to deliver correct value to callback, even if operation already started again
						final T finalCurrentValue = value;
						ApplicationBase.runOnMainThread(new Runnable() {
							@Override
							public void run() {
								finalCallback.onPendingOperationUpdated(PendingOperation.this, finalCurrentValue);
							}
						});
					}
					else {
						// Runs under the isDone lock, so value cannot change before the callback
						// returns.
						finalCallback.onPendingOperationUpdated(PendingOperation.this, value);
					}
				}
			}
		}

		return result;
	}
	// endregion Update callback


	// region Finish callback
	public boolean addCallback(PendingOperationFinishedCallback<T> callback) {
		return addCallback(callback, false, false);
	}
	public boolean addCallbackTriggeredOnMainThread(PendingOperationFinishedCallback<T> callback) {
		return addCallback(callback, true, false);
	}

	/**
	 * On a finished operation the callback is told immediately and, unless
	 * addToCallbacksEvenWhenAlreadyDone is set, not stored; the return value is then false.
	 */
	protected boolean addCallback(final PendingOperationFinishedCallback<T> callback, boolean forceBeingTriggeredOnMainThread, boolean addToCallbacksEvenWhenAlreadyDone) {
		boolean result = false;
		if (callback != null) {
			synchronized (isDone) {
				if (isDone.isTrue())
					informSingleFinishedCallback(callback, forceBeingTriggeredOnMainThread);
				if (isDone.isFalse() || addToCallbacksEvenWhenAlreadyDone) {
					synchronized (finishedCallbacks) {
						result = forceBeingTriggeredOnMainThread ? finishedCallbacksOnMainThread.add(callback) : finishedCallbacks.add(callback);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Callers hold the isDone lock. The value is captured only when the call has to be posted to
	 * the main thread.
	 */
	private void informSingleFinishedCallback(final PendingOperationFinishedCallback<T> finalCallback, boolean forceBeingTriggeredOnMainThread) {
		if (forceBeingTriggeredOnMainThread && !ApplicationBase.isOnMainThread()) {
			final T finalCurrentValue = value; // keep reference to called value to deliver correct value to callback, even if operation already started again
			ApplicationBase.runOnMainThread(new Runnable() {
				@Override
				public void run() {
					finalCallback.onPendingOperationFinished(PendingOperation.this, finalCurrentValue);
				}
			});
		}
		else {
			finalCallback.onPendingOperationFinished(PendingOperation.this, value);
		}
	}
	// endregion Finish callback


	// region Remove callbacks
	public boolean removeCallback(PendingOperationUpdatedOrFinishedCallback<T> callback) {
		boolean result = false;
		if (callback != null) {
			synchronized (isDone) { // not sure if this is really required (are callbacks able to remove other callbacks without this lock/will they be informed)?
				// |= makes every list be tried, so a callback is removed from all of them even if
				// it was only in one.
				result |= updatedCallbacks.remove(callback);
				result |= updatedCallbacksOnMainThread.remove(callback);
				// Removing an update callback also removes it from the finished lists it was added
				// to.
				if (removeCallback((PendingOperationFinishedCallback<T>) callback))
					result = true;
			}
		}
		return result;
	}

	public boolean removeCallback(PendingOperationFinishedCallback<T> callback) {
		boolean result = false;
		if (callback != null) {
			synchronized (isDone) { // not sure if this is really required (are callbacks able to remove other callbacks without this lock/will they be informed)?
				result |= finishedCallbacks.remove(callback);
				result |= finishedCallbacksOnMainThread.remove(callback);
			}
		}
		return result;
	}
	// endregion Remove callbacks


	// region RestartablePendingOperation
	public static class RestartablePendingOperation<T> extends PendingOperation<T> {


		// region Fields
		/**
		 * Callbacks informed whenever the operation is (re)started.
		 */
		private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingOperationRestartedUpdatedOrFinishedCallback<T>> restartedCallbacks = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();
		private ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<PendingOperationRestartedUpdatedOrFinishedCallback<T>> restartedCallbacksOnMainThread = new ConcurrentModificationCollections.ConcurrentModificationListForCallbacks<>();

		private boolean isStarted = true;
		// endregion Fields


		// region Constructors
		public RestartablePendingOperation(T initialValue) {
			super(initialValue);
		}
		// endregion Constructors


		// region Restart
		public void restart(T initialValue) {
			synchronized (isDone) {
				value = initialValue;

				restart();
			}
		}

		/**
		 * Clears the done flag so getOrBlock waits again, and passes restart callbacks whether a
		 * finished run is being restarted.
		 */
		public void restart() {
			synchronized (isDone) {
				final boolean wasDone = isDone.get();
				isDone.set(false);

				synchronized (restartedCallbacks) {
					for (PendingOperationRestartedUpdatedOrFinishedCallback<T> callback : restartedCallbacks)
						callback.onPendingOperationRestarted(RestartablePendingOperation.this, value, wasDone);

					informRestartedCallbacksOnMainThread(value, wasDone);
				}
			}
		}
		// endregion Restart


		// region Add callback
		@Override
		public boolean addCallback(PendingOperationFinishedCallback<T> callback) {
			// These overrides always keep the callback registered, even when done, so it also
			// hears about the finish of later runs.
			return super.addCallback(callback, false, true);
		}
		@Override
		public boolean addCallbackTriggeredOnMainThread(PendingOperationFinishedCallback<T> callback) {
			return super.addCallback(callback, true, true);
		}

		@Override
		public boolean addCallback(PendingOperationUpdatedOrFinishedCallback<T> callback) {
			return super.addCallback(callback, false, true);
		}
		@Override
		public boolean addCallbackTriggeredOnMainThread(PendingOperationUpdatedOrFinishedCallback<T> callback) {
			return super.addCallback(callback, true, true);
		}

		public boolean addCallback(PendingOperationRestartedUpdatedOrFinishedCallback<T> callback) {
			return addCallback(callback, false);
		}
		public boolean addCallbackTriggeredOnMainThread(PendingOperationRestartedUpdatedOrFinishedCallback<T> callback) {
			return addCallback(callback, true);
		}
		/**
		 * A new callback is told about the start with the current value before it is stored. The
		 * return value reports only the restart-list registration.
		 */
		protected boolean addCallback(final PendingOperationRestartedUpdatedOrFinishedCallback<T> finalCallback, boolean forceBeingTriggeredOnMainThread) {
			boolean result = false;
			if (finalCallback != null) {
				synchronized (isDone) {
					if (isStarted) {
						final T finalCurrentValue = value; // keep reference to called value to deliver correct value to callback, even if operation already started again
						if (forceBeingTriggeredOnMainThread && !ApplicationBase.isOnMainThread()) {
							ApplicationBase.runOnMainThread(new Runnable() {
								@Override
								public void run() {
									finalCallback.onPendingOperationStarted(RestartablePendingOperation.this, finalCurrentValue);
								}
							});
						}
						else {
							finalCallback.onPendingOperationStarted(RestartablePendingOperation.this, finalCurrentValue);
						}
					}

					synchronized (restartedCallbacks) {
						result = forceBeingTriggeredOnMainThread ? restartedCallbacksOnMainThread.add(finalCallback) : restartedCallbacks.add(finalCallback);
					}
					// Also registers the callback for updates and finish, kept across restarts.
					super.addCallback(finalCallback, forceBeingTriggeredOnMainThread, true);
				}
			}
			return result;
		}
		// endregion Add callback


		// region Remove callback
		public boolean removeCallback(PendingOperationRestartedUpdatedOrFinishedCallback<T> callback) {
			boolean result = false;
			if (callback != null) {
				synchronized (isDone) { // not sure if this is really required (are callbacks able to remove other callbacks without this lock/will they be informed)?
					result |= restartedCallbacks.remove(callback);
					result |= restartedCallbacksOnMainThread.remove(callback);
					if (removeCallback((PendingOperationUpdatedOrFinishedCallback<T>) callback))
						result = true;
				}
			}
			return result;
		}
		// endregion Remove callback


		// region Restart operation
		/**
		 * Called by the enclosing class to restart this pending operation. This can also be called while the operation is finished. It is no problem, if
		 * an operation is currently finished, as it will just start over with the new initialization value.
		 */
		 protected void onOperationStarted(final T initialValue) {
			// Direct restart callbacks receive onPendingOperationStarted; main-thread ones receive
			// onPendingOperationRestarted with wasDone.
			synchronized (isDone) {
				final boolean wasDone = isDone.get();
				isDone.setToFalse();
				value = initialValue;

				synchronized (restartedCallbacks) { // TODO call all these after synchronized?
					// call direct callback
					for (PendingOperationRestartedUpdatedOrFinishedCallback<T> callback : restartedCallbacks)
						callback.onPendingOperationStarted(RestartablePendingOperation.this, value);

					informRestartedCallbacksOnMainThread(initialValue, wasDone);
				}
			}
		}

		/**
		 * Calls the callbacks forced onto the main thread, at once when on it, else posted. The
		 * parameters are final, so a posted task reports this restart even if another one follows
		 * before it runs.
		 */
		private void informRestartedCallbacksOnMainThread(final T restartValue, final boolean wasDone) {
			if (!restartedCallbacksOnMainThread.isEmpty()) {
				if (ApplicationBase.isOnMainThread()) {
					for (PendingOperationRestartedUpdatedOrFinishedCallback<T> callback : restartedCallbacksOnMainThread)
						callback.onPendingOperationRestarted(RestartablePendingOperation.this, restartValue, wasDone);
				}
				else {
					ApplicationBase.runOnMainThread(new Runnable() {
						@Override
						public void run() {
							synchronized (isDone) {
								synchronized (restartedCallbacks) {
									for (PendingOperationRestartedUpdatedOrFinishedCallback<T> mainThreadCallback : restartedCallbacksOnMainThread)
										mainThreadCallback.onPendingOperationRestarted(RestartablePendingOperation.this, restartValue, wasDone);
								}
							}
						}
					});
				}
			}
		}
		// endregion Restart operation


		@Override
		protected void onOperationFinished(T result) {
			super.onOperationFinished(result);
		}

		@Override
		protected void informAndClearFinishedCallbacks() {
			// Finished callbacks are told but not removed, so the same listeners fire again when a
			// restarted run finishes.
			super.informFinishedCallbacks(); // don't clear callbacks yet, but call them all
		}
		@Override
		protected void clearCallbacks() {
			synchronized (restartedCallbacks) {
				super.clearCallbacks();
				restartedCallbacks.clear();
				restartedCallbacksOnMainThread.clear();
			}
		}


		// region Builder
		public static class Builder<T> {
			/**
			 * Producers drive the operation through handle* while consumers get the same instance
			 * from build(). The calls may come before or after build().
			 */
			private RestartablePendingOperation<T> wrappedOperation;

			public Builder(T initialValue) {
				wrappedOperation = new RestartablePendingOperation<T>(initialValue);
			}

			public void handleOperationUpdated(T intermediaryResult) {
				wrappedOperation.onOperationUpdated(intermediaryResult);
			}

			public void handleOperationFinished(T result) {
				wrappedOperation.onOperationFinished(result);
			}

			public void handleOperationRestarted(T initialResult) {
				wrappedOperation.onOperationStarted(initialResult);
			}

			public RestartablePendingOperation<T> build() {
				// Returns the same instance on every call.
				return wrappedOperation;
			}
		}
		// endregion Builder


		// region Callback types
		public interface PendingOperationRestartedUpdatedOrFinishedCallback<T> extends PendingOperationUpdatedOrFinishedCallback<T> {
			public void onPendingOperationRestarted(PendingOperation<T> operation, T value, boolean wasDone);
			public void onPendingOperationStarted(PendingOperation<T> operation, T value);
		}
		// endregion Callback types
	}
	// endregion RestartablePendingOperation


	// region FinishedOperation
	public static class FinishedOperation<T> extends PendingOperation<T> {
		/**
		 * The operation is already done when construction ends: callbacks added later are told the
		 * final value at once, and the base addCallback methods do not store them.
		 */
		public FinishedOperation(T finalValue) {
			onOperationFinished(finalValue);
		}
	}
	// endregion FinishedOperation


	// region Builder
	public static class Builder<T> {
		/**
		 * Gives the producer access to the protected on* methods; consumers get only the public
		 * view through build().
		 */
		private PendingOperation<T> wrappedOperation;

		public Builder() {
			wrappedOperation = new PendingOperation<T>();
		}
		public Builder(T initialValue) {
			wrappedOperation = new PendingOperation<T>(initialValue);
		}

		public void handleOperationUpdated(T intermediaryResult) {
			wrappedOperation.onOperationUpdated(intermediaryResult);
		}

		public void handleOperationFinished(T result) {
			wrappedOperation.onOperationFinished(result);
		}

		public PendingOperation<T> build() {
			return wrappedOperation;
		}
	}
	// endregion Builder
}
