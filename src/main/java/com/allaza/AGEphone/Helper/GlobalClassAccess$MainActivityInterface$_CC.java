package com.allaza.AGEphone.Helper;

import android.app.Activity;

public final class GlobalClassAccess$MainActivityInterface$_CC {
    /**
     * Static form of the default getActivity(); it delegates to the given instance.
     */
    public static Activity $default$getActivity(GlobalClassAccess.MainActivityInterface mainActivityInterface) {
        return mainActivityInterface.getActivity();
    }
}
