/*
 * Groups the application's status parts, which here is only the contact status, and forwards
 * initialize, reload and dispose to them. The constructor calls initialize(), so each new instance
 * has already loaded its data and registered callbacks, and it needs dispose() to unregister them.
 */
package com.allaza.AGEphone.Activity.ApplicationStatus;

public class ApplicationStatus {
    private static final String LOG_TAG = "ApplicationStatus";
    
    protected ApplicationContactStatus contactStatus = new ApplicationContactStatus();
    
    public ApplicationStatus() {
        initialize();
    }

    public void initialize() {
        contactStatus.initialize();
    }

    public void reload() {
        contactStatus.reload();
    }

    public void dispose() {
        contactStatus.dispose();
    }

    public ApplicationContactStatus getContactStatus() {
        return this.contactStatus;
    }
}
