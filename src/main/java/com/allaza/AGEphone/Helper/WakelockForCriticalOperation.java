/*
 * Keeps the device awake during named critical operations, using either a partial OS wake lock or
 * a repeating AlarmManager-based timer, chosen from a global setting when the instance is built. A
 * static map holds every live instance by id. createWakelockForCriticalOperation registers a new
 * instance and rejects duplicate ids, releaseAndDestroyWakelock releases and unregisters one, and
 * cleanup releases and drops all of them. Each instance tracks RELEASED or ACQUIRED, so acquire
 * and release must alternate; a repeated call is logged and ignored. The expected order is create,
 * acquire, then release or releaseAndDestroyWakelock.
 */
package com.allaza.AGEphone.Helper;

import android.content.Context;
import android.os.PowerManager;

import com.allaza.AGEphone.Activity.SipSettings.SipGeneralSettings;
import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.Settings.Path.IndexedPath;
import com.allaza.AGEphone.Settings.Path.SettingPaths;
import com.allaza.AGEphone.Settings.SettingsAccessor;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class WakelockForCriticalOperation implements
        AlarmManagerBasedTimer.OnTimeoutByAlarmManagerBasedTimerListener
{
    private static final String LOG_TAG = "WakelockForCriticalOperation";

    /**
     * Because it extends Throwable directly it is a checked type, so callers of
     * createWakelockForCriticalOperation must catch or declare it.
     */
    public static class WakelockAlreadyExistsException extends Throwable
    {
        private static final long serialVersionUID = 5222183416455276941L;
    }

    private enum WakelockState
    {
        RELEASED, ACQUIRED,
    }

    /**
     * Period of the repeating AlarmManager timer used by the ALARM_MANAGER type.
     */
    private static final int WAKE_UP_INTERVAL_IN_MS = 5000;

    // Stateful attributes
    private WakelockState state = WakelockState.RELEASED;
    /**
     * Static and concurrent, so every instance shares one registry keyed by id, and the map can be
     * iterated while entries are added or removed.
     */
    private static Map<String,WakelockForCriticalOperation> wakelocks = new ConcurrentHashMap<String,WakelockForCriticalOperation>();
    private PowerManager.WakeLock mainOsWakeLock = null;
    private PowerManager.WakeLock additionalOsWakeLock = null;
    private AlarmManagerBasedTimer alarmManagerBasedTimer = null;

    // Configuration attributes
    private final String id;
    private final SipGeneralSettings.WakelockTypeForCriticalOperations type;
    /**
     * These are the tags passed to PowerManager, formed from the id plus ".MAIN" or ".ADDITIONAL";
     * for example, id "call" gives "call.MAIN".
     */
    String mainOsWakelockId = "";
    String additionalOsWakelockId = "";


    /**
     * The constructor is private, so instances are only built through
     * createWakelockForCriticalOperation, which also registers them.
     */
    private WakelockForCriticalOperation(final String id)
    {
        this.id = id;

        state = WakelockState.RELEASED;

        mainOsWakeLock = null;
        additionalOsWakeLock = null;

        mainOsWakelockId = this.id + ".MAIN";
        additionalOsWakelockId = this.id + ".ADDITIONAL";

        SipGeneralSettings.WakelockTypeForCriticalOperations wakelockType = SipGeneralSettings.WakelockTypeForCriticalOperations.DEFAULT_VALUE;
        try
        {
            SettingsAccessor settingsAccessor = ApplicationBase.getSettingsAccessor();

            final IndexedPath path = settingsAccessor.getIndexedPath(SettingPaths.GlobalSettingPath.GENERAL_WAKELOCK_TYPE_FOR_CRITICAL_OPERATIONS);
            final String wakelockTypeString = settingsAccessor.readGlobalStringValue(path);
            wakelockType = SipGeneralSettings.WakelockTypeForCriticalOperations.safeValueOf(wakelockTypeString);
        }
        catch (Exception e)
        {
            ManagedLog.w(LOG_TAG, "WakelockForCriticalOperation() Could not read wakelockType: " + e.getMessage());
        }
        this.type = wakelockType;

        ManagedLog.i(LOG_TAG, "[WAKELOCK] init() id = \"%s\", type = %s", this.id, type);
    }

    public static WakelockForCriticalOperation createWakelockForCriticalOperation(final String id)
            throws WakelockAlreadyExistsException
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] createWakelockForCriticalOperation() Creating WakelockForCriticalOperation with id \"%s\"...", id);

        // A second create with an already registered id throws instead of replacing the existing
        // instance.
        if (wakelocks.containsKey(id) == true)
        {
            ManagedLog.e(LOG_TAG, "[WAKELOCK] createWakelockForCriticalOperation() WakelockForCriticalOperation with id \"%s\" already exists!", id);
            throw new WakelockAlreadyExistsException();
        }

        WakelockForCriticalOperation newWakelock = new WakelockForCriticalOperation(id);
        wakelocks.put(id, newWakelock);
        return newWakelock;
    }

    public static void cleanup()
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] cleanup() Cleaning up...");

        // Every entry still present here was never destroyed through releaseAndDestroyWakelock, so
        // each one is logged, and any that is still acquired is released before the map is
        // cleared.
        for (Map.Entry<String, WakelockForCriticalOperation> entry : wakelocks.entrySet())
        {
            WakelockForCriticalOperation wakelockForCriticalOperation = entry.getValue();

            ManagedLog.w(LOG_TAG, "[WAKELOCK] cleanup() WakelockForCriticalOperation with id \"%s\" has not been destroyed!", wakelockForCriticalOperation.id);

            if (wakelockForCriticalOperation.state == WakelockState.ACQUIRED)
            {
                ManagedLog.w(LOG_TAG, "[WAKELOCK] cleanup() WakelockForCriticalOperation with id \"%s\" has not been released!", wakelockForCriticalOperation.id);
                wakelockForCriticalOperation.release();
            }
        }

        wakelocks.clear();
    }

    public static void releaseAndDestroyWakelock(final String id)
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] releaseAndDestroyWakelock() Releasing and destroying WakelockForCriticalOperation with id \"%s\"...", id);

        final WakelockForCriticalOperation wakelockForCriticalOperation = wakelocks.get(id);
        // An unknown id, including one that was already destroyed, is only logged.
        if (wakelockForCriticalOperation == null)
        {
            ManagedLog.i(LOG_TAG, "[WAKELOCK] releaseAndDestroyWakelock() WakelockForCriticalOperation with id \"%s\" does not exist.", id);
            return;
        }

        // release() is called whatever the state. For a lock that was never acquired it only logs
        // and returns, and the entry is still removed.
        wakelockForCriticalOperation.release();
        wakelocks.remove(id);
    }

    public void acquire()
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] acquire() Acquiring WakelockForCriticalOperation with id \"%s\"...", id);

        if (state != WakelockState.RELEASED)
        {
            ManagedLog.e(LOG_TAG, "[WAKELOCK] acquire() Invalid state (already acquired) for WakelockForCriticalOperation with id \"%s\"", id);
            return;
        }

        // A type other than the two handled here takes no OS resource, but the state still moves
        // to ACQUIRED, which keeps acquire and release paired.
        switch (type)
        {
            case OS_WAKELOCK:
                this.acquireOsWakelock();
                break;

            case ALARM_MANAGER:
                this.acquireAlarmManagerWakelock();
                break;

            default:
                break;
        }

        state = WakelockState.ACQUIRED;
        ManagedLog.i(LOG_TAG, "[WAKELOCK] acquire() Acquired WakelockForCriticalOperation with id \"%s\".", id);
    }

    public void release()
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] release() Releasing WakelockForCriticalOperation with id \"%s\"...", id);

        if (state != WakelockState.ACQUIRED)
        {
            ManagedLog.e(LOG_TAG, "[WAKELOCK] release() Invalid state (already released) for WakelockForCriticalOperation with id \"%s\"", id);
            return;
        }

        switch (type)
        {
            case OS_WAKELOCK:
                this.releaseOsWakelock();
                break;

            case ALARM_MANAGER:
                this.releaseAlarmManagerWakelock();
                break;

            default:
                break;
        }


        state = WakelockState.RELEASED;
        ManagedLog.i(LOG_TAG, "[WAKELOCK] release() Released WakelockForCriticalOperation with id \"%s\".", id);
    }

    public String getId()
    {
        return id;
    }

    private void acquireOsWakelock()
    {
        acquireMainOsWakelock();
    }

    private void acquireMainOsWakelock()
    {
        PowerManager powerMgr = (PowerManager) ApplicationBase.getContext().getSystemService(Context.POWER_SERVICE);

        ManagedLog.i(LOG_TAG, "[WAKELOCK] acquireOsWakelock() Acquiring *MAIN* (PARTIAL) Wakelock \"%s\"...", this.mainOsWakelockId);
        // A new partial wake lock is created on each acquire. It keeps the CPU running while
        // allowing the screen to turn off, and it has no timeout, so it is held until
        // releaseMainOsWakelock.
        this.mainOsWakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.mainOsWakelockId);
        this.mainOsWakeLock.acquire();
    }


    private void releaseOsWakelock()
    {
        releaseMainOsWakelock();
        // Also releases the additional lock; its null check makes that a no-op whenever that lock
        // was never set.
        releaseAdditionalOsWakelock();
    }

    private void releaseMainOsWakelock()
    {
        // WakeLock.release() on a lock that is not held throws, so isHeld guards the call. The
        // field is cleared either way, so the next acquire creates a fresh lock.
        if ((this.mainOsWakeLock != null) && (this.mainOsWakeLock.isHeld() == true))
        {
            ManagedLog.i(LOG_TAG, "[WAKELOCK] releaseOsWakelock() Releasing *MAIN* Wakelock \"" + this.mainOsWakelockId + "\"...");
            this.mainOsWakeLock.release();
        }

        this.mainOsWakeLock = null;
    }

    private void releaseAdditionalOsWakelock()
    {
        if ((this.additionalOsWakeLock != null) && (this.additionalOsWakeLock.isHeld() == true))
        {
            ManagedLog.i(LOG_TAG, "[WAKELOCK] releaseOsWakelock() Releasing *ADDITIONAL* Wakelock \"" + this.additionalOsWakeLock + "\"...");
            this.additionalOsWakeLock.release();
        }

        this.additionalOsWakeLock = null;
    }

    private void acquireAlarmManagerWakelock()
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] acquireOsWakelock() Starting AlarmManager based periodical Wakelock with id \"%s\"...", id);

        // The timer repeats every 5000 ms under this instance's id and calls
        // onTimeoutByAlarmManagerBasedTimer, so the device is woken every 5 seconds while the lock
        // is acquired.
        alarmManagerBasedTimer = AlarmManagerBasedTimer.setRepeatingTimer(id, WAKE_UP_INTERVAL_IN_MS, this);
    }

    private void releaseAlarmManagerWakelock()
    {
        ManagedLog.i(LOG_TAG, "[WAKELOCK] releaseAlarmManagerWakelock() Releasing AlarmManager based periodical Wakelock with id \"%s\"...", id);
        // This relies on acquireAlarmManagerWakelock having set the timer; release only reaches
        // this path from the ACQUIRED state, which is entered after that call.
        alarmManagerBasedTimer.cancel();
    }


    @Override
    public void onTimeoutByAlarmManagerBasedTimer()
    {
        // Do nothing but wake up
        ManagedLog.v(LOG_TAG, "[WAKELOCK] onTimeoutByAlarmManagerBasedTimer() Woke up by AlarmManager!");
    }

    @Override
    public String toString()
    {
        // Produces, for example, "WakelockForCriticalOperation(id:call)".
        return String.format("%s(id:%s)", this.getClass().getSimpleName(), id);
    }
}
