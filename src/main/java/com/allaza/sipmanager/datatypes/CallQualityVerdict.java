/*
 * Read-only view of one call quality verdict: its level, reason, time and media dump.
 */
package com.allaza.sipmanager.datatypes;

import java.util.Date;

public interface CallQualityVerdict {
    CallQuality getQuality();

    CallQualityReason getReason();

    Date getDate();

    CallMediaDump getMediaDump();
}
