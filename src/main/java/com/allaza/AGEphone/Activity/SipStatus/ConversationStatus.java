/*
 * Status list of conversations; GenericGroupStatus stores the array and its id-to-index map.
 */
package com.allaza.AGEphone.Activity.SipStatus;

import java.io.Serializable;

public class ConversationStatus extends GenericGroupStatus<ConversationData>
        implements Serializable {

    private static final String LOG_TAG = "ConversationStatus";

    private static final long serialVersionUID = 1132903915461715883L;


    /** Constructor. */
    public ConversationStatus() {

    }

    /**
     * The implicit base constructor first installs an empty array, then this replaces it with the
     * given data and rebuilds the id lookup.
     */
    protected ConversationStatus(ConversationData[] data) {
        super.updateStatus(data);
    }

    /**
     * Must be zero-length, or the base constructor throws a RuntimeException.
     */
    @Override
    ConversationData[] createEmptyDataArray() {
        return new ConversationData[0];
    }
}
