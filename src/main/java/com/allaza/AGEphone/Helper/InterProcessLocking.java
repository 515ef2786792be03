package com.allaza.AGEphone.Helper;

import android.content.Context;

import com.allaza.AGEphone.ApplicationBase;
import com.allaza.AGEphone.ApplicationBase.ProcessType;

import java.util.HashMap;
import java.util.Map;

import net.grandcentrix.tray.TrayPreferences;
import net.grandcentrix.tray.core.TrayStorage;

/**
 * Coordinates one critical section at a time between the ACTIVITY and SERVICE processes, using
 * flags kept in Tray preferences that both processes read and write. Each section has three
 * entries: a request flag per process, a timeout per process, and the process type whose turn is
 * next.
 */
public class InterProcessLocking
{
    private static final String LOG_TAG = "InterProcessLocking";

    /**
     * 2 * 60 * 1000 = 120000 ms. A process whose stored timeout is older than the current time is
     * treated as gone, and the other process takes the turn.
     */
    private static final long CRITICAL_SECTION_TIMEOUT = 2 * 60 * 1000;

    private static final String IDENTIFIER_SERVICE_PROCESS_REQUESTS_CRITICAL_SECTION = "serviceProcessRequestsCriticalSection";
    private static final String IDENTIFIER_ACTIVITY_PROCESS_REQUESTS_CRITICAL_SECTION = "activityProcessRequestsCriticalSection";

    private static final String IDENTIFIER_SERVICE_PROCESS_TIMEOUT = "serviceProcessTimeout";
    private static final String IDENTIFIER_ACTIVITY_PROCESS_TIMEOUT = "activityProcessTimeout";

    private static final String IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE = "criticalSectionNextTurnProcessType";

    /**
     * Keys are the section identifier followed by one of these suffixes, so a single preferences
     * store can hold any number of sections.
     */
    private static final Map<ProcessType, String> IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION = new HashMap<ProcessType, String>();

    static
    {
        IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.put(ProcessType.SERVICE, IDENTIFIER_SERVICE_PROCESS_REQUESTS_CRITICAL_SECTION);
        IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.put(ProcessType.ACTIVITY, IDENTIFIER_ACTIVITY_PROCESS_REQUESTS_CRITICAL_SECTION);
    }

    private static final Map<ProcessType, String> IDENTIFIER_PROCESS_TYPE_TIMEOUT = new HashMap<ProcessType, String>();

    static
    {
        IDENTIFIER_PROCESS_TYPE_TIMEOUT.put(ProcessType.SERVICE, IDENTIFIER_SERVICE_PROCESS_TIMEOUT);
        IDENTIFIER_PROCESS_TYPE_TIMEOUT.put(ProcessType.ACTIVITY, IDENTIFIER_ACTIVITY_PROCESS_TIMEOUT);
    }

    /**
     * A new instance is created on every call; all state lives in the shared storage, not in this
     * object.
     */
    private static TrayPreferences getPreferences(Context applicationContext)
    {
        return new InterProcessLockingPreferences(applicationContext);
    }

    /**
     * Non-blocking check that never sets this process's request flag. It does write the next turn
     * to this process when the other process has timed out.
     */
    public static boolean canEnterCriticalSection(String criticalSectionIdentifier)
    {
        Context applicationContext = ApplicationBase.getContext();
        TrayPreferences preferences = getPreferences(applicationContext);

        ProcessType ownProcessType = ApplicationBase.getProcessType();
        // Any type other than ACTIVITY is paired with ACTIVITY as the other side.
        ProcessType otherProcessType = ownProcessType == ProcessType.ACTIVITY ? ProcessType.SERVICE : ProcessType.ACTIVITY;

        boolean canEnterCriticalSection = true;

        long currentTime = System.currentTimeMillis();

        // Directly checking if critical section can be entered has problems of its own (e.g. time frames when both processes think they can enter). But we cannot handle all cases in here...
        if (preferences.getBoolean(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(otherProcessType), false))
        {
            // Check for timeout of other process
            long otherProcessTimeout = preferences.getLong(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(otherProcessType), 0);

            // A missing timeout reads as 0, so it always counts as expired.
            if (currentTime > otherProcessTimeout)
            {
                ManagedLog.i(LOG_TAG, "%s process lock timed out", otherProcessType);

                // Take next turn for this process
                preferences.put(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, ownProcessType.toInt());
            }
            else if (preferences.getInt(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, ownProcessType.toInt()) != ownProcessType.toInt())
            {
                // The next-turn default here is this process, so a section that has never been
                // entered reads as free.
                canEnterCriticalSection = false;
            }
        }

        ManagedLog.d(LOG_TAG, "Can %s process enter critical section %s: %b", ownProcessType, criticalSectionIdentifier, canEnterCriticalSection);

        return canEnterCriticalSection;
    }

    /**
     * Enter a critical section.
     *
     * Note that the following actions are performed during this:
     *  1) This process requests to enter the critical section and sets its timeout
     *  2) If we detect that the other process also wants to enter the critical section, we check if we or he has priority
     *  3) As long as the other process has right of way we wait
     *  4) If the other process times out we take priority
     */
    public static void enterCriticalSection(String criticalSectionIdentifier)
    {
        enterCriticalSection(criticalSectionIdentifier, false);
    }

    /**
     * Enter a critical section.
     *
     * Note that the following actions are performed during this:
     *  1) This process requests to enter the critical section and sets its timeout
     *  2) If we detect that the other process also wants to enter the critical section, we check if we or he has priority
     *  3) As long as the other process has right of way we wait
     *  4) If the other process times out we take priority
     */
    public static boolean enterCriticalSection(String criticalSectionIdentifier, boolean returnIfCriticalSectionIsOccupied)
    {
        return enterCriticalSection(criticalSectionIdentifier, returnIfCriticalSectionIsOccupied, false, 0);
    }

    /**
     * Enter a critical section.
     *
     * Note that the following actions are performed during this:
     *  1) This process requests to enter the critical section and sets its timeout
     *  2) If we detect that the other process also wants to enter the critical section, we check if we or he has priority
     *  3) As long as the other process has right of way we wait
     *  4) If the other process times out we take priority
     */
    public static boolean enterCriticalSection(String criticalSectionIdentifier, boolean returnIfCriticalSectionIsOccupied, boolean letThreadSleepWhileWaiting, long threadSleepTimeIfWaitingInMs)
    {
        ProcessType ownProcessType = ApplicationBase.getProcessType();

        return enterCriticalSection(ownProcessType, criticalSectionIdentifier, returnIfCriticalSectionIsOccupied, letThreadSleepWhileWaiting, threadSleepTimeIfWaitingInMs);
    }

    private static boolean enterCriticalSection(ProcessType ownProcessType, String criticalSectionIdentifier, boolean returnIfCriticalSectionIsOccupied, boolean letThreadSleepWhileWaiting, long threadSleepTimeIfWaitingInMs)
    {
        Context applicationContext = ApplicationBase.getContext();
        TrayPreferences preferences = getPreferences(applicationContext);

        ProcessType otherProcessType = ownProcessType == ProcessType.ACTIVITY ? ProcessType.SERVICE : ProcessType.ACTIVITY;

        ManagedLog.d(LOG_TAG, "%s process wants to enter critical section %s", ownProcessType, criticalSectionIdentifier);

        long currentTime = System.currentTimeMillis();

        // The timeout is written before the request flag. Otherwise the other process could see
        // the flag together with a missing (0) timeout and treat this process as timed out.
        long ownProcessTimeout = currentTime + CRITICAL_SECTION_TIMEOUT;
        preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(ownProcessType), ownProcessTimeout);

        // Register ourselves
        preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(ownProcessType), true);

        // Check if the other process also wants to enter
        boolean bothProcessesWantToEnterCriticalSection = preferences.getBoolean(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(otherProcessType), false);

        // If the other process is not requesting, entry happens at once, with no turn check.
        if (bothProcessesWantToEnterCriticalSection)
        {
            ManagedLog.i(LOG_TAG, "Other process (%s) also is intending to access critical section", otherProcessType);

            // Repeats while the other process still requests. This process may have dropped and
            // re-set its own flag in the meantime.
            do
            {
                currentTime = System.currentTimeMillis();

                // Check for timeout of other process
                long otherProcessTimeout = preferences.getLong(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(otherProcessType), 0);

                if (currentTime > otherProcessTimeout)
                {
                    ManagedLog.i(LOG_TAG, "%s process lock timed out", otherProcessType);

                    // Timeout of other process occurred -> take next turn for this process
                    preferences.put(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, ownProcessType.toInt());

                    // Enters even though the other process's stale request flag is still set.
                    break;
                }

                // Unlike canEnterCriticalSection, a missing next-turn entry defaults to the other
                // process, so this process defers.
                int criticalSectionNextTurnProcessType = preferences.getInt(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, otherProcessType.toInt());

                if (criticalSectionNextTurnProcessType != ownProcessType.toInt())
                {
                    ManagedLog.i(LOG_TAG, "Critical section %s is already occupied", criticalSectionIdentifier);

                    // Another process is accessing this before or has taken the next turn -> update this process timeout value
                    preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(ownProcessType), currentTime + CRITICAL_SECTION_TIMEOUT);

                    // Back off to give other process time to access this
                    preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(ownProcessType), false);

                    // The request flag is already cleared at this point, so a false result holds
                    // nothing and needs no leaveCriticalSection.
                    if (returnIfCriticalSectionIsOccupied)
                    {
                        ManagedLog.d(LOG_TAG, "%s process gives up intent to enter critical section %s", ownProcessType, criticalSectionIdentifier);

                        return false;
                    }

                    // Without letThreadSleepWhileWaiting, this polls the storage in a tight loop
                    // until the turn changes or the other process times out.
                    while (criticalSectionNextTurnProcessType != ownProcessType.toInt())
                    {
                        if (letThreadSleepWhileWaiting)
                        {
                            ManagedLog.d(LOG_TAG, "Thread sleeps for %d ms", threadSleepTimeIfWaitingInMs);

                            try
                            {
                                // Interruption is swallowed and the wait continues; the interrupt
                                // status is not restored.
                                Thread.sleep(threadSleepTimeIfWaitingInMs);
                            }
                            catch (InterruptedException e)
                            {
                                // We just continue
                            }
                        }

                        currentTime = System.currentTimeMillis();

                        // Check for timeout of other process
                        otherProcessTimeout = preferences.getLong(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(otherProcessType), 0);

                        if (currentTime > otherProcessTimeout)
                        {
                            ManagedLog.i(LOG_TAG, "%s process lock timed out", otherProcessType);

                            // Take next turn for this process
                            preferences.put(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, ownProcessType.toInt());
                        }

                        criticalSectionNextTurnProcessType = preferences.getInt(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, otherProcessType.toInt());
                    }

                    // Register ourselves again and take next turn
                    preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(ownProcessType), currentTime + CRITICAL_SECTION_TIMEOUT);
                    // Once the turn is ours, the flag is set again and the outer loop checks the
                    // other process's flag once more.
                    preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(ownProcessType), true);
                }
            } while (preferences.getBoolean(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(otherProcessType), false));
        }

        // Update process timeout
        preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_TIMEOUT.get(ownProcessType), currentTime + CRITICAL_SECTION_TIMEOUT);
        // Initialize next process turn
        preferences.put(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, ownProcessType.toInt());

        // The section is now held. The other process waits until leaveCriticalSection hands over
        // the turn, or until this process's timeout, 120000 ms after the last refresh, has passed.
        ManagedLog.d(LOG_TAG, "%s process enters critical section %s", ownProcessType, criticalSectionIdentifier);

        return true;
    }

    /**
     * Called without a prior enter, this still clears the flag and gives the turn away.
     */
    public static void leaveCriticalSection(String criticalSectionIdentifier)
    {
        Context applicationContext = ApplicationBase.getContext();
        TrayPreferences preferences = getPreferences(applicationContext);

        ProcessType ownProcessType = ApplicationBase.getProcessType();
        ProcessType otherProcessType = ownProcessType == ProcessType.ACTIVITY ? ProcessType.SERVICE : ProcessType.ACTIVITY;

        // Unregister ourselves
        preferences.put(criticalSectionIdentifier + IDENTIFIER_PROCESS_TYPE_REQUESTS_CRITICAL_SECTION.get(ownProcessType), false);
        // Handing the turn to the other process lets a waiter leave its inner loop right away
        // instead of waiting for the timeout.
        preferences.put(criticalSectionIdentifier + IDENTIFIER_CRITICAL_SECTION_NEXT_TURN_PROCESS_TYPE, otherProcessType.toInt());

        ManagedLog.d(LOG_TAG, "%s process leaves critical section %s", ownProcessType, criticalSectionIdentifier);
    }

    /**
     * Enters as the given process type, possibly the other one, sleeping 60 s between polls. It
     * never leaves, so the section stays occupied until its timeout expires.
     */
    public static void testOccupyCriticalSection(String criticalSectionIdentifier, ProcessType processType)
    {
        ManagedLog.d(LOG_TAG, "Test: %s process will occupy critical section %s", processType, criticalSectionIdentifier);

        InterProcessLocking.enterCriticalSection(processType, criticalSectionIdentifier, false, true, 60 * 1000);
    }

    private static class InterProcessLockingPreferences extends TrayPreferences
    {
        private static final String IDENTIFIER_PREFERENCES = "InterProcessLocking";

        InterProcessLockingPreferences(Context context)
        {
            // Module name "InterProcessLocking", version 1; every instance in both processes opens
            // the same store.
            super(context, IDENTIFIER_PREFERENCES, 1, TrayStorage.Type.DEVICE);
        }
    }
}
