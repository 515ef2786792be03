/*
 * Provides one-shot and repeating timers built on AlarmManager RTC_WAKEUP alarms. Each timer's
 * alarm broadcasts an action unique to that instance. A receiver registered for that action posts
 * a message to a main-looper Handler, which calls onTimeout, so the listener runs on the main
 * thread. The factory methods build the timer and then call set. cancel unregisters the receiver,
 * cancels the pending alarm and drops the handler and listener, and a one-shot timer cancels
 * itself after it fires.
 */
package com.allaza.AGEphone.Helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.allaza.AGEphone.ApplicationBase;

public class AlarmManagerBasedTimer {

    public interface OnTimeoutByAlarmManagerBasedTimerListener {
        public void onTimeoutByAlarmManagerBasedTimer();
    }

    private static final String LOG_TAG = "AlarmManagerBasedTimer";

    /**
     * A shared counter that is incremented on each construction to give every timer its own id,
     * and therefore its own action string.
     */
    private static volatile long ids = 0;

    private long id;
    private String tag;
    private long triggerAtTime;
    private long intervalInMillis;
    private OnTimeoutByAlarmManagerBasedTimerListener onTimeoutListener;
    /**
     * The action has the form package.AlarmManagerBasedTimer.id, for example with id 3. Every
     * PendingIntent uses request code 0, so only this action keeps different timers' alarms apart.
     */
    private String action;
    private boolean isRepeating;
    private boolean isSet = false;
    private BroadcastReceiver timeoutReceiver;
    private Handler callbackHandler;

    private class TimeoutReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // cancel sets callbackHandler to null, so a broadcast that arrives after cancel does
            // nothing.
            if (callbackHandler != null) {
                callbackHandler.sendEmptyMessage(0);
            }
        }
    }

    private AlarmManagerBasedTimer(String tag, long delayInMillis, long intervalInMillis, OnTimeoutByAlarmManagerBasedTimerListener onTimeoutListener) {
        this.tag = tag;
        this.id = ids++;

        this.timeoutReceiver = new TimeoutReceiver();

        this.action = String.format("%s.%s.%s", ApplicationBase.getContext().getPackageName(), this.getClass().getSimpleName(), this.id);
        // RTC_WAKEUP expects wall-clock time, so the delay is added to the current time. For
        // example, a 5000 ms delay fires five seconds after construction.
        this.triggerAtTime = System.currentTimeMillis() + delayInMillis;
        this.intervalInMillis = intervalInMillis;
        this.onTimeoutListener = onTimeoutListener;

        callbackHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                onTimeout();
                // Returning false lets the message fall through to Handler's own handleMessage,
                // which does nothing here.
                return false;
            }
        });

        // setTimer passes an interval of 0, which gives a one-shot timer. setRepeatingTimer passes
        // the interval as both the delay and the interval, so 60000 fires first after 60 s and
        // then every 60 s. An interval of zero or less passed to setRepeatingTimer still gives a
        // one-shot timer.
        this.isRepeating = (intervalInMillis > 0);
    }

    public static AlarmManagerBasedTimer setTimer(String tag, long delayInMillis, OnTimeoutByAlarmManagerBasedTimerListener onTimeoutListener) {
        return new AlarmManagerBasedTimer(tag, delayInMillis, 0, onTimeoutListener).set();
    }

    public static AlarmManagerBasedTimer setRepeatingTimer(String tag, long intervalInMillis, OnTimeoutByAlarmManagerBasedTimerListener onTimeoutListener) {
        return new AlarmManagerBasedTimer(tag, intervalInMillis, intervalInMillis, onTimeoutListener).set();
    }

    private AlarmManagerBasedTimer set() {
        ManagedLog.v(LOG_TAG, "set() " + this);

        Context context = ApplicationBase.getContext();

        // The receiver for this timer's action is registered before the alarm that broadcasts that
        // action is scheduled.
        context.registerReceiver(this.timeoutReceiver, new IntentFilter(this.action));
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(this.action), PendingIntent.FLAG_UPDATE_CURRENT);

        if (this.isRepeating) {
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, this.triggerAtTime, this.intervalInMillis, pendingIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, this.triggerAtTime, pendingIntent);
        }
        this.isSet = true;
        return this;
    }

    public void cancel() {
        ManagedLog.v(LOG_TAG, "cancel() " + this);

        Context context = ApplicationBase.getContext();

        // Unregistering a receiver that is not registered throws IllegalArgumentException, for
        // example when cancel runs twice.
        try {
            context.unregisterReceiver(this.timeoutReceiver);
        } catch (IllegalArgumentException e) {
            // it is tolerated but anyway logged that unregistering a receiver without registering it before fails
            ManagedLog.w(LOG_TAG, "cancel() This timer is already been canceled. (id:" + this.id + ")");
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // FLAG_NO_CREATE returns null when no matching PendingIntent exists, so cancel never
        // creates one just to cancel it.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(this.action), PendingIntent.FLAG_NO_CREATE);
        if (pendingIntent != null) {
            alarmManager.cancel(pendingIntent);
            pendingIntent.cancel();
        }

        // Clearing these fields turns late broadcasts into no-ops. Setting isSet to false makes
        // onTimeout drop messages that were already queued.
        this.callbackHandler = null;
        this.onTimeoutListener = null;
        this.isSet = false;
    }

    private void onTimeout() {
        ManagedLog.v(LOG_TAG, "onTimeout() " + this);

        if (!this.isSet) {
            ManagedLog.v(LOG_TAG, "onTimeout() This timer is already been canceled. (id:" + this.id + ")");
            return;
        }

        if (this.onTimeoutListener != null) {
            this.onTimeoutListener.onTimeoutByAlarmManagerBasedTimer();
        }

        // The one-shot timer cancels itself after its listener runs. If the listener has already
        // cancelled it, this second cancel only logs the unregister warning.
        if (!this.isRepeating) {
            this.cancel();
        }
    }

    /**
     * This is true from set until cancel, including a one-shot timer's own cancel after it fires.
     */
    public boolean isSet() {
        return this.isSet;
    }

    @Override
    public String toString() {
        return String.format("%s(tag:%s, id:%s, isSet:%s, isRepeating:%s, triggerAtTime:%s, intervalInMillis:%s)",
                this.getClass().getSimpleName(),
                this.tag,
                this.id,
                this.isSet,
                this.isRepeating,
                this.triggerAtTime,
                this.intervalInMillis
        );
    }
}
