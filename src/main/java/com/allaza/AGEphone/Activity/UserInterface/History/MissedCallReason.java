/*
 * Maps each missed-call reason to an integer cause and back. fromReasonCause delegates to the
 * companion's findByCause, which scans values() in declaration order and compares the argument
 * with each constant's cause as read through getReasonCause.
 */
package com.allaza.AGEphone.Activity.UserInterface.History;

public enum MissedCallReason {
    STANDARD(-1),
    CALL_COMPLETED_ELSEWHERE(200),
    BUSY_EVERYWHERE(600);
    public static final Companion Companion = new Companion();
    private final int reasonCause;

    MissedCallReason(int reasonCause) {
        this.reasonCause = reasonCause;
    }

    public static final int getReasonCause(MissedCallReason reason) {
        return reason.reasonCause;
    }

    /**
     * For example, 600 yields BUSY_EVERYWHERE, 404 matches no constant and yields STANDARD, and -1
     * yields STANDARD through its own cause.
     */
    public static final MissedCallReason fromReasonCause(int reasonCause) {
        return Companion.findByCause(reasonCause);
    }

    public static final class Companion {
        private Companion() {
        }

        // Falls back to STANDARD when no reason has the given cause
        public final MissedCallReason findByCause(int reasonCause) {
            MissedCallReason found = null;
            for (MissedCallReason reason : MissedCallReason.values()) {
                if (MissedCallReason.getReasonCause(reason) == reasonCause) {
                    found = reason;
                    break;
                }
            }
            return found == null ? MissedCallReason.STANDARD : found;
        }
    }
}
