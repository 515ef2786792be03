package com.allaza.AGEphone.Helper;

import android.app.Activity;

public final class GlobalClassAccess$MainActivityInterface$_CC {
    /**
     * Static form of the default getActivity(); it returns the given instance when it is an Activity.
     */
    public static Activity $default$getActivity(GlobalClassAccess.MainActivityInterface mainActivityInterface) {
        if (mainActivityInterface instanceof Activity) {
            return (Activity) mainActivityInterface;
        }
        return null;
    }
}
