package com.allaza.AGEphone.Activity.SipStatus;

import java.io.Serializable;

/**
 * Base of the entries a GenericGroupStatus holds (accounts, calls, conversations, park slots):
 * each carries the id the status looks it up by.
 */
public abstract class SipGroup implements Serializable {

    private static final long serialVersionUID = 1L;

    protected int id;

    protected SipGroup(int id)
    {
        this.id = id;
    }

    public int getId() { return id; }
}
